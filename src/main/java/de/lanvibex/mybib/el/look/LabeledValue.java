/*
 * Pairs a stored value with a display label. toString returns only the label, so components that
 * render items by toString show the label.
 */
package de.lanvibex.mybib.el.look;

class LabeledValue {
    
    String value = "";
    String label = "";

    public LabeledValue(String value, String label) {
        this.value = value;
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return label;
    }
}
