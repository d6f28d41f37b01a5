/*
 * Shows a control panel for one entity, built from a data tag the server sends, and turns each
 * button press into an action string sent back over the network channel. The layout pass reads the
 * vehicle kind from that tag, places rows of buttons and records each button's action in a map.
 * Every ten ticks the screen asks for a refresh, and update merges the reply into the same tag,
 * then re-enables and relabels the recorded buttons. Rendering draws the panel and status lines
 * from that tag, preferring live ammo and supply from the client-side entity when one is found.
 */
package com.zensazo.client;

import com.zensazo.ModNetwork;
import com.zensazo.Types;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

/**
 * Control screen for a vehicle or installation: army, pickup, fire control,
 * squad and tank transport, turning, and a live status readout.
 */
public final class MissileScreen extends Screen {
  /**
   * Maps each action button to its action string so update can recompute enabled state and labels;
   * it is cleared on every layout pass because the buttons are rebuilt, and the Done button is
   * never added.
   */
  private final java.util.Map<Button, String> actions = new java.util.HashMap<>();
  /**
   * Its data tag is shared state: update merges into it, while layout and rendering read from it.
   */
  private ModNetwork.Open message;
  /**
   * left, top, w and h are the panel bounds set during layout; refreshTicks only drives the
   * polling interval.
   */
  private int refreshTicks, left, top, w, h;

  public MissileScreen(ModNetwork.Open message) {
    super(Component.m_237113_(message.data().m_128461_("KindLabel")));
    this.message = message;
  }

  public void update(ModNetwork.Open message) {
    // Replies for a different entity id are dropped, so this screen only ever shows its own
    // entity's data.
    if (message.entityId() != this.message.entityId()) {
      return;
    }
    // Merging keeps any keys that the reply leaves out.
    this.message.data().m_128391_(message.data());
    for (java.util.Map.Entry<Button, String> entry : actions.entrySet()) {
      Button button = entry.getKey();
      String action = entry.getValue();
      // Status and every m_-prefixed action stay enabled; all other actions work only while
      // BattleState is 0, the same rule button() applies when creating them.
      button.f_93623_ = action.equals("status") || action.startsWith("m_") || this.message.data().m_128451_("BattleState") == 0;
      if (action.equals("m_auto")) {
        // The bunker's toggle reads "Battery", every other kind's reads "Fire control", matching
        // the labels set during layout.
        String prefix = this.message.data().m_128451_("MissileKind") == com.zensazo.VehicleKind.COMMAND_BUNKER.ordinal()
            ? "Battery: " : "Fire control: ";
        button.m_93666_(Component.m_237113_(prefix + (this.message.data().m_128471_("Automatic") ? "Automatic" : "Manual")));
      }
      if (action.equals("m_next")) {
        button.m_93666_(Component.m_237113_("Select: " + this.message.data().m_128461_("SelectedLauncher")));
      }
    }
  }

  @Override
  public void m_86600_() {
    // Ask the server for fresh data every 10 ticks
    if (++refreshTicks % 10 == 0) {
      ModNetwork.CHANNEL.sendToServer(new ModNetwork.Action(false, message.entityId(), message.pos(), "m_refresh"));
    }
  }

  // Scales a y coordinate from the 266-pixel reference layout to the panel height
  private int y(int source) { return top + Math.round(source * h / 266F); }

  /**
   * Places the button at left + x and the scaled y, with height scaled from 20 but never below 16;
   * a press sends this action for the entity and position, and a pickup also closes the screen.
   */
  private void button(String label, String action, int x, int sourceY, int width) {
    Button button = m_142416_(Button.m_253074_(Component.m_237113_(label), pressed -> {
      ModNetwork.CHANNEL.sendToServer(new ModNetwork.Action(false, message.entityId(), message.pos(), action));
      if (action.equals("pickup")) {
        m_7379_();
      }
    }).m_252987_(left + x, y(sourceY), width, Math.max(16, Math.round(20 * h / 266F))).m_253136_());
    actions.put(button, action);
    button.f_93623_ = action.equals("status") || action.startsWith("m_") || message.data().m_128451_("BattleState") == 0;
  }

  @Override
  protected void m_7856_() {
    actions.clear();
    // Width is capped at 380 with a 6-pixel margin per side, height at 266 with 2 pixels, and the
    // panel is centred. Example: w = 380 gives half = 175, so the two columns span 10–185 and
    // 195–370.
    w = Math.min(380, f_96543_ - 12);
    left = (f_96543_ - w) / 2;
    h = Math.min(266, f_96544_ - 4);
    top = (f_96544_ - h) / 2;
    int half = (w - 30) / 2;
    CompoundTag data = message.data();
    com.zensazo.VehicleKind kind = com.zensazo.VehicleKind.fromId(data.m_128451_("MissileKind"));
    button("Army: " + Types.label(Types.byId(Types.ArmyTeam.values(), data.m_128451_("ArmyTeam"))),
        "team", 10, 65, half);
    button(kind.stationary() ? "Pick up installation" : "Pick up vehicle", "pickup", 20 + half, 65, half);
    if (kind == com.zensazo.VehicleKind.COMMAND_BUNKER) {
      button(data.m_128471_("Automatic") ? "Battery: Automatic" : "Battery: Manual", "m_auto", 10, 137, w - 20);
      button("Select: " + data.m_128461_("SelectedLauncher"), "m_next", 10, 89, w - 20);
      button("Launch selected", "m_selected", 10, 113, half);
      button("Coordinated salvo", "m_all", 20 + half, 113, half);
    } else if (kind.missileWeapon() || kind == com.zensazo.VehicleKind.SELF_PROPELLED_HOWITZER
        || kind == com.zensazo.VehicleKind.MORTAR_CARRIER) {
      button(data.m_128471_("Automatic") ? "Fire control: Automatic" : "Fire control: Manual", "m_auto", 10, 89, w - 20);
      button("Fire one", "m_single", 10, 113, half);
      button("Fire salvo", "m_salvo", 20 + half, 113, half);
    } else {
      button("Order: " + Types.label(Types.byId(Types.BattleOrder.values(), data.m_128451_("BattleOrder"))),
          "order", 10, 89, w - 20);
    }
    if (kind.capacity() > 0) {
      button("Load squad", "load_squad", 10, 137, half);
      button("Deploy squad", "deploy_squad", 20 + half, 137, half);
    } else if (!kind.stationary() && !actions.containsValue("order")) {
      button("Order: " + Types.label(Types.byId(Types.BattleOrder.values(), data.m_128451_("BattleOrder"))),
          "order", 10, 137, w - 20);
    }
    if (kind == com.zensazo.VehicleKind.LANDING_CRAFT) {
      button("Load tank", "m_load", 10, 161, half);
      button("Deploy tank", "m_unload", 20 + half, 161, half);
    } else if (kind.missileWeapon() || kind == com.zensazo.VehicleKind.COMMAND_BUNKER) {
      button("Clear strike marker", "m_clear", 10, 161, w - 20);
    }
    // Silo kinds get no turn buttons.
    if (!kind.silo()) {
      button("Turn left", "left", 10, 185, half);
      button("Turn right", "right", 20 + half, 185, half);
    }
    button("Live status", "status", 10, 240, 90);
    // Not recorded in the action map, so BattleState never disables it.
    m_142416_(Button.m_253074_(Component.m_237113_("Done"), pressed -> m_7379_())
        .m_252987_(left + w - 100, y(240), 90, Math.max(16, Math.round(20 * h / 266F))).m_253136_());
  }

  /**
   * Returning false keeps the game running while this screen is open.
   */
  @Override public boolean m_7043_() { return false; }

  @Override
  public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
    m_280273_(g);
    // Panel background, then a 3-pixel accent strip along its top edge.
    g.m_280509_(left, top, left + w, top + h, 0xF51B2522);
    g.m_280509_(left, top, left + w, top + 3, 0xFFA9C17C);
    CompoundTag data = message.data();
    g.m_280614_(f_96547_, f_96539_, left + 10, y(12), 0xE3EBCF, false);
    // When the entity is found as a DioramaVehicleEntity, its visible ammo and stock are shown;
    // otherwise the values fall back to the tag.
    net.minecraft.world.entity.Entity entity = f_96541_.f_91073_.m_6815_(message.entityId());
    int localAmmo = entity instanceof com.zensazo.DioramaVehicleEntity vehicle ? vehicle.visibleAmmo() : data.m_128451_("VehicleAmmo");
    int localSupply = entity instanceof com.zensazo.DioramaVehicleEntity vehicle ? vehicle.visibleStock() : data.m_128451_("SupplyStock");
    g.m_280056_(f_96547_, "Ammo: " + localAmmo + " | Supply: " + localSupply +
        " | Linked: " + data.m_128451_("LinkedLaunchers"), left + 10, y(28), 0xA9C17C, false);
    // The launch status appears only once SiloComplete is set, and the line is cut to the panel
    // width minus 20.
    g.m_280056_(f_96547_, f_96547_.m_92834_(data.m_128471_("SiloComplete")
        ? data.m_128461_("LaunchStatus") : "Shaft casing incomplete", w - 20), left + 10, y(43), 0xD8DFC9, false);
    g.m_280056_(f_96547_, "Marker: " + data.m_128461_("StrikeMarker"), left + 10, y(210), 0xC7CEB8, false);
    g.m_280056_(f_96547_, f_96547_.m_92834_("Command Tool: mark targets or set routes.", w - 20),
        left + 10, y(223), 0x95A28E, false);
    // Widgets are drawn last so the buttons sit on top of the panel.
    super.m_88315_(g, mouseX, mouseY, partialTick);
  }
}
