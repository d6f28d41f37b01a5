// Stand-in for Minecraft's BlockPlaceContext (not the real one): places into the clicked block when it is air or fluid, else next to it on the clicked face.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos placePos;
    private final boolean replaceClicked;
    public BlockPlaceContext(UseOnContext c) {
        super(c.m_43725_(), c.m_43723_(), c.m_43724_(), c.m_43722_(), c.m_8083_(), c.m_43719_(), c.m_43720_());
        replaceClicked = replaceable(c.m_43725_(), c.m_8083_());
        placePos = replaceClicked ? c.m_8083_() : c.m_8083_().m_121945_(c.m_43719_());
    }
    private static boolean replaceable(Level level, BlockPos pos) { return level.m_8055_(pos).m_60795_() || !level.m_6425_(pos).m_76178_(); }
    @Override public BlockPos m_8083_() { return placePos; }
    public boolean canPlace() { return replaceClicked || replaceable(m_43725_(), placePos); }
    public Direction m_8125_() { return Direction.m_122364_(m_43723_().m_146908_()); }
}
