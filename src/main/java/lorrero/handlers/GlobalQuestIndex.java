/*
 * Caches, for each player progress file, the completion entries of a given set of global quests,
 * so unchanged JSON is not parsed again. The constructor loads the checkpoint
 * GlobalQuestProgress.dat beside the directory and then deletes it; any read or delete failure
 * starts with empty state. collect scans the *.json files, reuses rows whose size and modification
 * time are unchanged, reparses the rest and appends their entries to progress. save refreshes
 * every file, including those of loaded players, and atomically rewrites the checkpoint.
 */
package lorrero.handlers;

import lorrero.api.utils.NBTConverter;
import lorrero.core.LorreRo;
import lorrero.storage.PlayerProgressJson;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

final class GlobalQuestIndex {
    private final Path directory;
    private final Path checkpoint;
    /**
     * The quest set the cached rows were filtered by; rows are only valid for this exact set.
     */
    private Set<UUID> quests = new HashSet<>();
    /**
     * Each row holds "player", "size", "modified" and "entries", with size and modification time
     * used to detect changed files.
     */
    private final Map<UUID, NBTTagCompound> files = new HashMap<>();

    GlobalQuestIndex(Path directory) {
        this.directory = directory;
        this.checkpoint = directory.resolveSibling("GlobalQuestProgress.dat");
        try (var file = Files.newInputStream(checkpoint);
             var in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(file)))) {
            var root = CompressedStreamTools.func_74794_a(in);
            // Trailing bytes or any version other than 1 reject the whole checkpoint.
            if (in.read() != -1 || root.func_74762_e("version") != 1) throw new IOException("Invalid checkpoint");
            quests.addAll(NBTConverter.UuidValueType.QUEST.readIds(root, "quests"));
            var rows = root.func_150295_c("files", 10);
            for (int j = 0; j < rows.func_74745_c(); j++) {
                var row = rows.func_150305_b(j);
                // A malformed player id throws IllegalArgumentException, which the
                // RuntimeException branch below catches.
                files.put(UUID.fromString(row.func_74779_i("player")), row);
            }
        } catch (NoSuchFileException worldWithoutProgress) {
            // Nothing to read or invalidate
            return;
        } catch (IOException | RuntimeException invalidCheckpoint) {
            // Anything already read is discarded, so the state is never half from the checkpoint.
            files.clear();
            quests.clear();
            LorreRo.logger.warn("Could not read global quest index; rebuilding from player files", invalidCheckpoint);
        }
        // The checkpoint is only valid until the next save rewrites it
        try {
            Files.delete(checkpoint);
        } catch (IOException invalidationFailure) {
            // If the file cannot be removed, the loaded rows are dropped too and everything is
            // rebuilt from the player files.
            files.clear();
            quests.clear();
            LorreRo.logger.warn("Could not invalidate global quest index {}; rebuilding from player files", checkpoint, invalidationFailure);
        }
    }

    void collect(Set<UUID> globals, Set<UUID> loaded, NBTTagList progress) throws IOException {
        // Rows were filtered by the old quest set, so a different set clears them all.
        if (!globals.equals(quests)) {
            files.clear();
            quests = new HashSet<>(globals);
        }
        var present = new HashSet<UUID>();
        // With no global quests or no directory nothing is scanned; present stays empty and the
        // retainAll below clears every row.
        if (!globals.isEmpty() && !Files.notExists(directory)) {
            try (var paths = Files.newDirectoryStream(directory, "*.json")) {
                for (var path : paths) {
                    var player = SaveLoadHandler.playerId(path);
                    // Files whose names give no player id are skipped and not counted as present.
                    if (player == null) continue;
                    present.add(player);
                    // Loaded players count as present, so their rows survive, but their files are
                    // not read here.
                    if (loaded.contains(player)) continue;
                    NBTTagCompound row;
                    try {
                        row = readFile(path, player);
                    } catch (IOException | RuntimeException e) {
                        // One unreadable file fails the whole collect, with the path added to the
                        // error.
                        throw new IOException("Could not index global quest progress in " + path, e);
                    }
                    // save passes null, which only refreshes the cache.
                    if (progress != null) {
                        var entries = row.func_150295_c("entries", 10);
                        for (int j = 0; j < entries.func_74745_c(); j++) progress.func_74742_a(entries.func_150305_b(j));
                    }
                }
            }
        }
        // Drops rows for players whose files no longer exist.
        files.keySet().retainAll(present);
    }

    private NBTTagCompound readFile(Path path, UUID player) throws IOException {
        var attributes = Files.readAttributes(path, BasicFileAttributes.class);
        long modified = attributes.lastModifiedTime().toMillis();
        var cached = files.get(player);
        // A row is reused only when both the byte size and the millisecond modification time match
        // the file.
        if (cached != null && cached.func_74763_f("size") == attributes.size() && cached.func_74763_f("modified") == modified)
            return cached;
        var entries = new NBTTagList();
        try (var reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            addEntries(PlayerProgressJson.readRecord(reader, player).progress(), quests, entries);
        }
        var row = new NBTTagCompound();
        row.func_74778_a("player", player.toString());
        row.func_74772_a("size", attributes.size());
        row.func_74772_a("modified", modified);
        row.func_74782_a("entries", entries);
        // Rows with no entries are cached too, so files without global completions are not parsed
        // again.
        files.put(player, row);
        return row;
    }

    /** Appends to entries the id and completions of each quest of the set that the progress has completed. */
    static void addEntries(NBTTagList progress, Set<UUID> quests, NBTTagList entries) {
        for (int i = 0; i < progress.func_74745_c(); i++) {
            var quest = progress.func_150305_b(i);
            var id = NBTConverter.UuidValueType.QUEST.tryReadId(quest).orElse(null);
            var completed = quest.func_150295_c("completed", 10);
            // Only quests with at least one completion that are in the global set are kept in
            // the row.
            if (completed.func_74745_c() == 0 || !quests.contains(id)) continue;
            var entry = NBTConverter.UuidValueType.QUEST.writeId(id);
            entry.func_74782_a("completed", completed);
            entries.func_74742_a(entry);
        }
    }

    void save(Set<UUID> loaded) throws IOException {
        // With no global quests nothing is written; the constructor has already removed any
        // previous checkpoint.
        if (quests.isEmpty()) return;
        // Removing loaded players' rows forces their files to be parsed again instead of being
        // reused from the cache.
        files.keySet().removeAll(loaded);
        // An empty loaded set makes collect index every player file, so the checkpoint covers all
        // players.
        collect(quests, Collections.emptySet(), null);
        var root = new NBTTagCompound();
        root.func_74768_a("version", 1);
        root.func_74782_a("quests", NBTConverter.UuidValueType.QUEST.writeIds(quests));
        var rows = new NBTTagList();
        files.values().forEach(rows::func_74742_a);
        root.func_74782_a("files", rows);
        Files.createDirectories(checkpoint.getParent());
        // The temp file is created in the checkpoint's directory so the move below can be atomic.
        var temp = Files.createTempFile(checkpoint.getParent(), "GlobalQuestProgress-", ".tmp");
        try {
            try (var out = Files.newOutputStream(temp)) {
                // Written in the gzip-compressed NBT form that the constructor reads back.
                CompressedStreamTools.func_74799_a(root, out);
            }
            Files.move(temp, checkpoint, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } finally {
            // After a successful move the temp file is gone and this does nothing; otherwise it
            // removes the partial write.
            Files.deleteIfExists(temp);
        }
    }
}
