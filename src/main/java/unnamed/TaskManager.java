package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The task list screen (7254) and its abandon request.
 */
public class TaskManager implements Screen {
    private static TaskManager instance;

    public static TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    public void abandon() {
    }

    public void update() {
    }

    public void handleKey(int keyCode) {
    }

    public void paint(Graphics g) {
    }

    public MenuItem2[] getItems() {
        return null;
    }

    public void setItem(MenuItem2 item) {
    }

    public boolean isFinished() {
        return false;
    }

    public void onPointer(int x, int y) {
    }

    public void clearInput() {
    }
}
