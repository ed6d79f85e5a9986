/*
 * Stand-in of the host (Minecraft 1.7.10): the NBT compound tag, id 10. Getters give the empty
 * value of their type for a missing key or a tag of another type; numeric getters read any
 * numeric tag, and type 99 in func_150297_b stands for any numeric tag.
 */
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Has no equals or hashCode, unlike the host, and its LinkedHashMap keeps insertion order for
 * listing and writing keys, where the host's HashMap keeps none.
 */
public class NBTTagCompound extends NBTBase
{
    private Map<String, NBTBase> field_74784_a = new LinkedHashMap<>();

    @Override
    void func_74734_a(DataOutput out) throws IOException
    {
        for(Map.Entry<String, NBTBase> entry : field_74784_a.entrySet())
        {
            out.writeByte(entry.getValue().func_74732_a());
            out.writeUTF(entry.getKey());
            entry.getValue().func_74734_a(out);
        }
        out.writeByte(0);
    }

    @Override
    void func_152446_a(DataInput in, int depth) throws IOException
    {
        // Too deep nesting throws IOException here, where the host throws a RuntimeException with
        // this message.
        if(depth > 512) throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
        field_74784_a.clear();
        for(byte id; (id = in.readByte()) != 0;)
        {
            String key = in.readUTF();
            NBTBase tag = func_150284_a(id);
            tag.func_152446_a(in, depth + 1);
            field_74784_a.put(key, tag);
        }
    }

    @Override
    public byte func_74732_a()
    {
        return 10;
    }

    public Set<String> func_150296_c()
    {
        return field_74784_a.keySet();
    }

    public void func_74782_a(String key, NBTBase tag)
    {
        field_74784_a.put(key, tag);
    }

    public void func_74768_a(String key, int value)
    {
        field_74784_a.put(key, new NBTTagInt(value));
    }

    public void func_74772_a(String key, long value)
    {
        field_74784_a.put(key, new NBTTagLong(value));
    }

    public void func_74778_a(String key, String value)
    {
        field_74784_a.put(key, new NBTTagString(value));
    }

    public void func_74773_a(String key, byte[] value)
    {
        field_74784_a.put(key, new NBTTagByteArray(value));
    }

    public void func_74783_a(String key, int[] value)
    {
        field_74784_a.put(key, new NBTTagIntArray(value));
    }

    public void func_74757_a(String key, boolean value)
    {
        field_74784_a.put(key, new NBTTagByte((byte)(value ? 1 : 0)));
    }

    public NBTBase func_74781_a(String key)
    {
        return field_74784_a.get(key);
    }

    public boolean func_74764_b(String key)
    {
        return field_74784_a.containsKey(key);
    }

    public boolean func_150297_b(String key, int type)
    {
        NBTBase tag = field_74784_a.get(key);
        return tag != null && (tag.func_74732_a() == type || type == 99 && tag instanceof NBTPrimitive);
    }

    public void func_82580_o(String key)
    {
        field_74784_a.remove(key);
    }

    private NBTPrimitive number(String key)
    {
        return field_74784_a.get(key) instanceof NBTPrimitive number ? number : new NBTTagByte((byte)0);
    }

    public byte func_74771_c(String key)
    {
        return number(key).func_150290_f();
    }

    public int func_74762_e(String key)
    {
        return number(key).func_150287_d();
    }

    public long func_74763_f(String key)
    {
        return number(key).func_150291_c();
    }

    public boolean func_74767_n(String key)
    {
        return func_74771_c(key) != 0;
    }

    public String func_74779_i(String key)
    {
        return field_74784_a.get(key) instanceof NBTTagString tag ? tag.func_150285_a_() : "";
    }

    public byte[] func_74770_j(String key)
    {
        return field_74784_a.get(key) instanceof NBTTagByteArray tag ? tag.func_150292_c() : new byte[0];
    }

    public int[] func_74759_k(String key)
    {
        return field_74784_a.get(key) instanceof NBTTagIntArray tag ? tag.func_150302_c() : new int[0];
    }

    public NBTTagCompound func_74775_l(String key)
    {
        return field_74784_a.get(key) instanceof NBTTagCompound tag ? tag : new NBTTagCompound();
    }

    public NBTTagList func_150295_c(String key, int type)
    {
        if(!(field_74784_a.get(key) instanceof NBTTagList list)) return new NBTTagList();
        return list.func_74745_c() > 0 && list.func_150303_d() != type ? new NBTTagList() : list;
    }

    @Override
    public NBTBase func_74737_b()
    {
        NBTTagCompound copy = new NBTTagCompound();
        field_74784_a.forEach((key, tag) -> copy.field_74784_a.put(key, tag.func_74737_b()));
        return copy;
    }
}
