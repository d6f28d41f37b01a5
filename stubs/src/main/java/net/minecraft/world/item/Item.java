// Stand-in for Minecraft's Item (not the real one): stack size from Properties; use / useOn / interactLivingEntity default to PASS; no food, durability or rarity.
package net.minecraft.world.item;

import java.util.*;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.network.chat.Component;
import net.minecraftforge.registries.ForgeRegistries;

public class Item {
    private final int maxStackSize;
    public Item(Item.Properties properties) { maxStackSize = properties.maxStackSize; }
    public int getMaxStackSize() { return maxStackSize; }
    protected static BlockHitResult m_41435_(Level level, Player player, ClipContext.Fluid fluidMode) {
        Vec3 eye = player.m_146892_(), end = eye.m_82549_(player.getLookAngle().m_82490_(player.m_150110_().f_35937_ ? 5.0 : 4.5));
        return level.m_45547_(new ClipContext(eye, end, ClipContext.Block.OUTLINE, fluidMode, player));
    }
    /**
     * Always passes with the held stack; the public class starts eating when the item is food.
     */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) { return InteractionResultHolder.m_19098_(player.m_21120_(hand)); }
    public InteractionResult m_6225_(UseOnContext context) { return InteractionResult.PASS; }
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) { return InteractionResult.PASS; }
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) { }
    @Override public String toString() {
        Object key = ForgeRegistries.ITEMS.getKey(this);
        return key != null ? key.toString() : getClass().getSimpleName();
    }
public static class Properties {
        int maxStackSize = 64;
        public Properties() { }
        public Item.Properties m_41487_(int max) { maxStackSize = max; return this; }
}
}
