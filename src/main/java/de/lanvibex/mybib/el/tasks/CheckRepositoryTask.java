/*
 * Defines the repository check task type and its serializable parameters. Two synchronize flags
 * are set at construction, and two purge flags stay false until a setter turns them on.
 */
package de.lanvibex.mybib.el.tasks;

import de.lanvibex.mybib.el.task.TaskType;

import java.io.Serializable;

public interface CheckRepositoryTask
  extends Task {

  public static final TaskType TASK_TYPE = new TaskType(
      "CHECK_REPOSITORY");

  public static class CheckRepositoryParams implements Serializable {

    private static final long serialVersionUID = 1;

    /**
     * Fields have package access, so classes in this package can read or change them without the
     * setters.
     */
    boolean synchronizeDocumentIndex = true;
    boolean purgeDocumentIndex = false;
    boolean synchronizeImageCache = true;
    boolean purgeImageCache = false;

    /**
     * Takes only the synchronize flags. For example, new CheckRepositoryParams(true, false) gives
     * a synchronized index, an unsynchronized cache and both purge flags false.
     */
    public CheckRepositoryParams(boolean synchronizeDocumentIndex, boolean synchronizeImageCache) {
      super();
      this.synchronizeDocumentIndex = synchronizeDocumentIndex;
      this.synchronizeImageCache = synchronizeImageCache;
    }

    public boolean isSynchronizeDocumentIndex() {
      return this.synchronizeDocumentIndex;
    }

    public void setSynchronizeDocumentIndex(boolean synchronizeDocumentIndex) {
      this.synchronizeDocumentIndex = synchronizeDocumentIndex;
    }

    public boolean isPurgeDocumentIndex() {
      return this.purgeDocumentIndex;
    }

    public void setPurgeDocumentIndex(boolean purgeDocumentIndex) {
      this.purgeDocumentIndex = purgeDocumentIndex;
    }

    public boolean isSynchronizeImageCache() {
      return this.synchronizeImageCache;
    }

    public void setSynchronizeImageCache(boolean synchronizeImageCache) {
      this.synchronizeImageCache = synchronizeImageCache;
    }

    public boolean isPurgeImageCache() {
      return this.purgeImageCache;
    }

    public void setPurgeImageCache(boolean purgeImageCache) {
      this.purgeImageCache = purgeImageCache;
    }
  }
}
