/*
 * Serializable token tying an authentication item ID to a user ID and a media number; the
 * authentication ID is final, while the user ID can be replaced after creation.
 */
package de.lanvibex.mybib.el.authentication2;

import de.lanvibex.mybib.el.account.UserId;
import de.lanvibex.mybib.el.identifier.ItemId;

import java.io.Serializable;

public class AuthenticationToken implements Serializable {
	private static final long serialVersionUID=1L;

	private final ItemId authenticationId;
	
	private long creationTime;
	
	private String medianumber=null;
	
	private UserId userId=null;
	
	public AuthenticationToken(ItemId authenticationId,UserId userId,String medianumber) {
		this.authenticationId=authenticationId;
		this.userId=userId;
		this.medianumber=medianumber;
		}

	public long getCreationTime() {
		return creationTime;
		}

	public ItemId getAuthenticationId() {
		return authenticationId;
		}

	public UserId getUserId() {
		return userId;
		}
	
	/**
	 * The only mutator, so a token can be assigned to a different user after it is created.
	 */
	public void setUserId(UserId userId) {
		this.userId=userId;
		}

	public String getMedianumber() {
		return medianumber;
		}
	}
