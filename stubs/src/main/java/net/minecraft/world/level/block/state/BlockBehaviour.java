// Stand-in for Minecraft's BlockBehaviour (not the real one): a block's overridable behaviour (shape, use, neighbour change) and its state base; no loot, light or rendering, so Properties keep nothing (strength, sound, light, occlusion, drops).
package net.minecraft.world.level.block.state;

import java.util.*;
import java.util.function.*;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.phys.shapes.CollisionContext;

public abstract class BlockBehaviour {
    /**
     * Every property is dropped here, unlike the public class.
     */
    protected BlockBehaviour(BlockBehaviour.Properties properties) { }
    public BlockState m_6843_(BlockState state, Rotation rotation) { return state; }
    public BlockState m_6943_(BlockState state, Mirror mirror) { return state; }
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return Shapes.m_83048_(0, 0, 0, 1, 1, 1); }
    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) { return InteractionResult.PASS; }
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) { }
    /** Whether this state gives redstone power to its neighbours (plain: on or off). */
    public boolean isSignalSource(BlockState state) { return false; }
public static class Properties {
        public static BlockBehaviour.Properties m_284310_() { return new Properties(); }
        public BlockBehaviour.Properties m_60978_(float strength) { return this; }
        public BlockBehaviour.Properties m_60913_(float destroyTime, float explosionResistance) { return this; }
        public BlockBehaviour.Properties m_60918_(SoundType sound) { return this; }
        public BlockBehaviour.Properties m_60953_(ToIntFunction<BlockState> lightEmission) { return this; }
        public BlockBehaviour.Properties m_60955_() { return this; }
        public BlockBehaviour.Properties m_222994_() { return this; }
}
public static abstract class BlockStateBase extends StateHolder<Block, BlockState> {
        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) { super(owner, values); }
        public Block getBlock() { return owner; }
        public boolean m_60713_(Block block) { return owner == block; }
        public BlockState m_60717_(Rotation rotation) { return owner.m_6843_((BlockState) this, rotation); }
        /** Plain: some box of the collision shape covers the whole face. */
        public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) {
            for (AABB b : m_60812_(level, pos).m_83299_()) {
                boolean x = b.f_82288_ <= 0 && b.f_82291_ >= 1, y = b.f_82289_ <= 0 && b.f_82292_ >= 1, z = b.f_82290_ <= 0 && b.f_82293_ >= 1;
                // A face counts only when one box covers it whole; the public class takes the
                // shape's boxes together.
                if (switch (face) { case DOWN -> b.f_82289_ <= 0 && x && z; case UP -> b.f_82292_ >= 1 && x && z; case NORTH -> b.f_82290_ <= 0 && x && y;
                    case SOUTH -> b.f_82293_ >= 1 && x && y; case WEST -> b.f_82288_ <= 0 && y && z; case EAST -> b.f_82291_ >= 1 && y && z; }) return true;
            }
            return false;
        }
        /**
         * Only plain air counts here; in the public class cave air and void air do too.
         */
        public boolean m_60795_() { return owner == Blocks.f_50016_; }
        /**
         * Uses getShape with a null context; the public class uses getCollisionShape, which is
         * empty for blocks without collision.
         */
        public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return owner.m_5940_((BlockState) this, level, pos, null); }
        public boolean m_60838_(BlockGetter level, BlockPos pos) { return m_60812_(level, pos).m_83299_().stream().anyMatch(b -> b.f_82288_ <= 0 && b.f_82289_ <= 0 && b.f_82290_ <= 0 && b.f_82291_ >= 1 && b.f_82292_ >= 1 && b.f_82293_ >= 1); }
}
}
