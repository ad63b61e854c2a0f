package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Client-wide state kept in static fields. Instances carry nothing, since every member is static.
 */
public final class GameConfig {

    public GameConfig() {
    }

    // 游戏画面属性
    public static int screenWidth;
    public static int screenHeight;
    public static int centerX;
    public static int centerY;
    public static int scrollX;
    public static int offsetX;
    public static int offsetY;

    public static boolean isPaused;
    public static boolean isSoundOn;
    public static boolean isVibrateOn;
    public static Font font;
    public static int fontHeight;

    static {
        // Must stay above the next static block, which calls font.stringWidth. Static blocks run
        // in source order, so moving this down would leave font null when the class loads.
        fontHeight = (font = Font.getFont(0, 0, 8)).getHeight();
    }

    public static final byte[] nameOrder;
    public static final byte[] skillOrder;
    public static final String[] weaponLabels;
    public static final String[] moodLabels;

    static {
        // The returned width is discarded.
        font.stringWidth("\u5b57"); // "字"
        // Twelve entries holding each of 1 to 12 exactly once.
        nameOrder = new byte[]{1, 9, 4, 3, 2, 5, 6, 7, 10, 8, 11, 12};
        // Twelve entries holding each of 0 to 11 exactly once.
        skillOrder = new byte[]{0, 4, 3, 2, 5, 6, 7, 9, 1, 8, 10, 11};
        // Thirteen entries, each ending in a full-width colon. The last has two characters before
        // the colon, so it is wider than the others.
        weaponLabels =
                new String[]{
                        "\u6B66\uFF1A", // 武
                        "\u6212\uFF1A", // 戒
                        "\u9879\uFF1A", // 项
                        "\u9970\uFF1A", // 饰
                        "\u5934\uFF1A", // 头
                        "\u80A9\uFF1A", // 肩
                        "\u80F8\uFF1A", // 胸
                        "\u8155\uFF1A", // 腕
                        "\u8170\uFF1A", // 腰
                        "\u624B\uFF1A", // 手
                        "\u817F\uFF1A", // 腿
                        "\u811A\uFF1A", // 脚
                        "\u65F6\u88C5\uFF1A" // 时装
                };
        moodLabels =
                new String[]{
                        "\u53E3\u6C34", "\u5C34\u5C2C", "\u5F00\u5FC3", "\u4F24\u5FC3", "\u6124\u6012",
                        "\u7231\u6155", "\u7A98\u8FEB", "\u88C5\u9177", "\u7728\u773C", "\u9B3C\u8138",
                        "\u5F97\u610F", "\u60CA\u8BB6"
                };
    }

    static {
        String[] guildRoles =
                new String[]{
                        "\u65E0\u5E2E\u6D3E",    // 无帮派
                        "\u666E\u901A\u6210\u5458", // 普通成员
                        "\u526F\u4F1A\u957F",    // 副会长
                        "\u4F1A\u957F"          // 会长
                };
    }

    /**
     * These references are final, but the array contents can still be written by any caller.
     */
    public static final byte[] rankByte = {0};
    public static final byte[] roleByte = {0, 1};
    public static final byte[] genderByte = {0, 1, 2};
    public static final byte[] levelByte = {4};
    public static final byte[] keyBytes = {88, 38, 59, 38, 58};
    public static boolean isAutoLogin;
    public static boolean isLoading;
    public static String lastServerName;
    public static int lastServerId;
    public static long lastRoleId;
    public static boolean isGuildLeader;
    public static boolean isFighting = false;
    public static boolean isDead = false;
    public static String[] guildTitles = null;
    public static boolean isTrading = false;
    public static String currentMap = null;
    /**
     * Created once when the class loads and shared by every caller.
     */
    public static ObjectList settings = new ObjectList();
    public static boolean isMuted = false;
    public static byte stateA = 0;
    public static byte stateB = 0;
    public static byte stateC = 0;
    /**
     * stateD starts at 4, while the other state bytes start at 0. stateF is left at the default 0.
     */
    public static byte stateD = 4;
    public static byte stateE = 0;
    public static byte stateF;

    public static String lastMessage;

    /** FightScreen's baseline: the middle row of the map-less layout; the result is drawn above it. The screen's middle (GameCanvas.sizeChanged). */
    public static int groundY;
    /** Full length in rounds of the charges of FightScreen's specials -1 (A) and -2 (B). */
    public static int specialCooldownA = 4;
    public static int specialCooldownB = 4;
    /**
     * The player's hot-key bar in battle (keys 1-7, FightScreen.drawSkillBar and handleKey), laid
     * out like FightScreen's partner bar: slot 5 holds the special with id -1 and slot 6 the one
     * with id -2 (the bar shades them by the player's charges); slots 0-4 take skills.
     */
    public static MenuItem2[] playerHotkeys = new MenuItem2[7];
    static {
        playerHotkeys[5] = new MenuItem2();
        playerHotkeys[5].id = -1L;
        playerHotkeys[5].icon = "/ui/5.png";
        playerHotkeys[6] = new MenuItem2();
        playerHotkeys[6].id = -2L;
        playerHotkeys[6].icon = "/ui/6.png";
    }
}
