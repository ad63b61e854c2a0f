package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A loaded .pwd part: the image a Sprite cuts its cells from (see Sprite for the layout).
 */
public class Pwd {
    public final Image image;

    public Pwd(Image image) {
        this.image = image;
    }
}
