// Stand-in for Forge's FMLPaths (not the real one): only CONFIGDIR, the game folder's config/, made on first use.
package net.minecraftforge.fml.loading;

import java.io.*;
import java.nio.file.*;
import standin.Game;

public enum FMLPaths {
    CONFIGDIR;
    public java.nio.file.Path get() {
        Path dir = Game.gameDir.resolve("config").toAbsolutePath().normalize();
        try { return Files.createDirectories(dir); } catch (IOException e) { throw new UncheckedIOException(e); }
    }
}
