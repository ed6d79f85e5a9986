package lorrero.core;

import lorrero.api.storage.BQ_Settings;
import lorrero.commands.QuestCommandRoot;
import lorrero.commands.admin.QuestCommandMigrateProgress;
import lorrero.commands.admin.QuestCommandRetryGlobalProgress;
import lorrero.commands.user.QuestCommandRecover;
import lorrero.core.proxies.CommonProxy;
import lorrero.handlers.SaveLoadHandler;
import lorrero.network.PacketQuesting;
import lorrero.network.handlers.NetBulkSync;
import lorrero.network.handlers.NetDatabaseCache;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.SidedProxy;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.event.FMLServerStartingEvent;
import cpw.mods.fml.common.event.FMLServerStoppingEvent;

import net.minecraftforge.common.config.Configuration;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(modid = LorreRo.MODID, name = "LorreRo", version = "1.0.0")
public class LorreRo
{
    public static final String MODID = "lorrero";

    @Mod.Instance(MODID)
    public static LorreRo instance;

    @SidedProxy(clientSide = "lorrero.core.proxies.ClientProxy", serverSide = "lorrero.core.proxies.CommonProxy")
    public static CommonProxy proxy;

    public static Logger logger = LogManager.getLogger(MODID);

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event)
    {
        Configuration config = new Configuration(event.getSuggestedConfigurationFile());
        BQ_Settings.noRewards = config.getBoolean("noRewards", Configuration.CATEGORY_GENERAL, false, "Leave quest rewards out of what clients receive");
        BQ_Settings.loginDatabaseCache = config.getBoolean("loginDatabaseCache", Configuration.CATEGORY_GENERAL, true,
                "Keep the quest database received at login on disk and reuse it");
        if(config.hasChanged()) config.save();
        FMLCommonHandler.instance().bus().register(SaveLoadHandler.INSTANCE);
        PacketQuesting.registerChannel();
        NetBulkSync.registerHandler();
        NetDatabaseCache.registerHandler();
    }

    @Mod.EventHandler
    public void serverStarting(FMLServerStartingEvent event)
    {
        SaveLoadHandler.INSTANCE.loadDatabases(event.getServer());
        event.registerServerCommand(new QuestCommandRoot("lorrero_admin", 2, new QuestCommandMigrateProgress(), new QuestCommandRetryGlobalProgress()));
        event.registerServerCommand(new QuestCommandRoot("lorrero_user", 0, new QuestCommandRecover()));
    }

    @Mod.EventHandler
    public void serverStopping(FMLServerStoppingEvent event)
    {
        SaveLoadHandler.INSTANCE.unloadDatabases();
    }
}
