package start;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.SoftButton;

import unnamed.StartScreen;

/** Test helper for the program's javax Forms: waits for one, types into its text fields, presses a soft key's command. */
final class Forms {
    private static DisplayAccess da() {
        return MIDletBridge.getMIDletAccess(GameRun.midlet).getDisplayAccess();
    }

    /** Waits until a Form with the title is shown and returns it. */
    static Form shown(final String title) throws Exception {
        GameRun.waitFor("form " + title, new Callable<Boolean>() {
            public Boolean call() {
                Displayable d = da().getCurrent();
                return d instanceof Form && title.equals(d.getTitle());
            }
        });
        return (Form) da().getCurrent();
    }

    /** Types the values into the shown Form's text fields, in order. */
    static void type(String... values) {
        Form f = (Form) da().getCurrent();
        int k = 0;
        for (int i = 0; i < f.size() && k < values.length; i++) {
            if (f.get(i) instanceof TextField) {
                ((TextField) f.get(i)).setString(values[k++]);
            }
        }
    }

    /** Presses the soft key that holds the command with this label. */
    static void press(String label) throws Exception {
        Displayable d = da().getCurrent();
        for (Object o : DeviceFactory.getDevice().getSoftButtons()) {
            SoftButton b = (SoftButton) o;
            Command c = b.getCommand();
            if (c != null && label.equals(c.getLabel())) {
                da().commandAction(c, d);
                Thread.sleep(200);
                return;
            }
        }
        throw new AssertionError("no soft key " + label + " on " + d);
    }

    /** The shown Displayable's ticker text, or null. */
    static String ticker() {
        Displayable d = da().getCurrent();
        return d.getTicker() == null ? null : d.getTicker().getString();
    }

    /** The text a Dialog shows (its wrapped lines, joined). */
    static String text(Object dialog) throws Exception {
        java.lang.reflect.Field f = dialog.getClass().getDeclaredField("lines");
        f.setAccessible(true);
        StringBuilder b = new StringBuilder();
        for (String line : (String[]) f.get(dialog)) {
            b.append(line);
        }
        return b.toString();
    }

    /** Waits until the top screen is an instance of the class and returns it. */
    static <T> T top(final Class<T> type) throws Exception {
        GameRun.waitFor(type.getSimpleName() + " on top", new Callable<Boolean>() {
            public Boolean call() {
                return type.isInstance(GameRun.top()) && da().getCurrent() == unnamed.GameCanvas.getInstance();
            }
        });
        return type.cast(GameRun.top());
    }


    /** Waits for the main menu with the server list (the answer to 1/2 read, not only asked for). */
    static void mainMenu() throws Exception {
        GameRun.waitFor("the main menu", new Callable<Boolean>() {
            public Boolean call() {
                return StartScreen.getInstance().serverList != null && GameRun.top() == StartScreen.getInstance();
            }
        });
    }

    /** Logs in through the login form (test01 / 123456) and picks the first server of the picker. */
    static void loginToFirstServer() throws Exception {
        GameRun.key(-6); // 登录游戏
        shown("登录游戏");
        type("test01", "123456");
        press("确定");
        top(unnamed.MailSendRequest.class);
        GameRun.key(-6);
    }
}
