/*
 * Serializable record of a task's id, user id, type, comment, execution status and three
 * timestamps, filled by one constructor; every field except the two ids can be changed later
 * through a setter.
 */
package de.lanvibex.mybib.el.tasks;

import de.lanvibex.mybib.el.account.UserId;
import de.lanvibex.mybib.el.task.TaskExecutionStatus;
import de.lanvibex.mybib.el.task.TaskId;
import de.lanvibex.mybib.el.task.TaskType;

import java.io.Serializable;
import java.util.Date;

public class TaskInfo
  implements Serializable {

  private static final long serialVersionUID = 1;

  /**
   * The task id and user id have no setters, so they stay as passed to the constructor.
   */
  private TaskId taskId;

  private UserId userId;

  /**
   * Each Date is stored and returned as the same object that was passed in, so a caller who
   * changes that Date also changes this record.
   */
  private Date enqueued;
  private Date scheduled;
  private Date processed;

  private TaskType type;
  private String comment;
  private TaskExecutionStatus status;

  /**
   * Assigns all eight fields directly with no checks, so any of them may be null.
   */
  public TaskInfo(TaskId taskId, UserId userId, Date enqueued, Date scheduled, Date processed,
      TaskType type, String comment, TaskExecutionStatus status) {
    super();
    this.taskId = taskId;
    this.userId = userId;
    this.enqueued = enqueued;
    this.scheduled = scheduled;
    this.processed = processed;
    this.type = type;
    this.comment = comment;
    this.status = status;
  }

  public TaskId getTaskId() {
    return this.taskId;
  }

  public UserId getUserId() {
    return this.userId;
  }

  public TaskType getType() {
    return this.type;
  }

  public void setType(TaskType type) {
    this.type = type;
  }

  public Date getEnqueued() {
    return this.enqueued;
  }

  public void setEnqueued(Date enqueued) {
    this.enqueued = enqueued;
  }

  public Date getScheduled() {
    return this.scheduled;
  }

  public void setScheduled(Date scheduled) {
    this.scheduled = scheduled;
  }

  public Date getProcessed() {
    return this.processed;
  }

  public void setProcessed(Date processed) {
    this.processed = processed;
  }

  public TaskExecutionStatus getStatus() {
    return this.status;
  }

  public void setStatus(TaskExecutionStatus status) {
    this.status = status;
  }

  public String getComment() {
    return this.comment;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

}
