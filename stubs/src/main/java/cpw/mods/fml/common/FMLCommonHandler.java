/* Stand-in of the host (Forge 1.7.10): the running server, FML's event bus, and the server's hooks into the loaded mod. */
package cpw.mods.fml.common;

import cpw.mods.fml.common.event.FMLServerStartingEvent;
import cpw.mods.fml.common.event.FMLServerStoppingEvent;
import cpw.mods.fml.common.eventhandler.EventBus;
import cpw.mods.fml.common.gameevent.PlayerEvent;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.server.MinecraftServer;

public class FMLCommonHandler
{
    private static final FMLCommonHandler INSTANCE = new FMLCommonHandler();
    private final EventBus eventBus = new EventBus();
    private volatile MinecraftServer server;

    public static FMLCommonHandler instance()
    {
        return INSTANCE;
    }

    public EventBus bus()
    {
        return eventBus;
    }

    public MinecraftServer getMinecraftServerInstance()
    {
        return server;
    }

    public void handleServerStarting(MinecraftServer server)
    {
        this.server = server;
        Loader.fire(new FMLServerStartingEvent(server));
    }

    public void handleServerStopping()
    {
        Loader.fire(new FMLServerStoppingEvent());
        server = null;
    }

    public void firePlayerLoggedIn(EntityPlayer player)
    {
        eventBus.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    public void firePlayerLoggedOut(EntityPlayer player)
    {
        eventBus.post(new PlayerEvent.PlayerLoggedOutEvent(player));
    }
}
