/*
 * Applies one combo item selection to a configuration inside a PinConfig and spreads its effects
 * through the pin function model. doSetting records the old selection, may swap the requested item
 * for a better-fitting shared item, stores the new selection, and runs the update chain only when
 * the selection actually changed. That chain reaches dependencies, connection sets, bound items,
 * secure generic settings, pin allocation and status, and port config sets. Many helpers call
 * doSetting again or build a ConfigurationSetBuilder with the connection-link strategy, so one
 * change can cascade across the model. The notifyDirty and isParsing fields are set on each
 * doSetting call and read by every nested call.
 */
package com.velrator.tools.pinconfigurator.pinfunc.operation.configstrategy;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.api.internal.PinSettingUpdateSession;
import com.velrator.tools.pinconfigurator.api.internal.secure.SecurePinSupport;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumAltType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumComponentType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumConfigurationType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumConnectionSetOperator;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Reference;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConnectionSet;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncPin;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncSharedComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.PeripheralComponent;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.FuncComboItemSetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.PinfuncModelSetting;
import com.velrator.tools.pinconfigurator.pinfunc.operation.ConfigurationSetBuilder;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;
import com.velrator.tools.pinconfigurator.pinfunc.operation.IConfigSettingBuilder;
import com.velrator.tools.pinconfigurator.util.EnumErrorType;
import com.velrator.tools.pinconfigurator.util.PinSecureUtil;
import com.velrator.tools.pinconfigurator.util.PinStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class ConfigSettingBasic implements IConfigSettingStrategy {
    /**
     * Placeholder inside port config set alt ref ids; updatePortConfigSet replaces it with the id
     * of the pin function that owns the combo item.
     */
    public static final String PORT_CONFIG_VARIABLE_CONST = "@port_id";
    /**
     * Matched with endsWith against configuration ids to decide whether mode-driven port config
     * sets must be refreshed.
     */
    public static final String MODE = ".mode";
    /**
     * Matched with endsWith against selected item ids so that none selections are skipped when
     * refreshing port config sets.
     */
    public static final String NONE = ".none";
    public static final String DOT = "\\.";
	/**
	 * Overwritten by each doSetting call; recursive calls pass the same values back in, so one
	 * cascade sees consistent flags.
	 */
	protected boolean notifyDirty;
	protected boolean isParsing;

	@Override
	public Set<String> doSetting(FuncConfiguration configuration, FuncComboItem comboItem, PinConfig pinCfg,boolean notifyDirty, boolean isParsing) {
		this.notifyDirty=notifyDirty;
		this.isParsing=isParsing;
		// Captured before the selection is stored so the change check below can compare old and
		// new.
		FuncComboItem oldItem = pinCfg.getPinfuncModelSetting().getcurrentSelectionItem(configuration)
				.getKey();
		// Returns null unless the requested item has a setting and a shared item exists with at
		// least two selected bound items; otherwise the shared item replaces the request.
		FuncComboItem sharedItem=getSharedComboItem(configuration,comboItem,pinCfg.getPinfuncModelSetting());
		if(sharedItem!=null) {
			comboItem=sharedItem;
		}
		pinCfg.getPinfuncModelSetting().setSelectedComboItem(configuration, comboItem);
		FuncComboItem newItem = pinCfg.getPinfuncModelSetting().getcurrentSelectionItem(configuration)
				.getKey();
		// When the selection does not change, nothing is propagated, so a nested call that
		// re-selects the current item ends the recursion here.
		if (!oldItem.equals(newItem)) {
			// Both items are processed because deselecting the old item can also trigger
			// dependencies, connection checks and bound-item resets.
			updateRelated(oldItem, pinCfg);
			updateRelated(newItem, pinCfg);
			updateSecureSetting(newItem, pinCfg);
			updateCategory(newItem,pinCfg);
			// The old item's pins are released and re-evaluated first, then the new item's pins
			// are allocated.
			syncWithPinNumAndPackage(oldItem, pinCfg);
			syncWithPinNumAndPackage(newItem, pinCfg);
			// Port config sets are applied only during interactive edits, not while a saved
			// setting is being parsed.
			if (!isParsing) {
				updatePortConfigSet(newItem, pinCfg);
				updatePortConfigSetForMode(configuration,pinCfg);
			}
			PinSettingUpdateSession session = PinSettingUpdateSession.getCurrent();
			// Records comboItem, which may already be the substituted shared item rather than the
			// requested one.
			if(configuration!=null&&comboItem!=null&&session!=null) {
				session.addChangedPinSetting(configuration, comboItem);
			}
		}
		// Pin numbers added by the whole cascade, including nested calls, accumulate in
		// FuncModelInfo and are returned here.
		return pinCfg.getPinfuncModelSetting().getFuncModelInfo().getNeedToBeSetPinNums();
	}

	private FuncSharedComboItem getSharedComboItem(FuncConfiguration configuration, FuncComboItem selectedComboItem,
			PinfuncModelSetting modelSetting) {
		if(configuration==null||selectedComboItem==null||modelSetting.getSetting(selectedComboItem.getId())==null) {
			return null;
		}
		Set<FuncSharedComboItem> sharedComboItems = configuration.getSharedComboItems(selectedComboItem);
		return getMostFitShareItem(sharedComboItems,modelSetting);
	}

	// Picks the shared item with the most selected bound items (at least two); ties go to the fewest shared alt ids.
	private FuncSharedComboItem getMostFitShareItem(Set<FuncSharedComboItem> sharedComboItems,
			PinfuncModelSetting modelSetting) {
		// Null set or null setting means no candidate, so the requested item is kept.
		if(sharedComboItems == null || modelSetting == null) {
			return null;
		}
		FuncSharedComboItem mostFitItem = null;
		List<FuncSharedComboItem> possibleItems = new ArrayList<>();
		int highestCount = 0;
		for (FuncSharedComboItem sharedItem : sharedComboItems) {
		    int count = (int) sharedItem.getBindedComboItems().stream()
		        .filter(bindedComboItem -> modelSetting.getSetting(bindedComboItem.getId()).isSelected())
		        .count();
		    // A shared item only fits when at least two of its bound items are selected. For
		    // example, with counts A=3, B=3 and C=1, C is skipped and A and B tie.
		    if (count < 2) {
		        continue;
		    }

		    // A higher count discards all earlier candidates, so only items at the top count
		    // remain.
		    if (count > highestCount) {
		        possibleItems.clear();
		        highestCount = count;
		        possibleItems.add(sharedItem);
		        continue;
		    }

		    if (count == highestCount) {
		        possibleItems.add(sharedItem);
		    }
		}
		// Among tied candidates the one with the fewest shared alt ids wins. In the example, A
		// with 2 ids beats B with 4; the orElse fallback cannot be reached because the list is not
		// empty here.
		if(!possibleItems.isEmpty()) {
			int smallestSize = possibleItems.stream()
				       .mapToInt(item -> item.getSharedAltIds().size())
				       .min()
				       .orElse(Integer.MAX_VALUE);
			possibleItems = possibleItems.stream()
		            .filter(item -> item.getSharedAltIds().size() == smallestSize)
		            .collect(Collectors.toList());
			// If several candidates still tie, the first one in the set's iteration order is
			// returned.
			mostFitItem = possibleItems.get(0);
		}
		return mostFitItem;
	}

	protected void updatePortConfigSetForMode(FuncConfiguration configuration,PinConfig pinCfg) {
		// Applies only to mode configurations, whose ids end in the MODE suffix.
		if(!configuration.getId().endsWith(MODE)) {
			return;
		}
		PinfuncModelSetting funcModelSetting=pinCfg.getPinfuncModelSetting();
		FuncModelInfo funcModelInfo=pinCfg.getPinfuncModelSetting().getFuncModelInfo();
		// Each pin map key is used as a configuration id, and that configuration's current
		// selection is inspected.
		configuration.getParentComponent().getPinMap().forEach((k,v)->{
			FuncComboItem selectedItem = funcModelSetting.getcurrentSelectionItem(funcModelInfo.getConfiguration(k))
					.getKey();
			if(selectedItem.getId().endsWith(NONE)) {
				// Returning inside the lambda skips only this pin and continues with the next one.
				return;
			}
			// Port config sets hang off the bound items, not off the mode item itself.
			selectedItem.getBindedComboItems().forEach(portItem -> updatePortConfigSet(portItem,pinCfg));
		});
	}

	protected void updatePortConfigSet(FuncComboItem comboItem, PinConfig pinCfg) {
		PinfuncModelSetting funcModelSetting=pinCfg.getPinfuncModelSetting();
		FuncModelInfo funcModelInfo=pinCfg.getPinfuncModelSetting().getFuncModelInfo();
		// Port config sets are applied only for a selected item, so deselection leaves the linked
		// items unchanged.
		if(!funcModelSetting.getSetting(comboItem.getId()).isSelected()) {
			return;
		}
		// The component of the first bound item decides which operation mode filters the
		// references.
		PeripheralComponent component=comboItem.getBindedComboItems().stream().findFirst()
		.map(FuncComboItem::getConfiguration)
		.map(FuncConfiguration::getParentComponent)
		.orElse(null);
		FuncComboItem opModeItem=component!=null? funcModelSetting.getCurrentMode(component):null;
		// An empty mode name matches no reference, so the fallback below is used.
		String opMode=opModeItem!=null? opModeItem.getName():"";
		List<Reference> rawPortConfigSetRefs=comboItem.getRefList().stream()
				.filter(ref -> funcModelInfo.getPortConfigSet(ref.getRefId())!=null)
				.collect(Collectors.toList());
		// References for the current mode are preferred, and mode-less references are the
		// fallback. With refs r1 (mode SPI) and r2 (no mode), mode SPI applies r1 only, while mode
		// UART applies r2.
		List<Reference> portConfigSetRefs=rawPortConfigSetRefs.stream().filter(
				ref -> opMode.equals(ref.getOpModeRef())).collect(Collectors.toList());
		if(portConfigSetRefs.isEmpty()) {
			portConfigSetRefs=rawPortConfigSetRefs.stream().filter(ref -> ref.getOpModeRef()==null).collect(Collectors.toList());
		}
		portConfigSetRefs.forEach(ref->{
			funcModelInfo.getPortConfigSet(ref.getRefId()).getAltRef().forEach(
					(altRef)->{
						// For example, a template id containing the placeholder becomes the
						// concrete alt id of this item's pin function.
						String formattedId=altRef.getRefId().replace(PORT_CONFIG_VARIABLE_CONST,comboItem.getConfiguration().getPinFunction().getId());
						FuncComboItem needToSetItem;
						// Only items that exist and are not already selected are set, which keeps
						// the recursive doSetting from looping on items already applied.
						if((needToSetItem=funcModelInfo.getComboItem(formattedId))!=null&&!funcModelSetting.getSetting(needToSetItem.getId()).isSelected()) {
							this.doSetting(needToSetItem.getConfiguration(), needToSetItem, pinCfg, notifyDirty, isParsing);
						}
					});
		});
	}

	protected void syncWithPinNumAndPackage(FuncComboItem selectedItem, PinConfig pinCfg) {
		// The direction is synced first so the pin setting carries the new direction before
		// allocation and status are recomputed.
		syncDirectionWithPinNumAndPackage(selectedItem, pinCfg);
		FuncPin selectedFuncPin = selectedItem.getConfiguration().getPinFunction();
		if (selectedFuncPin == null)
			return;
		FuncModelInfo funcModelInfo = pinCfg.getPinfuncModelSetting().getFuncModelInfo();
		// Port functions are allocated under the pin function id; other functions use the combo
		// item id.
		String targetFuncId = selectedFuncPin.getType() == EnumComponentType.PORT ? selectedFuncPin.getId()
				: selectedItem.getId();
		Set<String> pinNums = Collections.emptySet();
		if (EnumComponentType.PERIPHERAL.equals(selectedFuncPin.getType())) {
			// A peripheral item takes its pins from a bound item whose pin function is a PORT; if
			// several qualify, the last one wins.
			for (FuncComboItem connectedItem : selectedItem.getBindedComboItems()) {
				FuncPin funcPin = connectedItem.getConfiguration().getPinFunction();
				if (funcPin != null && EnumComponentType.PORT.equals(funcPin.getType())) {
					pinNums = funcModelInfo.getAllPinNums(funcPin);
				}
			}
		} else if (EnumComponentType.PORT.equals(selectedFuncPin.getType())) {
			// A port item only affects pins when it is a GPIO alternative; other port alternatives
			// leave pinNums empty.
			if (selectedItem.getType() == EnumAltType.GPIO) {
				FuncPin funcPin = selectedItem.getConfiguration().getPinFunction();
				if (funcPin != null) {
					pinNums = funcModelInfo.getAllPinNums(funcPin);
				}
			}
		}
		// The function is first released from every pin that holds it, and those pins are marked
		// for refresh, so moving a function leaves no stale allocation behind.
		if (!pinNums.isEmpty()) {
			pinCfg.getPinModelSetting().getPinSettingMap().forEach((pn, pinSetting) -> {
				if (pinSetting.getAllocatedFuncsIds().contains(targetFuncId)) {
					PinConfigurator.getInstance(funcModelInfo).getAllocator().releaseAllocatedFunc(pn, targetFuncId);
					funcModelInfo.addNeedToSetPinNum(pn);
				}
			});
		}
		pinNums.forEach(pinNum -> {
			FuncComboItemSetting selectedItemSetting = pinCfg.getPinfuncModelSetting()
					.getSetting(selectedItem.getId());
			Set<String> funcList = pinCfg.getPinModelSetting().getPinSetting(pinNum).getAllocatedFuncsIds();
			// Pins are reallocated only when the item is still selected; for a deselected old item
			// this loop only recomputes status.
			if (selectedItemSetting.isSelected()) {
				PinConfigurator.getInstance(funcModelInfo).getAllocator().allocate(pinNum, targetFuncId);
			}
			// Pin status is derived from the most severe conflict among the functions allocated on
			// the pin.
			int highestSeverity = funcModelInfo.getHighestPinConflict(funcList);
			int pinStatusVal = PinStatus.getStatusBySeverity(highestSeverity).value();
			PinConfigurator.getInstance(funcModelInfo).getAllocator().getPinSetting(pinNum).setStatus(pinStatusVal);
			funcModelInfo.addNeedToSetPinNum(pinNum);
			if (notifyDirty) {
				PinConfigurator.getInstance(funcModelInfo).notifyDirty();
			}
		});
	}

	private void syncDirectionWithPinNumAndPackage(FuncComboItem selectedItem, PinConfig pinCfg) {
		FuncConfiguration config = selectedItem.getConfiguration();
		if (config == null || config.getConfigurationType() == null) {
			return;
		} else if (EnumConfigurationType.DIRECTION.equals(config.getConfigurationType())) {
			// The first entry of the parent component's pin map decides which pin gets the
			// direction; an empty pin map throws NoSuchElementException.
			String pinNum = pinCfg.getPinfuncModelSetting().getFuncModelInfo().getPinNum(
					config.getParentComponent().getPinMap().values().iterator().next());
			// The combo item id itself is stored as the pin direction.
			pinCfg.getPinModelSetting().getPinSetting(pinNum).setDirection(selectedItem.getId());
		}
	}

	protected void updateRelated(FuncComboItem comboItem, PinConfig pinCfg) {
		PinfuncModelSetting funcModelSetting=pinCfg.getPinfuncModelSetting();
		FuncModelInfo funcModelInfo=pinCfg.getPinfuncModelSetting().getFuncModelInfo();
		List<String> dependIds;
		// The depend map is keyed by combo item and lists ids of configurations or combo items
		// that react to it.
		if ((dependIds = funcModelInfo.getDependMap().get(comboItem)) != null) {
			for (String dependId : dependIds) {
				updateDependencies(dependId, comboItem, pinCfg);
			}
		}
		// A referenced connection set that is present is checked for errors; one that exists but
		// is not present has its affected items reset.
		comboItem.getRefIdList().forEach( (connectionSetId) ->{
			FuncConnectionSet connectionSet = funcModelInfo.getConnectionSetMap().get(connectionSetId);
			if (funcModelInfo.isConnectionSetPresenting(connectionSet)) {
				connectionSet.checkConnectionError(pinCfg);
			} else if (connectionSet != null) {
				funcModelSetting.restartAffectedItems(connectionSet);
			}
		});
		// XOR sets that use this item are reset and rechecked only when this item is not yet among
		// their affected items.
		List<FuncConnectionSet> comboItems = funcModelInfo.getUsingConnectionSetMap().get(comboItem.getId());
		if (comboItems != null && !comboItems.isEmpty()) {
			funcModelInfo.getUsingConnectionSetMap().get(comboItem.getId()).forEach((connectionSet) -> {
				if (connectionSet.getOperator() == EnumConnectionSetOperator.XOR
						&& funcModelInfo.isConnectionSetPresenting(connectionSet)
						&& !funcModelSetting.getAffectedItem(connectionSet.getId()).containsKey(comboItem)) {
					funcModelSetting.restartAffectedItems(connectionSet);
					connectionSet.checkConnectionError(pinCfg);
				}
			});
		}
		// Bound items are propagated last, after dependency and connection state is up to date.
		updateConnection(comboItem,pinCfg);
	}

	protected void updateDependencies(String dependId, FuncComboItem comboItem, PinConfig pinCfg) {
		PinfuncModelSetting funcModelSetting=pinCfg.getPinfuncModelSetting();
		FuncModelInfo funcModelInfo=pinCfg.getPinfuncModelSetting().getFuncModelInfo();
		// A dependId names either a configuration or a combo item, and the configuration lookup is
		// tried first.
		if (funcModelInfo.getConfiguration(dependId) != null) {
			FuncConfiguration config = funcModelInfo.getConfiguration(dependId);
			// A configuration that is no longer editable is forced to its first available item.
			if (!funcModelInfo.judgeEditableConfiguration(config)) {
				doSetting(config, funcModelInfo.getFirstAvailableItem(config),pinCfg,notifyDirty, isParsing);
			}
		} else if (funcModelInfo.getComboItem(dependId) != null) {
			FuncComboItem item = funcModelInfo.getComboItem(dependId);
			if (item == null) {
				return;
			} else {
				FuncConfiguration config = item.getConfiguration();
				FuncComboItem selectedItem = funcModelSetting.getcurrentSelectionItem(config)
						.getKey();
				// Combo item dependencies react only when the triggering item is selected and the
				// dependent item is not hidden.
				if (funcModelSetting.getSetting(comboItem.getId()).isSelected() && !funcModelInfo.isShouldHideItem(item)) {
					// Collects the visible items of the dependent configuration that share the
					// name of its current selection.
					List<FuncComboItem> duplicatedWithSelected = config.getComboItemMap().values().stream()
							.collect(Collectors.toList());
					duplicatedWithSelected.removeIf((comItem) -> {
						return !comItem.getName().equals(selectedItem.getName())|| funcModelInfo.isShouldHideItem(comItem);
					});
					// If visible items share that name and the dependent item has the same name,
					// the dependent item is selected in place of its same-named sibling; if no
					// visible item shares it, the first available item is chosen.
					if (!duplicatedWithSelected.isEmpty() && selectedItem.getName().equals(item.getName())) {
						doSetting(config, item,pinCfg,notifyDirty, isParsing);
					} else if (duplicatedWithSelected.isEmpty()) {
						doSetting(config, funcModelInfo.getFirstAvailableItem(config),pinCfg,notifyDirty, isParsing);
					}
				}
			}
		}
	}

	private void updateSecureSetting(FuncComboItem comboItem, PinConfig pinCfg) {
		FuncModelInfo funcModelInfo=pinCfg.getPinfuncModelSetting().getFuncModelInfo();
		// Dependent generic settings apply only to secured function ids.
		if(PinSecureUtil.isFuncIdSecured(comboItem.getId(), PinConfigurator.getInstance(
				funcModelInfo).getAllocator())){
			SecurePinSupport securePinSupport=PinConfigurator.getInstance(
					funcModelInfo).getAdapter(SecurePinSupport.class);
			Map<String, String> genericSettingMap = securePinSupport.getDependentGenericSettings().get(comboItem.getId());
			if(genericSettingMap==null||genericSettingMap.isEmpty()) {
				return;
			}
			// Each mapped value is a combo item id that is selected through a fresh builder with
			// its default strategy, so this object's flags are not passed on.
			genericSettingMap.entrySet().forEach(entry -> {
	            FuncComboItem genericItem=funcModelInfo.getComboItem(entry.getValue());
	            new ConfigurationSetBuilder(pinCfg).setConfiguration(genericItem.getConfiguration())
				.setComboItem(genericItem).build().doSetting();
	        });
		}
	}

	protected void updateConnection(FuncComboItem comboItem,PinConfig pinCfg) {
		// Port items do not drive their bound items directly; only a none selection forwards to
		// the first selected item of the pin function.
		if (EnumComponentType.PORT.equals(comboItem.getConfiguration().getComponentType())) {
			if (comboItem.getType() == EnumAltType.NONE) {
				for(FuncComboItem item:comboItem.getConfiguration().getPinFunction().getFuncItems()) {
					FuncComboItemSetting bindedItemSetting = pinCfg.getPinfuncModelSetting().getSetting(item.getId());
					if(bindedItemSetting.isSelected()) {
						updateConnection(item,pinCfg);
						break;
					}
				}
			}
			return;
		}
		FuncComboItemSetting itemSetting = pinCfg.getPinfuncModelSetting().getSetting(comboItem.getId());
		for (FuncComboItem connectedItem : comboItem.getBindedComboItems()) {
			// An unselected shared bound item is skipped so it is not selected merely by being
			// linked.
			boolean skipSharedItem=connectedItem instanceof FuncSharedComboItem
					&&!pinCfg.getPinfuncModelSetting().getSetting(connectedItem.getId()).isSelected();
			FuncConfiguration connectedConfig = connectedItem.getConfiguration();
			if (connectedConfig!=null&&!skipSharedItem) {
				 // A selected item with a pin conflict does not propagate, and a deselected item
				 // goes through the special-case path.
				 if (itemSetting.isSelected() && !itemSetting.getPinProblems().contains(EnumErrorType.PIN_CONFLICT)) {
					// The connection-link strategy is used, and the need-to-set pin numbers are
					// kept so they still reach the outer doSetting result.
					IConfigSettingBuilder builder = new ConfigurationSetBuilder(pinCfg)
							.setConfiguration(connectedConfig).setComboItem(connectedItem)
							.settingStragety(new ConfigSettingForConnectionLink())
							.shouldClearNeedToSetPinNums(false);
					builder.build().doSetting(this.isParsing);
				}else if(!itemSetting.isSelected()) {
					updateSpecialCaseForConnection(connectedConfig,connectedItem,pinCfg);
				}
			}
		}
	}

	protected void updateCategory(FuncComboItem comboItem, PinConfig pinCfg) {
		FuncConfiguration config=comboItem.getConfiguration();
		// Generic and direction changes on a port component refresh every pin of every pin
		// function in that component.
		if(EnumConfigurationType.GENERIC==config.getConfigurationType()
				||EnumConfigurationType.DIRECTION==config.getConfigurationType()) {
			if(EnumComponentType.PORT==config.getComponentType()) {
				FuncModelInfo funcModelInfo=pinCfg.getPinfuncModelSetting().getFuncModelInfo();
				PeripheralComponent component = config.getParentComponent();
				component.getPinMap().values().stream().flatMap(funcPin->funcModelInfo.getAllPinNums(funcPin)
						.stream()).forEach(funcModelInfo::addNeedToSetPinNum);
			}
		}
	}

	private void updateSpecialCaseForConnection(FuncConfiguration connectedConfig, FuncComboItem connectedItem,PinConfig pinCfg) {
		PinfuncModelSetting funcModelSetting=pinCfg.getPinfuncModelSetting();
		boolean hasRemainingBindingItem=false;
		List<FuncComboItem> selectedItems=new ArrayList<>();
		// Gathers the other bound items that are still selected and free of pin conflicts, which
		// can keep the connection alive.
		for(FuncComboItem subconnectedItem:connectedItem.getBindedComboItems()) {
			FuncComboItemSetting subConnectedItemSetting=funcModelSetting.getSetting(subconnectedItem.getId());
			if(!subconnectedItem.equals(connectedItem)&&subConnectedItemSetting.isSelected()
					&&!subConnectedItemSetting.getPinProblems().contains(EnumErrorType.PIN_CONFLICT)) {
				hasRemainingBindingItem=true;
				selectedItems.add(subconnectedItem);
			}
		}
		if(connectedItem instanceof FuncSharedComboItem) {
			FuncSharedComboItem shareItem=(FuncSharedComboItem)connectedItem;
			// With one remaining item, the shared item falls back to that item's bound alternative
			// listed in the shared alt ids; get(0) throws if none matches.
			if (selectedItems.size() == 1) {
			    FuncComboItem comboItem = selectedItems.get(0).getBindedComboItems().stream()
			            .filter(item -> shareItem.getSharedAltIds().contains(item.getId()))
			            .toList()
			            .get(0);
			    doSettingForConnection(pinCfg, comboItem.getConfiguration(), comboItem);

			} else if (selectedItems.size() > 1) {
			    // With several remaining items, the best shared item among their bound shared
			    // items is picked with the same rule as getMostFitShareItem.
			    Set<FuncSharedComboItem> possibleShareItems = selectedItems.stream()
			            .flatMap(selectedItem -> selectedItem.getBindedComboItems().stream())
			            .filter(FuncSharedComboItem.class::isInstance)
			            .map(FuncSharedComboItem.class::cast)
			            .collect(Collectors.toSet());
			    FuncComboItem comboItem = getMostFitShareItem(possibleShareItems, funcModelSetting);
			    if (comboItem != null && !comboItem.equals(connectedItem)) {
			        doSettingForConnection(pinCfg, comboItem.getConfiguration(), comboItem);
			    }
			}
		}
		// With no remaining selected binding, a connected item that is still selected is replaced
		// by its configuration's none item.
		if(!hasRemainingBindingItem) {
			if(funcModelSetting.getcurrentSelectionItem(connectedConfig).getKey().equals(connectedItem)) {
				doSettingForConnection(pinCfg, connectedConfig, connectedConfig.getNoneTypeItem());
			}
		}
	}

	private void doSettingForConnection(PinConfig pinCfg, FuncConfiguration config, FuncComboItem comboItem) {
		// Uses the same connection-link strategy and pin-number handling as updateConnection, and
		// passes on the current parsing flag.
		IConfigSettingBuilder builder = new ConfigurationSetBuilder(pinCfg)
		        .setConfiguration(config)
		        .setComboItem(comboItem)
		        .settingStragety(new ConfigSettingForConnectionLink())
		        .shouldClearNeedToSetPinNums(false);
		builder.build().doSetting(isParsing);
	}

}
