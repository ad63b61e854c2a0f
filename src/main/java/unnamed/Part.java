package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One battle unit of FightScreen: identity, HP/MP, model, position, its current animation, the
 * effects playing on it and its floating texts. One paint is one tick.
 * Animation ids: side 2 uses 0-6, side 1 uses 7-13 (idle, wind-up, strike, hurt, heavy hit, low
 * HP, victory; FightScreen.triggerTable picks wind-up and strike). Mode 1 plays once and then
 * calls FightScreen.confirmEvent; mode 0 loops. An animation or effect whose art is not there
 * lasts NO_ART_TICKS ticks.
 */
public class Part {
    /** The cache flag FightScreen passes for kind-1 (monster) models. */
    public static boolean fallbackFlag;
    private static final int NO_ART_TICKS = 3;
    private static final int HEIGHT = 60;

    public byte kind;
    public long id;
    public String name;
    public byte slot;
    public byte priority;
    public int maxHp;
    public int hp;
    public int maxMp;
    public int mp;
    public byte race;
    public byte job;
    public byte subJob;
    public byte rank;
    public Resource model;
    public byte variant;
    public byte side;
    public boolean active;
    public boolean selected;
    public boolean autoMode;
    public int x;
    public int y;
    public int offsetX;
    public String actionLabel;
    /** The animation id last started by FightScreen. */
    public byte lastAnim;
    /** Buff icons (MenuItem2 icon, cooldown = turns) set by the unit's events. */
    public Vector buffs = new Vector();

    private int homeX;
    private int homeY;
    private Sprite sprite;
    private Frame frame;
    private byte animMode;
    private int animTicks;
    private boolean animEnded;
    private boolean dead;
    private final Vector effects = new Vector();
    private final Vector texts = new Vector();
    private String message;
    private int messageColor;
    private int messageOutline;
    private int messageTicks;

    /** Between actions: back to the home position, no offset, no label. */
    public void returnHome() {
        this.x = this.homeX;
        this.y = this.homeY;
        this.offsetX = 0;
        this.actionLabel = null;
    }

    /** Takes the model's sprite as it is now. */
    public void syncModel() {
        this.sprite = this.model != null ? this.model.getSprite() : null;
    }

    public void setAnim(int anim, byte mode) {
        this.frame = new Frame(anim);
        this.animMode = mode;
        this.animTicks = 0;
        this.animEnded = false;
    }

    /** Plays effect on this unit; once it has played (mode 1) FightScreen.onItemUsed(effect) follows. */
    public void applyItem(Resource effect, byte mode) {
        if (effect == null) {
            return;
        }
        this.effects.addElement(new Effect(effect, mode));
    }

    /** Ends a looping effect with this path and slot. */
    public void removeItem(Resource effect) {
        for (int i = this.effects.size() - 1; i >= 0; --i) {
            Resource playing = ((Effect) this.effects.elementAt(i)).resource;
            if (effect != null && playing.anim == effect.anim && playing.path != null && playing.path.equals(effect.path)) {
                this.effects.removeElementAt(i);
            }
        }
    }

    /** style is the hit flag: 1 hit, 2 and 3 harder hits, 4 a gain. */
    public void changeHp(byte style, int delta) {
        this.hp += delta;
        this.addText(delta, style == 4 || delta > 0 ? 0x30E030 : (style == 3 ? 0xFF8000 : 0xFF3030));
    }

    public void changeMp(byte style, int delta) {
        this.mp += delta;
        this.addText(delta, 0x3080FF);
    }

    /** Shows text above the unit for ten ticks. */
    public void showMessage(String text, int color, int outline) {
        this.message = text;
        this.messageColor = color;
        this.messageOutline = outline;
        this.messageTicks = 10;
    }

    /** The model (a tombstone once dead) and the effects playing on it. */
    public void paint(Graphics g) {
        int drawX = this.x + this.offsetX;
        if (this.dead) {
            g.setColor(0x808080);
            g.fillRoundRect(drawX - 8, this.y - 20, 16, 20, 8, 8);
            g.setColor(0x404040);
            g.drawLine(drawX, this.y - 17, drawX, this.y - 7);
            g.drawLine(drawX - 4, this.y - 14, drawX + 4, this.y - 14);
        } else if (this.frame != null) {
            if (this.sprite == null || this.sprite.getPartCount() == 0) {
                this.syncModel();
            }
            boolean hasArt = this.sprite != null && this.sprite.getPartCount() > 0;
            if (this.animEnded && this.animMode == 1) {
                if (hasArt) {
                    this.sprite.draw(g, drawX, this.y, this.frame, this.frame.last);
                }
            } else {
                if (hasArt) {
                    this.sprite.draw(g, drawX, this.y, this.frame);
                }
                if (hasArt ? this.frame.ended : ++this.animTicks >= NO_ART_TICKS) {
                    this.animEnded = true;
                    if (this.animMode == 1) {
                        FightScreen.confirmEvent();
                    }
                }
            }
        }
        for (int i = 0; i < this.effects.size(); ++i) {
            Effect effect = (Effect) this.effects.elementAt(i);
            if (effect.sprite == null || effect.sprite.getPartCount() == 0) {
                effect.sprite = effect.resource.getSprite();
            }
            boolean ended;
            if (effect.sprite != null && effect.sprite.getPartCount() > 0) {
                effect.sprite.draw(g, drawX, this.y, effect.frame);
                ended = effect.frame.ended;
            } else {
                ended = ++effect.ticks >= NO_ART_TICKS;
            }
            if (ended && effect.mode == 1) {
                this.effects.removeElementAt(i--);
                FightScreen.onItemUsed(effect.resource);
            }
        }
    }

    /** The target cursor and, while commands are chosen, the mark of a unit still choosing. */
    public void paintMarks(Graphics g, boolean marks) {
        if (!marks) {
            return;
        }
        int top = this.y - HEIGHT - 12;
        if (this.selected) {
            g.setColor(0xFFDB36);
            g.fillTriangle(this.x - 5, top - 6, this.x + 5, top - 6, this.x, top);
        }
        if (this.active) {
            g.setColor(0xFFFFFF);
            for (int i = 0; i < 3; ++i) {
                g.fillRect(this.x - 6 + i * 5, top - 12, 2, 2);
            }
        }
    }

    /**
     * Name (when not playing), HP bar, MP bar for rightSide (the player's side), buff icons, the
     * action label and the floating numbers and messages.
     */
    public void paintInfo(Graphics g, boolean rightSide, boolean notPlaying) {
        int top = this.y - HEIGHT;
        int left = this.x - 15;
        drawBar(g, left, top - 4, this.hp, this.maxHp, 0xE03030);
        if (rightSide) {
            drawBar(g, left, top - 1, this.mp, this.maxMp, 0x3080FF);
        }
        if (notPlaying && this.name != null) {
            GameCanvas.drawTitle(g, this.name, this.x, this.y + 1, 0xFFFFFF, 0x000000, Graphics.HCENTER | Graphics.TOP);
        }
        for (int i = 0; i < this.buffs.size(); ++i) {
            ImageLoader.getInstance().drawImage(g, ((MenuItem2) this.buffs.elementAt(i)).icon, left + i * 10, top - 16, Graphics.TOP | Graphics.LEFT);
        }
        if (this.actionLabel != null) {
            GameCanvas.drawTitle(g, this.actionLabel, this.x, top - 20, 0xFFFFFF, 0x3D126D, Graphics.HCENTER | Graphics.BOTTOM);
        }
        for (int i = 0; i < this.texts.size(); ++i) {
            Object[] text = (Object[]) this.texts.elementAt(i);
            int[] state = (int[]) text[1];
            GameCanvas.drawTitle(g, (String) text[0], this.x, top - 6 - state[1] * 2, state[0], 0x000000, Graphics.HCENTER | Graphics.BOTTOM);
            if (++state[1] >= 10) {
                this.texts.removeElementAt(i--);
            }
        }
        if (this.messageTicks > 0) {
            --this.messageTicks;
            GameCanvas.drawTitle(g, this.message, this.x, top - 34, this.messageColor, this.messageOutline, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }

    /** After a round's summary: a unit without HP becomes a tombstone. */
    public void refreshStatus() {
        this.dead = this.hp <= 0;
    }

    /** The home position; tick() brings the unit back to it. */
    public void setPosition(int x, int y) {
        this.homeX = x;
        this.homeY = y;
        this.x = x;
        this.y = y;
    }

    private void addText(int delta, int color) {
        this.texts.addElement(new Object[]{delta > 0 ? "+" + delta : String.valueOf(delta), new int[]{color, 0}});
    }

    private static void drawBar(Graphics g, int x, int y, int value, int max, int color) {
        g.setColor(0x202020);
        g.fillRect(x, y, 30, 3);
        if (max > 0 && value > 0) {
            g.setColor(color);
            g.fillRect(x, y, 30 * Math.min(value, max) / max, 3);
        }
    }

    /** One effect playing on the unit. */
    private static class Effect {
        final Resource resource;
        final Frame frame;
        final byte mode;
        Sprite sprite;
        int ticks;

        Effect(Resource resource, byte mode) {
            this.resource = resource;
            this.frame = new Frame(resource.anim);
            this.mode = mode;
        }
    }
}
