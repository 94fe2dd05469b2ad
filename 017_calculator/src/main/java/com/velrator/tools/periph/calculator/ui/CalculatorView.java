/*
 * Eclipse view that shows a calculator viewer over a CalculatorModel built from all registered
 * modes providers. The model's project list follows the Project Explorer selection: it is seeded
 * once at creation, then updated by a post-selection listener that maps selected adaptable items
 * to their distinct projects. A copy action, installed as the global copy handler, tracks the
 * viewer selection and copies a single selected output value as text. dispose unhooks the listener
 * and releases the model and the copy action.
 */
package com.velrator.tools.periph.calculator.ui;

import com.velrator.tools.periph.calculator.model.CalculatorModel;
import com.velrator.tools.periph.calculator.provider.CalculatorModesRegistry;
import com.velrator.tools.periph.calculator.provider.ICalculatorOutputValue;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.INullSelectionListener;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.ViewPart;

public class CalculatorView extends ViewPart {

    /**
     * Project exploring view id
     */
    private static final String PROJ_EXPLORER_ID = "org.eclipse.ui.navigator.ProjectExplorer";

    /**
     * Calculator viewer.
     */
    private CalculatorViewer fViewer;

    /**
     * Calculator model.
     */
    private CalculatorModel fModel;

    /**
     * Selection listener;
     */
    private ISelectionListener fSelListener;

    /**
     * The copy action
     */
    private CalculatorOutputCopyAction fCopyAction;

    /**
     * Selection listener used to inform the model the association between selected projects and the modes should be
     * reloaded.
     */
    private static class ProjectSelectionListener implements ISelectionListener, INullSelectionListener {

        /** Calculator model. */
        private final CalculatorModel fModel;

        /**
         * Constructor
         */
        public ProjectSelectionListener(CalculatorModel model) {
            fModel = model;
        }

        /**
         * Because this is also an INullSelectionListener, null selections arrive here as well and
         * become an empty project list.
         */
        @Override
        public void selectionChanged(IWorkbenchPart part, ISelection sel) {
            // Set the selected projects in the model
            fModel.setProjects(getSelectedProjects(sel));
        }

        /**
         * Get selected projects
         */
        public static List<IProject> getSelectedProjects(ISelection sel) {

            // Get structured selection.
            Object[] selections;
            if (sel == null) {
                // No selection
                selections = new Object[0];
            } else if (sel instanceof IStructuredSelection) {
                // Every selected item is considered. For example, a file and a folder from the
                // same project collapse to one project after distinct().
                selections = ((IStructuredSelection) sel).toArray();
            } else {
                // Single selection
                selections = new Object[] {
                    sel
                };
            }

            // Process selection(s)
            return Stream.of(selections)

                // Ensure there is an adapter
                .filter(s -> s instanceof IAdaptable)
                .map(s -> (IAdaptable) s)

                // Get the IResource from the adapter
                .map(a -> a.getAdapter(IResource.class))
                .filter(Objects::nonNull)

                // Get project
                .map(IResource::getProject)
                .filter(Objects::nonNull)

                // Only keep distinct element
                .distinct()

                // Return results
                .collect(Collectors.toList());
        }
    }

    /**
     * Copy handler that is enabled only when the viewer selection is exactly one Map.Entry keyed
     * by an output value with a String value, caching that string for run.
     */
    private static class CalculatorOutputCopyAction extends Action {

        private final ISelectionProvider fSelProvider;
        private final Clipboard fClipboard;

        /**
         * Kept so dispose can remove the same listener instance it added.
         */
        private final ISelectionChangedListener fListener;

        /**
         * Cached text from the last selection check. Null means nothing copyable is selected.
         */
        private String fValue = null;

        public CalculatorOutputCopyAction(Display display, ISelectionProvider selectionProvider) {
            fClipboard = new Clipboard(display);
            fSelProvider = selectionProvider;
            // Enablement and fValue are recomputed on each viewer selection change. Before the
            // first change the action keeps Action's default enabled state while fValue is still
            // null.
            fListener = e -> setEnabled(isEnabledFromSelection());
            fSelProvider.addSelectionChangedListener(fListener);
        }

        @Override
        public void run() {
            // Guards the case where the action is enabled but no selection event has yet set
            // fValue.
            if (fValue != null) {
                fClipboard.setContents(new Object[] {
                    fValue }, new Transfer[] {
                    TextTransfer.getInstance() });
            }
        }

        /**
         * Dispose of resources
         */
        public void dispose() {
            fSelProvider.removeSelectionChangedListener(fListener);
            // The Clipboard holds native resources and must be disposed explicitly.
            fClipboard.dispose();
        }

        private boolean isEnabledFromSelection() {
            ISelection selection = fSelProvider.getSelection();
            if (selection instanceof IStructuredSelection) {
                IStructuredSelection sSelection = (IStructuredSelection) selection;
                // For example, selecting two output rows gives size 2 and disables copy, and an
                // entry keyed by an input value fails the key check below.
                if (sSelection.size() == 1 && sSelection.getFirstElement() instanceof Map.Entry) {
                    Map.Entry<?, ?> entry = (Map.Entry<?, ?>) sSelection.getFirstElement();
                    if (entry.getKey() instanceof ICalculatorOutputValue && entry.getValue() instanceof String) {
                        fValue = (String) entry.getValue();
                        return true;
                    }
                }
            }
            // Clearing the cached value stops run from copying text left over from an earlier
            // selection.
            fValue = null;
            return false;
        }

    }

    /**
     * The viewer is created before the copy action because the action listens to it. The model
     * gets its projects before it is handed to the viewer as input.
     */
    @Override
    public void createPartControl(Composite parent) {

        // Create and configure the viewer
        fViewer = new CalculatorViewer(parent);

        // Create copy action
        fCopyAction = new CalculatorOutputCopyAction(getSite().getWorkbenchWindow().getWorkbench().getDisplay(), fViewer);


        // Create and configure the model
        fModel = new CalculatorModel(CalculatorModesRegistry.getInstance().getProviders());

        // Set initial projects
        ISelectionService selServ = getSite().getWorkbenchWindow().getSelectionService();
        // Seeds projects from the explorer's current selection, because the listener reports only
        // later changes.
        fModel.setProjects(ProjectSelectionListener
            .getSelectedProjects(selServ.getSelection(PROJ_EXPLORER_ID)));

        // Add listener
        fSelListener = new ProjectSelectionListener(fModel);
        // Listens only to post-selection events from the explorer. dispose removes the listener
        // using the same id and instance.
        selServ.addPostSelectionListener(PROJ_EXPLORER_ID, fSelListener);

        // Set view input
        fViewer.setInput(fModel);

        // Setup copy action
        fViewer.getOutputsMenuManager().add(ActionFactory.COPY.create(getViewSite().getWorkbenchWindow()));
        // Routes the workbench Copy command, including the outputs menu entry added above, to
        // fCopyAction while this view is active.
        getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.COPY.getId(),
            fCopyAction);
        // Needed so the action bars pick up the new global handler.
        getViewSite().getActionBars().updateActionBars();

        // Provide viewer as selection provider of this view
        getViewSite().setSelectionProvider(fViewer);
    }

    @Override
    public void setFocus() {
        fViewer.setFocus();
    }

    /**
     * Each step is null-checked so dispose still works when createPartControl did not run or
     * stopped partway.
     */
    @Override
    public void dispose() {

        // Remove selection listener
        if (fSelListener != null) {
            getSite().getWorkbenchWindow().getSelectionService().removePostSelectionListener(PROJ_EXPLORER_ID,
                fSelListener);
        }

        // Dispose of model
        if (fModel != null) {
            fModel.dispose();
        }

        // Dispose of copy action
        if (fCopyAction != null) {
            fCopyAction.dispose();
        }

        super.dispose();
    }
}
