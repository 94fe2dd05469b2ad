/*
 * Builds the left "pin selection" section of a form: a titled section holding a filterable tree of
 * the function model, plus a toolbar that selects unconfigured ports, expands or collapses the
 * tree and toggles sorting. createContent creates the viewer, so the methods that touch treeViewer
 * need it to have run first. Selection and focus changes in the tree call the inherited
 * highlightPins, which uses getRootComponent, shouldInclude and getCandidates to decide what to
 * highlight. changeModeling swaps the model shown, and subclasses supply the context menu.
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
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.progress.WorkbenchJob;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Subclasses implement createContextMenu, which createContent calls once, after the viewer and its
 * providers exist.
 */
public abstract class AbstractTreeViewWrapper  extends AbstractPinFuncHighlight {

	// services
	protected FuncModelInfo funcModelInfo;
	/**
	 * Taken once from the model wrapper in the constructor; unlike funcModelInfo, changeModeling
	 * does not replace it.
	 */
	protected PinAllocator allocator;

	// components
	protected TreeViewer treeViewer;
	protected Section sectionLeft;
	protected ToolBar toolBar;
	protected ToolItem tltmTreeForm;

	private ComponentLabelProvider treeLabelProvider;

	/**
	 * Null until createContent runs.
	 */
	private ComponentFilteredTree filteredTree;
	/**
	 * A FilteredTree that tells an optional listener when each filter refresh finishes, passing
	 * true when that refresh came from clearing the filter text.
	 */
	public class ComponentFilteredTree extends FilteredTree{

		/**
		 * Called on the display thread with the value of isClearFilter.
		 */
		private Consumer<Boolean> listener;
		/**
		 * Set by clearText and reset after the listener has been told, so later refreshes from
		 * typing report false.
		 */
		private boolean isClearFilter;

		/**
		 * Private, so only the outer class creates it; the tree allows multiple selection, scrolls
		 * vertically and selects full rows.
		 */
		private ComponentFilteredTree(Composite parent) {
			super(parent, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION, new PatternFilter(), true, false);
		}

		@Override
		protected WorkbenchJob doCreateRefreshJob() {
			// Wraps the default refresh job so filtering behaves exactly as in FilteredTree and
			// only the completion hook is added.
			WorkbenchJob job = new WorkbenchJob("Composite Refresh Filter") {

				private WorkbenchJob superJob;
				{
					// The instance initializer builds the superclass's own refresh job once, when
					// this wrapper is constructed; runInUIThread delegates every run to it.
					superJob = ComponentFilteredTree.super.doCreateRefreshJob();
				}

				@Override
				public IStatus runInUIThread(IProgressMonitor monitor) {
					return superJob.runInUIThread(monitor);
				}

				@Override
				public void performDone(IJobChangeEvent event) {
					if(listener != null) {
						// performDone can be called outside the UI thread, so the listener runs
						// synchronously on the widget's display.
						getDisplay().syncExec(() -> {
							listener.accept(isClearFilter);
                            isClearFilter=false;
						});
					}
				}
			};
			// A system job does not appear in the progress views.
			job.setSystem(true);
			return job;
		}

		public final void setFilterRefreshListener(Consumer<Boolean> listener) {
			this.listener = listener;
		}

        @Override
        public void clearText() {
            // Set before super.clearText, because clearing the text schedules the refresh job
            // whose completion reads this flag.
            isClearFilter = true;
            super.clearText();
        }
	}

	/**
	 * Constructor
	 *
	 * @param modelWrapper Model for multi-use Wrapper Class
	 */
	protected AbstractTreeViewWrapper(ModelWrapper modelWrapper) {
		super(modelWrapper);
		funcModelInfo = modelWrapper.getFuncModelInfo();
		allocator = modelWrapper.getPinAllocator();
	}

	/**
	 * Builds the section inside sash, fills it and wires the events, then returns the inner
	 * composite that holds the tree.
	 */
	public Composite createContent(FormToolkit formToolkit, Composite sash) {
		// =========
        // Left Part
        // =========
		sectionLeft = formToolkit.createSection(sash, ExpandableComposite.TITLE_BAR | ExpandableComposite.EXPANDED);
        sectionLeft.setText(Messages.Pins_Selection);

        //Component area
        Composite composite = formToolkit.createComposite(sectionLeft, SWT.NONE);
        // Two columns with no horizontal gap; the filtered tree spans both columns.
        GridLayout glparent = new GridLayout(2, false);
        glparent.horizontalSpacing = 0;
		glparent.verticalSpacing = 1;
        composite.setLayout(glparent);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 2, 1));

        // The toolbar is parented to the section and made its text client, so it sits in the title
        // bar.
        toolBar = new ToolBar(sectionLeft, SWT.RIGHT);
		GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).grab(true, false).applyTo(toolBar);

        ToolItem tltmUnconfig = new ToolItem(toolBar, SWT.PUSH);

        // createImage allocates a new image for each item, and the dispose listener below frees it
        // together with the item.
        tltmUnconfig.setImage(ResourceManager.getPluginImageDescriptor("com.velrator.tools.pinconfigurator", "resources/ui/flatLayout.png").createImage());
        tltmUnconfig.setToolTipText(Messages.Pins_SelectUnconfiguredPort);
        tltmUnconfig.addDisposeListener(e -> tltmUnconfig.getImage().dispose());

        ToolItem tltmExpand = new ToolItem(toolBar, SWT.PUSH);
        tltmExpand.setImage(ResourceManager.getPluginImageDescriptor("com.velrator.tools.pinconfigurator", "resources/ui/expandall.gif").createImage());
        tltmExpand.setToolTipText(Messages.Pins_ExpandAllTooltip);
        tltmExpand.addDisposeListener(e -> tltmExpand.getImage().dispose());

        ToolItem tltmCollapse = new ToolItem(toolBar, SWT.PUSH);
        tltmCollapse.setImage(ResourceManager.getPluginImageDescriptor("com.velrator.tools.pinconfigurator", "resources/ui/collapseall.gif").createImage());
        tltmCollapse.setToolTipText(Messages.Pins_CollapseAllTooltip);
        tltmCollapse.addDisposeListener(e -> tltmCollapse.getImage().dispose());

        // A CHECK item keeps a pressed state, which the sort listener reads to turn the comparator
        // on or off.
        ToolItem tltmSort = new ToolItem(toolBar, SWT.CHECK);
        tltmSort.setImage(ResourceManager.getPluginImageDescriptor("com.velrator.tools.pinconfigurator", "resources/ui/icon_sort.gif").createImage());
        tltmSort.setToolTipText(Messages.Pins_SortTooltip);
        tltmSort.addDisposeListener(e -> tltmSort.getImage().dispose());

        sectionLeft.setTextClient(toolBar);

        // =========
        // Left Tree
        // =========

		filteredTree = new ComponentFilteredTree(composite);
		filteredTree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		filteredTree.setInitialText(Messages.Search_Text_hint);

		treeViewer = filteredTree.getViewer();

        treeViewer.setContentProvider(new ComponentContentProvider(funcModelInfo));
		treeLabelProvider = new ComponentLabelProvider(funcModelInfo);
        treeViewer.setLabelProvider(treeLabelProvider);
        treeViewer.setInput(funcModelInfo);
        // Level 2 shows the root's children expanded when the tree first opens.
        treeViewer.expandToLevel(2);
        // Highlighting follows both selection changes and the tree regaining focus, so pins are
        // highlighted again after focus returns from another control.
        treeViewer.addSelectionChangedListener(event -> highlightPins());
        treeViewer.getTree().addFocusListener(FocusListener.focusGainedAdapter(event -> highlightPins()));

        sectionLeft.setClient(composite);

        // Context Menu
        createContextMenu();

        // TOOL BAR Event
        tltmUnconfig.addListener(SWT.Selection, event -> {
            // Fully expands the model entry stored under "ports" so the selected ports are visible
            // in the tree.
            treeViewer.expandToLevel( funcModelInfo.getModelMap().get("ports"), TreeViewer.ALL_LEVELS);
            treeViewer.setSelection(new StructuredSelection(getUnconfiguredPorts()));
        });

        tltmExpand.addListener(SWT.Selection, event -> treeViewer.expandAll());
        tltmCollapse.addListener(SWT.Selection, event -> treeViewer.collapseAll());
        // A single sorter instance is reused each time sorting is switched on.
        AccendingSorter sorter = new AccendingSorter();
        tltmSort.addListener(SWT.Selection, event -> {
            ToolItem widget = (ToolItem)event.widget;
            if(widget.getSelection()) {
                treeViewer.setComparator(sorter);
            } else {
                // A null comparator returns the tree to the order given by the content provider.
                treeViewer.setComparator(null);
            }
        });

        return composite;
	}

	/**
	 * Requires createContent first; treeViewer is null before it.
	 */
	public void hookListeners(ISelectionChangedListener selectionChangedListener) {
	    treeViewer.addSelectionChangedListener(selectionChangedListener);
	}

	/**
	 * The field is updated even if the tree does not exist yet or is disposed, so a later
	 * createContent uses the new model.
	 */
	public void changeModeling(FuncModelInfo funcModelInfo) {
		this.funcModelInfo = funcModelInfo;
		if(treeViewer != null && !treeViewer.getControl().isDisposed()) {
		    treeViewer.setInput(funcModelInfo);
		    treeViewer.refresh();
		}
	}

	/**
	 * Creates the context menu of the tree.
	 */
	protected abstract void createContextMenu();

	// =====================================================================================================
	// Getter/Setter
	// =====================================================================================================

	public TreeViewer getTreeViewer() {
		return treeViewer;
	}

	public ComponentFilteredTree getFilteredTree() {
		return filteredTree;
	}

    @Override
    protected Object getRootComponent(){
        // The first selected element, or null when nothing is selected.
        return treeViewer.getStructuredSelection().getFirstElement();
    }

    @Override
    protected boolean shouldInclude(FuncConfiguration config){
        // No configuration is filtered out here.
        return true;
    }

    @Override
    protected Stream<FuncComboItem> getCandidates(FuncConfiguration config){
        // Every combo item of the configuration is a highlight candidate.
        return config.getComboItemMap().values().stream();
    }

    /**
     * Goes from PORT components to their pins and then to each pin's configurations. It keeps the
     * configurations whose currently selected item has key type NONE and maps each one back to its
     * parent component. A port with several such configurations appears once for each of them.
     */
    private List<PeripheralComponent> getUnconfiguredPorts(){
        // Selection state is read from the configurator instance registered for the current
        // funcModelInfo.
        PinfuncModelSetting settings = PinConfigurator.getInstance(funcModelInfo).getModelWrapper().getPinConfigSet()
                .getFuncModelSetting();
        return funcModelInfo.getComponentMap().values().stream()
            .filter(data -> data.getType() == EnumComponentType.PORT)
            .flatMap(data -> data.getPinMap().values().stream())
            .flatMap(data -> data.getConfMap().values().stream())
            .filter(data -> settings.getcurrentSelectionItem(data).getKey().getType() == EnumAltType.NONE)
            .map(FuncConfiguration::getParentComponent)
            .collect(Collectors.toList());
    }
}
