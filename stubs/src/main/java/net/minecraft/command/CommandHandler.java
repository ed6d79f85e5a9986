/*
 * Stand-in of the host (Minecraft 1.7.10): the server's registered commands. A line runs the
 * command that its first word names, and a failure is sent to the sender as chat.
 */
package net.minecraft.command;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.util.ChatComponentTranslation;

import org.apache.logging.log4j.LogManager;

public class CommandHandler
{
    private final Map<String, CommandBase> field_71562_a = new ConcurrentHashMap<>();

    public int func_71556_a(ICommandSender sender, String line)
    {
        // Selectors are not expanded here; Minecraft runs the command once per player that a
        // selector names.
        String[] words = (line.startsWith("/") ? line.substring(1) : line).trim().split(" ");
        CommandBase command = field_71562_a.get(words[0]);
        try
        {
            if(command == null) throw new CommandException("commands.generic.notFound");
            if(!command.func_71519_b(sender)) throw new CommandException("commands.generic.permission");
            command.func_71515_b(sender, Arrays.copyOfRange(words, 1, words.length));
            return 1;
        } catch(WrongUsageException e)
        {
            sender.func_145747_a(new ChatComponentTranslation("commands.generic.usage", new ChatComponentTranslation(e.getMessage(), e.func_74844_a())));
        } catch(CommandException e)
        {
            sender.func_145747_a(new ChatComponentTranslation(e.getMessage(), e.func_74844_a()));
        } catch(RuntimeException e)
        {
            sender.func_145747_a(new ChatComponentTranslation("commands.generic.exception"));
            LogManager.getLogger().error("Couldn't process command: '{}'", line, e);
        }
        return 0;
    }

    public CommandBase func_71560_a(CommandBase command)
    {
        // Only the name is registered; Minecraft also registers each alias.
        field_71562_a.put(command.func_71517_b(), command);
        return command;
    }
}
