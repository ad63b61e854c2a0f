package unnamed;

import javax.microedition.lcdui.Graphics;

import start.StartGame;

/**
 * The register-account screen (注册帐号): quick register (the platform makes the account, with the
 * name chosen in form 8 if any), choose an account name (form 8), or register with account and
 * password (form 22). Remembers the last account name chosen.
 */
public class AccountManager implements Screen {
    private static AccountManager instance;
    public int errorCount;
    private String lastAccount;
    private Dialog menu;

    public static AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    private AccountManager() {
        String[] labels = {"快速注册", "自选帐号", "填写帐号密码注册"};
        MenuItem2[] items = new MenuItem2[labels.length];
        for (int i = 0; i < items.length; ++i) {
            items[i] = new MenuItem2();
            items[i].label = labels[i];
            items[i].id = i;
        }
        menu = new Dialog("注册帐号", null, items);
        menu.setListener(this);
        MenuItem2 back = new MenuItem2();
        back.label = "返回";
        menu.setSoftKeys(null, back);
    }

    public String getLastAccount() {
        return lastAccount;
    }

    public void save(String account) {
        lastAccount = account;
    }

    /** The menu's chosen entry. */
    public void setItem(MenuItem2 item) {
        switch ((int) item.id) {
            case 0:
                GameCanvas.getInstance().popScreensFrom(0, true);
                GameState.setMode((byte) 1);
                GameState.loadingText = new String[1];
                GameState.loadingText[0] = "正在创建账户...";
                GameCanvas.getInstance().pushScreen(GameState.getInstance());
                StartGame.getClient().createAccount();
                break;
            case 1:
                GameCanvas.getInstance().pushScreen(GameFormScreen.openScreen((byte) 8));
                break;
            case 2:
                GameCanvas.getInstance().pushScreen(GameFormScreen.openScreen((byte) 22));
                break;
        }
    }

    public void handleKey(int keyCode) {
        // The menu hands the right soft key back here.
        if (keyCode == -7) {
            GameCanvas.getInstance().popTop();
            return;
        }
        menu.handleKey(keyCode);
    }

    public void update() {
        menu.update();
    }

    public void paint(Graphics g) {
        menu.paint(g);
    }

    public MenuItem2[] getItems() {
        return null;
    }

    public boolean isFinished() {
        return false;
    }

    public void onPointer(int x, int y) {
        menu.onPointer(x, y);
    }

    public void clearInput() {
        menu.clearInput();
    }
}
