/*
 * Mutable serializable page bean holding its id, its name and a back-reference to its Document2.
 * The no-argument constructor and the setters let frameworks fill it, while the two-argument
 * constructor leaves the document null until setDocument is called.
 */
package de.lanvibex.mybib.el.document;

import java.io.Serializable;

/**
 * A page of a document.
 */
public class DocumentPage implements Serializable {
    private static final long serialVersionUID = 1L;

    private PageId id;

    private String name;

    private Document2 document;

    public DocumentPage() {
    }

    public DocumentPage(PageId id, String name) {
        this.id = id;
        this.name = name;
    }

    public PageId getId() {
        return id;
    }

    public void setId(PageId id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Document2 getDocument() {
        return document;
    }

    public void setDocument(Document2 document) {
        this.document = document;
    }
}
