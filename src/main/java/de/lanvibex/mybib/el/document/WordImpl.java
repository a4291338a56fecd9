/*
 * Word backed by BoxedElement, holding text, confidence and italics set at construction; text and
 * continuation stay mutable.
 */
package de.lanvibex.mybib.el.document;

public class WordImpl extends BoxedElement implements Word {
    private static final long serialVersionUID = -2175504461454775927L;
    private String word;
    private int continuation; // next text belongs to this word
    private double conf;
    private boolean italics;

    public WordImpl(String word, double conf, boolean italics) {
        this.word = word;
        this.conf = conf;
        this.italics = italics;
    }

    /**
     * The box array goes to BoxedElement; the other constructor passes none.
     */
    public WordImpl(String word, int[] box, double conf, boolean italics) {
        super(box);
        this.word = word;
        this.conf = conf;
        this.italics = italics;
    }

    @Override
    public boolean isItalics() {
        return italics;
    }

    /**
     * Returns an empty string when no text is set, so callers never get null.
     */
    public String getText() {
        if(word==null) {
            return "";
        }
        return word;
    }

    public void setText(String word) {
        this.word= word;
    }

    public int getContinuation() {
        return continuation;
    }

    public void setContinuation(int continuation) {
        this.continuation= continuation;
    }

    public double getConf() {
        return conf;
    }

    /**
     * Uses the raw field, so a null word prints as null here, unlike getText.
     */
    public String toString() {
        return "Word: " + word + " [" + getBoundingBoxes() + "]";
    }
}
