// Stand-in for Minecraft's Holder (not the real one): a box around a registered value.
package net.minecraft.core;

public interface Holder<T> {
    T m_203334_();
public class Reference<T> implements Holder<T> {
        private final T value;
        public Reference(T value) { this.value = value; }
        public T m_203334_() { return value; }
}
}
