/*
 * Stand-in of the host (Forge 1.7.10): a mod's config file of categories ("general {" to "}")
 * holding typed properties such as "B:name=value". A property missing from the file takes its
 * default, and save writes every property with its comment.
 */
package net.minecraftforge.common.config;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public class Configuration
{
    public static final String CATEGORY_GENERAL = "general";
    private final File file;
    /** Category, then name, then the value and its comment. */
    private final Map<String, Map<String, String[]>> categories = new LinkedHashMap<>();
    private boolean changed;

    public Configuration(File file)
    {
        this.file = file;
        load();
    }

    public void load()
    {
        // A missing file stays uncreated here, whereas Forge creates an empty one (and its
        // folders) while loading.
        if(!file.isFile()) return;
        String category = null;
        try
        {
            for(String line : Files.readAllLines(file.toPath()))
            {
                line = line.trim();
                int split = line.indexOf('=');
                if(line.endsWith("{")) category = line.substring(0, line.length() - 1).trim();
                else if(line.equals("}")) category = null;
                else if(category != null && !line.startsWith("#") && split > 0)
                {
                    String name = line.substring(line.indexOf(':') + 1, split);
                    categories.computeIfAbsent(category, key -> new LinkedHashMap<>()).put(name, new String[] {line.substring(split + 1), ""});
                }
            }
        } catch(IOException e)
        {
            throw new UncheckedIOException("Could not read " + file, e);
        }
    }

    public boolean getBoolean(String name, String category, boolean defaultValue, String comment)
    {
        String[] property = categories.computeIfAbsent(category, key -> new LinkedHashMap<>()).computeIfAbsent(name, key -> {
            changed = true;
            return new String[] {Boolean.toString(defaultValue), ""};
        });
        property[1] = comment + " [default: " + defaultValue + "]";
        return property[0].equalsIgnoreCase("true") || !property[0].equalsIgnoreCase("false") && defaultValue;
    }

    public boolean hasChanged()
    {
        return changed;
    }

    public void save()
    {
        StringBuilder text = new StringBuilder("# Configuration file\n\n");
        categories.forEach((category, properties) -> {
            text.append(category).append(" {\n");
            // Every property is written with the B: type letter, even one read from the file as I:
            // or S:, whereas Forge keeps each property's own type.
            properties.forEach((name, property) -> text.append("    # ").append(property[1]).append("\n    B:").append(name).append('=').append(property[0]).append("\n\n"));
            text.append("}\n\n");
        });
        try
        {
            Files.createDirectories(file.toPath().getParent());
            Files.writeString(file.toPath(), text);
        } catch(IOException e)
        {
            throw new UncheckedIOException("Could not write " + file, e);
        }
        changed = false;
    }
}
