/*
 * Fills the link column of the pin tree. A linked pin shows a formatted connection description,
 * and a bound combo item shows the pin it refers to, qualified by its peripheral when the two
 * names differ. Every other element gets empty text. The rule for a linked pin matches
 * ComponentContentProvider.getChildren, so the rows that expand into bound items are the rows that
 * carry the description.
 */
package com.velrator.tools.pinconfigurator.ui.view.tree.provider;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfigurationSetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncPin;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncSharedComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.PeripheralComponent;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.PinfuncModelSetting;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;
import com.velrator.tools.pinconfigurator.ui.international.Messages;

import java.text.MessageFormat;
import java.util.Set;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class ComponentLinkLabelProvider extends ColumnLabelProvider {
	private FuncModelInfo funcModelInfo;


	public ComponentLinkLabelProvider(FuncModelInfo funcModelInfo) {
		this.funcModelInfo = funcModelInfo;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof FuncPin) {
			FuncPin funcPin = (FuncPin) element;
			FuncConfiguration config = funcPin.getConfMap().get(funcPin.getId());
			PinConfigurationSetting funcConfigSetting = PinConfigurator.getInstance(funcModelInfo).getModelWrapper()
					.getPinConfigSet();
			PinfuncModelSetting funcModelSetting = funcConfigSetting.getFuncModelSetting();
			// A pin with no current selection gets empty text.
			if (funcModelSetting.getcurrentSelectionItem(config) == null) {
				return "";
			}
			Set<FuncComboItem> bindedComboItems = funcModelSetting.getcurrentSelectionItem(config).getKey()
					.getBindedComboItems();
			// For example, a selection bound to two plain items gives the description; a single
			// bound item, or any shared item, falls through to empty text.
			if (bindedComboItems.size() > 1 && bindedComboItems.stream().noneMatch(FuncSharedComboItem.class::isInstance)) {
				return MessageFormat.format(Messages.Pins_ConnectionDescription, ((FuncPin) element).getName());
			}
		} else if (element instanceof FuncComboItem) {
			FuncComboItem item = (FuncComboItem) element;
			return getLinkText(item);
		}
		
		return "";
	}

	/**
	 * A pin named like its peripheral shows its name alone. For example, a pin UART0 in peripheral
	 * UART0 gives "UART0", while a pin TX in UART0 gives "UART0.TX".
	 */
	private String getLinkText(FuncComboItem referItem) {

		FuncConfiguration referConfiguration = referItem.getConfiguration();
		if (referConfiguration.getPinFunction() != null) {
			FuncPin referPin = referConfiguration.getPinFunction();
			PeripheralComponent referPeripheral = referPin.getParent();
			if (referPin.getName().equals(referPeripheral.getName())) {
				// same
				return referPin.getName();
			} else {
				// different
				return referPeripheral.getName() + "." + referPin.getName();
			}
		} else {
			// Configurations that have no pin function give empty text.
			return "";
		}
	}
}
