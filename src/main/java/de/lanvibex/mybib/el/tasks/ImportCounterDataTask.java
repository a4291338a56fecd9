/*
 * Defines the counter data import task type and its single serializable parameter, a check-only
 * flag.
 */
package de.lanvibex.mybib.el.tasks;

import de.lanvibex.mybib.el.task.TaskType;

import java.io.Serializable;

public interface ImportCounterDataTask
  extends Task {

  public static final TaskType TASK_TYPE = new TaskType(
      "IMPORT_COUNTER_DATA");

  public static class ImportCounterDataParams implements Serializable {

    private static final long serialVersionUID = 1;
    /**
     * Set only through the constructor, which always overwrites the false initializer.
     */
    private boolean checkOnly = false;

    public ImportCounterDataParams(boolean checkOnly) {
      super();
      this.checkOnly = checkOnly;
    }

    public boolean isCheckOnly() {
      return this.checkOnly;
    }

  }

}
