/*
 * Declares the contract that every task kind in this package extends: identity, type, description,
 * result, execution and result status, three lifecycle timestamps and logging. The work itself
 * runs through run, inherited from Runnable, and commit is a separate call.
 */
package de.lanvibex.mybib.el.tasks;

import de.lanvibex.mybib.el.task.TaskDescription;
import de.lanvibex.mybib.el.task.TaskExecutionStatus;
import de.lanvibex.mybib.el.task.TaskId;
import de.lanvibex.mybib.el.task.TaskResultStatus;
import de.lanvibex.mybib.el.task.TaskType;

import java.io.PrintStream;
import java.io.Serializable;
import java.util.Date;

public interface Task
  extends Serializable, Runnable {

  public TaskId getTaskId();

  public TaskType getType();

  public TaskDescription getDescription();

  public TaskResult getResult();

  /**
   * Declared without public but still public, as every interface method is.
   */
  TaskExecutionStatus getExecutionStatus();

  public void setExecutionStatus(TaskExecutionStatus executionStatus);

  public TaskResultStatus getResultStatus();

  void setResultStatus(TaskResultStatus status);

  public void commit();

  public Date getEnqueued();

  public Date getStarted();

  public Date getEnded();

  public PrintStream getLogStream();

  public TaskLog getLog();

  public void setEnqueued(Date e);

  public void setStarted(Date s);

  public void setEnded(Date e);
}
