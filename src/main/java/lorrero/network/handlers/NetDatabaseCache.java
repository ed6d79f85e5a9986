/*
 * Builds, shares and delivers a compressed, SHA-256-hashed snapshot of quest and chapter
 * definitions for login sync, and applies it on the client. The server keeps one shared snapshot
 * and rebuilds it when the noRewards setting, a definition revision, the chapter order or any
 * entry object changes. Serialization and hashing run later on the IO thread, so a new snapshot
 * starts with no hash. The client checks received bytes against the hash, or loads them from its
 * local cache by hash, then applies quests and chapters; any mismatch or failure falls back to
 * requesting a bulk sync.
 */
package lorrero.network.handlers;

import lorrero.api.network.QuestingPacket;
import lorrero.api.storage.BQ_Settings;
import lorrero.api2.utils.BQThreadedIO;
import lorrero.client.QuestDatabaseCache;
import lorrero.core.LorreRo;
import lorrero.network.PacketTypeRegistry;
import lorrero.questing.QuestDatabase;
import lorrero.questing.QuestLineDatabase;

import com.google.common.hash.Hashing;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ResourceLocation;

public class NetDatabaseCache {
    private static final ResourceLocation ID_NAME = new ResourceLocation("lorrero:db_cache");

    private static final String TAG_HASH = "hash";
    private static final String TAG_DATA = "data";
    private static final String TAG_QUESTS = "quests";
    private static final String TAG_CHAPTERS = "chapters";

    /**
     * Shared by every caller and only touched inside synchronized static methods; null means the
     * next getServerSnapshot call rebuilds it.
     */
    private static ServerSnapshot serverSnapshot;

    public static void registerHandler() {
        if (LorreRo.proxy.isClient()) {
            PacketTypeRegistry.INSTANCE.registerClientHandler(ID_NAME, NetDatabaseCache::onClient);
        }
    }

    static NBTTagCompound snapshotDefinitions() {
        NBTTagCompound snapshot = new NBTTagCompound();
        snapshot.func_74782_a(TAG_QUESTS, NetQuestSync.buildPayload(null, null, true, false, false));
        snapshot.func_74782_a(TAG_CHAPTERS, NetChapterSync.buildPayload(null));

        return (NBTTagCompound) snapshot.func_74737_b();
    }

    public static synchronized void invalidateServerSnapshot() {
        serverSnapshot = null;
    }

    static synchronized ServerSnapshot getServerSnapshot() {
        // Read once so the match check and a new snapshot both use the same setting value.
        var noRewards = BQ_Settings.noRewards;

        if (serverSnapshot == null || !serverSnapshot.matchesDefinitions(noRewards)) {
            NBTTagCompound definitions;
            try {
                definitions = snapshotDefinitions();
            } catch (RuntimeException failure) {
                LorreRo.logger.error("Could not capture quest definitions for login sync", failure);
                serverSnapshot = null;
                // The returned snapshot is never encoded, so its hash stays null and
                // createSyncPacket gives a reset packet; the cleared field makes the next call try
                // again.
                return new ServerSnapshot(noRewards);
            }

            // Serialization and hashing run on the IO thread; until then the snapshot has no hash
            var snapshot = new ServerSnapshot(noRewards);
            // The lambda encodes the tree captured above, not the live databases, so later edits
            // don't leak into this snapshot's bytes.
            BQThreadedIO.INSTANCE.enqueue(() -> snapshot.encode(definitions));
            // Stored before encoding finishes, so callers in between get a snapshot whose hash()
            // is still null.
            serverSnapshot = snapshot;
        }

        return serverSnapshot;
    }

    /**
     * Guava renders the digest as a lowercase hex string, which is the form sent in packets and
     * used as the cache key.
     */
    public static String hash(byte[] data) {
        return Hashing.sha256().hashBytes(data).toString();
    }

    @SideOnly(Side.CLIENT)
    private static void onClient(NBTTagCompound message) {
        var hash = message.func_74779_i(TAG_HASH);
        // NBT type 7 is a byte array; false means the server sent only the hash.
        var received = message.func_150297_b(TAG_DATA, 7);

        byte[] data;
        if (received) {
            data = message.func_74770_j(TAG_DATA);
            // Received bytes failing the check request a sync with null, while cache failures
            // below pass an empty string.
            if (!hash.equals(hash(data))) {
                LorreRo.logger.warn("Received quest database snapshot does not match its hash, requesting a full sync");
                NetBulkSync.requestSync(null);
                return;
            }
        } else if (!BQ_Settings.loginDatabaseCache) {
            NetBulkSync.requestSync(null);
            return;
        } else {
            // A null result means nothing usable is cached under this hash.
            data = QuestDatabaseCache.load(hash);
            if (data == null) {
                LorreRo.logger.warn("Cached quest database {} is unavailable, requesting a full sync", hash);
                NetBulkSync.requestSync("");
                return;
            }
        }

        NBTTagCompound snapshot;
        try {
            snapshot = readSnapshot(data);
        } catch (IOException | RuntimeException e) {
            LorreRo.logger.error("Unable to read quest database snapshot, requesting a full sync", e);
            // Keeps the same argument as the earlier branches: null for received bytes, an empty
            // string for cached ones.
            NetBulkSync.requestSync(received ? null : "");
            return;
        }

        NetQuestSync.onClient(snapshot.func_74775_l(TAG_QUESTS));
        NetChapterSync.onClient(snapshot.func_74775_l(TAG_CHAPTERS));

        // Only freshly received bytes are stored, and only after they were read and applied;
        // cache-loaded bytes were already found under this hash.
        if (received && BQ_Settings.loginDatabaseCache) {
            QuestDatabaseCache.store(hash, data);
        }

        LorreRo.logger.info("Quest database {} {}: {} quests, {} chapters", hash, received ? "received" : "loaded from cache", QuestDatabase.INSTANCE.size(), QuestLineDatabase.INSTANCE.size());
    }

    private static NBTTagCompound readSnapshot(byte[] data) throws IOException {
        var snapshot = CompressedStreamTools.func_74794_a(new DataInputStream(new ByteArrayInputStream(data)));
        // Type 10 is a compound; both sections must be present or the IOException sends onClient
        // to its fallback.
        if (snapshot.func_150297_b(TAG_QUESTS, 10) && snapshot.func_150297_b(TAG_CHAPTERS, 10)) return snapshot;

        throw new IOException("Missing quest or chapter definitions in snapshot");
    }

    static final class ServerSnapshot {
        private final boolean noRewards;
        /**
         * These initializers run in the constructor, capturing the live databases after
         * snapshotDefinitions has already run in getServerSnapshot.
         */
        private final long questRevision = QuestDatabase.INSTANCE.getDefinitionRevision();
        private final long chapterRevision = QuestLineDatabase.INSTANCE.getDefinitionRevision();
        private final List<UUID> chapterOrder = new ArrayList<>(QuestLineDatabase.INSTANCE.getStoredOrder());
        /**
         * A shallow copy: keys and value references are kept, not the definition objects, which is
         * what the identity check in sameEntries needs.
         */
        private final Map<UUID, ?> quests = new HashMap<>(QuestDatabase.INSTANCE);
        private final Map<UUID, ?> chapters = new HashMap<>(QuestLineDatabase.INSTANCE);
        private byte[] data;
        // Volatile so a thread that reads a non-null hash also sees the data written before it
        private volatile String hash;

        private ServerSnapshot(boolean noRewards) {
            this.noRewards = noRewards;
        }

        private boolean matchesDefinitions(boolean noRewards) {
            return this.noRewards == noRewards
                && questRevision == QuestDatabase.INSTANCE.getDefinitionRevision()
                && chapterRevision == QuestLineDatabase.INSTANCE.getDefinitionRevision()
                && chapterOrder.equals(QuestLineDatabase.INSTANCE.getStoredOrder())
                && sameEntries(quests, QuestDatabase.INSTANCE)
                && sameEntries(chapters, QuestLineDatabase.INSTANCE);
        }

        // Compares entries by identity so any replaced definition object counts as a change
        private static boolean sameEntries(Map<UUID, ?> captured, Map<UUID, ?> live) {
            // The size check catches live keys absent from the capture, since the loop below walks
            // captured keys only.
            if (captured.size() != live.size()) {
                return false;
            }

            for (var entry : captured.entrySet()) {
                // A key missing from the live map returns null, which differs from any non-null
                // captured value.
                if (live.get(entry.getKey()) != entry.getValue()) {
                    return false;
                }
            }

            return true;
        }

        private void encode(NBTTagCompound definitions) {
            var out = new ByteArrayOutputStream();
            try {
                CompressedStreamTools.func_74800_a(definitions, new DataOutputStream(out));
                data = out.toByteArray();
                // Hash is set last, after data, so a non-null hash means data holds the bytes it
                // was computed from.
                hash = NetDatabaseCache.hash(data);
            } catch (IOException | RuntimeException failure) {
                LorreRo.logger.error("Could not serialize quest definitions for login sync", failure);
                // Clears the shared field only if it still points at this instance, so a newer
                // snapshot built meanwhile is kept.
                invalidateFailedSnapshot(this);
            }
        }

        @Nullable
        String hash() {
            return hash;
        }

        QuestingPacket createSyncPacket(String cachedHash) {
            if (hash == null) {
                // Taken until encode succeeds, or forever if it failed.
                return NetBulkSync.createResetPacket(false, true, null);
            }

            var payload = new NBTTagCompound();
            payload.func_74778_a(TAG_HASH, hash);

            // The data is only sent when the client does not already hold this snapshot
            if (!hash.equals(cachedHash)) {
                payload.func_74773_a(TAG_DATA, data);
            }

            return new QuestingPacket(ID_NAME, payload);
        }
    }

    private static synchronized void invalidateFailedSnapshot(ServerSnapshot failed) {
        if (serverSnapshot == failed) {
            serverSnapshot = null;
        }
    }
}
