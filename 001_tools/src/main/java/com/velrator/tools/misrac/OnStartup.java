/*
 * Attaches a MisraCRuleCheck part listener to the workbench once it has started. It also passes
 * the editors already open to the listener's partOpened, so they get the same handling as editors
 * opened later.
 */
package com.velrator.tools.misrac;

import com.velrator.tools.misrac.properties.MisraCRuleCheck;

import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Class to propose MISRA C Rule Check During project edits
 */
public class OnStartup implements IStartup {
    public OnStartup() {
    };

    /**
     * Eclipse calls earlyStartup on a background thread, so the work below is posted to the
     * display thread.
     */
    @Override
    public void earlyStartup() {
        registerListeners();
    }

    /**
     * Register Listeners to IDE for parsing the MISRA C content during project edits
     */
    private void registerListeners() {
        final IWorkbench workbench = PlatformUI.getWorkbench();
        workbench.getDisplay().asyncExec(new Runnable() {
            @Override
            public void run() {
                IWorkbenchWindow activeWorkbenchWindow = workbench.getActiveWorkbenchWindow();
                // With no active window there is no page to listen on, and nothing is registered.
                if (activeWorkbenchWindow == null) {
                    return;
                }
                IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
                MisraCRuleCheck listener = new MisraCRuleCheck();
                activePage.addPartListener(listener);
                // Editors opened before the listener was added raised no event, so each one is
                // passed to partOpened by hand.
                for (IEditorReference reference : activePage.getEditorReferences()) {
                    listener.partOpened(reference);
                }
            }
        });
    }
}
