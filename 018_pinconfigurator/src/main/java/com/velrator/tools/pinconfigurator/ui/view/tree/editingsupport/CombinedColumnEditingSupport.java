/*
 * Supplies the cell editors and values for a tree column. A combined component's configuration or
 * property row there stands for several linked model entries at once, and every other row is
 * handed unchanged to the wrapped ColumnTwoEditingSupport. A configuration row is edited through a
 * read-only combo, and the value exchanged with JFace is an index into the combo's items, so
 * getCellEditor must fill those items before getValue and setValue read them. A property row is
 * edited through a plain text editor. Reads and writes go through one CombinedFuncSetting built on
 * the shared FuncModelInfo.
 */
package com.velrator.tools.pinconfigurator.ui.view.tree.editingsupport;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.event.PinUpdateEvent;
import com.velrator.tools.pinconfigurator.pinfunc.model.CombinedComponent;
import com.velrator.tools.pinconfigurator.pinfunc.model.CombinedComponent.CombinedFuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.model.CombinedComponent.CombinedFuncProperty;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncProperty;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.CombinedFuncSetting;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class CombinedColumnEditingSupport extends EditingSupport {

	private FuncModelInfo funcModelInfo;
	private ColumnTwoEditingSupport baseEditingSupport;
	private CombinedFuncSetting combinedSettings;

	/**
	 * Both editors are created once and reused for every row. The combo's items are replaced on
	 * each getCellEditor call, so they match the configuration row most recently passed there.
	 */
	private AutoDropComboBoxCellEditor cbeditor;
	private TextCellEditor ctxteditor;

	public CombinedColumnEditingSupport(TreeViewer viewer, FuncModelInfo funcModelInfo, ColumnTwoEditingSupport baseEditingSupport) {
		super(viewer);

		this.funcModelInfo = funcModelInfo;
		this.baseEditingSupport = baseEditingSupport;

		combinedSettings = new CombinedFuncSetting(funcModelInfo);

		cbeditor = new AutoDropComboBoxCellEditor((Composite) viewer.getControl(), new String[0], SWT.READ_ONLY);
		ctxteditor = new TextCellEditor((Composite) viewer.getControl());

	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		if(element instanceof CombinedComponent.CombinedFuncConfiguration) {
			CombinedFuncConfiguration configuration = (CombinedFuncConfiguration) CombinedFuncConfiguration.class.cast(element);
			// The combo offers only what getCommonOptions returns for this combined configuration,
			// as a fresh array each time.
			Set<String> options = combinedSettings.getCommonOptions(configuration);
			cbeditor.setItems(options.toArray(i -> new String[i]));
			return cbeditor;
		}else if(element instanceof CombinedComponent.CombinedFuncProperty) {
			return ctxteditor;
		}
		return baseEditingSupport.getCellEditor(element);
	}

	@Override
	protected boolean canEdit(Object element) {
		if(element instanceof CombinedComponent.CombinedFuncConfiguration) {
			CombinedFuncConfiguration configuration = CombinedFuncConfiguration.class.cast(element);
			//複数のFuncConfigurationの内１つでも編集不可能だった場合手動での編集を禁止する。
			boolean allConfigurable = configuration.getLinkedConfigurations().stream().allMatch(config ->
							baseEditingSupport.canEdit(config));
			//コントロールの共通部分が存在しない場合、編集を不可能とする。
			boolean optionNoneEmpty = !combinedSettings.getCommonOptions(configuration).isEmpty();
			// Editing needs two things: every linked configuration must be editable in the base
			// support, and at least one common option must exist. An empty option set would leave
			// the combo with nothing to pick.
			if(allConfigurable && optionNoneEmpty) {
				return true;
			}

			return false;
		}else if(element instanceof CombinedComponent.CombinedFuncProperty) {
			// The editable flags of the linked properties are combined with AND through reduce.
			// When there are no linked properties, the Optional is empty and orElse makes the row
			// not editable.
			CombinedFuncProperty property = CombinedFuncProperty.class.cast(element);
			//複数のFuncPropertyの内１つでも編集不可能だった場合手動での編集を禁止する。
			return property.getLinkedProperties().stream().map(FuncProperty::isEditable).reduce((result1, result2) -> result1 && result2).orElse(false);
		}

		return baseEditingSupport.canEdit(element);
	}

	@Override
	protected Object getValue(Object element) {
		if(element instanceof CombinedComponent.CombinedFuncConfiguration) {
			// Maps the current combined value to its position in the combo items last set by
			// getCellEditor. It returns -1 when the text is not among them.
			String text = combinedSettings.getConfiguration((CombinedFuncConfiguration) CombinedFuncConfiguration.class.cast(element));
			String[] names = cbeditor.getItems();
			for (int i = 0; i < names.length; i++) {
				if(text.equals(names[i])) {
					return i;
				}
			}
			return  -1;
		}else if(element instanceof CombinedComponent.CombinedFuncProperty) {
			CombinedFuncProperty property = (CombinedFuncProperty) CombinedFuncProperty.class.cast(element);
			return combinedSettings.getPropertyValue(property);
		}
		return baseEditingSupport.getValue(element);
	}

	/**
	 * このメソッドは、ユーザによってComboBoxエディタ、テキストフィールドエディタなどが編集され、<br>
	 * フォーカスが失われたり、変更が決定されたタイミングで実行されます。
	 */
	@Override
	protected void setValue(Object element, Object value) {
		if(!(element instanceof CombinedFuncConfiguration) && !(element instanceof CombinedFuncProperty)) {
			baseEditingSupport.setValue(element, value);
			return;
		}

		// pins starts as an immutable empty set and is replaced only for configuration rows.
		// Together with changed, it decides whether any notification is sent.
		Set<String> pins = Collections.emptySet();
		boolean changed = false;
		if(CombinedFuncConfiguration.class.isInstance(element)) {
			// -1 is what getValue returns for a value outside the combo items, so nothing is
			// written when no item matches.
			if(Integer.parseInt(value.toString()) == -1) {
				return;
			}

			CombinedFuncConfiguration configuration = (CombinedFuncConfiguration) element;
			// The index is resolved against the current combo items, which is why getCellEditor
			// must have filled them for this same row. The pins returned by setConfiguration are
			// copied into a mutable set.
			String item = cbeditor.getItems()[Integer.parseInt(value.toString())];

			pins = new HashSet<String>();
			pins.addAll(combinedSettings.setConfiguration(configuration,item));
		}else if("<...>".equals(value)) {

		}else {
			// For a property row, a value of "<...>" skips this call and leaves changed false, so
			// no notice is sent. Otherwise setPropertyValue reports whether anything changed.
			changed = combinedSettings.setPropertyValue(CombinedFuncProperty.class.cast(element), value.toString());
		}


		// Notices go out in this order: model listeners, then the pin update event with the
		// touched pins (empty for property edits), then the dirty state, then the error state.
		if(!pins.isEmpty() || changed) {

			// Listenerに設定値が変更された旨のメッセージを送信
			funcModelInfo.runAllListeners();

			// 変更された旨をイベントバスに送信
			PinUpdateEvent.postEvent(PinConfigurator.getInstance(funcModelInfo), pins);

			// Dirty状態を変更
			PinConfigurator pincfg = PinConfigurator.getInstance(funcModelInfo);
			pincfg.notifyDirty();
			pincfg.notifyErrorChanged();
		}
	}

}
