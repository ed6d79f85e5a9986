/*
 * Drives the admin and user commands against a real server and reads their replies through a test
 * player's chat. It then checks the file-name rule for progress files and the reuse of the global
 * quest index's checkpoint. Each test gets a fresh temporary folder and starts its own server, and
 * stop shuts that server down afterward, so no server outlives its test.
 */
package lorrero.handlers;

import static lorrero.storage.PlayerProgressJsonTest.completedQuest;
import static org.junit.jupiter.api.Assertions.*;

import lorrero.core.StartTest;
import lorrero.storage.DefaultQuestArchive;
import lorrero.storage.DefaultQuestArchiveTest;
import lorrero.storage.PlayerProgressJsonTest;

import com.mojang.authlib.GameProfile;

import cpw.mods.fml.common.FMLCommonHandler;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.IChatComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandsTest
{
    static final UUID QUEST = new UUID(1, 2);
    /**
     * A progress file with no version field and an int quest id: the old form that migration
     * converts and that the global load accepts.
     */
    static final String UNVERSIONED = "{\"questProgress:9\": {\"0:10\": {\"questID:3\": 5}}}";

    @TempDir
    Path dir;
    MinecraftServer server;
    /**
     * Filled by Player.func_145747_a with each chat line's text; run and the tests take lines from
     * it in order.
     */
    final BlockingQueue<String> chat = new LinkedBlockingQueue<>();

    /** A player whose chat the test reads. */
    class Player extends EntityPlayerMP
    {
        Player(String name)
        {
            // The id comes from the name's bytes, so two Players with the same name, such as
            // admin, share one id.
            super(new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name));
        }

        @Override
        public void func_145747_a(IChatComponent message)
        {
            chat.add(message.func_150260_c());
        }
    }

    Path progress(UUID player) throws IOException
    {
        // Each player's progress lives in world/lorrero/QuestProgress as <uuid>.json, and the
        // folder is created if missing.
        return Files.createDirectories(dir.resolve("world/lorrero/QuestProgress")).resolve(player + ".json");
    }

    /** A server whose one quest, (1, 2), is global. */
    void start(boolean dedicated) throws Exception
    {
        Path config = Files.createDirectories(dir.resolve("config/lorrero"));
        DefaultQuestArchive.write(config.resolve(DefaultQuestArchive.FILE_NAME), DefaultQuestArchiveTest.database(true));
        server = StartTest.startServer(dir, dedicated);
    }

    String run(Player player, String command) throws InterruptedException
    {
        server.func_71187_D().func_71556_a(player, command);
        // Waits up to ten seconds for the next reply line; if none came, it returns null and the
        // caller's assertion fails.
        return chat.poll(10, TimeUnit.SECONDS);
    }

    @AfterEach
    void stop()
    {
        if(server != null) server.stop();
    }

    @Test
    void migrateProgressConvertsOldFiles() throws Exception
    {
        start(false);
        Path old = progress(UUID.randomUUID());
        Files.writeString(old, UNVERSIONED);
        // This file is already at version 3 and counts as current; the third file is broken JSON
        // and fails.
        Files.writeString(progress(UUID.randomUUID()), "{\"version\": 3, \"taskTypes\": [], \"quests\": {}}");
        Path broken = progress(UUID.randomUUID());
        Files.writeString(broken, "{");
        assertEquals("Migrating saved quest progress...", run(new Player("admin"), "lorrero_admin migrateprogress"));
        assertEquals("Progress migration finished: 1 converted, 1 already current, 1 failed", chat.poll(10, TimeUnit.SECONDS));
        // The line after the summary names the broken file, followed by its error.
        assertTrue(chat.poll(10, TimeUnit.SECONDS).startsWith(broken.getFileName() + ": "));
        assertTrue(Files.readString(old).contains("\"version\": 3"));
    }

    @Test
    void retryGlobalProgressFailsUntilTheFileIsMended() throws Exception
    {
        start(true);
        Path file = progress(UUID.randomUUID());
        // One broken player file makes the global load fail; rewriting it with valid old-form data
        // lets the retry succeed.
        Files.writeString(file, "{");
        Player admin = new Player("admin");
        assertEquals("Global quest progress could not be loaded; see the server log", run(admin, "lorrero_admin retryglobalprogress"));
        Files.writeString(file, UNVERSIONED);
        assertEquals("Global quest progress is loaded", run(admin, "lorrero_admin retryglobalprogress"));
    }

    @Test
    void recoverRestoresCompletionsFromAnotherPlayersFile() throws Exception
    {
        start(true);
        Player member = new Player("member");
        NBTTagList party = new NBTTagList();
        // The PLAYER file holds a completion of QUEST by member. Member's first recover finds it,
        // and the second, with it already restored, finds none.
        party.func_74742_a(completedQuest(QUEST, member.func_146103_bH().getId()));
        Files.writeString(progress(PlayerProgressJsonTest.PLAYER), PlayerProgressJsonTest.write(party));
        FMLCommonHandler.instance().firePlayerLoggedIn(member);
        assertEquals("Recovered 1 quest completions from your party", run(member, "lorrero_user recover"));
        assertEquals("Recovered 0 quest completions from your party", run(member, "lorrero_user recover"));

        Player stranger = new Player("stranger");
        FMLCommonHandler.instance().firePlayerLoggedIn(stranger);
        // stranger appears in no file, which gets its own reply.
        assertEquals("No other player's progress holds yours; there is nothing to recover", run(stranger, "lorrero_user recover"));
    }

    @Test
    void dispatchWithoutAKnownSubCommandIsAUsageError() throws Exception
    {
        start(true);
        assertEquals("Usage: /lorrero_admin <migrateprogress|retryglobalprogress>", run(new Player("admin"), "lorrero_admin"));
        assertEquals("Usage: /lorrero_user <recover>", run(new Player("admin"), "lorrero_user bogus"));
    }

    @Test
    void playerIdAcceptsCanonicalNamesOnly()
    {
        UUID id = UUID.randomUUID();
        assertEquals(id, SaveLoadHandler.playerId(Path.of(id + ".json")));
        // Only the lowercase canonical UUID followed by .json names a player file.
        assertNull(SaveLoadHandler.playerId(Path.of(id.toString().toUpperCase() + ".json")));
        assertNull(SaveLoadHandler.playerId(Path.of(id + ".txt")));
        assertNull(SaveLoadHandler.playerId(Path.of("player.json")));
    }

    @Test
    void checkpointIsReusedAcrossARestartAndRefusedWhenDamaged() throws Exception
    {
        Path file = progress(PlayerProgressJsonTest.PLAYER);
        NBTTagList own = new NBTTagList();
        own.func_74742_a(completedQuest(QUEST, PlayerProgressJsonTest.PLAYER));
        Files.writeString(file, PlayerProgressJsonTest.write(own));
        GlobalQuestIndex index = new GlobalQuestIndex(file.getParent());
        index.collect(Set.of(QUEST), Set.of(), null);
        index.save(Set.of());
        // The file changes but keeps its size and time, so only a reused row can still read it
        FileTime modified = Files.getLastModifiedTime(file);
        Files.writeString(file, "x".repeat((int)Files.size(file)));
        Files.setLastModifiedTime(file, modified);

        NBTTagList entries = new NBTTagList();
        GlobalQuestIndex restarted = new GlobalQuestIndex(file.getParent());
        restarted.collect(Set.of(QUEST), Set.of(), entries);
        // One entry, though the file now holds only x characters, shows the saved row was reused
        // and the file not parsed.
        assertEquals(1, entries.func_74745_c());
        restarted.save(Set.of());
        // This resolves to world/lorrero/GlobalQuestProgress.dat, next to the QuestProgress
        // folder; with three bytes written there, a fresh index's collect throws IOException.
        Files.write(file.resolveSibling("../GlobalQuestProgress.dat").normalize(), new byte[] {1, 2, 3});
        assertThrows(IOException.class, () -> new GlobalQuestIndex(file.getParent()).collect(Set.of(QUEST), Set.of(), new NBTTagList()));
    }
}
