/*
 * JPA entity storing, per document id, three integer counts for viewing, copying and printing. The
 * id-taking constructor starts each count at 1, while the no-argument constructor leaves them at 0
 * for the persistence provider to fill. The getters and setters read and replace the values
 * without any checks.
 */
package de.lanvibex.mybib.el.access;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;

import de.lanvibex.mybib.el.document.DocumentId;

@Entity(name=AccessConfig.ENTITY_NAME)
@Table(name=AccessConfig.ENTITY_NAME)
@Inheritance(strategy=InheritanceType.TABLE_PER_CLASS)
public class AccessConfig implements Serializable
{
  private static final long serialVersionUID = 1L;
  
  public static final String ENTITY_NAME = "el_accessconfig";

  @EmbeddedId
  @GeneratedValue
  private DocumentId id;

  private int viewCount;
  
  private int copyCount;
  
  private int printCount;

  /**
   * No-argument constructor, as JPA requires to instantiate entities; the counts stay at the Java
   * default of 0 until loaded.
   */
  public AccessConfig()
  {
  }
  
  public AccessConfig(DocumentId id)
  {
    this.id = id;
    this.viewCount = 1;
    this.copyCount = 1;
    this.printCount = 1;
  }

  @Id
  public DocumentId getId() {
    return id;
  }

  public void setId(DocumentId id) {
    this.id = id;
  }

  public int getViewCount() {
    return viewCount;
  }

  public void setViewCount(int viewCount) {
    this.viewCount = viewCount;
  }

  public int getCopyCount() {
    return copyCount;
  }

  public void setCopyCount(int copyCount) {
    this.copyCount = copyCount;
  }
  
  public int getPrintCount() {
    return printCount;
  }

  public void setPrintCount(int printCount) {
    this.printCount = printCount;
  }

}
