/*
 * Serializable, mutable record of a task's outcome: its id, type, result status and a comment, all
 * set by the constructor and each replaceable through a setter.
 */
package de.lanvibex.mybib.el.tasks;

import de.lanvibex.mybib.el.task.TaskId;
import de.lanvibex.mybib.el.task.TaskResultStatus;
import de.lanvibex.mybib.el.task.TaskType;

import java.io.Serializable;

public class TaskResult
  implements Serializable {

  private static final long serialVersionUID = 1;

  private TaskId taskId;
  private TaskType type;
  private TaskResultStatus status;
  private String comment;

  /**
   * Stores all four values as given without checks, so a null status or comment is kept as null.
   */
  public TaskResult(TaskId taskId, TaskType type, TaskResultStatus status, String comment) {
    super();
    this.taskId = taskId;
    this.type = type;
    this.status = status;
    this.comment = comment;
  }

  public TaskId getTaskId() {
    return this.taskId;
  }

  public void setTaskId(TaskId taskId) {
    this.taskId = taskId;
  }

  public TaskType getType() {
    return this.type;
  }

  public void setType(TaskType type) {
    this.type = type;
  }

  public String getComment() {
    return this.comment;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

  public TaskResultStatus getStatus() {
    return this.status;
  }

  public void setStatus(TaskResultStatus status) {
    this.status = status;
  }

}
