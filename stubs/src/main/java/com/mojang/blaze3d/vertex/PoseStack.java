// Stand-in for Blaze3D's PoseStack: a stack of model matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Pose(new Matrix4f()));
    }

    public void pushPose() { stack.push(new Pose(new Matrix4f(stack.peek().pose()))); }
    public void popPose() { stack.pop(); }
    public Pose last() { return stack.peek(); }
    public void translate(double x, double y, double z) { stack.peek().pose().translate((float) x, (float) y, (float) z); }
    public void mulPose(Quaternionf rotation) { stack.peek().pose().rotate(rotation); }

    /**
     * Only a model matrix here; Minecraft's Pose also keeps a normal matrix, which mulPose
     * rotates.
     */
    public record Pose(Matrix4f pose) {
    }
}
