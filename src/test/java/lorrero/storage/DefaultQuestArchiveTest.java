/*
 * Tests that DefaultQuestArchive writes a quest database to a file and reads it back unchanged,
 * reads the settings on their own, reads a plain typed-JSON snapshot, and refuses to write a
 * database with no settings. The database helper builds a fixed database of one quest and one
 * chapter. The json helper turns tag trees into Gson objects so that two trees compare by content.
 */
package lorrero.storage;

import static org.junit.jupiter.api.Assertions.*;

import lorrero.api.utils.NBTConverter;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class DefaultQuestArchiveTest
{
    /**
     * JUnit gives each test a fresh temporary folder, so archives written here don't outlive the
     * test.
     */
    @TempDir
    Path dir;

    /** A database of one quest and one chapter, the quest global when asked. */
    public static NBTTagCompound database(boolean globalQuest)
    {
        NBTTagCompound quest = NBTConverter.UuidValueType.QUEST.writeId(new UUID(1, 2));
        NBTTagCompound properties = new NBTTagCompound();
        properties.func_74757_a("isGlobal", globalQuest);
        quest.func_74782_a("properties", properties);
        NBTTagList quests = new NBTTagList();
        quests.func_74742_a(quest);
        NBTTagList lines = new NBTTagList();
        lines.func_74742_a(NBTConverter.UuidValueType.QUEST_LINE.writeId(new UUID(3, 4)));
        NBTTagCompound settings = new NBTTagCompound();
        settings.func_74778_a("version", "1.0");
        NBTTagCompound database = new NBTTagCompound();
        database.func_74782_a("questDatabase", quests);
        database.func_74782_a("questLines", lines);
        database.func_74782_a("questSettings", settings);
        return database;
    }

    /**
     * Gson's JsonObject equality is by content, so converting both tags lets assertEquals compare
     * whole NBT trees.
     */
    static JsonObject json(NBTTagCompound tag)
    {
        return NBTConverter.NBTtoJSON_Compound(tag, new JsonObject(), true);
    }

    @Test
    void writtenArchiveReadsBack() throws IOException
    {
        Path archive = dir.resolve(DefaultQuestArchive.FILE_NAME);
        DefaultQuestArchive.write(archive, database(true));
        assertEquals(json(database(true)), json(DefaultQuestArchive.read(archive)));
        assertEquals("1.0", DefaultQuestArchive.readSettings(archive).func_74779_i("version"));

        Path plain = dir.resolve("snapshot.json");
        // Each key carries a standard NBT type id after its colon (9 list, 10 compound, 3 int),
        // and "0:10" is the list's first element as a compound.
        Files.writeString(plain, "{\"questDatabase:9\": {\"0:10\": {\"questID:3\": 4}}, \"questLines:9\": {}}");
        assertEquals(4, DefaultQuestArchive.readJson(plain).func_150295_c("questDatabase", 10).func_150305_b(0).func_74762_e("questID"));

        NBTTagCompound missing = database(true);
        missing.func_82580_o("questSettings");
        // Removing questSettings from an otherwise complete database must make write fail.
        assertThrows(IOException.class, () -> DefaultQuestArchive.write(archive, missing));
    }
}
