/*
 * Shows a full-screen waiting view while an animation resource loads from a message. The
 * constructor reads a ResourceSet with the editor flag set. Each paint draws the background, title
 * bar, panel and bottom bar. It then draws a sprite frame at the centre if getSprite returns one,
 * or a text prompt if not. Either of two key codes closes the screen.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class WaitScreen implements Screen {

    private ResourceSet resources;
    private String name;

    public WaitScreen(InputMessage message, String name) throws IOException {
        this.name = name;
        this.resources = new ResourceSet(-99999L, true);
        this.resources.load(message);
    }

    public final void update() {
    }

    public final void handleKey(int keyCode) {
        // Key codes -6 and -7 both call popTop; all other keys are ignored.
        if (keyCode == -6 || keyCode == -7) GameCanvas.getInstance().popTop();
    }

    public final MenuItem2[] getItems() {
        return null;
    }

    public final void setItem(MenuItem2 item) {
    }

    /**
     * Always reports a full screen.
     */
    public final boolean isFullScreen() {
        return true;
    }

    public final void onSizeChanged(int width, int height) {
    }

    public final void paint(Graphics g) {
        Colors.textColor = 0x1a1a1a;
        GameCanvas.drawBackground(g);
        int titleHeight = GameCanvas.drawTitleBar(g, this.name);
        // The panel starts one pixel above the title bar's bottom and stops 15 px above the
        // screen's bottom. For example, with a 320 px screen and a 30 px title it runs from y 29
        // with height 276.
        GameCanvas.drawRoundPanel(g, 0, titleHeight - 1, GameConfig.screenWidth, GameConfig.screenHeight - titleHeight + 1 - 15);
        GameCanvas.drawBottomBar(g);
        Sprite sprite;
        // forceLoad is false, so this stays null until all pwds are ready, and the text shows
        // meanwhile.
        if ((sprite = this.resources.getSprite(false)) != null) {
            byte frameId = 1;
            if (this.resources.hasPasswordFiles) frameId = 5;

            Frame frame = sprite.getFrame(frameId);
            sprite.draw(g, GameConfig.centerX, GameConfig.centerY + 20, frame);
            frame.release();
        } else {
            g.setColor(0);
            // Anchor 17 is Graphics.HCENTER | Graphics.TOP.
            g.drawString("\u8BF7\u7A0D\u7B49...", GameConfig.centerX, GameConfig.centerY, 17);
        }

        // Resets the clip to the whole screen, so later painting is not limited by a clip left by
        // the calls above.
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    public final void showSoftKeys() {
        GameCanvas.getInstance().setLeftLabel("");
        GameCanvas.getInstance().setRightLabel("");
    }
}
