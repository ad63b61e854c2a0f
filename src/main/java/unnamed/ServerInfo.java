package unnamed;

/**
 * One game server of the platform's server list: key name, id, display label (host) and load.
 */
public class ServerInfo {
    private String name;
    private int id;
    String host;
    int online;

    public ServerInfo(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public String getHost() {
        return host;
    }

    public int getOnline() {
        return online;
    }
}
