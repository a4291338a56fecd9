/*
 * Restricts access to a list of workstation ids together with a registration status, and converts
 * both to and from a string map. write stores the status under "status" as its constant name and
 * the ids under "workstationids", each followed by a semicolon. read parses both back and replaces
 * the list. WorkstationValue is the request-side counterpart: a single workstation id and its
 * status.
 */
package de.lanvibex.mybib.el.access;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import de.lanvibex.mybib.el.account.RegistrationStatus;
import de.lanvibex.mybib.el.workstation.WorkstationId;

/**
 * Access constraint on the allowed workstations.
 * It holds a list of workstation ids and a registration status; the ids are stored as a ';'-separated list.
 * Values to fill the request object are encapsulated in {@link WorkstationValue}.
 */
public class WorkstationConstraint extends AccessRestriction {

  private static final long serialVersionUID = 1L;
  public static final ConstraintType TYPE = new ConstraintType("workstation");
  // allowed workstation ids and the registration status
  private List<WorkstationId> workstationIds = new ArrayList<WorkstationId>();
  private RegistrationStatus status = RegistrationStatus.UNKNOWN;

  public WorkstationConstraint() {
    super("Workstation");
  }

  public RegistrationStatus getRegistrationStatus() {
    return status;
  }

  public void setRegistrationStatus(RegistrationStatus status) {
    this.status = status;
  }

  public List<WorkstationId> getWorkstationIds() {
    return workstationIds;
  }

  public void setWorkstationIds(List<WorkstationId> workstationIds) {
    // Keeps the given list by reference, so later changes to it change this constraint.
    this.workstationIds = workstationIds;
  }

  @Override
  public String getDescription() {
    return workstationIds.size() + " workstations";
  }

  @Override
  public ConstraintType getType() {
    return TYPE;
  }

  @Override
  public void read(Map<String, String> params) {
    // Expects the constant name that write stores; read fails here before the id list is touched.
    setRegistrationStatus(RegistrationStatus.valueOf(params.get("status")));
    List<WorkstationId> ids = new ArrayList<WorkstationId>();
    // Example: "w1;w2;" splits into w1 and w2, because split drops trailing empty strings. An
    // empty stored value, or a doubled ";", yields empty pieces, which the length check skips, so
    // "" reads back as no workstations. A missing key throws NullPointerException.
    for (String id : params.get("workstationids").split(";")) {
      if (id != null && id.length() != 0) {
        ids.add(new WorkstationId(id));
      }
    }
    setWorkstationIds(ids);
  }

  @Override
  public void write(Map<String, String> data) {
    data.put("status", status.name());
    String value = "";
    for (WorkstationId id : workstationIds) {
      // Every id, the last one included, gets a trailing ";": w1 and w2 give "w1;w2;", and an
      // empty list writes "".
      value += id.getId() + ";";
    }
    data.put("workstationids", value);
  }

  public static class WorkstationValue implements AccessMarker, Serializable {

    private static final long serialVersionUID = 1L;
    private WorkstationId workstationId;
    private RegistrationStatus status;

    public WorkstationValue(WorkstationId workstationId, RegistrationStatus status) {
      this.workstationId = workstationId;
      this.status = status;
    }

    public WorkstationId getWorkstationId() {
      return workstationId;
    }

    public RegistrationStatus getStatus() {
      return status;
    }
  }
}
