// Stand-in for Forge's Dist (not the real one): the two physical sides; the host is always CLIENT (with an integrated server).
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER;
}
