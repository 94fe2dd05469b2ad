/*
 * Popup browser for Smart Manual hovers. It wraps each page's data in HTML headers and footers for
 * the device group, and replaces an internal path marker with the local Smart Manual folder. It
 * also keeps the toolbar's back and forward actions in step with the browsing history inherited
 * from LinkSupportedBrowser.
 */
package com.velrator.tools.smartmanual.integration.editor.hovers;

import com.velrator.tools.smartmanual.discovery.internal.SmartManualDatabaseManager;
import com.velrator.tools.smartmanual.integration.internal.HtmlFormatter;
import com.velrator.tools.smartmanual.ui.views.LinkSupportedBrowser;
import com.velrator.tools.smartmanual.ui.views.SearchManualWrapper;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.widgets.Composite;

public class LinkSupportedPopupBrowser extends LinkSupportedBrowser
{
    private final static String FORWARD_ACTION_ID = "SmartManualIoRegisterCEditorHover.goForwardAction"; //$NON-NLS-1$
    private final static String BACK_ACTION_ID = "SmartManualIoRegisterCEditorHover.goBackAction"; //$NON-NLS-1$
    private final static String E2STUDIOINTERNAL = "$$E2STUDIOINTERNAL$$/SmartManual"; //$NON-NLS-1$
    /**
     * Only the builder's starting capacity; longer pages simply grow it.
     */
    private final static int STRING_CAPACITY = 500;
    private ToolBarManager tbm;
    /**
     * Passed to the HTML headers and to the search wrapper, so pages and searches match this
     * device group.
     */
    private String deviceGroup;

    public LinkSupportedPopupBrowser(Composite parent, int style, ToolBarManager tbm, String deviceGroup)
    {
        super(null, parent, style, null);
        this.deviceGroup = deviceGroup;
        this.tbm = tbm;
    }

    protected void updateButtonsState()
    {
        // Buttons change only once history holds more than one page, and only when both actions
        // are on the toolbar (the plain hover has none).
        if (history.size() > 1 && tbm != null)
        {
            // The items are found by ID; if either is missing from the toolbar, neither action is
            // changed.
            ActionContributionItem backActionItem = (ActionContributionItem) tbm.find(BACK_ACTION_ID);
            ActionContributionItem forwardActionItem = (ActionContributionItem) tbm
                    .find(FORWARD_ACTION_ID);
            if (backActionItem != null && forwardActionItem != null)
            {
                backActionItem.getAction().setEnabled(isBackEnabled());
                forwardActionItem.getAction().setEnabled(isForwardEnabled());
            }
        }
    }

    protected SearchManualWrapper getSearchManualWrapper()
    {
        // Created once, on first use, and bound to this popup's device group.
        if(searchDBWrapper == null)
        {
            searchDBWrapper = new SearchManualWrapper();
            searchDBWrapper.setTargetMcuGroup(deviceGroup);
        }
        return searchDBWrapper;
    }

    @Override
    protected void setBrowserData(String data)
    {
        StringBuilder htmlBuilder = new StringBuilder(STRING_CAPACITY);
        HtmlFormatter formatter = new HtmlFormatter(false);
        // Headers use the browser's background colour and the dialog font, so the page matches the
        // popup around it.
        formatter.addHeaders(htmlBuilder, getBackground(), JFaceResources.getDialogFont(), deviceGroup);

        htmlBuilder.append(data);
        formatter.addFooters(htmlBuilder);

        String htmlString = htmlBuilder.toString();
        // Each marker becomes the OS path of the Smart Manual folder, or an empty string when that
        // path is unavailable.
        if(htmlString.contains(E2STUDIOINTERNAL))
        {
            String internalRoot = "";
            IPath smPath = SmartManualDatabaseManager.getSmartManualPath();
            if(smPath != null)
            {
                internalRoot = smPath.toOSString();
            }
            htmlString = htmlString.replace(E2STUDIOINTERNAL, internalRoot);
        }

        super.setBrowserData(htmlString);
    }
}
