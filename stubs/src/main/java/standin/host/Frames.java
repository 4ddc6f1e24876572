// Stand-in host: the parts of a frame the host's own renderers draw (sub-level blocks, stock cart parts).
package standin.host;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;

final class Frames {
    private Frames() {
    }

    static void renderSubLevels(Host host, Camera camera) {
    }

    static void renderCarts(Host host, Camera camera, PoseStack poseStack) {
    }
}
