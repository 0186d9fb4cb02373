/*
 * Holds one named metadata value for display, storing an empty value as null so empty and missing
 * values read the same.
 */
package media.extras;

/**
 * Wraps a key-value pair for extended metadata.
 * 
 */
public class ExtraField {

    private String name;
    private String value;

    public ExtraField(final String name, final String value) {
        this.name = name;
        this.value = value;
        if (value != null && value.length() == 0) {
            this.value = null;
        }
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }
}
