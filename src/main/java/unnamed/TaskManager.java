/*
 * Keeps one list screen bound to GameData.taskList and lets the player act on a chosen task.
 * Picking a row stores it in selected and pushes an InputDialog made with this screen. getItems
 * builds that menu's entries from the selected task's stepNames and stepAux. setItem then either
 * sends request 7252 with the task's id, for the entry whose value is 111, or shows the task's
 * label and subText in a Dialog. The task stays in the list until abandon is called, which drops
 * selected from taskList and clears it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The task list screen (7254): the tasks of GameData.taskList; a task opens the menu of its steps,
 * whose last entry (aux 111) abandons it (7252).
 */
public class TaskManager implements Screen, ItemListener {
    private static TaskManager instance;
    private final ItemList list = new ItemList("任务");
    private MenuItem2 selected;

    public static TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        // The provider is set again on every call, so a replaced taskList shows up the next time
        // the screen is fetched. While taskList is null, the list keeps whatever provider it had
        // before.
        if (GameData.taskList != null) {
            instance.list.setProvider(GameData.taskList);
        }
        return instance;
    }

    private TaskManager() {
        // This screen draws the rows itself, through drawItemNormal and drawItemSelected.
        list.setRenderer(this);
        list.enableKey5();
        // Bounds come from the screen size at construction; later size changes go through
        // onSizeChanged.
        onSizeChanged(GameConfig.screenWidth, GameConfig.screenHeight);
    }

    /** 7252 succeeded: the chosen task leaves the list. */
    public void abandon() {
        // With no selection or no list this does nothing. Clearing selected means a second call
        // cannot remove another row.
        if (selected != null && GameData.taskList != null) {
            GameData.taskList.remove(selected);
            selected = null;
        }
    }

    public void update() {
    }

    public void handleKey(int keyCode) {
        // The right soft key is handled before the list sees it, so the list never gets -7.
        if (keyCode == -7) {
            GameCanvas.getInstance().popTop();
            return;
        }
        list.handleKey(keyCode);
    }

    public void paint(Graphics g) {
        g.setColor(0x9BA6A1);
        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        GameCanvas.drawBackground(g);
        GameCanvas.drawTitleBar(g, "任务列表");
        list.paint(g);
        list.drawScrollBar(g, GameConfig.screenWidth - 4);
        GameCanvas.drawBottomBar(g);
    }

    public void onItemAction(MenuItem2 item) {
        // A null row is ignored, and the previous selection is kept.
        if (item == null) {
            return;
        }
        selected = item;
        InputDialog menu = new InputDialog(this);
        // Anchored bottom-left at the screen's full height, so the menu sits on the bottom edge.
        menu.show(0, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.LEFT, null, "");
        GameCanvas.getInstance().pushScreen(menu);
    }

    public void drawItemNormal(Graphics g, MenuItem2 item, int x, int y) {
        Colors.drawText(g, item.label, x + 2, y, 0x302B28, Graphics.TOP | Graphics.LEFT, true);
    }

    public void drawItemSelected(Graphics g, MenuItem2 item, int x, int y, int width) {
        GameCanvas.drawHighlight(g, x, y - 1, width, GameConfig.fontHeight + 2);
        Colors.drawText(g, item.label, x + 2, y, 0xC24211, Graphics.TOP | Graphics.LEFT, true);
    }

    /** The steps of the chosen task, then 放弃任务. */
    public MenuItem2[] getItems() {
        if (selected == null || selected.stepNames == null) {
            return null;
        }
        // stepAux must be at least as long as stepNames, or the copy throws. Each entry's id is
        // its index and its value is the aux. For example, names {"找人","放弃任务"} with aux {0,111}
        // make the second entry the one that sends 7252.
        MenuItem2[] steps = new MenuItem2[selected.stepNames.length];
        for (int i = 0; i < steps.length; i++) {
            steps[i] = new MenuItem2();
            steps[i].label = selected.stepNames[i];
            steps[i].id = i;
            steps[i].value = selected.stepAux[i];
        }
        return steps;
    }

    public void setItem(MenuItem2 item) {
        // The menu is popped first, so it closes even when the choice is null or nothing is
        // selected.
        GameCanvas.getInstance().popTop();
        if (item == null || selected == null) {
            return;
        }
        // Only the request goes out here. The row is removed later by abandon.
        if (item.value == 111) {
            ServerRequest request;
            (request = new ServerRequest(7252, 7252)).writeLong(selected.id);
            request.send();
            return;
        }
        // A step: the task's text.
        GameCanvas.getInstance().pushScreen(new Dialog(selected.label, selected.subText));
    }

    public boolean isFullScreen() {
        return true;
    }

    public void onSizeChanged(int width, int height) {
        // The list starts 9 px below a font-height title bar and leaves 19 px for the bottom bar.
        // With fontHeight 16 and a 320 px screen, top is 25 and the height is 276.
        int top = GameConfig.fontHeight + 9;
        list.setBounds(6, top, GameConfig.screenWidth - 12, GameConfig.screenHeight - top - 19, false, Graphics.TOP | Graphics.LEFT);
    }

    public void showSoftKeys() {
        GameCanvas.getInstance().setLeftLabel("确定");
        GameCanvas.getInstance().setRightLabel("返回");
    }
}
