// Stand-in for Minecraft's Mob (not the real one): NoAI, a straight-line navigation and a look control ticked before it moves; no goals, persistence or despawning, leashes or equipment drops.
package net.minecraft.world.entity;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;

public abstract class Mob extends LivingEntity {
    private final PathNavigation navigation;
    private final LookControl lookControl;
    private boolean noAi;
    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        navigation = new PathNavigation(this, level) { };
        lookControl = new LookControl(this);
        m_8099_();
    }
    /**
     * Minecraft's version also adds attack knockback.
     */
    public static AttributeSupplier.Builder m_21552_() { return createLivingAttributes().m_22268_(Attributes.f_22277_, 16); }
    public void m_21530_() { }
    public void m_21557_(boolean noAi) { this.noAi = noAi; }
    public LookControl m_21563_() { return lookControl; }
    public PathNavigation m_21573_() { return navigation; }
    protected void m_8099_() { }
    public boolean m_6785_(double distanceToClosestPlayer) { return true; }
    protected InteractionResult m_6071_(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    @Override public InteractionResult m_6096_(Player player, InteractionHand hand) {
        InteractionResult result = m_6071_(player, hand);
        return result.consumesAction() ? result : super.m_6096_(player, hand);
    }
    /** NoAI mobs stay put; others steer (navigation, look control) before they move. */
    @Override protected void aiStep() {
        if (noAi) return;
        if (isAlive() && !m_9236_().f_46443_) { navigation.tick(); lookControl.tick(); }
        super.aiStep();
    }
    @Override public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("NoAI", noAi);
    }
    @Override public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        noAi = tag.m_128471_("NoAI");
    }
}
