/*
 * Shows the nearby setup toys listed in the data tag as coloured dots on a top-down map, lets the
 * user pick up to 64 of them with All or a dragged box, sets a destination cross with a right
 * click, and sends named actions with the chosen ids, destination, a value and the blueprint name
 * to the server. The Rows list supplies ids, positions, colours, widths and labels, while Preview
 * and Slots supply paste markers and the blueprint thumbnail. sx and sy turn world X/Z into screen
 * pixels from mapCenterX, mapCenterZ and mapRange, and the mouse handlers invert the same formula.
 * Buttons store their value when m_7856_ builds them, so changing layout, spacing, slot or
 * rotation calls m_232761_ before the new value takes effect.
 */
package com.zensazo.client;

import com.zensazo.FormationLayout;
import com.zensazo.FormationPlanner;
import com.zensazo.ModNetwork;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

public final class FormationScreen extends Screen {
    private final CompoundTag data;
    /**
     * Ids of the selected toys in the order they were added; that order sets each toy's index in
     * the arrange preview and the order of ids sent, and every code path that adds ids stops at
     * 64.
     */
    private final Set<Integer> selected = new LinkedHashSet<>();
    /**
     * Buttons that need at least one selected id; m_7856_ refills the list each time it builds
     * buttons, and selectionChanged sets their f_93623_ flag.
     */
    private final List<Button> selectionButtons = new ArrayList<>();
    private int left;
    private int top;
    private int panelW;
    private int panelH;
    private int mapX;
    private int mapY;
    private int mapW;
    private int mapH;
    /**
     * Blueprint slot index, cycled 0 to 4 and shown as 1 to 5.
     */
    private int slot;
    /**
     * Paste rotation in degrees, stepping 0, 90, 180, 270.
     */
    private int rotation;
    /**
     * Index into Grid, Line, Wedge; it starts at 1, so a fresh screen shows Line.
     */
    private int layout = 1;
    private int spacing = 2;
    private boolean tools;
    private double dragX;
    private double dragY;
    /**
     * Number of world blocks spanned by the map's width and height; zoom keeps it in 4..104 and
     * fit keeps it in 8..104.
     */
    private double mapRange = 32.0D;
    private double mapCenterX;
    private double mapCenterZ;
    private boolean dragging;
    /**
     * World position of the yellow cross, used by previews and sent with every action.
     */
    private BlockPos destination;
    private EditBox name;
    /**
     * Holds the edit box text between rebuilds, because m_7856_ creates a new EditBox each time.
     */
    private String savedName = "My formation";
    /**
     * When non-null, replaces the server's Status text in the footer.
     */
    private String localStatus;

    public FormationScreen(CompoundTag data) {
        super(Component.m_237113_("Formation planner"));
        this.data = data;
        // The view starts centred on the planner's CenterX/CenterZ and is refitted below only when
        // there is no earlier screen.
        this.mapCenterX = data.m_128451_("CenterX");
        this.mapCenterZ = data.m_128451_("CenterZ");
        this.destination = new BlockPos(data.m_128451_("CenterX"), data.m_128451_("CenterY"),
                data.m_128451_("CenterZ"));
        // When an earlier FormationScreen is in Minecraft.m_91087_().f_91080_, fresh data keeps
        // the user's view, tool settings, selection and typed name instead of resetting them.
        if (Minecraft.m_91087_().f_91080_ instanceof FormationScreen screen) {
            this.tools = screen.tools;
            this.layout = screen.layout;
            this.spacing = screen.spacing;
            this.selected.addAll(screen.selected);
            this.slot = screen.slot;
            this.rotation = screen.rotation;
            this.mapRange = screen.mapRange;
            this.mapCenterX = screen.mapCenterX;
            this.mapCenterZ = screen.mapCenterZ;
            this.destination = screen.destination;
            this.savedName = screen.name.m_94155_();
        } else {
            this.fit();
        }
        // Collects the ids present in the new data so ids of toys that have gone are dropped; for
        // example, a selection {3, 7} with rows holding ids {3, 5} becomes {3}.
        Set<Integer> present = new HashSet<>();

        for (Tag tag : data.m_128437_("Rows", Tag.TAG_COMPOUND)) {
            present.add(((CompoundTag) tag).m_128451_("Id"));
        }

        this.selected.retainAll(present);
    }

    /**
     * Centres the view on the bounding box of all rows and sizes it to the larger side plus 6
     * blocks. Example: X from 10 to 30 and Z from 0 to 8 give centre (20, 4) and range max(20, 8)
     * + 6 = 26. With no rows the view is left unchanged.
     */
    private void fit() {
        ListTag rows = this.data.m_128437_("Rows", Tag.TAG_COMPOUND);
        if (!rows.isEmpty()) {
            double minX = Double.MAX_VALUE;
            double minZ = Double.MAX_VALUE;
            double maxX = -Double.MAX_VALUE;
            double maxZ = -Double.MAX_VALUE;

            for (Tag tag : rows) {
                CompoundTag row = (CompoundTag) tag;
                minX = Math.min(minX, row.m_128459_("X"));
                maxX = Math.max(maxX, row.m_128459_("X"));
                minZ = Math.min(minZ, row.m_128459_("Z"));
                maxZ = Math.max(maxZ, row.m_128459_("Z"));
            }

            this.mapCenterX = (minX + maxX) / 2.0D;
            this.mapCenterZ = (minZ + maxZ) / 2.0D;
            // The 8 block floor stops a single toy or a tight cluster from filling the whole map,
            // and the 104 cap matches the zoom-out limit.
            this.mapRange = Math.max(8.0D, Math.min(104.0D, Math.max(maxX - minX, maxZ - minZ) + 6.0D));
        }
    }

    /**
     * Positions are relative to the panel's top-left corner, and every button is 18 pixels high.
     */
    private Button button(String label, int x, int y, int width, Runnable action) {
        return this.m_142416_(Button.m_253074_(Component.m_237113_(label), button -> action.run()).m_252987_(
                this.left + x, this.top + y, width, 18).m_253136_());
    }

    /**
     * The value is captured when the button is built, which is why settings that feed it rebuild
     * the screen. Buttons flagged selectionRequired are tracked so they can follow the selection
     * state.
     */
    private void action(String label, String name, int value, int x, int y, boolean selectionRequired) {
        Button button = this.button(label, x, y, 94, () -> this.send(name, value));
        if (selectionRequired) {
            this.selectionButtons.add(button);
        }
    }

    private void send(String action, int value) {
        // Ids go in selection order and at most the first 64 are sent, together with the cross
        // position and the current edit box text.
        ModNetwork.CHANNEL.sendToServer(new FormationPlanner.Action(action,
                this.selected.stream().mapToInt(Integer::intValue).limit(64L).toArray(), value,
                this.destination, this.name.m_94155_()));
    }

    private void selectionChanged() {
        for (Button button : this.selectionButtons) {
            button.f_93623_ = !this.selected.isEmpty();
        }
    }

    /**
     * Captures the typed name before the old edit box is replaced, so resizing or switching modes
     * does not lose it.
     */
    protected void m_7856_() {
        if (this.name != null) {
            this.savedName = this.name.m_94155_();
        }
        // The previous buttons are gone after a rebuild, so their tracking list must start empty.
        this.selectionButtons.clear();
        // The panel is at most 460 by 286 and shrinks with the window, centred on it.
        this.panelW = Math.min(460, this.f_96543_ - 8);
        this.panelH = Math.min(286, this.f_96544_ - 4);
        this.left = (this.f_96543_ - this.panelW) / 2;
        this.top = (this.f_96544_ - this.panelH) / 2;
        int sideW = 204;
        int controlX = this.panelW - sideW;
        // Row pitch for the control column: a 286 high panel gives (286 - 96) / 7 = 27, capped at
        // 22, while a 200 high panel gives 14.
        int step = Math.min(22, (this.panelH - 96) / 7);
        this.mapX = this.left + 8;
        this.mapY = this.top + 50;
        // With a 460 wide panel the controls start at 256, so the map is 240 wide and 184 high,
        // and each of the three top buttons gets (240 - 8) / 3 = 77.
        this.mapW = controlX - 16;
        this.mapH = this.panelH - 102;
        int small = (this.mapW - 8) / 3;
        // Selects the first 64 rows in list order, replacing any earlier selection.
        this.button("All", 8, 28, small, () -> {
            this.selected.clear();

            for (Tag tag : this.data.m_128437_("Rows", Tag.TAG_COMPOUND)) {
                if (this.selected.size() >= 64) {
                    break;
                }

                this.selected.add(((CompoundTag) tag).m_128451_("Id"));
            }

            this.selectionChanged();
            this.localStatus = this.selected.isEmpty()
                    ? "No setup toys nearby. Reset a running or finished battle first."
                    : "Selected " + this.selected.size() + " toys (64 maximum).";
        });
        this.button("Fit", 8 + small + 4, 28, small, () -> {
            this.fit();
            this.localStatus = "Map fitted to all nearby setup toys.";
        });
        // The button set built below depends on this flag, so the screen is rebuilt after toggling
        // it.
        this.button(this.tools ? "Edit" : "Tools", 8 + (small + 4) * 2, 28, small, () -> {
            this.tools = !this.tools;
            this.m_232761_();
        });
        this.name = this.m_142416_(new EditBox(this.f_96547_, this.left + controlX, this.top + 28, 194, 18,
                Component.m_237113_("Blueprint name")));
        this.name.m_94199_(40);
        this.name.m_94144_(this.savedName);
        // labels and actions are parallel tables; entry [row][column] gives a button's text and
        // the action name it sends.
        String[][] labels = new String[][]{
                {"Cycle army", "Cycle order"}, {"Cycle class", "Cycle squad"}, {"Cycle sculpt", "Turn toys +15"},
                {"Add waypoint", "Clear routes"}, {"Copy selection", "Paste at cross"}, {"Save blueprint", "Load blueprint"}
        };
        String[][] actions = new String[][]{
                {"team", "order"}, {"role", "squad"}, {"sculpt", "rotate"}, {"waypoint", "clear"}, {"copy", "paste"},
                {"save", "load"}
        };
        if (this.tools) {
            this.button("Shape: " + new String[]{"Grid", "Line", "Wedge"}[this.layout % 3], controlX, 50, 94, () -> {
                this.layout = (this.layout + 1) % 3;
                this.m_232761_();
            });
            this.button("Spacing: " + this.spacing, controlX + 100, 50, 94, () -> {
                // Cycles 1 to 6: 6 % 6 + 1 wraps back to 1.
                this.spacing = this.spacing % 6 + 1;
                this.m_232761_();
            });
            // Packs shape and spacing into one value as layout * 10 + spacing; Wedge (2) with
            // spacing 4 sends 24.
            this.action("Arrange", "arrange", this.layout * 10 + this.spacing, controlX, 50 + step, true);
            this.action("Group +90", "group_rotate", 0, controlX + 100, 50 + step, true);
            this.action("Undo", "undo", 0, controlX, 50 + step * 2, false);
            this.action("Redo", "redo", 0, controlX + 100, 50 + step * 2, false);
            this.action("Copy selection", "copy", 0, controlX, 50 + step * 3, true);
            this.action("Paste at cross", "paste", this.rotation, controlX + 100, 50 + step * 3, false);
            this.action("Save blueprint", "save", this.slot, controlX, 50 + step * 4, true);
            this.action("Load blueprint", "load", this.slot, controlX + 100, 50 + step * 4, false);
        } else {
            for (int action = 0; action < 6; ++action) {
                for (int column = 0; column < 2; ++column) {
                    String command = actions[action][column];
                    // The first three rows send -1, Paste sends the rotation, the save/load row
                    // sends the slot and the rest send 0. For example, row 4 column 1 sends paste
                    // with 90 when rotation is 90.
                    int value = action < 3 ? -1
                            : command.equals("paste") ? this.rotation : action == 5 ? this.slot : 0;
                    // Paste and load run without a selection, so they are not tied to the
                    // selection state.
                    this.action(labels[action][column], command, value, controlX + column * 100, 50 + action * step,
                            !command.equals("paste") && !command.equals("load"));
                }
            }
        }

        this.button("Slot: " + (this.slot + 1), controlX, 50 + step * 6, 94, () -> {
            this.slot = (this.slot + 1) % 5;
            this.m_232761_();
        });
        this.button("Paste: " + this.rotation + " deg", controlX + 100, 50 + step * 6, 94, () -> {
            this.rotation = (this.rotation + 90) % 360;
            this.m_232761_();
        });
        this.button("Refresh", controlX, 50 + step * 7, 94, () -> this.send("refresh", 0));
        this.button("Done", controlX + 100, 50 + step * 7, 94, this::m_7379_);
        // Fresh buttons start from the current selection state rather than waiting for the next
        // selection change.
        this.selectionChanged();
    }

    /**
     * Maps a world X to a screen X around the map centre. With mapW 240 and mapRange 32 each block
     * is 7.5 pixels, so a toy 4 blocks east of centre is drawn 30 pixels right of the map's
     * middle.
     */
    private double sx(double x) {
        return this.mapX + this.mapW / 2.0D
                + (x - this.mapCenterX) * this.mapW / this.mapRange;
    }

    /**
     * Uses mapH for Z, so the vertical scale differs from the horizontal one whenever the map is
     * not square.
     */
    private double sy(double z) {
        return this.mapY + this.mapH / 2.0D
                + (z - this.mapCenterZ) * this.mapH / this.mapRange;
    }

    /**
     * Half-open on the right and bottom, so the pixel just past the map counts as outside.
     */
    private boolean inMap(double x, double y) {
        return x >= this.mapX && x < this.mapX + this.mapW && y >= this.mapY
                && y < this.mapY + this.mapH;
    }

    /**
     * Zooms about the cursor. It finds the world point under the mouse, scales the range by 0.8
     * when scrolling up or 1.25 when scrolling down (clamped to 4..104), then moves the centre so
     * the same point stays under the mouse. Example: a range of 32 becomes 25.6.
     */
    public boolean m_6050_(double x, double y, double delta) {
        if (this.inMap(x, y)) {
            double oldX = this.mapCenterX + (x - this.mapX - this.mapW / 2.0D) * this.mapRange / this.mapW;
            double oldZ = this.mapCenterZ + (y - this.mapY - this.mapH / 2.0D) * this.mapRange / this.mapH;
            this.mapRange = Math.max(4.0D, Math.min(104.0D, this.mapRange * (delta > 0.0D ? 0.8D : 1.25D)));
            this.mapCenterX = oldX - (x - this.mapX - this.mapW / 2.0D) * this.mapRange / this.mapW;
            this.mapCenterZ = oldZ - (y - this.mapY - this.mapH / 2.0D) * this.mapRange / this.mapH;
            return true;
        } else {
            return super.m_6050_(x, y, delta);
        }
    }

    public boolean m_6375_(double x, double y, int button) {
        if (this.inMap(x, y)) {
            if (button == 1) {
                // Inverts sx and sy and floors to whole block coordinates.
                int targetX = (int) Math.floor(this.mapCenterX + (x - this.mapX - this.mapW / 2.0D)
                        * this.mapRange / this.mapW);
                int targetZ = (int) Math.floor(this.mapCenterZ + (y - this.mapY - this.mapH / 2.0D)
                        * this.mapRange / this.mapH);
                int targetY = this.data.m_128451_("CenterY");
                // When f_96541_.f_91073_ is null, or no block in the scanned band passes the test,
                // targetY stays at the planner's CenterY.
                if (this.f_96541_.f_91073_ != null) {
                    // Settle the target on top of the highest solid block near the planner's height
                    for (int heightY = targetY + 8; heightY >= targetY - 16; --heightY) {
                        if (!this.f_96541_.f_91073_.m_8055_(new BlockPos(targetX, heightY, targetZ))
                                .m_60812_(this.f_96541_.f_91073_, new BlockPos(targetX, heightY, targetZ)).m_83281_()) {
                            targetY = heightY + 1;
                            break;
                        }
                    }
                }

                this.destination = new BlockPos(targetX, targetY, targetZ);
                this.localStatus = "Destination: " + targetX + ", " + targetY + ", " + targetZ
                        + ". Add waypoint or Paste at cross.";
                return true;
            }

            // Left button starts a box drag. The selection is kept only when m_96638_ returns
            // true, which the status text presents as shift-drag adding more.
            if (button == 0) {
                this.dragging = true;
                this.dragX = x;
                this.dragY = y;
                if (!this.m_96638_()) {
                    this.selected.clear();
                }

                this.selectionChanged();
                return true;
            }
        }

        return super.m_6375_(x, y, button);
    }

    public boolean m_6348_(double x, double y, int button) {
        if (this.dragging && button == 0) {
            this.dragging = false;
            // The box is widened by 3 pixels on each side so a click without movement still
            // catches a dot under the cursor, and it is clamped to the map rectangle.
            double boxLeft = Math.max(this.mapX, Math.min(this.dragX, x) - 3.0D);
            double boxRight = Math.min(this.mapX + this.mapW, Math.max(this.dragX, x) + 3.0D);
            double boxTop = Math.max(this.mapY, Math.min(this.dragY, y) - 3.0D);
            double boxBottom = Math.min(this.mapY + this.mapH, Math.max(this.dragY, y) + 3.0D);

            for (Tag tag : this.data.m_128437_("Rows", Tag.TAG_COMPOUND)) {
                CompoundTag row = (CompoundTag) tag;
                double dotX = this.sx(row.m_128459_("X"));
                double dotY = this.sy(row.m_128459_("Z"));
                // Dots are tested in Rows order and adding stops at 64 selected ids, so dots later
                // in the list are skipped once the limit is reached.
                if (dotX >= boxLeft && dotX <= boxRight && dotY >= boxTop && dotY <= boxBottom && this.selected.size() < 64) {
                    this.selected.add(row.m_128451_("Id"));
                }
            }

            this.selectionChanged();
            this.localStatus = this.selected.isEmpty()
                    ? "Nothing selected. Click All, or drag a box around the colored dots."
                    : "Selected " + this.selected.size() + " toys. Shift-drag adds more.";
            return true;
        } else {
            return super.m_6348_(x, y, button);
        }
    }

    /**
     * In tools mode with a selection, draws outlined markers where Arrange would put the selected
     * toys. Otherwise it draws the Preview shape rotated around the cross, and in both cases it
     * adds a thumbnail of the current slot's blueprint.
     */
    private void drawPreview(GuiGraphics graphics) {
        if (this.tools && !this.selected.isEmpty()) {
            double width = 0.0D;

            // The widest selected toy plus the spacing setting gives the gap passed to
            // FormationLayout.offset, so larger toys spread the preview out.
            for (Tag tag : this.data.m_128437_("Rows", Tag.TAG_COMPOUND)) {
                CompoundTag row = (CompoundTag) tag;
                if (this.selected.contains(row.m_128451_("Id"))) {
                    width = Math.max(width, row.m_128459_("Width"));
                }
            }

            for (int index = 0; index < this.selected.size(); ++index) {
                Vec3 offset = FormationLayout.offset(index, this.selected.size(), this.layout,
                        width + this.spacing);
                int markerX = (int) this.sx(this.destination.m_123341_() + 0.5D + offset.f_82479_);
                int markerZ = (int) this.sy(this.destination.m_123343_() + 0.5D + offset.f_82481_);
                graphics.m_280637_(markerX - 3, markerZ - 3, 7, 7, 0xFF93DBBC);
            }
        } else {
            double angle = Math.toRadians(this.rotation);

            for (Tag tag : this.data.m_128437_("Preview", Tag.TAG_COMPOUND)) {
                CompoundTag row = (CompoundTag) tag;
                double shapeX = row.m_128459_("X");
                double shapeZ = row.m_128459_("Z");
                // Rotates each shape offset by the paste angle; at 90 degrees the offset (2, 0)
                // becomes X = 2·0 − 0·1 = 0 and Z = 0·0 + 2·1 = 2.
                int markerX = (int) this.sx(this.destination.m_123341_() + 0.5D + shapeX * Math.cos(angle)
                        - shapeZ * Math.sin(angle));
                int markerZ = (int) this.sy(this.destination.m_123343_() + 0.5D + shapeZ * Math.cos(angle)
                        + shapeX * Math.sin(angle));
                // ORing in 0xFF000000 makes the stored RGB colour fully opaque.
                graphics.m_280637_(markerX - 3, markerZ - 3, 7, 7, 0xFF000000 | row.m_128451_("Color"));
            }
        }

        // Reads the Preview list of the entry at index slot in Slots; when that list is empty no
        // thumbnail is drawn.
        ListTag preview = this.data.m_128437_("Slots", Tag.TAG_COMPOUND).m_128728_(this.slot).m_128437_("Preview", Tag.TAG_COMPOUND);
        if (!preview.isEmpty()) {
            int thumbX = this.mapX + this.mapW - 52;
            int thumbY = this.mapY + this.mapH - 40;
            graphics.m_280509_(thumbX, thumbY, thumbX + 50, thumbY + 38, 0xD9304138);
            // Starting at 1 keeps tiny shapes from being blown up and keeps the division below
            // away from zero.
            double extent = 1.0D;

            for (Tag tag : preview) {
                CompoundTag row = (CompoundTag) tag;
                extent = Math.max(extent, Math.max(Math.abs(row.m_128459_("X")), Math.abs(row.m_128459_("Z"))));
            }

            for (Tag tag : preview) {
                CompoundTag row = (CompoundTag) tag;
                // Scales the largest offset to 20 pixels across and 15 down from the centre (25,
                // 19) of the 50 by 38 box; with extent 4, a dot at X 2 sits 10 pixels right of
                // centre.
                int dotX = thumbX + 25 + (int) (row.m_128459_("X") * 20.0D / extent);
                int dotY = thumbY + 19 + (int) (row.m_128459_("Z") * 15.0D / extent);
                graphics.m_280509_(dotX - 1, dotY - 1, dotX + 2, dotY + 2, 0xFF000000 | row.m_128451_("Color"));
            }
        }
    }

    public boolean m_7043_() {
        return false;
    }

    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        graphics.m_280509_(this.left, this.top, this.left + this.panelW, this.top + this.panelH, 0xFA192822);
        graphics.m_280509_(this.left, this.top, this.left + this.panelW, this.top + 3, 0xFFA9C17C);
        graphics.m_280056_(this.f_96547_, "ARMY MEN / FORMATION PLANNER", this.left + 8, this.top + 12, 0xE7EDDA, false);
        graphics.m_280509_(this.mapX, this.mapY, this.mapX + this.mapW, this.mapY + this.mapH, 0xFF101B17);

        int index;
        int x;
        int y;
        // Nine lines at each axis split the map into an 8 by 8 grid.
        for (index = 0; index <= 8; ++index) {
            x = this.mapX + index * this.mapW / 8;
            y = this.mapY + index * this.mapH / 8;
            graphics.m_280509_(x, this.mapY, x + 1, this.mapY + this.mapH, 0xFF263B30);
            graphics.m_280509_(this.mapX, y, this.mapX + this.mapW, y + 1, 0xFF263B30);
        }

        graphics.m_280056_(this.f_96547_, "N", this.mapX + 3, this.mapY + 3, 0xB3C3AC, false);
        // When several dots are within 5 pixels of the mouse, the one latest in Rows supplies the
        // label.
        String hovered = "";
        // Drawing between this call and m_280618_ uses the map rectangle as its bounds.
        graphics.m_280588_(this.mapX, this.mapY, this.mapX + this.mapW, this.mapY + this.mapH);

        for (Tag tag : this.data.m_128437_("Rows", Tag.TAG_COMPOUND)) {
            CompoundTag row = (CompoundTag) tag;
            x = (int) this.sx(row.m_128459_("X"));
            y = (int) this.sy(row.m_128459_("Z"));
            boolean isSelected = this.selected.contains(row.m_128451_("Id"));
            if (isSelected) {
                graphics.m_280509_(x - 4, y - 4, x + 5, y + 5, 0xFFF4F1D4);
            }

            graphics.m_280509_(x - 2, y - 2, x + 3, y + 3, 0xFF000000 | row.m_128451_("Color"));
            if (this.inMap(mouseX, mouseY) && Math.abs(mouseX - x) < 5 && Math.abs(mouseY - y) < 5) {
                hovered = row.m_128461_("Label");
            }
        }

        this.drawPreview(graphics);
        // The cross is drawn at the middle of the destination block, matching the +0.5 used by the
        // previews.
        x = (int) this.sx(this.destination.m_123341_() + 0.5D);
        y = (int) this.sy(this.destination.m_123343_() + 0.5D);
        graphics.m_280509_(x - 5, y, x + 6, y + 1, 0xFFFFC75F);
        graphics.m_280509_(x, y - 5, x + 1, y + 6, 0xFFFFC75F);
        // The drag box follows the raw mouse position and is not clamped here; clamping happens
        // only when the button is released.
        if (this.dragging) {
            int selectLeft = (int) Math.min(this.dragX, mouseX);
            int selectRight = (int) Math.max(this.dragX, mouseX);
            int selectTop = (int) Math.min(this.dragY, mouseY);
            int selectBottom = (int) Math.max(this.dragY, mouseY);
            graphics.m_280509_(selectLeft, selectTop, selectRight, selectBottom, 0x334BD990);
            graphics.m_280637_(selectLeft, selectTop, selectRight - selectLeft + 1, selectBottom - selectTop + 1, 0xFFC5EFAD);
        }

        if (this.data.m_128437_("Rows", Tag.TAG_COMPOUND).isEmpty()) {
            graphics.m_280554_(this.f_96547_,
                    Component.m_237113_("No setup toys nearby. Reset an active battle, then Refresh."), this.mapX + 5,
                    this.mapY + 22, this.mapW - 10, 0xDACFA7);
        }

        graphics.m_280618_();
        graphics.m_280056_(this.f_96547_, "Drag: select", this.mapX, this.top + this.panelH - 47, 0x9CAC9C, false);
        graphics.m_280056_(this.f_96547_, "Scroll: zoom", this.mapX, this.top + this.panelH - 36, 0x9CAC9C, false);
        CompoundTag slotTag = this.data.m_128437_("Slots", Tag.TAG_COMPOUND).m_128728_(this.slot);
        // Clip shows the data's Clipboard number, and a slot whose Name is blank shows as Empty.
        String status = this.selected.size() + " selected | Clip: " + this.data.m_128451_("Clipboard") + " | Slot "
                + (this.slot + 1) + ": "
                + (slotTag.m_128461_("Name").isBlank() ? "Empty" : slotTag.m_128461_("Name"))
                + " (" + slotTag.m_128451_("Count") + ")";
        graphics.m_280056_(this.f_96547_, this.f_96547_.m_92834_(status, this.panelW - 16), this.left + 8,
                this.top + this.panelH - 24, 0xD7DFCB, false);
        // A local message from this screen takes priority over the server's Status until
        // localStatus is set again.
        String footer = this.localStatus == null ? this.data.m_128461_("Status") : this.localStatus;
        graphics.m_280056_(this.f_96547_, this.f_96547_.m_92834_(footer, this.panelW - 16), this.left + 8,
                this.top + this.panelH - 12, 0xE5D69D, false);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        // Over the bottom 26 pixels of the panel, the full status (upper part) or footer text is
        // shown as a tooltip; otherwise any hovered toy's label is shown.
        if (mouseY >= this.top + this.panelH - 26 && mouseY < this.top + this.panelH && mouseX >= this.left
                && mouseX < this.left + this.panelW) {
            graphics.m_280557_(this.f_96547_,
                    Component.m_237113_(mouseY < this.top + this.panelH - 14 ? status : footer), mouseX, mouseY);
        } else if (!hovered.isEmpty()) {
            graphics.m_280557_(this.f_96547_, Component.m_237113_(hovered), mouseX, mouseY);
        }
    }
}
