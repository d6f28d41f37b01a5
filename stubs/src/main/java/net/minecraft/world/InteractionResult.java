// Stand-in for Minecraft's InteractionResult (not the real one): the outcome of a use; CONSUME_PARTIAL left out.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, CONSUME, PASS, FAIL;
    public static InteractionResult m_19078_(boolean clientSide) { return clientSide ? SUCCESS : CONSUME; }
    /** True for SUCCESS and CONSUME: the action was taken and nothing else should run. */
    public boolean consumesAction() { return this == SUCCESS || this == CONSUME; }
}
