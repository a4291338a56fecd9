/*
 * Access restriction that names one application by its ApplicationId and by a display name, which
 * getDescription returns. read and write move both values through a string map under the keys
 * application-id and application-name. ApplicationAccessRef is a marker object that carries only
 * an application id.
 */
package de.lanvibex.mybib.el.access;

import java.io.Serializable;
import java.util.Map;

import de.lanvibex.mybib.el.application.ApplicationId;

public class ApplicationAccess extends AccessRestriction
{
  private static final long serialVersionUID = 1L;
  
  public static final ConstraintType TYPE = new ConstraintType("application");
  
  private ApplicationId appId = null;
  
  private String appName;
	
  public ApplicationAccess() {
    super("Application");
	}
	
  public ApplicationId getApplicationId() {
    return appId;
  }

  public void setApplicationId(ApplicationId appId) {
    this.appId = appId;
  }
  
  public String getApplicationName() {
    return appName;
  }

  public void setApplicationName(String appName) {
    this.appName = appName;
  }

  @Override
  public String getDescription() {
    return appName;
  }
	
	@Override
	public ConstraintType getType() {
	  return TYPE;
	}

  @Override
  public void read(Map<String, String> constraintData)
  {
    // A new ApplicationId is built even when the key is absent, in which case it receives a null
    // value.
    setApplicationId(new ApplicationId(constraintData.get("application-id")));
    setApplicationName(constraintData.get("application-name"));
  }

  @Override
  public void write(Map<String, String> constraintData)
  {
    // appId starts as null, so it must be set, by read or setApplicationId, before write is
    // called.
    constraintData.put("application-id", appId.getId());
    constraintData.put("application-name", appName);
  }

  public static class ApplicationAccessRef implements AccessMarker, Serializable {
    
    private static final long serialVersionUID = 1L;
    
    private ApplicationId applicationId;
    
    public ApplicationAccessRef(ApplicationId applicationId)
    {
      this.applicationId = applicationId;
    }
    
    public ApplicationId getApplicationId() {
      return applicationId;
    }
    
  }
  
}
