/* Stand-in of the host (Minecraft 1.7.10): a command typed with wrong arguments, its message the usage. */
package net.minecraft.command;

public class WrongUsageException extends CommandException
{
    public WrongUsageException(String message, Object... args)
    {
        super(message, args);
    }
}
