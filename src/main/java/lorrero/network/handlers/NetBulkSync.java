package lorrero.network.handlers;

import lorrero.api.network.QuestingPacket;
import lorrero.api2.utils.BQThreadedIO;
import lorrero.client.QuestDatabaseCache;
import lorrero.core.LorreRo;
import lorrero.network.PacketQuesting;
import lorrero.network.PacketTypeRegistry;
import lorrero.questing.QuestDatabase;
import lorrero.questing.QuestLineDatabase;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.PlayerEvent;

import javax.annotation.Nullable;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.util.ResourceLocation;

/**
 * The login sync: the server tells a player who logs in to reset, with the hash of its quest
 * database snapshot; the client answers with a sync request naming what it has cached, and gets
 * the snapshot through NetDatabaseCache, or the plain bulk sync of every definition.
 */
public class NetBulkSync
{
    private static final ResourceLocation ID_RESET = new ResourceLocation("lorrero:sync_reset");
    private static final ResourceLocation ID_REQUEST = new ResourceLocation("lorrero:sync_request");
    private static final ResourceLocation ID_BULK = new ResourceLocation("lorrero:sync_bulk");
    private static final NetBulkSync LISTENER = new NetBulkSync();

    public static void registerHandler()
    {
        FMLCommonHandler.instance().bus().register(LISTENER);
        PacketTypeRegistry.INSTANCE.registerServerHandler(ID_REQUEST, NetBulkSync::onServer);
        if(LorreRo.proxy.isClient())
        {
            PacketTypeRegistry.INSTANCE.registerClientHandler(ID_RESET, NetBulkSync::onReset);
            PacketTypeRegistry.INSTANCE.registerClientHandler(ID_BULK, NetBulkSync::onBulk);
        }
    }

    /** Sent once the snapshot's encoding, queued before it, has given its hash. */
    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event)
    {
        EntityPlayerMP player = (EntityPlayerMP)event.player;
        NetDatabaseCache.ServerSnapshot snapshot = NetDatabaseCache.getServerSnapshot();
        BQThreadedIO.INSTANCE.enqueue(() -> PacketQuesting.sendToPlayers(createResetPacket(true, true, snapshot.hash()), player));
    }

    /**
     * With definitions, the client clears its quests and chapters; clients keep no player progress
     * here, so progress clears nothing. The client then asks for a sync naming its cache of the hash.
     */
    public static QuestingPacket createResetPacket(boolean progress, boolean definitions, @Nullable String hash)
    {
        NBTTagCompound payload = new NBTTagCompound();
        payload.func_74757_a("definitions", definitions);
        if(hash != null) payload.func_74778_a("hash", hash);
        return new QuestingPacket(ID_RESET, payload);
    }

    private static void onReset(NBTTagCompound payload)
    {
        if(payload.func_74767_n("definitions"))
        {
            QuestDatabase.INSTANCE.readFromNBT(new NBTTagList());
            QuestLineDatabase.INSTANCE.readFromNBT(new NBTTagList());
        }
        requestSync(QuestDatabaseCache.getCachedHash(payload.func_150297_b("hash", 8) ? payload.func_74779_i("hash") : null));
    }

    /** Null asks for the plain bulk sync; any other value for the snapshot, without its bytes when they match it. */
    public static void requestSync(@Nullable String cachedHash)
    {
        NBTTagCompound payload = new NBTTagCompound();
        if(cachedHash != null) payload.func_74778_a("cachedHash", cachedHash);
        PacketQuesting.sendToServer(new QuestingPacket(ID_REQUEST, payload));
    }

    private static void onServer(NBTTagCompound payload, EntityPlayerMP player)
    {
        PacketQuesting.sendToPlayers(payload.func_150297_b("cachedHash", 8) ? NetDatabaseCache.getServerSnapshot().createSyncPacket(payload.func_74779_i("cachedHash"))
                : new QuestingPacket(ID_BULK, NetDatabaseCache.snapshotDefinitions()), player);
    }

    private static void onBulk(NBTTagCompound payload)
    {
        NetQuestSync.onClient(payload.func_74775_l("quests"));
        NetChapterSync.onClient(payload.func_74775_l("chapters"));
        LorreRo.logger.info("Quest database received in full: {} quests, {} chapters", QuestDatabase.INSTANCE.size(), QuestLineDatabase.INSTANCE.size());
    }
}
