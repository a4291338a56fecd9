/*
 * Declares task storage: finding a task id from a TaskDescription, loading and deleting tasks,
 * listing ids overall, by type or by execution status, listing task names, and reading and writing
 * input and output data per task. Every method may fail with RepositoryException.
 */
package de.lanvibex.mybib.el.task;

import de.lanvibex.mybib.repository.Repository;
import de.lanvibex.mybib.repository.RepositoryException;
import de.lanvibex.mybib.util.ClassMappingSerializer.Entry;

import java.util.Collection;

public interface TaskRepository extends Repository {
	
	/**
	 * Maps TaskId, TaskType, both status enums and TaskDescription to string names for
	 * ClassMappingSerializer.
	 */
	public static Entry[] CLASS_MAPPING = new Entry[] {
		new Entry(TaskId.class,                  "el.repository.task.CTaskId"),
		new Entry(TaskType.class,                "el.repository.task.CTaskType"),
		new Entry(TaskResultStatus.class,        "el.repository.task.CTaskResultStatus"),
		new Entry(TaskDescription.class,         "el.repository.task.CTaskDescription"),
		new Entry(TaskExecutionStatus.class,     "el.repository.task.CTaskExecutionStatus"),
	};
    
    public TaskId findTaskId(TaskDescription taskDescription) throws RepositoryException;

    public void deleteTask(TaskId taskId) throws RepositoryException;
    
    public Task getTask(TaskId taskId) throws RepositoryException;
    
    public Collection<String> getTaskNames() throws RepositoryException;
    
    public Collection<TaskId> getTaskIdsByType(String taskType) throws RepositoryException;
    
    public Collection<TaskId> getAllTaskIds() throws RepositoryException;
    
    /**
     * Takes the enum, while Task keeps the status as its string form.
     */
    public Collection<TaskId> getTaskIdsByExecutionStatus(TaskExecutionStatus executionStatus)
        throws RepositoryException;
	    
	/**
	 * Input and output are typed as Object here, while TaskInputData and TaskOutputData hold byte
	 * arrays.
	 */
	public Object getInputData(TaskId taskId) throws RepositoryException;
	
	public void setInputData(TaskId taskId, Object data) throws RepositoryException;
	
    public Object getOutputData(TaskId taskId) throws RepositoryException;
    
    public void setOutputData(TaskId taskId, Object data) throws RepositoryException;
    
}
