// Stand-in host: the frame recorder. Rendering stand-ins record what they drew here for the console.
package standin.host;

import java.util.ArrayList;
import java.util.List;

public final class Draws {
    private static final List<String> DRAWN = new ArrayList<>();
    /** The frame's camera, so draws given camera-relative can be printed in world coordinates. */
    public static net.minecraft.world.phys.Vec3 camera = net.minecraft.world.phys.Vec3.ZERO;

    private Draws() {
    }

    public static void record(String line) {
        DRAWN.add(line);
    }

    /** Everything drawn since the last call. */
    public static List<String> take() {
        List<String> drawn = List.copyOf(DRAWN);
        DRAWN.clear();
        return drawn;
    }
}
