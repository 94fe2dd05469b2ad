/*
 * Supplies the text, colours, fonts, images and tooltips for one column of the component tree. It
 * chooses its behaviour from whether the component the supplier currently returns is a
 * CombinedComponent. For combined components, font, background and image come from the JFace
 * defaults, and the foreground marks rows that cannot be edited in dark yellow. In every other
 * case these calls go to the wrapped base provider. Text for combined properties and
 * configurations is read from a CombinedFuncSetting built over the same FuncModelInfo. Tooltips
 * are built only for FuncPin rows on secured ports, using the PinConfigurator instance for that
 * model.
 */
package com.velrator.tools.pinconfigurator.ui.view.tree.provider;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.allocator.PinAllocator;
import com.velrator.tools.pinconfigurator.api.ISecurePinInfo;
import com.velrator.tools.pinconfigurator.api.internal.secure.SecurePinSupport;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumComponentType;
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
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

public class CombinedComponentValueProvider extends ColumnLabelProvider {
	/**
	 * Queried on every call rather than cached, so the choice between combined and base rendering
	 * follows whichever component the view is showing at that moment.
	 */
	private Supplier<PeripheralComponent> componentSupplier;
	private FuncModelInfo funcModelInfo;
	private ColumnLabelProvider baseProvider;
	private CombinedFuncSetting combinedSettings;

	public CombinedComponentValueProvider(Supplier<PeripheralComponent> componentSupplier, FuncModelInfo funcModelInfo,
			ColumnLabelProvider baseProvider) {
		this.componentSupplier = componentSupplier;
		this.funcModelInfo = funcModelInfo;
		this.baseProvider = baseProvider;
		// Built once per provider and shared by getText and getCombinedForeground, so both read
		// combined values through the same settings object.
		this.combinedSettings = new CombinedFuncSetting(funcModelInfo);
	}

	@Override
	public Font getFont(Object element) {
		if (componentSupplier.get() instanceof CombinedComponent) {
			return super.getFont(element);
		}
		return baseProvider.getFont(element);
	}

	@Override
	public Color getBackground(Object element) {
		if (componentSupplier.get() instanceof CombinedComponent) {
			return super.getBackground(element);
		}
		return baseProvider.getBackground(element);
	}

	@Override
	public Color getForeground(Object element) {
		if (componentSupplier.get() instanceof CombinedComponent) {
			return getCombinedForeground(element);
		}
		return baseProvider.getForeground(element);
	}

	/**
	 * A combined configuration keeps the default foreground only when every linked configuration
	 * is editable, the combined configuration is not temporarily locked, and it has at least one
	 * common option; otherwise it turns dark yellow. A FuncPin gets null, which is the viewer's
	 * default colour, when its own configuration is editable.
	 */
	private Color getCombinedForeground(Object element) {
		Display display = Display.getCurrent();
		if (element instanceof CombinedFuncConfiguration) {
			CombinedFuncConfiguration configuration = (CombinedFuncConfiguration) element;
			// With no linked configurations, allMatch yields true, so the colour then depends on
			// hasCommon alone.
			boolean allEditable = configuration.getLinkedConfigurations().stream()
					.allMatch(config -> funcModelInfo.judgeEditableConfiguration(config)
							&& !funcModelInfo.isConfigurationtTempLocked(configuration));
			boolean hasCommon = !combinedSettings.getCommonOptions(configuration).isEmpty();
			return allEditable && hasCommon ? super.getForeground(element) : display.getSystemColor(SWT.COLOR_DARK_YELLOW);
		} else if (element instanceof FuncPin) {
			FuncPin pin = (FuncPin) element;
			// A pin's own configuration is the entry in its conf map keyed by the pin's own id;
			// getToolTipText uses the same lookup.
			FuncConfiguration configuration = pin.getConfMap().get(pin.getId());
			return funcModelInfo.judgeEditableConfiguration(configuration) ? null
					: display.getSystemColor(SWT.COLOR_DARK_YELLOW);

		}
		return super.getForeground(element);
	}

	@Override
	public Image getImage(Object element) {
		// Checked before the component type, so pin images come from the base provider even inside
		// a combined component.
		if (element instanceof FuncPin) {
			return baseProvider.getImage(element);
		}
		if (componentSupplier.get() instanceof CombinedComponent) {
			return super.getImage(element);

		}
		return baseProvider.getImage(element);
	}

	@Override
	public String getText(Object element) {
		// Only combined properties and combined configurations are read from the combined
		// settings; every other element, in any component, takes its text from the base provider.
		if (element instanceof CombinedFuncProperty) {
			return combinedSettings.getPropertyValue(CombinedFuncProperty.class.cast(element));
		}
		if (element instanceof CombinedFuncConfiguration) {
			return combinedSettings.getConfiguration(CombinedFuncConfiguration.class.cast(element));
		}
		return baseProvider.getText(element);
	}

	@Override
	public String getToolTipText(Object element) {
		if (element instanceof FuncPin) {
			PinConfigurator pinConfigurator = PinConfigurator.getInstance(funcModelInfo);
			PinConfigurationSetting funcConfigSetting = pinConfigurator.getModelWrapper().getPinConfigSet();
			PinAllocator pinAllocator = pinConfigurator.getModelWrapper().getPinAllocator();
			FuncPin pin = (FuncPin) element;
			FuncConfiguration configuration = pin.getConfMap().get(pin.getId());
			FuncComboItem selectedItem = funcConfigSetting.getFuncModelSetting().getcurrentSelectionItem(configuration)
					.getKey();

			String deviceName = pinAllocator.getModelInfo().getDeviceInfo().getDevName();
			List<ISecurePinInfo> securePinInfos = pinConfigurator.getSecurePinInfos();
			// Stays empty when no secure pin entry matches, and the location text is then just the
			// device name. If several entries match by pin name or by selected item name, each
			// later match overwrites the earlier one, so the last one wins.
			String coreName = "";
			for (ISecurePinInfo securePinInfo : securePinInfos) {
				if (securePinInfo.getPinName().equals(pin.getName())
						|| securePinInfo.getPinName().equals(selectedItem.getName())) {
					coreName = securePinInfo.getDisplayCoreName();
				}
			}

			SecurePinSupport securePinSupport = PinConfigurator.getInstance(funcModelInfo)
					.getAdapter(SecurePinSupport.class);
			// Non-secured ports get no tooltip (null). On a secured port, a secured selected
			// function id gives the "assigned" message; any other selection gives the mismatch
			// message.
			if (securePinSupport.isSecuredPort(configuration.getId())) {
				if (PinSecureUtil.isFuncIdSecured(selectedItem.getId(), pinAllocator)) {
					return MessageFormat.format(Messages.Pins_Secure_Assigned, pin.getName(),
							deviceName + ("".equals(coreName) ? "" : " " + coreName));
				}

				return getSecureMismatchTooltip(configuration, pinConfigurator, funcConfigSetting, securePinSupport,
						deviceName, coreName);

			}

		}

		return null;
	}

	@Override
	public Point getToolTipShift(Object object) {
		// Offsets the tooltip five pixels right and down from the cursor.
		return new Point(5, 5);
	}

	@Override
	public int getToolTipDisplayDelayTime(Object object) {
		// The tooltip appears after 100 ms and stays for 5000 ms.
		return 100;
	}

	@Override
	public int getToolTipTimeDisplayed(Object object) {
		return 5000;
	}

	/**
	 * Builds the secure-mismatch text from a pin name and a function name. Either one stays empty
	 * when no matching combo item is found.
	 */
	private String getSecureMismatchTooltip(FuncConfiguration configuration, PinConfigurator pinConfigurator,
			PinConfigurationSetting funcConfigSetting, SecurePinSupport securePinSupport, String deviceName,
			String coreName) {
		String function = "";
		String pinName = "";
		// On the peripheral side, the function is the configuration's own name, and the pin comes
		// from the combo item stored for this configuration id in the secure pin settings.
		if (configuration.getComponentType() == EnumComponentType.PERIPHERAL) {
			function = configuration.getName();
			
			String secureSettingId = securePinSupport.getSecurePinSettings().get(configuration.getId());
			FuncComboItem secureComboItem = funcModelInfo.getComboItem(secureSettingId);
			if (secureComboItem != null) {
				pinName = secureComboItem.getName();
			}
		} else {
			// On the pin side, the pin is the configuration's name, and the function comes from
			// the secure item setting. A PORT item contributes its upper-cased id; any other item
			// contributes its configuration's name.
			pinName = configuration.getName();
			
			String secureSettingId = PinSecureUtil.getSecureItemSetting(configuration.getId(),
					funcConfigSetting.getFuncModelSetting());
			FuncComboItem secureComboItem = funcModelInfo.getComboItem(secureSettingId);
			if (secureComboItem != null) {
				if (secureComboItem.getConfiguration().getComponentType() == EnumComponentType.PORT) {
					function = secureComboItem.getId().toUpperCase(Locale.getDefault());
				} else {
					function = secureComboItem.getConfiguration().getName();	
				}	
			}
		}

		
		// A multicore id selects the warning message with three arguments. Otherwise the error
		// message is used, and the device-and-core label fills two of its four placeholders.
		boolean isMulticoreId = pinConfigurator.isMulticoreId();
		if (isMulticoreId) {
			return MessageFormat.format(Messages.Pins_SecurePins_Warning, pinName, function,
					deviceName + ("".equals(coreName) ? "" : " " + coreName));
		} else {
			String projectName = deviceName + ("".equals(coreName) ? "" : " " + coreName);
			return MessageFormat.format(Messages.Pins_SecurePins_Error, pinName, function, projectName, projectName);
		}
	}

}
