/*
 * Static entry points that let callers work with a configurator's UI using only a key. Each one
 * looks up the PinConfigurator for the key, and does nothing or returns null when no instance
 * exists or its UI is not a PinConfiguratorUI. createContents builds the pin view.
 * createPackageViewContents builds the package view through the shared lazy wrapper and attaches
 * the help context id that the editor stored as a part property. The remaining methods forward to
 * the package view listener and the problem view service.
 */
package com.velrator.tools.pinconfigurator.ui.api;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.api.internal.IPinConfiguratorUI;
import com.velrator.tools.pinconfigurator.ui.PinConfiguratorUI;
import com.velrator.tools.pinconfigurator.ui.view.probleminfos.ProblemViewService;
import com.velrator.tools.pinconfigurator.ui.view.top.PackageViewListener;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPart3;
import org.eclipse.ui.PlatformUI;

public class PinConfiguratorUIFacade {

    private PinConfiguratorUIFacade() {}

    public static void createContents(Object key, Composite parent) {
        PinConfigurator pincfg = PinConfigurator.getInstance(key);
        if (pincfg == null) {
            return;
        }

        IPinConfiguratorUI uiInstance;
        if (((uiInstance = pincfg.getUIInstance()) instanceof PinConfiguratorUI)) {
            PinConfiguratorUI ui = (PinConfiguratorUI) uiInstance;
            ui.createContents(parent);
        }
    }

    /**
     * Help is attached only when the editor supports part properties; the control created in
     * parent is returned either way.
     */
    public static Control createPackageViewContents(Object key, Composite parent) {
        PinConfigurator pincfg = PinConfigurator.getInstance(key);
        if (pincfg == null) {
            return null;
        }

        IPinConfiguratorUI uiInstance;
        if ((uiInstance = pincfg.getUIInstance()) instanceof PinConfiguratorUI) {
            PinConfiguratorUI ui = (PinConfiguratorUI) uiInstance;
            Control control = ui.getPackageViewWrapper().createContents(parent);
            IEditorPart editor = ui.getEditor();
            if (editor instanceof IWorkbenchPart3) {
                String helpContextId = ((IWorkbenchPart3) editor).getPartProperty(
                    "com.velrator.tools.pinconfigurator.mcuPackageView.helpContext");
                PlatformUI.getWorkbench().getHelpSystem().setHelp(control, helpContextId);
            }
            return control;
        }
        return null;
    }

    public static void startPackageViewListener(IWorkbenchPart part) {
        PackageViewListener.start(part);
    }

    public static void stopPackageViewListener(IWorkbenchPart part) {
        PackageViewListener.stop(part);
    }

    public static boolean hasError(IEditorPart editor) {
        return ProblemViewService.hasError(editor);
    }
}
