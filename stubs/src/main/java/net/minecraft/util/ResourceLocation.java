/* Stand-in of the host (Minecraft 1.7.10): a name of the form "domain:path". */
package net.minecraft.util;

public class ResourceLocation
{
    private final String field_110626_a;
    private final String field_110625_b;

    public ResourceLocation(String name)
    {
        int split = name.indexOf(':');
        // Keeps the domain's letter case as written, whereas Minecraft lowercases it.
        field_110626_a = split < 0 ? "minecraft" : name.substring(0, split);
        field_110625_b = name.substring(split + 1);
    }

    @Override
    public String toString()
    {
        return field_110626_a + ":" + field_110625_b;
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof ResourceLocation && toString().equals(other.toString());
    }

    @Override
    public int hashCode()
    {
        return toString().hashCode();
    }
}
