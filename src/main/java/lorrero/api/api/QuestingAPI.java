package lorrero.api.api;

import java.util.UUID;

import net.minecraft.entity.player.EntityPlayer;

public class QuestingAPI
{
    /** The id that names a player's quest progress: the player's profile id. */
    public static UUID getQuestingUUID(EntityPlayer player)
    {
        return player.func_146103_bH().getId();
    }
}
