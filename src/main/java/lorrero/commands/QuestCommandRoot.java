package lorrero.commands;

import cpw.mods.fml.common.FMLCommonHandler;

import java.util.Arrays;
import java.util.StringJoiner;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;

/** A host command whose first argument picks the sub-command that runs with the rest. */
public class QuestCommandRoot extends CommandBase
{
    private final String name;
    private final int permissionLevel;
    private final QuestCommandBase[] commands;

    public QuestCommandRoot(String name, int permissionLevel, QuestCommandBase... commands)
    {
        this.name = name;
        this.permissionLevel = permissionLevel;
        this.commands = commands;
    }

    @Override
    public String func_71517_b()
    {
        return name;
    }

    @Override
    public int func_82362_a()
    {
        return permissionLevel;
    }

    @Override
    public String func_71518_a(ICommandSender sender)
    {
        StringJoiner usage = new StringJoiner("|", "/" + name + " <", ">");
        for(QuestCommandBase command : commands) usage.add(command.getCommand());
        return usage.toString();
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args)
    {
        for(QuestCommandBase command : commands)
        {
            if(args.length > 0 && command.getCommand().equals(args[0]))
            {
                command.runCommand(FMLCommonHandler.instance().getMinecraftServerInstance(), this, sender, Arrays.copyOfRange(args, 1, args.length));
                return;
            }
        }
        throw new WrongUsageException(func_71518_a(sender));
    }
}
