package lorrero.api.storage;

/** Settings read from lorrero.cfg at pre-init. */
public class BQ_Settings
{
    /** Quest rewards are left out of what clients receive. */
    public static boolean noRewards = false;
    /** A client keeps the quest database it receives at login on disk and reuses it. */
    public static boolean loginDatabaseCache = true;
}
