/* Stand-in of the host (Minecraft 1.7.10): the NBT int array tag, id 11. */
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * No equals or hashCode here, unlike the host, which compares the array contents.
 */
public class NBTTagIntArray extends NBTBase
{
    private int[] field_74749_a = new int[0];

    NBTTagIntArray()
    {
    }

    public NBTTagIntArray(int[] value)
    {
        field_74749_a = value;
    }

    @Override
    void func_74734_a(DataOutput out) throws IOException
    {
        out.writeInt(field_74749_a.length);
        for(int value : field_74749_a) out.writeInt(value);
    }

    @Override
    void func_152446_a(DataInput in, int depth) throws IOException
    {
        field_74749_a = new int[in.readInt()];
        for(int i = 0; i < field_74749_a.length; i++) field_74749_a[i] = in.readInt();
    }

    @Override
    public byte func_74732_a()
    {
        return 11;
    }

    @Override
    public NBTBase func_74737_b()
    {
        return new NBTTagIntArray(field_74749_a.clone());
    }

    public int[] func_150302_c()
    {
        return field_74749_a;
    }
}
