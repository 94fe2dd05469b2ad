/*
 * Default provider whose only behaviour is opening a web page. A selected action is handled when
 * its ID equals the open action ID or its name equals the localized open label, and its params are
 * passed on as the URL.
 */
package com.velrator.tools.smartbrowser.internal.notification;

import com.velrator.tools.smartbrowser.Messages;
import com.velrator.tools.smartbrowser.internal.rssreader.RssWebBrowser;
import com.velrator.tools.smartbrowser.notification.api.INotificationAction;
import com.velrator.tools.smartbrowser.notification.api.INotificationProvider;

public class SBProvider implements INotificationProvider
{
	public SBProvider()
	{
	}

	@Override
	public void startupExecuted()
	{
		/* Do Nothing */
	}

	@Override
	public void actionSelected(INotificationAction selectedAction)
	{
		if (selectedAction.getActionId().equals("com.velrator.tools.smartbrowser.action.open")||selectedAction.getActionName().equals(Messages.ui_view_RSS_STRING_ACTION_OPEN)){ //$NON-NLS-1$
			RssWebBrowser.openURL(selectedAction.getActionParams());
		}
	}

}
