// Stand-in for Minecraft's net.minecraft.util.FormattedCharSequence (not the real one): a marker for one line of plain text; its makers carry the text in toString, no styles.
package net.minecraft.util;

public interface FormattedCharSequence {
}
