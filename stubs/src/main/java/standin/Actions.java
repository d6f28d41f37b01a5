// Stand-in host (not Minecraft/Forge): what the player's mouse and keyboard do on the server side, in the order the game does it (block first, then item, then use in air), plus /setblock.
package standin;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class Actions {
    private Actions() { }
    private static ServerPlayer player() { return Game.player; }
    /** Puts a new survival player on the floor at (0.5, 0, 0.5), facing south, and makes it Game.player. */
    public static ServerPlayer spawnPlayer() {
        ServerPlayer player = new ServerPlayer(Game.level);
        player.m_6034_(0.5, 0, 0.5);
        player.m_146867_();
        Game.level.m_7967_(player);
        return Game.player = player;
    }
    /** Puts the stack (NBT and all) in the main hand. */
    public static void hold(ItemStack stack) { player().setItemInHand(InteractionHand.MAIN_HAND, stack); }
    public static void sneak(boolean down) { player().setShiftKeyDown(down); }
    public static void creative(boolean on) { var a = player().m_150110_(); a.f_35937_ = on; a.invulnerable = on; }
    public static void moveTo(double x, double y, double z) { player().m_6034_(x, y, z); player().m_146867_(); player().m_20334_(0, 0, 0); }
    public static void look(float yaw, float pitch) { player().m_146922_(yaw); player().m_146926_(pitch); player().m_5616_(yaw); player().m_5618_(yaw); }
    /** Sets the block as /setblock does. */
    public static boolean setBlock(BlockPos pos, BlockState state) { return Game.level.m_7731_(pos, state, 3); }
    /** Right-click on a block face, hit at the centre of the face: for each hand the block's use (skipped when sneaking with an item), then the item's useOn, then (on PASS) the item's use in the air. */
    public static InteractionResult useOn(BlockPos pos, Direction face) {
        ServerPlayer p = player();
        Vec3 at = new Vec3(pos.m_123341_() + 0.5 + face.m_122436_().m_123341_() * 0.5, pos.m_123342_() + 0.5 + face.m_122436_().m_123342_() * 0.5, pos.m_123343_() + 0.5 + face.m_122436_().m_123343_() * 0.5);
        BlockHitResult hit = new BlockHitResult(at, pos, false);
        for (InteractionHand hand : InteractionHand.values()) {
            if (!Client.interaction(1, hand)) return InteractionResult.PASS; // the use key's InteractionKeyMappingTriggered was cancelled
            ItemStack stack = p.m_21120_(hand);
            InteractionResult result = InteractionResult.PASS;
            if (!(p.m_6144_() && (!p.m_21205_().isEmpty() || !p.m_21206_().isEmpty()))) {
                BlockState state = p.m_9236_().m_8055_(pos);
                result = state.getBlock().m_6227_(state, p.m_9236_(), pos, p, hand, hit);
            }
            if (!result.consumesAction() && !stack.isEmpty()) {
                int count = stack.getCount();
                result = stack.m_41720_().m_6225_(new UseOnContext(p, hand, pos, face, at));
                if (p.m_150110_().f_35937_) stack.setCount(count);
            }
            if (result.consumesAction() || result == InteractionResult.FAIL) return result;
            if (!stack.isEmpty() && (result = useItem(p, hand)).consumesAction()) return result;
        }
        return InteractionResult.PASS;
    }
    /** Right-click in the air: the item's use, main hand first; the first taken action, else the last FAIL, else PASS. */
    public static InteractionResult use() {
        ServerPlayer p = player();
        InteractionResult last = InteractionResult.PASS;
        for (InteractionHand hand : InteractionHand.values()) {
            if (!Client.interaction(1, hand)) return InteractionResult.PASS;
            if (p.m_21120_(hand).isEmpty()) continue;
            InteractionResult result = useItem(p, hand);
            if (result.consumesAction()) return result;
            if (result == InteractionResult.FAIL) last = result;
        }
        return last;
    }
    /** Right-click on an entity: the entity's interact (Mob: mobInteract), then the item's interactLivingEntity, then the item's use. */
    public static InteractionResult useOn(Entity target) {
        ServerPlayer p = player();
        for (InteractionHand hand : InteractionHand.values()) {
            if (!Client.interaction(1, hand)) return InteractionResult.PASS;
            ItemStack stack = p.m_21120_(hand);
            // The game first tries the entity's interactAt with the hit point and calls interact
            // only if that takes no action; this stub calls interact alone.
            InteractionResult result = target.m_6096_(p, hand);
            if (!result.consumesAction() && !stack.isEmpty() && target instanceof LivingEntity living) result = stack.m_41720_().m_6880_(stack, p, living, hand);
            if (result.consumesAction() || result == InteractionResult.FAIL) return result;
            if (!stack.isEmpty() && (result = useItem(p, hand)).consumesAction()) return result;
        }
        return InteractionResult.PASS;
    }
    private static InteractionResult useItem(ServerPlayer p, InteractionHand hand) {
        ItemStack stack = p.m_21120_(hand);
        int count = stack.getCount();
        InteractionResultHolder<ItemStack> holder = stack.m_41720_().m_7203_(p.m_9236_(), p, hand);
        ItemStack left = holder.getObject();
        // For a creative player the game puts the count back even when use hands back a new stack,
        // and restores damage too; here only the count of the same stack is restored.
        if (left != stack) p.setItemInHand(hand, left.isEmpty() ? ItemStack.EMPTY : left);
        else if (p.m_150110_().f_35937_) stack.setCount(count);
        return holder.m_19089_();
    }
}
