package stub;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A plain stand-in for the game's servers (platform and game server). It computes no game rules:
 * it listens on 127.0.0.1, prints every frame it receives, and answers from script files.
 *
 * Start:  java -cp <classes> stub.StubServer <port> [<port> ...] <script file or directory> ...
 *         (a directory means every *.txt in it, in name order). In a test:
 *         StubServer s = new StubServer(); int port = s.start(0, "stubs/scripts"); ... s.stop();
 *
 * Frame (both directions, big-endian): int length (bytes after this int) | byte type | int id |
 * payload. Type 1 platform, 2 engine, 3 logic. Strings are int length + UTF-8. The client's frames
 * are listed at the top of src/main/java/unnamed/Session.java.
 *
 * Script format (plain text, UTF-8, one item per line; '#' starts a comment line; blank lines are
 * skipped; leading spaces don't matter):
 *   on <type> <id> [if <text>]   start the answer to a received frame (type, id). Everything up to
 *                                the next 'on' belongs to it. With 'if', the answer is used only when
 *                                the received payload contains <text> (UTF-8 bytes; \xNN is the
 *                                byte NN, e.g. 'if \x01' for a boolean true); such answers
 *                                are tried first. Several answers without 'if' for the same frame
 *                                are used in turn, the last one again and again. The first script
 *                                file that answers a frame owns it: later files' answers for the
 *                                same frame are skipped (with a warning), so a tester's own script
 *                                given first replaces the shipped answers.
 *   on connect                   frames sent to every client as soon as it connects
 *   send <type> <id>             start a reply frame; the field lines below it are its payload:
 *     byte <n> | short <n> | int <n> | long <n> | bool true|false
 *     string <text to end of line>   (\n is a newline, \\ a backslash; an empty rest is "")
 *     bytes <hex>                int length + the bytes (as InputMessage.readBytes reads them)
 *     raw <hex>                  the bytes only
 *     file <path>                int length + the file's bytes (path relative to the script file)
 *   sleep <ms>                   wait before the next frame
 *   close                        close the connection
 *   fields <type> <id|*> <kind> ...  how to print received frames (type, id); kinds: byte short int
 *                                long bool string bytes, and list:<kind>,<kind>... = int n, then n
 *                                groups. Frames without a 'fields' line are printed in hex.
 * The shipped scripts are stubs/scripts/*.txt; a directory argument loads them all.
 * An answer leaves LATENCY_MS after the frame it answers, as over a phone network: the client
 * sends, then changes its own screens (GameFormScreen pops its form after the send), and an
 * instant answer could overtake that.
 */
public class StubServer {
    private static final long LATENCY_MS = 100;

    /** One field of a reply: kind and value. */
    private static final class Field {
        final String kind;
        final String value;
        final File base;

        Field(String kind, String value, File base) {
            this.kind = kind;
            this.value = value;
            this.base = base;
        }
    }

    /** One step of an answer: a frame to send, a pause, or closing the connection. */
    private static final class Step {
        String what; // send, sleep, close
        int type;
        int id;
        long ms;
        final List<Field> fields = new ArrayList<Field>();
    }

    private static final class Answer {
        String condition;
        final List<Step> steps = new ArrayList<Step>();
    }

    private final Map<String, List<Answer>> answers = new HashMap<String, List<Answer>>();
    private final Map<String, Integer> turns = new HashMap<String, Integer>();
    private final Map<String, String[]> layouts = new HashMap<String, String[]>();
    private final List<ServerSocket> servers = new ArrayList<ServerSocket>();
    private final List<Socket> clients = new ArrayList<Socket>();
    private final List<String> log = new ArrayList<String>();
    private int connections;
    private int answering;
    private boolean daemon = true;

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer();
        server.daemon = false;
        List<Integer> ports = new ArrayList<Integer>();
        List<String> files = new ArrayList<String>();
        for (String a : args) {
            if (a.matches("\\d+")) {
                ports.add(Integer.valueOf(a));
            } else {
                files.add(a);
            }
        }
        if (ports.isEmpty()) {
            System.err.println("usage: java stub.StubServer <port> [<port> ...] <script file or directory> ...");
            System.exit(2);
        }
        server.load(files.toArray(new String[0]));
        for (Integer p : ports) {
            server.listen(p.intValue());
        }
    }

    /** Loads the scripts (files or directories) and listens on port (0: a free one); returns the port. */
    public int start(int port, String... scriptFiles) throws IOException {
        load(scriptFiles);
        return listen(port);
    }

    /** Closes the listening sockets and every connection. */
    public synchronized void stop() {
        for (ServerSocket s : servers) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        for (Socket s : clients) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        servers.clear();
        clients.clear();
    }

    /** Every line printed so far (received and sent frames), for tests. */
    public synchronized List<String> log() {
        return new ArrayList<String>(log);
    }

    /** True when every received frame has been answered, for tests. */
    public synchronized boolean idle() {
        return answering == 0;
    }

    private synchronized void answering(int delta) {
        answering += delta;
    }

    public void load(String... scriptFiles) throws IOException {
        for (String name : scriptFiles) {
            File f = new File(name);
            if (f.isDirectory()) {
                File[] list = f.listFiles();
                Arrays.sort(list);
                for (File g : list) {
                    if (g.getName().endsWith(".txt")) {
                        loadFile(g);
                    }
                }
            } else {
                loadFile(f);
            }
        }
    }

    private synchronized void loadFile(File file) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
        File base = file.getAbsoluteFile().getParentFile();
        Answer answer = null;
        Step step = null;
        Map<String, Boolean> mine = new HashMap<String, Boolean>();
        String line;
        int no = 0;
        try {
            while ((line = in.readLine()) != null) {
                ++no;
                String t = line.trim();
                if (t.length() == 0 || t.startsWith("#")) {
                    continue;
                }
                String[] w = t.split("\\s+", 2);
                String rest = w.length > 1 ? w[1] : "";
                String word = w[0];
                try {
                    if (word.equals("on")) {
                        String[] p = rest.split("\\s+", 4);
                        answer = new Answer();
                        step = null;
                        String key = p[0].equals("connect") ? "connect" : p[0] + "/" + p[1];
                        int c = p[0].equals("connect") ? 1 : 2;
                        if (p.length > c && p[c].equals("if")) {
                            answer.condition = rest.split("\\s+if\\s+", 2)[1];
                        }
                        List<Answer> l = answers.get(key);
                        if (l == null) {
                            answers.put(key, l = new ArrayList<Answer>());
                            mine.put(key, Boolean.TRUE);
                        }
                        if (mine.containsKey(key) || key.equals("connect")) {
                            l.add(answer);
                        } else {
                            print("warning: " + file.getName() + ":" + no + ": 'on " + rest
                                    + "' is already answered by an earlier script; skipped");
                        }
                    } else if (word.equals("fields")) {
                        String[] p = rest.split("\\s+");
                        layouts.put(p[0] + "/" + p[1], Arrays.copyOfRange(p, 2, p.length));
                    } else if (answer == null) {
                        throw new IOException("'" + word + "' before any 'on'");
                    } else if (word.equals("send")) {
                        String[] p = rest.split("\\s+");
                        step = new Step();
                        step.what = "send";
                        step.type = Integer.parseInt(p[0]);
                        step.id = Integer.parseInt(p[1]);
                        answer.steps.add(step);
                    } else if (word.equals("sleep") || word.equals("close")) {
                        Step s = new Step();
                        s.what = word;
                        s.ms = word.equals("sleep") ? Long.parseLong(rest.trim()) : 0;
                        answer.steps.add(s);
                        step = null;
                    } else if (step == null) {
                        throw new IOException("field '" + word + "' outside a 'send'");
                    } else {
                        String value = word.equals("string") ? line.replaceFirst("^\\s*string\\s?", "") : rest.trim();
                        Field f = new Field(word, value, base);
                        encode(f, new DataOutputStream(new ByteArrayOutputStream()));
                        step.fields.add(f);
                    }
                } catch (RuntimeException e) {
                    throw new IOException(file + ":" + no + ": " + e, e);
                } catch (IOException e) {
                    throw new IOException(file + ":" + no + ": " + e.getMessage(), e);
                }
            }
        } finally {
            in.close();
        }
    }

    private static void encode(Field f, DataOutputStream out) throws IOException {
        String k = f.kind;
        String v = f.value;
        if (k.equals("byte")) {
            out.writeByte(Integer.parseInt(v));
        } else if (k.equals("short")) {
            out.writeShort(Integer.parseInt(v));
        } else if (k.equals("int")) {
            out.writeInt(Integer.parseInt(v));
        } else if (k.equals("long")) {
            out.writeLong(Long.parseLong(v));
        } else if (k.equals("bool")) {
            if (!v.equals("true") && !v.equals("false")) {
                throw new IOException("bool wants true or false: " + v);
            }
            out.writeBoolean(v.equals("true"));
        } else if (k.equals("string")) {
            byte[] b = unescape(v).getBytes(StandardCharsets.UTF_8);
            out.writeInt(b.length);
            out.write(b);
        } else if (k.equals("bytes") || k.equals("raw")) {
            byte[] b = hex(v);
            if (k.equals("bytes")) {
                out.writeInt(b.length);
            }
            out.write(b);
        } else if (k.equals("file")) {
            File file = new File(v).isAbsolute() ? new File(v) : new File(f.base, v);
            byte[] b = Files.readAllBytes(file.toPath());
            out.writeInt(b.length);
            out.write(b);
        } else {
            throw new IOException("unknown field kind: " + k);
        }
    }

    /** The condition's bytes: an escaped \xNN is the byte NN, other text is UTF-8. */
    private static byte[] conditionBytes(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            if (c == '\\' && i + 3 < s.length() && s.charAt(i + 1) == 'x') {
                b.write(Integer.parseInt(s.substring(i + 2, i + 4), 16));
                i += 3;
            } else {
                byte[] u = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                b.write(u, 0, u.length);
            }
        }
        return b.toByteArray();
    }

    private static String unescape(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                if (n == 'x' && i + 2 < s.length()) {
                    b.append((char) Integer.parseInt(s.substring(i + 1, i + 3), 16));
                    i += 2;
                    continue;
                }
                b.append(n == 'n' ? '\n' : n);
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }

    private static byte[] hex(String s) {
        s = s.replaceAll("\\s+", "");
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; ++i) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private int listen(int port) throws IOException {
        final ServerSocket ss = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        synchronized (this) {
            servers.add(ss);
        }
        print("listening on 127.0.0.1:" + ss.getLocalPort());
        Thread t = new Thread(new Runnable() {
            public void run() {
                while (!ss.isClosed()) {
                    try {
                        final Socket s = ss.accept();
                        final int n;
                        synchronized (StubServer.this) {
                            clients.add(s);
                            n = ++connections;
                        }
                        Thread c = new Thread(new Runnable() {
                            public void run() {
                                serve(s, ss.getLocalPort() + "#" + n);
                            }
                        }, "stub-client-" + n);
                        c.setDaemon(true);
                        c.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "stub-accept-" + ss.getLocalPort());
        t.setDaemon(daemon);
        t.start();
        return ss.getLocalPort();
    }

    private void serve(Socket s, String who) {
        print("[" + who + "] connected");
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            List<Answer> onConnect;
            synchronized (this) {
                onConnect = answers.get("connect");
            }
            if (onConnect != null) {
                for (Answer a : onConnect) {
                    if (!play(a, out, s, who)) {
                        return;
                    }
                }
            }
            while (true) {
                int length = in.readInt();
                byte[] data = new byte[length];
                in.readFully(data);
                int type = data[0];
                int id = ((data[1] & 0xff) << 24) | ((data[2] & 0xff) << 16) | ((data[3] & 0xff) << 8) | (data[4] & 0xff);
                byte[] payload = Arrays.copyOfRange(data, 5, length);
                answering(1);
                try {
                    print("[" + who + "] recv type=" + type + " id=" + id + " " + describe(type, id, payload));
                    Answer a = choose(type + "/" + id, payload);
                    if (a == null) {
                        print("[" + who + "]   (no answer in the scripts)");
                    } else {
                        pause(LATENCY_MS);
                        if (!play(a, out, s, who)) {
                            return;
                        }
                    }
                } finally {
                    answering(-1);
                }
            }
        } catch (EOFException e) {
            print("[" + who + "] closed by the client");
        } catch (IOException e) {
            print("[" + who + "] " + e.getMessage());
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private synchronized Answer choose(String key, byte[] payload) {
        List<Answer> l = answers.get(key);
        if (l == null) {
            return null;
        }
        List<Answer> plain = new ArrayList<Answer>();
        for (Answer a : l) {
            if (a.condition == null) {
                plain.add(a);
            } else if (contains(payload, conditionBytes(a.condition))) {
                return a;
            }
        }
        if (plain.isEmpty()) {
            return null;
        }
        Integer turn = turns.get(key);
        int i = turn == null ? 0 : turn.intValue();
        turns.put(key, Integer.valueOf(i + 1));
        return plain.get(Math.min(i, plain.size() - 1));
    }

    private static boolean contains(byte[] data, byte[] part) {
        outer:
        for (int i = 0; i + part.length <= data.length; ++i) {
            for (int k = 0; k < part.length; ++k) {
                if (data[i + k] != part[k]) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }

    /** Sends an answer's frames; false when the answer closed the connection. */
    private boolean play(Answer a, DataOutputStream out, Socket s, String who) throws IOException {
        for (Step step : a.steps) {
            if (step.what.equals("sleep")) {
                pause(step.ms);
            } else if (step.what.equals("close")) {
                print("[" + who + "] closing the connection (script)");
                s.close();
                return false;
            } else {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream d = new DataOutputStream(bytes);
                StringBuilder text = new StringBuilder();
                for (Field f : step.fields) {
                    encode(f, d);
                    text.append(' ').append(f.kind).append(' ').append(f.kind.equals("string") ? "\"" + f.value + "\"" : f.value);
                }
                byte[] payload = bytes.toByteArray();
                synchronized (out) {
                    out.writeInt(payload.length + 5);
                    out.writeByte(step.type);
                    out.writeInt(step.id);
                    out.write(payload);
                    out.flush();
                }
                print("[" + who + "] send type=" + step.type + " id=" + step.id + text);
            }
        }
        return true;
    }

    /** The payload decoded by its 'fields' line, or in hex. */
    private synchronized String describe(int type, int id, byte[] payload) {
        String[] kinds = layouts.get(type + "/" + id);
        if (kinds == null) {
            kinds = layouts.get(type + "/*");
        }
        StringBuilder b = new StringBuilder();
        if (kinds != null) {
            DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(payload));
            try {
                for (String k : kinds) {
                    if (k.startsWith("list:")) {
                        String[] group = k.substring(5).split(",");
                        int n = in.readInt();
                        b.append(" [").append(n).append(']');
                        for (int i = 0; i < n; ++i) {
                            b.append(" (");
                            for (String g : group) {
                                b.append(read(g, in));
                            }
                            b.append(" )");
                        }
                    } else {
                        b.append(read(k, in));
                    }
                }
                if (in.available() > 0) {
                    b.append(" +").append(in.available()).append(" more bytes");
                }
                return b.toString().trim();
            } catch (IOException e) {
                b.append(" (payload does not fit the 'fields' line)");
            }
        }
        b.append(" hex:");
        for (byte x : payload) {
            b.append(String.format(" %02x", x & 0xff));
        }
        return b.toString().trim();
    }

    private static String read(String kind, DataInputStream in) throws IOException {
        if (kind.equals("byte")) {
            return " byte " + in.readByte();
        } else if (kind.equals("short")) {
            return " short " + in.readShort();
        } else if (kind.equals("int")) {
            return " int " + in.readInt();
        } else if (kind.equals("long")) {
            return " long " + in.readLong();
        } else if (kind.equals("bool")) {
            return " bool " + in.readBoolean();
        } else if (kind.equals("string") || kind.equals("bytes")) {
            int n = in.readInt();
            if (n < 0 || n > in.available()) {
                throw new EOFException();
            }
            byte[] b = new byte[Math.max(n, 0)];
            in.readFully(b);
            return kind.equals("string") ? " \"" + new String(b, StandardCharsets.UTF_8) + "\"" : " bytes[" + n + "]";
        }
        throw new IOException("unknown kind " + kind);
    }

    private synchronized void print(String line) {
        log.add(line);
        System.out.println(line);
        System.out.flush();
    }
}
