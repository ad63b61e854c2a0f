package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Role creation: the steps from the empty slot to the new role. Step 0 opens the nickname form
 * (GameFormScreen mode 5, checked by 3033; its success goes on from firstStep), step 1 picks the
 * job (left/right among GameData.jobs), step 2 the gender, and then the role is created: request
 * 3003 {S name, b jobId, b male 1 / female 0}, answered by the role list (3019). The right soft
 * key goes one step back, or leaves from the job step (firstStep) or the name step.
 */
public class CreateScene implements Screen {
    // The step the scene goes on from once the nickname is accepted (3033).
    public static byte firstStep = 1;
    // The nickname sent with 3033, kept for the form and sent again with 3003.
    public static String pendingNickname;

    public byte step;
    private int job;
    private boolean male = true;
    // The nickname form was opened once by itself; after its 返回 the scene waits for a key.
    private boolean asked;

    public CreateScene() {
    }

    public void update() {
        if (step == 0 && !asked) {
            asked = true;
            GameCanvas.getInstance().pushScreen(GameFormScreen.openScreen((byte) 5));
        }
    }

    public void handleKey(int keyCode) {
        int jobs = GameData.jobs == null ? 0 : GameData.jobs.length;
        if (keyCode == -7) {
            if (step > firstStep) {
                step--;
            } else {
                GameCanvas.getInstance().popTop();
            }
            return;
        }
        if (keyCode == -3 || keyCode == 52 || keyCode == -4 || keyCode == 54) {
            int d = keyCode == -3 || keyCode == 52 ? -1 : 1;
            if (step == 1 && jobs > 0) {
                job = (job + d + jobs) % jobs;
            } else if (step == 2) {
                male = !male;
            }
            return;
        }
        if (keyCode == -6 || keyCode == -5 || keyCode == 53) {
            if (step == 0) {
                GameCanvas.getInstance().pushScreen(GameFormScreen.openScreen((byte) 5));
            } else if (step == 1) {
                step++;
            } else if (jobs > 0) {
                ServerRequest req = new ServerRequest(3003, 3019);
                req.writeString(pendingNickname);
                req.writeByte(GameData.jobs[job % jobs].jobId);
                req.writeByte(male ? 1 : 0);
                req.send();
                GameCanvas.getInstance().popTop();
            }
        }
    }

    public void paint(Graphics g) {
        g.setColor(0x9BA6A1);
        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        GameCanvas.drawBackground(g);
        int y = GameCanvas.drawTitleBar(g, "创建角色");
        MenuItem2 jobItem = GameData.jobs != null && GameData.jobs.length > 0 ? GameData.jobs[job % GameData.jobs.length] : null;
        y += 8;
        String choice = step == 0 ? (pendingNickname == null ? "" : pendingNickname) : step == 1 ? (jobItem == null ? "" : jobItem.name) : (male ? "男" : "女");
        Colors.drawText(g, step == 0 ? "输入昵称" : step == 1 ? "选择职业" : "选择性别", GameConfig.centerX, y, 0x302B28, Graphics.TOP | Graphics.HCENTER, true);
        y += GameConfig.fontHeight + 6;
        Colors.drawText(g, "< " + choice + " >", GameConfig.centerX, y, 0xC24211, Graphics.TOP | Graphics.HCENTER, true);
        y += GameConfig.fontHeight + 6;
        if (step == 1 && jobItem != null && jobItem.subText != null) {
            String[] lines = Colors.split(GameConfig.font, jobItem.subText, '\n', GameConfig.screenWidth - 16);
            Colors.drawLines(g, lines, 8, y, 0, GameConfig.screenHeight - y - 19, GameConfig.font, 0x302B28, Graphics.TOP | Graphics.LEFT);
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
        GameCanvas.getInstance().setLeftLabel("确定");
        GameCanvas.getInstance().setRightLabel("返回");
    }
}
