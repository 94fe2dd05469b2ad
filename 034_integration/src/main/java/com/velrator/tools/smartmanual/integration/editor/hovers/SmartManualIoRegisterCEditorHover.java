/*
 * Supplies C editor hovers with IO register information for the symbol under the mouse, provided
 * the "enable_hover" preference allows it. getHoverInfo2 resolves the editor's file, asks
 * DatabaseManager for its target MCU group, and builds either a PDF-based or a database-based
 * hover input, which it stores in hoverInputObject. HoverControlCreator reads that shared field to
 * choose the control type, so it depends on getHoverInfo2 having run for the current hover. The IO
 * register control hands out a DetailedHoverControlCreator for its enriched presenter, which adds
 * a toolbar with back, forward, open-PDF and show-in-view actions.
 */
package com.velrator.tools.smartmanual.integration.editor.hovers;

import com.velrator.tools.smartmanual.control.DatabaseManager;
import com.velrator.tools.smartmanual.integration.Activator;
import com.velrator.tools.smartmanual.integration.internal.SmartManualDbManager;
import com.velrator.tools.smartmanual.ui.views.SmartManualView;
import com.velrator.tools.smartmanual.ui.views.TargetMcuManager;

import java.io.File;

import org.eclipse.cdt.internal.ui.text.c.hover.AbstractCEditorTextHover;
import org.eclipse.cdt.ui.CUIPlugin;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * This class {@link SmartManualIoRegisterCEditorHover} is responsible for IO Register info
 * C Editor Hover implementation
 *
 */
public class SmartManualIoRegisterCEditorHover extends AbstractCEditorTextHover {

    /**
     * Id given to the forward navigation action when it is added to the detailed control's
     * toolbar.
     */
    private static final String FORWARD_ACTION_ID = "SmartManualIoRegisterCEditorHover.goForwardAction"; //$NON-NLS-1$

    /**
     * Id given to the back navigation action when it is added to the detailed control's toolbar.
     */
    private static final String BACK_ACTION_ID = "SmartManualIoRegisterCEditorHover.goBackAction"; //$NON-NLS-1$

    /**
     * Toolbar action that opens the hardware manual PDF named by the control's input; the file is
     * resolved once, when the action is built.
     */
    private static final class OpenHardwareManualAction extends Action {

        /* PDF file. */
        private File pdfFile = null;

        /* Is it available?. */
        private boolean isPdfAvailable = false;

        /* Parent information control of this action. */
        private SmartManualIoRegisterHelpControl parent;

        public OpenHardwareManualAction(SmartManualIoRegisterHelpControl helpCtrl) {
            parent = helpCtrl;
            setText(SmartManualHoverMessages.SmartManualIoRegisterCEditorHover_OpenManualAction_Text);
            setToolTipText(SmartManualHoverMessages.SmartManualIoRegisterCEditorHover_OpenManualAction_Tooltip);
            setImageDescriptor(Activator.imageDescriptorFromPlugin("com.velrator.tools.smartmanual.integration", "icons/pdf.gif")); //$NON-NLS-1$ //$NON-NLS-2$

            // The input is read only here, so a later change of the control's input does not
            // update pdfFile or the enabled state.
            SmartManualIoRegisterHoverInput input = parent.getInput();

            // With no input, pdfFile stays null and the action is created disabled; it is enabled
            // only when the path names an existing regular file, not a directory.
            if (input != null) {
                pdfFile = new File(input.getPdfFilePath());
                isPdfAvailable = pdfFile.exists() && pdfFile.isFile();
            }
            setEnabled(isPdfAvailable);
        }

        @Override
        public void run() {
            // Open the PDF hardware manual in the system editor.
            IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

            try {
                // The system external editor id hands the file to the operating system's default
                // viewer; true activates the opened part.
                IDE.openEditor(page, pdfFile.toURI(), "org.eclipse.ui.systemExternalEditor", true); //$NON-NLS-1$
            } catch (PartInitException e) {
                // A failure to open is only written to the plug-in log; the user sees no dialog.
                Activator.getDefault().getLog().log(
                        new Status(IStatus.ERROR, "com.velrator.tools.smartmanual.integration", "Error opening PDF Hardware Manual", //$NON-NLS-1$ //$NON-NLS-2$
                                e));
            }
        }
    }

    /**
     * Toolbar action, always enabled, that opens the Smart Manual view for targetMcu and searches
     * it for the register selected in the hover.
     */
    private static final class OpenSmartManualViewAction extends Action {

        /* Parent information control of this action. */
        private SmartManualIoRegisterHelpControl parent;

        private String targetMcu;

        public OpenSmartManualViewAction(SmartManualIoRegisterHelpControl helpCtrl, String targetMcu) {
            parent = helpCtrl;
            this.targetMcu = targetMcu;
            setText(SmartManualHoverMessages.SmartManualIoRegisterCEditorHover_ShowInSmartManualViewAction_Text);
            setToolTipText(SmartManualHoverMessages.SmartManualIoRegisterCEditorHover_ShowInSmartManualViewAction_Tooltip);
            setImageDescriptor(Activator.imageDescriptorFromPlugin("com.velrator.tools.smartmanual.integration", "icons/view.png")); //$NON-NLS-1$ //$NON-NLS-2$
            setEnabled(true);
        }

        @Override
        public void run() {
            // Unlike the PDF action, this reads the input at run time, so it uses the control's
            // current input and selected definition.
            SmartManualIoRegisterHoverInput input = parent.getInput();

            // Open the smart manual view.
            SmartManualView smView = null;

            try {
                smView = (SmartManualView) CUIPlugin.getActivePage()
                        .showView("com.velrator.tools.smartmanual.ui.views.SmartManualView"); //$NON-NLS-1$
            } catch (PartInitException e) {
                Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "com.velrator.tools.smartmanual.integration", //$NON-NLS-1$
                        "Error opening Smart Manual View", e)); //$NON-NLS-1$
            }

            // smView stays null when showView failed, in which case nothing further happens beyond
            // the logged error.
            if (smView != null) {
                // The MCU group is set and the view refreshed for targetMcu before the search is
                // shown, so the search string for the selected definition index is displayed in
                // that refreshed view.
                TargetMcuManager.getInstance().setMCUGroup(targetMcu);
                smView.refresh(targetMcu);
                smView.displayRegisterSearch(input.getSearchString(parent.getSelectedInfoIndex()));
            }
        }
    }

    /**
     * Forward action over the help control's browser history; it is created disabled.
     */
    private static final class ForwardNavigationAction extends Action {

        /* Parent information control of this action. */
        private SmartManualIoRegisterHelpControl parent;

        public ForwardNavigationAction(SmartManualIoRegisterHelpControl helpCtrl) {
            parent = helpCtrl;
            setText(SmartManualHoverMessages.SmartManualIoRegisterCEditorHover_GoForward_Text);
            setEnabled(false);
            setImageDescriptor(Activator.imageDescriptorFromPlugin("com.velrator.tools.smartmanual.integration", "icons/forward_nav.png")); //$NON-NLS-1$ //$NON-NLS-2$
        }

        @Override
        public void run() {
            parent.getBrowser().forward();
        }
    }

    /**
     * Back action over the help control's browser history; it is created disabled.
     */
    private static final class BackwardNavigationAction extends Action {

        /* Parent information control of this action. */
        private SmartManualIoRegisterHelpControl parent;

        public BackwardNavigationAction(SmartManualIoRegisterHelpControl helpCtrl) {
            parent = helpCtrl;
            setText(SmartManualHoverMessages.SmartManualIoRegisterCEditorHover_GoBack_Text);
            setEnabled(false);
            setImageDescriptor(Activator.imageDescriptorFromPlugin("com.velrator.tools.smartmanual.integration", "icons/backward_nav.png")); //$NON-NLS-1$ //$NON-NLS-2$
        }

        @Override
        public void run() {
            parent.getBrowser().back();
        }
    }

    /**
     * Builds the enriched, toolbar-bearing version of a hover; control is the compact hover
     * control it was obtained from, passed into the new control.
     */
    protected class DetailedHoverControlCreator implements IInformationControlCreator {

        private SmartManualIoRegisterHelpControl control;

        public DetailedHoverControlCreator(SmartManualIoRegisterHelpControl control) {
            this.control = control;
        }

        @Override
        public IInformationControl createInformationControl(Shell parent) {
            ToolBarManager tbm = new ToolBarManager(SWT.FLAT);
            // The device group comes from a static on the input class and is shared by the new
            // control and the show-in-view action.
            String deviceGroup = SmartManualIoRegisterHoverInput.getTargetMcu();
            // Info control
            SmartManualIoRegisterHelpControl helpCtrl = new SmartManualIoRegisterHelpControl(parent, tbm, control,
                    deviceGroup);

            // Go back action
            Action goBackAction = new BackwardNavigationAction(helpCtrl);
            goBackAction.setId(BACK_ACTION_ID);
            tbm.add(goBackAction);

            // Go fwd action
            Action goForwardAction = new ForwardNavigationAction(helpCtrl);
            goForwardAction.setId(FORWARD_ACTION_ID);
            tbm.add(goForwardAction);

            // Open Manual
            Action openHardwareManualAction = new OpenHardwareManualAction(helpCtrl);
            // Toolbar order is back, forward, open manual, open view, following the order of these
            // add calls.
            tbm.add(openHardwareManualAction);

            // Open View
            Action openViewAction = new OpenSmartManualViewAction(helpCtrl, deviceGroup);
            tbm.add(openViewAction);

            // The toolbar is forced to refresh only when the compact control is not showing
            // multiple-definition info.
            if (!control.isMultipleDefinitionInfo()) {
                tbm.update(true);
            }

            return helpCtrl;
        }
    }

    /**
     * Chooses the compact hover control from the input most recently stored by getHoverInfo2.
     */
    protected class HoverControlCreator implements IInformationControlCreator {

        public HoverControlCreator() {
        }

        @Override
        public IInformationControl createInformationControl(Shell parent) {
            // A PDF-based input gets its own control type, which offers no detailed presenter from
            // this class.
            if (hoverInputObject instanceof CEditorSmartManualPDFBasedRegisterHoverInput) {
                return new SmartManualPDFBasedRegisterHelpControl(parent, true);
            }

            // The anonymous subclass returns a DetailedHoverControlCreator wrapping this compact
            // control, so enriching the hover yields the toolbar version.
            return new SmartManualIoRegisterHelpControl(parent, getTooltipAffordanceString(), isMultipleDefinition()) {

                @Override
                public IInformationControlCreator getInformationPresenterControlCreator() {
                    return new DetailedHoverControlCreator(this);
                }
            };
        }

        /**
         * Any other input, including null, is treated as a single definition.
         */
        private boolean isMultipleDefinition() {
            if (hoverInputObject instanceof CEditorSmartManualIoRegisterHoverInput) {
                return ((CEditorSmartManualIoRegisterHoverInput) hoverInputObject).isIoRegisterMultipleDefinition();
            } else {
                return false;
            }
        }
    }

    /**
     * Shared state: overwritten on every call to getHoverInfo2 and read later by
     * HoverControlCreator when the control is built.
     */
    protected Object hoverInputObject;

    /**
     * Fetched once when the hover is constructed.
     */
    private IPreferenceStore fPreferencesStore = Activator.getDefault().getPreferenceStore();

    private boolean isEditorHoverEnabled() {
        // If no preference store is available, hovers default to enabled.
        return fPreferencesStore != null ? fPreferencesStore.getBoolean("enable_hover") : true; //$NON-NLS-1$
    }

    /**
     * Returns null when hovers are disabled; otherwise the freshly built input, which is also kept
     * in hoverInputObject.
     */
    public Object getHoverInfo2(ITextViewer textViewer, IRegion hoverRegion) {
        if (isEditorHoverEnabled()) {
            // Get the IResource of the editor to determine if we can even provide hover hints.
            IEditorPart editor = getEditor();
            // resource stays null when there is no editor or its input is not a workspace file,
            // and is passed on to getTargetMcuGroup unchanged.
            IResource resource = null;
            if (editor != null) {
                resource = SmartManualIoRegisterCEditorHover.extractResource(editor);
            }

            String mcuGroupName = DatabaseManager.getTargetMcuGroup(resource);

			// The MCU group's database kind decides which input type is built: PDF-based databases
			// use the text viewer and resource, others the shared SmartManualDbManager instance.
			if (DatabaseManager.isPDFBasedDatabase(mcuGroupName)) {
                hoverInputObject = CEditorSmartManualPDFBasedRegisterHoverInput.create(textViewer, hoverRegion,
                        resource, getEditor());
            } else {
                hoverInputObject = CEditorSmartManualIoRegisterHoverInput
                        .create(SmartManualDbManager.getInstance(), getEditor(), hoverRegion);
            }
            return hoverInputObject;
        }
        return null;
    }

    public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion) {
        // Text form of the hover is the input's toString; null when hovers are disabled or no
        // input was built.
        SmartManualIoRegisterHoverInput input = (SmartManualIoRegisterHoverInput) getHoverInfo2(textViewer, hoverRegion);

        return input != null ? input.toString() : null;
    }

    @Override
    public IInformationControlCreator getHoverControlCreator() {
        return new HoverControlCreator();
    }

    /**
     * Only editors backed by a file input yield a resource; any other input gives null. The editor
     * must not be null.
     */
    public static IResource extractResource(IEditorPart editor) {
        IEditorInput input = editor.getEditorInput();

        if (!(input instanceof IFileEditorInput)) {
            return null;
        }

        return ((IFileEditorInput) input).getFile();
    }
}
