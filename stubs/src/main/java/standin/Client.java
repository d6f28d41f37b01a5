// Stand-in host (not Minecraft/Forge): the client side: makes the Minecraft singleton over the shared level, runs client ticks and frames (entities through their renderers into counting buffers, then HUD overlays and the screen into an image), and plays the player's keyboard and mouse.
package standin;

import java.io.IOException;
import java.nio.file.*;
import java.util.*;
import javax.imageio.ImageIO;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.*;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.*;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.*;
import net.minecraft.client.renderer.*;
import net.minecraft.client.renderer.entity.*;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.*;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.*;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.*;
import net.minecraftforge.client.gui.overlay.*;
import net.minecraftforge.event.TickEvent;

public final class Client {
    private Client() { }
    private static Minecraft mc;
    private static final Map<EntityType<?>, EntityRenderer<Entity>> renderers = new HashMap<>();
    private static final EntityRendererProvider.Context CONTEXT = new EntityRendererProvider.Context();
    /** Packed light for entities: sky light 15, block light 0 (open air by day). */
    private static final int LIGHT = 0xF00000;
    /** The mouse, in GUI pixels: where the last mouse action happened (-1,-1 until then). */
    public static double mouseX = -1, mouseY = -1;
    /** The GUI drawn last (its image and the text it recorded). */
    public static GuiGraphics gui;

    /** Makes the client over Game.level with a LocalPlayer mirroring Game.player, and loads resources once through Game.reloadListeners. */
    public static Minecraft create() {
        ClientLevel level = new ClientLevel(Game.level);
        mc = new Minecraft(level, new LocalPlayer(level));
        mirror();
        for (PreparableReloadListener l : Game.reloadListeners) if (l instanceof ResourceManagerReloadListener r) r.m_6213_(mc.m_91098_());
        return mc;
    }
    private static void mirror() {
        LocalPlayer p = mc.f_91074_; ServerPlayer s = Game.player; if (s == null) return;
        p.m_146884_(s.m_20182_()); p.m_146922_(s.m_146908_()); p.m_146926_(s.m_146909_());
    }

    /** One client tick: ClientTickEvent START, the screen's tick, movement input (MovementInputUpdateEvent), tickable sounds, ClientTickEvent END, key releases, then the queued client-bound messages. */
    public static void tick() {
        mirror();
        Game.forgeBus.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (mc.f_91080_ != null) mc.f_91080_.m_86600_();
        Input in = mc.f_91074_.f_108618_;
        in.f_108566_ = in.f_108567_ = 0; in.f_108572_ = false; in.f_108573_ = Game.player != null && Game.player.m_6144_();
        Game.forgeBus.post(new MovementInputUpdateEvent(mc.f_91074_, in));
        mc.m_91106_().tick();
        Game.forgeBus.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        for (KeyMapping k : Game.keys) k.down = false;
        for (Runnable r; (r = Game.clientQueue.poll()) != null; ) r.run();
    }

    /** One frame (partial tick 1: the latest tick's positions): every entity of the client level with a registered renderer, posed relative to the camera, into counting buffers; then the GUI. Returns a one-line summary. */
    public static String frame() {
        Vec3 eye = mc.f_91063_.m_109153_().m_90583_();
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource(false);
        int drawn = 0;
        for (Entity e : mc.f_91073_.m_104735_()) {
            if (e == mc.cameraEntity() || e == Game.player && mc.cameraEntity() == mc.f_91074_) continue;
            EntityRenderer<Entity> r = renderers.computeIfAbsent(e.m_6095_(), Client::renderer);
            if (r == null) continue;
            PoseStack pose = new PoseStack();
            pose.m_85837_(e.m_20185_() - eye.f_82479_, e.m_20186_() - eye.f_82480_, e.m_20189_() - eye.f_82481_);
            r.m_7392_(e, e.m_146908_(), 1F, pose, buffers, LIGHT);
            drawn++;
        }
        renderGui();
        return "frame: " + drawn + " entities drawn, " + buffers.vertices() + " vertices";
    }
    @SuppressWarnings("unchecked")
    private static EntityRenderer<Entity> renderer(EntityType<?> type) {
        EntityRendererProvider<?> provider = Game.renderers.get(type);
        return provider == null ? null : (EntityRenderer<Entity>) provider.m_174009_(CONTEXT);
    }
    /** Draws the GUI into a fresh image: a plain sky and ground, the HUD overlays (unless hidden), then the open screen at the mouse position; meanwhile entities answer the client level as theirs. */
    private static void renderGui() {
        int w = mc.width, h = mc.height; gui = new GuiGraphics(w, h);
        gui.m_280509_(0, 0, w, h / 2, 0xFF8CAFD8); gui.m_280509_(0, h / 2, w, h, 0xFF62804A);
        Game.view = mc.f_91073_;
        try {
            if (!mc.f_91066_.f_92062_) for (IGuiOverlay overlay : Game.overlays.values()) overlay.render(new ForgeGui(), gui, 1F, w, h);
            if (mc.f_91080_ != null) mc.f_91080_.m_88315_(gui, (int) mouseX, (int) mouseY, 1F);
        } finally { Game.view = null; }
        gui.m_280262_();
    }

    /** The open screen, one line each (newline-ended): its title, each visible button (inactive ones marked) and text field, then every other string drawn (HUD included). */
    public static String describeScreen() {
        renderGui();
        List<String> out = new ArrayList<>(), text = new ArrayList<>(gui.texts);
        Screen s = mc.f_91080_;
        if (s == null) out.add("screen: none");
        else {
            out.add("screen: " + s.getTitle().getString() + " (" + s.getClass().getSimpleName() + ")");
            for (Renderable r : s.renderables()) if (r instanceof AbstractWidget w && w.f_93624_) {
                String label = w.m_6035_().getString();
                if (w instanceof EditBox box) { out.add("field: " + label + " = \"" + box.m_94155_() + "\""); text.remove(box.m_94155_()); }
                else { out.add("button: " + label + (w.f_93623_ ? "" : " (inactive)")); text.remove(label); }
            }
        }
        for (String t : text) out.add("text: " + t);
        return String.join("\n", out) + "\n";
    }
    public static void savePng(Path file) throws IOException {
        renderGui();
        if (file.toAbsolutePath().getParent() != null) Files.createDirectories(file.toAbsolutePath().getParent());
        ImageIO.write(gui.image, "png", file.toFile());
    }

    /** Presses a key mapping by name ("key.zensazo.camera") or function key ("F6"). Key mappings get nothing while a screen is open: then false. */
    public static boolean press(String key) {
        for (KeyMapping k : Game.keys) if (k.name.equals(key) || k.key >= 290 && k.key <= 314 && key.equalsIgnoreCase("F" + (k.key - 289))) return press(k);
        throw new IllegalArgumentException("no key mapping " + key + "; registered: " + Game.keys);
    }
    /** A click of the key (consumed by m_90859_), held down for the coming tick. */
    public static boolean press(KeyMapping key) {
        if (mc.f_91080_ != null) return false;
        key.clicks++; key.down = true; return true;
    }
    /** Posts InteractionKeyMappingTriggered for a use (button 1) or attack (0) click; false when a listener cancelled it (then the action must not happen). */
    public static boolean interaction(int button, InteractionHand hand) {
        return !Game.forgeBus.post(new InputEvent.InteractionKeyMappingTriggered(button, null, hand));
    }
    /** Holds or releases shift (Screen.m_96638_) for the following mouse actions. */
    public static void shift(boolean down) { Screen.shiftDown = down; }

    private static Screen screen() {
        if (mc.f_91080_ == null) throw new IllegalStateException("no screen is open");
        return mc.f_91080_;
    }
    /** Clicks the centre of the visible button whose label equals, else starts with, the given text (active ones first). Returns whether it was active (an inactive one ignores the click). */
    public static boolean click(String label) {
        Screen s = screen(); Button best = null; int bestScore = -1; List<String> labels = new ArrayList<>();
        for (GuiEventListener l : s.children()) if (l instanceof Button b && b.f_93624_) {
            String m = b.m_6035_().getString(); labels.add(m);
            int score = !m.startsWith(label) ? -1 : (b.f_93623_ ? 2 : 0) + (m.equals(label) ? 1 : 0);
            if (score > bestScore) { best = b; bestScore = score; }
        }
        if (best == null) throw new IllegalArgumentException("no button \"" + label + "\" on " + s.getTitle().getString() + "; buttons: " + labels);
        mouseClick(best.getX() + best.getWidth() / 2.0, best.getY() + best.getHeight() / 2.0, 0);
        return best.f_93623_;
    }
    /** Press and release of a mouse button (0 left, 1 right) at a GUI position; true if the screen used the press. */
    public static boolean mouseClick(double x, double y, int button) {
        mouseX = x; mouseY = y;
        boolean used = screen().m_6375_(x, y, button);
        if (mc.f_91080_ != null) mc.f_91080_.m_6348_(x, y, button);
        return used;
    }
    /** Press at (x1,y1), eight moves to (x2,y2) with the button held, release there. */
    public static void drag(double x1, double y1, double x2, double y2, int button) {
        Screen s = screen(); mouseX = x1; mouseY = y1; s.m_6375_(x1, y1, button);
        for (int i = 1; i <= 8; i++) {
            double x = x1 + (x2 - x1) * i / 8, y = y1 + (y2 - y1) * i / 8;
            if (mc.f_91080_ == s) s.m_7979_(x, y, button, x - mouseX, y - mouseY);
            mouseX = x; mouseY = y;
        }
        if (mc.f_91080_ != null) mc.f_91080_.m_6348_(x2, y2, button);
    }
    public static boolean scroll(double x, double y, double delta) { mouseX = x; mouseY = y; return screen().m_6050_(x, y, delta); }
    /** Escape: the screen's onClose (m_7379_). */
    public static void closeScreen() { if (mc.f_91080_ != null) mc.f_91080_.m_7379_(); }
    /** The focused text box, else the screen's first visible one (focusing it). */
    private static EditBox textBox() {
        Screen s = screen();
        if (s.getFocused() instanceof EditBox box) return box;
        for (GuiEventListener l : s.children()) if (l instanceof EditBox box && box.f_93624_) { s.setFocused(box); return box; }
        throw new IllegalStateException("no text box on " + s.getTitle().getString());
    }
    /** Types the characters into the text box ('\b' deletes one). */
    public static void type(String text) { EditBox box = textBox(); for (char c : text.toCharArray()) box.charTyped(c); }
    /** Select-all and delete in the text box. */
    public static void clearText() { textBox().m_94144_(""); }
}
