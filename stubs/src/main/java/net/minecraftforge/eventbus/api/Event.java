// Stand-in for Forge's Event (not the real one): a cancel flag; no @Cancelable check, no phases or results.
package net.minecraftforge.eventbus.api;

public class Event {
    private boolean canceled;
    public void setCanceled(boolean cancel) { canceled = cancel; }
    public boolean isCanceled() { return canceled; }
}
