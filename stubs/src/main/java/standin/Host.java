// Stand-in host (not Minecraft/Forge): starts the game once (mod loading, the flat world, the player, the client) and advances it tick by tick.
package standin;

import net.minecraft.client.Minecraft;

public final class Host {
    private Host() { }
    private static boolean started;

    /** Loads the mod, makes the world with its player and the client; once per JVM, later calls do nothing. */
    public static synchronized void start() {
        if (started) return;
        started = true;
        Boot.boot();
        World.create();
        Actions.spawnPlayer();
        Client.create();
    }

    /** n game ticks: the server's, then the client's. */
    public static void tick(int n) {
        for (int i = 0; i < n; i++) { Game.server.tickServer(); Client.tick(); }
    }

    public static Minecraft client() { return Minecraft.m_91087_(); }
}
