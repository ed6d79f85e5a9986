/*
 * Starts a real server in a temporary folder and checks what starting it loads from config/lorrero
 * and config/lorrero.cfg, and that stopping it clears the quests. Other tests that need a running
 * server reuse startServer.
 */
package lorrero.core;

import static org.junit.jupiter.api.Assertions.*;

import lorrero.api.storage.BQ_Settings;
import lorrero.questing.QuestDatabase;
import lorrero.questing.QuestLineDatabase;
import lorrero.storage.DefaultQuestArchive;
import lorrero.storage.DefaultQuestArchiveTest;

import cpw.mods.fml.common.Loader;
import cpw.mods.fml.relauncher.Side;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class StartTest
{
    /** Loads the mod as the host does and starts a server in the folder, on a free port. */
    public static MinecraftServer startServer(Path dir, boolean dedicated) throws Exception
    {
        Loader.load(LorreRo.class.getName(), Side.SERVER, dir.toFile());
        MinecraftServer server = new MinecraftServer(dir.toFile(), dedicated);
        // Port 0 lets the operating system choose a free port, so runs don't collide on a fixed
        // one.
        server.start(0);
        return server;
    }

    @Test
    void serverStartingLoadsDefaultQuestsAndSettings(@TempDir Path dir) throws Exception
    {
        Path config = Files.createDirectories(dir.resolve("config/lorrero"));
        DefaultQuestArchive.write(config.resolve(DefaultQuestArchive.FILE_NAME), DefaultQuestArchiveTest.database(false));
        // Only noRewards is set in the config file; everything else is left to its default.
        Files.writeString(dir.resolve("config/lorrero.cfg"), "general {\n    B:noRewards=true\n}\n");
        MinecraftServer server = startServer(dir, true);
        try
        {
            assertTrue(BQ_Settings.noRewards);
            // The file never sets loginDatabaseCache, so this is its default, which server start
            // also writes back into the config.
            assertTrue(BQ_Settings.loginDatabaseCache);
            // The archive written above holds exactly quest (1, 2) and chapter (3, 4).
            assertEquals(List.of(new UUID(1, 2)), List.copyOf(QuestDatabase.INSTANCE.keySet()));
            assertEquals(List.of(new UUID(3, 4)), QuestLineDatabase.INSTANCE.getStoredOrder());
            assertTrue(Files.readString(dir.resolve("config/lorrero.cfg")).contains("B:loginDatabaseCache=true"));
        } finally
        {
            server.stop();
        }
        // Stopping the server empties the shared quest database, so later tests start from
        // nothing.
        assertTrue(QuestDatabase.INSTANCE.isEmpty());
    }
}
