/*
 * Builds the nested map that code-generation templates read. The root holds a "components" list
 * with one entry per peripheral in the given template map, and each entry has its channel,
 * template file name and a "pins" list. The constructor creates those entries first. It then
 * passes every selected pin configuration, paired with every component of the function model, to
 * addPinModelData. That method turns each port component into a pin map with a port number and
 * register name/value pairs, and adds it to the pins list of the peripheral it serves. get hands
 * the finished root out read-only.
 */
package com.velrator.tools.pinconfigurator.code;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.api.IPeripheralChannelInfo;
import com.velrator.tools.pinconfigurator.api.internal.secure.ISecurePinSupport;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.RegisterSetting;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncSharedComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.PeripheralComponent;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.PinfuncModelSetting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.Adapters;

/**
 * Creates a data model for the Velrator conforming template.
 *
 */
public class REDataModel implements ICodeDataModel {

	/** The root data model */
	private Map<String, Object> root = new HashMap<String, Object>();

	/**
	 * Constructor for REDataModel.
	 * @param mw The model wrapper.
	 * @param reMap the reTemplateMap.
	 */
	public REDataModel(ModelWrapper mw, Map<String, List<IPeripheralChannelInfo>> reMap) {

		// Each pins list is also indexed by peripheral id so addPinModelData can fill it later; if
		// two peripherals share an id, only the last one's list receives pins.
		final List<Map<String, Object>> components = new ArrayList<>();
		root.put("components", components);
		final Map<String, List<Map<String, Object>>> peripheralPins = new HashMap<>();
		reMap.forEach((file, peripheralList) -> {
			peripheralList.forEach(peripheral -> {
				Map<String, Object> component = new HashMap<>();
				component.put("channel", peripheral.getChannel());
				component.put("template", file);
				List<Map<String, Object>> pins = new ArrayList<Map<String, Object>>();
				component.put("pins", pins);
				peripheralPins.put(peripheral.getId(), pins);
				components.add(component);
			});
		});
		// Pins from all selected pin configurations collect in the same lists, and unselected
		// configurations add nothing.
		mw.getPinConfigSet().getPinConfigs().forEach(pinCfg -> {
			if(pinCfg.isSelected() == false) return;
			mw.getFuncModelInfo().getComponentMap().values().forEach(component -> {
				addPinModelData(peripheralPins, component, pinCfg, mw);
			});
		});
	}

	/**
	 * called by the constructor
	 * @param peripheralPins
	 * @param component
	 * @param pinCfg
	 * @param mw
	 */
	private void addPinModelData(Map<String, List<Map<String, Object>>> peripheralPins,
			PeripheralComponent component, PinConfig pinCfg, ModelWrapper mw) {

		String id = component.getId();
		// Only components whose whole id matches the model's port format are treated as pins;
		// every other component is skipped here.
		Matcher m = mw.getPinAllocator().getModelInfo().getPortFormat().matcher(id);
		if (!m.matches()) {
			return;
		}
		String port = getPort(id, m);
		if (port == null) {
			return;
		}
		Map<String, Object> pin = new HashMap<>();
		pin.put("portnum", port);
		PinfuncModelSetting ps = pinCfg.getPinfuncModelSetting();
		ISecurePinSupport secSupport = Adapters.adapt(PinConfigurator.getInstance(mw.getFuncModelInfo()),
				ISecurePinSupport.class);
		// An item counts as secured when its own id, or the id of any item bound to it, is
		// reported secured by the adapted secure pin support.
		Predicate<FuncComboItem> valided = p -> secSupport.isSecured(p.getId()) ||
				p.getBindedComboItems().stream()
						.filter(b -> secSupport.isSecured(b.getId()))
						.count() > 0 ? true : false;
		// Gathers every selected combo item from every configuration of every pin of this
		// component, under this pin configuration's settings.
		List<FuncComboItem> items = component.getPinMap().values().stream()
				.flatMap(p -> p.getConfMap().values().stream())
				.flatMap(p -> p.getComboItemMap().values().stream())
				.filter(p -> ps.getSetting(p.getId()).isSelected())
				.collect(Collectors.toCollection(ArrayList::new));
		// Secured items are dropped. If a selection existed but every item in it was secured, the
		// pin is left out entirely; with no selection at all, processing goes on with the
		// component-level items.
		if (!items.isEmpty()) {
			items.removeIf(valided);
			if (items.isEmpty())
				return;
		}
		// Shared combo items take their registers from the shared set computed against this
		// configuration's settings. Any item that is unselected or has no registers is discarded.
		Predicate<FuncComboItem> invalid = p -> {
			List<RegisterSetting> regs = p instanceof FuncSharedComboItem ? ((FuncSharedComboItem) p).getSharedRegSet(ps) : p.getRegisterSetting();
			if (ps.getSetting(p.getId()).isSelected() && regs.size() != 0) {
				return false;
			}
			return true;
		};
		// Combo items of the component's own configurations are added after the pin-level
		// filtering, so the secured check doesn't apply to them.
		component.getConfigMap().values().stream().flatMap(p -> p.getComboItemMap().values().stream()).forEach(p -> items.add(p));
		items.removeIf(invalid);
		items.forEach(i -> {
			// The "registers" key is created only when at least one item survives, so a pin
			// without registers has no such key.
			List<Map<String, Object>> registers =
					(List<Map<String, Object>>) pin.computeIfAbsent("registers", k -> new ArrayList<>());
			List<RegisterSetting> regs = i instanceof FuncSharedComboItem ? ((FuncSharedComboItem) i).getSharedRegSet(ps) : i.getRegisterSetting();
			regs.forEach(r -> {
				Map<String, Object> _reg = null;
				for (Map<String, Object> reg : registers) {
					// Entries are deduplicated on the name and value pair: the same name with two
					// different values gives two entries.
					if (r.getName().equals(reg.get("name")) && r.getValue().equals(reg.get("value"))) {
						_reg = reg;
						break;
					}
				}
				if (_reg != null) return;
				Map<String, Object> register = new HashMap<String, Object>();
				register.put("name", r.getName());
				register.put("value", r.getValue());
				registers.add(register);
			});
		});
		// A pin left with no items is not attached to any peripheral.
		if (items.isEmpty()) {
			return;
		}
		// When the component id is itself a peripheral id, the pin goes straight into that list
		// and gets no "function" key.
		if (peripheralPins.containsKey(id)) {
			peripheralPins.get(id).add(pin);
		} else {
			// Otherwise the pin is attached through each selected bound item whose configuration's
			// parent component is a peripheral. All of them share the one pin map, so the last
			// match sets "function". The identity check keeps the pin out of a list it is already
			// in, but it can still join several peripherals.
			items.forEach(f -> {
				f.getBindedComboItems().forEach(b -> {
					if (!ps.getSetting(b.getId()).isSelected()) return;
					if (b.getConfiguration() == null) return;
					if (b.getConfiguration().getParentComponent() == null) return;
					String pid = b.getConfiguration().getParentComponent().getId();
					if (peripheralPins.containsKey(pid)) {
						String func = b.getConfiguration().getName();
						pin.put("function", func);
						if (peripheralPins.get(pid).stream().noneMatch(x -> x == pin)) {
							peripheralPins.get(pid).add(pin);
						}
					}
				});
			});
		}
	}

	/* (non-Javadoc)
	 * @see com.velrator.tools.pinconfigurator.code.ICodeDataModel#get()
	 */
	@Override
	public Map<String, Object> get() {
		// The wrapper is shallow: the nested lists and maps stay mutable.
		return Collections.unmodifiableMap(root);
	}

	/**
	 * @param id
	 * @param m
	 * @return portnum
	 */
	private String getPort(String id, Matcher m) {
		if (m.groupCount() < 1) {
			return null;
		}
		// The port is whatever follows group 1. For example, id "ab12" with group 1 matching "ab"
		// at index 0 gives substring(2), which is "12".
		int len = m.group(1).length();
		int start = m.start(1);
		return id.substring(start+len).toUpperCase(Locale.ENGLISH);
	}

}
