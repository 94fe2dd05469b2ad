/*
 * Builds a calculator panel: a horizontal sash with a mode tree on the left and a scrollable pane
 * on the right. The right pane holds a mode description, an editable inputs table, an outputs
 * table with per-row copy buttons, and a status row. Selecting a mode in the tree disposes the
 * current evaluator, asks the tree's input model for a new one, binds its input and output maps to
 * the two tables, and schedules an evaluation. Evaluator events refresh both tables; input changes
 * also re-evaluate and update the status row. Selection from all three viewers is relayed through
 * one proxy, so outside listeners see this object as the single selection source.
 */
package com.velrator.tools.periph.calculator.ui;

import com.velrator.tools.periph.calculator.Messages;
import com.velrator.tools.periph.calculator.model.ICalculatorModeEvaluator;
import com.velrator.tools.periph.calculator.model.ICalculatorModel;
import com.velrator.tools.periph.calculator.model.ICalculatorModelListener;
import com.velrator.tools.periph.calculator.model.NullCalculatorModeEvaluator;
import com.velrator.tools.periph.calculator.provider.ICalculatorInputValue;
import com.velrator.tools.periph.calculator.provider.ICalculatorMode;
import com.velrator.tools.periph.calculator.provider.ICalculatorModesProvider;
import com.velrator.tools.periph.calculator.provider.ICalculatorValue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IPostSelectionProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerColumn;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Viewer component for calculator modes and evaluation.
 *
 */
public class CalculatorViewer implements IPostSelectionProvider {

    /**
     * Minimum pixel width for the name and value columns; both columns have weight 1, so they
     * split spare width evenly but never go below this floor.
     */
    private static final int COL_MIN_WIDTH = 20;
    /**
     * Relative sash weights: the mode tree gets 1 of 3 parts of the width and the evaluation pane
     * 2 of 3, so a 600-pixel-wide sash starts at roughly 200 and 400.
     */
    private static final int SASH_WEIGHT_MODES = 1;
    private static final int SASH_WEIGHT_EVAL = 2;
    
    /**
     * Root control returned by getControl; every other widget here is created beneath it.
     */
    private final SashForm fSashForm;
    /**
     * Hosts the calculator pane; resizeScroller recomputes its minimum size so scrollbars appear
     * only when the content is larger than the viewport.
     */
    private final ScrolledComposite fScroller;
    /**
     * Its input is the ICalculatorModel, and its selection decides which evaluator is active.
     */
    private final TreeViewer fModesViewer;
    /**
     * Shows the selected mode's description and is cleared by setInput.
     */
    private final Label fExprDescription;
    /**
     * Rows are entries of the evaluator's input map, minus inputs flagged hidden.
     */
    private final TableViewer fInputsViewer;
    private final TableViewer fOutputsViewer;
    /**
     * These two status labels are written only by updateEvalStatus.
     */
    private final Label fStatusImage;
    private final Label fStatusText;
    /**
     * Relays selection events from the tree and both tables to this viewer's own listeners.
     */
    private final ProxySelectionProvider fSelectionProvider;
    /**
     * Context menu of the outputs table, exposed so callers can contribute items.
     */
    private final MenuManager fMenuManager;
    
    /**
     * Tree model content provider for modes.
     */
    private static class ModesContentProvider implements ITreeContentProvider {
        
        /** Listens for model changes and refreshes the viewer. */
        private static class ModelChangedListener implements ICalculatorModelListener {
            
            /**
             * Tree to refresh; it is the viewer passed to the first inputChanged call.
             */
            private final TreeViewer fViewer;
            
            public ModelChangedListener(TreeViewer viewer) {
                fViewer = viewer;
            }
            
            @Override
            public void modesChanged(ICalculatorModesProvider provider) {
                // Only the changed provider's subtree is refreshed, not the whole tree.
                refresh(provider);
            }
            
            @Override
            public void projectsChanged() {
                // No provider is known for this event, so null requests a full tree refresh.
                refresh(null);
            }
            
            /**
             * asyncExec posts the refresh to the display's UI thread whichever thread the model
             * notifies from, so it runs later and must check for disposal first.
             */
            private void refresh(ICalculatorModesProvider provider) {
                fViewer.getControl().getDisplay().asyncExec(() -> {
                    // the control may have been disposed before this runs
                    if (!fViewer.getControl().isDisposed()) {
                        if (provider == null) {
                            fViewer.refresh();
                        } else {
                            fViewer.refresh(provider);
                        }
                    }
                });
            }
        }
        
        /**
         * Model currently bound as input; getChildren and hasChildren query it, so they rely on
         * inputChanged having run first.
         */
        private ICalculatorModel fModel;
        /**
         * Created once and reused across inputs, so removeListener on the old model removes the
         * same instance that was added.
         */
        private ModelChangedListener fListener;
        
        public ModesContentProvider() {
        }
        
        @Override
        public Object[] getElements(Object input) {
            // Root elements are the model's providers; any other input, including null, gives an
            // empty tree.
            if (input instanceof ICalculatorModel) {
                return ((ICalculatorModel)input).getProviders().toArray();
            }
            return new Object[0];
        }
        
        @Override
        public Object[] getChildren(Object parent) {
            if (parent instanceof ICalculatorModesProvider) {
                // A provider's children are its modes as reported by the model; modes themselves
                // have no children.
                return fModel.getModes((ICalculatorModesProvider)parent).toArray();
            }
            return new Object[0];
        }
        
        @Override
        public Object getParent(Object element) {
            // Returns null for every element, so no parent is reported for a mode or provider.
            return null;
        }
        
        @Override
        public boolean hasChildren(Object element) {
            if (element instanceof ICalculatorModesProvider) {
                // Asks the model again, so a provider with no modes shows no expand arrow.
                return !fModel.getModes((ICalculatorModesProvider)element).isEmpty();
            }
            return false;
        }

        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            // The listener is bound to the first viewer seen; this provider is meant to serve one
            // tree.
            if (fListener == null) {
                fListener = new ModelChangedListener((TreeViewer)viewer);
            }
            // The old model is detached before any switch; when the new input is not a model, the
            // listener is removed but fModel still refers to the previous model.
            if (fModel != null) {
                fModel.removeListener(fListener);
            }
            if (newInput instanceof ICalculatorModel) {
                fModel = (ICalculatorModel)newInput;
                fModel.addListener(fListener);
            }
        }
    }
    
    /**
     * Providers show their name and modes their display text; anything else falls back to the
     * default label text.
     */
    private static class ModesLabelProvider extends LabelProvider {
        @Override
        public String getText(Object element) {
            if (element instanceof ICalculatorModesProvider) {
                return ((ICalculatorModesProvider)element).getName();
            } else if (element instanceof ICalculatorMode) {
                return ((ICalculatorMode)element).getDisplay();
            }
            return super.getText(element);
        }
    }
    
    /**
     * Each table row is a Map.Entry of the input map, in the map's iteration order; a null input
     * yields an empty table, which is how setInput clears the tables.
     */
    private static class MapContentProvider implements IStructuredContentProvider {
        @Override
        public Object[] getElements(Object input) {
            if (input instanceof Map<?,?>) {
                return ((Map<?, ?>)input).entrySet().toArray();
            }
            return new Object[0];
        }
    }
    
    /**
     * The name column shows the key's display text, with the key's description as its tooltip.
     */
    private static class NameColumnLabelProvider extends ColumnLabelProvider {
        @Override
        public String getText(Object element) {
            if (element instanceof Map.Entry<?, ?>) {
                Object key = ((Map.Entry<?,?>)element).getKey();
                if (key instanceof ICalculatorValue) {
                    return ((ICalculatorValue)key).getDisplay();
                }
            }
            return super.getText(element);
        }
        
        @Override
        public String getToolTipText(Object element) {
            if (element instanceof Map.Entry<?, ?>) {
                Object key = ((Map.Entry<?,?>)element).getKey();
                if (key instanceof ICalculatorValue) {
                    return ((ICalculatorValue)key).getDescription();
                }
            }
            // For rows that are not value entries the tooltip repeats the label text.
            return super.getText(element);
        }
    }
    
    /**
     * Not static because getStatus reads the enclosing viewer's current fEvaluator, so it always
     * reflects the active mode.
     */
    private class ValueColumnLabelProvider extends ColumnLabelProvider {
        /**
         * Registry-owned decoration image, so this provider does not dispose it.
         */
        private final Image fErrorImage = FieldDecorationRegistry.getDefault()
                .getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage();
        
        @Override
        public String getText(Object element) {
            if (element instanceof Map.Entry<?, ?>) {
                // String.valueOf turns a null value into the text "null" rather than an empty
                // cell.
                return String.valueOf(((Map.Entry<?,?>)element).getValue());
            }
            return super.getText(element);
        }
        
        @Override
        public Image getImage(Object element) {
            // The error icon appears only for rows whose status is not OK.
            if (!getStatus(element).isOK()) {
                return fErrorImage;
            }
            return null;
        }
        
        @Override
        public String getToolTipText(Object element) {
            // The status message becomes the tooltip only on error; OK rows have no tooltip.
            IStatus status = getStatus(element);
            if (!status.isOK()) {
                return status.getMessage();
            }
            return null;
        }
        
        /**
         * Status rules in order: an input row whose value text is empty is an error before the
         * evaluator is consulted; any other value key gets the evaluator's per-value status;
         * everything else is OK. For example, an input with "" shows the insert-value error, and
         * one with "5" shows whatever the evaluator reports.
         */
        private IStatus getStatus(Object element) {
            if (element instanceof Map.Entry<?,?>) {
                Map.Entry<?,?> e = (Map.Entry<?,?>)element;
                
                if (e.getKey() instanceof ICalculatorInputValue
                        && String.valueOf(e.getValue()).isEmpty()) {
                    // The string is the status's plug-in identifier.
                    return new Status(IStatus.ERROR, "com.velrator.tools.periph.calculator", //$NON-NLS-1$
                            Messages.PeriphCalc_InsertValue);
                }
                
                if (e.getKey() instanceof ICalculatorValue) {
                    return fEvaluator.getStatus((ICalculatorValue)e.getKey());
                }
            }
            return Status.OK_STATUS;
        }
    }
    
    /**
     * Draws no text; instead it places a real push button in every cell through a TableEditor, and
     * the button copies that row's value.
     */
    private static class CopyButtonCellLabelProvider extends CellLabelProvider {
        
        /**
         * Not static so it can reach the enclosing provider's clipboard.
         */
        private class CopySelectionListener implements SelectionListener {
            
            /**
             * Row element captured when the button was created; a later update replaces the button
             * and therefore this listener.
             */
            private final Object fElement;
            
            public CopySelectionListener(Object element) {
                fElement = element;
            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                // A click and a default selection both copy.
                doCopy();
            }
            
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                doCopy();
            }
            
            private void doCopy() {
                // Copies the value's string form as plain text; nothing happens if initialize has
                // not yet created the clipboard or the element is not a map entry.
                if (fClipboard != null && fElement != null && fElement instanceof Map.Entry<?,?>) {
                    fClipboard.setContents(
                            new Object[] { String.valueOf(((Map.Entry<?,?>)fElement).getValue()) },
                            new Transfer[] { TextTransfer.getInstance() });
                }
            }
        }
        
        /**
         * Item data keys under which each row keeps its editor and dispose listener, so the next
         * update can find and remove them.
         */
        private static final String DATA_EDITOR = "EDITOR"; //$NON-NLS-1$
        private static final String DATA_DISPOSE_LISTENER = "DISPOSELISTENER"; //$NON-NLS-1$
        
        /**
         * Shared workbench image, owned by the workbench and not disposed here.
         */
        private final Image fCopyImage = PlatformUI.getWorkbench().getSharedImages()
                .getImage(ISharedImages.IMG_TOOL_COPY);
        /**
         * Created in initialize and disposed in dispose, so it lives as long as the column's label
         * provider.
         */
        private Clipboard fClipboard = null;
        
        @Override
        public void update(ViewerCell cell) {
            // update runs on every refresh of the row; the old button, editor and dispose listener
            // are removed first so each item holds at most one of each.
            TableItem item = (TableItem)cell.getItem();
            disposeEditor(item);
            removeListener(item);
            
            TableEditor editor = new TableEditor(item.getParent());
            item.setData(DATA_EDITOR, editor);
            
            Button button = new Button(item.getParent(), SWT.PUSH);
            button.setToolTipText(Messages.PeriphCalc_CopyOutputValue);
            button.setImage(fCopyImage);
            // Matches the row background so the button blends into its cell.
            button.setBackground(item.getBackground());
            button.addSelectionListener(new CopySelectionListener(cell.getElement()));
            
            // The editor's minimum width is the button's preferred width for a width hint of the
            // image width, so the button is never narrower than its icon.
            editor.minimumWidth = button.computeSize(fCopyImage.getBounds().width, SWT.DEFAULT).x;
            // Anchors the button over this row's cell in the copy column.
            editor.setEditor(button, item, cell.getColumnIndex());
            
            // When the row item itself is disposed, its button and editor go with it.
            DisposeListener listener = (e) -> disposeEditor(item);
            item.addDisposeListener(listener);
            item.setData(DATA_DISPOSE_LISTENER, listener);
        }
        
        @Override
        protected void initialize(ColumnViewer viewer, ViewerColumn column) {
            // The clipboard is bound to the viewer's display and exists before super.initialize
            // runs.
            fClipboard = new Clipboard(viewer.getControl().getDisplay());
            super.initialize(viewer, column);
        }
        
        @Override
        public void dispose(ColumnViewer viewer, ViewerColumn column) {
            if (fClipboard != null) {
                // Releases the native clipboard when the column provider is disposed.
                fClipboard.dispose();
            }
            super.dispose(viewer, column);
        }
        
        private static void disposeEditor(TableItem item) {
            if (item.getData(DATA_EDITOR) != null) {
                TableEditor editor = (TableEditor)item.getData(DATA_EDITOR);
                // disposing the editor doesn't dispose its control
                editor.getEditor().dispose();
                // Frees the editor's own resources after its button control.
                editor.dispose();
            }
        }
        
        private static void removeListener(TableItem item) {
            if (item.getData(DATA_DISPOSE_LISTENER) != null) {
                // Without this, every refresh would add one more dispose listener to the same
                // item.
                item.removeDisposeListener((DisposeListener)item.getData(DATA_DISPOSE_LISTENER));
            }
        }
    }
    
    /**
     * Presents three viewers as one selection source; the last viewer to report a change becomes
     * the one that reads and sets selection.
     */
    private class ProxySelectionProvider implements IPostSelectionProvider {
        
        /**
         * Normal and post selection listeners are kept apart and notified only for their own kind
         * of event.
         */
        private final ListenerList<ISelectionChangedListener> fListeners = new ListenerList<>();
        private final ListenerList<ISelectionChangedListener> fPostListeners = new ListenerList<>();
        /**
         * Null until a viewer reports a change; getSelection and setSelection delegate to it.
         */
        private ISelectionProvider fCurrent = null;
        
        public ProxySelectionProvider(List<StructuredViewer> providers) {
            // One listener of each kind is shared by all three viewers; the event's source tells
            // which viewer fired.
            ISelectionChangedListener listener = (e) -> doSelectionChanged(e, false);
            ISelectionChangedListener postListener = (e) -> doSelectionChanged(e, true);
            
            providers.forEach((v) -> {
                v.addSelectionChangedListener(listener);
                v.addPostSelectionChangedListener(postListener);
                // Unregisters from each viewer when its control is disposed.
                v.getControl().addDisposeListener((e) -> {
                    v.removeSelectionChangedListener(listener);
                    v.removePostSelectionChangedListener(postListener);
                });
            });
        }
        
        @Override
        public void addSelectionChangedListener(ISelectionChangedListener listener) {
            fListeners.add(listener);
        }
        
        @Override
        public void removeSelectionChangedListener(ISelectionChangedListener listener) {
            fListeners.remove(listener);
        }
        
        @Override
        public void addPostSelectionChangedListener(ISelectionChangedListener listener) {
            fPostListeners.add(listener);
        }
        
        @Override
        public void removePostSelectionChangedListener(ISelectionChangedListener listener) {
            fPostListeners.remove(listener);
        }
        
        @Override
        public ISelection getSelection() {
            if (fCurrent != null) {
                return fCurrent.getSelection();
            }
            // Before any viewer has reported, the selection is empty.
            return StructuredSelection.EMPTY;
        }
        
        @Override
        public void setSelection(ISelection selection) {
            if (fCurrent != null) {
                // Ignored until some viewer has reported a change.
                fCurrent.setSelection(selection);
            }
        }
        
        private void doSelectionChanged(SelectionChangedEvent event, boolean isPost) {
            // Either a normal or a post event moves the current provider to the viewer that fired
            // it.
            fCurrent = event.getSelectionProvider();
            // The relayed event names this CalculatorViewer as its source and carries the inner
            // viewer's selection unchanged.
            SelectionChangedEvent relayedEvent = new SelectionChangedEvent(
                    CalculatorViewer.this, event.getSelection());
            if (isPost) {
                fPostListeners.forEach((l) -> l.selectionChanged(relayedEvent));
            } else {
                fListeners.forEach((l) -> l.selectionChanged(relayedEvent));
            }
        }
    }
    
    /**
     * Makes the inputs table's value column editable with text; edited text goes straight to the
     * current evaluator.
     */
    private class InputEditingSupport extends EditingSupport {
        
        private final CellEditor fEditor;
        private final TableViewer fViewer;
        
        public InputEditingSupport(TableViewer viewer) {
            super(viewer);
            fViewer = viewer;
            // One text editor serves every row of the table.
            fEditor = new TextCellEditor(viewer.getTable());
        }
        
        @Override
        protected CellEditor getCellEditor(Object element) {
            return fEditor;
        }
        
        @Override
        protected boolean canEdit(Object element) {
            // Every shown row is editable; hidden inputs are already removed by the filter.
            return true;
        }
        
        @Override
        protected Object getValue(Object element) {
            // Editing starts from the current value's string form, so a null value starts as
            // "null".
            return String.valueOf(((Map.Entry<?,?>)element).getValue());
        }
        
        @Override
        protected void setValue(Object element, Object value) {
            // Requires the row key to be an ICalculatorInputValue; the value is always passed on
            // as a string.
            fEvaluator.setValue((ICalculatorInputValue)((Map.Entry<?,?>)element).getKey(),
                    String.valueOf(value));
            // Refreshes only this row so its text and error icon reflect the new value; evaluation
            // is not started here, only by the evaluator's listener on INPUTS_CHANGED.
            fViewer.update(element, null);
        }
    }
    
    /**
     * Current evaluator; starts as the null-object instance, returns to it on setInput, and is
     * replaced on every new mode selection.
     */
    private ICalculatorModeEvaluator fEvaluator = NullCalculatorModeEvaluator.INSTANCE;
    
    public CalculatorViewer(Composite parent) {
        // Horizontal sash: tree on the left, evaluation pane on the right.
        fSashForm = new SashForm(parent, SWT.HORIZONTAL);
        fSashForm.setLayout(new FillLayout());
        
        // use the mode provider and mode renderers to create a mode tree viewer 
        fModesViewer = new TreeViewer(fSashForm);
        // Content comes from the model set through setInput.
        fModesViewer.setContentProvider(new ModesContentProvider());
        fModesViewer.setLabelProvider(new ModesLabelProvider());
        
        // inputs and outputs are scrollable while the mode tree is not
        fScroller = new ScrolledComposite(fSashForm,
                SWT.H_SCROLL | SWT.V_SCROLL);
        // Both expand flags let the content fill the viewport when it is smaller than the visible
        // area.
        fScroller.setExpandHorizontal(true);
        fScroller.setExpandVertical(true);
        // Each resize recomputes the minimum size so the wrapping description follows the new
        // width.
        fScroller.addListener(SWT.Resize, (e) -> resizeScroller());
        
        // expression composite
        Composite calculatorPane = new Composite(fScroller, SWT.NONE);
        calculatorPane.setLayout(new GridLayout());
        // The pane is the scroller's only content, and resizeScroller measures it.
        fScroller.setContent(calculatorPane);
        
        // set initial weights of composites in the sash form
        fSashForm.setWeights(new int[] { SASH_WEIGHT_MODES, SASH_WEIGHT_EVAL });
        
        // expression description
        fExprDescription = new Label(calculatorPane, SWT.WRAP);
        // Fills and grabs horizontally, so the wrap width tracks the pane width.
        fExprDescription.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        
        // use a table viewer (optionally editable inputs) and outputs
        fInputsViewer = createTableViewer(calculatorPane, true);
        // Hides inputs flagged hidden; rows that are not entries or whose key is not an input are
        // always shown.
        fInputsViewer.addFilter(new ViewerFilter() {
            @Override
            public boolean select(Viewer viewer, Object parentElement, Object element) {
                if (element instanceof Map.Entry<?,?>) {
                    Object key = ((Map.Entry<?,?>)element).getKey();
                    if (key instanceof ICalculatorInputValue) {
                        return !((ICalculatorInputValue)key).isHidden();
                    }
                }
                return true;
            }
        });
        // The outputs table has a read-only value column plus a copy-button column.
        fOutputsViewer = createTableViewer(calculatorPane, false);
        
        // status region
        Composite statusComp = new Composite(calculatorPane, SWT.NONE);
        // Row layout keeps the status icon and text side by side.
        statusComp.setLayout(new RowLayout());
        fStatusImage = new Label(statusComp, SWT.NONE);
        fStatusImage.setLayoutData(new RowData());
        fStatusText = new Label(statusComp, SWT.NONE);
        fStatusText.setLayoutData(new RowData());
        
        // expose listeners for common viewers
        fSelectionProvider = new ProxySelectionProvider(
                Arrays.asList(fModesViewer, fInputsViewer, fOutputsViewer));
        
        // attach a menu manager to the output viewer
        fMenuManager = attachMenu(fOutputsViewer);
        
        // mode change listener
        fModesViewer.addSelectionChangedListener((e) -> {
            // The first selected element; a provider node or an empty selection leads to the
            // null-object evaluator.
            Object sel = e.getStructuredSelection().getFirstElement();
            // Reselecting the active mode returns early, keeping the current evaluator and the
            // values typed into it.
            if (Objects.equals(sel, fEvaluator.getMode())) {
                return;
            }
            
            // The old evaluator is disposed before its replacement is created.
            fEvaluator.dispose();
            // Requires the tree's input to be an ICalculatorModel, which setInput guarantees.
            fEvaluator = sel instanceof ICalculatorMode
                    ? ((ICalculatorModel)fModesViewer.getInput())
                            .createEvaluator((ICalculatorMode)sel)
                    : NullCalculatorModeEvaluator.INSTANCE; 
            // Input changes trigger evaluation before the refresh; any other event only refreshes
            // both tables.
            fEvaluator.addListener((t) -> {
                if (t == ICalculatorModeEvaluator.EventType.INPUTS_CHANGED) {
                    evaluate();
                }
                fInputsViewer.refresh();
                fOutputsViewer.refresh();
            });
            
            fExprDescription.setText(fEvaluator.getMode().getDescription());
            fExprDescription.requestLayout();
            // Both tables are rebound to the new evaluator's input and output maps.
            fInputsViewer.setInput(fEvaluator.getInputs());
            // Row counts may differ between modes, so each table asks for a fresh layout.
            fInputsViewer.getControl().requestLayout();
            fOutputsViewer.setInput(fEvaluator.getOutputs());
            fOutputsViewer.getControl().requestLayout();
            
            // Recomputes the scroll size for the new content.
            resizeScroller();
            // The first evaluation is deferred with asyncExec so it runs after this handler
            // returns.
            parent.getDisplay().asyncExec(this::evaluate);
        });
    }
    
    /**
     * Sets the calculator model provider to navigate and evaluate.
     */
    public void setInput(ICalculatorModel model) {
        // The tree gets the new model first, which moves the content provider's listener to it;
        // the evaluator is then reset and the description and tables cleared.
        fModesViewer.setInput(model);
        fEvaluator.dispose();
        fEvaluator = NullCalculatorModeEvaluator.INSTANCE;
        fExprDescription.setText("");
        fInputsViewer.setInput(null);
        fOutputsViewer.setInput(null);
    }
    
    /**
     * Return this viewer's calculator model provider.
     */
    public ICalculatorModel getInput() {
        // Returns whatever model was last passed to setInput, possibly null.
        return (ICalculatorModel)fModesViewer.getInput();
    }
    
    public Control getControl() {
        // The sash form is the root that callers place and lay out.
        return fSashForm;
    }
    
    /**
     * Returns this viewer's context menu manager.
     */
    public MenuManager getOutputsMenuManager() {
        return fMenuManager;
    }
    
    public void setFocus() {
    }
    
    @Override
    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        // Every selection method of this class delegates to the proxy.
        fSelectionProvider.addSelectionChangedListener(listener);
    }

    @Override
    public ISelection getSelection() {
        return fSelectionProvider.getSelection();
    }

    @Override
    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        fSelectionProvider.removeSelectionChangedListener(listener);
    }

    @Override
    public void setSelection(ISelection selection) {
        fSelectionProvider.setSelection(selection);
    }
    
    @Override
    public void addPostSelectionChangedListener(ISelectionChangedListener listener) {
        fSelectionProvider.addPostSelectionChangedListener(listener);
    }

    @Override
    public void removePostSelectionChangedListener(ISelectionChangedListener listener) {
        fSelectionProvider.removePostSelectionChangedListener(listener);
    }
    
    private TableViewer createTableViewer(Composite parent, boolean isInput) {
        // Each table gets its own composite because TableColumnLayout requires the table to be the
        // only child of the composite it lays out.
        Composite inputsComp = new Composite(parent, SWT.NONE);
        // Grabs horizontal space only; height follows the table's preferred size.
        inputsComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        
        TableColumnLayout columnLayout = new TableColumnLayout();
        inputsComp.setLayout(columnLayout);
        
        // FULL_SELECTION highlights the whole row, not just the first cell.
        TableViewer tableViewer = new TableViewer(inputsComp, SWT.FULL_SELECTION);
        createColumns(tableViewer, columnLayout, isInput);
        
        Table table = tableViewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        
        tableViewer.setContentProvider(new MapContentProvider());
        
        // Needed for the label providers' getToolTipText results to be shown.
        ColumnViewerToolTipSupport.enableFor(tableViewer);
        
        return tableViewer;
    }
    
    /**
     * Builds the name and value columns for both tables; only inputs get editing support, and only
     * outputs get the copy column.
     */
    private void createColumns(TableViewer viewer, TableColumnLayout layout, boolean isInput) {
        // name column
        TableViewerColumn viewerColumn = new TableViewerColumn(viewer, SWT.NONE);
        viewerColumn.setLabelProvider(new NameColumnLabelProvider());
        
        TableColumn column = viewerColumn.getColumn();
        column.setText(isInput ? Messages.PeriphCalc_Input : Messages.PeriphCalc_Output);
        column.setResizable(true);
        // Weight 1 with a 20-pixel minimum, resizable.
        layout.setColumnData(column, new ColumnWeightData(1, COL_MIN_WIDTH, true)); 
        
        // value column
        viewerColumn = new TableViewerColumn(viewer, SWT.NONE);
        viewerColumn.setLabelProvider(new ValueColumnLabelProvider());
        if (isInput) {
            // Only the inputs table gets a cell editor; output values stay read-only.
            viewerColumn.setEditingSupport(new InputEditingSupport(viewer));
        }
        
        column = viewerColumn.getColumn();
        column.setText(Messages.PeriphCalc_Value); 
        column.setResizable(true);
        layout.setColumnData(column, new ColumnWeightData(1, COL_MIN_WIDTH, true));
        
        if (!isInput) {
            // copy button column
            viewerColumn = new TableViewerColumn(viewer, SWT.NONE);
            viewerColumn.setLabelProvider(new CopyButtonCellLabelProvider());
            
            column = viewerColumn.getColumn();
            column.setResizable(false);
            // Weight 0 and not resizable, so the copy column takes no share of spare width.
            layout.setColumnData(column, new ColumnWeightData(0, false));
        }
    }
    
    /**
     * Lays out the content at the current client width and uses the resulting height as the
     * minimum; for example, a description that wraps to more lines at 300 pixels than at 500 gives
     * a taller minimum, and the vertical scrollbar appears when that exceeds the viewport.
     */
    private void resizeScroller() {
        // set the minimal size of controls in the scroll composite to their preferred size
        fScroller.setMinSize(fScroller.getContent().computeSize(
                fScroller.getClientArea().width, SWT.DEFAULT));
    }
    
    private void evaluate() {
        // Runs the evaluator first so the status read next reflects this run.
        fEvaluator.evaluate();
        updateEvalStatus();
    }
    
    private void updateEvalStatus() {
        IStatus evalStatus = fEvaluator.getStatus();
        // Errors from the null-object evaluator are not shown, so an empty pane shows no status.
        if (!evalStatus.isOK() && !(fEvaluator instanceof NullCalculatorModeEvaluator)) {
            fStatusImage.setImage(PlatformUI.getWorkbench().getSharedImages()
                    .getImage(ISharedImages.IMG_OBJS_ERROR_TSK));
            fStatusText.setText(Messages.PeriphCalc_EvalError);
            // The full message goes into tooltips, while the visible text stays generic.
            fStatusImage.setToolTipText(evalStatus.getMessage());
            fStatusText.setToolTipText(evalStatus.getMessage());
        } else {
            // OK status clears the icon, text and tooltips.
            fStatusImage.setImage(null);
            fStatusText.setText("");
            fStatusImage.setToolTipText(null);
            fStatusText.setToolTipText(null);
        }
        // Label sizes change with their content, so the parent re-lays them out.
        fStatusImage.requestLayout();
        fStatusText.requestLayout();
    }
    
    private static MenuManager attachMenu(TableViewer viewer) {
        Table table = viewer.getTable();
        // The context menu is created from the manager and installed on the table; callers add
        // items through the returned manager.
        MenuManager menuManager = new MenuManager();
        Menu menu = menuManager.createContextMenu(table);
        table.setMenu(menu);

        // dispose of the clipboard when the table is disposed
        Clipboard clip = new Clipboard(table.getDisplay());
        // The clipboard lives as long as the table and is disposed with it.
        table.addDisposeListener((e) -> clip.dispose());
        
        return menuManager;
    }
}
