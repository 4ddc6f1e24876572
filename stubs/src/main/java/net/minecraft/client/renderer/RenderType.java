// Stand-in for Minecraft's RenderType: a named render layer.
package net.minecraft.client.renderer;

public final class RenderType {
    /**
     * Prints only the layer name, unlike Minecraft's render types, which also print their render
     * state.
     */
    private static final RenderType SOLID = new RenderType("solid");
    private static final RenderType CUTOUT = new RenderType("cutout");
    private static final RenderType LINES = new RenderType("lines");
    private final String name;

    private RenderType(String name) {
        this.name = name;
    }

    public static RenderType solid() { return SOLID; }
    public static RenderType cutout() { return CUTOUT; }
    public static RenderType lines() { return LINES; }
    @Override public String toString() { return name; }
}
