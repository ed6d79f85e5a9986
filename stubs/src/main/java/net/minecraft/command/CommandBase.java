/* Stand-in of the host (Minecraft 1.7.10): the base of a command, with its name, usage and permission level. */
package net.minecraft.command;

import net.minecraft.entity.player.EntityPlayerMP;

public abstract class CommandBase
{
    public abstract String func_71517_b();

    public abstract String func_71518_a(ICommandSender sender);

    public abstract void func_71515_b(ICommandSender sender, String[] args);

    public int func_82362_a()
    {
        return 4;
    }

    public boolean func_71519_b(ICommandSender sender)
    {
        return sender.func_70003_b(func_82362_a(), func_71517_b());
    }

    public static EntityPlayerMP func_71521_c(ICommandSender sender)
    {
        if(sender instanceof EntityPlayerMP player) return player;
        throw new CommandException("You must specify which player you wish to perform this action on.");
    }
}
