// Stand-in for Minecraft's LevelChunk (not the real one): a 16x16 column of the level, read through the level.
package net.minecraft.world.level.chunk;

import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class LevelChunk {
    private final Level level; private final int x, z;
    public LevelChunk(Level level, int x, int z) { this.level = level; this.x = x; this.z = z; }
    /** getBlockEntities: the level's block entities inside this column. */
    public Map<BlockPos, BlockEntity> m_62954_() {
        // Gives a fresh copy on each call, unlike the real chunk's live map.
        Map<BlockPos, BlockEntity> out = new LinkedHashMap<>();
        for (BlockEntity be : level.blockEntities()) { BlockPos p = be.m_58899_(); if (p.m_123341_() >> 4 == x && p.m_123343_() >> 4 == z) out.put(p, be); }
        return out;
    }
}
