// Stand-in for Forge's ForgeGui (not the real one): an empty handle passed to overlays; the mod reads nothing from it.
package net.minecraftforge.client.gui.overlay;

public class ForgeGui {
}
