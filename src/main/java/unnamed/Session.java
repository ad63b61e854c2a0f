package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * The network client behind StartGame.getClient(): channel 1 to the
 * platform (version check, server list, account calls), channel 2 to the game server opened by
 * connect(ServerInfo). Each channel is a javax.microedition.io socket with its own receive thread.
 *
 * Frame (both directions, big-endian): int length (bytes after this int) | byte type | int id |
 * payload. Strings are int length + UTF-8, as InputMessage reads them. Type 1 platform, 2 engine,
 * 3 logic. Logic frames go to ClientCallback.handlePacket; types 1 and 2 are decoded here:
 *
 * Client to server:
 *   1/1 version check: S version, int n, n x S tpuid        1/2 server list: (empty)
 *   1/4 platform logout: (empty)               1/5 create account: S imei, S chosen account or ""
 *   1/6 open platform request (recharge form): (empty)
 *   1/(param*1000+extra) call: b service, b method, i param, i extra, i data, int n, n x (S name, S value)
 *   2/1 game login: S account, S password, S server name, int server id
 *   3/id logic request (ServerRequest); among them 3/3003 create a role (CreateScene): S name,
 *       b jobId, b male (1) or female (0), answered by the role list 3019
 * Server to client:
 *   1/1 version: b code (0 ok: server list is fetched, else the connect-failed dialog), S version,
 *       long user id, S wap url, S exit url, S exit text
 *   1/2 server list: int n, n x (S name, int id, S label, int online)
 *   1/3 identify: b code                      1/4 command response: S title, S body, items, pairs
 *   1/5 response: S title, items, pairs       1/6 form: S title, int n, n x field, items, pairs
 *   1/7 register result: z ok, int code, S account, S password
 *   1/8 password change: int code             1/9 recover: int code, S password, S account
 *   1/10 old accounts: int code, int n, n x (S account, S password)
 *   1/11 notice: S      1/12 server closed     1/13 system text: S     1/14 exit url: S url, z reset
 *   1/15 save tpuid: S
 *   2/1 login result: z retry, int code
 *   2/2 map objects: int n, n x (b kind, l id, b action, S name, int value, l stamp)
 *   2/3 connection ended by the server: b kind (8 = logged in elsewhere)
 *   items = int n, n x (S label, z visible, b kind, b level, b slot, int x, int y, int count);
 *   pairs = int n, n x (S name, S value); field = b type, S label, int n, n x S choice, S initial
 *   value, int max length, int constraints.
 * The server address comes from the .jad: Server-Host and Server-Port (both channels).
 * onConnectState(false, channel) is called when a channel starts connecting.
 */
public class Session {
    private ClientCallback callback;
    private Channel platform;
    private Channel game;
    private String version;
    private long userId;
    private String wapUrl;
    private String exitUrl;
    private String exitText;
    private ServerInfo server;

    public Session(ClientCallback callback) {
        this.callback = callback;
    }

    /** Opens the platform channel; the version check goes out once it is connected. */
    public void open() {
        platform = new Channel((byte) 1);
        platform.start();
    }

    /** Opens the game server channel; enterServer follows once it is connected. */
    public void connect(ServerInfo server) {
        disconnect();
        this.server = server;
        game = new Channel((byte) 2);
        game.start();
    }

    /** Closes the game server channel without an error message. */
    public void disconnect() {
        if (game != null) {
            game.close();
            game = null;
        }
    }

    /** Closes both channels. */
    public void close() {
        disconnect();
        if (platform != null) {
            platform.close();
            platform = null;
        }
    }

    public void logout() {
        send((byte) 1, 4, new byte[0]);
    }

    public void requestServerList() {
        send((byte) 1, 2, new byte[0]);
    }

    public void createAccount() {
        Frame f = new Frame();
        f.writeString(DeviceInfo.imei == null ? "" : DeviceInfo.imei);
        f.writeString(AccountManager.getInstance().getLastAccount() == null ? "" : AccountManager.getInstance().getLastAccount());
        send((byte) 1, 5, f.toByteArray());
    }

    public void openPlatformRequest() {
        send((byte) 1, 6, new byte[0]);
    }

    public void login(String account, String password) {
        Frame f = new Frame();
        f.writeString(account);
        f.writeString(password);
        f.writeString(server == null ? "" : server.getName());
        f.writeInt(server == null ? 0 : server.getId());
        game.write((byte) 2, 1, f.toByteArray());
    }

    public String getVersion() {
        return version;
    }

    public long userId() {
        return userId;
    }

    public String getWapUrl() {
        return wapUrl;
    }

    public String getExitUrl() {
        return exitUrl;
    }

    public String getExitText() {
        return exitText;
    }

    public void sendRequest(byte service, byte method) {
        sendRequest(service, method, 0, 0, 0, new StringPair[0]);
    }

    public void sendRequest(byte service, byte method, int param) {
        sendRequest(service, method, param, 0, 0, new StringPair[0]);
    }

    public void sendRequest(byte service, byte method, int param, int extra) {
        sendRequest(service, method, param, extra, 0, new StringPair[0]);
    }

    public void sendRequest(byte service, byte method, int param, int extra, int data, StringPair[] pairs) {
        Frame f = new Frame();
        f.writeByte(service);
        f.writeByte(method);
        f.writeInt(param);
        f.writeInt(extra);
        f.writeInt(data);
        f.writeInt(pairs.length);
        for (int i = 0; i < pairs.length; ++i) {
            f.writeString(pairs[i].name);
            f.writeString(pairs[i].value);
        }
        send((byte) 1, param * 1000 + extra, f.toByteArray());
    }

    /** Logic frames (type 3) go to the game server, the others to the platform; false without one. */
    boolean send(byte type, int id, byte[] payload) {
        Channel c = type == 3 ? game : platform;
        return c != null && c.write(type, id, payload);
    }

    private void versionCheck() {
        Frame f = new Frame();
        f.writeString(callback.getMidlet().getAppProperty("MIDlet-Version"));
        String[] tpuids = callback.loadTpuids();
        f.writeInt(tpuids == null ? 0 : tpuids.length);
        for (int i = 0; tpuids != null && i < tpuids.length; ++i) {
            f.writeString(tpuids[i]);
        }
        platform.write((byte) 1, 1, f.toByteArray());
    }

    /** Hands one received message on: type 3 to handlePacket, types 1 and 2 to the callbacks. */
    private void dispatch(Channel channel, InputMessage msg) throws IOException {
        if (msg.msgType == 3) {
            callback.handlePacket(msg);
            return;
        }
        int id = msg.msgId;
        if (msg.msgType == 2) {
            switch (id) {
                case 1:
                    callback.onLoginResult(msg.readBoolean(), msg.readInt());
                    break;
                case 2: {
                    ItemUpdate[] updates = new ItemUpdate[msg.readInt()];
                    for (int i = 0; i < updates.length; ++i) {
                        ItemUpdate u = updates[i] = new ItemUpdate();
                        u.kind = msg.readByte();
                        u.id = msg.readLong();
                        u.action = msg.readByte();
                        u.name = msg.readString();
                        u.value = msg.readInt();
                        u.stamp = msg.readLong();
                    }
                    callback.onItemsUpdated(updates);
                    break;
                }
                case 3: {
                    byte kind = msg.readByte();
                    channel.close();
                    callback.onNetworkError(kind, channel.number, null);
                    break;
                }
            }
            return;
        }
        switch (id) {
            case 1: {
                byte code = msg.readByte();
                version = msg.readString();
                userId = msg.readLong();
                wapUrl = msg.readString();
                exitUrl = msg.readString();
                exitText = msg.readString();
                if (code == 0) {
                    callback.showServerFetching();
                } else {
                    callback.onNetworkState(code, (byte) 1);
                }
                break;
            }
            case 2: {
                ServerInfo[] infos = new ServerInfo[msg.readInt()];
                for (int i = 0; i < infos.length; ++i) {
                    infos[i] = new ServerInfo(msg.readString(), msg.readInt());
                    infos[i].label = msg.readString();
                    infos[i].online = msg.readInt();
                }
                callback.onServerListReceived(infos);
                break;
            }
            case 3:
                callback.onIdentify(msg.readByte());
                break;
            case 4: {
                CommandResponse r = new CommandResponse();
                r.title = msg.readString();
                r.body = msg.readString();
                r.items = readItems(msg);
                r.pairs = readPairs(msg);
                callback.onCommandResponse(r);
                break;
            }
            case 5: {
                ServerResponse r = new ServerResponse();
                r.title = msg.readString();
                r.items = readItems(msg);
                r.fields = readPairs(msg);
                callback.onResponse(r);
                break;
            }
            case 6: {
                MenuDefinition d = new MenuDefinition();
                d.title = msg.readString();
                d.items = new MenuItem[msg.readInt()];
                for (int i = 0; i < d.items.length; ++i) {
                    MenuItem item = d.items[i] = new MenuItem();
                    item.type = msg.readByte();
                    item.label = msg.readString();
                    item.choices = new String[msg.readInt()];
                    for (int k = 0; k < item.choices.length; ++k) {
                        item.choices[k] = msg.readString();
                    }
                    item.initialValue = msg.readString();
                    item.maxLength = msg.readInt();
                    item.constraints = msg.readInt();
                }
                d.commands = readItems(msg);
                d.fields = readPairs(msg);
                callback.onForm(d);
                break;
            }
            case 7:
                callback.onRegisterResult(msg.readBoolean(), msg.readInt(), msg.readString(), msg.readString());
                break;
            case 8:
                callback.onPasswordChangeResult(msg.readInt());
                break;
            case 9:
                callback.onRecoverResult(msg.readInt(), msg.readString(), msg.readString());
                break;
            case 10: {
                int code = msg.readInt();
                OldAccount[] accounts = new OldAccount[msg.readInt()];
                for (int i = 0; i < accounts.length; ++i) {
                    accounts[i] = new OldAccount();
                    accounts[i].account = msg.readString();
                    accounts[i].password = msg.readString();
                }
                callback.onOldAccounts(code, accounts);
                break;
            }
            case 11:
                callback.showNotice(msg.readString());
                break;
            case 12:
                callback.showServerClosed();
                break;
            case 13:
                callback.showSystemText(msg.readString());
                break;
            case 14:
                callback.setExitUrl(msg.readString(), msg.readBoolean());
                break;
            case 15:
                callback.saveTpuid(msg.readString());
                break;
        }
    }

    private static ItemInfo[] readItems(InputMessage msg) throws IOException {
        ItemInfo[] items = new ItemInfo[msg.readInt()];
        for (int i = 0; i < items.length; ++i) {
            ItemInfo info = items[i] = new ItemInfo();
            info.label = msg.readString();
            info.visible = msg.readBoolean();
            info.kind = msg.readByte();
            info.service = msg.readByte();
            info.method = msg.readByte();
            info.param = msg.readInt();
            info.extra = msg.readInt();
            info.data = msg.readInt();
        }
        return items;
    }

    private static StringPair[] readPairs(InputMessage msg) throws IOException {
        StringPair[] pairs = new StringPair[msg.readInt()];
        for (int i = 0; i < pairs.length; ++i) {
            pairs[i] = new StringPair(msg.readString(), msg.readString());
        }
        return pairs;
    }

    /** A payload being written: typed big-endian writes, strings as int length + UTF-8. */
    private static final class Frame {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private final DataOutputStream out = new DataOutputStream(bytes);

        void writeByte(int v) {
            try {
                out.writeByte(v);
            } catch (IOException ignored) {
            }
        }

        void writeInt(int v) {
            try {
                out.writeInt(v);
            } catch (IOException ignored) {
            }
        }

        void writeString(String s) {
            try {
                byte[] b = s.getBytes("UTF-8");
                out.writeInt(b.length);
                out.write(b);
            } catch (IOException ignored) {
            }
        }

        byte[] toByteArray() {
            return bytes.toByteArray();
        }
    }

    /** One socket with its receive thread. Frames written before it is connected wait in a queue. */
    private final class Channel implements Runnable {
        final byte number;
        private StreamConnection conn;
        private DataOutputStream out;
        private Vector queue = new Vector();
        private boolean closed;

        Channel(byte number) {
            this.number = number;
        }

        void start() {
            new Thread(this).start();
        }

        public void run() {
            callback.onConnectState(false, number);
            DataInputStream in;
            try {
                String url = "socket://" + callback.getMidlet().getAppProperty("Server-Host") + ":"
                        + callback.getMidlet().getAppProperty("Server-Port");
                StreamConnection c = (StreamConnection) Connector.open(url);
                in = c.openDataInputStream();
                synchronized (this) {
                    conn = c;
                    out = c.openDataOutputStream();
                    if (closed) {
                        closeQuietly();
                        return;
                    }
                    for (int i = 0; i < queue.size(); ++i) {
                        out.write((byte[]) queue.elementAt(i));
                    }
                    queue.removeAllElements();
                    out.flush();
                }
            } catch (Exception e) {
                if (!closed) {
                    callback.onNetworkState((byte) (e instanceof IOException ? 1 : 2), number);
                }
                return;
            }
            callback.onNetworkState((byte) 0, number);
            if (number == 1) {
                versionCheck();
            } else {
                callback.enterServer();
            }
            try {
                while (!closed) {
                    int length = in.readInt();
                    byte[] data = new byte[length];
                    in.readFully(data);
                    InputMessage msg = new InputMessage();
                    msg.msgType = data[0];
                    msg.msgId = ((data[1] & 0xff) << 24) | ((data[2] & 0xff) << 16) | ((data[3] & 0xff) << 8) | (data[4] & 0xff);
                    msg.wrap(data, 5, length - 5);
                    dispatch(this, msg);
                }
            } catch (Exception e) {
                if (!closed) {
                    close();
                    callback.onNetworkError((byte) 1, number, e);
                }
            }
        }

        /** False when the channel is closed. */
        synchronized boolean write(byte type, int id, byte[] payload) {
            if (closed) {
                return false;
            }
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(b);
            try {
                d.writeInt(payload.length + 5);
                d.writeByte(type);
                d.writeInt(id);
                d.write(payload);
                if (out == null) {
                    queue.addElement(b.toByteArray());
                    return true;
                }
                out.write(b.toByteArray());
                out.flush();
            } catch (IOException e) {
                closeQuietly();
            }
            return true;
        }

        synchronized void close() {
            closed = true;
            closeQuietly();
        }

        private void closeQuietly() {
            try {
                if (out != null) {
                    out.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (IOException ignored) {
            }
        }
    }
}
