/*
 * Builds the "pins selection" form section: a filterable component tree plus a toolbar that
 * selects unconfigured ports, expands, collapses and toggles sorting. Tree selection and tree
 * focus both drive the inherited pin highlighting, which reads its root from the first selected
 * element. createContent must run before the viewer is used; until then treeViewer is null, which
 * changeModeling tolerates. The nested filtered tree tells a registered listener when each filter
 * refresh finishes, and whether that refresh came from clearing the filter text.
 */
package com.velrator.tools.pinconfigurator.ui.view.tree;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.allocator.PinAllocator;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumAltType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumComponentType;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.model.PeripheralComponent;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.PinfuncModelSetting;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;
import com.velrator.tools.pinconfigurator.ui.common.AbstractPinFuncHighlight;
import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.ui.view.tree.provider.ComponentContentProvider;
import com.velrator.tools.pinconfigurator.ui.view.tree.provider.ComponentLabelProvider;

import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.progress.WorkbenchJob;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Wrapper class to create the ComponentTreeViewer.
 */
public abstract class AbstractTreeViewWrapper extends AbstractPinFuncHighlight {
    /** Holds the model info. */
    protected FuncModelInfo funcModelInfo;

    /**
     * Pin allocator taken from the model wrapper at construction, available to subclasses.
     */
    protected PinAllocator allocator;

    /**
     * Null until createContent runs; changeModeling checks for that and for a disposed control
     * before touching it.
     */
    protected TreeViewer treeViewer;

    protected Section sectionLeft;
    protected ToolBar toolBar;
    protected ToolItem tltmTreeForm;

    private ComponentLabelProvider treeLabelProvider;

    private ComponentFilteredTree filteredTree;

    /**
     * A class extend from org.eclipse.ui.dialogs.FilteredTree and override method to add listener.
     */
    public class ComponentFilteredTree extends FilteredTree {

        /**
         * Receives, on the UI thread after each finished filter refresh, true when the refresh
         * followed clearText and false otherwise.
         */
        private Consumer<Boolean> listener;

        /**
         * Raised by clearText and lowered again after the listener has received it.
         */
        private boolean isClearFilter;

        /**
         * @param parent the parent of this composite
         */
        private ComponentFilteredTree(Composite parent) {
            // Multi-selection, vertical scrolling, a border and full-row selection, with a
            // PatternFilter matching the label text; the two booleans go to FilteredTree's flags
            // for the new look and fast hash lookup.
            super(parent, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION, new PatternFilter(), true,
                    false);
        }

        /**
         * 
         * @return the job that refreshes the filter and notifies the listener when done
         */
        @Override
        protected WorkbenchJob doCreateRefreshJob() {

            // Wraps the parent's refresh job instead of replacing it, so filtering itself is
            // unchanged and only the completion step is extended.
            WorkbenchJob job = new WorkbenchJob("Composite Refresh Filter") { //$NON-NLS-1$
                // The parent's job is created once per wrapper and does the real filtering when
                // runInUIThread delegates to it.
                private WorkbenchJob superJob = ComponentFilteredTree.super.doCreateRefreshJob();

                @Override
                public IStatus runInUIThread(IProgressMonitor monitor) {
                    return superJob.runInUIThread(monitor);
                }

                @Override
                public void performDone(IJobChangeEvent event) {
                    // performDone runs when the job ends, and syncExec moves the notification onto
                    // the UI thread before the listener reads widget state.
                    if (listener != null) {
                        // UI widgets for filter text and tree are available for notification now. So set it.
                        getDisplay().syncExec(() -> {
                            listener.accept(isClearFilter);
                            // Lowering the flag here makes later refreshes caused by typing report
                            // false; for example clear, refresh, listener(true), then typing "a",
                            // refresh, listener(false).
                            isClearFilter = false;
                        });
                    }
                }
            };
            // A system job stays out of the progress views.
            job.setSystem(true);
            return job;
        }

        /**
         * @param listener active listener
         */
        public final void setFilterRefreshListener(Consumer<Boolean> listener) {
            this.listener = listener;
        }

        @Override
        public void clearText() {
            // Set before super.clearText, because clearing the text schedules the refresh job
            // whose performDone reads this flag.
            this.isClearFilter = true;
            super.clearText();
        }
    }

    /**
     * 
     * @param modelWrapper model management class
     */
    protected AbstractTreeViewWrapper(ModelWrapper modelWrapper) {
        super(modelWrapper);
        funcModelInfo = modelWrapper.getFuncModelInfo();
        allocator = modelWrapper.getPinAllocator();
    }

    /**
     * Create the content for this tree viewer.
     * 
     * @param formToolkit tool kit form
     * @param parent parent composite
     * @return the created composite
     */
    public Composite createContent(FormToolkit formToolkit, Composite parent) {
        // A title-bar section created already expanded; the toolbar goes into its title area
        // further down.
        sectionLeft = formToolkit.createSection(parent, Section.TITLE_BAR | Section.EXPANDED);
        sectionLeft.setText(Messages.Pins_Selection);

        Composite composite = formToolkit.createComposite(sectionLeft, SWT.NONE);
        // Two columns with no horizontal gap and a one-pixel vertical gap; the filtered tree spans
        // both columns.
        GridLayout glparent = new GridLayout(2, false);
        glparent.horizontalSpacing = 0;
        glparent.verticalSpacing = 1;
        composite.setLayout(glparent);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 2, 1));

        // Parented to the section so it can be installed as the section's text client in the title
        // bar.
        toolBar = new ToolBar(sectionLeft, SWT.RIGHT);
        GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).grab(true, false).applyTo(toolBar);

        // Each tool item builds its own Image from the plugin resource and disposes it when the
        // item is disposed, since createImage allocates a native resource not freed by the widget.
        ToolItem tltmUnconfig = new ToolItem(toolBar, SWT.PUSH);
        Image imgUnconfig = ResourceManager
                .getPluginImageDescriptor("com.velrator.tools.pinconfigurator.ui", "resources/ui/flatLayout.png")
                .createImage();
        tltmUnconfig.setImage(imgUnconfig);
        tltmUnconfig.setToolTipText(Messages.Pins_SelectUnconfiguredPort);
        tltmUnconfig.addDisposeListener(e -> tltmUnconfig.getImage().dispose());

        ToolItem tltmExpand = new ToolItem(toolBar, SWT.PUSH);
        Image imgExpand = ResourceManager
                .getPluginImageDescriptor("com.velrator.tools.pinconfigurator.ui", "resources/ui/expandall.gif")
                .createImage();
        tltmExpand.setImage(imgExpand);
        tltmExpand.setToolTipText(Messages.Pins_ExpandAllTooltip);
        tltmExpand.addDisposeListener(e -> tltmExpand.getImage().dispose());

        ToolItem tltmCollapse = new ToolItem(toolBar, SWT.PUSH);
        Image imgCollapse = ResourceManager
                .getPluginImageDescriptor("com.velrator.tools.pinconfigurator.ui", "resources/ui/collapseall.gif")
                .createImage();
        tltmCollapse.setImage(imgCollapse);
        tltmCollapse.setToolTipText(Messages.Pins_CollapseAllTooltip);
        tltmCollapse.addDisposeListener(e -> tltmCollapse.getImage().dispose());

        // A CHECK item keeps an on/off state, which the sort listener reads to choose the
        // comparator.
        ToolItem tltmSort = new ToolItem(toolBar, SWT.CHECK);
        Image imgSort = ResourceManager
                .getPluginImageDescriptor("com.velrator.tools.pinconfigurator.ui", "resources/ui/icon_sort.gif")
                .createImage();
        tltmSort.setImage(imgSort);
        tltmSort.setToolTipText(Messages.Pins_SortTooltip);
        tltmSort.addDisposeListener(e -> tltmSort.getImage().dispose());

        sectionLeft.setTextClient(toolBar);

        // Create the FilteredTree with a hint text in the filter text box.
        filteredTree = new ComponentFilteredTree(composite);
        filteredTree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        filteredTree.setInitialText(Messages.Search_Text_hint);
        treeViewer = filteredTree.getViewer();

        // Both providers keep the model info given here; changeModeling later swaps only the
        // viewer input.
        treeViewer.setContentProvider(new ComponentContentProvider(funcModelInfo));
        treeLabelProvider = new ComponentLabelProvider(funcModelInfo);
        treeViewer.setLabelProvider(treeLabelProvider);

        treeViewer.setInput(funcModelInfo);
        // Level 2 shows the root's children and their direct children on first display.
        treeViewer.expandToLevel(2);
        treeViewer.addSelectionChangedListener(event -> highlightPins());
        // Highlighting on focus gain as well redraws it when the user returns to the tree without
        // changing the selection.
        treeViewer.getTree().addFocusListener(FocusListener.focusGainedAdapter(event -> highlightPins()));

        sectionLeft.setClient(composite);

        // Called after the viewer and section client exist, so subclasses can attach a menu to the
        // tree control.
        createContextMenu();

        tltmUnconfig.addListener(SWT.Selection, event -> {
            // The whole ports subtree is expanded to all levels first, so the tree items for
            // the matching ports exist when the selection is applied.
            treeViewer.expandToLevel(funcModelInfo.getModelMap().get("ports"), TreeViewer.ALL_LEVELS);
            // A port with several unconfigured configurations appears once per configuration in
            // this list.
            treeViewer.setSelection(new StructuredSelection(getUnconfiguredPorts()));
        });
        tltmExpand.addListener(SWT.Selection, event -> treeViewer.expandAll());
        tltmCollapse.addListener(SWT.Selection, event -> treeViewer.collapseAll());
        // One sorter instance is reused for every toggle.
        final AccendingSorter sorter = new AccendingSorter();
        tltmSort.addListener(SWT.Selection, event -> {
            ToolItem button = (ToolItem) event.widget;
            if (button.getSelection()) {
                // Orders by category first (component groups, then peripheral components, then
                // everything else), and within a category by the comparator's default label
                // comparison.
                treeViewer.setComparator(sorter);
            } else {
                // Removing the comparator restores the content provider's order.
                treeViewer.setComparator(null);
            }
        });

        return composite;
    }

    /**
     * Hook listener of ComponentSelection listener.
     * 
     * @param selectionChangedListener listener
     */
    public void hookListeners(ISelectionChangedListener selectionChangedListener) {
        // Adds to the highlight listener installed in createContent rather than replacing it, so
        // this must be called after createContent.
        treeViewer.addSelectionChangedListener(selectionChangedListener);
    }

    /**
     * Sets the new model information and refreshes the tree.
     * 
     * @param changeModelInfo FuncModelInfo
     */
    public void changeModeling(FuncModelInfo changeModelInfo) {
        funcModelInfo = changeModelInfo;

        if (treeViewer != null && !treeViewer.getControl().isDisposed()) {
            // The viewer does not know the new model until setInput, and the refresh then rebuilds
            // the items from it.
            treeViewer.setInput(funcModelInfo);
            treeViewer.refresh();
        }
    }

    /**
     * Create context menu in view.
     */
    protected abstract void createContextMenu();

    public TreeViewer getTreeViewer() {
        return treeViewer;
    }

    public ComponentFilteredTree getFilteredTree() {
        return filteredTree;
    }

    /** {@inheritDoc} */
    @Override
    protected Object getRootComponent() {
        // Highlighting starts from the first selected element, or null when the selection is
        // empty.
        return treeViewer.getStructuredSelection().getFirstElement();
    }

    /** {@inheritDoc} */
    @Override
    protected boolean shouldInclude(FuncConfiguration configuration) {
        // No configuration is filtered out for highlighting in this view.
        return true;
    }

    /** {@inheritDoc} */
    @Override
    protected Stream<FuncComboItem> getCandidates(FuncConfiguration configuration) {
        // Every combo item of a configuration counts as a candidate, whichever is currently
        // selected.
        return configuration.getComboItemMap().values().stream();
    }

    /**
     * Returns the port components of every pin configuration that has no function selected.
     * 
     * @return the port components of unconfigured pin configurations
     */
    private List<PeripheralComponent> getUnconfiguredPorts() {
        // The current selections live in the pin configuration set reached through the
        // PinConfigurator instance registered for this model info.
        PinfuncModelSetting setting = PinConfigurator.getInstance(funcModelInfo).getModelWrapper().getPinConfigSet()
                .getFuncModelSetting();

        // Walks port components, then their pins, then each pin's configurations, keeping those
        // whose current function is unset.
        return funcModelInfo.getComponentMap().values().stream()
                .filter(component -> component.getType() == EnumComponentType.PORT)
                .flatMap(component -> component.getPinMap().values().stream())
                .flatMap(pin -> pin.getConfMap().values().stream()).filter(conf -> {
                    // The current selection is a pair whose key is the chosen combo item.
                    FuncComboItem current = setting.getcurrentSelectionItem(conf).getKey();
                    // An item of type NONE means no function is assigned to that configuration.
                    return current.getType() == EnumAltType.NONE;
                }).map(FuncConfiguration::getParentComponent).collect(Collectors.toList());
    }
}
