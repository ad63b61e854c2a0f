/*
 * Runs the startup screen as a single instance with two active states: state 0 draws a loading
 * animation and a tip dialog, and state 2 draws the main menu through an ItemList. update caches
 * the menu's selected item on each frame and, while in state 0, opens the client on the tenth
 * tick. The ItemList calls back into drawItemNormal, drawItemSelected and onItemAction.
 * onItemAction acts only on the item that update cached, then pushes screens or sends client
 * requests according to the item id.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;

import start.StartGame;

/** 启动画面：加载动画与主菜单 */
public final class StartScreen implements Screen, ItemListener {

    private static StartScreen instance;

    /**
     * State 1 is accepted but only produces the black fill in paint and ignores keys.
     */
    private byte state;         // 0=加载中, 2=菜单
    /**
     * Cycles through 0..7 and advances once per paint in state 0.
     */
    private byte animFrame;

    private ItemList menu;
    /**
     * Holds menu.getSelectedItem from the last update; onItemAction compares against it by
     * reference.
     */
    private MenuItem2 selectedItem;

    public ItemList serverList;
    public static String statusText;

    /**
     * Counts updates while in state 0; only the value 10 triggers the client open.
     */
    private int idleTicks;
    private boolean blinkOn;

    private Dialog tipPanel = new Dialog(null,
            "第一次联网可能需要较长时间，请稍等。建议使用WAP服务"
            + "“移动梦网”（CMWAP）登陆");

    // 单例
    public static StartScreen getInstance() {
        // The menu must exist before onSizeChanged runs, because onSizeChanged reads menu.getItems().
        // enableKey5 lets key 53 confirm items in ItemList.
        if (instance == null) {
            instance = new StartScreen();
            MenuItem2[] items = MenuCatalog.buildMainMenu();
            instance.menu = new ItemList("");
            instance.menu.setItems(items);
            instance.menu.setRenderer(instance);
            instance.menu.enableKey5();
            instance.onSizeChanged(GameConfig.screenWidth, GameConfig.screenHeight);
        }
        return instance;
    }

    public final void setState(byte s) {
        // showSoftKeys runs on every state change, so the soft key labels follow the state.
        state = s;
        showSoftKeys();
    }

    private StartScreen() {
        // At this point the state is 0, so showSoftKeys clears both labels.
        setState((byte) 0);  // 加载中
        SceneManager.getInstance().setMode(SceneManager.defaultMode);
        statusText = "请稍等...";
    }

    public final MenuItem2[] getItems() {
        return null;
    }

    public final void setItem(MenuItem2 item) {
    }

    public final void handleKey(int keyCode) {
        switch (state) {
            case 0: // 加载中
            default:
                break;

            case 1:
                break;

            case 2: // 菜单
                // The menu sees the key first; key -7 then also calls confirmExit.
                menu.handleKey(keyCode);
                // The right soft key is passed to the menu first and then asks to exit.
                if (keyCode == -7) { // 右软键
                    GameCanvas.getInstance().confirmExit();
                }
                break;
        }
    }

    // 绘制：加载动画或主菜单
    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        switch (state) {
            case 0: // 加载中
                drawBackground(g);
                int cx = GameConfig.centerX;
                int w = 24;
                // The clip shows a 24 px window of /ui/l.png, and the image is shifted left by (7
                // - animFrame) * 24, so the frames run from the right end back to the left.
                // animFrame 0 shows the eighth 24 px slot at offset -168.
                g.setClip(cx - w / 2, GameConfig.screenHeight - 50, w, 24);
                ImageLoader.getInstance().drawImage(g, "/ui/l.png",
                        cx - w / 2 - (7 - animFrame) * w,
                        GameConfig.screenHeight - 50, 4 | 16);
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                g.setColor(0xffffff);
                // Bottom-anchored on the image's top edge, so the status text sits just above the
                // animation.
                g.drawString(statusText, cx, GameConfig.screenHeight - 50, 1 | 32);
                // Advanced per paint, so the animation speed follows the paint rate.
                animFrame++;
                animFrame = (byte)(animFrame % 8);
                tipPanel.paint(g);
                break;
            case 2: // 菜单
                drawBackground(g);
                menu.paint(g);
                // 条目多于可见行数时显示滚动箭头
                if (menu.getVisibleCount() < menu.getCount()) {
                    // blinkOn flips on each paint, so the two arrows move 2 px toward each other
                    // and back on alternate frames.
                    blinkOn = !blinkOn;
                    ImageLoader.getInstance().drawImage(g, "/ui/a/9.png",
                            GameConfig.centerX, blinkOn ? 97 : 95, 33);
                    ImageLoader.getInstance().drawImage(g, "/ui/a/10.png", GameConfig.centerX,
                            100 + menu.getVisibleCount() * GameConfig.fontHeight + (blinkOn ? 3 : 5), 17);
                }
                break;
        }
    }

    // 背景图 + 版本号
    private static void drawBackground(Graphics g) {
        int cx = GameConfig.centerX;
        ImageLoader.getInstance().drawImage(g, "/c/b.png", 0, 0, 4 | 16);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // The version text is drawn right- and bottom-anchored one font height plus 5 px above the
        // bottom, and only when the client reports a version.
        if (StartGame.getClient().getVersion() != null) {
            g.setColor(0xffffff);
            g.drawString("ver" + StartGame.getClient().getVersion(),
                    GameConfig.screenWidth - 1,
                    GameConfig.screenHeight - GameConfig.fontHeight - 5, 8 | 32);
        }
        ImageLoader.getInstance().drawImage(g, "/c/0.png", cx, GameConfig.screenHeight - 3, 33);
    }

    // 每帧刷新选中项 + 加载状态计时
    public final void update() {
        // Refreshed on every frame in all states, because onItemAction depends on it.
        selectedItem = menu.getSelectedItem();
        if (state == 0) {
            idleTicks++;
            // The equality fires once; later ticks pass 10 without reopening. If the state leaves
            // 0 earlier, open is never called from here.
            if (idleTicks == 10) {
                StartGame.getClient().open();
            }
        }
    }

    public final boolean isFullScreen() {
        return true;
    }

    // 处理菜单项动作 按类型执行跳转/登录/打开子画面
    public final void onItemAction(MenuItem2 menuItem) {
        // Ignores callbacks for any item other than the one cached by the last update. A confirmed
        // selection matches unless it changed since that update.
        if (selectedItem != menuItem) {
            return;
        }
        switch ((int) menuItem.id) {
            case 0:
                // Case 0 turns on auto-login and sends the saved account, password and the
                // client's user id as the named parameters UN, PWD and uid.
                GameConfig.isAutoLogin = true;
                StringPair[] params = new StringPair[3];
                params[0] = new StringPair(); params[0].name = "UN"; params[0].value = GameFormScreen.savedAccount;
                params[1] = new StringPair(); params[1].name = "PWD"; params[1].value = GameFormScreen.savedPassword;
                params[2] = new StringPair(); params[2].name = "uid"; params[2].value = String.valueOf(StartGame.getClient().userId());
                StartGame.getClient().sendRequest((byte) 0, (byte) 3, 18, 2, 1, params);
                break;
            case 1:
                GameCanvas.getInstance().pushScreen(GameFormScreen.openScreen((byte) 7));
                break;
            case 2:
                GameCanvas.getInstance().pushScreen(AccountManager.getInstance());
                break;
            case 3:
                // Case 3 pops screens with popScreensFrom(0, true), pushes GameState with a
                // loading message, and only then calls createAccount. Ids without a case do
                // nothing.
                GameCanvas.getInstance().popScreensFrom(0, true);
                GameState.setMode((byte) 1);
                String[] loadingMsg = new String[1];
                loadingMsg[0] = "正在创建账户...";
                GameState.loadingText = loadingMsg;
                GameCanvas.getInstance().pushScreen(GameState.getInstance());
                StartGame.getClient().createAccount();
                break;
            case 4:
                GameCanvas.getInstance().pushScreen(GameFormScreen.openScreen((byte) 13));
                break;
            case 7:
                SceneManager.getInstance().setMode(SceneManager.defaultMode);
                GameCanvas.getInstance().pushScreen(SceneManager.getInstance());
                break;
            case 8:
                StartGame.getClient().sendRequest((byte) 0, (byte) 3, 3, 3);
                break;
            case 9:
                String wapUrl = StartGame.getClient().getWapUrl();
                // The address is opened through platformRequest only when it is non-empty. A
                // ConnectionNotFoundException is dropped and the menu stays as it is.
                if (wapUrl != null && !wapUrl.equals("")) {
                    try {
                        StartGame.getInstance().platformRequest(wapUrl);
                    } catch (ConnectionNotFoundException ignored) {
                    }
                }
                break;
            case 10:
                GameCanvas.getInstance().pushScreen(GameFormScreen.openScreen((byte) 20));
                break;
        }
    }

    //  普通项 自绘 — 带描边的文字，适配背景图
    public final void drawItemNormal(Graphics g, MenuItem2 menuItem, int x, int y) {
        // Drawn at a fixed x of 10 with an outline colour, so the label reads over the background
        // image.
        drawOutlinedText(g, menuItem.label, 10, y, 12900851, 4002413, 4|16);
    }

    //  选中项 自绘 — 圆角高亮框 + 白色描边文字
    public final void drawItemSelected(Graphics g, MenuItem2 menuItem, int x, int y, int width) {
        int textW = Colors.stringWidth(GameConfig.font, menuItem.label);
        // The box starts 20 px left of the screen edge, so its left end is hidden, and it is 30 px
        // wider than the label; the label itself starts at x 20.
        Colors.drawBox(-20, y - 1, 20 + 10 + textW, GameConfig.fontHeight + 2,
                3022601, 13941120, 6, 6, g);
        drawOutlinedText(g, menuItem.label, 20, y, 16777215, 8994048, 4|16);
    }

    // 菜单状态下设置软键文字，否则清除
    public final void showSoftKeys() {
        if (state == 2) {
            GameCanvas.getInstance().setLeftLabel("确定");
            GameCanvas.getInstance().setRightLabel("退出");
        } else {
            GameCanvas.getInstance().setLeftLabel(null);
            GameCanvas.getInstance().setRightLabel(null);
        }
    }

    //  带描边的文字绘制（用于菜单项，"更多游戏"以红色显示）
    private static void drawOutlinedText(Graphics g, String text, int x, int y,
                                         int textColor, int strokeColor, int anchor) {
        if (text == null) {
            return;
        }
        // Four copies offset by 1 px left, right, down and up form the outline before the fill
        // colour is drawn on top. The label 更多游戏 always gets a red fill.
        g.setColor(strokeColor);
        g.drawString(text, x - 1, y, 4|16);
        g.drawString(text, x + 1, y, 4|16);
        g.drawString(text, x, y + 1, 4|16);
        g.drawString(text, x, y - 1, 4|16);
        if (text.equals("更多游戏")) {
            textColor = 0xff0000;
        }
        g.setColor(textColor);
        g.drawString(text, x, y, 4|16);
    }

    // 有服务器列表时弹出选择，否则请求服务器列表
    public static void openServerSelect() {
        // getInstance creates the screen on first use, so this works before the start screen is
        // shown. With a list, a closeable MailSendRequest in mode 1 offers it; otherwise the
        // pickServerOnList flag is set and the client requests the list.
        if (getInstance().serverList != null) {
            MailSendRequest dialog = new MailSendRequest();
            dialog.setMode((byte) 1);
            dialog.setContent("请选择服务器", getInstance().serverList);
            dialog.setCloseable(true);
            GameCanvas.getInstance().pushScreen(dialog);
        } else {
            GameFormScreen.pickServerOnList = true;
            StartGame.getClient().requestServerList();
        }
    }

    // 对齐菜单到底部 — 按屏幕高度与字体高度计算位置
    public final void onSizeChanged(int width, int height) {
        // Reads the GameConfig sizes rather than the width and height arguments.
        MenuItem2[] items = menu.getItems();
        // The menu is bottom-aligned. Screens 320 px or taller leave a gap of
        // GameConfig.offsetY; shorter screens leave 25. For example, height 240 with fontHeight
        // 16 and 5 items gives y = 240 - 80 - 25 = 135.
        int menuY = GameConfig.screenHeight - GameConfig.fontHeight * items.length
                - (GameConfig.screenHeight >= 320 ? GameConfig.offsetY : 25);
        int menuH = GameConfig.fontHeight * items.length;
        // numericMode false lets keys 2 and 8 navigate. setItemHeight is not called on this menu,
        // so rowHeight stays 0 and visibleRows equals the item count, e.g. 80 / 16 = 5. As a
        // result the scroll arrows in paint stay hidden.
        menu.setBounds(GameConfig.centerX, menuY, GameConfig.screenWidth, menuH, false, 17);
    }

}
