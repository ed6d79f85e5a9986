package lorrero.questing;

import lorrero.api.utils.NBTConverter;
import lorrero.api.utils.UuidConverter;

import java.util.LinkedHashMap;
import java.util.UUID;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

/** Definitions by id, in stored order; each load replaces them all and counts a new revision. */
abstract class DefinitionDatabase extends LinkedHashMap<UUID, NBTTagCompound>
{
    private final NBTConverter.UuidValueType idType;
    private final String legacyKey;
    private volatile long revision;

    DefinitionDatabase(NBTConverter.UuidValueType idType, String legacyKey)
    {
        this.idType = idType;
        this.legacyKey = legacyKey;
    }

    public long getDefinitionRevision()
    {
        return revision;
    }

    /** An entry is keyed by its UUID, else by the legacy int id converted. */
    public synchronized void readFromNBT(NBTTagList definitions)
    {
        clear();
        for(int i = 0; i < definitions.func_74745_c(); i++)
        {
            NBTTagCompound entry = definitions.func_150305_b(i);
            put(idType.tryReadId(entry).orElseGet(() -> UuidConverter.convertLegacyId(entry.func_74762_e(legacyKey))), entry);
        }
        revision++;
    }
}
