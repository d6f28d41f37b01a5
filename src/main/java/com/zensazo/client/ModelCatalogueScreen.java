/*
 * Shows a rotatable preview of each figure style followed by each vehicle kind, one model at a
 * time, through a single combined index. Values below SOLDIERS pick a FigureStyle, and the rest
 * pick a VehicleKind offset by SOLDIERS; mesh and label both follow that split. Buttons step the
 * index and the palette, left-dragging changes yaw and pitch, and scrolling changes zoom. The
 * render method reads all of these each frame to place, scale and colour the mesh.
 */
package com.zensazo.client;

import com.zensazo.FigureStyle;
import com.zensazo.Types;
import com.zensazo.VehicleKind;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.joml.Matrix4f;

public final class ModelCatalogueScreen extends Screen {
   private static final int SOLDIERS = FigureStyle.values().length;
   /**
    * Total number of models across both enums, so all index arithmetic wraps modulo this value.
    */
   private static final int COUNT = SOLDIERS + VehicleKind.values().length;
   public int index;
   public float yaw = 145, pitch = 18, zoom = 1;
   private int palette;

   /**
    * floorMod keeps any start in range, even a negative one; with COUNT 10, a start of -1 becomes
    * 9 and 12 becomes 2.
    */
   public ModelCatalogueScreen(int start) { super(Component.m_237113_("Army Men Model Collection")); index = Math.floorMod(start, COUNT); }
   public String mesh() { return index < SOLDIERS ? FigureStyle.values()[index].mesh() : VehicleKind.values()[index-SOLDIERS].mesh; }
   private String label() { return index < SOLDIERS ? FigureStyle.values()[index].label : VehicleKind.values()[index-SOLDIERS].label; }
   protected void m_7856_() {
      m_142416_(Button.m_253074_(Component.m_237113_("< Previous"), b -> change(-1)).m_252987_(f_96543_/2-150, f_96544_-28, 92, 20).m_253136_());
      m_142416_(Button.m_253074_(Component.m_237113_("Color"), b -> palette = (palette+1)%5).m_252987_(f_96543_/2-52, f_96544_-28, 58, 20).m_253136_());
      m_142416_(Button.m_253074_(Component.m_237113_("Next >"), b -> change(1)).m_252987_(f_96543_/2+12, f_96544_-28, 72, 20).m_253136_());
      m_142416_(Button.m_253074_(Component.m_237113_("Done"), b -> m_7379_()).m_252987_(f_96543_/2+90, f_96544_-28, 60, 20).m_253136_());
   }
   /**
    * Zoom resets on every step, so each newly shown model starts at its fitted scale.
    */
   private void change(int delta) { index = Math.floorMod(index+delta, COUNT); zoom = 1; }
   @Override public boolean m_7043_() { return false; }
   @Override public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
      // Only the left button rotates. A 10-pixel horizontal drag turns yaw by 7 degrees, and pitch
      // is held within plus or minus 70 degrees so the model never flips over.
      if (button == 0) { yaw += (float) dx * 0.7F; pitch = Math.max(-70, Math.min(70, pitch + (float) dy * 0.5F)); return true; }
      return super.m_7979_(mx, my, button, dx, dy);
   }
   /**
    * Each scroll unit moves zoom by 0.1, clamped to the range 0.5 to 2; for example, 1.95 scrolled
    * up becomes 2, not 2.05.
    */
   @Override public boolean m_6050_(double mx, double my, double amount) { zoom = Math.max(.5F, Math.min(2, zoom + (float) amount * .1F)); return true; }
   @Override public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
      g.m_280509_(0, 0, f_96543_, f_96544_, 0xFFE7ECE3);
      g.m_280509_(0, 0, f_96543_, 3, 0xFF31503A);
      g.m_280056_(f_96547_, "ARMY MEN / SCULPT COLLECTION", 14, 14, 0x22392B, false);
      g.m_280056_(f_96547_, String.format("%02d / %02d   %s", index+1, COUNT, label()), 14, 30, 0x446751, false);
      g.m_280137_(f_96547_, "Drag to rotate  /  Scroll to zoom", f_96543_/2, f_96544_-42, 0x606F61);
      SculptMesh mesh = SculptMesh.get(mesh());
      // Palette 0 shows each model's default colour; the others cycle through the army colours.
      int color = palette == 0 ? (index < SOLDIERS ? Types.ArmyTeam.GREEN.color : index == SOLDIERS ? 0x713F36 : VehicleKind.values()[index-SOLDIERS].ship() ? 0x65757B : 0x73803B) : Types.ArmyTeam.values()[palette-1].color;
      g.m_280262_();
      // Drawing is clipped to the area between the header text and the button row.
      g.m_280588_(8, 48, f_96543_-8, f_96544_-48);
      PoseStack pose = g.m_280168_();
      pose.m_85836_();
      pose.m_252880_(f_96543_/2F, (f_96544_-10)/2F, 200);
      float scale = mesh.previewScale(f_96543_-55, f_96544_-112, yaw, pitch)*zoom;
      // The negative Y scale turns the mesh's upward Y into the screen's downward Y.
      pose.m_85841_(scale, -scale, scale);
      pose.m_252781_(Axis.f_252529_.m_252977_(pitch));
      pose.m_252781_(Axis.f_252436_.m_252977_(yaw));
      // Added last, so it applies to vertices first: the model is moved to its centre before
      // rotating, and it spins about its own middle.
      pose.m_252880_(-mesh.centerX, -mesh.centerY, -mesh.centerZ);
      RenderSystem.enableDepthTest();
      Lighting.m_166384_();
      // Parts whose name starts with "damage" get null instead of an identity matrix.
      mesh.draw(pose, g.m_280091_(), 0xF000F0, color, 1, part -> part.name.startsWith("damage") ? null : new Matrix4f());
      g.m_280262_();
      pose.m_85849_();
      g.m_280618_();
      Lighting.m_84931_();
      super.m_88315_(g, mouseX, mouseY, partial);
   }
}
