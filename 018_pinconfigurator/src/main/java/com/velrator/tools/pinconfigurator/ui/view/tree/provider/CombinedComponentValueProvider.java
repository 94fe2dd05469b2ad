/*
 * Renders the value column of the pin tree. When the supplier's current component is a
 * CombinedComponent, font, background and most images come from the default ColumnLabelProvider
 * and the foreground is computed here; otherwise these calls go to the wrapped base provider. Text
 * for combined configuration and property rows is read from a CombinedFuncSetting on the shared
 * FuncModelInfo, and all other text comes from the base provider. Pins whose selected function is
 * locked or secured also get a tooltip naming the secure domain, with a fixed shift and fixed
 * timing.
 */
package com.velrator.tools.pinconfigurator.ui.view.tree.provider;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.allocator.PinAllocator;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfigurationSetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.CombinedComponent;
import com.velrator.tools.pinconfigurator.pinfunc.model.CombinedComponent.CombinedFuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.model.CombinedComponent.CombinedFuncProperty;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncPin;
import com.velrator.tools.pinconfigurator.pinfunc.model.PeripheralComponent;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.CombinedFuncSetting;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;
import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.util.PinSecureUtil;

import java.text.MessageFormat;
import java.util.Map;
import java.util.function.Supplier;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

public class CombinedComponentValueProvider extends ColumnLabelProvider {

	/**
	 * The supplier is read on every call, so each branch follows whichever component is current at
	 * that moment.
	 */
	private Supplier<PeripheralComponent> componentSupplier;
	private FuncModelInfo funcModelInfo;
	private ColumnLabelProvider baseProvider;
	private CombinedFuncSetting combinedSettings;

	public CombinedComponentValueProvider(Supplier<PeripheralComponent> componentSupplier,
			FuncModelInfo funcModelInfo, ColumnLabelProvider baseProvider) {
		this.componentSupplier = componentSupplier;
		this.funcModelInfo = funcModelInfo;
		this.baseProvider = baseProvider;
		combinedSettings = new CombinedFuncSetting(funcModelInfo);
	}

	@Override
	public Font getFont(Object element) {
		if(componentSupplier.get() instanceof CombinedComponent) {
			return super.getFont(element);
		}
		return baseProvider.getFont(element);
	}


	@Override
	public Color getBackground(Object element) {
		if(componentSupplier.get() instanceof CombinedComponent) {
			return super.getBackground(element);
		}
		return baseProvider.getBackground(element);
	}

	@Override
	public Color getForeground(Object element) {
		if(componentSupplier.get() instanceof CombinedComponent) {
			return getCombinedForeground(element);
		}
		return baseProvider.getForeground(element);
	}

	private Color getCombinedForeground(Object element) {
		Display display = Display.getCurrent();

		if(element instanceof CombinedComponent.CombinedFuncConfiguration) {
			CombinedFuncConfiguration configuration = (CombinedFuncConfiguration) element;
			// A combined configuration is drawn in system color 8 unless all three conditions
			// hold: every linked configuration is judged editable, the combined configuration
			// itself is not temporarily locked, and common options exist.
			boolean allEditable = configuration.getLinkedConfigurations().stream().allMatch(config ->
						funcModelInfo.judgeEditableConfiguration(config) && !funcModelInfo.isConfigurationtTempLocked(configuration));
			boolean hasCommon = !combinedSettings.getCommonOptions(configuration).isEmpty();
			return allEditable && hasCommon ? super.getForeground(element) : display.getSystemColor(8);
		} else if (element instanceof FuncPin) {
			FuncPin pin = (FuncPin) element;
			// A pin's own configuration is looked up by the pin's id. An editable one returns
			// null, which keeps the default color; otherwise the dimmed color is used.
			FuncConfiguration configuration = pin.getConfMap().get(pin.getId());
			return funcModelInfo.judgeEditableConfiguration(configuration) ? null : display.getSystemColor(8);
		}
		return super.getForeground(element);
	}

	@Override
	public Image getImage(Object element) {
		// Pins always use the base provider's image, even under a combined component.
		if(element instanceof FuncPin) {
			return baseProvider.getImage(element);
		}
		if(componentSupplier.get() instanceof CombinedComponent) {
			return super.getImage(element);
		}
		return baseProvider.getImage(element);
	}

	@Override
	public String getText(Object element) {
		if(element instanceof CombinedComponent.CombinedFuncProperty) {
			// Combined rows show the same values that CombinedColumnEditingSupport reads and
			// writes through its own CombinedFuncSetting.
			return combinedSettings.getPropertyValue(CombinedFuncProperty.class.cast(element));
		}else if(element instanceof CombinedComponent.CombinedFuncConfiguration) {

			return combinedSettings.getConfiguration(CombinedFuncConfiguration.class.cast(element));
		}
		return baseProvider.getText(element);
	}

	/** ツールチップ表示文字列を取得する
	 * @param element ツールチップ表示を行うオブジェクト
	 * @return ツールチップの表示文字列を生成して返す。ツールチップを表示しない場合はnullを返す。
	 */
	@Override
    public String getToolTipText(Object element) {
		//CombinedModelでセキュアピンのツールチップ表示
		if(element instanceof FuncPin) {
			// The tooltip depends on the pin's current selection in the live configuration set.
			// Only a selection for which isLockedOrSecured returns 1 produces text; every other
			// element falls through to null, so no tooltip appears.
			PinConfigurator pinConfigurator = PinConfigurator.getInstance(funcModelInfo);
			PinConfigurationSetting funcConfigSetting = pinConfigurator.getModelWrapper().getPinConfigSet();
			PinAllocator pinAllocator = pinConfigurator.getModelWrapper().getPinAllocator();

			FuncPin pin = (FuncPin) element;
			FuncConfiguration configuration = (FuncConfiguration)pin.getConfMap().get(pin.getId());
			FuncComboItem selectedItem = (FuncComboItem) funcConfigSetting.getFuncModelSetting().getcurrentSelectionItem(configuration).getKey();
			if(PinSecureUtil.isLockedOrSecured(selectedItem.getId(), pinAllocator) == 1 ) {
				String deviceName = pinAllocator.getModelInfo().getDeviceInfo().getDevName();
				Map<String, String> securePinMap = pinConfigurator.getSecurePinMap();
				// The core name comes from the first secure-pin entry whose key equals either the
				// pin name or the selected function's name. It stays empty when none match.
				String coreName = "";
				for(Map.Entry<String, String> entry : securePinMap.entrySet()) {
					if(entry.getKey().equals(pin.getName()) || entry.getKey().equals(selectedItem.getName())) {
						coreName = entry.getValue();
						break;
					}
				}
				// For example, pin P0 on device D with core C reads "D C" in multicore mode and
				// "TrustZone Secure D C" otherwise. With no core name, no trailing space is added.
				boolean isMulticoreId = pinConfigurator.isMulticoreId();
				if(isMulticoreId) {
					return MessageFormat.format(Messages.Pins_SecurePinsTooltip, pin.getName(), deviceName +
							("".equals(coreName) ? "" : " " + coreName));
				}else {
					return MessageFormat.format(Messages.Pins_SecurePinsTooltip, pin.getName(), "TrustZone Secure " +
							deviceName +("".equals(coreName) ? "" : " " + coreName));
				}
			}
		}
        return null;
    }

	@Override
    public Point getToolTipShift(Object object) {
        // The tooltip is offset 5 pixels right and down from the cursor, appears after 100 ms, and
        // stays for 5000 ms.
        return new Point(5, 5);
    }

	@Override
    public int getToolTipDisplayDelayTime(Object object) {
        return 100;
    }

    @Override
    public int getToolTipTimeDisplayed(Object object) {
        return 5000;
    }

}
