// Stand-in for Minecraft's LevelResource (not the real one): a path inside the world's save folder.
package net.minecraft.world.level.storage;

public class LevelResource {
    private final String id;
    private LevelResource(String id) { this.id = id; }
    public static final LevelResource f_78182_ = new LevelResource(".");
    public String getId() { return id; }
}
