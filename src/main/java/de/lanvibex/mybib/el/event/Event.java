/*
 * Persistent event record: an embedded generated id plus type, source, action, a timestamp kept as
 * text, and a free key/value table stored as one serialized blob. The table is indexed on source
 * and on numDate. setDate and getDate convert between Date and numDate through one shared
 * formatter, so callers can work with either form.
 */
package de.lanvibex.mybib.el.event;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Lob;
import javax.persistence.Table;

import org.hibernate.annotations.Index;

/**
 * Entity for event handling
 *
 */
@Entity(name = Event.ENTITY_NAME)
@Table(name = "event")
@org.hibernate.annotations.Table(appliesTo = "event", indexes = { @Index(name = "event_source", columnNames = { "source" }),
        @Index(name = "event_numdate", columnNames = { "numDate" }) })
@Inheritance(strategy = javax.persistence.InheritanceType.TABLE_PER_CLASS)
public class Event implements Serializable {
  private static final long serialVersionUID = 1L;
  public static final String ENTITY_NAME = "doculib_event";

  // Shared by every Event. SimpleDateFormat is not thread-safe, so each use below locks on it. The
  // fixed-width yyyyMMdd-HHmmss text sorts in the same order as the time it encodes.
  static public final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd-HHmmss");

  @EmbeddedId
  @GeneratedValue
  private EventId id;
  private String numDate;
  private String type;
  private String source;
  private String action;
  // extra key/value fields
  private Hashtable<String, String> fields = new Hashtable<String, String>();

  public Event() {

  }

  @Id
  public EventId getId() {
    return id;
  }

  public void setId(EventId id) {
    this.id = id;
  }

  public String getNumDate() {
    return numDate;
  }

  public void setNumDate(String numDate) {
    this.numDate = numDate;
  }

  /**
   * set numDate from a Date in format yyyyMMdd-HHmmss
   */
  public void setDate(Date date) {
    synchronized (DATE_FORMAT) { this.numDate = DATE_FORMAT.format(date); }
  }

  /**
   * return numDate as a date object, or the epoch if it cannot be parsed
   */
  public Date getDate() {
    try {
      // A null numDate also makes parse throw, so it too ends in the epoch.
      synchronized (DATE_FORMAT) { return DATE_FORMAT.parse(numDate); }
    } catch (Exception ex) {
      return new Date(0);
    }
  }

  public String getSource() {
    return source;
  }

  public void setSource(String source) {
    this.source = source;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getAction() {
    return action;
  }

  public void setAction(String action) {
    this.action = action;
  }

  @Column(columnDefinition = "blob")
  @Lob
  public Hashtable<String, String> getFields() {
    return fields;
  }

  public void setFields(Map<String, String> fields) {
    // Replaces the contents in place, so the field always stays a Hashtable. A null map leaves the
    // current entries unchanged, and Hashtable rejects null keys or values with a
    // NullPointerException.
    if (fields != null) {
      this.fields.clear();
      this.fields.putAll(fields);
    }
  }

}
