/*
 * Stand-in of the host (Minecraft 1.7.10): a client with a game folder and a player name. It
 * connects to a server on this machine; each line typed on it goes to the server as a chat command,
 * and the chat it receives is logged; other channels go to the mod's handlers. It ends when its input ends or the server goes.
 */
package net.minecraft.client;

import cpw.mods.fml.common.Loader;
import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;
import cpw.mods.fml.relauncher.Side;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.network.NetworkManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Minecraft
{
    private static final Logger field_147123_G = LogManager.getLogger();
    private static Minecraft field_71432_P;
    public final File field_71412_D;
    private final ServerData field_71422_O;
    public NetworkManager field_71453_ak;

    public Minecraft(File gameDirectory, ServerData server)
    {
        field_71412_D = gameDirectory;
        field_71422_O = server;
        field_71432_P = this;
    }

    public static Minecraft func_71410_x()
    {
        return field_71432_P;
    }

    public ServerData func_147104_D()
    {
        return field_71422_O;
    }

    /** Connects to the server at host:port, logs in as the named player and gives the thread that reads what the server sends. */
    public static Thread connect(File directory, String name, String address) throws IOException
    {
        int split = address.lastIndexOf(':');
        NetworkManager manager = new NetworkManager(new Socket(address.substring(0, split), Integer.parseInt(address.substring(split + 1))));
        new Minecraft(directory, new ServerData("Server", address)).field_71453_ak = manager;
        field_147123_G.info("Connecting to {} as {}", address, name);
        manager.send("", name.getBytes(StandardCharsets.UTF_8));
        Thread reader = new Thread(() -> manager.read((channel, data) -> {
            if(channel.isEmpty()) field_147123_G.info("[CHAT] {}", new String(data, StandardCharsets.UTF_8));
            else NetworkRegistry.INSTANCE.dispatch(channel, data, new MessageContext(null, Side.CLIENT));
        }), "Client connection");
        reader.start();
        return reader;
    }

    /** Arguments: the mod class, then --dir (default run/client), --name (default Player), --server (default 127.0.0.1:25565). */
    public static void main(String[] args) throws Exception
    {
        File directory = new File("run/client");
        String name = "Player";
        String address = "127.0.0.1:25565";
        for(int i = 1; i < args.length; i++)
        {
            switch(args[i])
            {
                case "--dir" -> directory = new File(args[++i]);
                case "--name" -> name = args[++i];
                case "--server" -> address = args[++i];
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        Loader.load(args[0], Side.CLIENT, directory);
        Thread reader = connect(directory, name, address);
        NetworkManager manager = field_71432_P.field_71453_ak;
        Thread input = new Thread(() -> {
            try
            {
                BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
                for(String line; (line = console.readLine()) != null;) if(!line.isBlank()) manager.send("", line.getBytes(StandardCharsets.UTF_8));
            } catch(IOException e)
            {
                throw new UncheckedIOException(e);
            } finally
            {
                manager.close();
            }
        }, "Client input");
        input.setDaemon(true);
        input.start();
        reader.join();
        field_147123_G.info("Disconnected from {}", address);
    }
}
