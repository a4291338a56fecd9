/*
 * Access restriction holding five request limits as free-form strings, which are never parsed to
 * numbers here. getDescription joins the non-empty limits into one text, and read and write copy
 * them from and to a string map under fixed keys. The per-access limit uses the key
 * maxNumberOfPageRequestsPerRequest in both directions, so a write followed by a read restores it.
 * The nested AccessLimitValues carries current counts and requested pages as an AccessMarker.
 */
package de.lanvibex.mybib.el.access;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class AccessLimitConstraint extends AccessRestriction
{
  private static final long serialVersionUID = 1L;
  
  /**
   * One shared ConstraintType instance, returned by getType for every object of this class.
   */
  public static final ConstraintType TYPE = new ConstraintType("accesslimitconstraint");

  /**
   * Each limit starts as the empty string, which getDescription treats as absent.
   */
  private String maxNumberOfDocumentRequestsPerUser = "";
  
  private String maxNumberOfDocumentRequestsPerSession = "";
  
  private String maxNumberOfPageRequestsPerUser = "";
  
  private String maxNumberOfPageRequestsPerSession = "";
  
  private String maxNumberOfPageRequestsPerAccess = "";
  
  public AccessLimitConstraint() {
    super("Access Limit Constraint");
  }

  public String getMaxNumberOfDocumentRequestsPerUser() {
    return maxNumberOfDocumentRequestsPerUser;
  }

  public void setMaxNumberOfDocumentRequestsPerUser(String maxNumberOfDocumentRequestsPerUser) {
    this.maxNumberOfDocumentRequestsPerUser = maxNumberOfDocumentRequestsPerUser;
  }

  public String getMaxNumberOfDocumentRequestsPerSession() {
    return maxNumberOfDocumentRequestsPerSession;
  }

  public void setMaxNumberOfDocumentRequestsPerSession(String maxNumberOfDocumentRequestsPerSession) {
    this.maxNumberOfDocumentRequestsPerSession = maxNumberOfDocumentRequestsPerSession;
  }

  public String getMaxNumberOfPageRequestsPerUser() {
    return maxNumberOfPageRequestsPerUser;
  }

  public void setMaxNumberOfPageRequestsPerUser(String maxNumberOfPageRequestsPerUser) {
    this.maxNumberOfPageRequestsPerUser = maxNumberOfPageRequestsPerUser;
  }

  public String getMaxNumberOfPageRequestsPerSession() {
    return maxNumberOfPageRequestsPerSession;
  }

  public void setMaxNumberOfPageRequestsPerSession(String maxNumberOfPageRequestsPerSession) {
    this.maxNumberOfPageRequestsPerSession = maxNumberOfPageRequestsPerSession;
  }

  public String getMaxNumberOfPageRequestsPerAccess() {
    return maxNumberOfPageRequestsPerAccess;
  }

  public void setMaxNumberOfPageRequestsPerAccess(String maxNumberOfPageRequestsPerAccess) {
    this.maxNumberOfPageRequestsPerAccess = maxNumberOfPageRequestsPerAccess;
  }

  @Override
  public String getDescription() {
    // Each non-empty limit appends a segment starting with ' / ', so a non-empty result always
    // begins with that separator; for example, a per-user document limit of '5' alone gives ' /
    // max doc req. per user: 5'. With all five empty the result is the empty string. Every field
    // is dereferenced through length(), so none may be null here.
    String result = "";
    if (maxNumberOfDocumentRequestsPerUser.length() > 0) {
      result += (" / max doc req. per user: " + maxNumberOfDocumentRequestsPerUser);
    }
    if (maxNumberOfDocumentRequestsPerSession.length() > 0) {
      result += (" / max doc req. per session: " + maxNumberOfDocumentRequestsPerSession);
    }
    if (maxNumberOfPageRequestsPerUser.length() > 0) {
      result += (" / max page req. per user: " + maxNumberOfPageRequestsPerUser);
    }
    if (maxNumberOfPageRequestsPerSession.length() > 0) {
      result += (" / max page req. per session: " + maxNumberOfPageRequestsPerSession);
    }
    if (maxNumberOfPageRequestsPerAccess.length() > 0) {
      result += (" / max page req. per access: " + maxNumberOfPageRequestsPerAccess);
    }
    return result;
  }
  
  @Override
  public ConstraintType getType() {
    return TYPE;
  }

  @Override
  public void read(Map<String, String> constraintData)
  {
    // Values are taken from the map as they are, so a missing key sets that limit to null, not to
    // the empty string.
    setMaxNumberOfDocumentRequestsPerUser(constraintData.get("maxNumberOfDocumentRequestsPerUser"));
    setMaxNumberOfDocumentRequestsPerSession(constraintData.get("maxNumberOfDocumentRequestsPerSession"));
    setMaxNumberOfPageRequestsPerUser(constraintData.get("maxNumberOfPageRequestsPerUser"));
    setMaxNumberOfPageRequestsPerSession(constraintData.get("maxNumberOfPageRequestsPerSession"));
    // The key ends in PerRequest although the field is the per-access limit; write uses the same
    // key.
    setMaxNumberOfPageRequestsPerAccess(constraintData.get("maxNumberOfPageRequestsPerRequest"));
  }

  @Override
  public void write(Map<String, String> constraintData)
  {
    // Null fields are put as null values, so the given map must accept them.
    constraintData.put("maxNumberOfDocumentRequestsPerUser", this.maxNumberOfDocumentRequestsPerUser);
    constraintData.put("maxNumberOfDocumentRequestsPerSession", this.maxNumberOfDocumentRequestsPerSession);
    constraintData.put("maxNumberOfPageRequestsPerUser", this.maxNumberOfPageRequestsPerUser);
    constraintData.put("maxNumberOfPageRequestsPerSession", this.maxNumberOfPageRequestsPerSession);
    constraintData.put("maxNumberOfPageRequestsPerRequest", this.maxNumberOfPageRequestsPerAccess);
  }
  
  /**
   * Value holder implementing AccessMarker, with a page count, the list of requested pages and
   * four request counters. The fields can be set only through the constructor, and the list is
   * kept as the same reference the caller passed.
   */
  public static class AccessLimitValues implements AccessMarker, Serializable {

    private static final long serialVersionUID = 1L;
    
    private int numberOfDocumentPages = 0;
    
    private int numberOfDocumentRequestsPerUser = 0;
    
    private int numberOfDocumentRequestsPerSession = 0;
    
    private int numberOfPageRequestsPerUser = 0;
    
    private int numberOfPageRequestsPerSession = 0;
    
    private List<Integer> pagesToAccess;
    
    /**
     * The argument order differs from the field order: pagesToAccess comes second, right after the
     * page count.
     */
    public AccessLimitValues(
        int numberOfDocumentPages,
        List<Integer> pagesToAccess,
        int numberOfDocumentRequestsPerUser,
        int numberOfDocumentRequestsPerSession,
        int numberOfPageRequestsPerUser,
        int numberOfPageRequestsPerSession)
    {
      this.numberOfDocumentPages = numberOfDocumentPages;
      this.pagesToAccess = pagesToAccess;
      this.numberOfDocumentRequestsPerUser = numberOfDocumentRequestsPerUser;
      this.numberOfDocumentRequestsPerSession = numberOfDocumentRequestsPerSession;
      this.numberOfPageRequestsPerUser = numberOfPageRequestsPerUser;
      this.numberOfPageRequestsPerSession = numberOfPageRequestsPerSession;
    }

    public int getNumberOfDocumentPages() {
      return numberOfDocumentPages;
    }

    public int getNumberOfDocumentRequestsPerUser() {
      return numberOfDocumentRequestsPerUser;
    }

    public int getNumberOfDocumentRequestsPerSession() {
      return numberOfDocumentRequestsPerSession;
    }

    public int getNumberOfPageRequestsPerUser() {
      return numberOfPageRequestsPerUser;
    }

    public int getNumberOfPageRequestsPerSession() {
      return numberOfPageRequestsPerSession;
    }

    public List<Integer> getPagesToAccess() {
      return pagesToAccess;
    }
    
  }
  
}
