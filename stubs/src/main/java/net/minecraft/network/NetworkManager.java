/*
 * Stand-in of the host (Minecraft 1.7.10): a connection between a client and the server on this
 * machine. It carries frames of a channel name and bytes; the empty channel carries the login name
 * and chat lines as UTF-8.
 */
package net.minecraft.network;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.function.BiConsumer;

public class NetworkManager
{
    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;

    public NetworkManager(Socket socket) throws IOException
    {
        this.socket = socket;
        in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    }

    public synchronized void send(String channel, byte[] data)
    {
        try
        {
            out.writeUTF(channel);
            out.writeInt(data.length);
            out.write(data);
            out.flush();
        } catch(IOException e)
        {
            close();
        }
    }

    /** Hands each frame to the handler until the connection closes. */
    public void read(BiConsumer<String, byte[]> handler)
    {
        try
        {
            while(true)
            {
                String channel = in.readUTF();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                handler.accept(channel, data);
            }
        } catch(IOException closed)
        {
            close();
        }
    }

    public void close()
    {
        try
        {
            socket.close();
        } catch(IOException ignored)
        {
        }
    }
}
