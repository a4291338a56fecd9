/*
 * Embeddable key for Event; its constructors pass no id, a text id or a numeric id to BaseEntity.
 */
package de.lanvibex.mybib.el.event;

import de.lanvibex.mybib.repository.BaseEntity;

import javax.persistence.Embeddable;

@Embeddable
public class EventId extends BaseEntity {

  private static final long serialVersionUID = 1L;

  public EventId() {
    super();
  }

  public EventId(String id) {
    super(id);
  }

  public EventId(long id) {
    super(id);
  }

}
