/*
 * Restricts access to a list of workstation group ids together with a registration status, and
 * converts both to and from a string map. write stores the status under "status" as its constant
 * name and the ids under "workstationgroupids", each followed by a semicolon. read parses both
 * back and replaces the list. WorkstationGroupValue is the request-side counterpart, holding a set
 * of group ids and a status.
 */
package de.lanvibex.mybib.el.access;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import de.lanvibex.mybib.el.account.RegistrationStatus;
import de.lanvibex.mybib.el.workstation.WorkstationGroupId;

/**
 * Access constraint on workstation groups. Instead of listing several workstations (see {@link WorkstationConstraint}) this holds a list of workstation groups
 * and a registration status; the group ids are stored as a ';'-separated list.
 * Values to fill the request object are encapsulated in {@link WorkstationGroupValue}.
 */
public class WorkstationGroupConstraint extends AccessRestriction {

  private static final long serialVersionUID = 1L;
  public static final ConstraintType TYPE = new ConstraintType("workstationgroup");
  private List<WorkstationGroupId> workstationGroupIds = new ArrayList<WorkstationGroupId>();
  private RegistrationStatus status = RegistrationStatus.UNKNOWN;

  public WorkstationGroupConstraint() {
    super("Workstation Group");
  }

  public RegistrationStatus getRegistrationStatus() {
    return status;
  }

  public void setRegistrationStatus(RegistrationStatus status) {
    this.status = status;
  }

  public List<WorkstationGroupId> getWorkstationGroupIds() {
    return workstationGroupIds;
  }

  public void setWorkstationGroupIds(List<WorkstationGroupId> workstationGroupIds) {
    // Keeps the given list by reference, so later changes to it change this constraint.
    this.workstationGroupIds = workstationGroupIds;
  }

  @Override
  public String getDescription() {
    return workstationGroupIds.size() + " workstation groups";
  }

  @Override
  public ConstraintType getType() {
    return TYPE;
  }

  @Override
  public void read(Map<String, String> params) {
    // Expects the constant name that write stores; read fails here before the group list is
    // touched.
    setRegistrationStatus(RegistrationStatus.valueOf(params.get("status")));
    List<WorkstationGroupId> ids = new ArrayList<WorkstationGroupId>();
    // Example: "g1;g2;" splits into g1 and g2, because split drops trailing empty strings. Empty
    // pieces from "" or a doubled ";" are skipped, so "" reads back as no groups. A missing key
    // throws NullPointerException.
    for (String id : params.get("workstationgroupids").split(";")) {
      if (id != null && id.length() != 0) {
        ids.add(new WorkstationGroupId(id));
      }
    }
    setWorkstationGroupIds(ids);
  }

  @Override
  public void write(Map<String, String> params) {
    params.put("status", status.name());
    String values = "";
    for (WorkstationGroupId id : workstationGroupIds) {
      // Every id, the last one included, gets a trailing ";": g1 and g2 give "g1;g2;", and an
      // empty list writes "".
      values += id.getId() + ";";
    }
    params.put("workstationgroupids", values);
  }

  public static class WorkstationGroupValue implements AccessMarker, Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * A set of group ids, where WorkstationValue holds a single workstation id; the set is stored
     * as given, not copied.
     */
    private Set<WorkstationGroupId> workstationGroupIds;
    private RegistrationStatus status;

    public WorkstationGroupValue(Set<WorkstationGroupId> workstationGroupIds, RegistrationStatus status) {
      this.workstationGroupIds = workstationGroupIds;
      this.status = status;
    }

    public Set<WorkstationGroupId> getWorkstationGroupIds() {
      return workstationGroupIds;
    }

    public RegistrationStatus getStatus() {
      return status;
    }
  }
}
