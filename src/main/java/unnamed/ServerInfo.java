package unnamed;

/**
 * One game server of the platform's server list: key name, id, display label and load.
 */
public class ServerInfo {
    private String name;
    private int id;
    String label;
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

    public String getLabel() {
        return label;
    }

    public int getOnline() {
        return online;
    }
}
