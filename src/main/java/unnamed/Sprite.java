package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite read from an .aef, drawn from the .pwd parts attached to it.
 *
 * Layout (ours, big-endian):
 *   .aef = short cellWidth, short cellHeight, byte animCount,
 *          animCount x (byte length, length x byte cell)    -- each animation is a list of cells;
 *   .pwd = a PNG image cut into cells of cellWidth x cellHeight, numbered row by row from 0.
 * A sprite draws nothing until at least one .pwd is attached (getPartCount() counts the attached
 * parts); the parts are drawn one over the other in the order they were attached, each cell with
 * its bottom centre at the given point. The resources come from the jar or, through ImageLoader
 * request and packet 1004, from the server.
 */
public class Sprite {
    private int cellWidth;
    private int cellHeight;
    private byte[][] animations = new byte[0][];
    private Frame[] frames = new Frame[0];
    private final Vector parts = new Vector();

    /** The number of attached .pwd parts; 0 means the parts must still be attached. */
    public int getPartCount() {
        return this.parts.size();
    }

    /** Attaches one .pwd part; false when there is none. */
    public boolean addPassword(Pwd pwd) {
        if (pwd == null) {
            return false;
        }
        this.parts.addElement(pwd);
        return true;
    }

    /** Detaches every part. */
    public void release() {
        this.parts.removeAllElements();
    }

    /** Reads the .aef layout from data. */
    public void restore(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        this.cellWidth = in.readShort();
        this.cellHeight = in.readShort();
        this.animations = new byte[in.readByte()][];
        for (int i = 0; i < this.animations.length; ++i) {
            this.animations[i] = new byte[in.readByte()];
            in.readFully(this.animations[i]);
        }
        this.frames = new Frame[this.animations.length];
    }

    /** The playback position of animation index, kept by this sprite; null if there is none. */
    public Frame getFrame(int index) {
        if (index < 0 || index >= this.frames.length) {
            return null;
        }
        if (this.frames[index] == null) {
            this.frames[index] = new Frame(index);
        }
        return this.frames[index];
    }

    /**
     * Draws the current cell of frame's animation and moves the frame on by one. An animation the
     * sprite doesn't hold has nothing to play, so its frame counts as ended.
     */
    public void draw(Graphics g, int x, int y, Frame frame) {
        if (frame == null) {
            return;
        }
        if (frame.anim >= this.animations.length || this.animations[frame.anim].length == 0) {
            frame.ended = true;
            return;
        }
        byte[] cells = this.animations[frame.anim];
        frame.last = frame.step % cells.length;
        this.drawCell(g, x, y, cells[frame.last]);
        if (++frame.step >= cells.length) {
            frame.step = 0;
            frame.ended = true;
        }
    }

    /** Draws cell number step of frame's animation, without moving the frame. */
    public void draw(Graphics g, int x, int y, Frame frame, int step) {
        if (frame == null || frame.anim >= this.animations.length || this.animations[frame.anim].length == 0) {
            return;
        }
        byte[] cells = this.animations[frame.anim];
        this.drawCell(g, x, y, cells[step % cells.length]);
    }

    private void drawCell(Graphics g, int x, int y, int cell) {
        int left = x - (this.cellWidth >> 1);
        int top = y - this.cellHeight;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        for (int i = 0; i < this.parts.size(); ++i) {
            Image image = ((Pwd) this.parts.elementAt(i)).image;
            int columns = image.getWidth() / this.cellWidth;
            if (columns <= 0) {
                continue;
            }
            g.setClip(left, top, this.cellWidth, this.cellHeight);
            g.clipRect(clipX, clipY, clipWidth, clipHeight);
            g.drawImage(image, left - cell % columns * this.cellWidth, top - cell / columns * this.cellHeight, Graphics.TOP | Graphics.LEFT);
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }
}
