// Stand-in for Minecraft's Input (not the real one): the movement keys' state for this tick.
package net.minecraft.client.player;

public class Input {
    public float f_108566_;
    public float f_108567_;
    public boolean f_108572_;
    public boolean f_108573_;
}
