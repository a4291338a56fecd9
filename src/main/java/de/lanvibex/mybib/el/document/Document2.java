/*
 * Models a catalogued document as a JPA entity in the document table. Subclasses share that table,
 * and a documenttype column tells them apart, holding "document" for this class. The entity keeps
 * descriptive text fields, the containing FolderId, the owning UserId, a check-in value, a list of
 * DocumentPage children and a string map of extra data stored as a blob. Pages are linked both
 * ways: addPage appends a page and points it back at this document, and the page accessors
 * synchronize on the instance.
 */
package de.lanvibex.mybib.el.document;

import de.lanvibex.mybib.el.account.UserId;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Lob;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity(name = Document2.ENTITY_NAME)
@Table(name = "document")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "documenttype", discriminatorType = DiscriminatorType.STRING)
@DiscriminatorValue("document")
public class Document2 implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String ENTITY_NAME = "doculib_document";

    /**
     * Key names for entries in the extra-data map.
     */
    public final static String EXTRA_DATA_DOCUMENT_FORMAT = "document.format";
    public final static String EXTRA_DATA_DOCUMENT_TEXT = "document.text";

    /**
     * Type tag built from this class's fully qualified name.
     */
    public static final DocumentType DOCUMENT_TYPE = new DocumentType(Document2.class.getName());

    @EmbeddedId
    @GeneratedValue
    private DocumentId id;

    private FolderId parentId;

    /**
     * Unlike the other text fields, which start as empty strings, this one starts as null.
     */
    private String publisherName;

    private String documentName = "";

    private String volumeDate = "";

    private List<DocumentPage> pages = new ArrayList<DocumentPage>();

    private String description = "";

    private String identifier = "";

    private String mediaNumber = "";

    private String barcode = "";

    private String mediaType = "";

    private String editionInfo = "";

    private int numberOfChapters = 0;

    private UserId userId;

    /**
     * A boxed Long defaulting to 0, so it can be set to null, unlike the primitive long in
     * DocumentData.
     */
    private Long checkedIn = 0L;

    private Hashtable<String, String> extradataFields = new Hashtable<String, String>();


    @Id
    public DocumentId getId() {
        return id;
    }

    public void setId(DocumentId documentId) {
        this.id = documentId;
    }

    public void setParentId(FolderId folderId) {
        this.parentId = folderId;
    }

    @AttributeOverrides({
            @AttributeOverride(name = "id", column = @Column(name = "parentId"))
    })
    public FolderId getParentId() {
        return parentId;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
    }

    public String getDocumentName() {
        return documentName;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public String getVolumeDate() {
        return volumeDate;
    }

    public void setVolumeDate(String volumeDate) {
        this.volumeDate = volumeDate;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public Long getCheckedIn() {
        return checkedIn;
    }

    public void setCheckedIn(Long checkedIn) {
        this.checkedIn = checkedIn;
    }

    public int getNumberOfChapters() {
        return numberOfChapters;
    }

    public void setNumberOfChapters(int numberOfChapters) {
        this.numberOfChapters = numberOfChapters;
    }

    public String getEditionInfo() {
        return editionInfo;
    }

    public void setEditionInfo(String editionInfo) {
        this.editionInfo = editionInfo;
    }

    public String getMediaNumber() {
        return mediaNumber;
    }

    public void setMediaNumber(String mediaNumber) {
        this.mediaNumber = mediaNumber;
    }

    /**
     * Stores the owner's embedded id attribute in an ownerId column.
     */
    @AttributeOverrides({
            @AttributeOverride(name = "id", column = @Column(name = "ownerId"))
    })
    public UserId getOwner() {
        return userId;
    }

    public void setOwner(UserId userId) {
        this.userId = userId;
    }

    /**
     * The page side owns the link through its document property, so the link is only stored for
     * pages whose setDocument has been called. All operations cascade to pages, which are marked
     * for lazy loading. A null list, as left by setPages(null), is replaced here by an empty one.
     */
    @OneToMany(mappedBy = "document", cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    public synchronized List<DocumentPage> getPages() {
        if (pages == null) {
            pages = new ArrayList<DocumentPage>();
        }
        return pages;
    }

    /**
     * Keeps the given list itself, so later changes the caller makes to it show through getPages.
     */
    public synchronized void setPages(List<DocumentPage> pages) {
        this.pages = pages;
    }

    /**
     * Sets the back-reference after adding, so both sides agree. A null page is first added to the
     * list and then makes setDocument throw NullPointerException.
     */
    public synchronized void addPage(DocumentPage page) {
        if (pages == null) {
            pages = new ArrayList<DocumentPage>();
        }
        pages.add(page);
        page.setDocument(this);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    /**
     * Serialized into a single blob column as a large object.
     */
    @Column(columnDefinition = "blob")
    @Lob
    public Hashtable<String, String> getExtraData() {
        return extradataFields;
    }

    /**
     * A null argument or the entity's own map leaves the data unchanged. Otherwise the table is
     * emptied and refilled, and a null key or value makes putAll throw NullPointerException.
     */
    public void setExtraData(Map<String,String> extradata) {
        if ((extradata == null) || (extradataFields == extradata)) {
            return;
        }
        extradataFields.clear();
        extradataFields.putAll(extradata);
    }

}
