/*
 * Builds the dialog from the view's FilterComponent. The device combos are filled from the
 * FilterNode tree, each level found by the text chosen in the combo above it. Toolchain,
 * peripheral and application type copy their items and selection from the matching PseudoCombos.
 * Selection listeners refill the lower device combos in the order family, series, group, then
 * refresh the group warning. OK copies all six texts back into the filter.
 */
package com.velrator.tools.fitconfigurator.views;

import com.velrator.tools.fitconfigurator.Messages;
import com.velrator.tools.fitconfigurator.database.FilterNode;
import com.velrator.tools.fitconfigurator.database.PseudoCombo;
import com.velrator.tools.fitconfigurator.utils.PartNumberReader;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Lets the user narrow the module list by family, series and group (each list follows the choice
 * above it, from FilterComponent.rootNode), toolchain, peripheral and application type. OK writes
 * the choices into the filter component's combos.
 */
public class FiltersDialog extends Dialog {

	/**
	 * view supplies filterComponent and device, and the listeners read it on every call, so it
	 * must be valid for the dialog's whole life.
	 */
	private FITView view;
	private Combo family;
	private Combo series;
	private Combo group;
	private Combo toolchain;
	private Combo peripheral;
	private Combo appType;
	private ControlDecoration groupDecoration;

	public FiltersDialog(Shell parentShell, FITView view) {
		super(parentShell);
		this.view = view;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.FiltersDialog_0);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		FilterComponent filter = view.filterComponent;

		// The device combos get no source here; fillCombo fills them after all widgets exist.
		Group device = createGroup(area, Messages.FiltersDialog_1);
		family = createCombo(device, Messages.Common_Family, null);
		series = createCombo(device, Messages.Common_Series, null);
		group = createCombo(device, Messages.Common_Group, null);
		groupDecoration = new ControlDecoration(group, SWT.LEFT | SWT.TOP);
		groupDecoration.setDescriptionText(Messages.FiltersDialog_controlDecoration_descriptionText);
		groupDecoration.setImage(FieldDecorationRegistry.getDefault()
				.getFieldDecoration(FieldDecorationRegistry.DEC_WARNING).getImage());

		Group module = createGroup(area, Messages.FiltersDialog_2);
		toolchain = createCombo(module, Messages.Common_Toolchain, filter.pcomboToolchain);
		peripheral = createCombo(module, Messages.Common_labelPeripheral_text, filter.pcomboPeripheral);
		appType = createCombo(module, Messages.Common_labelAppType_text, filter.pcomboAppType);

		Label hint = new Label(area, SWT.WRAP);
		hint.setText(Messages.FiltersDialog_3);

		// The initial fill runs top-down, because the series lookup needs family's selection and
		// the group lookup needs both. Each combo starts on the filter's current text.
		fillCombo(family, filter.rootNode, filter.pcomboFamily.getText());
		fillCombo(series, selectedNode(filter.rootNode, family), filter.pcomboSeries.getText());
		fillCombo(group, selectedNode(selectedNode(filter.rootNode, family), series), filter.pcomboGroup.getText());
		updateDecoration();

		family.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A new family refills series, keeping its text if the new family offers it. Group
				// is then refilled from the series now selected, so the chain stays consistent.
				FilterNode familyNode = selectedNode(view.filterComponent.rootNode, family);
				fillCombo(series, familyNode, series.getText());
				fillCombo(group, selectedNode(familyNode, series), group.getText());
				updateDecoration();
			}
		});
		series.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A series change leaves family alone and only rebuilds group.
				fillCombo(group, selectedNode(selectedNode(view.filterComponent.rootNode, family), series), group.getText());
				updateDecoration();
			}
		});
		group.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateDecoration();
			}
		});
		return area;
	}

	@Override
	protected void okPressed() {
		FilterComponent filter = view.filterComponent;
		filter.pcomboFamily.setText(family.getText());
		filter.pcomboSeries.setText(series.getText());
		filter.pcomboGroup.setText(group.getText());
		filter.pcomboToolchain.setText(toolchain.getText());
		filter.pcomboPeripheral.setText(peripheral.getText());
		filter.pcomboAppType.setText(appType.getText());
		super.okPressed();
	}

	private Group createGroup(Composite parent, String text) {
		Group grp = new Group(parent, SWT.NONE);
		grp.setText(text);
		grp.setLayout(new GridLayout(2, false));
		grp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		return grp;
	}

	/**
	 * A combo with a label; a given PseudoCombo supplies its items and selection.
	 */
	private Combo createCombo(Composite parent, String label, PseudoCombo source) {
		new Label(parent, SWT.NONE).setText(label);
		Combo combo = new Combo(parent, SWT.READ_ONLY);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.widthHint = 160;
		gd.horizontalIndent = 8;
		combo.setLayoutData(gd);
		// With a source, items and selection are copied once at creation. SWT ignores an
		// out-of-range index, so a source with no selection leaves the combo empty.
		if (source != null) {
			combo.setItems(source.getItems());
			combo.select(source.getSelectedIndex());
		}
		return combo;
	}

	/**
	 * Offers the parent's children once each and keeps the given text if it is among them, else
	 * selects Any.
	 */
	private void fillCombo(Combo combo, FilterNode parent, String text) {
		// removeAll also clears the selection, so the combo ends empty unless a select below finds
		// an item.
		combo.removeAll();
		if (parent != null) {
			for (FilterNode node : parent.child) {
				// Children of one parent can share a label; indexOf keeps a single copy of each.
				if (combo.indexOf((String) node.getData()) < 0) {
					combo.add((String) node.getData());
				}
			}
		}
		int index = combo.indexOf(text);
		// For example, if family changes and the old series "X" is not among the new children,
		// indexOf gives -1 and Any is selected instead. If Any is not offered either, select(-1)
		// is ignored and the combo shows nothing.
		combo.select(index >= 0 ? index : combo.indexOf(view.filterComponent.STR_ANY));
	}

	/**
	 * Returns the first child whose label equals the combo's text. It returns null when the parent
	 * is null or nothing matches, and a null parent makes fillCombo offer no items.
	 */
	private FilterNode selectedNode(FilterNode parent, Combo combo) {
		if (parent != null) {
			for (FilterNode node : parent.child) {
				if (node.getData().equals(combo.getText())) {
					return node;
				}
			}
		}
		return null;
	}

	/**
	 * Warns when the chosen group is not the group of the project's device.
	 */
	private void updateDecoration() {
		// A read-only combo with no selection has empty text, which also hides the warning.
		String text = group.getText();
		if (text.isEmpty() || text.equals(view.filterComponent.STR_ANY)
				|| text.equals(PartNumberReader.getGroup(view.device))) {
			groupDecoration.hide();
		} else {
			groupDecoration.show();
		}
	}
}
