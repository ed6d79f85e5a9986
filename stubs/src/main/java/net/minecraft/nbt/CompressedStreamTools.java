/*
 * Stand-in of the host (Minecraft 1.7.10): reads and writes a named root compound in the binary
 * NBT format, plain or gzip-compressed.
 */
package net.minecraft.nbt;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public class CompressedStreamTools
{
    public static NBTTagCompound func_74794_a(DataInputStream in) throws IOException
    {
        if(in.readByte() != 10) throw new IOException("Root tag must be a named compound tag");
        in.readUTF();
        NBTTagCompound root = new NBTTagCompound();
        root.func_152446_a(in, 0);
        return root;
    }

    public static void func_74800_a(NBTTagCompound root, DataOutput out) throws IOException
    {
        out.writeByte(10);
        out.writeUTF("");
        root.func_74734_a(out);
    }

    public static void func_74799_a(NBTTagCompound root, OutputStream out) throws IOException
    {
        try(DataOutputStream data = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(out))))
        {
            func_74800_a(root, data);
        }
    }
}
