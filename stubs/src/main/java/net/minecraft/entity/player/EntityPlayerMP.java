/*
 * Stand-in of the host (Minecraft 1.7.10): a player connected to the server. Its chat goes over its
 * connection; every player may use every command here.
 */
package net.minecraft.entity.player;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.util.IChatComponent;

public class EntityPlayerMP extends EntityPlayer
{
    public NetHandlerPlayServer field_71135_a;

    public EntityPlayerMP(GameProfile profile)
    {
        super(profile);
    }

    @Override
    public void func_145747_a(IChatComponent message)
    {
        field_71135_a.field_147371_a.send("", message.func_150260_c().getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean func_70003_b(int level, String command)
    {
        return true;
    }
}
