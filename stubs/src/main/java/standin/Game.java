// Stand-in host state (not Minecraft/Forge): what the game holds once for the whole run, shared by the stand-in's parts.
package standin;

import java.nio.file.Path;
import java.util.*;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.IEventBus;

public final class Game {
    private Game() { }
    /** The game folder; config/ and saves/ live below it. */
    public static Path gameDir = Path.of("run");
    public static MinecraftServer server;
    public static ServerLevel level;
    public static ServerPlayer player;
    /** While the host draws the GUI: the client level, which is then the level of the server level's entities, as the client sees them. */
    public static net.minecraft.world.level.Level view;
    /** The mod bus handed to the @Mod constructor, and the Forge bus (MinecraftForge.EVENT_BUS in the real game). */
    public static IEventBus modBus, forgeBus;
    /** What EntityAttributeCreationEvent put. */
    public static final Map<EntityType<?>, AttributeSupplier> attributes = new HashMap<>();
    /** What the client set-up events registered. */
    public static final Map<EntityType<?>, EntityRendererProvider<?>> renderers = new LinkedHashMap<>();
    public static final List<KeyMapping> keys = new ArrayList<>();
    public static final Map<String, IGuiOverlay> overlays = new LinkedHashMap<>();
    public static final List<PreparableReloadListener> reloadListeners = new ArrayList<>();
    /** Client-bound work (decoded messages) run at the next client tick, in order. */
    public static final Deque<Runnable> clientQueue = new ArrayDeque<>();
    /** Everything said to the player (chat and action bar), oldest first; the script prints and clears it. */
    public static final List<String> messages = new ArrayList<>();
    /** Sounds played and particles sent, as "name@x,y,z" lines, for a look at what happened. */
    public static final List<String> sounds = new ArrayList<>(), particles = new ArrayList<>();
}
