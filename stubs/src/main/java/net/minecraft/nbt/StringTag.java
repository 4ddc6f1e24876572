// Stand-in for Minecraft's StringTag.
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    public byte getId() { return TAG_STRING; }
    public Tag copy() { return this; }
    /**
     * The value is quoted without escaping, unlike Minecraft, which escapes quotes inside it.
     */
    public String toString() { return '"' + value + '"'; }
}
