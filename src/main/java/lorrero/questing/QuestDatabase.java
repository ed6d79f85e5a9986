/*
 * The single store of quest definitions; an entry without a UUID is keyed by its legacy "questID"
 * int.
 */
package lorrero.questing;

import lorrero.api.utils.NBTConverter;

public final class QuestDatabase extends DefinitionDatabase
{
    public static final QuestDatabase INSTANCE = new QuestDatabase();

    private QuestDatabase()
    {
        super(NBTConverter.UuidValueType.QUEST, "questID");
    }
}
