// Stand-in for Minecraft's Player (not the real one): abilities, a 36-slot inventory whose selected slot is the main hand, off hand, messages into Game.messages; no food, experience or game profile.
package net.minecraft.world.entity.player;

import java.util.*;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import standin.Game;

public abstract class Player extends LivingEntity {
    private static final EntityType<Player> TYPE = EntityType.Builder.<Player>m_20704_((type, level) -> null, MobCategory.MISC).m_20712_("player");
    private final Abilities abilities = new Abilities();
    /** The 36 inventory slots; slot {@link #selected} is the main hand. */
    public final List<ItemStack> inventory = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));
    public int selected;
    /** Stacks thrown out because the inventory was full (no item entities in the stand-in). */
    public final List<ItemStack> dropped = new ArrayList<>();
    protected Player(Level level) { super(TYPE, level); }
    @Override protected float m_6431_(Pose pose, EntityDimensions size) { return 1.62f; }
    public Abilities m_150110_() { return abilities; }
    public boolean m_36326_() { return true; }
    public void m_5661_(Component message, boolean actionBar) { Game.messages.add((actionBar ? "[action bar] " : "[chat] ") + message.getString()); }
    public boolean m_150108_() { return false; }
    @Override public ItemStack m_21120_(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? inventory.get(selected) : super.m_21120_(hand); }
    @Override public void setItemInHand(InteractionHand hand, ItemStack stack) { if (hand == InteractionHand.MAIN_HAND) inventory.set(selected, stack); else super.setItemInHand(hand, stack); }
    @Override public boolean m_6469_(DamageSource source, float amount) { return !abilities.invulnerable && super.m_6469_(source, amount); }
    /** Adds the stack to the inventory, filling matching stacks first; false (with what is left in the stack) when it does not all fit. */
    public boolean m_36356_(ItemStack stack) {
        for (ItemStack slot : inventory) {
            if (stack.isEmpty()) return true;
            if (!slot.isEmpty() && slot.sameItemSameTags(stack)) { int n = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount()); slot.grow(n); stack.m_41774_(n); }
        }
        for (int i = 0; i < inventory.size() && !stack.isEmpty(); i++) if (inventory.get(i).isEmpty()) { inventory.set(i, stack.copy()); stack.setCount(0); }
        return stack.isEmpty();
    }
    /** Throws the stack out: kept in {@link #dropped}. */
    public void m_36176_(ItemStack stack, boolean traceItem) { if (!stack.isEmpty()) dropped.add(stack.copy()); stack.setCount(0); }
}
