/*
 * Sends chapter definitions to clients: buildPayload collects the chosen chapters into a "data"
 * list, and onClient loads that list as the client's whole chapter database.
 */
package lorrero.network.handlers;

import lorrero.questing.QuestLineDatabase;

import java.util.Arrays;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

public class NetChapterSync
{
    /** The chapters named, or every chapter for null, in stored order. */
    public static NBTTagCompound buildPayload(@Nullable UUID[] chapterIDs)
    {
        NBTTagList data = new NBTTagList();
        QuestLineDatabase.INSTANCE.forEach((id, chapter) -> {
            if(chapterIDs == null || Arrays.asList(chapterIDs).contains(id)) data.func_74742_a(chapter.func_74737_b());
        });
        NBTTagCompound payload = new NBTTagCompound();
        payload.func_74782_a("data", data);
        return payload;
    }

    public static void onClient(NBTTagCompound payload)
    {
        // readFromNBT clears the database first, so any chapter left out of the payload is gone on
        // the client.
        QuestLineDatabase.INSTANCE.readFromNBT(payload.func_150295_c("data", 10));
    }
}
