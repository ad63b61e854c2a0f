/*
 * Mutable record for one file entry: an id (-1 until set), a name, path, size, timestamp,
 * counters, flags, options and a list of details.
 */
package unnamed;

public final class FileRecord {

    public long id = -1L;
    public String name;
    public int index;
    public MenuItem2[] options = null;
    public ObjectList details = new ObjectList();
    public int total;
    public int done;
    public int mode;
    public int flags;
    public long timestamp;
    public long size;
    public String path;
}
