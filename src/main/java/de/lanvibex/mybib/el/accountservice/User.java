/*
 * Serializable user record that also acts as a Principal, mapping the login name to getName and
 * the full name to getDescription. The constructor flattens a list of repository properties into a
 * string map, skipping null entries and null values. Every field has a setter, so the object can
 * be changed after it is built.
 */
package de.lanvibex.mybib.el.accountservice;

import de.lanvibex.mybib.el.account.AccountId;
import de.lanvibex.mybib.el.account.RegistrationStatus;
import de.lanvibex.mybib.el.account.UserId;
import de.lanvibex.mybib.repository.Property;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class User extends Principal implements Serializable {
	private static final long serialVersionUID=1L;

	private UserId userId;
	
	private long created;
	
	private String loginName;
	
	private String userName;
	
	private String comment;
	
	private RegistrationStatus status;
	
	/**
	 * Hashtable rejects null keys and values, which is why the constructor drops null values
	 * before storing.
	 */
	private Map<String,String> props=new Hashtable<String,String>();
	
	/**
	 * Instantiates a new user.
	 * @param userId the user id
	 * @param created the creation timestamp
	 * @param loginName the login name
	 * @param userName the user name
	 * @param comment the comment (optional, may be null)
	 * @param status the user status
	 * @param properties the properties; null entries are skipped
	 */
	public User(UserId userId,long created,String loginName,String userName,String comment,RegistrationStatus status,List<Property> properties) {
		this.userId=userId;
		this.created=created;
		this.loginName=loginName;
		this.userName=userName;
		this.comment=comment;
		this.status=status;
		
		// A null list throws NullPointerException; when two properties share a name the later one
		// wins, since put replaces the earlier value.
		for(Property property:properties) {
			if(property==null) {
				continue;
				}
			
			// Each value is stored in its toString form, for example an Integer 42 becomes "42".
			String value=property.getValue()==null?null:property.getValue().toString();
			if(value==null) {
				continue;
				}
			
			// A null property name throws NullPointerException from the Hashtable.
			props.put(property.getName(),value);
			}
		}

	public UserId getUserId() {
		return userId;
		}

	public void setUserId(UserId userId) {
		this.userId=userId;
		}
	
	public long getCreated() {
		return created;
		}

	public void setCreated(long created) {
		this.created=created;
		}

	public String getLoginName() {
		return loginName;
		}

	public void setLoginName(String loginName) {
		this.loginName=loginName;
		}

	public String getFullName() {
		// The anonymous user always reads as "Anonymous", whatever name is stored; a null userId
		// throws NullPointerException here.
		if(userId.equals(UserId.ANONYMOUS_USER)) {
			return "Anonymous";
			}
		
		return userName;
		}

	public void setFullName(String fullName) {
		this.userName=fullName;
		}

	public String getComment() {
		return comment;
		}

	public void setComment(String description) {
		this.comment=description;
		}

	public RegistrationStatus getRegistrationStatus() {
		return status;
		}

	public void setRegistrationStatus(RegistrationStatus registrationStatus) {
		this.status=registrationStatus;
		}

	public Map<String,String> getProps() {
		return props;
		}

	public void setProps(Map<String,String> props) {
		this.props=props;
		}
	
	@Override
	public AccountId getPrincipalId() {
		return getUserId();
		}

	@Override
	public String getName() {
		return getLoginName();
		}

	@Override
	public String getDescription() {
		return getFullName();
		}
	}
