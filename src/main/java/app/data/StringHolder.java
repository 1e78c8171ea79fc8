package app.data;

/**
 * Immutable holder: the value is set once in the constructor and may be null.
 */
public final class StringHolder {

    /**
     * holds an internal value
     */
    private final String value;
    
    /**
     * constructs an instance of class {@code  StringHolder} with the given value
     */
    public StringHolder(String value) {
        this.value = value;
    }

    /**
     * returns the {@code  value}
     */
    public final String getValue() {
        return value;
    }
}
