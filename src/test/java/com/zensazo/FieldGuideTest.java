/*
 * Opens the illustrated field guide from a controller's Options and pages through its 11 pages,
 * checking the page text and that each page shown draws a model. model counts the pixels of the
 * captured GUI image that differ from the paper background colour, and more than 5000 is taken as
 * a drawn model. Paging wraps in both directions, and Back returns to the controller screen.
 */
package com.zensazo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import standin.Client;

class FieldGuideTest {
    /** Pixels of the model pane (GUI 6..142 x 48..206) that are not its paper background: the drawn model (placeholder art: a box per model). */
    static int model() {
        // Its text is not used; the call is made before the pixels of Client.gui.image are read.
        Client.describeScreen();
        int n = 0;
        // The image is scanned at twice the GUI coordinates of the pane: x 6..142 becomes 12..283
        // and y 48..206 becomes 96..411.
        for (int x = 12; x < 284; x++) for (int y = 96; y < 412; y++) if (Client.gui.image.getRGB(x, y) != -1577757) n++;
        return n;
    }

    @Test
    void pagesWithTheirModelsAndBack() {
        String out = Play.start(-60, 0, 80, "hold battle_controller", "use -60 -1 84 up", "hold command_tool", "use -60 0 84 up", "click Options", "click Illustrated field guide");
        assertTrue(out.contains("FIELD GUIDE   1 / 11") && out.contains("text: Build your battle"), out);
        assertTrue(model() > 5000);
        Play.run("click Next");
        assertTrue(Client.describeScreen().contains("2 / 11\ntext: Formation Planner"));
        assertTrue(model() > 5000);
        // Ten more Next clicks from page 2 pass page 11 and wrap to page 1; Previous from there
        // wraps back to 11.
        for (int i = 0; i < 10; i++) Play.run("click Next");
        assertTrue(Client.describeScreen().contains("1 / 11"));
        Play.run("click Previous");
        assertTrue(Client.describeScreen().contains("11 / 11\ntext: Engineering and damage"));
        assertTrue(Play.run("click Back").contains("ControllerScreen"));
        Play.run("close");
    }
}
