package unnamed;

import javax.microedition.lcdui.Graphics;

import start.StartGame;

/**
 * The world screen: the player's map view with the other players, notices, the mail badge and the loading text; one instance.
 */
public class GameState implements Screen {
    // The one world screen (null until first asked for).
    public static GameState gameState;

    // The loading lines drawn while connecting or entering (mode 1).
    public static String[] loadingText;
    public static byte mode;
    // The player's own entry: id = the role id (long; the name is GameData.playerName). The `account`
    // of GameCanvas -1/0 (account.id) is this entry, so those lines read player.id (writeLong).
    public static MenuItem2 player = new MenuItem2();
    public static boolean hasMailBadge;
    public static short mailBadge;
    public static MailInfo mailInfo;
    public static boolean hintEnabled;
    public static String[] hints;
    // The world the player entered (3002), which 3019 exits when the roles come again. Nothing
    // sets fightHandler; 5005 hands it item results, as it does to an ItemOwnership screen on top.
    public static GameState scene;
    public static ItemOwnership fightHandler;
    public static byte phase;
    public static MenuItem2 info = new MenuItem2();

    // The world map view (fed by 1019).
    public MapScene banner;
    public String[] noticeLines;
    public short noticeTime;
    public String titleText;
    public String subtitleText;
    public Dialog pendingDialog;
    public boolean restActive;
    private final ObjectList objects = new ObjectList();
    private Reward reward;
    private int menuKind = 1;

    private GameState() {
        banner = new MapScene();
    }

    public static GameState getInstance() {
        if (gameState == null) {
            gameState = new GameState();
        }
        return gameState;
    }

    public static void setMode(byte m) {
        mode = m;
    }

    public int getState() {
        return mode;
    }

    public static void setPhase(byte p) {
        phase = p;
    }

    public Drawable find(byte kind, long id) {
        for (int i = 0; i < objects.size(); i++) {
            Drawable obj = (Drawable) objects.get(i);
            if (obj.getId() == id && (kind == 0) == (obj instanceof RemotePlayer)) {
                return obj;
            }
        }
        return null;
    }

    public void addObject(Drawable obj) {
        objects.add(obj);
    }

    public void removeObject(Drawable obj) {
        objects.remove(obj);
    }

    /** 1032: one of the player's values (GameData stats, by index) changed. */
    public void updateStat(int index, int value) {
        GameData data = GameData.getInstance();
        if (index >= data.stats.length) {
            MenuItem2[] grown = new MenuItem2[index + 1];
            System.arraycopy(data.stats, 0, grown, 0, data.stats.length);
            for (int i = data.stats.length; i < grown.length; i++) {
                grown[i] = new MenuItem2();
            }
            data.stats = grown;
        }
        data.stats[index].value = value;
    }

    /** Leaves the world (3019): what the last visit showed is gone when a role enters again. */
    public void exit() {
        scene = null;
        noticeLines = null;
        pendingDialog = null;
        reward = null;
        hasMailBadge = false;
        mailBadge = 0;
    }

    /** The scene was left: the other players on it are gone. */
    public void clearObjects() {
        objects.clear();
    }

    public void showReward(Reward reward) {
        this.reward = reward;
    }

    /**
     * Draws the world: loading text in mode 1; otherwise the place, the player, the players
     * around, the notice lines, the mail badge and the hints.
     */
    public void render(Graphics g) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (mode == 1) {
            g.setColor(0);
            g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            if (loadingText != null) {
                int y = (GameConfig.screenHeight - loadingText.length * GameConfig.fontHeight) / 2;
                for (int i = 0; i < loadingText.length; i++) {
                    if (loadingText[i] != null) {
                        Colors.drawText(g, loadingText[i], GameConfig.centerX, y, 0xFFFFFF, Graphics.TOP | Graphics.HCENTER, true);
                    }
                    y += GameConfig.fontHeight;
                }
            }
            return;
        }
        g.setColor(0x9BA6A1);
        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        GameCanvas.drawBackground(g);
        int y = GameCanvas.drawTitleBar(g, titleText != null ? titleText : (GameData.playerName != null ? GameData.playerName : ""));
        if (subtitleText != null) {
            Colors.drawText(g, subtitleText, GameConfig.centerX, y, 0x302B28, Graphics.TOP | Graphics.HCENTER, true);
            y += GameConfig.fontHeight;
        }
        if (noticeLines != null) {
            for (int i = 0; i < noticeLines.length; i++) {
                Colors.drawText(g, noticeLines[i], GameConfig.centerX, y, 0xC24211, Graphics.TOP | Graphics.HCENTER, true);
                y += GameConfig.fontHeight;
            }
        }
        if (hasMailBadge && mailBadge > 0) {
            Colors.drawText(g, "新邮件(" + mailBadge + ")", GameConfig.screenWidth - 2, y, 0xC24211, Graphics.TOP | Graphics.RIGHT, true);
            y += GameConfig.fontHeight;
        }
        // The players around, one name a line.
        y += 4;
        for (int i = 0; i < objects.size() && y < GameConfig.screenHeight - 2 * GameConfig.fontHeight; i++) {
            Drawable obj = (Drawable) objects.get(i);
            if (obj.isVisible()) {
                obj.draw(g, 6, y, GameConfig.screenWidth - 12, GameConfig.fontHeight);
                y += GameConfig.fontHeight;
            }
        }
        if (hintEnabled && hints != null) {
            int hy = GameConfig.screenHeight - 16 - hints.length * GameConfig.fontHeight;
            for (int i = 0; i < hints.length; i++) {
                Colors.drawText(g, hints[i], 4, hy + i * GameConfig.fontHeight, 0x302B28, Graphics.TOP | Graphics.LEFT, true);
            }
        }
        GameCanvas.drawBottomBar(g);
    }

    public void update() {
        if (noticeTime > 0 && --noticeTime == 0) {
            noticeLines = null;
        }
        for (int i = 0; i < objects.size(); i++) {
            ((Drawable) objects.get(i)).update();
        }
    }

    /** Left soft key or fire: the game menu; right soft key: the social menu. */
    public void handleKey(int keyCode) {
        if (mode == 1 || keyCode == 0) {
            return;
        }
        GameData.keyState.pressed = true;
        if (keyCode == -6 || keyCode == -5 || keyCode == 53) {
            openMenu(1);
        } else if (keyCode == -7) {
            openMenu(2);
        }
    }

    public static void releaseKey() {
        GameData.keyState.pressed = false;
    }

    private void openMenu(int kind) {
        menuKind = kind;
        InputDialog menu = new InputDialog(this);
        menu.show(0, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.LEFT, null, "");
        GameCanvas.getInstance().pushScreen(menu);
    }

    public void paint(Graphics g) {
        render(g);
    }

    /** The open menu: 1 game, 2 social, 3 system, 4 shop, 5 help topics, 6 guild. */
    public MenuItem2[] getItems() {
        switch (menuKind) {
            case 2:
                return MenuCatalog.buildSocialMenu(0);
            case 3:
                return MenuCatalog.buildSystemMenu(0);
            case 4:
                return MenuCatalog.buildShopMenu(0);
            case 5:
                return MenuCatalog.buildTopicMenu(0);
            case 6:
                return MenuCatalog.buildGuildMenu(GameData.guildStatus);
            default:
                return MenuCatalog.buildGameMenu(0);
        }
    }

    public void setItem(MenuItem2 item) {
        GameCanvas canvas = GameCanvas.getInstance();
        canvas.popTop();
        if (item == null) {
            return;
        }
        int id = (int) item.id;
        ServerRequest request;
        switch (item.type) {
            case 1:
                switch (id) {
                    case 1: // 任务
                        new ServerRequest(7254, 7254).send();
                        return;
                    case 2: // 背包: the screen's own tab is the bag
                        canvas.pushScreen(new ItemOwnership(0));
                        return;
                    case 3: // 交互
                        openMenu(2);
                        return;
                    case 4: // 商店
                        openMenu(4);
                        return;
                    case 5: // 设置
                        openMenu(3);
                        return;
                    case 7: // 地图; the bag's 传送术卷轴 (or none) is the map's scroll for its 5 key
                        MenuItem2 scroll = null;
                        for (int i = 0; i < GameData.getInstance().bagItems.size(); i++) {
                            if ("传送术卷轴".equals(((MenuItem2) GameData.getInstance().bagItems.get(i)).label)) {
                                scroll = (MenuItem2) GameData.getInstance().bagItems.get(i);
                            }
                        }
                        banner.setTeleportItem(scroll);
                        (request = new ServerRequest(1020, 1019)).writeBoolean(true);
                        request.writeByte((byte) 0);
                        request.writeByte((byte) -1);
                        request.send();
                        return;
                    case 8: // 帮助
                        openMenu(5);
                        return;
                    case 9: // 退出
                        canvas.confirmExit();
                        return;
                    case 11: // 魔宠: the pets of 9030, each with its menu
                        ItemList pets = new ItemList("魔宠");
                        pets.setProvider(GameData.getInstance().pets);
                        ItemOwnership petScreen = new ItemOwnership(11);
                        petScreen.setTabs(new ItemList[] { pets });
                        canvas.pushScreen(petScreen);
                        return;
                    case 12: // 天赋
                        if (GameData.itemTable != null) {
                            canvas.pushScreen(new TalentPage());
                        }
                        return;
                    case 13: // 公会
                        if (GameData.guildStatus == 0) {
                            action(40170);
                        } else {
                            openMenu(6);
                        }
                        return;
                    default:
                        return;
                }
            case 2:
                switch (id) {
                    case 0: // 我要发言
                        canvas.pushScreen(GameFormScreen.openScreen((byte) 4));
                        return;
                    case 1: // 聊天记录: a line's menu is MenuCatalog.buildPlayerMenu
                        ItemList lines = new ItemList(null);
                        lines.setProvider(ChatManager.getInstance().getLog());
                        MailSendRequest log = new MailSendRequest();
                        log.setMode((byte) 31);
                        log.setContent("聊天记录", lines);
                        canvas.pushScreen(log);
                        return;
                    case 2: // 周围玩家
                        ObjectList around = new ObjectList();
                        for (int i = 0; i < objects.size(); i++) {
                            if (objects.get(i) instanceof RemotePlayer) {
                                RemotePlayer other = (RemotePlayer) objects.get(i);
                                MenuItem2 entry = new MenuItem2();
                                entry.id = other.id;
                                entry.label = other.name;
                                around.add(entry);
                            }
                        }
                        ItemList aroundList = new ItemList(null);
                        aroundList.setProvider(around);
                        MailSendRequest aroundScreen = new MailSendRequest();
                        aroundScreen.setMode((byte) 2);
                        aroundScreen.setContent("周围玩家", aroundList);
                        canvas.pushScreen(aroundScreen);
                        return;
                    case 3: // 创建队伍
                        new ServerRequest(7501, 7501).send();
                        return;
                    case 4: // 离开队伍
                        new ServerRequest(7508, 7508).send();
                        return;
                    case 5: // 解散队伍
                        (request = new ServerRequest(7504, 7504)).writeBoolean(true);
                        request.send();
                        return;
                    case 6: // 关系列表: the four lists come as 2103 (FallbackPacketHandler)
                        new ServerRequest(2103, 2103).send();
                        return;
                    case 7: // 邮件列表
                        new ServerRequest(7201, 7201).send();
                        return;
                    case 8: // 有奖推荐
                        canvas.pushScreen(GameFormScreen.openScreen((byte) 19));
                        return;
                    default:
                        return;
                }
            case 3:
                switch (id) {
                    case 4: // 重选角色: the role list again (3019 clears the stack); it stays, as a
                        GameConfig.isAutoLogin = false; // quick login's automatic entry is spent
                        (request = new ServerRequest(3019)).writeBoolean(GameData.isVip);
                        request.writeByte(GameConfig.stateA);
                        request.writeByte(SceneManager.currentScene);
                        request.send();
                        return;
                    case 1: // 系统设置
                        SceneManager.getInstance().setMode(SceneManager.defaultMode);
                        canvas.pushScreen(SceneManager.getInstance());
                        return;
                    case 3: // 关于我们: the main menu's platform request, answered by its dialog
                        StartGame.getClient().sendRequest((byte) 0, (byte) 3, 3, 3);
                        return;
                    default:
                        return;
                }
            case 4:
                if (id == 2) { // 快速充值: the recharge form the server's 1040 opens (platform 1/6)
                    StartGame.getClient().openPlatformRequest();
                    return;
                }
                (request = new ServerRequest(6003, 6003)).writeByte((byte) id);
                request.send();
                return;
            case 5:
                (request = new ServerRequest(2001, 2001)).writeInt(item.param);
                request.send();
                return;
            case 6:
                switch (id) {
                    case 1: // 公会信息
                        action(40159);
                        return;
                    case 2: // 公会成员
                        new ServerRequest(7411, 7411).send();
                        return;
                    case 3: // 公会外交
                        action(40166);
                        return;
                    case 4: // 公告板
                        new ServerRequest(7426, 7426).send();
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /** Runs a menu code the way the server's dialogs do (GameCanvas.handleAction). */
    private static void action(int code) {
        MenuItem2 item = new MenuItem2();
        item.code = code;
        GameCanvas.handleAction(item, null);
    }

    public boolean isFullScreen() {
        return true;
    }

    public void onSizeChanged(int width, int height) {
    }

    public void showSoftKeys() {
        if (mode == 1) {
            GameCanvas.getInstance().setLeftLabel(null);
            GameCanvas.getInstance().setRightLabel(null);
        } else {
            GameCanvas.getInstance().setLeftLabel("菜单");
            GameCanvas.getInstance().setRightLabel("交互");
        }
    }
}
