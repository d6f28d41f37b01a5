/*
 * Plays the scripted example/battle.txt and accepts a Green win, a Tan win or a draw, provided the
 * controller linked 3 toys.
 */
package com.zensazo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void exampleBattleIsPlayedToTheControllersResult() throws Exception {
        String out = Play.file("example/battle.txt");
        assertTrue(out.contains("Linked 3 toys."), out);
        assertTrue(out.matches("(?s).*Result: (Green wins with \\d+ active figures!|Tan wins with \\d+ active figures!|Draw\\. Reset scene to replay\\.).*"), out);
    }
}
