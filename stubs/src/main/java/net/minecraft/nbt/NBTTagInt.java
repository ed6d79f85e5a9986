/* Stand-in of the host (Minecraft 1.7.10): the NBT int tag, id 3. */
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * No equals or hashCode here, so equal values compare unequal, unlike the host's tags.
 */
public class NBTTagInt extends NBTBase.NBTPrimitive
{
    private int field_74750_a;

    NBTTagInt()
    {
    }

    public NBTTagInt(int value)
    {
        field_74750_a = value;
    }

    @Override
    void func_74734_a(DataOutput out) throws IOException
    {
        out.writeInt(field_74750_a);
    }

    @Override
    void func_152446_a(DataInput in, int depth) throws IOException
    {
        field_74750_a = in.readInt();
    }

    @Override
    public byte func_74732_a()
    {
        return 3;
    }

    @Override
    public NBTBase func_74737_b()
    {
        return new NBTTagInt(field_74750_a);
    }

    @Override
    public long func_150291_c()
    {
        return field_74750_a;
    }

    @Override
    public double func_150286_g()
    {
        return field_74750_a;
    }
}
