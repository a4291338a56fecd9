/*
 * Defines the backup task type and the serializable parameter object a backup task carries.
 * BackupRepositoryParams holds one flag per kind of repository content, plus an optional list of
 * document ids, a page image flag, a name and a description. It has only getters, so a constructor
 * fixes every value, and the entity flags the shorter constructor does not take keep their true
 * defaults.
 */
package de.lanvibex.mybib.el.tasks;

import de.lanvibex.mybib.el.document.DocumentId;
import de.lanvibex.mybib.el.task.TaskType;

import java.io.Serializable;
import java.util.List;

public interface BackupRepositoryTask
  extends Task {

  /**
   * Type constant for backup tasks; the name passed to TaskType is what tells it apart from the
   * other task constants in this package.
   */
  public static final TaskType TASK_TYPE = new TaskType(
      "BACKUP_REPOSITORY");

  public static class BackupRepositoryParams implements Serializable {

    private static final long serialVersionUID = 1;

    /**
     * Every flag starts as true, so a flag that a constructor does not take stays true and that
     * content is included.
     */
    private boolean backupRepositoryMetadata = true;
    private boolean backupEventLog = true;
    private boolean backupConfiguration = true;

    private boolean backupWorkstations = true;
    private boolean backupWorkstationGroups = true;
    private boolean backupUsers = true;
    private boolean backupUserGroups = true;
    private boolean backupRoles = true;
    private boolean backupApplications = true;
    private boolean backupActivations = true;
    private boolean backupDocumentAccessRights = true;
    private boolean backupDocumentFolders = true;

    /**
     * Stays null unless a caller passes a list; the constructors store the caller's list as given,
     * without copying it.
     */
    private List<DocumentId> docIds = null;
    private boolean exportPageImages = true;
    private String name = "";
    private String description = "";

    /**
     * Short form: sets the three top-level flags, the document ids, page images, name and
     * description, and leaves the nine entity flags (workstations through document folders) at
     * true. Passing null for name or description replaces the empty-string defaults with null.
     */
    public BackupRepositoryParams(boolean backupRepositoryMetadata, boolean backupEventLog,
        boolean backupConfiguration, List<DocumentId> docIds, boolean exportPageImages, String name, String description) {
      super();
      this.backupRepositoryMetadata = backupRepositoryMetadata;
      this.backupEventLog = backupEventLog;
      this.backupConfiguration = backupConfiguration;
      this.docIds = docIds;
      this.exportPageImages = exportPageImages;
      this.name = name;
      this.description = description;
    }

    /**
     * Full form. The entity flags arrive in a different order from their field declarations
     * (users, user groups, roles, workstations, workstation groups, activations, applications,
     * access rights, folders), so callers must follow this parameter list, not the field order.
     */
    public BackupRepositoryParams(boolean backupRepositoryMetadata, boolean backupEventLog,
        boolean backupConfiguration, List<DocumentId> docIds, boolean exportPageImages, String name, String description,
        boolean backupUsers, boolean backupUserGroups, boolean backupRoles, boolean backupWorkstations,
        boolean backupWorkstationGroups, boolean backupActivations, boolean backupApplications,
        boolean backupDocumentAccessRights, boolean backupDocumentFolders) {
      super();
      this.backupRepositoryMetadata = backupRepositoryMetadata;
      this.backupEventLog = backupEventLog;
      this.backupConfiguration = backupConfiguration;
      this.docIds = docIds;
      this.exportPageImages = exportPageImages;
      this.name = name;
      this.description = description;

      this.backupWorkstations = backupWorkstations;
      this.backupWorkstationGroups = backupWorkstationGroups;
      this.backupUsers = backupUsers;
      this.backupUserGroups = backupUserGroups;
      this.backupApplications = backupApplications;
      this.backupActivations = backupActivations;
      this.backupRoles = backupRoles;
      this.backupDocumentFolders = backupDocumentFolders;
      this.backupDocumentAccessRights = backupDocumentAccessRights;
    }

    public boolean isBackupRepositoryMetadata() {
      return this.backupRepositoryMetadata;
    }

    public boolean isBackupEventLog() {
      return this.backupEventLog;
    }

    public boolean isBackupConfiguration() {
      return this.backupConfiguration;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to that list after construction
     * show up here.
     */
    public List<DocumentId> getDocumentIds() {
      return this.docIds;
    }

    /**
     * Reads exportPageImages; the getter name drops the word Page.
     */
    public boolean isExportImages() {
      return this.exportPageImages;
    }

    public String getName() {
      return this.name;
    }

    public String getDescription() {
      return this.description;
    }

    public boolean isBackupWorkstations() {
      return this.backupWorkstations;
    }

    public boolean isBackupWorkstationGroups() {
      return this.backupWorkstationGroups;
    }

    public boolean isBackupUsers() {
      return this.backupUsers;
    }

    public boolean isBackupUserGroups() {
      return this.backupUserGroups;
    }

    public boolean isBackupRoles() {
      return this.backupRoles;
    }

    public boolean isBackupActivations() {
      return this.backupActivations;
    }

    public boolean isBackupApplications() {
      return this.backupApplications;
    }

    public boolean isBackupDocumentFolders() {
      return this.backupDocumentFolders;
    }

    public boolean isBackupDocumentAccessRights() {
      return this.backupDocumentAccessRights;
    }

  }

}
