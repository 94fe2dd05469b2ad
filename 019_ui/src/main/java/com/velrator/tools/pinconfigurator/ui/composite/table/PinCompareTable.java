/*
 * Fills a three-column table that compares one item between a target configuration and the merge
 * configuration. The item is either every configuration of a peripheral component or a single
 * pin's comment. The second column shows the target value and the third the merge value. Rows
 * whose two values differ are drawn bold on a highlight background. Both update methods clear the
 * table first and pack the columns afterwards, so only the last item shown remains. The merge
 * configuration is fixed at construction, while the target is passed on each update.
 */
package com.velrator.tools.pinconfigurator.ui.composite.table;

import com.velrator.tools.pinconfigurator.model.setting.PinSetting;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.model.PeripheralComponent;
import com.velrator.tools.pinconfigurator.ui.international.Messages;

import java.util.Objects;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGBA;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Table comparing the current and the merging values of a component's configurations
 * or of a pin's comment.
 *
 */
public class PinCompareTable {
	
	/** Table show merge Pin Assignment information in Merge dialog */
	private Table table;
	private ModelWrapper modelWrapper;
	private PinConfig mergePinCfg;
	/**
	 * Background for rows whose two values differ, created on the calling thread's current
	 * Display.
	 */
	private final Color hightlightColor = new Color(Display.getCurrent(), new RGBA(252, 230, 230, 255));
	/**
	 * Drawn in the current-value column for configurations that are locked in the target.
	 */
	private final Image lockImage = ResourceManager.getPluginImage("com.velrator.tools.pinconfigurator.ui", "resources/ui/lock.gif");
	
	public PinCompareTable(Composite parent, ModelWrapper modelWrapper, PinConfig mergePinCfg) {
		this.modelWrapper = modelWrapper;
		this.mergePinCfg = mergePinCfg;
		table = new Table(parent, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		createTableColumns(new String[] {Messages.Configuration, Messages.Current_Value, Messages.Merging_Value});
	}
	
	private void createTableColumns(String[] colTitles) {
		for (String title : colTitles) {
			TableColumn column = new TableColumn(table, SWT.NONE);
			column.setText(title);
			column.pack();
		}
	}
	
	/**
	 * Lists the component-level configurations first, then each pin's configurations, one row per
	 * configuration.
	 */
	public void updateTableData(PeripheralComponent component, PinConfig mergeToPinCfg) {
		table.removeAll();
		
		for (FuncConfiguration conf : component.getConfigMap().values()) {
			createTableItem(conf, mergeToPinCfg);
		}
		
		for (FuncConfiguration conf : component.getPinMap().values().stream()
										.flatMap(funcPin -> funcPin.getConfMap().values().stream())
										.collect(Collectors.toList())) {
			createTableItem(conf, mergeToPinCfg);
		}
		
		for (int i = 0; i < table.getColumnCount(); i++) {
			table.getColumn(i).pack();
		}
	}
	
	/**
	 * Builds a single row. The first column names the pin's allocated functions joined with "/",
	 * or shows the not-assigned text when there are none.
	 */
	public void updateTableData(PinSetting setting, PinConfig mergeToPinCfg) {
		table.removeAll();
		TableItem item = new TableItem(table, SWT.NONE);
		StringBuilder sb = new StringBuilder();
		if (setting.getAllocatedFuncsIds().isEmpty()) {
			sb.append(Messages.Pins_NotAssigned);
		}
		setting.getAllocatedFuncsIds().forEach(function -> {
			sb.append(modelWrapper.getPinAllocator().getFuncInfo(setting.getPinNum(), function).getName());
			// No separator follows the function equal to the last allocated id, so ids A, B and C
			// give "A/B/C".
			if (!function.equals(setting.getAllocatedFuncsIds().toArray(new String[0])[setting.getAllocatedFuncsIds().size() - 1])) {
				sb.append("/");
			}
		});
		item.setText(0, sb.toString());
		// Converting null to "" lets the blank checks and the equals comparison below run on the
		// target value.
		String currentVal = Objects.toString(mergeToPinCfg.getPinModelSetting().getPinSetting(setting.getPinNum()).getComments(), "");
		String importVal = mergePinCfg.getPinModelSetting().getPinSetting(setting.getPinNum()).getComments();
		// A blank comment is shown as the empty placeholder. A null target comment counts as empty;
		// the merge comment is never null here.
		item.setText(1, (currentVal.isBlank() || currentVal.isEmpty()) ? Messages.Empty_Bracket_String : currentVal);
		item.setText(2, (importVal.isBlank() || importVal.isEmpty())? Messages.Empty_Bracket_String : importVal);
		// Highlight if value is different
		if (!currentVal.equals(importVal)) {
			// Bold form of the row's current font, built from its first FontData entry.
			FontData fontData = item.getFont().getFontData()[0];
			item.setFont(new Font(item.getDisplay(), new FontData(fontData.getName(), fontData.getHeight(), SWT.BOLD)));
			item.setBackground(hightlightColor);
			item.setForeground(item.getDisplay().getSystemColor(SWT.COLOR_BLACK));
		}
		for (int i = 0; i < table.getColumnCount(); i++) {
			table.getColumn(i).pack();
		}
	}
	
	/**
	 * Adds one row per configuration, using each configuration's display text for its current
	 * selection.
	 */
	private void createTableItem(FuncConfiguration conf, PinConfig mergeToPinCfg) {
		TableItem item = new TableItem(table, SWT.NONE);
		item.setChecked(true);
		item.setText(0, conf.getName());
		// The target value goes in column 1 and the merge value in column 2, matching the column
		// titles.
		String mergeToValue = mergeToPinCfg.getPinfuncModelSetting().getcurrentSelectionDisplay(conf);
		String mergeValue = mergePinCfg.getPinfuncModelSetting().getcurrentSelectionDisplay(conf);
		item.setText(1, mergeToValue);
		item.setText(2, mergeValue);
		// Highlight if value is different
		if (!mergeToValue.equals(mergeValue)) {
			FontData fontData = item.getFont().getFontData()[0];
			item.setFont(new Font(item.getDisplay(), new FontData(fontData.getName(), fontData.getHeight(), SWT.BOLD)));
			item.setBackground(hightlightColor);
			item.setForeground(item.getDisplay().getSystemColor(SWT.COLOR_BLACK));
		}
		// Draw locked icon on column 2(Current value) when target setting is locked
		if (mergeToPinCfg.getPinfuncModelSetting().getFuncPinSetting(conf.getId()) != null
				&& mergeToPinCfg.getPinfuncModelSetting().getFuncPinSetting(conf.getId()).isLocked()) {
			item.setImage(1, lockImage);
		}
	}

	/**
	 * Exposes the widget so that callers can lay it out.
	 */
	public Table getTable() {
		return table;
	}
}
