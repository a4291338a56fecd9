/*
 * Gives Task the CHECKOUT_DOCUMENT type constant and adds no methods.
 */
package de.lanvibex.mybib.el.tasks;

import de.lanvibex.mybib.el.task.TaskType;

public interface CheckoutDocumentTask
  extends Task {

  public static final TaskType TASK_TYPE = new TaskType(
      "CHECKOUT_DOCUMENT");

}
