/* Stand-in of the host (Minecraft 1.7.10): the NBT short tag, id 2. */
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * No equals or hashCode here, so equal values compare unequal, unlike the host's tags.
 */
public class NBTTagShort extends NBTBase.NBTPrimitive
{
    private short field_74750_a;

    NBTTagShort()
    {
    }

    public NBTTagShort(short value)
    {
        field_74750_a = value;
    }

    @Override
    void func_74734_a(DataOutput out) throws IOException
    {
        out.writeShort(field_74750_a);
    }

    @Override
    void func_152446_a(DataInput in, int depth) throws IOException
    {
        field_74750_a = in.readShort();
    }

    @Override
    public byte func_74732_a()
    {
        return 2;
    }

    @Override
    public NBTBase func_74737_b()
    {
        return new NBTTagShort(field_74750_a);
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
