/*
 * Shows the SDM change-set confirmation dialog and reports whether the user accepted it. It reuses
 * the workbench display when the workbench is running, and otherwise creates a display of its own
 * and disposes it afterwards. The dialog runs synchronously on the UI thread, so the answer is
 * ready when the method returns.
 */
package com.velrator.tools.sc.common.sdm.ui.internal;

import com.velrator.tools.sc.common.sdm.core.ISdmUiService;
import com.velrator.tools.sc.common.sdm.core.api.ISdmChangeSetEntry;
import com.velrator.tools.sc.common.sdm.ui.confirmation.DlgSDMChangeConfirmation;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.component.annotations.Component;

/**
 * UI service allowing user confirmation of SDM changes.
 */
@Component (service = ISdmUiService.class)
public class SdmUiService implements ISdmUiService
{
    @Override
    public boolean confirmSdmChange(List<ISdmChangeSetEntry> changeSet)
    {
        // Only a display this method created itself is disposed at the end.
        boolean disposeDisplay = false;
        Display display;
        if (PlatformUI.isWorkbenchRunning())
        {
            display = PlatformUI.getWorkbench().getDisplay();
        }
        else
        {
            display = PlatformUI.createDisplay();
            disposeDisplay = true;
        }

        // A one-element array lets the lambda hand back its result, because captured locals must
        // be effectively final.
        boolean[] result = new boolean[1];
        display.syncExec(() ->
        {
            DlgSDMChangeConfirmation dlg = new DlgSDMChangeConfirmation(display.getActiveShell(), changeSet);
            // Any way of closing other than OK, such as Cancel or closing the window, yields
            // false.
            result[0]=dlg.open() == IDialogConstants.OK_ID;
        });

        if (disposeDisplay)
        {
            display.dispose();
        }
        return result[0];
    }
}
