package de.lanvibex.mybib.el.annotation;

import java.io.Serializable;

/**
 * Transfer form of an annotation (a named entity found in the text of an article).
 */
public class AnnotationInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String text;
	private int textStart;
	private int textEnd;
	private float score;
	private String type; // "PER", "ORG", "LOC"
	private String uri;

	public AnnotationInfo() {}

	public AnnotationInfo(String text, int textStart, int textEnd, float score, String type, String uri) {
		this.text = text;
		this.textStart = textStart;
		this.textEnd = textEnd;
		this.score = score;
		this.type = type;
		this.uri = uri;
	}

	public String getText() {
		return text;
	}

	public int getTextStart() {
		return textStart;
	}

	public int getTextEnd() {
		return textEnd;
	}

	public float getScore() {
		return score;
	}

	public String getType() {
		return type;
	}

	public String getUri() {
		return uri;
	}
}
