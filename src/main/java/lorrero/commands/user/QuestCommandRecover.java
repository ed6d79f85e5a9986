/*
 * Player command "recover" that restores the sender's party progress through SaveLoadHandler and
 * reports how many entries came back.
 */
package lorrero.commands.user;

import lorrero.api.api.QuestingAPI;
import lorrero.commands.QuestCommandBase;
import lorrero.core.LorreRo;
import lorrero.handlers.SaveLoadHandler;

import java.io.IOException;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ChatComponentTranslation;

public class QuestCommandRecover extends QuestCommandBase
{
    @Override
    public String getCommand()
    {
        return "recover";
    }

    @Override
    public void runCommand(MinecraftServer server, CommandBase command, ICommandSender sender, String[] args)
    {
        EntityPlayerMP player = CommandBase.func_71521_c(sender);
        try
        {
            int recovered = SaveLoadHandler.INSTANCE.recoverPartyProgress(QuestingAPI.getQuestingUUID(player));
            // A negative count means there was nothing to recover, which is reported separately
            // from a successful zero.
            if(recovered < 0) throw new CommandException("lorrero.cmd.recover.unneeded");
            player.func_145747_a(new ChatComponentTranslation("lorrero.cmd.recover.done", recovered));
        } catch(IllegalStateException failure)
        {
            // IllegalStateException messages are shown to the player as they are.
            throw new CommandException(failure.getMessage());
        } catch(IOException failure)
        {
            // IO details go only to the log with the player's profile id; the player sees a
            // generic error key.
            LorreRo.logger.error("Could not recover quest progress for {}", player.func_146103_bH().getId(), failure);
            throw new CommandException("lorrero.cmd.recover.error");
        }
    }
}
