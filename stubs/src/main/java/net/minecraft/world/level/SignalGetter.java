// Stand-in for Minecraft's SignalGetter (not the real one): plain redstone: a position is powered when a neighbour is a signal source.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

public interface SignalGetter extends BlockGetter {
    default boolean m_276867_(BlockPos pos) {
        for (Direction d : Direction.values()) { BlockState s = m_8055_(pos.m_121945_(d)); if (s.getBlock().isSignalSource(s)) return true; }
        return false;
    }
}
