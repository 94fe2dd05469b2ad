/*
 * Mutable value holder for one notification action, filled when documents are built from provider
 * messages. All three fields start as empty strings, so the getters return null only after a
 * setter was given null.
 */
package com.velrator.tools.smartbrowser.internal.notification;

import com.velrator.tools.smartbrowser.notification.api.INotificationAction;

public class SBAction implements INotificationAction
{
	private String actionName = ""; //$NON-NLS-1$
	private String actionId = ""; //$NON-NLS-1$
	private String actionParams = ""; //$NON-NLS-1$

	@Override
	public String getActionName()
	{
		return actionName;
	}

	@Override
	public String getActionId()
	{
		return actionId;
	}

	@Override
	public String getActionParams()
	{
		return actionParams;
	}

	public void setActionName(String actionName)
	{
		this.actionName = actionName;
	}

	public void setActionId(String actionId)
	{
		this.actionId = actionId;
	}

	public void setActionParams(String actionParams)
	{
		this.actionParams = actionParams;
	}
	
}
