package unnamed;

/**
 * One menu entry, action or list row: plain public fields, filled by whoever builds the entry.
 */
public class MenuItem2 {
    public int code;
    public String label;
    public String account;
    public String password;
    public long id;
    public long amount;
    // A dialog key or option whose action closes its dialog itself (GameCanvas.handleAction skips
    // removing it): the default, since the actions of the keys built without it pop their dialog
    // (-2/-3, -24/-25, -34/-35, -94 ...) or remove it (-100); the server's keys and options send
    // it, and those whose action doesn't close the dialog set it false (1043, 2133).
    public boolean closesOwnDialog = true;
    public ItemInfo itemInfo;
    public String[] params;
    public long refId;
    public int flags;
    public int npcId;
    public String description;
    public boolean activated;
    public int baseLevel;
    public int category;
    public int childId;
    public int column;
    public byte cooldown;
    public int count;
    public boolean enabled;
    public byte extra;
    public int extraLevel;
    public int extraValue;
    public byte hasAttachment;
    public int hpCost;
    public String icon;
    public int iconId;
    public String imagePath;
    public String imageUrl;
    public boolean isMember;
    public byte jobId;
    public int kind;
    public boolean locked;
    public int level;
    public boolean male;
    public int maxLevel;
    public int mpCost;
    public String name;
    public byte option;
    public int parentId;
    public byte position;
    public int quantity;
    public int rank;
    public byte readFlag;
    public byte role;
    public int row;
    public int score;
    public boolean selectable;
    public int serverId;
    public int slot;
    public int sortKey;
    public byte state;
    public int status;
    public int[] stepAux;
    public int[] stepData;
    public long[] stepIds;
    public String[] stepNames;
    public byte[] stepTypes;
    public int[] stepValues;
    public byte subKind;
    public String subText;
    public int subType;
    public byte targetKind;
    public int tier;
    public int type;
    public int usage;
    public int value;
    public boolean visible;
    public long userId;
    public int param;
    public byte headerFlag;
    public int[] prerequisites;
    public boolean consumed;
}
