/*
 * Places a soldier figure of a fixed team when the item is used on a block. The handler builds the
 * figure only when the level's f_46443_ flag is false. It applies team, facing, placer and style,
 * then lets the stack's Sculpt and UnitRole tag values override them. The figure is added only if
 * its box has room, and the stack shrinks by one only after a successful spawn.
 */
package com.zensazo;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class SoldierItem extends Item {
    public final Types.ArmyTeam team;
    /**
     * Null when built through the one-argument constructor, so no style is applied unless the
     * stack tag supplies one.
     */
    private final FigureStyle style;

    public SoldierItem(Types.ArmyTeam team) {
        this(team, null);
    }

    public SoldierItem(Types.ArmyTeam team, FigureStyle style) {
        super(new Item.Properties());
        this.team = team;
        this.style = style;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        // Rejects the use with no player, or when m_36326_ is false, before any figure is made.
        if (player == null || !player.m_36326_()) {
            return InteractionResult.FAIL;
        }
        if (!context.m_43725_().f_46443_) {
            ArmyManEntity figure = ZensaZo.SOLDIER.get().m_20615_(context.m_43725_());
            if (figure == null) {
                return InteractionResult.FAIL;
            }
            // Adds the direction vector scaled by 0.02 to the context position; a direction of (0,
            // 1, 0) raises the point by 0.02.
            Vec3 spawn = context.m_43720_().m_82549_(Vec3.m_82528_(context.m_43719_().m_122436_()).m_82490_(0.02D));
            figure.m_146884_(spawn);
            figure.face(context.m_7074_() + 180.0F);
            figure.setArmyTeam(team);
            figure.placer = player.m_20148_();
            if (style != null) {
                figure.setFigureStyle(style);
            }
            if (context.m_43722_().m_41782_()) {
                CompoundTag tag = context.m_43722_().m_41783_();
                // Applied after the item's own style, so a Sculpt value in the tag wins over it.
                if (tag.m_128441_("Sculpt")) {
                    figure.setFigureStyle(FigureStyle.fromId(tag.m_128451_("Sculpt")));
                }
                if (tag.m_128441_("UnitRole")) {
                    figure.setRole(Types.byId(Types.UnitRole.values(), tag.m_128451_("UnitRole")));
                }
            }
            // Failing the room check returns before the figure is added or the stack shrinks, so
            // nothing is used up.
            if (!context.m_43725_().m_45756_(figure, figure.m_20191_())) {
                player.m_5661_(Component.m_237113_("Leave enough room for the figure."), true);
                return InteractionResult.FAIL;
            }
            context.m_43725_().m_7967_(figure);
            // Skipped when the player's f_35937_ ability flag is set.
            if (!player.m_150110_().f_35937_) {
                context.m_43722_().m_41774_(1);
            }
        }
        return InteractionResult.m_19078_(context.m_43725_().f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("Place a frozen figure. Configure it with the Command Tool."));
    }
}
