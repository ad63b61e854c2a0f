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

    // The chat log, newest last, at most LOG_SIZE lines: one entry a line, as buildPlayerMenu reads
    // it (label the line, type the channel, userId/name the sender, refId/subText the private
    // line's target, id the attached item with sortKey -1 when there is none).
    private static final int LOG_SIZE = 50;
    private final ObjectList log = new ObjectList();

    /**
     * Puts a message into the chat log: channel, sender (id, name), target (id, name), attached
     * item id, the text with its colour markup, and a flag.
     */
    public void addMessage(int channel, long senderId, String sender, long targetId, String target, long itemId, String text, byte flag) {
        StringBuffer line = new StringBuffer();
        if (sender != null) {
            line.append('[').append(sender).append(']');
        }
        if (target != null) {
            line.append("->[").append(target).append(']');
        }
        line.append(text);
        MenuItem2 entry = new MenuItem2();
        entry.label = line.toString();
        entry.type = channel;
        entry.userId = senderId;
        entry.name = sender;
        entry.refId = targetId;
        entry.subText = target;
        entry.id = itemId;
        entry.sortKey = itemId < 0 ? -1 : 0;
        log.add(entry);
        if (log.size() > LOG_SIZE) {
            log.removeAt(0);
        }
    }

    /** The chat log's lines (the 聊天记录 list). */
    public ObjectList getLog() {
        return log;
    }
}
