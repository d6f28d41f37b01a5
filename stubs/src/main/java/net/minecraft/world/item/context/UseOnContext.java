// Stand-in for Minecraft's UseOnContext (not the real one): who used which stack on which block face, and where it was hit.
package net.minecraft.world.item.context;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.InteractionHand;

public class UseOnContext {
    private final Level level;
    private final Player player;
    private final InteractionHand hand;
    private final ItemStack stack;
    private final BlockPos pos;
    private final Direction face;
    private final Vec3 location;
    public UseOnContext(Level level, Player player, InteractionHand hand, ItemStack stack, BlockPos pos, Direction face, Vec3 location) {
        this.level = level; this.player = player; this.hand = hand; this.stack = stack; this.pos = pos; this.face = face; this.location = location;
    }
    public UseOnContext(Player player, InteractionHand hand, BlockPos pos, Direction face, Vec3 location) { this(player.m_9236_(), player, hand, player.m_21120_(hand), pos, face, location); }
    public Direction m_43719_() { return face; }
    public Vec3 m_43720_() { return location; }
    public ItemStack m_43722_() { return stack; }
    public Player m_43723_() { return player; }
    public InteractionHand m_43724_() { return hand; }
    public Level m_43725_() { return level; }
    public BlockPos m_8083_() { return pos; }
    /**
     * Minecraft's UseOnContext gives 0 here when there is no player. This stub reads the player's
     * yaw directly, so a null player throws.
     */
    public float m_7074_() { return player.m_146908_(); }
}
