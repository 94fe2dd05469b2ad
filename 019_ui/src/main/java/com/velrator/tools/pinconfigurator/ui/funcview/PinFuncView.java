/*
 * Builds a two-pane pin function view: a locked component tree on the left and a FuncConfigView on
 * the right. Selecting in the left tree filters the selection to peripheral components, with ports
 * taking precedence, and passes them to the right view. Both trees refresh when the function model
 * reports a data change. Highlighting picks its source tree by focus, then by selection. The
 * extract and restore calls move the built composite to another parent and back.
 */
package com.velrator.tools.pinconfigurator.ui.funcview;

import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumComponentType;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;
import com.velrator.tools.pinconfigurator.pinfunc.model.PeripheralComponent;
import com.velrator.tools.pinconfigurator.ui.api.internal.IExtractableControl;
import com.velrator.tools.pinconfigurator.ui.api.internal.IPinHighlight;
import com.velrator.tools.pinconfigurator.ui.api.internal.IUIController;
import com.velrator.tools.pinconfigurator.ui.view.tree.AbstractTreeViewWrapper;
import com.velrator.tools.pinconfigurator.ui.view.tree.LockedTreeViewWrapper;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Definition of the Pin Function View.
 *
 */
public class PinFuncView implements IUIController, IPinHighlight, IExtractableControl {


    /**
     * This is set only by the first createControls call, and restore always returns the composite
     * here.
     */
    private Composite parent;
    /**
     * This is replaced on every createControls call, so extract and restore act on the most recent
     * composite.
     */
    private Composite composite;
    private AbstractTreeViewWrapper treeView;
    private FuncConfigView funcConfigView;
    private ModelWrapper modelWrapper;

    /**
     * Constructor.
     *
     * @param modelWrapper
     *            the ModelWrapper
     */
    public PinFuncView(ModelWrapper modelWrapper) {
        this.modelWrapper = modelWrapper;
    }

    public Control createControls(Composite parent) {
        if (this.parent == null) {
            this.parent = parent;
        }
        composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new FillLayout());
        createContents(composite);

        return composite;
    }

    private void createContents(Composite displayComposite) {
        // The toolkit is tied to the display of the first recorded parent.
        FormToolkit toolkit = new FormToolkit(parent.getDisplay());
        Composite functionComposite = new Composite(displayComposite, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        functionComposite.setLayout(layout);
        SashForm sashForm = new SashForm(functionComposite, SWT.NONE);
        GridData sashFormLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        // Zero hints keep the sash form from asking for its preferred size, so it takes only the
        // space the grid gives it.
        sashFormLayoutData.heightHint = 0;
        sashFormLayoutData.widthHint = 0;
        sashForm.setLayoutData(sashFormLayoutData);

        Form leftForm = toolkit.createForm(sashForm);
        leftForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        Composite leftComposite = leftForm.getBody();
        leftComposite.setLayout(new FillLayout());

        this.treeView = new LockedTreeViewWrapper(modelWrapper);
        this.treeView.createContent(toolkit, leftComposite);

        Form rightForm = toolkit.createForm(sashForm);
        rightForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        Composite rightComposite = rightForm.getBody();
        rightComposite.setLayout(new FillLayout());

        this.funcConfigView = new FuncConfigView(modelWrapper, this);
        this.funcConfigView.createContents(toolkit, rightComposite);

        // Interactions between 2 tree views
        this.treeView.hookListeners((event) -> {
            // filter peripheral component and group them by its type
            Map<EnumComponentType, List<PeripheralComponent>> grouppedSelections = Stream
                    .of(this.treeView.getTreeViewer().getStructuredSelection().toArray())
                    .filter(PeripheralComponent.class::isInstance)
                    .map(PeripheralComponent.class::cast)
                    .collect(Collectors.groupingBy(PeripheralComponent::getType));

            // A selection with no PeripheralComponent leaves the right view unchanged.
            if (grouppedSelections.isEmpty()) {
                // do nothing
                return;
            }

            // port components take precedence over peripheral components
            List<PeripheralComponent> selections = grouppedSelections.getOrDefault(EnumComponentType.PORT,
                    Collections.emptyList());

            // If no port is selected, only the first peripheral in selection order is shown. Two
            // ports plus a peripheral show both ports, while two peripherals show only the first.
            if (selections.isEmpty()) {
                // only one peripheral component is shown at one time.
                selections = grouppedSelections.getOrDefault(EnumComponentType.PERIPHERAL, Collections.emptyList())
                        .stream().limit(1).collect(Collectors.toList());
            }

            // If the only groups are neither port nor peripheral, an empty list is passed, which
            // clears the tree content and the detail panel.
            this.funcConfigView.refreshComponentView(selections);

        });

        // The left pane gets 3 of 11 parts of the width and the right pane 8.
        sashForm.setWeights(new int[] { 3, 8 });

        // listen for models' changes
        this.modelWrapper.getFuncModelInfo()
                .addDataChangeListener(data -> {
                    // Listeners can fire after the widgets are disposed, so the refresh is skipped
                    // when the tree is gone.
                    if (!this.treeView.getTreeViewer().getTree().isDisposed()) {
                        this.treeView.getTreeViewer().refresh();
                    }
                });
        this.modelWrapper.getFuncModelInfo()
                .addDataChangeListener((data) -> {
                    if (!this.funcConfigView.getTreeView().getTreeViewer().getTree().isDisposed()) {
                        // After a refresh, the right tree is also fully expanded.
                        this.funcConfigView.getTreeView().getTreeViewer().refresh();
                        this.funcConfigView.getTreeView().getTreeViewer().expandAll();
                    }
                });
    }

    @Override
    public void navigateToFunctionalPin(String pinId) {
        // make sure that the function tree view has current focus
        this.funcConfigView.getTreeView().getTreeViewer().getTree().setFocus();
        // Focus is moved first, so that highlighting, which checks focus first, uses the function
        // tree as its source.
        this.funcConfigView.getTreeView().navigateToFunctionalPin(pinId);
    }

    @Override
    public void highlightPins() {
        // Order of choice: the focused left tree, then the focused right tree, then the right tree
        // if it has a selection, otherwise the left tree.
        if (this.treeView.getTreeViewer().getTree().isFocusControl()) {
            this.treeView.highlightPins();
            return;
        }

        if (this.funcConfigView.getTreeView().getTreeViewer().getTree().isFocusControl()) {
            this.funcConfigView.highlightPins();
            return;
        }

        // none of the trees has current focus, select the visible tree view as
        // highlight source by default:
        ISelection selection = this.funcConfigView.getTreeView().getTreeViewer().getStructuredSelection();
        if (selection.isEmpty()) {
            this.treeView.highlightPins();
        } else {
            this.funcConfigView.highlightPins();
        }
    }

    /**
     * get the treeView.
     *
     * @return the treeView
     */
    public AbstractTreeViewWrapper getTreeView() {
        return treeView;
    }

    // ----------- for IExtractableControl

    @Override
    public Control getControl(String viewId) {
        // viewId is ignored, and the same composite is returned for every id.
        return this.composite;
    }

    @Override
    public void extract(Composite newParent, String viewId) {
        // The composite is moved to the new parent, which is then laid out again.
        this.composite.setParent(newParent);
        newParent.requestLayout();
    }

    @Override
    public void restore(String viewId) {
        // The composite goes back to the first recorded parent, is made visible, and that parent
        // is laid out again.
        this.composite.setParent(parent);
        this.composite.setVisible(true);
        this.parent.requestLayout();
    }
    // ---------- end IExtractableControl
}
