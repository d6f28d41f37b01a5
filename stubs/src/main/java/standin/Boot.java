// Stand-in host (not Minecraft/Forge): loads the mod as Forge's loader would: mods.toml, the @Mod class, subscribers, registries, set-up events.
package standin;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.client.event.*;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.EventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;

public final class Boot {
    private Boot() { }
    /** Loads the mod (Host.start calls it once per JVM). */
    public static void boot() {
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            URL toml = loader.getResource("META-INF/mods.toml");
            String modId;
            try (InputStream in = toml.openStream()) { Matcher m = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]*)\"").matcher(new String(in.readAllBytes(), "UTF-8")); m.find(); modId = m.group(1); }
            List<Class<?>> classes = new ArrayList<>();
            for (String name : classNames(toml)) classes.add(Class.forName(name, false, loader));
            Class<?> main = classes.stream().filter(c -> c.isAnnotationPresent(Mod.class) && c.getAnnotation(Mod.class).value().equals(modId)).findFirst().orElseThrow();
            for (Class<?> c : List.of(SoundEvents.class, Blocks.class, Items.class)) Class.forName(c.getName(), true, c.getClassLoader()); // vanilla content first, as Bootstrap does
            Game.modBus = new EventBus(); Game.forgeBus = new EventBus();
            var ctor = main.getDeclaredConstructor(); ctor.setAccessible(true);
            ctor.newInstance();
            for (Class<?> c : classes) {
                Mod.EventBusSubscriber s = c.getAnnotation(Mod.EventBusSubscriber.class);
                // Every annotated class is registered on its bus whatever sides it lists, unlike
                // Forge, which skips a subscriber whose sides leave out the running one.
                if (s != null) (s.bus() == Mod.EventBusSubscriber.Bus.MOD ? Game.modBus : Game.forgeBus).register(c);
            }
            DeferredRegister.fillAll(Game.modBus);
            Game.modBus.post(new EntityAttributeCreationEvent());
            // The client set-up events are posted in every run here, where Forge posts them only
            // on a physical client.
            Game.modBus.post(new RegisterKeyMappingsEvent());
            Game.modBus.post(new RegisterGuiOverlaysEvent());
            Game.modBus.post(new RegisterClientReloadListenersEvent());
            Game.modBus.post(new EntityRenderersEvent.RegisterRenderers());
        } catch (IOException | ReflectiveOperationException | URISyntaxException e) {
            throw new IllegalStateException("Cannot load the mod", e);
        }
    }

    /** The classes in the directory (the mod's classes folder) that holds META-INF/mods.toml, sorted by name. */
    private static List<String> classNames(URL toml) throws IOException, URISyntaxException {
        Path root = Path.of(toml.toURI()).getParent().getParent();
        try (Stream<Path> s = Files.walk(root)) {
            return s.map(p -> root.relativize(p).toString().replace(File.separatorChar, '/')).filter(n -> n.endsWith(".class"))
                    .map(n -> n.substring(0, n.length() - 6).replace('/', '.')).sorted().toList();
        }
    }
}
