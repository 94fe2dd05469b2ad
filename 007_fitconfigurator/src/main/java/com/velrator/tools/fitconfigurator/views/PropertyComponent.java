/*
 * Shows the selected node's settings as a two-column property tree inside a section that cannot be
 * collapsed. The first column shows each node's label with an icon for its kind: peripheral,
 * channel or pin. The second column shows a checkbox image for channels and the chosen port for
 * pins. Editing a channel toggles whether it is used, and editing a pin picks a port from a
 * dropdown. Each edit writes a selected index back into the data, redraws the row, asks the view's
 * filter component to recompute conflicts and marks the view dirty. The tree viewer is a static
 * field that every method reads, so createPropertyGrid must run before clear, update, enable or
 * refresh.
 */
package com.velrator.tools.fitconfigurator.views;

import com.velrator.tools.conflictschecker.model.IModulePeripheralInfo.ConfigOption;
import com.velrator.tools.fitconfigurator.Messages;
import com.velrator.tools.fitconfigurator.database.NodeModel;
import com.velrator.tools.fitconfigurator.database.conflicts.ChannelInfo;
import com.velrator.tools.fitconfigurator.database.conflicts.PeripheralInfo;
import com.velrator.tools.fitconfigurator.database.conflicts.PinInfo;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

public class PropertyComponent {
    /**
     * Plugin id that the constructor uses to look up the bundled icon files.
     */
    private static final String FIT_PLUGIN_ID = "com.velrator.tools.fitconfigurator";

    /**
     * Static, so all instances share the viewer built by the most recent createPropertyGrid call.
     */
    private static TreeViewer treeViewer;
    /**
     * Pin rows use the grey colour when their parent channel is UNUSED and the black colour
     * otherwise.
     */
    private Color unusedColor;
    private Color usedColor;
    private Image channelImg;
    private Image periphImg;
    private Image pinImg;
    private Image checkedImg;
    private Image uncheckedImg;

    private FITView view;

    /**
     * Tree bounds saved by refresh and restored by update; stays null until refresh has run once.
     */
    public Rectangle tmpBound;

    /*
     * drops the combobox on mouse activation and applies the value once the list is closed
     */
    private class AutoDropComboBoxCellEditor extends ComboBoxCellEditor {
        /**
         * Mouse activation opens the dropdown list straight away, so choosing a port takes one
         * click instead of two.
         */
        public AutoDropComboBoxCellEditor(Composite parent, String[] items, int style) {
            super(parent, items, style);
            setActivationStyle(DROP_DOWN_ON_MOUSE_ACTIVATION);
        }

        protected Control createControl(Composite parent) {
            final Control control = super.createControl(parent);
            ((CCombo) control).addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    // is triggered when you press enter
                    // and when you navigate with up/down key
                    if (!((CCombo) control).getListVisible()) {
                        // A selection made while the list is still open is not applied; once the
                        // list is closed, focusLost applies the chosen index and deactivates the
                        // editor.
                        focusLost();
                    }
                }
            });
            return control;
        }
    }

    /**
     * Display.getCurrent returns null off the UI thread, so the object must be built on the UI
     * thread or the colour lookups fail.
     */
    public PropertyComponent(FITView view) {
        // Get current Display
        Display display = Display.getCurrent();
        unusedColor = display.getSystemColor(SWT.COLOR_GRAY);
        usedColor = display.getSystemColor(SWT.COLOR_BLACK);

        this.view = view;

        // Each icon is created once here and reused by the label providers for every row.
        channelImg = ResourceManager.getPluginImageDescriptor(FIT_PLUGIN_ID, "icons/channel.png").createImage();
        periphImg = ResourceManager.getPluginImageDescriptor(FIT_PLUGIN_ID, "icons/modules.ico").createImage();
        pinImg = ResourceManager.getPluginImageDescriptor(FIT_PLUGIN_ID, "icons/pin.png").createImage();
        uncheckedImg = ResourceManager.getPluginImageDescriptor(FIT_PLUGIN_ID, "icons/unchecked.ico").createImage();
        checkedImg = ResourceManager.getPluginImageDescriptor(FIT_PLUGIN_ID, "icons/checked.ico").createImage();
    }

    /**
     * Builds the section, then the tree and its columns, and stores the tree in the static viewer
     * field.
     */
    public void createPropertyGrid(Composite compomain) {

        Composite composite_2 = new Composite(compomain, SWT.NONE);
        composite_2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        composite_2.setLayout(new GridLayout(1, false));

        final Section section = new Section(composite_2,
                Section.EXPANDED | Section.TITLE_BAR | Section.TWISTIE);
        section.setText(Messages.PropertyComponent_0);
        section.setToolTipText(Messages.PropertyComponent_3);
        section.addExpansionListener(new ExpansionAdapter() {
            @Override
            public void expansionStateChanged(ExpansionEvent e) {
                // Expanding is forced back on after every toggle, so the twistie never collapses
                // the section; the pin setting area is hidden instead.
                section.setExpanded(true);
                // Hide the pin setting part
                view.setPinSettingVisible(false);
            }
        });

        // add treeviewer
        treeViewer = new TreeViewer(composite_2, SWT.BORDER | SWT.FULL_SELECTION);
        // New input opens three levels deep, for example peripheral, then channel, then pin, with
        // no clicking.
        treeViewer.setAutoExpandLevel(3);

        Tree tree = treeViewer.getTree();
        GridData gd_tree = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        gd_tree.heightHint = 120;
        gd_tree.widthHint = 500;
        tree.setLayoutData(gd_tree);
        treeViewer.getTree().setLinesVisible(true);
        treeViewer.getTree().setHeaderVisible(true);

        // define first column
        TreeViewerColumn column_1 = new TreeViewerColumn(treeViewer, SWT.NONE);
        column_1.getColumn().setWidth(110);
        column_1.getColumn().setText(Messages.PropertyComponent_1);
        column_1.setLabelProvider(new OptionColumnLabelProvider());

        // define second column
        final TreeViewerColumn column_2 = new TreeViewerColumn(treeViewer, SWT.NONE);
        column_2.getColumn().setWidth(55);
        column_2.getColumn().setText(Messages.PropertyComponent_2);
        column_2.setLabelProvider(new ValueColumnLabelProvider());
        // Only the value column gets editing support; the option column is read-only.
        column_2.setEditingSupport(new ValueColEditingSupport(treeViewer));

        treeViewer.setContentProvider(new PropertyProvider());

        // fix resize right edge
        treeViewer.getTree().addListener(SWT.Resize, resizeTree);
    }

    public void clear() {
        // A null input empties the tree without touching the column setup.
        treeViewer.setInput(null);
    }

    public void update(Object node) {
        treeViewer.setInput(node);
        // When the tree reports a width of exactly 84, the bounds saved by the last refresh are
        // restored, provided refresh has already run.
        if (treeViewer.getTree().getBounds().width == 84 && tmpBound != null) {
            treeViewer.getTree().setBounds(tmpBound);
        }
        // Same width rule as refresh and the resize listener: with a client area 400 wide, the
        // value column gets 55 and the option column 345. At 55 or less nothing changes, so the
        // first column never gets a zero or negative width.
        if (treeViewer.getTree().getClientArea().width > 55) {
            treeViewer.getTree().getColumn(1).setWidth(55);
            treeViewer.getTree().getColumn(0).setWidth(treeViewer.getTree().getClientArea().width - 55);
        }
    }

    public void enable(boolean enable) {
        treeViewer.getTree().setEnabled(enable);
    }

    /**
     * Fixes the column widths, redraws every row from the current data, then records the tree
     * bounds for update to restore.
     */
    public void refresh() {
        if (treeViewer.getTree().getClientArea().width > 55) {
            treeViewer.getTree().getColumn(1).setWidth(55);
            treeViewer.getTree().getColumn(0).setWidth(treeViewer.getTree().getClientArea().width - 55);
        }
        treeViewer.refresh();
        tmpBound = treeViewer.getTree().getBounds();
    }

    /**
     * Every element is cast to NodeModel, so the content provider must supply only NodeModel
     * elements.
     */
    private class OptionColumnLabelProvider extends ColumnLabelProvider {
        @Override
        public Image getImage(Object element) {
            Object data = ((NodeModel) element).getData();
            if (data instanceof PeripheralInfo) {
                // Icon for Module
                return periphImg;
            } else if (data instanceof ChannelInfo) {
                // Icon for Channel
                return channelImg;
            } else if (data instanceof PinInfo) {
                // Icon for Pin
                return pinImg;
            } else {
                return null;
            }

        }

        @Override
        public void update(ViewerCell cell) {
            // super.update runs first because it sets the default text and image, and the
            // pin-specific colour and icon below must override them.
            super.update(cell);
            Object element = cell.getElement();
            Object data = ((NodeModel) element).getData();
            if (data instanceof PinInfo) {
                // A pin's colour follows its parent channel; if the parent holds something other
                // than a ChannelInfo, the foreground is left as it was.
                Object pdata = ((NodeModel) element).parent.getData();
                if (pdata instanceof ChannelInfo) {
                    if (((ChannelInfo) pdata).getChannelOption().equals(ConfigOption.UNUSED)) {
                        cell.setForeground(unusedColor);
                    } else {
                        cell.setForeground(usedColor);
                    }
                }
                // A pin whose port is listed among the view's conflict pins shows the view's
                // conflict icon in place of the normal pin icon.
                if (view.getConflictPins().contains(((PinInfo) data).getPinPort())){
                    cell.setImage(view.conflictImg);
                }
                else {
                    cell.setImage(pinImg);
                }
            }
        }
    }

    private class ValueColumnLabelProvider extends ColumnLabelProvider {
        @Override
        public String getText(Object element) {
            String output = "";

            Object data = ((NodeModel) element).getData();
            if (data instanceof PinInfo) {
                // Pins with an empty port array show an empty string instead of a port name.
                if (((PinInfo) data).getPortArray().length > 0) {
                    output = ((PinInfo) data).getPinPort();
                }
            }
            return output;
        }

        @Override
        public Image getImage(Object element) {
            Object data = ((NodeModel) element).getData();
            // Channels have no text, only an image: unchecked when UNUSED, and checked for every
            // other option.
            if (data instanceof ChannelInfo) {
                if (((ChannelInfo) data).getChannelOption().equals(ConfigOption.UNUSED)) {
                    return uncheckedImg;
                } else {
                    return checkedImg;
                }
            } else {
                return null;
            }

        }

        @Override
        public void update(ViewerCell cell) {
            // Greys pin rows under an UNUSED channel the same way as the option column does, but
            // leaves this column's image unchanged.
            super.update(cell);
            Object element = cell.getElement();
            Object data = ((NodeModel) element).getData();
            if (data instanceof PinInfo) {
                Object pdata = ((NodeModel) element).parent.getData();
                if (pdata instanceof ChannelInfo) {
                    if (((ChannelInfo) pdata).getChannelOption().equals(ConfigOption.UNUSED)) {
                        cell.setForeground(unusedColor);
                    } else {
                        cell.setForeground(usedColor);
                    }
                }
            }
        }
    }

    /**
     * Channel values are Booleans (used or unused) and pin values are Integer indexes into the
     * pin's port array. Every change is pushed on to the conflict view.
     */
    private class ValueColEditingSupport extends EditingSupport {
        private final TreeViewer viewer;
        private AutoDropComboBoxCellEditor cbeditor;
        private CheckboxCellEditor ckeditor;
        /**
         * Placeholder list with a single empty entry, needed to build the combo editor before any
         * pin's real ports are known.
         */
        private String[] dummyItems = new String[] { "" };

        public ValueColEditingSupport(TreeViewer viewer) {
            super(viewer);
            this.viewer = viewer;

            // Both editors are created once and reused for every row; getCellEditor swaps the
            // combo's items for each pin.
            cbeditor = new AutoDropComboBoxCellEditor((Composite) viewer.getControl(), dummyItems, SWT.READ_ONLY);
            ckeditor = new CheckboxCellEditor((Composite) viewer.getControl(), SWT.CHECK | SWT.READ_ONLY);
        }

        @Override
        protected boolean canEdit(Object element) {
            // Starts as true, so rows whose data is not a peripheral, channel or pin count as
            // editable.
            boolean editable = true;
            Object data = ((NodeModel) element).getData();
            if (data instanceof PeripheralInfo) {
                editable = false;
            } else if (data instanceof ChannelInfo) {
                // FIXED channels cannot be toggled; any other option, including UNUSED, can be
                // switched.
                if (((ChannelInfo) data).getChannelOption().equals(ConfigOption.FIXED)) {
                    // editable = false for fixed channel
                    editable = false;
                } else {
                    // editable = true for optional channel
                    editable = true;
                }
            } else if (data instanceof PinInfo) {
                // editable = true only if the parent node is used
                Object pdata = ((NodeModel) element).parent.getData();
                // A pin whose parent is not a ChannelInfo keeps the default and stays editable.
                if (pdata instanceof ChannelInfo) {
                    if (((ChannelInfo) pdata).getChannelOption().equals(ConfigOption.UNUSED)) {
                        editable = false;
                    } else {
                        editable = true;
                    }
                }
            }
            return editable;
        }

        @Override
        protected CellEditor getCellEditor(Object element) {
            // Returns null for peripherals, for channels without an option array and for pins
            // without a port array.
            CellEditor editor = null;
            Object data = ((NodeModel) element).getData();
            if (data instanceof ChannelInfo) {
                if (((ChannelInfo) data).getChannelOptionArray() != null) {
                    // set editor for Channel row
                    editor = ckeditor;
                }
            } else if (data instanceof PinInfo) {
                if (((PinInfo) data).getPortArray() != null) {
                    // set editor for Pin row
                    editor = cbeditor;
                    ((ComboBoxCellEditor) editor).setItems(((PinInfo) data).getPortArray());
                }
            }
            return editor;
        }

        @Override
        protected Object getValue(Object element) {
            // Channel rows give a Boolean for the checkbox editor and pin rows an Integer for the
            // combo editor; any other row gives null.
            Object obj = null;
            Object data = ((NodeModel) element).getData();
            if (data instanceof ChannelInfo) {
                // is used or is unused; used = true, unused = false
                if (((ChannelInfo) data).getChannelOption().equals(ConfigOption.UNUSED)) {
                    obj = false;
                } else {
                    obj = true;
                }
            } else if (data instanceof PinInfo) {
                obj = ((PinInfo) data).getSelectedIndex();
            }
            return obj;
        }

        @Override
        protected void setValue(Object element, Object value) {
            // A channel marked as used stores index 1 and an unused one stores index 0; a pin
            // stores the combo's chosen index as given.
            Integer index = 0;
            Object data = ((NodeModel) element).getData();
            if (data instanceof ChannelInfo) {
                if ((Boolean) value)
                    index = 1;
                ((ChannelInfo) data).setSelectedIndex(index);
            } else if (data instanceof PinInfo) {
                index = (Integer) value;
                ((PinInfo) data).setSelectedIndex(index);

            }
            // Redraws only the edited row's labels; sibling pin rows under a toggled channel keep
            // their old colours until the next refresh.
            viewer.update(element, null);

            // update conflict view
            view.filterComponent.updateConflicts();
            // The edit has already been written into the data and the conflicts recomputed before
            // the view is marked as having unsaved changes.
            view.setDirty(true);

        }
    }

    /**
     * Reapplies the width rule each time the tree is resized, so the option column absorbs all
     * extra width and the value column stays at 55.
     */
    private Listener resizeTree = new Listener() {
        public void handleEvent(Event event) {
            if (treeViewer.getTree().getClientArea().width > 55) {
                treeViewer.getTree().getColumn(1).setWidth(55);
                treeViewer.getTree().getColumn(0).setWidth(treeViewer.getTree().getClientArea().width - 55);
            }
        }
    };

}
