/*
 * Stand-in of the host (Minecraft 1.7.10): a dedicated server, or with --integrated a single-player
 * one (func_71262_S false). It has a game folder holding config/ and the world, a server thread
 * that runs the queued tasks, a console whose lines run as commands of an op ("stop" ends it), and
 * a port on 127.0.0.1 where clients connect. A client's first frame is its player name, and each
 * chat line after it runs as a command of that player; other channels go to the mod's handlers.
 */
package net.minecraft.server;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;
import com.mojang.authlib.GameProfile;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Loader;
import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;
import cpw.mods.fml.relauncher.Side;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.command.CommandHandler;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.network.NetworkManager;
import net.minecraft.util.IChatComponent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Defines no equals or hashCode, so two tags with equal values compare unequal, unlike the host's
 * tags.
 */
public class MinecraftServer implements ICommandSender
{
    private static final Logger field_147145_h = LogManager.getLogger();
    private final File gameDirectory;
    private final boolean dedicated;
    private final CommandHandler commands = new CommandHandler();
    private final Set<EntityPlayerMP> players = ConcurrentHashMap.newKeySet();
    private final CountDownLatch stopped = new CountDownLatch(1);
    private volatile Thread serverThread;
    private final ExecutorService tasks = Executors.newSingleThreadExecutor(task -> {
        serverThread = new Thread(task, "Server thread");
        serverThread.setDaemon(true);
        return serverThread;
    });
    private ServerSocket socket;
    private boolean stopping;

    public MinecraftServer(File gameDirectory, boolean dedicated)
    {
        this.gameDirectory = gameDirectory;
        this.dedicated = dedicated;
    }

    /** Arguments: the mod class, then --dir (default run/server), --port (default 25565), --integrated. */
    public static void main(String[] args) throws Exception
    {
        File directory = new File("run/server");
        int port = 25565;
        boolean dedicated = true;
        for(int i = 1; i < args.length; i++)
        {
            switch(args[i])
            {
                case "--dir" -> directory = new File(args[++i]);
                case "--port" -> port = Integer.parseInt(args[++i]);
                case "--integrated" -> dedicated = false;
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        Loader.load(args[0], Side.SERVER, directory);
        MinecraftServer server = new MinecraftServer(directory, dedicated);
        server.start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for(String line; (line = console.readLine()) != null;)
        {
            if(line.trim().equals("stop"))
            {
                server.stop();
                break;
            }
            String command = line;
            server.func_152343_a(() -> server.commands.func_71556_a(server, command));
        }
        server.stopped.await();
    }

    /** Fires server starting, then listens on the port (0 for any free one) and gives the port taken. */
    public int start(int port) throws IOException, InterruptedException, ExecutionException
    {
        func_152343_a(Executors.callable(() -> FMLCommonHandler.instance().handleServerStarting(this))).get();
        // Binds only to the loopback address, and clients speak NetworkManager's frames rather
        // than the game's network protocol, unlike the host.
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        field_147145_h.info("Server listening on 127.0.0.1:{}", socket.getLocalPort());
        daemon("Server connections", () -> {
            try
            {
                while(true)
                {
                    Socket client = socket.accept();
                    daemon("Connection " + client.getPort(), () -> connect(client));
                }
            } catch(IOException closed)
            {
                // The socket was closed by stop
            }
        });
        return socket.getLocalPort();
    }

    private static void daemon(String name, Runnable task)
    {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        thread.start();
    }

    private void connect(Socket client)
    {
        NetworkManager manager;
        try
        {
            manager = new NetworkManager(client);
        } catch(IOException e)
        {
            return;
        }
        EntityPlayerMP[] player = {null};
        manager.read((channel, data) -> {
            String text = new String(data, StandardCharsets.UTF_8);
            if(player[0] == null)
            {
                UUID offline = UUID.nameUUIDFromBytes(("OfflinePlayer:" + text).getBytes(StandardCharsets.UTF_8));
                EntityPlayerMP joined = new EntityPlayerMP(new GameProfile(offline, text));
                new NetHandlerPlayServer(manager, joined);
                player[0] = joined;
                func_152343_a(Executors.callable(() -> {
                    players.add(joined);
                    field_147145_h.info("{}[{}] logged in", text, client.getRemoteSocketAddress());
                    FMLCommonHandler.instance().firePlayerLoggedIn(joined);
                }));
            } else if(channel.isEmpty())
            {
                field_147145_h.info("{} issued server command: /{}", player[0].func_70005_c_(), text.startsWith("/") ? text.substring(1) : text);
                // Every chat line runs as a command, with or without a leading slash, whereas the
                // host runs only lines starting with a slash and broadcasts the rest as chat.
                func_152343_a(() -> commands.func_71556_a(player[0], text));
            } else
            {
                NetworkRegistry.INSTANCE.dispatch(channel, data, new MessageContext(player[0].field_71135_a, Side.SERVER));
            }
        });
        if(player[0] != null) func_152343_a(Executors.callable(() -> logout(player[0])));
    }

    private void logout(EntityPlayerMP player)
    {
        if(!players.remove(player)) return;
        field_147145_h.info("{} left the game", player.func_70005_c_());
        FMLCommonHandler.instance().firePlayerLoggedOut(player);
    }

    /** Runs the task on the server thread: at once when called from it, else queued. */
    public <V> ListenableFuture<V> func_152343_a(Callable<V> callable)
    {
        if(Thread.currentThread() == serverThread)
        {
            try
            {
                return Futures.immediateFuture(callable.call());
            } catch(Exception e)
            {
                return Futures.immediateFailedFuture(e);
            }
        }
        ListenableFutureTask<V> task = ListenableFutureTask.create(callable);
        task.addListener(() -> {
            try
            {
                Futures.getDone(task);
            } catch(ExecutionException e)
            {
                field_147145_h.error("Error executing task", e.getCause());
            }
        }, MoreExecutors.directExecutor());
        tasks.execute(task);
        return task;
    }

    public synchronized void stop()
    {
        if(stopping) return;
        stopping = true;
        field_147145_h.info("Stopping server");
        try
        {
            // Saves no worlds or player data, unlike the host's stop.
            func_152343_a(Executors.callable(() -> {
                for(EntityPlayerMP player : players)
                {
                    player.field_71135_a.field_147371_a.close();
                    logout(player);
                }
                FMLCommonHandler.instance().handleServerStopping();
            })).get();
            socket.close();
        } catch(InterruptedException | ExecutionException | IOException e)
        {
            field_147145_h.error("Error while stopping the server", e);
        }
        stopped.countDown();
    }

    public boolean func_71262_S()
    {
        return dedicated;
    }

    public CommandHandler func_71187_D()
    {
        return commands;
    }

    public File func_71209_f(String name)
    {
        return new File(gameDirectory, name);
    }

    public String func_71270_I()
    {
        // Fixed here, where the host gives the world folder name from its settings.
        return "world";
    }

    @Override
    public String func_70005_c_()
    {
        return "Server";
    }

    @Override
    public void func_145747_a(IChatComponent message)
    {
        field_147145_h.info(message.func_150260_c());
    }

    @Override
    public boolean func_70003_b(int level, String command)
    {
        return true;
    }
}
