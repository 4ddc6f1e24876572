// Stand-in for Minecraft's ByteTag.
package net.minecraft.nbt;

public record ByteTag(byte value) implements Tag {
    public byte getId() { return TAG_BYTE; }
    public Tag copy() { return this; }
    public String toString() { return value + "b"; }
}
