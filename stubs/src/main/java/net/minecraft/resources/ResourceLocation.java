// Stand-in for Minecraft's net.minecraft.resources.ResourceLocation (not the real one): a namespace:path id, checked for vanilla's allowed characters.
package net.minecraft.resources;

public class ResourceLocation {
    private final String namespace, path;
    public ResourceLocation(String namespace, String path) {
        // An empty namespace becomes minecraft and an empty path throws in this stub, unlike
        // Minecraft, whose two-argument constructor keeps both as given.
        this.namespace = namespace.isEmpty() ? "minecraft" : namespace; this.path = path;
        if (!this.namespace.matches("[a-z0-9_.-]+")) throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of location: " + this);
        if (!path.matches("[a-z0-9/._-]+")) throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of location: " + this);
    }
    /** "namespace:path", or "path" for minecraft:path. */
    public ResourceLocation(String id) { this(id.indexOf(':') < 0 ? "minecraft" : id.substring(0, id.indexOf(':')), id.substring(id.indexOf(':') + 1)); }
    public String m_135827_() { return namespace; }
    @Override public boolean equals(Object o) { return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path); }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    @Override public String toString() { return namespace + ":" + path; }
}
