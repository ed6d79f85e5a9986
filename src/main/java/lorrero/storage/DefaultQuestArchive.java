/*
 * Reads and writes a gzip-compressed JSON quest database and converts it to and from an
 * NBTTagCompound through NBTConverter, where JSON keys carry a type suffix such as
 * "questSettings:10". read checks that the three required sections are JSON objects, then
 * readDatabase converts the data and checks the list shapes and quest IDs. readJson takes the same
 * conversion path but without gzip or the section check. write places the settings section first
 * so that readSettings can stream the archive and parse only that section.
 */
package lorrero.storage;

import lorrero.api.utils.JsonHelper;
import lorrero.api.utils.NBTConverter;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.nbt.NBTBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

public final class DefaultQuestArchive
{
    public static final String FILE_NAME = "DefaultQuests.json.gz";
    private static final String SETTINGS = "questSettings:10";
    private static final Gson GSON = new Gson();
    
    private DefaultQuestArchive()
    {
    }
    
    public static NBTTagCompound read(Path archive) throws IOException
    {
        try(BufferedReader reader = open(archive))
        {
            JsonObject database = JsonHelper.readObject(reader);
            // The sections are checked on the JSON object, before conversion, so an archive
            // without settings fails here even though readDatabase alone would accept it.
            validate(database);
            return readDatabase(database);
        }
    }
    
    /** Reads an uncompressed JSON quest database. */
    public static NBTTagCompound readJson(Path snapshot) throws IOException
    {
        try(BufferedReader reader = Files.newBufferedReader(snapshot, StandardCharsets.UTF_8))
        {
            // No validate call here, so a snapshot may omit the settings section.
            return readDatabase(JsonHelper.readObject(reader));
        }
    }
    
    private static NBTTagCompound readDatabase(JsonObject database) throws IOException
    {
        NBTTagCompound compound = NBTConverter.readTypedCompound(database);
        // Settings are optional here, but must be a compound when present
        if(compound.func_74764_b("questSettings") && !compound.func_150297_b("questSettings", 10))
        {
            throw new IOException("Quest settings must be an object");
        }
        
        NBTTagList quests = requireCompoundList(compound, "questDatabase");
        requireCompoundList(compound, "questLines");
        // Each quest needs an ID from QUEST.tryReadId, or else a questID that passes the type 99
        // check and is not negative; for example, questID -1 with no other ID throws.
        for(int i = 0; i < quests.func_74745_c(); i++)
        {
            NBTTagCompound quest = quests.func_150305_b(i);
            if(!NBTConverter.UuidValueType.QUEST.tryReadId(quest).isPresent() && (!quest.func_150297_b("questID", 99) || quest.func_74762_e("questID") < 0))
            {
                throw new IOException("Invalid quest ID at questDatabase[" + i + "]");
            }
        }
        return compound;
    }
    
    public static NBTTagCompound readSettings(Path archive) throws IOException
    {
        try(JsonReader reader = new JsonReader(open(archive)))
        {
            reader.beginObject();
            while(reader.hasNext())
            {
                // Sections before or after the settings key are skipped without being parsed.
                if(!SETTINGS.equals(reader.nextName()))
                {
                    reader.skipValue();
                    continue;
                }
                // Only the settings section is parsed; the rest of the archive is skipped
                JsonObject settings = GSON.fromJson(reader, JsonObject.class);
                // A JSON null value makes settings null, and the loop breaks into the same
                // missing-settings error.
                if(settings != null) return NBTConverter.readTypedCompound(settings);
                break;
            }
            throw new IOException("Missing settings in the default quest database");
        } catch(JsonParseException | IllegalStateException | NumberFormatException e)
        {
            // Malformed JSON, unexpected tokens and bad numbers all surface as IOException, so
            // callers handle a single failure type.
            throw new IOException("Invalid default quest database settings", e);
        }
    }
    
    /** Writes an atomically replaced gzip archive whose first section is settings. */
    public static void write(Path archive, NBTTagCompound compound) throws IOException
    {
        JsonObject database = NBTConverter.NBTtoJSON_Compound(compound, new JsonObject(), true);
        validate(database);
        JsonObject output = new JsonObject();
        // validate guarantees that the settings key exists, so remove returns a real object; it is
        // added first, and JsonObject keeps insertion order.
        output.add(SETTINGS, database.remove(SETTINGS));
        for(Map.Entry<String, JsonElement> entry : database.entrySet()) output.add(entry.getKey(), entry.getValue());
        
        Path target = archive.toAbsolutePath();
        // The temporary file is created next to the target so that the atomic move stays within
        // one directory's filesystem.
        Path temporary = Files.createTempFile(target.getParent(), target.getFileName().toString(), ".tmp");
        try
        {
            try(BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new GZIPOutputStream(Files.newOutputStream(temporary)), StandardCharsets.UTF_8)))
            {
                // The writer is closed before the move, so the gzip trailer is complete when the
                // file becomes visible under the target name.
                GSON.toJson(output, writer);
            }
            Files.move(temporary, target, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } catch(JsonParseException e)
        {
            throw new IOException("Could not write the default quest database", e);
        } finally
        {
            // After a successful move the temporary path no longer exists, so this only removes a
            // partial file left by a failed write or move.
            Files.deleteIfExists(temporary);
        }
    }
    
    private static BufferedReader open(Path archive) throws IOException
    {
        InputStream input = Files.newInputStream(archive);
        try
        {
            return new BufferedReader(new InputStreamReader(new GZIPInputStream(input), StandardCharsets.UTF_8));
        } catch(IOException e)
        {
            // If the GZIPInputStream constructor fails on a bad header, the raw stream would
            // otherwise stay open, because the caller never receives a reader to close.
            try { input.close(); } catch(IOException close) { e.addSuppressed(close); }
            throw e;
        }
    }
    
    private static void validate(JsonObject database) throws IOException
    {
        if(database == null || !isObject(database, SETTINGS) || !isObject(database, "questDatabase:9") || !isObject(database, "questLines:9"))
        {
            throw new IOException("Missing sections in the default quest database");
        }
    }
    
    private static boolean isObject(JsonObject database, String name)
    {
        JsonElement element = database.get(name);
        return element != null && element.isJsonObject();
    }
    
    private static NBTTagList requireCompoundList(NBTTagCompound compound, String name) throws IOException
    {
        NBTBase value = compound.func_74781_a(name);
        if(value instanceof NBTTagList list)
        {
            // An empty list passes whatever element type it reports, so an empty questDatabase or
            // questLines is accepted.
            if(list.func_74745_c() == 0 || list.func_150303_d() == 10) return list;
        }
        throw new IOException(name + " must contain a list of objects");
    }
}
