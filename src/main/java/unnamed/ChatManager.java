package unnamed;

/**
 * The chat messages and the chat log; one instance.
 */
public class ChatManager {
    private static ChatManager instance;

    public static ChatManager getInstance() {
        if (instance == null) {
            instance = new ChatManager();
        }
        return instance;
    }

    // The chat log, newest last, at most LOG_SIZE lines.
    private static final int LOG_SIZE = 50;
    private final ObjectList log = new ObjectList();

    /**
     * Puts a message into the chat log: channel, sender (id, name), target (id, name), attached
     * item id, the text with its colour markup, and a flag.
     */
    public void sendMessage(int channel, long senderId, String sender, long targetId, String target, long itemId, String text, byte flag) {
        StringBuffer line = new StringBuffer();
        if (sender != null) {
            line.append('[').append(sender).append(']');
        }
        if (target != null) {
            line.append("->[").append(target).append(']');
        }
        line.append(text);
        log.add(line.toString());
        if (log.size() > LOG_SIZE) {
            log.removeAt(0);
        }
    }

    /** The chat log as one text, a line per message. */
    public String getLog() {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < log.size(); i++) {
            text.append((String) log.get(i)).append('\n');
        }
        return text.toString();
    }
}
