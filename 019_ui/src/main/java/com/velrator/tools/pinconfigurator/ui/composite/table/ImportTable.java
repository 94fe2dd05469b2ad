/*
 * Keeps a map from pin configuration name to checked state and mirrors it in a checkable
 * multi-select table. The map is the source of truth: updatePinCfgData replaces all names and
 * marks them unchecked, the setters change values, and each of these rebuilds the table from the
 * map. A user check toggle writes to the map directly, and if the toggled row is among the
 * selected rows, its state is copied to all of them. The optional listener hears each user toggle
 * and each row created by a rebuild.
 */
package com.velrator.tools.pinconfigurator.ui.composite.table;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class ImportTable {
	private Table table;
	private IPinCfgCheckedChanged checkedChangeListener;
	/**
	 * Keyed by row text, so a name given twice gets one entry and one row. Row order follows
	 * HashMap iteration.
	 */
	private Map<String, Boolean> selectionMap;
	
	public ImportTable(Composite parent) {
		GridData gdtable = new GridData(8, 128, true, true, 2, 1);
		gdtable.horizontalAlignment = GridData.FILL;
		gdtable.verticalAlignment = GridData.FILL;
		selectionMap = new HashMap<>();
		table = new Table(parent, SWT.MULTI | SWT.CHECK | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		table.setLayoutData(gdtable);
		
		table.addListener(SWT.Selection, event -> {
			if (event.detail == SWT.CHECK) {
				Set<TableItem> selects = new HashSet<TableItem>(
						Arrays.stream(table.getSelection()).collect(Collectors.toSet()));
				TableItem item = (TableItem) event.item;
				selectionMap.put(item.getText(),  item.getChecked());
				// Bulk toggle: selecting rows A, B and C and checking B also checks A and C. A
				// toggle outside the selection changes only that row.
				if (selects.contains(item)) {
					selects.remove(item);
					for (TableItem titem : selects) {
						selectionMap.put(titem.getText(),  item.getChecked());
						titem.setChecked(item.getChecked());
					}
				}
				
				if (checkedChangeListener != null) {
					checkedChangeListener.checkedChange(table, item);
				}
			}
		});
	}
	
	public void setCheckedChangeListener(IPinCfgCheckedChanged checkedChangeListener) {
		this.checkedChangeListener = checkedChangeListener;
	}
	
	/**
	 * Recreates every row from the map and notifies the listener once for each row.
	 */
	public void updateTable() {
		table.removeAll();
		
		selectionMap.entrySet().forEach(selEntry -> {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(selEntry.getKey());
			item.setChecked(selEntry.getValue());
			
			if (checkedChangeListener != null) {
				checkedChangeListener.checkedChange(table, item);
			}
		});
	}
	
	public void updatePinCfgData(String[] pinConfigs) {
		selectionMap.clear();
		for (String pinCfg : pinConfigs)
		{
			selectionMap.put(pinCfg, false);
		}
		updateTable();
	}
	
	/**
	 * A name not in the map counts as unselected.
	 */
	public boolean isSelected(String pinCfgName) { 
		if (selectionMap.get(pinCfgName) != null) {
			return selectionMap.get(pinCfgName);
		} else {
			return false;
		}
	}
	
	/**
	 * A name not in the map is ignored rather than added.
	 */
	public void setSelect(String pinCfgName, boolean isSelect) {
		if (selectionMap.containsKey(pinCfgName)) {
			selectionMap.put(pinCfgName, isSelect);
			updateTable();
		}
	}
	
	public void setSelectForAll(boolean isSelect) {
		selectionMap.keySet().forEach(key -> {
			selectionMap.put(key, isSelect);
		});
		updateTable();
	}
	
	/**
	 * Also returns true when the map is empty.
	 */
	public boolean notHaveAnySelection() {
		for (boolean sel:selectionMap.values()) {
			if (sel)
				return false;
		}
		return true;
	}
	
	public interface IPinCfgCheckedChanged {
		public void checkedChange(Table table, TableItem item);
	}
}
