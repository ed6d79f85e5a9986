/*
 * Stand-in of the host (Minecraft 1.7.10): the NBT list tag, id 9. The first element appended sets
 * the element type, and a tag of another type appended later is dropped.
 */
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * No equals or hashCode here, unlike the host's list, which compares type and elements.
 */
public class NBTTagList extends NBTBase
{
    private List<NBTBase> field_74747_a = new ArrayList<>();
    private byte field_74746_b = 0;

    @Override
    void func_74734_a(DataOutput out) throws IOException
    {
        out.writeByte(field_74747_a.isEmpty() ? 0 : field_74746_b);
        out.writeInt(field_74747_a.size());
        for(NBTBase tag : field_74747_a) tag.func_74734_a(out);
    }

    @Override
    void func_152446_a(DataInput in, int depth) throws IOException
    {
        // Throws IOException where the host throws a RuntimeException for the same depth.
        if(depth > 512) throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
        field_74746_b = in.readByte();
        int count = in.readInt();
        field_74747_a = new ArrayList<>();
        for(int i = 0; i < count; i++)
        {
            NBTBase tag = func_150284_a(field_74746_b);
            tag.func_152446_a(in, depth + 1);
            field_74747_a.add(tag);
        }
    }

    @Override
    public byte func_74732_a()
    {
        return 9;
    }

    public void func_74742_a(NBTBase tag)
    {
        if(field_74746_b == 0) field_74746_b = tag.func_74732_a();
        else if(field_74746_b != tag.func_74732_a()) return;
        field_74747_a.add(tag);
    }

    public NBTBase func_74744_a(int index)
    {
        return field_74747_a.remove(index);
    }

    public NBTTagCompound func_150305_b(int index)
    {
        if(index >= 0 && index < field_74747_a.size() && field_74746_b == 10) return (NBTTagCompound)field_74747_a.get(index);
        return new NBTTagCompound();
    }

    public String func_150307_f(int index)
    {
        if(index >= 0 && index < field_74747_a.size() && field_74746_b == 8) return ((NBTTagString)field_74747_a.get(index)).func_150285_a_();
        return "";
    }

    public int func_74745_c()
    {
        return field_74747_a.size();
    }

    public int func_150303_d()
    {
        return field_74746_b;
    }

    @Override
    public NBTBase func_74737_b()
    {
        NBTTagList copy = new NBTTagList();
        copy.field_74746_b = field_74746_b;
        for(NBTBase tag : field_74747_a) copy.field_74747_a.add(tag.func_74737_b());
        return copy;
    }
}
