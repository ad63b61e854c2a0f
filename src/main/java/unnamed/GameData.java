package unnamed;

import java.util.Hashtable;

/**
 * The player's data: roles, jobs, slots, titles, bag, talents, mail, tasks, guild and team; one instance.
 */
public class GameData {
    private static GameData instance;

    // 3019 role list: jobs, titles; 9023 extra titles.
    public static MenuItem2[] jobs;
    public static MenuItem2[] titles;
    public static MenuItem2[] extraTitles;
    // Name colours by job (jobId - 1): white with a dark outline.
    public static Job[] classes = new Job[16];
    public static boolean isVip;
    public static String sessionKey = "";

    // The player.
    public static String playerName;
    public static int playerLevel;
    public static String title;
    // The player's rank (1-based) and the title colour of each rank (TalentPage's title bar). No
    // message carries them: one rank, in the title bar's own colour.
    public static MenuItem2 profile = new MenuItem2();
    public static Level[] levelTable = { new Level() };
    public static MenuItem2[] players = { new MenuItem2() };
    public static int hp;
    public static int mp;
    public static int maxHp;
    public static int maxMp;
    public static int gold;
    public static byte blockMask;
    public static byte pendingBlockMask;
    public static KeyState keyState = new KeyState();

    // Battle.
    public static boolean autoBattleSetting;
    public static int autoDelay;
    public static BattleFlags battleFlags = new BattleFlags();
    public static BattleFlags partnerFlags = new BattleFlags();
    public static boolean hasPartner;
    public static Partner partnerData = new Partner();

    // Items: the slots (3019; 5008/6002/6010 set their amounts), the battle skills (3600), talents (3500).
    public static MenuItem2[] slots;
    public static ObjectList skills = new ObjectList();
    public static MenuItem2[] itemTable;
    public static Hashtable itemIndex = new Hashtable();

    // Mail (7201-7208) and tasks (7254).
    public static ObjectList mailList;
    public static short unreadCount;
    public static short mailTotal;
    public static MenuItem2 selectedMail;
    public static ObjectList taskList;

    // Guild: 0 none, 1 member, 2 officer, 3 leader.
    public static String guildName;
    public static byte guildStatus;

    public MenuItem2[] stats = { new MenuItem2(), new MenuItem2() };
    public ObjectList bagItems = new ObjectList();
    public ObjectList inventory = new ObjectList();
    public ObjectList pets = new ObjectList();
    public ObjectList guildMembers = new ObjectList();
    public ObjectList teamMembers = new ObjectList();
    public boolean inTeam;
    public boolean isTeamLeader;
    public boolean inviteOpen;
    public boolean hasSpoils;
    public boolean isOffline;

    /** A job (class): its name colours. */
    public static class Job {
        public int textColor;
        public int outlineColor;
    }

    /** A rank's title style. */
    public static class Level {
        public int titleStyle = 0xF0ECE0;
    }

    /** Whether a key is held. */
    public static class KeyState {
        public boolean pressed;
    }

    /** Battle flags of the player or the partner. */
    public static class BattleFlags {
        public boolean restedHp;
        public boolean restedMp;
        public boolean restedSp;
        public boolean[] lowStats = new boolean[2];
    }

    /** The partner (pet) in battle. */
    public static class Partner {
        public long id;
        public int hp;
        public int mp;
        public int maxHp;
        public int maxMp;
        public ObjectList skills = new ObjectList();
    }

    static {
        profile.rank = 1;
        for (int i = 0; i < classes.length; i++) {
            classes[i] = new Job();
            classes[i].textColor = 0xFFFFFF;
            classes[i].outlineColor = 0x302B28;
        }
    }

    public static GameData getInstance() {
        if (instance == null) {
            instance = new GameData();
        }
        return instance;
    }

    public static long getPlayerId() {
        return GameState.player.id;
    }

    /** Rebuilds the talent index (node id -> node) from the talent table, after 3500 and 3501. */
    public static void indexTalents() {
        itemIndex.clear();
        if (itemTable == null) {
            return;
        }
        for (int i = 0; i < itemTable.length; i++) {
            if (itemTable[i] != null) {
                itemIndex.put(new Integer((int) itemTable[i].id), itemTable[i]);
            }
        }
    }

    /** Puts the item into the list, in place of an entry with the same id. */
    public static void placeItem(MenuItem2 item, ObjectList list) {
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            if (((MenuItem2) list.get(i)).id == item.id) {
                list.removeAt(i);
                list.add(item);
                return;
            }
        }
        list.add(item);
    }

    /** The bag item with this id, or null. */
    public MenuItem2 findItem(long id) {
        for (int i = 0; i < bagItems.size(); i++) {
            MenuItem2 item = (MenuItem2) bagItems.get(i);
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    public void removeItem(long id) {
        MenuItem2 item = findItem(id);
        if (item != null) {
            bagItems.remove(item);
        }
    }

    public void addItem(MenuItem2 item) {
        placeItem(item, bagItems);
    }

    /** Takes a used-up item (amount 0 or less) out of the bag. */
    public void dropItem(MenuItem2 item) {
        bagItems.remove(item);
    }
}
