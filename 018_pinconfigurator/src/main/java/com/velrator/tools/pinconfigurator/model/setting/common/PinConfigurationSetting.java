package com.velrator.tools.pinconfigurator.model.setting.common;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.allocator.PinAllocator;
import com.velrator.tools.pinconfigurator.api.internal.IProblemReporter;
import com.velrator.tools.pinconfigurator.api.internal.IUIEventNotifier;
import com.velrator.tools.pinconfigurator.api.internal.Pair;
import com.velrator.tools.pinconfigurator.api.internal.UIServiceManager;
import com.velrator.tools.pinconfigurator.api.internal.ref.IPincfgRefListener;
import com.velrator.tools.pinconfigurator.api.internal.ref.IPincfgRefSupport;
import com.velrator.tools.pinconfigurator.api.internal.secure.ISecurePinListener;
import com.velrator.tools.pinconfigurator.api.internal.secure.ISecurePinSupport;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumConfigurationType;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncPin;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.FuncComboItemSetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.FuncPinSetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.FuncPropertySetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.PinfuncModelSetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.RotationSets;
import com.velrator.tools.pinconfigurator.pinfunc.operation.ConfigurationSetBuilder;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;
import com.velrator.tools.pinconfigurator.pinfunc.operation.IConfigSettingBuilder;
import com.velrator.tools.pinconfigurator.util.PinSecureUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.core.runtime.Adapters;

/**
 * Management pin configuration settings
 * Manage pin properties
 *
 */
public class PinConfigurationSetting {

  /** The pin config set. */
  private Set<PinConfig> pinConfigs = new LinkedHashSet<>();

  /** The global properties. */
  private Map<String, FuncPropertySetting> globalProperties = new HashMap<>();

  private Set<FuncPin> noDriverPins = new HashSet<>();

  /** The default pin configuration. */
  private PinConfig defaultPinConfiguration = null;

  private Map<String, RotationSets> rotationSets = new HashMap<>();
  
  private ISecurePinListener securePinUpdate;
  
  private IPincfgRefListener pincfgRefUpdate ;
  
  private final IUIEventNotifier eventNotifier;

  private final IProblemReporter problemReporter;

  private final Consumer<Runnable> uiScheduler;
  /**
   * Default constructor
   */
  public PinConfigurationSetting() {
    eventNotifier = UIServiceManager.getInstance().getUIEventNotifier();
    problemReporter = UIServiceManager.getInstance().getProblemReporter();
    uiScheduler = UIServiceManager.getInstance().getUIScheduler();
  }

  /**
   * Adds the pin configuration into configuration sets
   * 
   * @param pinCfg The pin config
   */
  public void add(PinConfig pinCfg) {
    // The first config added becomes selected and every later one is added deselected, so adding
    // never moves the current selection.
    pinCfg.setSelected(pinConfigs.isEmpty());
    // The name is made unique against the configs already present, so this must run before the
    // config is inserted.
    pinCfg.setName(getValidName(pinCfg.getName()));
    pinConfigs.add(pinCfg);
    
    FuncModelInfo modelInfo = pinCfg.getPinfuncModelSetting().getFuncModelInfo();
    Object object = PinConfigurator.getInstance(modelInfo);
    ISecurePinSupport secureSupport = Adapters.adapt(object, ISecurePinSupport.class);
    Map<String, String> secureMap = secureSupport.getSecurePinSettings();
    Map<String, Map<String, String>> dependentGenericSettings = secureSupport.getDependentGenericSettings();
    // The set already holds the new config, so secure settings are applied to every config, the
    // new one included; forUpdate false skips the listener rerun and the full pin refresh.
    updateSecurePin(secureMap, null, dependentGenericSettings, modelInfo, false);

    // This listener is made once per instance, on the first add, whether or not the secure map has
    // entries. It keeps the modelInfo of that config. Every add registers it with the current secure
    // support, which a migration replaces; the support holds it only once.
    if (securePinUpdate == null) {
      securePinUpdate = (host, oldSecureMap, newSecureMap, oldGenericSettingMap, newGenericSettingMap) -> {
        // Change callbacks are deferred to the UI scheduler rather than run on the notifying
        // thread.
        uiScheduler.accept(() -> updateSecurePin(newSecureMap, oldSecureMap, newGenericSettingMap, modelInfo, true));
      };
    }
    secureSupport.addSecurePinChangedListener(securePinUpdate);
    
    IPincfgRefSupport pincfgRefSupport = Adapters.adapt(PinConfigurator.getInstance(modelInfo), IPincfgRefSupport.class);
    Map<String, String> pincfgRefMap = pincfgRefSupport.getPincfgRefSettings();
    updatePincfgRef(pincfgRefMap, modelInfo,false);
    // Like the secure listener, this one is registered on the first add whether or not the
    // reference map has entries.
    if (pincfgRefUpdate == null) {
    	pincfgRefUpdate  = (host, settingMap) -> {
     			uiScheduler.accept(()-> updatePincfgRef(settingMap,modelInfo,true));
    	};
    	pincfgRefSupport.addPincfgRefChangedListener(pincfgRefUpdate);
    }
  }

  /**
   * Updates the secure pin settings in all pin configurations.
   */
  private void updateSecurePin(Map<String, String> secureMap,
		               Map<String, String> oldSecureMap,
		               Map<String, Map<String, String>> dependentGenericSettings,
		               FuncModelInfo modelInfo,
		               boolean forUpdate) {

		    Object obj = PinConfigurator.getInstance(modelInfo);
		    // A null map or a missing configurator instance leaves every config untouched.
		    if (secureMap == null || obj == null) {
		      return;
		    }

		    // Each config is made the selected one in turn so that the builder and settings act on
		    // it. The selected flags are restored afterwards. Active flags are not changed.
		    pinConfigs.forEach(pinCfg -> {
		      PinfuncModelSetting pinfuncModelSetting = pinCfg.getPinfuncModelSetting();	 
		     
		      // Get the current pin configurations, which may be disable.
			    Map<PinConfig, Boolean> currentPinCfgStatus = new HashMap<>();
			    // Snapshot the selected flags before selectPinConfig overwrites them; the restore
			    // below depends on this order.
			    pinConfigs.forEach(pincon -> currentPinCfgStatus.put(pincon, pincon.isSelected()));
			    // Enable all configuration items for reset Secure Pin Setting. 
			    selectPinConfig(pinCfg);
		      
		      IConfigSettingBuilder cfgSetBuilder = new ConfigurationSetBuilder(pinCfg);
		      // Clear the change of the Secure Pin Setting
		      if (oldSecureMap != null) {
		        oldSecureMap.forEach((cfgId, itemId) -> {
		          FuncComboItem selectedItem = modelInfo.getComboItem(itemId);
		          FuncConfiguration cfg = selectedItem.getConfiguration();
		          // Only items dropped from the new map whose configuration is not editable are
		          // reset to the none item.
		          if (!secureMap.containsKey(cfgId) && !modelInfo.judgeEditableConfiguration(cfg)) {
		            // clear other pins which not in the new Map and belongs to secure pin setting.  
		            cfgSetBuilder.setConfiguration(cfg).setComboItem(cfg.getNoneTypeItem()).build().doSetting();
		          }
		        });
		      }
		      // Update the configuration of the secure pin
		      if (secureMap != null) {
		        Set<String> updatePins = new HashSet<>();
		        secureMap.values().forEach(comboItemId -> {
		          FuncComboItem comboItem = modelInfo.getComboItem(comboItemId);
		          // If the pin setting was modified, do not overwrite the pin setting.
		          if (!PinSecureUtil.isSecureSettingModified(pinfuncModelSetting, comboItem)) {
		            FuncConfiguration cfg = comboItem.getConfiguration();
		            if (cfg.getConfigurationType() == EnumConfigurationType.CONNECTION) {
		              // The pin is unlocked before the connection is applied.
		              pinfuncModelSetting.getFuncPinSetting(cfg.getPinFunction().getId()).setLocked(false);
		              updatePins.addAll(cfgSetBuilder.setComboItem(comboItem).setConfiguration(cfg).build().doSetting(true));
		              
		              for (FuncComboItem bindItem : comboItem.getBindedComboItems()) {
		                updatePins.addAll(cfgSetBuilder.setComboItem(bindItem)
		                                               .setConfiguration(bindItem.getConfiguration())
		                                               .build()
		                                               .doSetting(true));
		              }

		              // Then process if there is a dependent generic SPI/I2C
		              Map<String, String> genericMap = dependentGenericSettings.get(comboItemId);
		              if (genericMap != null) {
		                genericMap.entrySet().forEach(genericEntry -> {
		                  FuncComboItem currentItem = 
						      		      modelInfo.getComboItem(genericEntry.getValue());
		                  Pair<FuncComboItem, FuncComboItemSetting> current = 
					            	  pinfuncModelSetting.getcurrentSelectionItem(modelInfo.getConfiguration(genericEntry.getKey()));
		                  // A dependent generic setting is applied only while that configuration
		                  // still holds its default item, so a user's choice is not overwritten.
		                  if (current.getKey().equals(modelInfo.getConfiguration(genericEntry.getKey()).getDefaultItem())) {
		                    updatePins.addAll(cfgSetBuilder.setComboItem(currentItem)
		                                                        .setConfiguration(currentItem.getConfiguration())
		                                                        .build()
		                                                        .doSetting(true));
		                    }  
		                });
		              }
		            }
		          }
		        });
		        // No event is posted when nothing changed.
		        if (!updatePins.isEmpty()) {
		          eventNotifier.postPinUpdateEvent(PinConfigurator.getInstance(modelInfo), updatePins);
		        }
		      }
		   	// Restore the pin configurations status of the deactivated configuration items.
			  currentPinCfgStatus.forEach((pinCon, status)->{
				  pinCon.setSelected(status);
		   	});
		    });

		    // forUpdate is true only when called from the change listener. In that case listeners
		    // run again and every pin known to the allocator is refreshed.
		    if (forUpdate) {
		      modelInfo.runAllListeners();
		      PinAllocator allocator = PinConfigurator.getInstance(modelInfo).getAllocator();
		      if (allocator != null) {
		        eventNotifier.postPinUpdateEvent(PinConfigurator.getInstance(modelInfo), allocator.getModelInfo().getPinInfoMap().keySet());
		      }
		    }
  }
  private void updatePincfgRef(Map<String, String> pincfgRefMap, FuncModelInfo modelInfo, boolean forUpdate) {
	  Object obj = PinConfigurator.getInstance(modelInfo);
	  if (pincfgRefMap == null || obj == null) {
		  return;
	  }
      pinConfigs.forEach(pinCfg -> {
    	  PinfuncModelSetting pinfuncModelSetting = pinCfg.getPinfuncModelSetting();
	      // Get the current pin configurations, which may be disable.
		    Map<PinConfig, Boolean> currentPinCfgStatus = new HashMap<>();
		    pinConfigs.forEach(pincon -> currentPinCfgStatus.put(pincon, pincon.isSelected()));
		    // Enable all configuration items for reset Pincfg reference settings change. 
		    selectPinConfig(pinCfg);
   			// Setting each selected entry to its own value re-applies it, so it picks up the
   			// changed reference settings.
   			pinfuncModelSetting.getSettingMap().values().forEach(cfgSet->{
  				if(cfgSet.isSelected())
  				{
  					// Re-apply the current selection.
  					cfgSet.setSelected(cfgSet.isSelected());
  				}
  			});
   			
   		// Restore the pin configurations status of the deactivated configuration items.
		  currentPinCfgStatus.forEach((pinCon, status)->{
			  pinCon.setSelected(status);
	   		});
      });
      if (forUpdate) {
      
	      // Problems are refreshed first, then listeners, category views and the pin refresh.
	      problemReporter.updateProblems(modelInfo);
	
	      modelInfo.runAllListeners();
	      // For Category View
	      PinConfigurator.getInstance(modelInfo).getUIInstance().updateCategoryViews();
	
	      PinAllocator allocator = PinConfigurator.getInstance(modelInfo).getAllocator();
	      if (allocator != null) {
	        eventNotifier.postPinUpdateEvent(PinConfigurator.getInstance(modelInfo), allocator.getModelInfo().getPinInfoMap().keySet());
	      }
      }
  }
  
  /**
   * Renames the pin configuration with specific name
   * 
   * @param oldName The specific name
   * @param newName The name to be renamed
   */
  public void rename(String oldName, String newName) {
    PinConfig pinCfg = null;
    if ((pinCfg = getPinConfig(oldName)) != null) {
      pinCfg.setName(newName);
    }
  }

  /**
   * Remove the specific pin configuration
   * 
   * @param name The pin config's name
   */
  public void remove(String name) {
    PinConfig pinCfg = null;
    if ((pinCfg = getPinConfig(name)) != null) {
      pinConfigs.remove(pinCfg);
    }
    
    // Global properties are dropped once the last config is gone. Removing the selected config
    // does not select another.
    if (pinConfigs.isEmpty()) {
      globalProperties.clear();
    }
  }
  
  /**
   * Remove all pin configuration
   */
  public void removeAll() {
    pinConfigs.clear();
    globalProperties.clear();
  }

  /**
   * Selects the specific pin configuration to be active
   * 
   * @param pinConfig The pin configuration to be selected
   */
  public void selectPinConfig(PinConfig pinConfig) {
    // An unknown config is ignored; otherwise exactly this one ends up selected.
    if (pinConfigs.contains(pinConfig)) {
      pinConfigs.forEach(config -> config.setSelected(config.equals(pinConfig)));
    }
  }
  /**
   * Set only one active pin configuration
   * @param pinConfig
   */
  public void activePinConfig(PinConfig pinConfig) {
    if (pinConfigs.contains(pinConfig)) {
      pinConfigs.forEach(config -> config.setActive(config.equals(pinConfig)));
    }
  } 
 
  /**
   * Gets the currently selected
   * 
   * @return The selected pin config
   */
  public PinConfig getSelectedPinConfig() {
    for (PinConfig pinCfg : pinConfigs) {
      if (pinCfg.isSelected()) {
        return pinCfg;
      }
    }
    // Null when no config is selected; the getters below dereference this result and throw
    // NullPointerException in that case.
    return null;
  }

  /**
   * Enable the pin configuration by config's name
   * 
   * @param pinConfigName The pin config's name
   */
  public void enablePinConfigByName(String pinConfigName) {
    PinConfig pinConfig = getPinConfig(pinConfigName);
    if (pinConfig != null && pinConfigs.contains(pinConfig)) {
    	pinConfigs.forEach(config -> config.setSelected(config.equals(pinConfig)));
    	pinConfigs.forEach(config -> config.setActive(config.equals(pinConfig)));
        // An empty symbol is replaced with the default symbol name.
        pinConfig.setSymbol(pinConfig.getSymbol().isEmpty()? "g_bsp_pin_cfg" : pinConfig.getSymbol());    }
  }

  /**
   * Gets the pin configuration by config's name
   * 
   * @param name The pin config's name
   * @return The null if not exists pin configuration
   */
  public PinConfig getPinConfig(String name) {
    for (PinConfig pinCfg : pinConfigs) {
      if (pinCfg.getName().equals(name)) {
        return pinCfg;
      }
    }
    return null;
  }

  /**
   * Gets the all pin configuration.
   *
   * @return The pin config set
   */
  public Set<PinConfig> getPinConfigs() {
    // Read-only view; later adds and removes show through it.
    return Collections.unmodifiableSet(pinConfigs);
  }

  /**
   * Gets the pinfunc model setting
   * 
   * @return The pinfunc model setting
   */
  public PinfuncModelSetting getFuncModelSetting() {
    return getSelectedPinConfig().getPinfuncModelSetting();
  }

  /**
   * Gets the specific FuncComboItemSettings
   * 
   * @param itemId The FuncComboItem unique id
   * @return The combo item setting
   */
  public FuncComboItemSetting getComboItemSetting(String itemId) {
    // find selected pin configuration
    return getSelectedPinConfig().getPinfuncModelSetting().getSetting(itemId);
  }

  /**
   * Gets the specific property setting
   *
   * @param propId The property id
   * @return The property setting
   */
  public FuncPropertySetting getPropertySetting(String propId) {
    return this.getSelectedPinConfig().getPinfuncModelSetting().getPropertySetting(propId);
  }

  /**
   * Gets the global properties.
   *
   * @return The global properties
   */
  public Map<String, FuncPropertySetting> globalProperties() {
    // Returns the live map, so callers' changes affect this object.
    return globalProperties;
  }

  /**
   * Gets the rotation sets
   * 
   * @return The rotation sets
   */
  public Map<String, RotationSets> rotationSets() {
    return rotationSets;
  }

  public Set<FuncPin> getNoDriverFuncPin() {
    return Collections.unmodifiableSet(noDriverPins);
  }

  public void updateNoDriverFuncPin(Set<FuncPin> noDriverFuncPins) {
    noDriverPins.clear();
    noDriverPins.addAll(noDriverFuncPins);
  }

  public void addNoDriverFuncPin(FuncPin funcPin) {
    noDriverPins.add(funcPin);
  }

  public void removeNoDriverFuncPin(FuncPin funcPin) {
    noDriverPins.remove(funcPin);
  }

  /**
   * Gets the specific FuncPinSetting
   * 
   * @param pinFuncId The FuncPin unique id
   * @return The FuncPinSetting
   */
  public FuncPinSetting getFuncPinSetting(String pinFuncId) {
	  return this.getSelectedPinConfig().getPinfuncModelSetting().getFuncPinSetting(pinFuncId);
  }
  
  /**
   * Gets a valid the name of pincfg 
   */
  public String getValidName(String pinCfgName) {
    int dupCount = 0;
    for (PinConfig pinCon: pinConfigs) {
      if (pinCon.getName().equals(pinCfgName)) {
        dupCount++;
      }
    }
    
    // Only whether a duplicate exists matters. The suffix is added to the original name: with
    // "cfg" and "cfg_1" taken, "cfg" becomes "cfg_2".
    if (dupCount > 0) {
      int i = 1;
      String name = pinCfgName;
      // This ends because the set is finite and each try uses a new number.
      while ((getPinConfig(name)) != null) {
        name = pinCfgName + "_" + i++;
      }
      return name;
    }
    return pinCfgName;
  }

  /**
   * Set the default pin configuration
   * 
   * @param defaultPinCfg The default pin configuration 
   */
  public void setDefaultPinConfiguration(PinConfig defaultPinCfg) {
    defaultPinConfiguration = defaultPinCfg;
  }

  /**
   * Gets the default pin configuration.
   *
   * @return The default pin configuration 
   */
  public PinConfig getDefaultPinConfiguration() {
    return defaultPinConfiguration;
  }
}
