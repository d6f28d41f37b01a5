// Stand-in host (not Minecraft/Forge): makes the integrated server and its one level, a flat stone floor whose top face is y=0.
package standin;

import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerLevel;

public final class World {
    private World() { }
    /** The server and its level, set into Game.server and Game.level. */
    public static ServerLevel create() {
        IntegratedServer server = new IntegratedServer();
        ServerLevel level = new ServerLevel(server);
        server.setOverworld(level);
        Game.server = server; Game.level = level;
        return level;
    }
}
