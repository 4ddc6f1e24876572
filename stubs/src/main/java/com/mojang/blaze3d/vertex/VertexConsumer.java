// Stand-in for Blaze3D's VertexConsumer: a buffer of one render type.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
}
