package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Emoji picker pushed by the chat forms (GameFormScreen modes 4 and 9, 添加表情). It lists the
 * moods of GameConfig.moodLabels in a grid; a pick inserts the mood's code at the caret the form
 * saved (GameFormScreen.insertChatText) and closes. The code is '/' and the mood's two-digit index,
 * three characters: the forms stop adding at 117 of the 120 characters a message may hold.
 */
public class EmojiScreen implements Screen {
    private static final int COLUMNS = 4;
    private int selected;

    public EmojiScreen() {
    }

    public void update() {
    }

    public void handleKey(int keyCode) {
        int count = GameConfig.moodLabels.length;
        if (keyCode == -7) {
            GameCanvas.getInstance().popTop();
        } else if (keyCode == -5 || keyCode == -6 || keyCode == 53) {
            GameFormScreen.insertChatText(selected < 10 ? "/0" + selected : "/" + selected);
            GameCanvas.getInstance().popTop();
        } else if (keyCode == -3 || keyCode == 52) {
            selected = (selected + count - 1) % count;
        } else if (keyCode == -4 || keyCode == 54) {
            selected = (selected + 1) % count;
        } else if (keyCode == -1 || keyCode == 50) {
            selected = (selected + count - COLUMNS) % count;
        } else if (keyCode == -2 || keyCode == 56) {
            selected = (selected + COLUMNS) % count;
        }
    }

    public void paint(Graphics g) {
        GameCanvas.drawBackground(g);
        int top = GameCanvas.drawTitleBar(g, "添加表情") + 10;
        int cellWidth = GameConfig.screenWidth / COLUMNS;
        int cellHeight = GameConfig.fontHeight + 10;
        for (int i = 0; i < GameConfig.moodLabels.length; i++) {
            int x = (i % COLUMNS) * cellWidth;
            int y = top + (i / COLUMNS) * cellHeight;
            if (i == selected) {
                GameCanvas.drawBorderedBox(g, x + 2, y, cellWidth - 4, cellHeight);
            }
            Colors.drawText(g, GameConfig.moodLabels[i], x + cellWidth / 2, y + 5, 0x302B28, 17, true);
        }
        GameCanvas.drawBottomBar(g);
    }

    public MenuItem2[] getItems() {
        return null;
    }

    public void setItem(MenuItem2 item) {
    }

    public boolean isFullScreen() {
        return true;
    }

    public void onSizeChanged(int width, int height) {
    }

    public void showSoftKeys() {
        GameCanvas.getInstance().setLeftLabel("");
        GameCanvas.getInstance().setRightLabel("");
    }
}
