// Stand-in for Minecraft's ThrowableItemProjectile (not the real one): a throwable; the item it would be drawn as is not kept (nothing draws it).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public abstract class ThrowableItemProjectile extends ThrowableProjectile {
    public ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) { super(type, level); }
    public void m_37446_(ItemStack stack) { }
    protected abstract Item m_7881_();
    protected void m_8097_() { }
}
