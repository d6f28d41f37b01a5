// Stand-in for Minecraft's net.minecraft.network.FriendlyByteBuf (not the real one): a growable netty heap buffer with vanilla's VarInt, UTF and BlockPos forms; NBT travels as length-prefixed SNBT text.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;
import java.nio.charset.StandardCharsets;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;

public class FriendlyByteBuf extends UnpooledHeapByteBuf {
    private static final int MAX_NBT = 2097152;
    public FriendlyByteBuf() { super(UnpooledByteBufAllocator.DEFAULT, 256, Integer.MAX_VALUE); }
    /** A new buffer holding a copy of the source's readable bytes (the source is not advanced). */
    public FriendlyByteBuf(ByteBuf source) { this(); writeBytes(source, source.readerIndex(), source.readableBytes()); }

    /** writeVarInt */
    public FriendlyByteBuf m_130130_(int v) { while ((v & ~0x7F) != 0) { writeByte(v & 0x7F | 0x80); v >>>= 7; } writeByte(v); return this; }
    /** readVarInt */
    public int m_130242_() {
        int v = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = readByte(); v |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
    }
    public FriendlyByteBuf m_130064_(BlockPos pos) { writeLong(pos.m_121878_()); return this; }
    public BlockPos m_130135_() { return BlockPos.m_122022_(readLong()); }
    public FriendlyByteBuf m_130072_(String text, int maxLength) {
        // Oversized strings raise IllegalArgumentException here, where the game throws netty's
        // EncoderException.
        if (text.length() > maxLength) throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        if (b.length > maxLength * 3) throw new IllegalArgumentException("String too big (was " + b.length + " bytes encoded, max " + maxLength * 3 + ")");
        m_130130_(b.length); writeBytes(b); return this;
    }
    public String m_130136_(int maxLength) {
        int n = m_130242_();
        // These length checks throw IllegalStateException, where the game throws netty's
        // DecoderException, so handlers written for that type will not see them.
        if (n > maxLength * 3) throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + n + " > " + maxLength * 3 + ")");
        if (n < 0) throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        String s = toString(readerIndex(), n, StandardCharsets.UTF_8); skipBytes(n);
        if (s.length() > maxLength) throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        return s;
    }
    public FriendlyByteBuf m_130089_(int[] values) { m_130130_(values.length); for (int v : values) m_130130_(v); return this; }
    public int[] m_130116_(int maxLength) {
        int n = m_130242_();
        if (n > maxLength || n < 0) throw new IllegalStateException("VarIntArray with size " + n + " is bigger than allowed " + maxLength);
        int[] a = new int[n]; for (int i = 0; i < n; i++) a[i] = m_130242_(); return a;
    }
    /** writeNbt: a 0 byte for null, else 10, a VarInt byte count and the SNBT text in UTF-8. */
    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        if (tag == null) { writeByte(0); return this; }
        byte[] b = tag.toString().getBytes(StandardCharsets.UTF_8);
        writeByte(10); m_130130_(b.length); writeBytes(b); return this;
    }
    /** readNbt, limited to 2 MiB as vanilla's; null if null was written. */
    public CompoundTag m_130260_() {
        byte type = readByte(); if (type == 0) return null;
        if (type != 10) throw new IllegalStateException("Root tag must be a named compound tag");
        int n = m_130242_();
        // The limit counts the bytes of the SNBT text, while the game's NbtAccounter counts the
        // estimated size of the tags it reads, so one compound can pass one check and fail the
        // other.
        if (n < 0 || n > MAX_NBT) throw new IllegalStateException("Tried to read NBT tag that was too big; tried to allocate: " + n + " bytes where max allowed: " + MAX_NBT);
        String s = toString(readerIndex(), n, StandardCharsets.UTF_8); skipBytes(n);
        return TagParser.m_129359_(s);
    }
}
