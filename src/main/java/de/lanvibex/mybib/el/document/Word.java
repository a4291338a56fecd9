/*
 * Recognized word with boxes, text, italics flag, confidence value and continuation number.
 */
package de.lanvibex.mybib.el.document;

public interface Word extends DocumentElement {

    boolean isItalics();

    String getText();

    void setText(String text);

    int getContinuation();

    void setContinuation(int continuation);

    double getConf();
}
