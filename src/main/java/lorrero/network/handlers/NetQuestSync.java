package lorrero.network.handlers;

import lorrero.api.storage.BQ_Settings;
import lorrero.questing.QuestDatabase;

import java.util.Arrays;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;

public class NetQuestSync
{
    /**
     * The definitions of the quests named, or of every quest for null, each without its rewards
     * under noRewards. Clients keep no player progress here, so player and progress add nothing,
     * and the client always replaces its quests with these, so merge adds nothing either.
     */
    public static NBTTagCompound buildPayload(@Nullable UUID[] questIDs, @Nullable UUID player, boolean definitions, boolean progress, boolean merge)
    {
        NBTTagList data = new NBTTagList();
        if(definitions)
        {
            QuestDatabase.INSTANCE.forEach((id, quest) -> {
                if(questIDs != null && !Arrays.asList(questIDs).contains(id)) return;
                NBTTagCompound entry = (NBTTagCompound)quest.func_74737_b();
                if(BQ_Settings.noRewards) entry.func_82580_o("rewards");
                data.func_74742_a(entry);
            });
        }
        NBTTagCompound payload = new NBTTagCompound();
        payload.func_74782_a("data", data);
        return payload;
    }

    public static void onClient(NBTTagCompound payload)
    {
        QuestDatabase.INSTANCE.readFromNBT(payload.func_150295_c("data", 10));
    }
}
