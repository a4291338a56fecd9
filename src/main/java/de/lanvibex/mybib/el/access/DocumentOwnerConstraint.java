package de.lanvibex.mybib.el.access;

import java.util.Map;

import de.lanvibex.mybib.el.account.UserId;

/**
 * Access constraint on the document owner. It has no parameters of its own.
 */
public class DocumentOwnerConstraint extends AccessRestriction {

  /**
   * This constraint has no settings, so read and write leave the map as it is.
   */
  private static final long serialVersionUID = 1L;
  public static final ConstraintType TYPE = new ConstraintType("owner");

  public DocumentOwnerConstraint() {
    super("Document Owner");
  }

  @Override
  public ConstraintType getType() {
    return TYPE;
  }

  @Override
  public void read(Map<String, String> params) {
    // no parameters to read
  }

  @Override
  public void write(Map<String, String> data) {
    // no parameters to write
  }

  /**
   * Carries the two ids, of the user and of the owner, that this constraint is checked against.
   */
  public static class DocumentOwnerValue extends AccessRestriction.ValueBase {

    private static final long serialVersionUID = 1L;
    private UserId userId;
    private UserId ownerId;

    public DocumentOwnerValue(UserId userId, UserId ownerId) {
      this.userId = userId;
      this.ownerId = ownerId;
    }

    public UserId getUserId() {
      return userId;
    }

    public UserId getOwnerId() {
      return ownerId;
    }
  }
}
