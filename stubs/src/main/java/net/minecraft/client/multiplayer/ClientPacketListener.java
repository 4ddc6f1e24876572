// Stand-in for Minecraft's client connection: present while logged in.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
}
