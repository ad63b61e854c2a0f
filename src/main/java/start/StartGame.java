package start;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.GameConfig;
import unnamed.GameFormScreen;
import unnamed.GamePacketHandler;
import unnamed.RecordStoreUtil;
import unnamed.Session;

/**
 * The MIDlet: reads the saved account and server back, starts the canvas and its frame thread,
 * creates the packet handler and the one network client (Session) it is registered with.
 */
public class StartGame extends MIDlet {
    public static Display display;
    private static StartGame instance;
    private static Session session;

    public StartGame() {
        instance = this;
    }

    public static StartGame getInstance() {
        return instance;
    }

    public static Session getClient() {
        return session;
    }

    protected void startApp() {
        if (display != null) {
            return;
        }
        loadSaved();
        display = Display.getDisplay(this);
        session = new Session(new GamePacketHandler());
        display.setCurrent(GameCanvas.getInstance());
        new Thread(GameCanvas.getInstance()).start();
    }

    /**
     * RMS "userName" = [u16 len][account][u16 len][password] (saved on login) gives the quick
     * login account; "server" = [i32 id][name] (saved on entering a server) the last server.
     */
    private static void loadSaved() {
        byte[][] records = RecordStoreUtil.read("userName");
        if (records != null) {
            byte[] r = records[0];
            int n = ((r[0] & 0xff) << 8) | (r[1] & 0xff);
            GameFormScreen.savedAccount = new String(r, 2, n);
            int m = ((r[2 + n] & 0xff) << 8) | (r[3 + n] & 0xff);
            GameFormScreen.savedPassword = new String(r, 4 + n, m);
        }
        records = RecordStoreUtil.read("server");
        if (records != null) {
            byte[] r = records[0];
            GameConfig.lastServerId = ((r[0] & 0xff) << 24) | ((r[1] & 0xff) << 16) | ((r[2] & 0xff) << 8) | (r[3] & 0xff);
            GameConfig.lastServerName = new String(r, 4, r.length - 4);
        }
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        if (session != null) {
            session.close();
        }
    }
}
