/* Stand-in of the host (Minecraft 1.7.10): a player, with its profile. */
package net.minecraft.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.command.ICommandSender;

public abstract class EntityPlayer implements ICommandSender
{
    private final GameProfile field_146106_i;

    protected EntityPlayer(GameProfile profile)
    {
        field_146106_i = profile;
    }

    public GameProfile func_146103_bH()
    {
        return field_146106_i;
    }

    @Override
    public String func_70005_c_()
    {
        return field_146106_i.getName();
    }
}
