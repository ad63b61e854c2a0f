package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Loads jar images by path, keeps them in a cache, and draws them. Images asked for with preload
 * (or load with later) are loaded one per frame by update().
 */
public class ImageLoader {
    private static ImageLoader instance;
    private final Hashtable images = new Hashtable();
    private final Vector pending = new Vector();

    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * The image at path, or null when there is none. With cache the image is kept for the next
     * call. With later a missing image is only queued for update() and null is returned now.
     */
    public Image load(String path, boolean cache, boolean later) {
        if (path == null) {
            return null;
        }
        Image image = (Image) images.get(path);
        if (image != null) {
            return image;
        }
        if (later) {
            preload(path);
            return null;
        }
        try {
            image = Image.createImage(path);
        } catch (IOException e) {
            return null;
        }
        if (cache) {
            images.put(path, image);
        }
        return image;
    }

    /**
     * Queues path to be loaded into the cache by a later update().
     */
    public void preload(String path) {
        if (!images.containsKey(path) && !pending.contains(path)) {
            pending.addElement(path);
        }
    }

    /**
     * Called once per frame: loads the oldest queued image into the cache.
     */
    public void update() {
        if (pending.size() > 0) {
            String path = (String) pending.elementAt(0);
            pending.removeElementAt(0);
            load(path, true, false);
        }
    }

    /**
     * Drops every cached image and the queue.
     */
    public void clear() {
        images.clear();
        pending.removeAllElements();
    }

    public void drawImage(Graphics g, String path, int x, int y, int anchor) {
        Image image = load(path, true, false);
        if (image != null) {
            g.drawImage(image, x, y, anchor);
        }
    }

    /**
     * Draws the image; with shaded, every other pixel row over it is drawn black, within the
     * caller's clip (so a clip over part of the image shades only that part).
     */
    public void drawShaded(Graphics g, String path, int x, int y, int anchor, boolean shaded) {
        Image image = load(path, true, false);
        if (image == null) {
            return;
        }
        g.drawImage(image, x, y, anchor);
        if (shaded) {
            int w = image.getWidth();
            int h = image.getHeight();
            int[] rect = Colors.anchorRect(x, y, w, h, anchor);
            g.setColor(0);
            for (int row = 0; row < h; row += 2) {
                g.drawLine(rect[0], rect[1] + row, rect[0] + w - 1, rect[1] + row);
            }
        }
    }
    private final Hashtable sprites = new Hashtable();
    private final Hashtable pwds = new Hashtable();
    private final Hashtable received = new Hashtable();
    private final Hashtable requested = new Hashtable();
    /**
     * Asks the server for the bytes of a sprite resource (.aef or .pwd) once; request 1004 {String
     * path}. The reply 1004 {String path, bytes data} comes to handlePacket.
     */
    public void request(String path, Resource owner, boolean cache) {
        if (this.received.get(path) != null || this.requested.get(path) != null) {
            return;
        }
        this.requested.put(path, path);
        ServerRequest request = new ServerRequest(1004);
        request.writeString(path);
        request.send();
    }
    /** Packet 1004: the bytes of a requested resource {String path, bytes data}. */
    public void handlePacket(InputMessage msg) throws IOException {
        String path = msg.readString();
        this.received.put(path, msg.readBytes());
        this.requested.remove(path);
    }
    /** The bytes of a resource from the jar, else from the server (null until they arrive). */
    private byte[] readResource(String path, Resource owner, boolean cache) {
        byte[] data = (byte[]) this.received.get(path);
        if (data != null) {
            return data;
        }
        try {
            java.io.InputStream in = getClass().getResourceAsStream(path);
            if (in != null) {
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                in.close();
                return out.toByteArray();
            }
        } catch (IOException e) {
        }
        this.request(path, owner, cache);
        return null;
    }
    /**
     * The sprite of an .aef, or null until its bytes are there. With cache the sprite is kept for
     * the next call with the same path and owner, together with the parts the owner attached.
     */
    public Sprite loadSprite(String path, Object owner, boolean cache) {
        String key = owner == null ? path : path + "@" + owner.hashCode();
        Sprite sprite = (Sprite) this.sprites.get(key);
        if (sprite == null) {
            byte[] data = this.readResource(path, owner instanceof Resource ? (Resource) owner : null, cache);
            if (data == null) {
                return null;
            }
            sprite = new Sprite();
            try {
                sprite.restore(data);
            } catch (IOException e) {
                return null;
            }
            if (cache) {
                this.sprites.put(key, sprite);
            }
        }
        return sprite;
    }
    /** The part of a .pwd, or null until its bytes are there; with cache it is kept. */
    public Pwd getPwd(String path, boolean cache) {
        Pwd pwd = (Pwd) this.pwds.get(path);
        if (pwd == null) {
            byte[] data = this.readResource(path, null, cache);
            if (data == null || data.length == 0) {
                return null;
            }
            pwd = new Pwd(Image.createImage(data, 0, data.length));
            if (cache) {
                this.pwds.put(path, pwd);
            }
        }
        return pwd;
    }
}
