// Stand-in for Minecraft's RegistryFriendlyByteBuf (the registry access is not needed here).
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
