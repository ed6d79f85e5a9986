package lorrero.commands;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.server.MinecraftServer;

/** A sub-command of a root command, picked by its name. */
public abstract class QuestCommandBase
{
    public abstract String getCommand();

    public abstract void runCommand(MinecraftServer server, CommandBase command, ICommandSender sender, String[] args);
}
