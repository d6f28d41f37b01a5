// Stand-in host (not Minecraft/Forge): runs a text file of player actions, one a line, and prints what each caused.
package standin;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.stream.Collectors;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

public final class Script {
    private Script() { }

    public static void main(String[] args) throws Exception {
        Host.start();
        for (String line : Files.readAllLines(Path.of(args.length > 0 ? args[0] : "example/battle.txt"))) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            System.out.print(run(line));
        }
    }

    /** Runs one command and returns what it caused, as lines. */
    public static String run(String line) throws Exception {
        String[] a = line.split("\\s+", 2), w = line.split("\\s+");
        String rest = a.length > 1 ? a[1] : "";
        Screen before = Host.client().f_91080_;
        StringBuilder out = new StringBuilder();
        switch (a[0]) {
            case "hold" -> { // hold ITEM [COUNT] [SNBT]
                String[] p = rest.split("\\s+", 3);
                int count = p.length > 1 && p[1].matches("\\d+") ? Integer.parseInt(p[1]) : 1;
                ItemStack stack = new ItemStack(ForgeRegistries.ITEMS.getValue(id(p[0])), count);
                String snbt = rest.substring(p[0].length()).strip().replaceFirst("^\\d+", "").strip();
                if (!snbt.isEmpty()) stack.m_41784_().m_128391_(TagParser.m_129359_(snbt));
                Actions.hold(stack);
            }
            case "use" -> { // use | use X Y Z [FACE]
                if (w.length == 1) Actions.use();
                else Actions.useOn(pos(w, 1), w.length > 4 ? Direction.valueOf(w[4].toUpperCase()) : Direction.UP);
            }
            case "use-entity" -> Actions.useOn(nearest(pos(w, 1)));
            case "sneak" -> Actions.sneak(w[1].equals("on"));
            case "shift" -> Client.shift(w[1].equals("on"));
            case "creative" -> Actions.creative(w[1].equals("on"));
            case "move" -> Actions.moveTo(d(w[1]), d(w[2]), d(w[3]));
            case "look" -> Actions.look((float)d(w[1]), (float)d(w[2]));
            case "setblock" -> Actions.setBlock(pos(w, 1), ForgeRegistries.BLOCKS.getValue(id(w[4])).m_49966_());
            case "tick" -> Host.tick(Integer.parseInt(w[1]));
            case "tick-until" -> { // tick-until X Y Z KEY VALUE MAX: until the block entity's update tag holds KEY=VALUE
                int max = Integer.parseInt(w[6]), n = 0;
                while (n < max && !value(pos(w, 1), w[4]).equals(w[5])) { Host.tick(1); n++; }
                out.append("ticked ").append(n).append('\n');
            }
            case "show" -> { // show X Y Z KEY...: values from the block entity's update tag
                for (int i = 4; i < w.length; i++) out.append(w[i]).append(": ").append(value(pos(w, 1), w[i])).append('\n');
            }
            case "entities" -> { // entities [KEY...]: each entity but the player, with its health and the saved keys asked for
                for (Entity e : Game.level.m_8583_()) {
                    if (e == Game.player) continue;
                    CompoundTag t = new CompoundTag(); e.m_20223_(t);
                    out.append(String.format(Locale.ROOT, "%s #%d at %.1f %.1f %.1f", t.m_128461_("id"), e.m_19879_(), e.m_20185_(), e.m_20186_(), e.m_20189_()));
                    if (e instanceof LivingEntity l) out.append(String.format(Locale.ROOT, " health %.1f", l.m_21223_()));
                    for (int i = 1; i < w.length; i++) if (t.m_128441_(w[i])) out.append(' ').append(w[i]).append('=').append(t.m_128423_(w[i]));
                    out.append('\n');
                }
            }
            case "press" -> { if (!Client.press(rest)) throw new IllegalArgumentException("no key mapping " + rest); }
            case "click" -> { if (!Client.click(rest)) throw new IllegalArgumentException("no button " + rest); }
            case "type" -> Client.type(rest);
            case "clear" -> Client.clearText();
            case "mouse" -> Client.mouseClick(d(w[1]), d(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 0);
            case "drag" -> Client.drag(d(w[1]), d(w[2]), d(w[3]), d(w[4]), w.length > 5 ? Integer.parseInt(w[5]) : 0);
            case "scroll" -> Client.scroll(d(w[1]), d(w[2]), d(w[3]));
            case "close" -> Client.closeScreen();
            case "screen" -> out.append(Client.frame()).append('\n').append(Client.describeScreen());
            case "heard" -> { // the sounds since the last heard, as recorded, and the particles counted by type
                Game.sounds.forEach(s -> out.append("  sound: ").append(s).append('\n'));
                Game.particles.stream().collect(Collectors.groupingBy(p -> p.split("[@ ]")[0], TreeMap::new, Collectors.counting()))
                        .forEach((type, n) -> out.append("  particle: ").append(type).append(" x").append(n).append('\n'));
                Game.sounds.clear(); Game.particles.clear();
            }
            case "png" -> Client.savePng(Path.of(rest));
            default -> throw new IllegalArgumentException("unknown command: " + line);
        }
        // messages arrive with the client tick that delivers them; one tick lets a screen that was sent open
        if (!a[0].startsWith("tick")) Host.tick(1);
        for (String m : Game.messages) out.append("  message: ").append(m).append('\n');
        Game.messages.clear();
        Screen now = Host.client().f_91080_;
        if (now != before) {
            if (now == null) out.append("  screen closed\n");
            else { Client.frame(); out.append("  screen opened:\n").append(Client.describeScreen().indent(4)); }
        }
        return out.toString();
    }

    /**
     * A name without a colon gets the namespace zensazo here, unlike Minecraft's one-string
     * ResourceLocation, which puts such a name in the minecraft namespace; so "hold stone" looks
     * up zensazo:stone, and a vanilla item or block needs its prefix, as in minecraft:stone.
     */
    private static ResourceLocation id(String s) { String[] p = s.split(":", 2); return p.length > 1 ? new ResourceLocation(p[0], p[1]) : new ResourceLocation("zensazo", s); }
    private static double d(String s) { return Double.parseDouble(s); }
    private static BlockPos pos(String[] w, int i) { return new BlockPos(Integer.parseInt(w[i]), Integer.parseInt(w[i + 1]), Integer.parseInt(w[i + 2])); }

    private static String value(BlockPos pos, String key) {
        BlockEntity be = Game.level.m_7702_(pos);
        if (be == null) throw new IllegalArgumentException("no block entity at " + pos);
        CompoundTag t = be.m_5995_();
        return t.m_128441_(key) ? t.m_128423_(key).m_7916_() : "";
    }

    private static Entity nearest(BlockPos pos) {
        return Game.level.m_6249_(Game.player, new AABB(pos).m_82400_(2), e -> true).stream()
                .min(Comparator.comparingDouble(e -> e.m_20238_(net.minecraft.world.phys.Vec3.m_82512_(pos)))).orElseThrow(() -> new IllegalArgumentException("no entity near " + pos));
    }
}
