/* Stand-in of the host (Minecraft 1.7.10): a chat message given by a translation key and its arguments. */
package net.minecraft.util;

public class ChatComponentTranslation implements IChatComponent
{
    private final String field_150276_d;
    private final Object[] field_150277_e;

    public ChatComponentTranslation(String key, Object... args)
    {
        field_150276_d = key;
        field_150277_e = args;
    }

    @Override
    public String func_150260_c()
    {
        Object[] args = field_150277_e.clone();
        for(int i = 0; i < args.length; i++) if(args[i] instanceof IChatComponent component) args[i] = component.func_150260_c();
        return StringTranslate.func_74808_a().func_74803_a(field_150276_d, args);
    }
}
