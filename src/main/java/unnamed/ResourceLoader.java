package unnamed;

/**
 * Queues the images the canvas itself draws every frame (soft keys, wait bar and background
 * tile), so ImageLoader has them cached before they are needed.
 */
public class ResourceLoader {
    public static void load() {
        ImageLoader loader = ImageLoader.getInstance();
        loader.preload("/ui/a/6.png");
        loader.preload("/ui/a/7.png");
        loader.preload("/ui/a/8.png");
        loader.preload("/ui/a/11.png");
        loader.preload("/ui/8.png");
        loader.preload("/ui/19.png");
    }
}
