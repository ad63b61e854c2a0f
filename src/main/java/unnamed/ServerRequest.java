package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import start.StartGame;

/**
 * A logic request (frame type 3) to the game server: message id and typed fields. With an awaited
 * reply id, send() tells GamePacketHandler which reply ends the wait and turns the wait bar on.
 */
public class ServerRequest {
    private int id;
    private int awaitedReplyId;
    private boolean awaitsReply;
    private ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private DataOutputStream out = new DataOutputStream(bytes);

    public ServerRequest(int id) {
        this.id = id;
    }

    public ServerRequest(int id, int awaitedReplyId) {
        this.id = id;
        this.awaitedReplyId = awaitedReplyId;
        this.awaitsReply = true;
    }

    public void writeBoolean(boolean v) {
        try {
            out.writeBoolean(v);
        } catch (IOException ignored) {
        }
    }

    public void writeByte(int v) {
        try {
            out.writeByte(v);
        } catch (IOException ignored) {
        }
    }

    public void writeShort(int v) {
        try {
            out.writeShort(v);
        } catch (IOException ignored) {
        }
    }

    public void writeInt(int v) {
        try {
            out.writeInt(v);
        } catch (IOException ignored) {
        }
    }

    public void writeLong(long v) {
        try {
            out.writeLong(v);
        } catch (IOException ignored) {
        }
    }

    /** int length + UTF-8, as InputMessage.readString reads it. */
    public void writeString(String v) {
        try {
            byte[] b = v.getBytes("UTF-8");
            out.writeInt(b.length);
            out.write(b);
        } catch (IOException ignored) {
        }
    }

    /**
     * Without a game server connection nothing goes out and nothing is awaited. The wait starts
     * before the frame goes out, since the receive thread may handle the reply before send returns.
     */
    public void send() {
        if (awaitsReply) {
            GamePacketHandler.setAwaitedReplyId(awaitedReplyId);
            GameCanvas.getInstance().setWaiting(true);
        }
        if (!StartGame.getClient().send((byte) 3, id, bytes.toByteArray()) && awaitsReply) {
            GameCanvas.getInstance().setWaiting(false);
        }
    }
}
