/*
 * The single store of chapter definitions, with legacy key "lineID". getStoredOrder copies the ids
 * in load order under the same lock readFromNBT takes, so a reload can't change them mid-copy.
 */
package lorrero.questing;

import lorrero.api.utils.NBTConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class QuestLineDatabase extends DefinitionDatabase
{
    public static final QuestLineDatabase INSTANCE = new QuestLineDatabase();

    private QuestLineDatabase()
    {
        super(NBTConverter.UuidValueType.QUEST_LINE, "lineID");
    }

    public synchronized List<UUID> getStoredOrder()
    {
        return new ArrayList<>(keySet());
    }
}
