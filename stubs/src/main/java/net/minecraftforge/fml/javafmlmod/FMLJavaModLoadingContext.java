// Stand-in for Forge's FMLJavaModLoadingContext (not the real one): one context for the one mod, handing out Game.modBus.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;
import standin.Game;

public class FMLJavaModLoadingContext {
    private static final FMLJavaModLoadingContext INSTANCE = new FMLJavaModLoadingContext();
    private FMLJavaModLoadingContext() { }
    public static FMLJavaModLoadingContext get() { return INSTANCE; }
    public IEventBus getModEventBus() { if (Game.modBus == null) throw new IllegalStateException("No mod is being loaded (standin.Boot.boot makes the mod bus)"); return Game.modBus; }
}
