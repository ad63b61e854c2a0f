package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Small RMS helpers: replace a store's content, open/append/close, and read all records.
 */
public class RecordStoreUtil {

    /** Replaces the store's content with one record. */
    public static void save(String name, byte[] data) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception ignored) {
        }
        RecordStore store = open(name);
        write(store, data);
        close(store);
    }

    /** Opens the store, creating it if needed; null when it can't be opened. */
    public static RecordStore open(String name) {
        try {
            return RecordStore.openRecordStore(name, true);
        } catch (Exception e) {
            return null;
        }
    }

    /** Appends one record. */
    public static void write(RecordStore store, byte[] data) {
        if (store == null) {
            return;
        }
        try {
            store.addRecord(data, 0, data.length);
        } catch (Exception ignored) {
        }
    }

    public static void close(RecordStore store) {
        if (store == null) {
            return;
        }
        try {
            store.closeRecordStore();
        } catch (Exception ignored) {
        }
    }

    /** All records in order, or null when the store is missing or empty. */
    public static byte[][] read(String name) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, false);
            int n = store.getNumRecords();
            if (n == 0) {
                return null;
            }
            byte[][] records = new byte[n][];
            int next = store.getNextRecordID();
            int k = 0;
            for (int id = 1; id < next && k < n; ++id) {
                try {
                    records[k] = store.getRecord(id);
                    if (records[k] == null) {
                        records[k] = new byte[0];
                    }
                    ++k;
                } catch (Exception ignored) {
                }
            }
            return records;
        } catch (Exception e) {
            return null;
        } finally {
            close(store);
        }
    }
}
