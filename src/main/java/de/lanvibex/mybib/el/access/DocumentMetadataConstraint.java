package de.lanvibex.mybib.el.access;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

/**
 * Access constraint on the document metadata.
 * It is stored as a single entry whose key is the metadata field name and whose value is the regular expression for that field.
 */
public class DocumentMetadataConstraint extends AccessRestriction {

  /**
   * Only one field name and one expression are held, so a second metadata field needs a second
   * constraint.
   */
  private static final long serialVersionUID = 1L;
  public static final ConstraintType TYPE = new ConstraintType("documentmetadata");
  private String name = ""; // metadata field name
  private String regularExpression = ""; // regular expression for the field value

  public DocumentMetadataConstraint() {
    super("Document Metadata");
  }

  public String getFieldName() {
    return name;
  }

  public void setFieldName(String name) {
    this.name = name;
  }

  public String getRegularExpression() {
    return regularExpression;
  }

  public void setRegularExpression(String regularExpression) {
    this.regularExpression = regularExpression;
  }

  @Override
  public String getDescription() {
    return name + " = " + regularExpression;
  }

  @Override
  public ConstraintType getType() {
    return TYPE;
  }

  @Override
  public void read(Map<String, String> data) {
    Iterator<String> it = data.keySet().iterator();
    // Only the first key the map's iterator yields is used; other entries are ignored, and an
    // empty map leaves both fields unchanged.
    if (it.hasNext()) {
      String name = it.next();
      setFieldName(name);
      setRegularExpression(data.get(name));
    }
  }

  @Override
  public void write(Map<String, String> data) {
    // Writes a single entry keyed by the field name, replacing any existing entry under that name.
    data.put(getFieldName(), getRegularExpression());
  }

  /**
   * Carries a document's metadata as field name to value; the map given is kept, not copied.
   */
  public static class DocumentMetadataValue implements AccessMarker, Serializable {

    private static final long serialVersionUID = 1L;
    private Map<String, String> metadata;

    public DocumentMetadataValue(Map<String, String> metadata) {
      this.metadata = metadata;
    }

    public Map<String, String> getMetadata() {
      return metadata;
    }
  }
}
