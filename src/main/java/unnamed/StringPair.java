/*
 * Mutable pair of a name string and a value string, both public.
 */
package unnamed;

public final class StringPair {
    public String name;
    public String value;

    public StringPair() {
    }

    public StringPair(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
