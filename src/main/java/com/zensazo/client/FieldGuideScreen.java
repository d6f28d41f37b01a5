/*
 * Shows a paged guide in which each page pairs a title, a help paragraph and a named SculptMesh
 * drawn at a fixed angle in a left pane. TITLES, MESH and TEXT are parallel arrays indexed by
 * page, so they must keep the same length. Previous and Next wrap the page through TITLES.length
 * and reset the scroll. The mouse wheel scrolls only the text column, clamped to the text height
 * measured at the same width used for drawing. Closing, including through Back, switches to the
 * parent screen.
 */
package com.zensazo.client;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.joml.Matrix4f;

public final class FieldGuideScreen extends Screen {
    /**
     * Screen restored on close, such as the ControllerScreen that opened the guide.
     */
    private final Screen parent;
    private int page;
    /**
     * Pixel offset of the help text, 0 at the top; reset on every page change.
     */
    private int scroll;

    public FieldGuideScreen(Screen parent) {
        super(Component.m_237113_("Army Men Field Guide"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        // Row starts 146 pixels left of centre; three 90-wide buttons with 8-pixel gaps span 286
        // pixels.
        int x = f_96543_ / 2 - 146;
        m_142416_(Button.m_253074_(Component.m_237113_("Previous"), b -> {
            // floorMod wraps page 0 back to the last page, 10, where plain % would give -1.
            page = Math.floorMod(page - 1, TITLES.length);
            scroll = 0;
        }).m_252987_(x, f_96544_ - 26, 90, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Next"), b -> {
            page = (page + 1) % TITLES.length;
            scroll = 0;
        }).m_252987_(x + 98, f_96544_ - 26, 90, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Back"), b -> m_7379_())
                .m_252987_(x + 196, f_96544_ - 26, 90, 20).m_253136_());
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double amount) {
        // Counts wrapped lines at the draw width: screen width minus the model pane, which is at
        // least 100 pixels or a third of the width, minus 26.
        int lines = f_96547_.m_92923_(Component.m_237113_(TEXT[page]),
                f_96543_ - Math.max(100, f_96543_ / 3) - 26).size();
        // At 9 pixels per line, with a visible column of height minus 90, the limit is lines * 9 -
        // (height - 90) and never below 0. Each wheel unit moves 18 pixels. For example, 40 lines
        // in a 240-tall window allow scrolling up to 210.
        scroll = Math.max(0, Math.min(Math.max(0, lines * 9 - (f_96544_ - 90)),
                scroll - (int) (amount * 18.0)));
        // Reports every wheel event as handled, wherever the pointer is.
        return true;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7379_() {
        // Back also ends here, so leaving the guide always restores the parent screen.
        f_96541_.m_91152_(parent);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Opaque full-screen fill drawn first, under the header, text and model.
        graphics.m_280509_(0, 0, f_96543_, f_96544_, 0xFFE7ECE3);
        graphics.m_280056_(f_96547_, "ARMY MEN / FIELD GUIDE   " + (page + 1) + " / " + TITLES.length,
                12, 12, 0x31503A, false);
        graphics.m_280056_(f_96547_, TITLES[page], 12, 30, 0x22392B, false);
        int pane = Math.max(100, f_96543_ / 3);
        // Clips the text column to y 50..height - 34; text starts at 53 minus scroll, so scrolled
        // lines vanish at the edges.
        graphics.m_280588_(pane + 10, 50, f_96543_ - 8, f_96544_ - 34);
        graphics.m_280554_(f_96547_, Component.m_237113_(TEXT[page]),
                pane + 14, 53 - scroll, f_96543_ - pane - 26, 0x31503A);
        graphics.m_280618_();
        SculptMesh mesh = SculptMesh.get(MESH[page]);
        // Flushes queued text while the text clip is still active, before the clip moves to the
        // model pane.
        graphics.m_280262_();
        graphics.m_280588_(6, 48, pane, f_96544_ - 34);
        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        // Origin moves to the pane centre, 10 pixels below mid-height, and out to z 180.
        pose.m_252880_(pane / 2.0F, (f_96544_ + 20) / 2.0F, 180.0F);
        // previewScale receives the pane size and the same 145 and 18 degree angles that the
        // rotations below apply.
        float scale = mesh.previewScale(pane - 18, f_96544_ - 100, 145.0F, 18.0F);
        // Negative y flips the model, because GUI y grows downward.
        pose.m_85841_(scale, -scale, scale);
        pose.m_252781_(Axis.f_252529_.m_252977_(18.0F));
        pose.m_252781_(Axis.f_252436_.m_252977_(145.0F));
        // Applied last, so it acts first on vertices: the mesh centre moves to the origin, and the
        // scale and rotations pivot around it.
        pose.m_252880_(-mesh.centerX, -mesh.centerY, -mesh.centerZ);
        RenderSystem.enableDepthTest();
        Lighting.m_166384_();
        // Parts whose name starts with damage get null; every other part gets an identity matrix.
        mesh.draw(pose, graphics.m_280091_(), 0xF000F0, 0x638343,
                1.0F, part -> part.name.startsWith("damage") ? null : new Matrix4f());
        // Flushes the mesh while the pane clip and pose are still set, then pops the pose, clears
        // the clip and resets lighting before the widgets draw.
        graphics.m_280262_();
        pose.m_85849_();
        graphics.m_280618_();
        Lighting.m_84931_();
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Page titles; the header shows page + 1 over this length.
     */
    private static final String[] TITLES = {
        "Build your battle", "Formation Planner", "Mission objectives", "Carriers and aircraft",
        "Naval warfare", "Missile defense", "Cameras and performance", "Command groups",
        "Scenario library", "Mission sequences", "Engineering and damage"
    };
    /**
     * Mesh name per page; advancing_rifleman is reused for the first and eighth pages.
     */
    private static final String[] MESH = { "advancing_rifleman", "patton_tank", "bunker",
        "aircraft_carrier", "submarine", "radar_trailer", "twin_tail_jet", "advancing_rifleman",
        "landing_craft", "missile_command_bunker", "bridge_layer" };
    /**
     * One help paragraph per page, wrapped when drawn and scrolled as a single block.
     */
    private static final String[] TEXT = {
        "Place toys while frozen, then place a Battle Controller. Claim nearby toys, choose armies and orders, then Start. Pause freezes the battle. Reset restores the saved deployment. Continuous keeps running until you stop it. Only the scene owner can change its orders.",
        "Open the planner with the Command Tool. Drag to select toys. Tools offers line, grid and wedge spacing, group rotation and undo/redo. Ghost outlines preview placement. Copy or save a blueprint, choose an anchor, then paste. Terrain, ownership and scene limits are checked on the server.",
        "Capture: link flags and reach the score goal. Defend: keep a Green bunker alive until time expires. Escort: route a Green truck or APC to its destination. Survival: protect Green until time expires; enable enemy waves under Invasion. Missions need two armies. Presets require Creative and an empty scene.",
        "Load up to four compatible fighters into a carrier during Setup. It launches two sorties at a time. Aircraft return for repairs and ammunition, consuming carrier supplies. Keep the deck clear. Set a final route waypoint and Landing flight mode for a ground approach. Destroyed aircraft fall and crash.",
        "Place ships on sufficiently deep water. Submarines dive when enabled and healthy. Destroyers can attack submerged submarines with depth charges. Torpedoes attack ships. Hold Position stops travel while weapons remain active. Shallow water and shorelines constrain movement.",
        "Place radar near friendly defenses. AA and SAM weapons engage aircraft, while ordinary infantry cannot target flying vehicles. Interceptors defend against compatible missiles. Supply vehicles replenish ammunition. Use the battle map or Command Tool to inspect targets, ammo and reload status.",
        "F6 enters or exits the follow camera; F7 cycles nearby toys. Options provides three saved views, HUD visibility, local effects and sound levels. F2 takes a screenshot. Battle speed and damage are controlled by the scene owner. Saved views persist for this world and dimension. Save two or three viewpoints, then Play camera path. Low, Balanced and Cinematic presets change model distance tiers and optional effects. Combat rules are unchanged.",
        "Shift-click friendly mobile toys on the battle map, then Create group. Name it under Command groups. Select a member and choose its group. Right-click a destination for Attack Move, Patrol or Rally. Shift-right-click queues a route. Escort needs a friendly ground or naval toy outside the group. All Hold overrides group travel.",
        "Scenarios in the controller footer saves ten named deployments, including cargo, flags, routes, groups and settings. Loading needs Creative mode, an empty Setup controller and suitable terrain. Offsets and rotation move the entire scene. Export/import uses SNBT files in config/zensazo/scenarios on the server. Existing export files are preserved.",
        "Missions > Mission stages builds up to eight ordered capture, transport, destroy or timed objectives. Cycle targets and armies, then set a single optional reinforcement trigger per stage. Transport completes after unloading at its final waypoint. Stages preserve progress through saves; Reset restarts the sequence. Completing the sequence leaves Continuous running.",
        "Bridge-layer: face a clear gap up to seven blocks wide and use Live status > Deploy / pack bridge. It needs solid banks and 30 supplies. Mine rollers spend one supply per mine. CIWS uses ammunition and pauses to cool hot barrels. Optional Components under Missions impairs damaged tracks and turrets; recovery vehicles repair them using finite supplies."
    };
}
