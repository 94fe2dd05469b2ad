/*
 * Answers IPinInfoProvider queries by reading the PinConfigurator registered for the key given at
 * construction, fetching that instance afresh on each call. Most queries return an empty list or
 * null when no instance is registered. Ports, peripherals, pins and alternate functions come back
 * as small Info snapshots that hold an id and a name. A port counts as locked when one of its
 * non-fixed pins has an alternate function in the first active pin configuration. In non-secure
 * mode without the multicore flag, that function or one of its bound items must also be secured.
 * getModifiedSecurePortInfo narrows locked ports to those whose current selection reports
 * SECURE_PIN_IS_MODIFIED.
 */
package com.velrator.tools.pinconfigurator.api.internal;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.api.IAltInfo;
import com.velrator.tools.pinconfigurator.api.IPeripheralInfo;
import com.velrator.tools.pinconfigurator.api.IPinConfigurationInfo;
import com.velrator.tools.pinconfigurator.api.IPinInfo;
import com.velrator.tools.pinconfigurator.api.IPinInfoProvider;
import com.velrator.tools.pinconfigurator.api.IPinReport;
import com.velrator.tools.pinconfigurator.api.IPortInfo;
import com.velrator.tools.pinconfigurator.api.internal.secure.ISecurePinSupport;
import com.velrator.tools.pinconfigurator.api.internal.secure.SecureType;
import com.velrator.tools.pinconfigurator.model.info.ProjectInfo;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumAltType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumComponentType;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfigurationSetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.model.PeripheralComponent;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.FuncComboItemSetting;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;
import com.velrator.tools.pinconfigurator.util.EnumErrorType;
import com.velrator.tools.pinconfigurator.util.PinSecureUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.Adapters;

public  class PinInfoProvider implements IPinInfoProvider{
	/* FieldConditioner Definition*/
	private static class FieldConditioner {
		/**
		 * Empty values become "-", and line breaks in the port capability column are joined with
		 * "; ". A value containing whitespace is wrapped in double quotes unless it already starts
		 * and ends with one, so "PA0 PA1" becomes "\"PA0 PA1\"" while "PA0" is returned unchanged.
		 */
		public static String condition(String field, String value) {
			if(value.isEmpty()) {
				return "-";
			}
			if(field.equals(IPinReport.PORT_CAP_COLUMN)) {
				value = value.replaceAll("\\R", "; ");
			}
			if(value.matches("(.*\\s+.*)+")) {
				if (!value.startsWith("\"") || !value.endsWith("\"")) {
					return "\"" + value + "\"";
				}
			}
			return value;
		}
	}

	/**
	 * Read once when the class loads and shared by every instance.
	 */
	private static final boolean MULTICORE_ENABLED;
	/**
	 * Identifies which PinConfigurator instance every query looks up.
	 */
	private Object key = null;
	static {
		// Defaults to true when the property is unset; only the exact, case-sensitive text "true"
		// enables it, so "TRUE" disables it.
		String prop = System.getProperty("com.velrator.cdt.ddsc.enableMulticore", Boolean.TRUE.toString());
		MULTICORE_ENABLED = Boolean.TRUE.toString().equals(prop);
	}

	public PinInfoProvider(Object key) {
		super();
		this.key = key;
	}
	
	/**
	 * Base holder for the id and name that every snapshot class reports.
	 */
	private class Info{
		protected String id;
		protected String name;
		public Info(String id,String name) {
			this.id=id;
			this.name=name;
		}
		
		public String getId(){
			return this.id;
		}
		
		public String getName() {
			return this.name;
		}
	}
	
	
	private class PortInfo extends Info implements IPortInfo {
		public PortInfo(String id,String name) {
			super(id,name);
		}
		
		@Override
		public String getPort(){
			// Matches the whole component name against the allocator model's port format and
			// returns its second capture group, or "" when the name does not match; the
			// configurator is looked up live on each call.
			Matcher matcher = PinConfigurator.getInstance(key).getModelWrapper().getPinAllocator()
					.getModelInfo().getPortFormat().matcher(this.name);
			if(matcher.matches()) {
				return matcher.group(2);
			}
			return "";
		}
	}
	
	private class PeripheralInfo extends Info implements IPeripheralInfo{
		public PeripheralInfo(String id,String name) {
			super(id,name);
		}
	}
	
	private class PinInfo extends Info implements IPinInfo{
		/**
		 * Copied from the pin configuration's isLockedAlways when created; fixed pins are ignored
		 * when deciding whether a port is locked.
		 */
		private boolean isFixed;
		public PinInfo(String id,String name,boolean isFixed) {
			super(id,name);
			this.isFixed=isFixed;
		}
		
		@Override
		public boolean isFixedConnection() {
			return this.isFixed;
		}
	}
	
	private class AltInfo extends Info implements IAltInfo{
		private boolean isFixed;
		
		public AltInfo(String id,String name,boolean isFixed) {
			super(id,name);
			this.isFixed=isFixed;
		}
		
		@Override
		public boolean isFixedConnection() {
			return this.isFixed;
		}
	}

	@Override
	public List<IPortInfo> getSecurePortInfo(){
		return getLockedPortInfo();
	}

	@Override
	public List<IPortInfo> getModifiedSecurePortInfo() {
		List<IPortInfo> infos = new ArrayList<IPortInfo>();
		final PinConfigurator pincfg = PinConfigurator.getInstance(key);
		if(pincfg == null) {
			return infos;
		}
		/* Modified secure ports */
		final FuncModelInfo modelInfo = pincfg.getModelWrapper().getFuncModelInfo();
		final PinConfigurationSetting configSetting = pincfg.getModelWrapper().getPinConfigSet();
		// Each locked port's id is used as a function configuration id, and ports that have no
		// such configuration are skipped.
		for (IPortInfo info : getLockedPortInfo()) {
			FuncConfiguration config = modelInfo.getConfiguration(info.getId());
			if(config != null) {
				// The value side of the current selection pair is the item setting, whose problem
				// list carries the modified flag.
				boolean isModified = configSetting.getFuncModelSetting()
						.getcurrentSelectionItem(config)
						.getValue()
						.getPinProblems()
						.contains(EnumErrorType.SECURE_PIN_IS_MODIFIED);
				if(isModified) {
					infos.add(info);
				}
			}
			pincfg.getModelWrapper().getFuncModelInfo().getConfiguration(info.getId());
		}
		return infos;
	}
	

	@Override
	public List<IPortInfo> getLockedPortInfo(){
		final PinConfigurator pincfg = PinConfigurator.getInstance(key);
		
		// Uses the first active pin configuration, not the selected one; when none is active, no
		// port is locked.
		PinConfig config = pincfg.getModelWrapper().getPinConfigSet().getPinConfigs().stream().filter(PinConfig::getActive)
				.findFirst().orElse(null);
		if(config==null) {
			return Collections.emptyList();
		}
		
		ISecurePinSupport support = pincfg.getAdapter(ISecurePinSupport.class);
		FuncModelInfo funcModelInfo =pincfg.getModelWrapper().getFuncModelInfo();
		// The multicore check is tested before NON_SECURE, so while the flag is on, every port
		// with an assigned alternate counts, whatever the security of its items.
		if ((support.getSecurity() == SecureType.SECURE) || MULTICORE_ENABLED) {
			return getPortInfo().stream()
						.filter(port -> getPinInfo(port.getId()).stream()
										.filter(pin -> !pin.isFixedConnection())
										.map(pin -> getAltInfo(pin.getId(), config.getName()))
										.filter(Objects::nonNull)
										.count() > 0)
						.collect(Collectors.toCollection(ArrayList::new));
		} else if (support.getSecurity() == SecureType.NON_SECURE) {
			// For each assigned alternate, its combo item and that item's bound items are checked,
			// and the port qualifies as soon as any of them is secured.
			return getPortInfo().stream()
						.filter(port -> getPinInfo(port.getId()).stream()
										.filter(pin -> !pin.isFixedConnection())
										.map(pin -> getAltInfo(pin.getId(), config.getName()))
										.filter(Objects::nonNull)
										.flatMap(alt -> Stream.concat(Stream.of(funcModelInfo.getComboItem(alt.getId())), 
																			funcModelInfo.getComboItem(alt.getId()).getBindedComboItems().stream())
												)
										.filter(comboItem -> support.isSecured(comboItem.getId()))
										.count() > 0)
						.collect(Collectors.toCollection(ArrayList::new));
		} else {
			// Any other security type yields no locked ports.
			return Collections.emptyList();
		}
	}

	@Override
	public List<IPortInfo> getPortInfo(){
		List<IPortInfo> info = new ArrayList<IPortInfo>();
				
		final PinConfigurator pincfg = PinConfigurator.getInstance(key);
		if(pincfg==null) {
			return info;
		}
		pincfg.getModelWrapper().getFuncModelInfo().getComponentMap().forEach((id,component)->{
			// Components with no pin numbers in the allocator model are skipped; the remaining
			// configurable PORT components are kept in component-map order.
			if(pincfg.getModelWrapper().getPinAllocator().getModelInfo().getPinNum(component.getId()).isEmpty()) return;
			if(component.isConfigurable()) {
				if(EnumComponentType.PORT.equals(component.getType())) {
					info.add(new PortInfo(id,component.getName()));
				}
			}
			
		});
				
		return info;
	}

	@Override
	public List<IPeripheralInfo> getPeripheralInfo(){
		List<IPeripheralInfo> info = new ArrayList<IPeripheralInfo>();
		
		final PinConfigurator pincfg = PinConfigurator.getInstance(key);
		if(pincfg==null) {
			return info;
		}
		// Same filter as getPortInfo but for PERIPHERAL components, and without the pin-number
		// check.
		pincfg.getModelWrapper().getFuncModelInfo().getComponentMap().forEach((id,component)->{
			if(component.isConfigurable()) {
				if(EnumComponentType.PERIPHERAL.equals(component.getType())) {
					info.add(new PeripheralInfo(id,component.getName()));
				}
			}
		});
		
		return info;
	}

	@Override
	public List<IPinInfo> getPinInfo(String peripheralId){
		List<IPinInfo> info = new ArrayList<IPinInfo>();
		
		final PinConfigurator pincfg = PinConfigurator.getInstance(key);
		if(pincfg==null) {
			return info;
		}
		
		PeripheralComponent component=pincfg.getModelWrapper().getFuncModelInfo().getComponentMap().get(peripheralId);
		if(component==null) {
			return info;
		}
		
		component.getPinMap().values().forEach(pin->{
			info.add(new PinInfo(pin.getId(),pin.getName(),pin.getConfMap().get(pin.getId()).isLockedAlways()));
		});
		
		return info;
	}

	@Override
	public List<IPinConfigurationInfo> getPinConfigurationInfo() {
		final PinConfigurator pincfg = PinConfigurator.getInstance(key);
		if(pincfg==null) {
			return Collections.emptyList();
		}
		
		// Each PinConfigurationInfo copies name, symbol and the active and selected flags at call
		// time, so later changes to a PinConfig do not show in it.
		return pincfg.getModelWrapper().getPinConfigSet().getPinConfigs().stream()
		.map(config->new PinConfigurationInfo(config))
		.collect(Collectors.toList());
	}
	
	private class PinConfigurationInfo implements IPinConfigurationInfo{
		
		private String name;
		
		private String symbol;
		
		private boolean active;
		
		private boolean selected;
		
		public PinConfigurationInfo(PinConfig pinConfig) {
			this.name=pinConfig.getName();
			this.symbol=pinConfig.getSymbol();
			this.active=pinConfig.getActive();
			this.selected=pinConfig.isSelected();
		}

		@Override
		public String getSymbol() {
			return symbol;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public boolean isActive() {
			return active;
		}

		@Override
		public boolean isSelected() {
			return selected;
		}
		
	}

	@Override
	public IAltInfo getAltInfo(String pinId) {
		final PinConfigurator pincfg = PinConfigurator.getInstance(key);
		if(pincfg==null) {
			return null;
		}
		// Resolves against the currently selected pin configuration.
		return getAltInfo(pinId, pincfg.getModelWrapper().getPinConfigSet().getSelectedPinConfig().getName());
	}	
	
	@Override
	public IAltInfo getAltInfo(String pinId, String pinCfgName) {
		final PinConfigurator pincfg = PinConfigurator.getInstance(key);
		if(pincfg==null) {
			return null;
		}
		FuncModelInfo funcModelInfo = pincfg.getModelWrapper().getFuncModelInfo();
		FuncConfiguration config = funcModelInfo.getConfiguration(pinId);
		PinConfig pinConfig = pincfg.getModelWrapper().getPinConfigSet().getPinConfig(pinCfgName);
		if(config != null && pinConfig != null) {
			Pair<FuncComboItem, FuncComboItemSetting> items = pinConfig.getPinfuncModelSetting().getcurrentSelectionItem(config);
			if(items == null) {
				return null;
			}
			final FuncComboItem item = items.getKey();
			final boolean isEditable = funcModelInfo.judgeEditableConfiguration(config , pinConfig.getName());
			if(isEditable || !EnumAltType.NONE.equals(item.getType())) {
				final ProjectInfo projectInfo = pincfg.getModelWrapper().getPinAllocator().getModelInfo().getProjectInfo();
				// The secure support is adapted from the configurator registered for the function
				// model info.
				final ISecurePinSupport secureSupport =  Adapters.adapt(com.velrator.tools.pinconfigurator.PinConfigurator.getInstance(pincfg.getModelWrapper().getFuncModelInfo()), ISecurePinSupport.class);
				if(!PinSecureUtil.isSettingBelongsToCurrentProject(projectInfo, secureSupport,
				        pinConfig, item)) {
					return null;
				}
				// Reports the selected combo item's id and name, with the fixed flag taken from
				// the configuration.
				return new AltInfo(item.getId(), item.getName(), config.isLockedAlways());
			}
		}
		return null;
	}
	
	/**
	 * Get pin report information of specific pin configuration.
	 * @param pinCfgName The name of pin configuration
	 * @return A list of pin report
	 */
	@Override
	public List<IPinReport> getPinSettingInfo(String pinCfgName) {
		PinConfig pinCfg = PinConfigurator.getInstance(key).getModelWrapper().getPinConfigSet().getPinConfig(pinCfgName);
		if(pinCfg != null) {
			List<IPinReport> reports = pinCfg.getPinfuncModelSetting().getPinSettingInfo();
			// Every column of every report is rewritten through FieldConditioner before the list
			// is returned; the cast requires the setting to produce PinReport instances.
			reports.forEach(item -> {
				for (String field : IPinReport.getAllColumns()) {
					String newValue = FieldConditioner.condition(field, item.getFieldValue(field));
					((PinReport)item).setFieldValue(field, newValue);
				}
			});
			return reports;
		}
		return Collections.emptyList();
	}
	
	@Override
	public List<IPeripheralInfo> getAssignedPeripheralInfo(String pinCfgName){
		List<IPeripheralInfo> info = new ArrayList<IPeripheralInfo>();
		final PinConfigurator pincfg = PinConfigurator.getInstance(key);
		if(pincfg==null) {
			return info;
		}
		PinConfig pinCfg = pincfg.getModelWrapper().getPinConfigSet().getPinConfig(pinCfgName);
		if(pinCfg==null) {
			return info;
		}
		pincfg.getModelWrapper().getFuncModelInfo().getComponentMap().forEach((id,component)->{
			if(component.isConfigurable()) {
				// A configurable component is listed when the pin configuration's setting reports
				// it in use; an unknown configuration name gives an empty list.
				if(pinCfg.getPinfuncModelSetting().isUsingComponent(component, false)) {
					info.add(new PeripheralInfo(id,component.getName()));
				}
			}
		});
		return info;
	}
}
