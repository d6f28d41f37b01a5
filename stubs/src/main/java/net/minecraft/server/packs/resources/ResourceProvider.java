// Stand-in for Minecraft's ResourceProvider (not the real one): opens assets/<namespace>/<path> from the classpath (the mod's resources); no resource packs.
package net.minecraft.server.packs.resources;

import java.io.*;
import net.minecraft.resources.ResourceLocation;

public interface ResourceProvider {
    default InputStream m_215595_(ResourceLocation id) throws IOException {
        String ns = id.m_135827_(), name = "assets/" + ns + "/" + id.toString().substring(ns.length() + 1);
        InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(name);
        if (in == null) throw new FileNotFoundException(id.toString());
        return in;
    }
}
