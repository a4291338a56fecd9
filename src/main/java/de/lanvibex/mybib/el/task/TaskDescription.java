/*
 * Serializable value describing a task by type, node, application, user and comment, with no id,
 * times or status; TaskRepository.findTaskId takes one to locate a stored task.
 */
package de.lanvibex.mybib.el.task;

import de.lanvibex.mybib.el.application.ApplicationId;
import de.lanvibex.mybib.el.account.UserId;
import de.lanvibex.mybib.util.NodeId;

import java.io.Serializable;

public class TaskDescription implements Serializable {

	private static final long serialVersionUID = 1;

	/**
	 * Held as a TaskType object, whereas Task stores its type as a String.
	 */
	private TaskType type;
	private NodeId   nodeId;
	private ApplicationId   appId;
	private UserId   userId;
	private String   comment;

	/**
	 * constructor that sets all non-identifying properties
	 * @param type TaskType
	 * @param nodeId NodeId
	 * @param comment String
	 */
	public TaskDescription(TaskType type, 
						   NodeId   nodeId, 
						   ApplicationId   appId, 
						   UserId   userId, 
						   String   comment) {
		// All five fields are taken as given, with no null checks.
		this.type    = type;
		this.nodeId  = nodeId;
		this.appId   = appId;
		this.userId  = userId;
		this.comment = comment;
	}

	public TaskType getType() {
		return this.type;
	}

	public void setType(TaskType type) {
		this.type = type;
	}

	public NodeId getNodeId() {
		return this.nodeId;
	}

	public void setNodeId(NodeId nodeId) {
		this.nodeId = nodeId;
	}
	
	public ApplicationId getApplicationId() {
		return this.appId;
	}

	public void setApplicationId(ApplicationId appId) {
		this.appId = appId;
	}
	
	public UserId getUserId() {
		return this.userId;
	}

	public void setUserId(UserId userId) {
		this.userId = userId;
	}
	
	public String getComment() {
		return this.comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

}
