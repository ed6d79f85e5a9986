/*
 * Admin command "retryglobalprogress" that asks SaveLoadHandler to retry loading global progress.
 * A false result fails the command with a translation key, and success sends a confirmation.
 */
package lorrero.commands.admin;

import lorrero.commands.QuestCommandBase;
import lorrero.handlers.SaveLoadHandler;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ChatComponentTranslation;

public class QuestCommandRetryGlobalProgress extends QuestCommandBase
{
    @Override
    public String getCommand()
    {
        return "retryglobalprogress";
    }

    @Override
    public void runCommand(MinecraftServer server, CommandBase command, ICommandSender sender, String[] args)
    {
        // The failure text is a translation key, passed as the CommandException message.
        if(!SaveLoadHandler.INSTANCE.retryGlobalProgressLoad()) throw new CommandException("lorrero.cmd.retryglobalprogress.failed");
        sender.func_145747_a(new ChatComponentTranslation("lorrero.cmd.retryglobalprogress.ready"));
    }
}
