/*
 * Two removal schedule choices, each carrying a Russian caption returned by getValue.
 */
package su.obvaza.viewstate.impl;

public enum RemovalCronValue {
    MIDINIGHT("Каждый день в 00:00"),
    CUSTOM("Вручную");

    private String value;

    RemovalCronValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
