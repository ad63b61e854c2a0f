package unnamed;

import start.StartGame;

/**
 * The register-account screen (注册帐号): quick register (the platform makes the account, with the
 * name chosen in form 8 if any), choose an account name (form 8), or register with account and
 * password (form 22). Remembers the last account name chosen.
 */
public class AccountManager extends MenuScreen {
    private static AccountManager instance;
    public int errorCount;
    private String lastAccount;

    public static AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    private AccountManager() {
        setMenu("注册帐号", new String[] {"快速注册", "自选帐号", "填写帐号密码注册"});
    }

    public String getLastAccount() {
        return lastAccount;
    }

    public void setLastAccount(String account) {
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
}
