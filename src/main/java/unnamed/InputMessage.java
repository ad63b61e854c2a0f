/*
 * Reads a message payload as big-endian primitives, length-prefixed byte arrays and UTF-8 strings,
 * through a DataInputStream over a byte range. wrap must install the payload before any read,
 * reset swaps in an empty stream, and close drops the stream. msgType and msgId are
 * package-private fields that only toString and getMsgId read here.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public final class InputMessage {
    byte msgType;
    int msgId;
    private DataInputStream stream;
    private int payloadLength;

    InputMessage() {
    }

    public final synchronized int getMsgId() {
        return this.msgId;
    }

    /**
     * Only data[offset, offset+length) is readable; length is also kept as payloadLength for
     * toString, even where ByteArrayInputStream clamps it to the array's end.
     */
    public final synchronized void wrap(byte[] data, int offset, int length) {
        if (data == null) {
            throw new NullPointerException("@@InputMessage.wrap(),not accept null byte[].");
        } else {
            this.stream = new DataInputStream(new ByteArrayInputStream(data, offset, length));
            this.payloadLength = length;
        }
    }

    /**
     * An empty stream rather than null, so a read after reset throws EOFException instead of
     * NullPointerException.
     */
    final synchronized void reset() {
        this.stream = new DataInputStream(new ByteArrayInputStream(new byte[0]));
        this.payloadLength = 0;
    }

    public final synchronized byte readByte() throws IOException {
        return this.stream.readByte();
    }

    public final synchronized short readShort() throws IOException {
        return this.stream.readShort();
    }

    public final synchronized int readInt() throws IOException {
        return this.stream.readInt();
    }

    public final synchronized long readLong() throws IOException {
        return this.stream.readLong();
    }

    public final synchronized boolean readBoolean() throws IOException {
        return this.stream.readBoolean();
    }

    /**
     * Format is a 4-byte length, then that many UTF-8 bytes; for example 00 00 00 02 68 69 gives
     * "hi". A zero or negative length gives "" and reads nothing more. A length above the bytes
     * left throws EOFException before the buffer is allocated. If decoding throws, the trace is
     * printed and null is returned.
     */
    public final String readString() throws IOException {
        int length = this.readInt();
        String str = null;
        if (length > 0) {
            if (length > this.stream.available()) {
                throw new EOFException();
            }
            byte[] buff = new byte[length];
            this.stream.readFully(buff);

            try {
                str = new String(buff, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            str = "";
        }

        return str;
    }

    /**
     * Same length-prefixed format as readString: a non-positive length gives an empty array, and
     * an oversized one gives EOFException.
     */
    public final synchronized byte[] readBytes() throws IOException {
        int len;
        byte[] arr;
        if ((len = this.readInt()) > 0) {
            if (len > this.stream.available()) {
                throw new EOFException();
            }
            arr = new byte[len];
            this.stream.readFully(arr);
        } else {
            arr = new byte[0];
        }

        return arr;
    }

    /**
     * After this, reads throw NullPointerException until wrap or reset runs again; a second close
     * does nothing.
     */
    public final synchronized void close() throws IOException {
        if (this.stream != null) {
            this.stream.close();
        }

        this.stream = null;
    }

    public final synchronized String toString() {
        StringBuffer sb;
        (sb = new StringBuffer()).append("InputMessage[");

        // Type 1, 2 and 3 get names; any other value prints as UnknownMsg.
        sb.append(this.msgType == 1 ? "PlatformMsg" : (this.msgType == 2 ? "EngineMsg" : (this.msgType == 3 ? "LogicMsg" : "UnknownMsg")));
        sb.append(",msgID=").append(this.msgId);
        sb.append(",payloadLen=").append(this.payloadLength);
        sb.append("].");
        return sb.toString();
    }
}
