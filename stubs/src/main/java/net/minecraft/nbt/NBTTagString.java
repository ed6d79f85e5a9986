/* Stand-in of the host (Minecraft 1.7.10): the NBT string tag, id 8. */
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NBTTagString extends NBTBase
{
    private String field_74751_a = "";

    NBTTagString()
    {
    }

    public NBTTagString(String value)
    {
        // Accepts null, where the host's constructor throws IllegalArgumentException.
        field_74751_a = value;
    }

    @Override
    void func_74734_a(DataOutput out) throws IOException
    {
        out.writeUTF(field_74751_a);
    }

    @Override
    void func_152446_a(DataInput in, int depth) throws IOException
    {
        field_74751_a = in.readUTF();
    }

    @Override
    public byte func_74732_a()
    {
        return 8;
    }

    @Override
    public NBTBase func_74737_b()
    {
        return new NBTTagString(field_74751_a);
    }

    public String func_150285_a_()
    {
        return field_74751_a;
    }
}
