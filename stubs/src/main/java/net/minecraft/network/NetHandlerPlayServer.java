/* Stand-in of the host (Minecraft 1.7.10): the server's end of a player's connection. */
package net.minecraft.network;

import net.minecraft.entity.player.EntityPlayerMP;

public class NetHandlerPlayServer
{
    public final NetworkManager field_147371_a;
    public final EntityPlayerMP field_147369_b;

    public NetHandlerPlayServer(NetworkManager manager, EntityPlayerMP player)
    {
        field_147371_a = manager;
        field_147369_b = player;
        player.field_71135_a = this;
    }
}
