/*
 * Builds the function-configuration section: a titled section with a cycling button in its title
 * bar, a component tree on top and a scrollable read-only detail panel below. The owning
 * PinFuncView calls refreshComponentView when its left-tree selection changes, which updates the
 * tree, resets rotation state and rebuilds the detail panel. Pin highlighting comes from the
 * inherited base. This class supplies the root component (the tree's current one) and the rules
 * for which configurations count and which combo items are candidates. createContents must run
 * before any other method, because treeViewer and detailPanel are only assigned there.
 */
package com.velrator.tools.pinconfigurator.ui.funcview;

import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumAltType;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfigurationSetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncProperty;
import com.velrator.tools.pinconfigurator.pinfunc.model.PeripheralComponent;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.RotationSets;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;
import com.velrator.tools.pinconfigurator.ui.common.AbstractPinFuncHighlight;
import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.ui.view.tree.ComponentTreeViewWrapper;

import java.util.List;
import java.util.stream.Stream;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationListener;
import org.eclipse.jface.viewers.ColumnViewerEditorDeactivationEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

/**
 * View to the leftest lower area.
 *
 */
public class FuncConfigView extends AbstractPinFuncHighlight {

    /**
     * Passed on to the component tree wrapper when it is created.
     */
    private PinFuncView parentPinFuncView;
    /**
     * Stays null until createContents runs.
     */
    private ComponentTreeViewWrapper treeViewer;

    /**
     * Holds one child composite, which createDetailPanel throws away and rebuilds on each call.
     */
    private ScrolledComposite detailPanel;

    /**
     * Constructor of FuncConfigView.
     *
     * @param modelWrapper
     *            the ModelWrapper
     * @param parentPinFuncView
     *            parent pin function view
     */
    public FuncConfigView(ModelWrapper modelWrapper, PinFuncView parentPinFuncView) {
        // The base class keeps modelWrapper, and this class reads it directly as a field.
        super(modelWrapper);
        this.parentPinFuncView = parentPinFuncView;
    }

    /**
     * Create contents of the section.
     *
     * @param toolkit
     *            FormToolkit instance
     * @param parent
     *            Composite in which tree viewer and property view are displayed
     * @return Composite in which this section is created
     */
    public Control createContents(FormToolkit toolkit, Composite parent) {
        // The section starts expanded and has a title bar, which gets the toolbar below as its
        // text client.
        Section sectionFunction = toolkit.createSection(parent,
                ExpandableComposite.TITLE_BAR | ExpandableComposite.EXPANDED);
        sectionFunction.setText(Messages.Pins_Configuration);

        Composite composite = toolkit.createComposite(sectionFunction);
        GridData g = new GridData(SWT.FILL, SWT.TOP, true, true, 1, 1);
        composite.setLayoutData(g);

        // The toolbar lives in the section's title area once setTextClient is called further down.
        ToolBar tbToolBar = new ToolBar(sectionFunction, SWT.FLAT | SWT.RIGHT);

        GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).grab(true, false).applyTo(tbToolBar);

        final ToolItem tltmCycling = new ToolItem(tbToolBar, SWT.PUSH);
        tltmCycling.setImage(ResourceManager
                .getPluginImageDescriptor("com.velrator.tools.pinconfigurator.ui", "resources/ui/Icon_Next.png") //$NON-NLS-1$ //$NON-NLS-2$
                .createImage());
        tltmCycling.setText(Messages.Pins_Cycling_Text);
        tltmCycling.setToolTipText(Messages.Pins_CyclingTooltip);

        // A click rotates the pin group of the tree's current component. treeViewer is assigned
        // later in this method, before any click can arrive.
        tltmCycling.addListener(SWT.Selection, new Listener() {

            @Override
            public void handleEvent(Event event) {
                modelWrapper.getPinConfigSet().getFuncModelSetting()
                        .rotatePinGroup(treeViewer.getCurrentComponent());
            }
        });

        // createImage makes a new image that SWT does not free on its own, so it is disposed
        // together with the tool item.
        tltmCycling.addDisposeListener((disposeEvent) -> tltmCycling.getImage().dispose());

        sectionFunction.setTextClient(tbToolBar);
        sectionFunction.setClient(composite);

        // The vertical FillLayout lets the sash form fill the whole client area.
        composite.setLayout(new FillLayout(SWT.VERTICAL));


        SashForm sashForm = new SashForm(composite, SWT.VERTICAL);

        treeViewer = new ComponentTreeViewWrapper(sashForm, parentPinFuncView, modelWrapper.getFuncModelInfo());
        treeViewer.createContents();
        // When the tree gains focus, highlighting is recomputed from this tree's selection.
        treeViewer.getTreeViewer().getTree().addFocusListener(FocusListener.focusGainedAdapter(event -> {
            highlightPins();
        }));

        // The panel stays empty until createDetailPanel gives it content.
        detailPanel = new ScrolledComposite(sashForm, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);

        // The weights 4:1 give the tree four fifths of the height and the detail panel one fifth.
        sashForm.setWeights(new int[] { 4, 1 });

        // Only deactivation is acted on: after a cell edit ends, highlighting is recomputed so it
        // matches the possibly changed selection.
        treeViewer.getTreeViewer().getColumnViewerEditor().addEditorActivationListener(
                new ColumnViewerEditorActivationListener() {

            @Override
            public void beforeEditorDeactivated(ColumnViewerEditorDeactivationEvent event) {
                // no implementation need
            }

            @Override
            public void beforeEditorActivated(ColumnViewerEditorActivationEvent event) {
                // no implementation need
            }

            @Override
            public void afterEditorDeactivated(ColumnViewerEditorDeactivationEvent event) {
                highlightPins();
            }

            @Override
            public void afterEditorActivated(ColumnViewerEditorActivationEvent event) {
                // no implementation need
            }
        });

        // Returns the inner composite, not the section that holds it.
        return composite;
    }

    /**
     * Replaces the panel content with a three-column grid of rows: label, spacer, value. The first
     * row holds the comma-joined component names, and then each non-editable property of each
     * component gets a row.
     */
    private void createDetailPanel(List<PeripheralComponent> components) {
        Control[] children = detailPanel.getChildren();
        for (Control control : children) {
            control.dispose();
        }

        Composite composite = new Composite(detailPanel, SWT.NONE);
        composite.setBackground(composite.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        composite.setBackgroundMode(SWT.INHERIT_DEFAULT);
        GridData grdData = new GridData(SWT.FILL, SWT.TOP, true, true, 1, 1);
        composite.setLayoutData(grdData);
        composite.setLayout(new GridLayout(3, false));

        Label lblModuleName = new Label(composite, SWT.NONE);
        lblModuleName.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
        lblModuleName.setText("Module name: "); //$NON-NLS-1$

        new Label(composite, SWT.NONE);

        Label lblModuleNameValue = new Label(composite, SWT.WRAP);
        lblModuleNameValue.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));

        // For example, components named A and B give "A,B", and an empty list gives an empty
        // label.
        String names = String.join(",", components.stream().map(PeripheralComponent::getName) //$NON-NLS-1$
                .toArray(String[]::new));
        lblModuleNameValue.setText(names);

        for (PeripheralComponent component : components) {
            for (FuncProperty property : component.getPropertyMap().values()) {
                // Editable properties are left out, so only non-editable ones appear in this
                // panel.
                if (property.isEditable()) {
                    continue;
                }

                // add property name
                Label lblName = new Label(composite, SWT.NONE);
                lblName.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
                // With several components, the name is qualified by its component, for example
                // "Mode (A): "; with one, it is just "Mode: ".
                if (components.size() > 1) {
                    lblName.setText(String.format("%s (%s): ", property.getName(), component.getName())); //$NON-NLS-1$
                } else {
                    lblName.setText(property.getName() + ": "); //$NON-NLS-1$
                }

                // add a space label
                new Label(composite, SWT.NONE);

                // add property value
                Label lblValue = new Label(composite, SWT.WRAP);
                lblValue.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
                PinConfigurationSetting funcConfigSetting = modelWrapper.getPinConfigSet();
                // The value is looked up by property id. Literal backslash-n sequences in the
                // stored text become real line breaks, so the wrapping label shows several lines.
                lblValue.setText(funcConfigSetting.getPropertySetting(property.getId()).getValue()
                        .replace("\\n", "\n")); //$NON-NLS-1$ //$NON-NLS-2$

            }
        }

        // Both expand flags let the content fill the viewport. Scroll bars appear only when the
        // viewport is smaller than the minimum size set below.
        detailPanel.setExpandHorizontal(true);
        detailPanel.setExpandVertical(true);
        detailPanel.setContent(composite);

        // The composite is sized and laid out first, so child locations and sizes are valid before
        // they are measured.
        composite.setSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        composite.layout(true, true);
        Control[] children1 = composite.getChildren();
        // The grid always has at least the three module-name labels, so the array is never empty.
        // The last child is the bottom-right cell of the grid.
        Control lastChild = children1[children1.length - 1];
        // The bottom-right corner of the last child sets the minimum size, for example a label at
        // (120, 60) sized 80x15 gives 200x75.
        int minWidth = lastChild.getLocation().x + lastChild.getSize().x;
        int minHeight = lastChild.getLocation().y + lastChild.getSize().y;

        detailPanel.setMinSize(minWidth, minHeight);
        // The composite is laid out again after the minimum size changes.
        composite.layout(true, true);
    }

    /**
     * refresh of the component view.
     *
     * @param components
     *            selected customized module configuration displayed on the
     *            component tree view
     */
    public void refreshComponentView(List<PeripheralComponent> components) {
        // The tree is updated first, then all rotation state is reset, then the detail panel is
        // rebuilt for the same components.
        treeViewer.updateTreeViewOnComponent(components);
        // reset all of the rotation sets
        modelWrapper.getPinConfigSet().rotationSets().values().forEach(RotationSets::reset);
        createDetailPanel(components);
    }

    /**
     * get component tree viewer wrapper.
     *
     * @return Component TreeView
     */
    public ComponentTreeViewWrapper getTreeView() {
        return treeViewer;
    }

    @Override
    protected Object getRootComponent() {
        // The base highlight logic starts from whatever component the tree currently shows.
        return treeViewer.getCurrentComponent();
    }

    @Override
    protected boolean shouldInclude(FuncConfiguration configuration) {
        FuncModelInfo funcModelInfo = modelWrapper.getFuncModelInfo();
        PinConfigurationSetting setting = modelWrapper.getPinConfigSet();

        // A configuration counts if its current selection has a type other than NONE, or if it is
        // editable. A non-editable configuration whose selection is NONE is excluded.
        if (setting.getFuncModelSetting().getcurrentSelectionItem(configuration).getKey()
                .getType() != EnumAltType.NONE
                || funcModelInfo.judgeEditableConfiguration(configuration)) {
            return true;
        }

        return false;
    }

    @Override
    protected Stream<FuncComboItem> getCandidates(FuncConfiguration configuration) {
        FuncModelInfo funcModelInfo = modelWrapper.getFuncModelInfo();
        PinConfigurationSetting setting = modelWrapper.getPinConfigSet();
        // Editable configurations offer all their combo items as candidates; others offer only the
        // current selection's key.
        if (funcModelInfo.judgeEditableConfiguration(configuration)) {
            // show possible candidates
            return configuration.getComboItemMap().values().stream();
        } else {
            // show current selection
            return Stream.of(
                    setting.getFuncModelSetting().getcurrentSelectionItem(configuration).getKey());
        }
    }

}
