/*
 * Converts a player's quest progress between an NBT quest list and a versioned JSON file,
 * favouring a compact layout when every record belongs to that player. Reading accepts three
 * layouts: an unversioned typed NBT dump, a versioned wrapper around typed NBT, and the compact
 * form keyed by quest ID, with task types indexed through a shared taskTypes table. After reading,
 * finishRead upgrades numeric quest IDs and reports whether the file should be rewritten. Writing
 * first scans every quest to build the type table and detect ID clashes. It then emits each quest
 * or task compactly when compactQuest and compactTask accept it, and as typed NBT otherwise.
 */
package lorrero.storage;

import lorrero.api.utils.JsonHelper;
import lorrero.api.utils.NBTConverter;
import lorrero.api.utils.UuidConverter;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.nbt.NBTTagString;

public final class PlayerProgressJson
{
    /**
     * Only files carrying exactly this version are read, and every file written carries it.
     */
    private static final int VERSION = 3;
    private static final String INDENT = "  ";

    /**
     * Allowed key sets: a record with any key outside its set is written as typed NBT rather than
     * compactly.
     */
    private static final Set<String> QUEST_KEYS = keys("questID", "questIDHigh", "questIDLow", "completed", "tasks");
    private static final Set<String> COMPLETION_KEYS = keys("uuid", "timestamp", "claimed");
    private static final Set<String> TASK_KEYS = keys("taskID", "index", "completeUsers", "userProgress");

    /**
     * Task types are grouped by the shape of their compact counter: an int array for these, a long
     * for XP_TASK and an int for INTEGER_TASKS. COMPLETION_TASKS have no counter, so any progress
     * row on them forces typed output.
     */
    private static final Set<String> ARRAY_TASKS = keys(
            "bq_standard:retrieval",
            "bq_standard:optional_retrieval",
            "bq_standard:crafting",
            "bq_standard:fluid",
            "bq_standard:block_break");
    private static final Set<String> INTEGER_TASKS = keys("bq_standard:hunt", "bq_standard:interact_item", "bq_standard:interact_entity");
    private static final String XP_TASK = "bq_standard:xp";
    private static final Set<String> COMPLETION_TASKS = keys("bq_standard:checkbox", "bq_standard:location", "bq_standard:meeting", "bq_standard:scoreboard");

    private PlayerProgressJson() { }

    /**
     * Every RuntimeException from Gson, number parsing or exact conversion is rewrapped as an
     * IOException with the same message, so callers see one failure type. The player UUID becomes
     * the owner of every completion and progress row rebuilt from compact data.
     */
    public static ReadResult readRecord(Reader reader, UUID player) throws IOException
    {
        try {
            JsonObject data = JsonHelper.readObject(reader);
            // Unversioned files hold the old typed NBT layout and are rewritten on the next save
            if (!data.has("version")) {
                return finishRead(readTyped(data), true);
            }
            int version = integer(data.get("version"));
            if (version != VERSION) {
                // Being an IOException, this passes the RuntimeException handler unchanged, so
                // callers can tell an unknown version apart from a corrupt file.
                throw new UnsupportedVersionException(version);
            }
            if (data.has("data")) {
                // The typed wrapper must hold exactly version and data; any extra field rejects
                // the file.
                require(data.entrySet().size() == 2, "invalid typed progress fields");
                return finishRead(readTyped(data.getAsJsonObject("data")), false);
            }
            require(data.entrySet().size() == 3 && data.has("taskTypes") && data.has("quests"), "invalid progress fields");

            // The position of each name in taskTypes is the number stored as the first element of
            // every compact task tuple.
            List<String> types = new ArrayList<>();
            for (JsonElement type : data.getAsJsonArray("taskTypes")) {
                require(type.isJsonPrimitive() && type.getAsJsonPrimitive().isString(), "invalid task type");
                types.add(type.getAsString());
            }

            NBTTagList result = new NBTTagList();
            String owner = player.toString();
            for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("quests").entrySet()) {
                // Quests are appended in the JSON object's key order; a value that is not an
                // object throws from getAsJsonObject, and the catch below turns that into an
                // IOException.
                result.func_74742_a(readQuest(entry.getKey(), entry.getValue().getAsJsonObject(), types, owner));
            }
            return finishRead(result, false);
        } catch (RuntimeException failure) {
            throw new IOException("Invalid player quest progress: " + failure.getMessage(), failure);
        }
    }

    /**
     * needsRewrite starts as whether the source layout is outdated and is also set once any quest
     * still carries only a numeric ID.
     */
    private static ReadResult finishRead(NBTTagList progress, boolean needsRewrite) throws IOException
    {
        // Numeric quest IDs without a UUID are converted to their legacy UUID form
        for (int index = 0; index < progress.func_74745_c(); index++) {
            NBTTagCompound quest = progress.func_150305_b(index);
            // Skips quests without an int questID and quests for which the QUEST UUID reader
            // already finds an ID, so only purely numeric records are upgraded.
            if (!quest.func_150297_b("questID", 3) || NBTConverter.UuidValueType.QUEST.tryReadId(quest).isPresent()) {
                continue;
            }
            int legacyId = quest.func_74762_e("questID");
            // Negative IDs fail the whole read rather than being converted, e.g. questID -1.
            require(legacyId >= 0, "invalid numeric quest ID: " + legacyId);
            NBTConverter.UuidValueType.QUEST.writeId(UuidConverter.convertLegacyId(legacyId), quest);
            // The numeric field is dropped after the UUID is written, so the record keeps only the
            // UUID form and questId later yields its UUID key.
            quest.func_82580_o("questID");
            needsRewrite = true;
        }
        return new ReadResult(progress, needsRewrite);
    }

    private static NBTTagList readTyped(JsonObject data) throws IOException
    {
        // The suffixed key takes precedence when present, but the converted compound must still
        // expose the list under plain questProgress, as the check below requires.
        String listKey = data.has("questProgress:9") ? "questProgress:9" : "questProgress";
        for (Map.Entry<String, JsonElement> field : data.entrySet()) {
            if (!listKey.equals(field.getKey())) {
                throw new IOException("Unexpected player progress field $." + field.getKey());
            }
        }
        JsonElement value = data.get(listKey);
        require(value != null && (value.isJsonObject() || value.isJsonArray()), "missing progress list");
        // The raw JSON count is taken before conversion so that records lost during conversion are
        // caught, e.g. 5 JSON records that convert to 4 compounds fail the count check.
        int recordCount = value.isJsonObject() ? value.getAsJsonObject().entrySet().size() : value.getAsJsonArray().size();

        NBTTagCompound typed = NBTConverter.readTypedCompound(data);
        // isOptionalList alone accepts a missing key, so presence is checked separately.
        require(isOptionalList(typed, "questProgress", 10) && typed.func_74764_b("questProgress"), "invalid typed progress list");
        NBTTagList progress = typed.func_150295_c("questProgress", 10);
        require(progress.func_74745_c() == recordCount, "invalid typed quest record");
        return progress;
    }

    /**
     * The key is decoded into ID fields and re-encoded through questId, and requiring the round
     * trip to match rejects non-canonical keys: '007' decodes to questID 7 but re-encodes as '7'
     * and fails.
     */
    private static NBTTagCompound readQuest(String id, JsonObject record, List<String> types, String owner) throws IOException
    {
        NBTTagCompound quest = new NBTTagCompound();
        writeQuestId(id, quest);
        require(id.equals(questId(quest)), "invalid quest ID");

        // A typed quest replaces the compact record entirely; only its own ID is checked against
        // the key.
        if (record.has("data")) {
            require(record.entrySet().size() == 1, "invalid typed quest fields");
            NBTTagCompound typed = NBTConverter.readTypedCompound(record.getAsJsonObject("data"));
            require(id.equals(questId(typed)), "typed quest ID does not match key");
            return typed;
        }
        // The writer emits at most one completion, under claimedAt when claimed and completedAt
        // otherwise, so both keys together are contradictory.
        require(!record.has("completedAt") || !record.has("claimedAt"), "conflicting completion state");

        for (Map.Entry<String, JsonElement> entry : record.entrySet()) {
            switch (entry.getKey()) {
                case "completedAt", "claimedAt" -> {
                    NBTTagCompound completion = new NBTTagCompound();
                    completion.func_74778_a("uuid", owner);
                    // Rebuilt completions always belong to the file's player, mirroring
                    // compactQuest, which only compacts completions owned by that player.
                    completion.func_74772_a("timestamp", wholeNumber(entry.getValue()));
                    completion.func_74757_a("claimed", entry.getKey().equals("claimedAt"));
                    NBTTagList completed = new NBTTagList();
                    completed.func_74742_a(completion);
                    quest.func_74782_a("completed", completed);
                }
                case "tasks" -> {
                    NBTTagList tasks = new NBTTagList();
                    for (Map.Entry<String, JsonElement> task : entry.getValue().getAsJsonObject().entrySet()) {
                        // Task keys must be canonical decimal ints: '01' parses to 1 but
                        // re-encodes as '1' and is rejected, and a non-numeric key throws
                        // NumberFormatException, which readRecord rewraps.
                        int index = Integer.parseInt(task.getKey());
                        require(Integer.toString(index).equals(task.getKey()), "invalid task index");
                        tasks.func_74742_a(readTask(index, task.getValue(), types, owner));
                    }
                    quest.func_74782_a("tasks", tasks);
                }
                default -> throw new IOException("Unknown compact quest field");
            }
        }
        return quest;
    }

    /**
     * An object entry is a typed task that must agree with its key and carry a taskID. An array
     * entry is a compact tuple, rebuilt into the NBT shape compactTask accepts, with the file's
     * player as sole completer and progress owner.
     */
    private static NBTTagCompound readTask(int index, JsonElement entry, List<String> types, String owner) throws IOException
    {
        if (entry.isJsonObject()) {
            NBTTagCompound task = NBTConverter.readTypedCompound(entry.getAsJsonObject());
            require(task.func_150297_b("index", 3) && task.func_74762_e("index") == index, "typed task index does not match key");
            require(task.func_150297_b("taskID", 8), "typed task is missing type");
            return task;
        }
        // Compact tuple: [type index, completed flag, optional counters]
        JsonArray tuple = entry.getAsJsonArray();
        require(tuple.size() >= 2 && tuple.size() <= 3, "invalid task tuple");
        // An out-of-range type index throws IndexOutOfBoundsException, which readRecord turns into
        // an IOException.
        String type = types.get(integer(tuple.get(0)));
        require(isKnownTask(type), "unknown compact task type");

        int done = integer(tuple.get(1));
        // The writer stores the completeUsers count here, which compactTask limits to 0 or 1, so
        // any other value marks a damaged file.
        require(done == 0 || done == 1, "invalid task completion state");
        NBTTagCompound task = new NBTTagCompound();
        task.func_74768_a("index", index);
        task.func_74778_a("taskID", type);
        if (done == 1) {
            NBTTagList completed = new NBTTagList();
            completed.func_74742_a(new NBTTagString(owner));
            task.func_74782_a("completeUsers", completed);
        }

        // The third element exists only when the task had a progress row, and its shape follows
        // the type groups: tuple [0, 0, [3, 0]], with type 0 a retrieval task, yields a row with
        // uuid and data {3, 0}.
        if (tuple.size() == 3) {
            NBTTagCompound progress = new NBTTagCompound();
            progress.func_74778_a("uuid", owner);
            if (ARRAY_TASKS.contains(type)) {
                JsonArray array = tuple.get(2).getAsJsonArray();
                int[] counters = new int[array.size()];
                for (int i = 0; i < counters.length; i++) {
                    counters[i] = integer(array.get(i));
                }
                progress.func_74783_a("data", counters);
            } else if (XP_TASK.equals(type)) {
                progress.func_74772_a("value", wholeNumber(tuple.get(2)));
            } else {
                // write never gives completion-only types a counter, so a counter on them is
                // rejected here.
                require(INTEGER_TASKS.contains(type), "unexpected task counters");
                progress.func_74768_a("value", integer(tuple.get(2)));
            }
            NBTTagList progressList = new NBTTagList();
            progressList.func_74742_a(progress);
            task.func_74782_a("userProgress", progressList);
        }
        return task;
    }

    /**
     * Works in two passes. The first validates IDs and collects task types in first-seen order for
     * taskTypes; the second writes quests in input order. Indent is cleared inside the type array
     * and each quest so they land on one line, then restored.
     */
    public static void write(JsonWriter writer, NBTTagList progress, UUID player) throws IOException
    {
        String owner = player.toString();
        Map<String, NBTTagCompound> quests = new LinkedHashMap<>();
        Map<String, Integer> types = new LinkedHashMap<>();

        for (int i = 0; i < progress.func_74745_c(); i++) {
            NBTTagCompound quest = progress.func_150305_b(i);
            String id = questId(quest);
            // Missing or duplicate quest IDs fall back to writing the whole list as typed NBT
            if (id == null || quests.put(id, quest) != null) {
                NBTTagCompound legacy = new NBTTagCompound();
                legacy.func_74782_a("questProgress", progress);
                writer.beginObject();
                writer.name("version").value(VERSION);
                writer.name("data");
                NBTConverter.NBTtoJSON_Compound(legacy, writer, true);
                writer.endObject();
                return;
            }
            if (!compactQuest(quest, owner)) continue;
            NBTTagList tasks = quest.func_150295_c("tasks", 10);
            for (int taskIndex = 0; taskIndex < tasks.func_74745_c(); taskIndex++) {
                NBTTagCompound task = tasks.func_150305_b(taskIndex);
                // Only tasks written as tuples need a type index. computeIfAbsent assigns size()
                // at insertion, so indices run 0, 1, 2 in first-seen order, matching array
                // positions in taskTypes.
                if (compactTask(task, owner) && hasTaskProgress(task)) {
                    types.computeIfAbsent(task.func_74779_i("taskID"), unused -> types.size());
                }
            }
        }

        writer.setIndent(INDENT);
        writer.beginObject();
        writer.name("version").value(VERSION);
        writer.name("taskTypes").beginArray();
        writer.setIndent("");
        for (String type : types.keySet()) {
            writer.value(type);
        }
        writer.endArray();

        writer.setIndent(INDENT);
        writer.name("quests").beginObject();
        for (Map.Entry<String, NBTTagCompound> entry : quests.entrySet()) {
            writeQuest(writer, entry.getKey(), entry.getValue(), types, owner);
        }
        writer.endObject();
        writer.endObject();
    }

    /**
     * A compact quest with no completion and no saved task is omitted entirely, so quests without
     * progress leave no trace in the file. A typed quest is written in full, including the ID
     * fields readQuest checks against the key.
     */
    private static void writeQuest(JsonWriter writer, String id, NBTTagCompound quest, Map<String, Integer> types, String owner) throws IOException
    {
        boolean compact = compactQuest(quest, owner);
        NBTTagList tasks = quest.func_150295_c("tasks", 10);
        NBTTagList completed = quest.func_150295_c("completed", 10);
        if (compact && completed.func_74745_c() == 0 && !hasSavedTasks(tasks, owner)) return;

        writer.name(id).beginObject();
        writer.setIndent("");
        if (!compact) {
            writer.name("data");
            NBTConverter.NBTtoJSON_Compound(quest, writer, true);
        } else {
            // compactQuest already limited completions to one; only its timestamp and claimed flag
            // are written, the uuid being implied by the file's player.
            if (completed.func_74745_c() == 1) {
                NBTTagCompound completion = completed.func_150305_b(0);
                writer.name(completion.func_74767_n("claimed") ? "claimedAt" : "completedAt").value(completion.func_74763_f("timestamp"));
            }
            if (hasSavedTasks(tasks, owner)) {
                writer.name("tasks").beginObject();
                for (int i = 0; i < tasks.func_74745_c(); i++) {
                    writeTask(writer, tasks.func_150305_b(i), types, owner);
                }
                writer.endObject();
            }
        }
        writer.endObject();
        writer.setIndent(INDENT);
    }

    private static void writeTask(JsonWriter writer, NBTTagCompound task, Map<String, Integer> types, String owner) throws IOException
    {
        boolean compact = compactTask(task, owner);
        if (compact && !hasTaskProgress(task)) return;
        writer.name(Integer.toString(task.func_74762_e("index")));
        if (!compact) {
            NBTConverter.NBTtoJSON_Compound(task, writer, true);
            return;
        }

        String type = task.func_74779_i("taskID");
        writer.beginArray();
        writer.value(types.get(type));
        // The completeUsers count, 0 or 1 after compactTask, doubles as the completion flag
        // readTask expects.
        writer.value(task.func_150295_c("completeUsers", 8).func_74745_c());
        NBTTagList data = task.func_150295_c("userProgress", 10);
        // Without a progress row the tuple stays at two elements, which readTask accepts.
        if (data.func_74745_c() == 1) {
            NBTTagCompound row = data.func_150305_b(0);
            if (ARRAY_TASKS.contains(type)) {
                writer.beginArray();
                for (int value : row.func_74759_k("data")) {
                    writer.value(value);
                }
                writer.endArray();
            } else if (XP_TASK.equals(type)) {
                writer.value(row.func_74763_f("value"));
            } else {
                writer.value(row.func_74762_e("value"));
            }
        }
        writer.endArray();
    }

    /**
     * Accepts only quests the compact layout can rebuild. They must have known keys and a numeric
     * ID or a UUID pair, but not both. They may hold at most one completion, owned by this player,
     * with timestamp and claimed of the expected tag types and claimed 0 or 1. Every task needs an
     * index and a taskID.
     */
    private static boolean compactQuest(NBTTagCompound quest, String owner)
    {
        if (!onlyKeys(quest, QUEST_KEYS) || !isOptionalList(quest, "completed", 10) || !isOptionalList(quest, "tasks", 10) ||
                quest.func_74764_b("questID") && (quest.func_74764_b("questIDHigh") || quest.func_74764_b("questIDLow"))) return false;

        NBTTagList completed = quest.func_150295_c("completed", 10);
        if (completed.func_74745_c() > 1) {
            return false;
        }
        if (completed.func_74745_c() == 1) {
            NBTTagCompound entry = completed.func_150305_b(0);
            if (!onlyKeys(entry, COMPLETION_KEYS) || !owner.equals(entry.func_74779_i("uuid")) || !entry.func_150297_b("timestamp", 4) ||
                    !entry.func_150297_b("claimed", 1) ||
                    (entry.func_74771_c("claimed") != 0 && entry.func_74771_c("claimed") != 1)) return false;
        }
        NBTTagList tasks = quest.func_150295_c("tasks", 10);
        Set<Integer> indices = new HashSet<>();
        for (int i = 0; i < tasks.func_74745_c(); i++) {
            NBTTagCompound task = tasks.func_150305_b(i);
            // Tasks are keyed by index in the output, so two tasks both at index 0 would collide.
            if (!task.func_150297_b("index", 3) || !task.func_150297_b("taskID", 8) || !indices.add(task.func_74762_e("index"))) {
                return false;
            }
        }
        return true;
    }

    /**
     * A task compacts when its type is listed, its keys are allowed, and its only completer, if
     * any, is this player. It must also have no progress row, or one row holding just uuid and a
     * counter whose tag type matches what readTask stores: an int array, a long or an int.
     */
    private static boolean compactTask(NBTTagCompound task, String owner)
    {
        String type = task.func_74779_i("taskID");
        if (!isKnownTask(type) || !onlyKeys(task, TASK_KEYS) || !isOptionalList(task, "completeUsers", 8) || !isOptionalList(task, "userProgress", 10)) {
            return false;
        }
        NBTTagList done = task.func_150295_c("completeUsers", 8);
        if (done.func_74745_c() > 1 || done.func_74745_c() == 1 && !owner.equals(done.func_150307_f(0))) {
            return false;
        }
        NBTTagList progress = task.func_150295_c("userProgress", 10);
        if (progress.func_74745_c() == 0) {
            return true;
        }
        if (progress.func_74745_c() != 1) {
            return false;
        }
        NBTTagCompound row = progress.func_150305_b(0);
        String field = ARRAY_TASKS.contains(type) ? "data" : "value";
        int fieldType = ARRAY_TASKS.contains(type) ? 11 : XP_TASK.equals(type) ? 4 : 3;
        // Size 2 means the row holds only uuid and the counter, so no other field can be lost in
        // the tuple.
        return !COMPLETION_TASKS.contains(type) && owner.equals(row.func_74779_i("uuid")) && row.func_150297_b(field, fieldType) &&
                row.func_150296_c().size() == 2;
    }

    /**
     * Tasks without a completer or progress row are skipped on write and simply absent after
     * reading.
     */
    private static boolean hasTaskProgress(NBTTagCompound task)
    {
        return task.func_150295_c("completeUsers", 8).func_74745_c() != 0 || task.func_150295_c("userProgress", 10).func_74745_c() != 0;
    }

    /**
     * True when at least one task would produce output: any typed task, or a compact one with
     * progress. This matches the per-task skip in writeTask, so an emitted tasks object always has
     * an entry.
     */
    private static boolean hasSavedTasks(NBTTagList tasks, String owner)
    {
        for (int i = 0; i < tasks.func_74745_c(); i++) {
            NBTTagCompound task = tasks.func_150305_b(i);
            if (!compactTask(task, owner) || hasTaskProgress(task)) return true;
        }
        return false;
    }

    private static boolean isKnownTask(String type)
    {
        return ARRAY_TASKS.contains(type) || INTEGER_TASKS.contains(type) || COMPLETION_TASKS.contains(type) || XP_TASK.equals(type);
    }

    private static boolean isOptionalList(NBTTagCompound record, String key, int elementType)
    {
        // Absent lists count as empty, and an empty list is accepted whatever element type it
        // reports.
        if (!record.func_74764_b(key)) return true;
        if (!record.func_150297_b(key, 9)) return false;
        NBTTagList list = (NBTTagList) record.func_74781_a(key);
        return list.func_74745_c() == 0 || list.func_150303_d() == elementType;
    }

    private static boolean onlyKeys(NBTTagCompound value, Set<String> allowed)
    {
        // Extra keys fail but missing keys are allowed, so an empty compound passes.
        return allowed.containsAll(value.func_150296_c());
    }

    private static Set<String> keys(String... names)
    {
        return Collections.unmodifiableSet(new HashSet<>(Arrays.asList(names)));
    }

    /**
     * A UUID pair wins over a numeric questID, and null means neither is present, which write
     * treats as cause for typed output. A UUID with zero high bits and low bits 42 becomes '~42';
     * other UUIDs use encodeUuidStripPadding, whose result writeQuestId accepts only at length 22.
     */
    private static String questId(NBTTagCompound quest)
    {
        if (hasQuestUuid(quest)) {
            UUID id = NBTConverter.UuidValueType.QUEST.readId(quest);
            long low = id.getLeastSignificantBits();
            // Small UUIDs are written as "~" followed by their low bits
            if (id.getMostSignificantBits() == 0L && low >= 0L && low <= Integer.MAX_VALUE) {
                return "~" + low;
            }
            return UuidConverter.encodeUuidStripPadding(id);
        }
        return quest.func_150297_b("questID", 3) ? Integer.toString(quest.func_74762_e("questID")) : null;
    }

    private static boolean hasQuestUuid(NBTTagCompound quest)
    {
        return quest.func_150297_b("questIDHigh", 4) && quest.func_150297_b("questIDLow", 4);
    }

    /**
     * Inverse of questId, chosen by the key's shape. A '~' prefix gives a small UUID, e.g. '~42'
     * becomes UUID(0, 42). Up to 11 characters is a numeric ID, enough for '-2147483648'. Anything
     * longer is an encoded UUID that must re-encode to the same text.
     */
    private static void writeQuestId(String id, NBTTagCompound quest) throws IOException
    {
        if (id.startsWith("~")) {
            int low = Integer.parseInt(id.substring(1));
            require(low >= 0, "invalid compact quest UUID");
            NBTConverter.UuidValueType.QUEST.writeId(new UUID(0L, low), quest);
        } else if (id.length() <= 11) {
            quest.func_74768_a("questID", Integer.parseInt(id));
        } else {
            require(id.length() == 22, "invalid quest UUID length");
            UUID decoded = UuidConverter.decodeUuid(id);
            require(UuidConverter.encodeUuidStripPadding(decoded).equals(id), "invalid compact quest UUID");
            NBTConverter.UuidValueType.QUEST.writeId(decoded, quest);
        }
    }

    /**
     * Math.toIntExact throws ArithmeticException for values outside int, e.g. 3000000000, which
     * readRecord rewraps.
     */
    private static int integer(JsonElement value) throws IOException
    {
        return Math.toIntExact(wholeNumber(value));
    }

    /**
     * Accepts only JSON numbers without a fractional part that fit a long: the string "5" and 2.5
     * fail, while 2.0 passes as 2.
     */
    private static long wholeNumber(JsonElement value) throws IOException
    {
        require(value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber(), "invalid integer");
        return value.getAsBigDecimal().longValueExact();
    }

    private static void require(boolean valid, String message) throws IOException
    {
        if (!valid) throw new IOException(message);
    }

    /**
     * Lets callers separate an unknown version from malformed data by type rather than by message.
     */
    public static final class UnsupportedVersionException extends IOException
    {
        private UnsupportedVersionException(int version)
        {
            super("Unsupported player progress version: " + version);
        }
    }

    /**
     * Pairs the parsed list with whether the file should be saved again in the current layout:
     * true for unversioned files and whenever numeric IDs were upgraded.
     */
    public static final class ReadResult
    {
        private final NBTTagList progress;
        private final boolean needsRewrite;

        private ReadResult(NBTTagList progress, boolean needsRewrite)
        {
            this.progress = progress;
            this.needsRewrite = needsRewrite;
        }

        public NBTTagList progress()
        {
            return progress;
        }

        public boolean needsRewrite()
        {
            return needsRewrite;
        }
    }
}
