/*
 * Persists one task in the task table: its type, node, application and user, a comment, enqueue,
 * start and end times, execution and result status as strings, and a byte log. Setting the enqueue
 * time also derives numDate, a day stamp, and the table is indexed on numDate and executionStatus.
 */
package de.lanvibex.mybib.el.task;

import de.lanvibex.mybib.el.application.ApplicationId;
import de.lanvibex.mybib.el.account.UserId;
import de.lanvibex.mybib.util.NodeId;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Lob;

import org.hibernate.annotations.Index;

@Entity(name = Task.ENTITY_NAME)
@javax.persistence.Table(name = "task")
@org.hibernate.annotations.Table(appliesTo = "task", indexes = {
		@Index(name = "task_executionstatus", columnNames = {"executionStatus" }),
		@Index(name = "task_numdate", columnNames = { "numDate" })
	}
)
@Inheritance(strategy = InheritanceType.TABLE_PER_CLASS)
public class Task implements Serializable {

	private static final long serialVersionUID = 1;
	
	final public static String ENTITY_NAME = "doculib_task";

	// SimpleDateFormat is not thread-safe, and this single instance is shared by every Task, so
	// each use locks on it.
	private static SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");

	@EmbeddedId
	@GeneratedValue
	private TaskId id;
	private NodeId nodeId;
	private ApplicationId appId;
	private UserId userId;
	private String type;
	private String comment;
	private long enqueued;
	private long started;
	private long ended;
	private String numDate;
	// Statuses are kept as the enums' string form, so a new task starts as UNKNOWN for both.
	private String executionStatus = TaskExecutionStatus.UNKNOWN.toString();
	private String resultStatus    = TaskResultStatus.UNKNOWN.toString();
	// Starts as an empty array rather than null.
	private byte[] log = "".getBytes();

	/**
	 * public default constructor for transparent persistence
	 */
	public Task() {
	}

	/**
	 * constructor that sets all non-identifying properties
	 * @param type String
	 * @param nodeId NodeId
	 * @param comment String
	 */
	public Task(String    type,
				NodeId    nodeId, 
				ApplicationId    appId, 
				UserId    userId, 
				String    comment) {
		// Id, timestamps and statuses keep their defaults; only the descriptive fields are set
		// here.
		this.type = type;
		this.nodeId = nodeId;
		this.appId = appId;
		this.userId = userId;
		this.comment = comment;
	}

	@Id
	public TaskId getId() {
		return id;
	}

	public void setId(TaskId id) {
		this.id = id;
	}

	// Each embedded id type has an attribute named id; the overrides give node, application and
	// user ids their own columns so they do not collide with each other or the task key.
	@AttributeOverrides({
		@AttributeOverride(name="id", column = @Column(name = "nodeId"))
	})
	public NodeId getNodeId() {
		return this.nodeId;
	}

	public void setNodeId(NodeId nodeId) {
		this.nodeId = nodeId;
	}
	
	@AttributeOverrides({
		@AttributeOverride(name="id", column = @Column(name = "appId"))
	})
	public ApplicationId getApplicationId() {
		return this.appId;
	}

	public void setApplicationId(ApplicationId appId) {
		this.appId = appId;
	}
	
	@AttributeOverrides({
		@AttributeOverride(name="id", column = @Column(name = "userId"))
	})
	public UserId getUserId() {
		return this.userId;
	}

	public void setUserId(UserId userId) {
		this.userId = userId;
	}
	
	public String getType() {
		return this.type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getComment() {
		return this.comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public long getEnqueued() {
		return enqueued;
	}

	public void setEnqueued(long enqueued) {
		this.enqueued = enqueued;
		// enqueued is epoch milliseconds; it is formatted as eight digits, year then month then
		// day, in the default time zone, so numDate strings sort in date order and all tasks of
		// one day share a value.
		synchronized (df) { this.numDate = df.format(new Date(enqueued)); }
	}

	public long getStarted() {
		return started;
	}

	public void setStarted(long started) {
		this.started = started;
	}

	public long getEnded() {
		return ended;
	}

	public void setEnded(long ended) {
		this.ended = ended;
	}
	
	@Column(name="numDate")
	public String getNumDate() {
		return numDate;
	}

	// Overwrites the value setEnqueued derived; a later setEnqueued call replaces it again.
	public void setNumDate(String numDate) {
		this.numDate = numDate;
	}

	public String getExecutionStatus() {
		return executionStatus;
	}

	public void setExecutionStatus(String executionStatus) {
		this.executionStatus = executionStatus;
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public void setResultStatus(String resultStatus) {
		this.resultStatus = resultStatus;
	}

	@Column(columnDefinition="blob")
	@Lob
	public byte[] getLog() {
		return this.log;
	}

	public void setLog(byte[] log) {
		// Net effect is a plain assignment: passing null leaves the log null, not empty as it
		// starts.
		this.log = null;
		if (log != null) {
			this.log = log;
		}
	}

}
