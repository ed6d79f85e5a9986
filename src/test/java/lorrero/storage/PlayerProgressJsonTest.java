/*
 * Tests PlayerProgressJson, which writes one player's quest progress list as JSON and reads it
 * back. The first test writes two quests and reads the whole text back, comparing it with the
 * input through NBTConverter's typed JSON. The first quest was completed and claimed by PLAYER and
 * has one hunt task; its compact form is also checked. The second quest was completed by another
 * owner. The second test reads an old typed-NBT record whose quest id is a number, expecting the
 * id to become a UUID and the result to ask for a rewrite, and expects a record of version 2 to be
 * refused.
 */
package lorrero.storage;

import static org.junit.jupiter.api.Assertions.*;

import lorrero.api.utils.NBTConverter;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.UUID;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

import org.junit.jupiter.api.Test;

public class PlayerProgressJsonTest
{
    public static final UUID PLAYER = UUID.fromString("0f0e0d0c-0b0a-4908-8706-050403020100");

    /**
     * Builds a quest record: the quest's id is written by NBTConverter, and there is one
     * completion by owner, claimed, at timestamp 1234.
     */
    public static NBTTagCompound completedQuest(UUID quest, UUID owner)
    {
        NBTTagCompound completion = new NBTTagCompound();
        completion.func_74778_a("uuid", owner.toString());
        completion.func_74772_a("timestamp", 1234L);
        completion.func_74757_a("claimed", true);
        NBTTagList completed = new NBTTagList();
        completed.func_74742_a(completion);
        NBTTagCompound record = NBTConverter.UuidValueType.QUEST.writeId(quest);
        record.func_74782_a("completed", completed);
        return record;
    }

    /**
     * Serialises the list for PLAYER and returns the JSON text.
     */
    public static String write(NBTTagList progress) throws IOException
    {
        StringWriter out = new StringWriter();
        PlayerProgressJson.write(new JsonWriter(out), progress, PLAYER);
        return out.toString();
    }

    @Test
    void writtenProgressReadsBackCompactOrTyped() throws IOException
    {
        NBTTagList progress = new NBTTagList();
        progress.func_74742_a(completedQuest(new UUID(0, 7), PLAYER));
        NBTTagCompound task = new NBTTagCompound();
        task.func_74768_a("index", 0);
        task.func_74778_a("taskID", "bq_standard:hunt");
        NBTTagCompound row = new NBTTagCompound();
        row.func_74778_a("uuid", PLAYER.toString());
        row.func_74768_a("value", 3);
        NBTTagList rows = new NBTTagList();
        rows.func_74742_a(row);
        task.func_74782_a("userProgress", rows);
        NBTTagList tasks = new NBTTagList();
        tasks.func_74742_a(task);
        // Attaches the task to the first quest, so that its completion and its task row both
        // belong to PLAYER.
        progress.func_150305_b(0).func_74782_a("tasks", tasks);
        // Adds a second quest, completed by a random owner rather than PLAYER.
        progress.func_74742_a(completedQuest(UUID.randomUUID(), UUID.randomUUID()));

        String json = write(progress);
        JsonObject quests = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("quests");
        // Quest new UUID(0, 7) is expected under the key ~7, with its claimed completion's
        // timestamp 1234 as claimedAt.
        assertEquals(1234, quests.getAsJsonObject("~7").get("claimedAt").getAsLong());
        // Task 0 is expected as a three-element array ending in PLAYER's value 3.
        assertEquals("[0,0,3]", quests.getAsJsonObject("~7").getAsJsonObject("tasks").get("0").toString());
        // Skipping one entry reaches the second quest, because Gson keeps the written key order;
        // that quest must keep a data member.
        assertTrue(quests.entrySet().stream().skip(1).findFirst().get().getValue().getAsJsonObject().has("data"));

        PlayerProgressJson.ReadResult read = PlayerProgressJson.readRecord(new StringReader(json), PLAYER);
        assertFalse(read.needsRewrite());
        // Each list is wrapped in a compound because the typed-JSON conversion takes a compound.
        assertEquals(NBTConverter.NBTtoJSON_Compound(wrap(progress), new JsonObject(), true),
                NBTConverter.NBTtoJSON_Compound(wrap(read.progress()), new JsonObject(), true));
    }

    static NBTTagCompound wrap(NBTTagList list)
    {
        NBTTagCompound tag = new NBTTagCompound();
        tag.func_74782_a("list", list);
        return tag;
    }

    @Test
    void numericQuestIdIsUpgradedAndOtherVersionsAreRefused() throws IOException
    {
        // Old typed-NBT form: a questProgress list holding one quest whose questID is the int 5.
        String legacy = "{\"questProgress:9\": {\"0:10\": {\"questID:3\": 5}}}";
        PlayerProgressJson.ReadResult read = PlayerProgressJson.readRecord(new StringReader(legacy), PLAYER);
        assertTrue(read.needsRewrite());
        // The numeric id 5 must come back as new UUID(0, 5), and the old questID key must be gone.
        assertEquals(new UUID(0, 5), NBTConverter.UuidValueType.QUEST.tryReadId(read.progress().func_150305_b(0)).orElseThrow());
        assertFalse(read.progress().func_150305_b(0).func_74764_b("questID"));

        // A record whose version is 2 must be refused rather than read.
        assertThrows(PlayerProgressJson.UnsupportedVersionException.class,
                () -> PlayerProgressJson.readRecord(new StringReader("{\"version\": 2, \"quests\": {}}"), PLAYER));
    }
}
