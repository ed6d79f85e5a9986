/*
 * Stand-in of the host (Minecraft 1.7.10): the base of every NBT tag, with the tag ids and the
 * binary form that each tag reads and writes.
 */
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract class NBTBase
{
    abstract void func_74734_a(DataOutput out) throws IOException;

    abstract void func_152446_a(DataInput in, int depth) throws IOException;

    public abstract byte func_74732_a();

    public abstract NBTBase func_74737_b();

    protected static NBTBase func_150284_a(byte id) throws IOException
    {
        switch(id)
        {
            case 1: return new NBTTagByte();
            case 2: return new NBTTagShort();
            case 3: return new NBTTagInt();
            case 4: return new NBTTagLong();
            case 5: return new NBTTagFloat();
            case 6: return new NBTTagDouble();
            case 7: return new NBTTagByteArray();
            case 8: return new NBTTagString();
            case 9: return new NBTTagList();
            case 10: return new NBTTagCompound();
            case 11: return new NBTTagIntArray();
            // An id of 0 also throws here, unlike the host, whose factory gives an end tag for 0
            // and null for an unknown id.
            default: throw new IOException("Unknown NBT tag type " + id);
        }
    }

    public abstract static class NBTPrimitive extends NBTBase
    {
        public abstract long func_150291_c();

        public abstract double func_150286_g();

        public int func_150287_d()
        {
            return (int)func_150291_c();
        }

        public byte func_150290_f()
        {
            return (byte)func_150291_c();
        }

        public float func_150288_h()
        {
            return (float)func_150286_g();
        }
    }
}
