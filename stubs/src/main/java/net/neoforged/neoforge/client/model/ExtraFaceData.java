// Stand-in for NeoForge's extra face data.
package net.neoforged.neoforge.client.model;

public record ExtraFaceData(int color, int blockLight, int skyLight, boolean ambientOcclusion) {
    public static final ExtraFaceData DEFAULT = new ExtraFaceData(0xFFFFFFFF, 0, 0, true);
}
