/*
 * Gives Task the EXPORT_DOCUMENT type constant and adds no methods.
 */
package de.lanvibex.mybib.el.tasks;

import de.lanvibex.mybib.el.task.TaskType;

public interface ExportDocumentTask
  extends Task {

  public static final TaskType TASK_TYPE = new TaskType(
      "EXPORT_DOCUMENT");

}
