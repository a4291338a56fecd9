/*
 * Defines the restore task type and a serializable, read-only parameter object that names the
 * backup directory and holds three restore choices.
 */
package de.lanvibex.mybib.el.tasks;

import de.lanvibex.mybib.el.task.TaskType;

import java.io.Serializable;

public interface RestoreRepositoryTask
  extends Task {

  public static final TaskType TASK_TYPE = new TaskType(
      "RESTORE_REPOSITORY");

  public static class RestoreRepositoryParams implements Serializable {

    private static final long serialVersionUID = 1;

    private boolean restoreDocuments = true;
    private boolean importPageImages = true;
    private boolean replaceExistingElements = false;
    /**
     * These field defaults never survive construction, because the single constructor assigns all
     * four fields; a null backupDir is kept as null.
     */
    private String backupDir = "";

    public RestoreRepositoryParams(boolean restoreDocuments, boolean importPageImages,
        boolean replaceExistingElements, String backupDir) {
      super();
      this.restoreDocuments = restoreDocuments;
      this.importPageImages = importPageImages;
      this.replaceExistingElements = replaceExistingElements;
      this.backupDir = backupDir;
    }

    public boolean isRestoreDocuments() {
      return this.restoreDocuments;
    }

    /**
     * Reads importPageImages; the getter name drops the word Page.
     */
    public boolean isImportImages() {
      return this.importPageImages;
    }

    public boolean isReplaceExistingElements() {
      return this.replaceExistingElements;
    }

    public String getBackupDir() {
      return this.backupDir;
    }

  }
}
