// Stand-in for Minecraft's ThrowableItemProjectile (not the real one): a throwable that carries the item it is drawn as.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public abstract class ThrowableItemProjectile extends ThrowableProjectile {
    private ItemStack item;
    public ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) { super(type, level); }
    public void m_37446_(ItemStack stack) { item = stack.copy(); item.setCount(1); }
    protected abstract Item m_7881_();
    protected void m_8097_() { }
    public void m_7380_(CompoundTag tag) { super.m_7380_(tag); if (item != null) tag.m_128365_("Item", item.save(new CompoundTag())); }
    public void m_7378_(CompoundTag tag) { super.m_7378_(tag); if (tag.m_128441_("Item")) { ItemStack s = ItemStack.of(tag.m_128469_("Item")); item = s.isEmpty() ? null : s; } }
}
