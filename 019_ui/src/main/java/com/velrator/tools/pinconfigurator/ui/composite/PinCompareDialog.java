/*
 * Merges selected components of one pin configuration into another that the user picks. The
 * constructor keeps every target except the source itself, in the set's iteration order, which is
 * also the order of the combo entries. The combo index is used everywhere to look up the target in
 * mergeToPinCfgs. Selecting a component or comment setting in the left selection table redraws the
 * right comparison table. Changing the target rebuilds the selection table and clears the
 * comparison. OK merges the checked components and comment settings into the chosen target.
 */
package com.velrator.tools.pinconfigurator.ui.composite;

import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;
import com.velrator.tools.pinconfigurator.ui.composite.table.ComponentSelectionTable;
import com.velrator.tools.pinconfigurator.ui.composite.table.PinCompareTable;
import com.velrator.tools.pinconfigurator.ui.international.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class PinCompareDialog extends TitleAreaDialog {
	private ModelWrapper modelWrapper;
	private PinConfig mergePinCfg;
	private List<PinConfig> mergeToPinCfgs;
	/**
	 * Created empty in the constructor and exposed read-only by getUnMergeComponents.
	 */
	private List<String> unMergePinCfg;

	private Combo pinCfgCmb;
	private ComponentSelectionTable selectionTable;

	public PinCompareDialog(Shell parentShell, ModelWrapper modelWrapper, PinConfig mergePinCfg,
			Set<PinConfig> mergeToPinCfgs) {
		super(parentShell);
		setShellStyle(getShellStyle() | 0x100000 | SWT.MAX | SWT.RESIZE);
		this.modelWrapper = modelWrapper;
		this.mergePinCfg = mergePinCfg;
		this.mergeToPinCfgs = new ArrayList<>();
		// The test uses equals, so a target equal to the source is left out even when it is a
		// distinct instance.
		mergeToPinCfgs.forEach(pin -> { if (!pin.equals(mergePinCfg)) {
											this.mergeToPinCfgs.add(pin);
										}
		});
		this.unMergePinCfg = new LinkedList<>();
	}

	@Override
	public void create() {
		super.create();

		// With no source config the dialog closes right after creation, and create returns before
		// it sets a title.
		if (mergePinCfg == null) {
			close();
			return;
		}

		String title = MessageFormat.format(Messages.Compare_PinConfigurations_SubTitle,
				mergePinCfg.getName());
		setTitle(title);
		setMessage(Messages.Compare_PinConfigurations_Message, IMessageProvider.NONE);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Create overall composite;
		getShell().setText(Messages.Compare_PinConfigurations_Title);
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		GridLayout gdLayout = new GridLayout(1, false);
		gdLayout.marginWidth = 10;
		container.setLayout(gdLayout);

		// Add combo to select the target pin configuration
		Composite comboGrp = new Composite(container, SWT.NONE);
		GridLayout comboLayout = new GridLayout(2, false);
		comboGrp.setLayout(comboLayout);
		Label comboLabel = new Label(comboGrp, SWT.NONE);
		comboLabel.setText(Messages.Merge_Combo_Label);
		pinCfgCmb = new Combo(comboGrp, SWT.READ_ONLY);
		pinCfgCmb.setItems(mergeToPinCfgs.stream().map(PinConfig::getName).toArray(String[]::new));
		// Selects the first target; the selection table below reads this index when it is built.
		pinCfgCmb.select(0);

		Label instructionLabel = new Label(container, SWT.NONE);
		instructionLabel.setText(Messages.Merge_Compare_Table_Label);

		SashForm sashForm = new SashForm(container, SWT.NONE);

		GridData sashFormLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		// Zero size hints make the layout size the sash form from the space available rather than
		// from the tables' preferred size; fill and grab still let it grow.
		sashFormLayoutData.heightHint = 0;
		sashFormLayoutData.widthHint = 0;
		sashForm.setLayoutData(sashFormLayoutData);
		// Add left composite for component selection table
		Composite leftComposite = new Composite(sashForm, SWT.NONE);
		leftComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		leftComposite.setLayout(new FillLayout());

		selectionTable = new ComponentSelectionTable(leftComposite, modelWrapper, mergePinCfg,
				mergeToPinCfgs.get(pinCfgCmb.getSelectionIndex()));

		final PinCompareTable compareTable = new PinCompareTable(sashForm, modelWrapper, mergePinCfg);

		pinCfgCmb.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				selectionTable.updateSelectionTable(
						mergeToPinCfgs.get(pinCfgCmb.getSelectionIndex()));
				// The comparison still shows the previous target, so it is cleared until a
				// component is selected again.
				compareTable.getTable().removeAll();
			}
		});

		// The selection pane gets 5/14 of the width and the comparison gets 9/14.
		sashForm.setWeights(new int[] { 5, 9 });

		// Both listeners read the combo index when the event fires, so the comparison always uses
		// the current target.
		selectionTable.setComponentSelectionChangedListener((table, item, comp) ->
			compareTable.updateTableData(comp, mergeToPinCfgs.get(pinCfgCmb.getSelectionIndex())));

		selectionTable.setCommentSelectionChangedListener((table, item, comp) ->
			compareTable.updateTableData(comp, mergeToPinCfgs.get(pinCfgCmb.getSelectionIndex())));

		setHelpAvailable(false);

		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Cancel, not OK, is the default button, so pressing Enter does not merge.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, false);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, true);
	}

	public List<String> getUnMergeComponents() {
		return Collections.unmodifiableList(this.unMergePinCfg);
	}

	@Override
	protected void okPressed() {
		// Merges into the target selected at the moment OK is pressed, using the components and
		// comment settings checked in the selection table, before the dialog closes.
		mergeToPinCfgs.get(pinCfgCmb.getSelectionIndex()).merge(mergePinCfg,
				selectionTable.getSelectedComponent(), selectionTable.getSelectedCommentSettings());
		super.okPressed();
	}

	@Override
	protected Point getInitialSize() {
		// Dialog units scale with the dialog font, so 350 by 250 DLUs gives a starting size that
		// follows the system font.
		return new Point(convertHorizontalDLUsToPixels(350), convertVerticalDLUsToPixels(250));
	}
}
