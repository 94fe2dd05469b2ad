/*
 * Combines an editable combo, pre-filled with earlier address entries, with a button that opens a
 * symbol selection dialog over the given symbol list. The constructor stores both lists before
 * building the widgets, because building reads them. A symbol chosen with OK replaces the combo
 * text. Callers read the result back as plain text, whether it was typed, picked from history or
 * set from a symbol.
 */
package com.velrator.tools.optimizationassistant.views;

import java.util.List;

import org.eclipse.cdt.utils.debug.tools.DebugSym;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class OAAddressComposite extends Composite {

	private Combo cmbAddress;
	private Button btnSymbols;
	private List<DebugSym> symbolList;
	private List<String> historyList;

	public OAAddressComposite(Composite parent, int style, 
			List<DebugSym> symbolList, List<String> historyList) {

		super(parent, style);
		
		// Zero margins let the combo and button line up with neighbouring controls in the parent's
		// layout.
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		this.setLayout(gridLayout);
		
		this.symbolList = symbolList;
		this.historyList = historyList;
		this.createContents(this);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		cmbAddress.setEnabled(enabled);
		btnSymbols.setEnabled(enabled);
	}
	
	public void setText(String matchingSymbolName) {
		cmbAddress.setText(matchingSymbolName);		
	}
		
	/***********************************************************
	 * equals combo.select(integer)
	 * 
	 ***********************************************************/
	public void setSelectedItem(String addressItem) {
		// Only values present in the list passed to the constructor are applied; anything else
		// leaves the combo text unchanged.
		if (this.historyList.contains(addressItem)) {
			cmbAddress.setText(addressItem);
		}		
	}
	
	/*****************************************************************************
	 * equals cmbAddress.getText() 
	 * 
	 * @return String selected 
	 * 
	 *****************************************************************************/		
	public String getSelectedItem() {
		return cmbAddress.getText();
	}
	
	/**
	 * Returns <code>true</code> if the combo's history list is empty, otherwise <code>false</code>. 
	 * @return  <code>true<code> if the combo's history list is empty, otherwise <code>false</code>
	 */
	public boolean isHistoryListEmpty() {
		boolean result = true;
		// Also returns true when the combo has not been created yet, and it counts the combo's
		// items rather than the stored list.
		if (this.cmbAddress != null && this.cmbAddress.getItemCount() != 0) {
			result = false;
		}
		return result;
	}
		
	private void createContents(Composite parent) {

		cmbAddress = new Combo(parent, SWT.BORDER);
		
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		cmbAddress.setLayoutData(gridData);
		// The items are copied from the history list at creation, so later changes to that list do
		// not reach the combo.
		cmbAddress.setItems(historyList.toArray(new String[0]));

		btnSymbols = new Button(parent, SWT.NONE);
		gridData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		// Gives the button the combo's preferred height so the two controls sit level in the row.
		gridData.heightHint = cmbAddress.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
		btnSymbols.setLayoutData(gridData);
		btnSymbols.setText(Messages.OAAddressComposite_SymbolsButtonLabel);
		btnSymbols.setEnabled(true);
		btnSymbols.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				doSymbolDialog();
			}
		});
	}
	
	/**
	 * Selecting a Symbol from the Symbol Dialog.
	 */
	private void doSymbolDialog() {
		OASymbolDialog dlg = new OASymbolDialog(this.getShell(), symbolList);
		// Cancel, or OK with no row selected, leaves the current text as it is, because the dialog
		// then yields a null name.
		if (dlg.open() == Window.OK) {
			String symbolName = dlg.getSymbolDisplayName();
			if (symbolName != null && !symbolName.isEmpty()) {
				setText(symbolName);
			}
		}
	}
}
