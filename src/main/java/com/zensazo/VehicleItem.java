/*
 * Places vehicle entities from an item, configured from the stack's tag and owned by the using
 * player. Clicking a block spawns land vehicles and silos. For ship kinds, clicking onto water or
 * using the item in the air runs m_7203_, which floats the vehicle on the fluid surface. Both
 * paths apply the stack's team, colour and saved systems, recompute the bounding box, check for
 * space, then add the entity and consume one item.
 */
package com.zensazo;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class VehicleItem extends Item {
    private final int kind;
    /**
     * A jet maps to kind id 1; any other vehicle maps to 0.
     */
    public VehicleItem(boolean jet) { this(jet ? 1 : 0); }
    /**
     * Stacks hold at most 16.
     */
    public VehicleItem(int kind) { super(new Properties().m_41487_(16)); this.kind = kind; }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        // Fails unless the context has a player and m_36326_ holds for them.
        if (context.m_43723_() == null || !context.m_43723_().m_36326_()) return InteractionResult.FAIL;
        // Ship kinds first ray-trace source fluid from the player's view. If that spot holds fluid
        // with the f_13131_ tag, placement goes through m_7203_ and its result is returned
        // instead.
        if (VehicleKind.fromId(kind).ship()) {
            BlockHitResult water = m_41435_(context.m_43725_(), context.m_43723_(), ClipContext.Fluid.SOURCE_ONLY);
            if (context.m_43725_().m_6425_(water.m_82425_()).m_205070_(FluidTags.f_13131_)) return m_7203_(context.m_43725_(), context.m_43723_(), context.m_43724_()).m_19089_();
        }
        // The entity is only built and added when f_46443_ is false; the final return passes the
        // same flag.
        if (!context.m_43725_().f_46443_) {
            DioramaVehicleEntity vehicle = VehicleKind.fromId(kind).type().m_20615_(context.m_43725_());
            if (vehicle == null) return InteractionResult.FAIL;
            // Nudged 0.02 out along the clicked face's normal; clicking a top face at y 64.0
            // places it at 64.02.
            vehicle.m_146884_(context.m_43720_().m_82549_(Vec3.m_82528_(context.m_43719_().m_122436_()).m_82490_(0.02)));
            // Yaw is the context rotation plus 180 degrees.
            vehicle.m_146922_(context.m_7074_() + 180F);
            vehicle.setOwner(context.m_43723_().m_20148_());
            if (context.m_43722_().m_41782_()) {
                // The team id is resolved through Types.byId over the ArmyTeam values.
                if (context.m_43722_().m_41783_().m_128441_("ArmyTeam")) vehicle.setArmyTeam(Types.byId(Types.ArmyTeam.values(), context.m_43722_().m_41783_().m_128451_("ArmyTeam")));
                if (context.m_43722_().m_41783_().m_128441_("PlasticColor")) vehicle.setColor(context.m_43722_().m_41783_().m_128451_("PlasticColor"));
            }
            if (context.m_43722_().m_41782_()) {
                vehicle.systems.load(context.m_43722_().m_41783_());
                vehicle.combined.load(context.m_43722_().m_41783_());
            }
            // Silos are moved to a position built from their block position, with yaw reset to 0.
            // They also start with siloBuilt cleared.
            if (vehicle.kind().silo()) {
                vehicle.m_146884_(Vec3.m_82539_(vehicle.m_20183_()));
                vehicle.m_146922_(0F);
                vehicle.missiles.siloBuilt = false;
            }
            // The box is recomputed after every position change, so the checks below test the
            // final placement.
            vehicle.m_20011_(vehicle.m_142242_());
            // The true flag sends the message to the player's action bar rather than chat.
            if (vehicle.kind().silo() && !SiloStructure.canAssemble(vehicle)) { context.m_43723_().m_5661_(Component.m_237113_("Silo needs a clear 3-block-deep shaft: 3x3, or 5x3 for twin cells."), true); return InteractionResult.FAIL; }
            // Only non-silos take the free-space check on their own box.
            if (!vehicle.kind().silo() && !context.m_43725_().m_45756_(vehicle, vehicle.m_20191_())) return InteractionResult.FAIL;
            context.m_43725_().m_7967_(vehicle);
            // One item is used unless the player's f_35937_ ability flag is set.
            if (!context.m_43723_().m_150110_().f_35937_) context.m_43722_().m_41774_(1);
        }
        return InteractionResult.m_19078_(context.m_43725_().f_46443_);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Non-ship kinds pass, so use in the air does nothing for them.
        if (!VehicleKind.fromId(kind).ship()) return InteractionResultHolder.m_19098_(stack);
        BlockHitResult target = m_41435_(level, player, ClipContext.Fluid.SOURCE_ONLY);
        if (target.m_6662_() != HitResult.Type.BLOCK || !player.m_36326_() || !level.m_6425_(target.m_82425_()).m_205070_(FluidTags.f_13131_)) return InteractionResultHolder.m_19098_(stack);
        if (!level.f_46443_) {
            DioramaVehicleEntity vehicle = VehicleKind.fromId(kind).type().m_20615_(level);
            if (vehicle == null) return InteractionResultHolder.m_19100_(stack);
            BlockPos pos = target.m_82425_();
            // Height is block y plus the fluid height there, minus 0.12, so the hull sits just
            // under the surface; at y 62 with height 0.9 this gives 62.78.
            vehicle.m_6034_(target.m_82450_().f_82479_, pos.m_123342_() + level.m_6425_(pos).m_76155_(level, pos) - 0.12, target.m_82450_().f_82481_);
            vehicle.m_146922_(player.m_146908_() + 180F);
            vehicle.m_20011_(vehicle.m_142242_());
            vehicle.setOwner(player.m_20148_());
            if (stack.m_41782_()) {
                vehicle.systems.load(stack.m_41783_());
                vehicle.combined.load(stack.m_41783_());
                if (stack.m_41783_().m_128441_("ArmyTeam")) vehicle.setArmyTeam(Types.byId(Types.ArmyTeam.values(), stack.m_41783_().m_128451_("ArmyTeam")));
                if (stack.m_41783_().m_128441_("PlasticColor")) vehicle.setColor(stack.m_41783_().m_128451_("PlasticColor"));
            }
            // A blocked spot fails before the shrink, so the stack is left whole.
            if (!level.m_45756_(vehicle, vehicle.m_20191_())) return InteractionResultHolder.m_19100_(stack);
            level.m_7967_(vehicle);
            if (!player.m_150110_().f_35937_) stack.m_41774_(1);
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // The tooltip is fixed text and ignores the stack's tag.
        tooltip.add(Component.m_237113_("Place frozen, configure, then claim with a Battle Controller."));
        tooltip.add(Component.m_237113_("Command Tool: setup and routes. Dye: recolor plastic."));
    }
}
