/*
 * A persisted entity in table el_requestedcountersperuser that stores one opaque byte blob per
 * user id. Nothing here encodes or decodes the blob's contents.
 */
package de.lanvibex.mybib.el.access;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Lob;
import javax.persistence.Table;

import de.lanvibex.mybib.el.account.UserId;

@Entity(name = UserRequestCounters.ENTITY_NAME)
@Table(name = UserRequestCounters.ENTITY_NAME)
@Inheritance(strategy = InheritanceType.TABLE_PER_CLASS)
public class UserRequestCounters implements Serializable {

  private static final long serialVersionUID = 1L;
  public static final String ENTITY_NAME = "el_requestedcountersperuser";
  @EmbeddedId
  @GeneratedValue
  private UserId id; // id of the user the counters belong to

  private byte[] data = null;

  /**
   * Leaves id and data null; JPA needs a no-argument constructor to create entities.
   */
  public UserRequestCounters() {
  }

  public UserRequestCounters(UserId id) {
    this.id = id;
  }

  @Id
  public UserId getId() {
    return id;
  }

  public void setId(UserId id) {
    this.id = id;
  }

  @Column(columnDefinition = "blob")
  @Lob
  public byte[] getData() {
    return data;
  }

  /**
   * A null argument leaves data null; any other array is kept by reference, not copied.
   */
  public void setData(byte[] data) {
    this.data = null;
    if (data != null) {
      this.data = data;
    }
  }
}
