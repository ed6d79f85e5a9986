/* Stand-in of the host (Minecraft 1.7.10): the NBT byte array tag, id 7. */
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * No equals or hashCode here, unlike the host, which compares the array contents.
 */
public class NBTTagByteArray extends NBTBase
{
    private byte[] field_74754_a = new byte[0];

    NBTTagByteArray()
    {
    }

    public NBTTagByteArray(byte[] value)
    {
        field_74754_a = value;
    }

    @Override
    void func_74734_a(DataOutput out) throws IOException
    {
        out.writeInt(field_74754_a.length);
        out.write(field_74754_a);
    }

    @Override
    void func_152446_a(DataInput in, int depth) throws IOException
    {
        field_74754_a = new byte[in.readInt()];
        in.readFully(field_74754_a);
    }

    @Override
    public byte func_74732_a()
    {
        return 7;
    }

    @Override
    public NBTBase func_74737_b()
    {
        return new NBTTagByteArray(field_74754_a.clone());
    }

    public byte[] func_150292_c()
    {
        return field_74754_a;
    }
}
