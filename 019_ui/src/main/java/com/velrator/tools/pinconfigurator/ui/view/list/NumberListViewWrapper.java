/*
 * Builds a titled section that shows either a pin list tree or a filterable matrix table, plus
 * toolbar buttons in the title bar. A check item switches between the two views: it disposes the
 * current one and builds the other inside the same composite. A second button opens or closes a
 * separate view. `extract` and `restore` move the outer composite to another parent and back, and
 * they fire `EXTRACTED_PROPERTY` events. `createContents` must run before any other method, since
 * every other method reads the widgets it creates.
 */
package com.velrator.tools.pinconfigurator.ui.view.list;

import com.velrator.tools.pinconfigurator.IDisposable;
import com.velrator.tools.pinconfigurator.allocator.PinAllocator;
import com.velrator.tools.pinconfigurator.ui.api.internal.IExtractableControl;
import com.velrator.tools.pinconfigurator.ui.api.internal.IPinHighlight;
import com.velrator.tools.pinconfigurator.ui.common.ViewUtil;
import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.ui.view.list.columns.AbstractPinNumberColumn;
import com.velrator.tools.pinconfigurator.ui.view.list.columns.ColumnUtil;
import com.velrator.tools.pinconfigurator.ui.view.list.columns.FunctionColumn;
import com.velrator.tools.pinconfigurator.ui.view.list.columns.IOPortsColumn;
import com.velrator.tools.pinconfigurator.ui.view.list.columns.PCDSColumn;
import com.velrator.tools.pinconfigurator.ui.view.list.columns.PinNumberColumn;
import com.velrator.tools.pinconfigurator.ui.view.list.matrix.FilterCommand;
import com.velrator.tools.pinconfigurator.ui.view.list.matrix.MatrixView;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Wrapper around the pin list view, to tie-in an extraction toolbar at the
 * right point to allow pop-out of the view.
 *
 */
public class NumberListViewWrapper implements IDisposable, IPinHighlight, IExtractableControl {

    /**
     * Property name fired by `extract` and `restore`; its old and new values are the previous and
     * new extracted state as booleans.
     */
    public static final String EXTRACTED_PROPERTY = "extractedProperty"; //$NON-NLS-1$

    /**
     * Used to build both views, the matrix's peripheral columns and the pin list's input.
     */
    private PinAllocator allocator;

    /**
     * After a view switch these fields can still point at disposed widgets, so each caller checks
     * `isDisposed` before using them.
     */
    private AbstractPinNumberView pinlist;
    private MatrixView matrixView;

    /**
     * Label alternates between the pop-out and restore texts as the control is extracted and
     * restored.
     */
    private ToolItem popout;

    /**
     * `internalComposite` is the one control that `extract` and `restore` move. `tableComposite`
     * holds the filter row and matrix, and exists only in matrix mode.
     */
    private Composite internalComposite, tableComposite;
    /**
     * Kept so `restore` can ask again for the home parent rather than holding a widget reference.
     */
    private Supplier<Composite> parentSupplier;

    private PropertyChangeSupport propertyChangeSupport;
    /**
     * Read by the pop-out button to choose between closing and showing the extracted view. Passed
     * as the old value when firing events.
     */
    private boolean isExtracted;

	/**
	 * Creates no widgets; nothing is built until `createContents`.
	 */
	public NumberListViewWrapper(PinAllocator allocator) {
        this.allocator = allocator;
        propertyChangeSupport = new PropertyChangeSupport(this);
	}

	/**
	 * Stores the supplier for later use by `restore`, builds the section and toolbar, and starts
	 * in pin-list mode. Returns the outer composite.
	 */
	public Control createContents(Supplier<Composite> parentSupplier) {
	    this.parentSupplier = parentSupplier;
        Composite parent = parentSupplier.get();

        // Outer most composite in the main pin list the display
        internalComposite = new Composite(parent, SWT.NONE);
        // FillLayout lets the single section take all of the outer composite's area.
        internalComposite.setLayout(new FillLayout());

        FormToolkit toolkit = new FormToolkit(internalComposite.getDisplay());
        Section section = toolkit.createSection(internalComposite, ExpandableComposite.TITLE_BAR | ExpandableComposite.EXPANDED);
        section.setText(Messages.Pins_PinList);

        // Need layout on this so that the column widths are correct, and don't
        // recalculate
        final Composite composite = toolkit.createComposite(section, SWT.FILL);
        GridLayout glparent = new GridLayout(1, false);
        glparent.horizontalSpacing = 0;
        glparent.verticalSpacing = 0;
        composite.setLayout(glparent);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

        // The toolbar is later set as the section's text client, so these buttons appear in the
        // title bar, not in the body.
        ToolBar toolBar = new ToolBar(section, SWT.FLAT|SWT.RIGHT);
        GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).grab(true, false).applyTo(toolBar);
        // A CHECK item keeps its own pressed state: pressed means matrix mode, released means pin
        // list.
        final ToolItem toolItem = new ToolItem(toolBar, SWT.CHECK);
        toolItem.setText(Messages.PinMatrixView_Name);
        toolItem.setImage(PlatformUI.getWorkbench().getSharedImages().getImage("IMG_ETOOL_DEF_PERSPECTIVE"));
        // The order matters. The shown view is disposed first so the new one is the only child of
        // `composite`. The new view is then laid out and highlighted, because a freshly built view
        // starts without highlights.
        toolItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> {
            if (pinlist != null && !pinlist.isDisposed()) pinlist.dispose();
            if (matrixView != null) matrixView.dispose();
            if (tableComposite != null && ! tableComposite.isDisposed()) tableComposite.dispose();
            if (toolItem.getSelection()) createMatrixView(composite);
            else createPinListView(composite);
            if (pinlist != null && !pinlist.isDisposed()) {
                pinlist.requestLayout();
                pinlist.highlightPins();
            }
            if (matrixView != null && !matrixView.isDisposed()) {
                matrixView.highlightPins();
            }
        }));

        // Add the "pop-out" button
        popout = new ToolItem(toolBar, SWT.NONE);
        popout.setText(Messages.Pins_Popout);
        popout.setImage(ResourceManager.getPluginImage("com.velrator.tools.pinconfigurator.ui", "/resources/ui/extract.png")); //$NON-NLS-1$
		popout.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> {
			if (isExtracted) {
				ViewUtil.close("com.velrator.tools.pinconfigurator.ui.view.PinNumExtractedView");
			} else {
			    ViewUtil.show("com.velrator.tools.pinconfigurator.ui.view.PinNumExtractedView", true);
			}
		}));

        section.setTextClient(toolBar);
        // Starts in pin-list mode, matching the toggle's initial unpressed state.
        createPinListView(composite);
        section.setClient(composite);

        return internalComposite;
    }

	/**
	 * The pin list is checked first; the matrix is used only when no live pin list exists.
	 */
	@Override
    public void highlightPins() {
      // Forwards to whichever of the pin list and the matrix view is shown.
      if (pinlist != null && !pinlist.isDisposed()) pinlist.highlightPins();
      else if (matrixView != null && !matrixView.isDisposed()) matrixView.highlightPins();
	}

	/**
	 * Disposes the inner views before the outer composite that contains them.
	 */
	@Override
	public void dispose() {
	    if (pinlist != null && !pinlist.isDisposed()) pinlist.dispose();
	    if (matrixView != null) matrixView.dispose();
	    if (tableComposite != null && !tableComposite.isDisposed()) tableComposite.dispose();
	    if (internalComposite != null && !internalComposite.isDisposed()) internalComposite.dispose();
	}

	/**
	 * `viewId` is ignored; the same outer composite is returned for every id.
	 */
	public Control getControl(String viewId) {
		return internalComposite;
	}

	/**
	 * Moves the existing widget tree under `newParent` without rebuilding it. The event is fired
	 * before the flag changes, so listeners see the previous state as the old value. A repeated
	 * call with the flag already true fires nothing, because equal boolean values are not
	 * reported.
	 */
	public void extract(Composite newParent, String viewId) {
		internalComposite.setParent(newParent);
		popout.setText(Messages.Pins_Restore);
		newParent.requestLayout();
		propertyChangeSupport.firePropertyChange(EXTRACTED_PROPERTY, isExtracted, true);
		isExtracted = true;
	}

	/**
	 * Fires first, then reparents under a freshly supplied parent and forces the composite visible
	 * before relaying out both the toolbar and the home parent.
	 */
	public void restore(String viewId) {
		propertyChangeSupport.firePropertyChange(EXTRACTED_PROPERTY, isExtracted, false);
		internalComposite.setParent(parentSupplier.get());
		internalComposite.setVisible(true);
		popout.setText(Messages.Pins_Popout);
		popout.getParent().requestLayout(); // So the new popup text is visible.
		parentSupplier.get().requestLayout();
		isExtracted = false;
	}

    public void addExtractedPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removeExtractedPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    /**
     * The allocator itself is the tree's input; the view's content provider turns it into rows.
     */
    private void createPinListView(Composite parent) {
        pinlist = new PinNumberListView(allocator, parent, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION);
        pinlist.setLayoutData(getViewLayoutData());
        pinlist.getViewer().setInput(allocator);
    }

    /**
     * Builds four fixed columns followed by one column per peripheral reported by the allocator.
     * Each column's header becomes a combo item, and "all" is inserted at index 0, so combo index
     * i > 0 names column i − 1. For example, two peripherals give six columns and seven combo
     * items.
     */
    private void createMatrixView(Composite parent) {
        List<AbstractPinNumberColumn> columns = new ArrayList<>();
        columns.add(new PinNumberColumn(null));
        columns.add(new IOPortsColumn(null));
        columns.add(new FunctionColumn(null));
        columns.add(new PCDSColumn(null));
        columns.addAll(ColumnUtil.createPeripheralColumns(allocator, null).stream().collect(Collectors.toList()));
        String[] properties = new String[columns.size()];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = columns.get(i).getHeader();
        }

        tableComposite = new Composite(parent, SWT.NONE);
        // Two grid columns: the filter text and the combo share the top row, and the table below
        // spans both.
        GridLayout layout = new GridLayout(2, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        tableComposite.setLayout(layout);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(tableComposite);
        final Text filterTxt = new Text(tableComposite, SWT.SINGLE | SWT.BORDER | SWT.SEARCH | SWT.ICON_CANCEL);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(filterTxt);
        filterTxt.setMessage(Messages.Search_Text_hint + Messages.Wildcard_Hint);
        Combo filterCmb = new Combo(tableComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
        GridData comboLayoutData = new GridData(SWT.FILL, SWT.FILL, false, false);
        // Fixes the combo at 15 average characters wide instead of sizing it to its longest
        // header.
        comboLayoutData.widthHint = new PixelConverter(filterCmb).convertWidthInCharsToPixels(15);
        filterCmb.setLayoutData(comboLayoutData);
        filterCmb.setItems(properties);
        filterCmb.add(Messages.Pins_All, 0);
        filterCmb.select(0); // default

        Composite composite = new Composite(tableComposite, SWT.BORDER);
        GridLayout tableLayout = new GridLayout(1, false);
        tableLayout.marginHeight = 0;
        tableLayout.marginWidth = 0;
        composite.setLayout(tableLayout);
        GridDataFactory.fillDefaults().grab(true, true).span(2, 1).applyTo(composite);

        // These listeners read `matrixView` when they fire, not when they are added. The field is
        // assigned a few lines below, before any user edit can fire them. A combo change re-sends
        // the current text; the combo itself is handed to `MatrixView`.
        filterTxt.addModifyListener(event -> matrixView.doCommand(new FilterCommand(filterTxt.getText())));
        filterCmb.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                matrixView.doCommand(new FilterCommand(filterTxt.getText()));
            }
        });
        matrixView = new MatrixView(allocator, composite, filterCmb, columns);
    }

    /**
     * Zero hints stop the tree's preferred size, which grows with its rows and columns, from
     * enlarging the section. The tree fills only the space the grid gives it.
     */
    private GridData getViewLayoutData() {
        GridData pinListLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
        pinListLayoutData.heightHint = 0;
        pinListLayoutData.widthHint = 0;
        return pinListLayoutData;
    }
}
