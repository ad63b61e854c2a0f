package unnamed;

import java.io.IOException;

/**
 * An animated model or effect: an .aef sprite path plus the .pwd parts attached to it (layout in
 * Sprite). anim is the animation of the .aef an effect plays; stage tells FightScreen.onItemUsed
 * which step of an action the effect belongs to.
 */
public class Resource {
    public long id;
    /** 1: a sprite with a list of .pwd parts. */
    public byte type;
    public String path;
    public String[] passwordFiles;
    public byte anim;
    public byte stage;
    public boolean useCache;

    public Resource(long id, boolean useCache) {
        this.id = id;
        this.useCache = useCache;
    }

    /**
     * The model block of a unit that is not a player character (FallbackPacketHandler.load): String
     * .aef path, byte count, that many String .pwd paths.
     */
    public Resource load(InputMessage message) throws IOException {
        this.type = 1;
        this.path = message.readString();
        this.passwordFiles = new String[message.readByte()];
        for (int i = 0; i < this.passwordFiles.length; ++i) {
            this.passwordFiles[i] = message.readString();
        }
        return this;
    }

    /** Starts loading the sprite and its parts, so they are there when first drawn. */
    public void preload() {
        if (this.path == null || this.passwordFiles == null) {
            return;
        }
        ImageLoader.getInstance().loadSprite(this.path, this, this.useCache);
        for (int i = 0; i < this.passwordFiles.length; ++i) {
            ImageLoader.getInstance().getPwd(this.passwordFiles[i], this.useCache);
        }
    }

    /** The sprite with every part attached, or null while something is still missing. */
    public Sprite getSprite() {
        if (this.path == null || this.passwordFiles == null) {
            return null;
        }
        Sprite sprite = ImageLoader.getInstance().loadSprite(this.path, this, this.useCache);
        if (sprite != null && sprite.getPartCount() == 0) {
            for (int i = 0; i < this.passwordFiles.length; ++i) {
                if (!sprite.addPassword(ImageLoader.getInstance().getPwd(this.passwordFiles[i], this.useCache))) {
                    sprite.release();
                    return null;
                }
            }
        }
        return sprite;
    }
}
