/*
 * Keeps recent quest database payloads on disk so a client can reuse them. Each file is named by a
 * hash of the current server's address plus a 64-hex content hash. load decompresses a file,
 * checks that its bytes hash back to the requested value and deletes it on any mismatch or read
 * error. store writes on the DISK_IO queue through a temp file and an atomic move, then prunes to
 * the newest MAX_ENTRIES files by modification time, which load refreshes on every hit.
 */
package lorrero.client;

import lorrero.api2.utils.BQThreadedIO;
import lorrero.core.LorreRo;
import lorrero.network.handlers.NetDatabaseCache;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;

@SideOnly(Side.CLIENT)
public class QuestDatabaseCache
{
    /**
     * Limit applies across all servers together; after each store, files beyond this count are
     * deleted oldest first by modification time.
     */
    private static final int MAX_ENTRIES = 4;
    private static final int READ_BUFFER_BYTES = 64 * 1024;
    private static final String EXTENSION = ".dat";
    /**
     * Content hashes must be exactly 64 lowercase hex digits; anything else makes getFile return
     * null, so it never reaches a file name.
     */
    private static final Pattern HASH = Pattern.compile("[0-9a-f]{64}");
    /**
     * Only names of this exact shape are counted or pruned, so the ".tmp" files made by store and
     * any other files in the directory are ignored.
     */
    private static final Pattern CACHE_FILE = Pattern.compile("[0-9a-f]{64}-[0-9a-f]{64}\\.dat");

    private static File getDir()
    {
        return new File(Minecraft.func_71410_x().field_71412_D, "lorrero/cache");
    }

    @Nullable
    private static File getFile(String hash)
    {
        ServerData server = Minecraft.func_71410_x().func_147104_D();
        // Without a server entry or a valid hash there is no key, and callers get null instead of
        // a file.
        if(server == null || server.field_78845_b == null || hash == null || !HASH.matcher(hash).matches()) return null;
        String address = server.field_78845_b.trim();
        if(address.isEmpty()) return null;
        // Trimming and lowercasing first means addresses that differ only in case or surrounding
        // spaces share one cache file.
        byte[] data = address.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8);
        return new File(getDir(), NetDatabaseCache.hash(data) + "-" + hash + EXTENSION);
    }

    private static List<File> listFiles()
    {
        File[] files = getDir().listFiles((dir, name) -> CACHE_FILE.matcher(name).matches());
        if(files == null) return Collections.emptyList();
        List<File> list = new ArrayList<>(Arrays.asList(files));
        // Newest first, so every index from MAX_ENTRIES onward is an eviction candidate.
        list.sort(Comparator.comparingLong(File::lastModified).reversed());
        return list;
    }

    @Nullable
    public static String getCachedHash(String hash)
    {
        File file = getFile(hash);
        if(file == null) return null;
        // Three outcomes: null means no usable key, an empty string means the key is valid but
        // nothing is cached, and the hash itself means a file exists.
        return file.isFile() ? hash : "";
    }

    @Nullable
    public static byte[] load(String hash)
    {
        File file = getFile(hash);
        if(file == null || !file.isFile()) return null;

        byte[] data;
        try(InputStream raw = new FileInputStream(file); InputStream in = new GZIPInputStream(raw))
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[READ_BUFFER_BYTES];
            int n;
            while((n = in.read(buf)) > 0) out.write(buf, 0, n);
            data = out.toByteArray();
        } catch(IOException e)
        {
            LorreRo.logger.warn("Unable to read cached quest database {}", hash, e);
            file.delete();
            return null;
        }

        // Recomputes the hash over the decompressed bytes; a mismatch means the stored content no
        // longer matches its name.
        if(!hash.equals(NetDatabaseCache.hash(data)))
        {
            LorreRo.logger.warn("Cached quest database {} is damaged, deleting it", hash);
            file.delete();
            return null;
        }

        // Touching the file marks it as recently used, so the pruning in store keeps it over older
        // entries.
        file.setLastModified(System.currentTimeMillis());
        return data;
    }

    public static void store(String hash, byte[] data)
    {
        File file = getFile(hash);
        if(file == null) return;

        // The lambda captures the data array itself, and all disk work happens later on the queue
        // thread.
        BQThreadedIO.DISK_IO.enqueue(() -> {
            try
            {
                Path directory = Files.createDirectories(file.toPath().getParent());
                // The temp file sits in the target directory so the following move can be atomic.
                Path temp = Files.createTempFile(directory, hash, ".tmp");
                try
                {
                    try(OutputStream out = new GZIPOutputStream(Files.newOutputStream(temp)))
                    {
                        out.write(data);
                    }
                    Files.move(temp, file.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
                } finally
                {
                    // After a successful move the temp file is gone and this does nothing; after a
                    // failed write it removes the partial file.
                    Files.deleteIfExists(temp);
                }
            } catch(IOException e)
            {
                LorreRo.logger.warn("Unable to cache quest database {}", hash, e);
                return;
            }
            // With six files, index 4 is removed twice as the list shifts, deleting the two oldest
            // and leaving four.
            for(List<File> files = listFiles(); files.size() > MAX_ENTRIES;) files.remove(MAX_ENTRIES).delete();
        });
    }
}
