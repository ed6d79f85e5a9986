/*
 * Admin command "migrateprogress" that starts SaveLoadHandler's asynchronous rewrite of saved
 * progress and reports the result. If the job refuses to start, its IllegalStateException message
 * becomes the command error. On completion, a successful run on a server where the func_71262_S
 * check holds is only logged. Every other outcome is sent back to the sender on the server thread,
 * provided the same server instance is still running.
 */
package lorrero.commands.admin;

import lorrero.commands.QuestCommandBase;
import lorrero.core.LorreRo;
import lorrero.handlers.SaveLoadHandler;

import cpw.mods.fml.common.FMLCommonHandler;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.ChatComponentTranslation;

public class QuestCommandMigrateProgress extends QuestCommandBase
{
    @Override
    public String getCommand()
    {
        return "migrateprogress";
    }

    @Override
    public void runCommand(MinecraftServer server, CommandBase command, ICommandSender sender, String[] args)
    {
        CompletableFuture<SaveLoadHandler.ProgressRewriteResult> job;
        try
        {
            job = SaveLoadHandler.INSTANCE.rewriteSavedProgress();
        } catch(IllegalStateException failure)
        {
            throw new CommandException(failure.getMessage());
        }
        sender.func_145747_a(new ChatComponentTranslation("lorrero.cmd.migrateprogress.start"));
        // The completion callback can run off the server thread, so chat output is handed to
        // scheduleServerTask instead of being sent here.
        job.whenComplete((result, failure) -> {
            if(failure != null)
            {
                // A failure is logged and then falls through, so the sender still receives the
                // generic error message below.
                LorreRo.logger.error("LorreRo progress migration stopped", failure);
            } else if(server.func_71262_S())
            {
                LorreRo.logger.info("LorreRo progress migration finished: {} converted, {} already current, {} failed",
                        result.converted, result.current, result.failed);
                result.failures.forEach(LorreRo.logger::error);
                return;
            }
            // Reporting is dropped if the running server is no longer the one the command ran on.
            if(server != FMLCommonHandler.instance().getMinecraftServerInstance()) return;
            LorreRo.proxy.scheduleServerTask(Executors.callable(() -> {
                if(failure != null)
                {
                    sender.func_145747_a(new ChatComponentTranslation("lorrero.cmd.error"));
                    return;
                }
                sender.func_145747_a(new ChatComponentTranslation("lorrero.cmd.migrateprogress.finished",
                        result.converted, result.current, result.failed));
                for(String message : result.failures) sender.func_145747_a(new ChatComponentText(message));
            }), false);
        });
    }

}
