/*
 * Turns one held item into the player's editing tool for toy battles, branching on what is
 * clicked. Clicking a figure records its UUID and dimension in the stack's tag. Clicking a
 * controller block records its packed position and dimension. Later clicks on ground, flags or
 * figures read those tag entries back, so the select-then-act order matters. Each action is
 * refused when the recorded dimension differs from the current level's. Screens and packets are
 * sent only when the user is a ServerPlayer.
 */
package com.zensazo;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class CommandToolItem extends Item {
    public CommandToolItem(Properties properties){ super(properties); }

    /**
     * The item is used without a target: a ServerPlayer opens the formation planner when m_6144_()
     * is true (the tooltip's sneak-use) or else gets an Open packet whose tag only sets Catalogue.
     * Every caller, server or not, gets the same holder, built from the held stack and the level's
     * f_46443_ flag.
     */
    @Override public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand){
        if (player instanceof ServerPlayer sp){
            if (player.m_6144_()) FormationPlanner.open(sp, "Drag a box on the map to select your setup toys.");
            else { var t = new net.minecraft.nbt.CompoundTag(); t.m_128379_("Catalogue", true);
                ModNetwork.CHANNEL.send(net.minecraftforge.network.PacketDistributor.PLAYER.with(()->sp), new ModNetwork.Open(false, -1, player.m_20183_(), t)); }
        }
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
    }

    /**
     * Only ArmyManEntity targets are handled; anything else passes on. SelectedUnit and
     * UnitDimension are written before the link branch, so even a linking click also selects the
     * figure for later ground clicks.
     */
    @Override public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand){
        if (!(target instanceof ArmyManEntity man)) return InteractionResult.PASS;
        if (!player.m_9236_().f_46443_ && player instanceof ServerPlayer sp){
            if (!man.canEdit(player)){ player.m_5661_(net.minecraft.network.chat.Component.m_237113_("Only your figures in setup can be edited."), true); return InteractionResult.FAIL; }
            var tag = stack.m_41784_(); tag.m_128362_("SelectedUnit", man.m_20148_()); tag.m_128359_("UnitDimension", player.m_9236_().m_46472_().m_135782_().toString());
            // Linking needs a stored Controller whose ControllerDimension matches this level. If
            // that check fails, the figure screen opens instead, even under m_6144_(). A missing
            // or non-editable controller block produces no message at all.
            if (player.m_6144_() && tag.m_128441_("Controller") && player.m_9236_().m_46472_().m_135782_().toString().equals(tag.m_128461_("ControllerDimension"))) {
                var pos = net.minecraft.core.BlockPos.m_122022_(tag.m_128454_("Controller"));
                if (player.m_9236_().m_7702_(pos) instanceof BattleControllerBlockEntity controller && controller.canEdit(player))
                    player.m_5661_(net.minecraft.network.chat.Component.m_237113_(controller.link(man) ? "Figure linked." : "Cannot link: check owner, distance, battle state, and unit limit."), true);
            } else ModNetwork.openUnit(sp, man);
        }
        return InteractionResult.m_19078_(player.m_9236_().f_46443_);
    }

    /**
     * Checks run in a fixed order: capture flag first, then controller block, then ground use by a
     * previously selected figure.
     */
    @Override public InteractionResult m_6225_(UseOnContext ctx){
        if (!(ctx.m_43723_() instanceof ServerPlayer player)) return InteractionResult.m_19078_(ctx.m_43725_().f_46443_);
        var tag = ctx.m_43722_().m_41784_();
        if (ctx.m_43725_().m_7702_(ctx.m_8083_()) instanceof CaptureFlagBlockEntity flag) {
            // Every condition must hold, including that the stored position passes m_46805_ and
            // still holds an editable controller. Any single failure, even with a controller
            // selected, shows the same "select your controller" message.
            if (tag.m_128441_("Controller") && ctx.m_43725_().m_46472_().m_135782_().toString().equals(tag.m_128461_("ControllerDimension")) && ctx.m_43725_().m_46805_(net.minecraft.core.BlockPos.m_122022_(tag.m_128454_("Controller"))) && ctx.m_43725_().m_7702_(net.minecraft.core.BlockPos.m_122022_(tag.m_128454_("Controller"))) instanceof BattleControllerBlockEntity selected && selected.canEdit(player))
                player.m_5661_(Component.m_237113_(selected.invasion.link(flag) ? "Capture point linked." : "Cannot link: check setup, controller ownership, range and 16-point limit."), true);
            else player.m_5661_(Component.m_237113_("Select your controller with the Command Tool first."), true);
            return InteractionResult.SUCCESS;
        }
        if (ctx.m_43725_().m_7702_(ctx.m_8083_()) instanceof BattleControllerBlockEntity controller) {
            if (!controller.canEdit(player)) return InteractionResult.FAIL;
            // The position is packed with m_121878_ and read back elsewhere with
            // BlockPos.m_122022_. It is stored before the m_6144_() branch, so opening the
            // controller screen also selects it.
            tag.m_128356_("Controller", ctx.m_8083_().m_121878_()); tag.m_128359_("ControllerDimension", ctx.m_43725_().m_46472_().m_135782_().toString());
            if (player.m_6144_()) player.m_5661_(Component.m_237113_("Controller selected. Sneak-use figures to link them."), true);
            else ModNetwork.openController(player, controller);
        } else if (tag.m_128403_("SelectedUnit") && ctx.m_43725_().m_46472_().m_135782_().toString().equals(tag.m_128461_("UnitDimension"))
                && player.m_284548_().m_8791_(tag.m_128342_("SelectedUnit")) instanceof BattleActor actor && actor.canEdit(player)
                && (actor.battleState() == Types.BattleState.SETUP || (actor instanceof DioramaVehicleEntity v && v.kind().missileSystems()))) {
            // The target is the block next to the clicked face. The actor must be in SETUP, or be
            // a vehicle whose kind has missile systems, so those vehicles can be retargeted during
            // battle.
            var point = ctx.m_8083_().m_121945_(ctx.m_43719_());
            // Strike-capable vehicles set a marker instead of waypoints, and the early return
            // keeps their route unchanged. Both distance checks compare squared values against
            // 4096, which is 64 squared.
            if (actor instanceof DioramaVehicleEntity v && (v.kind().missileWeapon() || v.kind() == VehicleKind.SELF_PROPELLED_HOWITZER || v.kind() == VehicleKind.MORTAR_CARRIER || v.kind() == VehicleKind.COMMAND_BUNKER)) {
                if (player.m_6144_()) { v.missiles.mark = null; player.m_5661_(Component.m_237113_("Strike marker cleared."), true); }
                else if (v.m_20280_(player) <= 4096 && v.m_20183_().m_123331_(point) <= 4096) { v.missiles.mark = point; player.m_5661_(Component.m_237113_("Strike marker: " + point.m_123344_()), true); }
                return InteractionResult.SUCCESS;
            }
            // At most 16 waypoints are kept, so a 17th is silently ignored. A point more than 48
            // blocks (2304 squared) from the controller is also refused. An actor with no
            // controller has no such limit.
            if (player.m_6144_()) { actor.route().clear(); player.m_5661_(Component.m_237113_("Waypoints cleared."), true); }
            else if (actor.route().size() < 16 && actor.entity().m_20280_(player) < 4096 && (actor.controller()==null || actor.controller().m_58899_().m_123331_(point) <= 48*48)) {
                actor.route().add(point); player.m_5661_(Component.m_237113_("Waypoint " + actor.route().size() + " added. Infantry and tanks use Advance; aircraft fly above route points."), true);
            }
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Six fixed help lines, independent of the stack's tag.
     */
    @Override public void m_7373_(ItemStack stack, Level level, List<Component> tips, TooltipFlag flag){
        tips.add(Component.m_237113_("Use in air: open the rotatable model catalogue."));
        tips.add(Component.m_237113_("Sneak-use in air: formation planner and saved blueprints."));
        tips.add(Component.m_237113_("Use figure: configure. Use controller: battle controls."));
        tips.add(Component.m_237113_("Sneak-use controller, then figures: link manually."));
        tips.add(Component.m_237113_("After selecting a figure, use ground: add waypoint."));
        tips.add(Component.m_237113_("Sneak-use ground: clear its waypoints."));
    }
}
