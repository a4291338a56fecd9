/*
 * Defines the check-in task type and its parameters. CheckinDocumentParams has four constructors:
 * two take a URI and two leave it null, and two take the four keep flags while the shorter ones
 * leave them false. The URI has no setter, so it is fixed at construction, while every flag can be
 * changed later through its setter.
 */
package de.lanvibex.mybib.el.tasks;

import de.lanvibex.mybib.el.task.TaskType;

import java.io.Serializable;
import java.net.URI;

public interface CheckinDocumentTask
  extends Task {

  public static final TaskType TASK_TYPE = new TaskType(
      "CHECKIN_DOCUMENT");

  public static class CheckinDocumentParams implements Serializable {

    private static final long serialVersionUID = 1;

    /**
     * Package-access fields with these defaults; each constructor overwrites only the fields it
     * takes, so any field it skips keeps the value shown here.
     */
    URI checkInURI = null;
    boolean synchronizeDocumentIndex = true;
    boolean synchronizeImageCache = true;
    boolean overwriteExistingDocuments = false;
    boolean keepAccessConfigs = false;
    boolean keepFolder = false;
    boolean keepOwner = false;
    boolean keepPermissions = false;

    /**
     * The only constructor that sets every field.
     */
    public CheckinDocumentParams(URI checkInURI, boolean synchronizeDocumentIndex, boolean synchronizeImageCache,
        boolean overwriteExistingDocuments, boolean keepAccessConfigs, boolean keepFolder, boolean keepOwner,
        boolean keepPermissions) {
      super();
      this.checkInURI = checkInURI;
      this.synchronizeDocumentIndex = synchronizeDocumentIndex;
      this.synchronizeImageCache = synchronizeImageCache;
      this.overwriteExistingDocuments = overwriteExistingDocuments;
      this.keepAccessConfigs = keepAccessConfigs;
      this.keepFolder = keepFolder;
      this.keepOwner = keepOwner;
      this.keepPermissions = keepPermissions;
    }

    /**
     * Leaves keepAccessConfigs, keepFolder, keepOwner and keepPermissions false. For example,
     * (uri, true, true, false) yields both synchronize flags true and the overwrite and keep flags
     * false.
     */
    public CheckinDocumentParams(URI checkInURI, boolean synchronizeDocumentIndex, boolean synchronizeImageCache,
        boolean overwriteExistingDocuments) {
      super();
      this.checkInURI = checkInURI;
      this.synchronizeDocumentIndex = synchronizeDocumentIndex;
      this.synchronizeImageCache = synchronizeImageCache;
      this.overwriteExistingDocuments = overwriteExistingDocuments;
    }

    /**
     * Like the full form but without a URI, so getCheckInURI returns null for objects built here.
     */
    public CheckinDocumentParams(boolean synchronizeDocumentIndex, boolean synchronizeImageCache,
        boolean overwriteExistingDocuments, boolean keepAccessConfigs, boolean keepFolder, boolean keepOwner,
        boolean keepPermissions) {
      super();
      this.synchronizeDocumentIndex = synchronizeDocumentIndex;
      this.synchronizeImageCache = synchronizeImageCache;
      this.overwriteExistingDocuments = overwriteExistingDocuments;
      this.keepAccessConfigs = keepAccessConfigs;
      this.keepFolder = keepFolder;
      this.keepOwner = keepOwner;
      this.keepPermissions = keepPermissions;
    }

    /**
     * Smallest form: the URI stays null and all four keep flags stay false, so only the
     * synchronize and overwrite choices are made.
     */
    public CheckinDocumentParams(boolean synchronizeDocumentIndex, boolean synchronizeImageCache,
        boolean overwriteExistingDocuments) {
      super();
      this.synchronizeDocumentIndex = synchronizeDocumentIndex;
      this.synchronizeImageCache = synchronizeImageCache;
      this.overwriteExistingDocuments = overwriteExistingDocuments;
    }

    /**
     * No setter exists for the URI; only the two constructors that take a URI can set it.
     */
    public URI getCheckInURI() {
      return this.checkInURI;
    }

    public boolean isSynchronizeDocumentIndex() {
      return this.synchronizeDocumentIndex;
    }

    public void setSynchronizeDocumentIndex(boolean synchronizeDocumentIndex) {
      this.synchronizeDocumentIndex = synchronizeDocumentIndex;
    }

    public boolean isSynchronizeImageCache() {
      return this.synchronizeImageCache;
    }

    public void setSynchronizeImageCache(boolean synchronizeImageCache) {
      this.synchronizeImageCache = synchronizeImageCache;
    }

    public boolean isOverwriteExistingDocuments() {
      return this.overwriteExistingDocuments;
    }

    public void setOverwriteExistingDocuments(boolean overwriteExistingDocuments) {
      this.overwriteExistingDocuments = overwriteExistingDocuments;
    }

    public boolean isKeepAccessConfigs() {
      return this.keepAccessConfigs;
    }

    public void setKeepAccessConfigs(boolean keepAccessConfigs) {
      this.keepAccessConfigs = keepAccessConfigs;
    }

    public boolean isKeepFolder() {
      return this.keepFolder;
    }

    public void setKeepFolder(boolean keepFolder) {
      this.keepFolder = keepFolder;
    }

    public boolean isKeepOwner() {
      return this.keepOwner;
    }

    public void setKeepOwner(boolean keepOwner) {
      this.keepOwner = keepOwner;
    }

    public boolean isKeepPermissions() {
      return this.keepPermissions;
    }

    public void setKeepPermissions(boolean keepPermissions) {
      this.keepPermissions = keepPermissions;
    }
  }

}
