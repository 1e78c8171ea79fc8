/*
 * Pairs a fixed key with a value; the class has only getters, so neither field changes after
 * construction.
 */
package app.account.model;

public final class KeyValuePair {
    private final String key;
    private String value;

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }

    public final String getKey() {
        return this.key;
    }
}
