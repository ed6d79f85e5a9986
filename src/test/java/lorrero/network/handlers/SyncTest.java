/*
 * Checks the login sync end to end against a server in a separate process. The first login sends
 * the database's bytes, later logins reuse the client cache, and bad bytes, stored or received,
 * lead to a fresh copy. It also checks that the cache keeps its four newest files and that the
 * server rebuilds its snapshot when a setting or definition changes.
 */
package lorrero.network.handlers;

import static org.junit.jupiter.api.Assertions.*;

import lorrero.api.storage.BQ_Settings;
import lorrero.api2.utils.BQThreadedIO;
import lorrero.client.QuestDatabaseCache;
import lorrero.core.LorreRo;
import lorrero.network.PacketTypeRegistry;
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
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ResourceLocation;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SyncTest
{
    @TempDir
    Path dir;

    static void await(BooleanSupplier condition) throws InterruptedException
    {
        // Polls every 50 ms, up to 200 times (about ten seconds), then fails if the condition
        // still doesn't hold.
        for(int i = 0; i < 200 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }

    /** Logs in and waits until the client has had the given number of snapshot packets and stored what it keeps. */
    Thread login(String address, List<Boolean> received, int count) throws Exception
    {
        Thread reader = Minecraft.connect(dir.resolve("client").toFile(), "Steve", address);
        await(() -> received.size() == count);
        // Awaits an empty task queued on the disk queue, so client writes queued earlier are
        // finished.
        BQThreadedIO.DISK_IO.enqueue(() -> {}).get();
        return reader;
    }

    static void logout(Thread reader) throws InterruptedException
    {
        Minecraft.func_71410_x().field_71453_ak.close();
        // Closing the connection ends the reader thread, and joining it makes sure the session is
        // over before the next login.
        reader.join();
    }

    /** The server runs in its own process, so the client's databases are its own. */
    @Test
    void clientReceivesStoresAndReusesTheQuestDatabase() throws Exception
    {
        Path config = Files.createDirectories(dir.resolve("server/config/lorrero"));
        DefaultQuestArchive.write(config.resolve(DefaultQuestArchive.FILE_NAME), DefaultQuestArchiveTest.database(false));
        Path log = dir.resolve("server.log");
        // Runs in the same JVM and on the test's class path, with port 0, so the server picks a
        // free port and logs the address it bound.
        Process server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path"),
                MinecraftServer.class.getName(), LorreRo.class.getName(), "--dir", dir.resolve("server").toString(), "--port", "0")
                .redirectErrorStream(true).redirectOutput(log.toFile()).start();
        try
        {
            Pattern listening = Pattern.compile("listening on (127\\.0\\.0\\.1:\\d+)");
            await(() -> listening.matcher(read(log)).find());
            Matcher address = listening.matcher(read(log));
            address.find();
            Loader.load(LorreRo.class.getName(), Side.CLIENT, dir.resolve("client").toFile());
            ResourceLocation id = new ResourceLocation("lorrero:db_cache");
            Consumer<NBTTagCompound> handler = PacketTypeRegistry.INSTANCE.getClientHandler(id);
            List<Boolean> received = new CopyOnWriteArrayList<>();
            // Wraps the real db_cache handler and records, for each snapshot packet, whether it
            // carried bytes under "data".
            PacketTypeRegistry.INSTANCE.registerClientHandler(id, payload -> {
                handler.accept(payload);
                received.add(payload.func_150297_b("data", 7));
            });
            Path cache = dir.resolve("client/lorrero/cache");

            // On the first login nothing is cached, so the bytes come (true), one quest and one
            // chapter load, and one file is stored.
            logout(login(address.group(1), received, 1));
            assertEquals(List.of(true), received);
            assertEquals(1, QuestDatabase.INSTANCE.size());
            assertEquals(1, QuestLineDatabase.INSTANCE.size());
            Path stored;
            try(var files = Files.list(cache))
            {
                stored = files.findFirst().orElseThrow();
            }

            logout(login(address.group(1), received, 2));
            // On the second login the cache matches, so the packet comes without bytes (false) and
            // the quest loads from the stored file.
            assertEquals(List.of(true, false), received);
            assertEquals(1, QuestDatabase.INSTANCE.size());

            Files.write(stored, new byte[] {1, 2, 3});
            // With the stored file damaged, the server still omits the bytes (false); the client
            // can't use its copy, gets the bytes again (true) and rewrites the file.
            logout(login(address.group(1), received, 4));
            assertEquals(List.of(true, false, false, true), received);
            assertEquals(1, QuestDatabase.INSTANCE.size());
            assertTrue(Files.size(stored) > 3);

            // Received bytes that fail their hash fall back to the plain bulk sync
            Thread reader = login(address.group(1), received, 5);
            QuestDatabase.INSTANCE.readFromNBT(new NBTTagList());
            NBTTagCompound damaged = new NBTTagCompound();
            // The hash is the 64 characters of the stored file's name from index 65, paired with
            // one data byte that doesn't match it.
            damaged.func_74778_a("hash", stored.getFileName().toString().substring(65, 129));
            damaged.func_74773_a("data", new byte[] {1});
            handler.accept(damaged);
            await(() -> QuestDatabase.INSTANCE.size() == 1);
            logout(reader);
        } finally
        {
            server.destroy();
        }
    }

    @Test
    void cacheKeepsTheFourNewestFiles() throws Exception
    {
        new Minecraft(dir.toFile(), new ServerData("Server", "127.0.0.1:25565"));
        for(int i = 1; i <= 5; i++)
        {
            // Five stores, each given a modified time of i seconds, so hash(1) is the oldest and
            // hash(5) the newest.
            QuestDatabaseCache.store(hash(i), new byte[] {(byte)i});
            BQThreadedIO.DISK_IO.enqueue(() -> {}).get();
            try(var files = Files.list(dir.resolve("lorrero/cache")))
            {
                int age = i;
                files.filter(file -> file.toString().endsWith(hash(age) + ".dat")).forEach(file -> file.toFile().setLastModified(age * 1000L));
            }
        }
        // The oldest file is gone, while hash(2) to hash(5) are still found.
        assertEquals("", QuestDatabaseCache.getCachedHash(hash(1)));
        for(int i = 2; i <= 5; i++) assertEquals(hash(i), QuestDatabaseCache.getCachedHash(hash(i)));
    }

    static String hash(int i)
    {
        // 64 hex digits, zero-padded: hash(5) is 63 zeros and then 5.
        return String.format("%064x", i);
    }

    @Test
    void changedSettingOrDefinitionMakesANewSnapshot()
    {
        QuestDatabase.INSTANCE.readFromNBT(DefaultQuestArchiveTest.database(false).func_150295_c("questDatabase", 10));
        NetDatabaseCache.ServerSnapshot first = NetDatabaseCache.getServerSnapshot();
        // With settings and definitions unchanged, the very same snapshot comes back.
        assertSame(first, NetDatabaseCache.getServerSnapshot());
        BQ_Settings.noRewards = !BQ_Settings.noRewards;
        NetDatabaseCache.ServerSnapshot second = NetDatabaseCache.getServerSnapshot();
        BQ_Settings.noRewards = !BQ_Settings.noRewards;
        assertNotSame(first, second);
        NetDatabaseCache.ServerSnapshot current = NetDatabaseCache.getServerSnapshot();
        // A direct put leaves the revision counter untouched, yet it still yields a new snapshot.
        QuestDatabase.INSTANCE.put(new UUID(1, 2), new NBTTagCompound());
        assertNotSame(current, NetDatabaseCache.getServerSnapshot());
    }

    static String read(Path file)
    {
        try
        {
            return Files.readString(file);
        } catch(java.io.IOException e)
        {
            // A missing or unreadable log reads as empty, so await keeps polling until the server
            // writes it.
            return "";
        }
    }
}
