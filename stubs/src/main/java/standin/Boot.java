// Stand-in host (not Minecraft/Forge): loads the mod as Forge's loader would: mods.toml, the @Mod class, subscribers, registries, set-up events.
package standin;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.jar.*;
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
    private static Object mod;
    private static Throwable failed;

    /** Loads the mod once per JVM and returns its @Mod instance (later calls return the same one). */
    public static synchronized Object boot() {
        if (mod != null) return mod;
        if (failed != null) throw new IllegalStateException("The mod failed to load earlier", failed);
        try {
            return mod = load();
        } catch (RuntimeException | Error e) { failed = e; throw e; }
    }

    private static Object load() {
        try {
            ClassLoader loader = Optional.ofNullable(Thread.currentThread().getContextClassLoader()).orElse(Boot.class.getClassLoader());
            URL toml = loader.getResource("META-INF/mods.toml");
            if (toml == null) throw new IllegalStateException("No META-INF/mods.toml on the classpath");
            String id = null;
            try (BufferedReader in = new BufferedReader(new InputStreamReader(toml.openStream(), "UTF-8"))) {
                Matcher m; for (String line; id == null && (line = in.readLine()) != null; )
                    if ((m = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]*)\"").matcher(line)).find()) id = m.group(1);
            }
            if (id == null) throw new IllegalStateException("No modId in " + toml);
            List<Class<?>> classes = new ArrayList<>();
            for (String name : classNames(toml)) classes.add(Class.forName(name, false, loader));
            String modId = id;
            Class<?> main = classes.stream().filter(c -> c.isAnnotationPresent(Mod.class) && c.getAnnotation(Mod.class).value().equals(modId)).findFirst()
                    .orElseThrow(() -> new IllegalStateException("No @Mod(\"" + modId + "\") class beside " + toml));
            for (Class<?> c : List.of(SoundEvents.class, Blocks.class, Items.class)) Class.forName(c.getName(), true, c.getClassLoader()); // vanilla content first, as Bootstrap does
            Game.modBus = new EventBus(); Game.forgeBus = new EventBus();
            var ctor = main.getDeclaredConstructor(); ctor.setAccessible(true);
            Object instance = ctor.newInstance();
            for (Class<?> c : classes) {
                Mod.EventBusSubscriber s = c.getAnnotation(Mod.EventBusSubscriber.class);
                if (s == null || !(s.modid().isEmpty() || s.modid().equals(modId)) || !Arrays.asList(s.value()).contains(net.minecraftforge.api.distmarker.Dist.CLIENT)) continue;
                (s.bus() == Mod.EventBusSubscriber.Bus.MOD ? Game.modBus : Game.forgeBus).register(c);
            }
            DeferredRegister.fillAll(Game.modBus);
            Game.modBus.post(new EntityAttributeCreationEvent());
            Game.modBus.post(new RegisterKeyMappingsEvent());
            Game.modBus.post(new RegisterGuiOverlaysEvent());
            Game.modBus.post(new RegisterClientReloadListenersEvent());
            Game.modBus.post(new EntityRenderersEvent.RegisterRenderers());
            return instance;
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException("The mod's constructor failed", e.getCause());
        } catch (IOException | ReflectiveOperationException | URISyntaxException e) {
            throw new IllegalStateException("Cannot load the mod", e);
        }
    }

    /** The classes in the directory or jar that holds META-INF/mods.toml, sorted by name. */
    private static List<String> classNames(URL toml) throws IOException, URISyntaxException {
        Stream<String> files;
        if (toml.getProtocol().equals("jar")) {
            String jar = toml.getPath().substring(0, toml.getPath().indexOf("!/"));
            try (JarFile j = new JarFile(Path.of(new URI(jar)).toFile())) { files = j.stream().map(JarEntry::getName).toList().stream(); }
        } else {
            Path root = Path.of(toml.toURI()).getParent().getParent();
            try (Stream<Path> s = Files.walk(root)) { files = s.filter(Files::isRegularFile).map(p -> root.relativize(p).toString().replace(File.separatorChar, '/')).toList().stream(); }
        }
        return files.filter(n -> n.endsWith(".class") && !n.endsWith("module-info.class") && !n.startsWith("META-INF/"))
                .map(n -> n.substring(0, n.length() - 6).replace('/', '.')).sorted().toList();
    }
}
