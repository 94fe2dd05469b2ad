/*
 * Mutable notification message that can be built in code. Dates are cloned on the way in and out,
 * and getActions returns a new list, so callers cannot change the stored state through the objects
 * they receive.
 */
package com.velrator.tools.smartbrowser.internal.notification;

import com.velrator.tools.smartbrowser.notification.api.INotificationAction;
import com.velrator.tools.smartbrowser.notification.api.INotificationMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SBMessage implements INotificationMessage {
	private String providerId = "com.velrator.tools.smartbrowser"; //$NON-NLS-1$
	private String categoryId = ""; //$NON-NLS-1$
	/**
	 * Defaults to the construction time; setNotifiedDate(null) keeps the current value, so
	 * getNotifiedDate never returns null.
	 */
	private Date notifiedDate = new Date();
	/**
	 * Optional; null means there is no issue date, and setIssuedDate(null) restores that state.
	 */
	private Date issuedDate = null;
	private String messageId = ""; //$NON-NLS-1$
	private String message = ""; //$NON-NLS-1$
	private List<INotificationAction> actions = new ArrayList<INotificationAction>();

	@Override
	public String getProviderId() {
		return providerId;
	}

	@Override
	public String getCategoryId() {
		return categoryId;
	}

	@Override
	public Date getNotifiedDate() {
		return (Date) notifiedDate.clone();
	}

	@Override
	public Date getIssuedDate() {
		if (issuedDate != null) {
			return (Date) issuedDate.clone();
		};
		return null;
	}

	@Override
	public String getMessageId() {
		return messageId;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public List<INotificationAction> getActions() {
		return new ArrayList<INotificationAction>(actions);
	}

	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public void setNotifiedDate(Date notifiedDate) {
		if (notifiedDate != null) {
			this.notifiedDate = (Date) notifiedDate.clone();
		};
	}

	public void setIssuedDate(Date issuedDate) {
		if (issuedDate != null) {
			this.issuedDate = (Date) issuedDate.clone();
		} else {
			this.issuedDate = null;
		}
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Replaces the stored actions with the given ones; passing null just empties the list.
	 */
	public void setActions(List<SBAction> actions) {
		this.actions.clear();
		if (actions != null) {
			this.actions.addAll(actions);
		};
	}

}
