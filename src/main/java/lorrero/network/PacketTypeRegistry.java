/*
 * Holds the two id-to-handler maps that PacketQuesting.Handler consults for each received packet,
 * one for the client and one for the server. Registering an id again replaces its handler, and
 * looking up an unknown id returns null, which the handler treats as nothing to do.
 */
package lorrero.network;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ResourceLocation;

/** The handlers of received packets by id: on the client, and on the server with the sending player. */
public class PacketTypeRegistry
{
    public static final PacketTypeRegistry INSTANCE = new PacketTypeRegistry();

    /**
     * These are concurrent maps, so registration and lookups from network threads can overlap;
     * like any ConcurrentHashMap they reject null ids and handlers.
     */
    private final Map<ResourceLocation, Consumer<NBTTagCompound>> clientHandlers = new ConcurrentHashMap<>();
    private final Map<ResourceLocation, BiConsumer<NBTTagCompound, EntityPlayerMP>> serverHandlers = new ConcurrentHashMap<>();

    public void registerClientHandler(ResourceLocation id, Consumer<NBTTagCompound> handler)
    {
        clientHandlers.put(id, handler);
    }

    public void registerServerHandler(ResourceLocation id, BiConsumer<NBTTagCompound, EntityPlayerMP> handler)
    {
        serverHandlers.put(id, handler);
    }

    public Consumer<NBTTagCompound> getClientHandler(ResourceLocation id)
    {
        return clientHandlers.get(id);
    }

    public BiConsumer<NBTTagCompound, EntityPlayerMP> getServerHandler(ResourceLocation id)
    {
        return serverHandlers.get(id);
    }
}
