/* Stand-in of the host (Minecraft 1.7.10): the table of translations, filled from en_US.lang files. */
package net.minecraft.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.IllegalFormatException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StringTranslate
{
    private static final StringTranslate INSTANCE = new StringTranslate();
    private final Map<String, String> field_74816_c = new ConcurrentHashMap<>();

    public static StringTranslate func_74808_a()
    {
        return INSTANCE;
    }

    public static void inject(InputStream lang) throws IOException
    {
        for(String line : new BufferedReader(new InputStreamReader(lang, StandardCharsets.UTF_8)).lines().toList())
        {
            int split = line.indexOf('=');
            // Values are stored exactly as written, whereas Minecraft first rewrites %d and %f
            // placeholders to %s, so numeric arguments format differently here.
            if(!line.startsWith("#") && split > 0) INSTANCE.field_74816_c.put(line.substring(0, split), line.substring(split + 1));
        }
    }

    public String func_74803_a(String key, Object... args)
    {
        String format = field_74816_c.getOrDefault(key, key);
        try
        {
            return String.format(format, args);
        } catch(IllegalFormatException e)
        {
            return "Format error: " + format;
        }
    }
}
