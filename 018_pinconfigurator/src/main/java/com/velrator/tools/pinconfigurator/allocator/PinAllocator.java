package com.velrator.tools.pinconfigurator.allocator;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.model.info.FuncInfo;
import com.velrator.tools.pinconfigurator.model.info.ModelInfo;
import com.velrator.tools.pinconfigurator.model.info.PinDir;
import com.velrator.tools.pinconfigurator.model.info.PinInfo;
import com.velrator.tools.pinconfigurator.model.setting.ModelSetting;
import com.velrator.tools.pinconfigurator.model.setting.PinSetting;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/**
 * The allocator for pin configurator. Each pin allocator should be a per editor object, which means it is reserved for showing information related to current editor.
 */
public class PinAllocator {
  /** Model information */
  private ModelInfo modelInfo;

  /**
   * Constructor.
   * 
   * @param modelInfo The model information.
   */
  public PinAllocator(ModelInfo modelInfo) {
    // Every lookup in this class goes through this model information, so it must not be null.
    this.modelInfo= modelInfo;
  }

  /**
   * Get model setting.
   * 
   * @return The model setting.
   */
  public ModelSetting getPinModelSetting() {
    // The configurator is looked up for this allocator on each call. The result is null when none
    // is mapped, when it has no model wrapper, or when no pin configuration is selected.
    if (PinConfigurator.getInstance(this) != null && PinConfigurator.getInstance(this).getModelWrapper() != null) {
      PinConfig config= PinConfigurator.getInstance(this).getModelWrapper().getPinConfigSet().getSelectedPinConfig();
      return config == null ? null : config.getPinModelSetting();
    }
    return null;
  }

  /**
   * Get specific pin.
   * 
   * @param pinNum The pin number.
   * @return The pin.
   */
  public PinInfo getPinInfo(String pinNum) {
    return modelInfo.getPinInfo(pinNum);
  }

  /**
   * Get function information.
   * 
   * @param pinNum The pin number.
   * @param funcId The function id.
   * @return The function information.
   */
  public FuncInfo getFuncInfo(String pinNum, String funcId) {
    if (modelInfo.getPinInfoMap().containsKey(pinNum)) {
      // Returns the first of the pin's functions whose id matches. It returns null for an unknown
      // pin or an unknown function id.
      return modelInfo.getPinInfo(pinNum).getPinFuns().stream().filter(info -> info.getId().equals(funcId)).findFirst().orElse(null);
    }
    return null;
  }

  /**
   * Get pin name in package.
   * 
   * @param pinNum The pin number.
   * @return The pin package name.
   */
  public String getPkgPinName(String pinNum) {
    PinInfo pinInfo= getPinInfo(pinNum);
    // Prefers the package default label and falls back to the package label. An unknown pin yields
    // an empty string, not null.
    return pinInfo != null ? pinInfo.getPackageDefaultLbl() != null ? pinInfo.getPackageDefaultLbl() : pinInfo.getPackageLbl() : "";
  }

  /**
   * Get mutex pin function.
   * 
   * @param pinNum The pin number.
   * @return The mutex pin function.
   */
  public String getMutexPinFunc(String pinNum) {
    // + # of allocated functions = 0: empty
    // + # of allocated functions = 1: [function name]
    // + # of allocated functions > 1: [function #1 name]/[function #2 name]/...
    StringBuilder sbFuns= new StringBuilder();

    // Every allocated id is expected to be one of the pin's functions, since getFuncInfo would
    // otherwise return null. For functions A and B this builds "A/B/".
    for (String inusedFunId: getAllocatedFuncIds(pinNum)) {
      sbFuns.append(getFuncInfo(pinNum, inusedFunId).getName());
      sbFuns.append("/");
    }

    if (sbFuns.length() > 0) {
      // Drops the trailing separator, so "A/B/" becomes "A/B". It is skipped when nothing is
      // allocated, and the result is then "".
      sbFuns.deleteCharAt(sbFuns.length() - 1);
    }

    return sbFuns.toString();
  }

  /**
   * Get Input/Output direction.
   * 
   * @param pinNum The pin number.
   * @return The input/output direction.
   */
  public PinDir getPinIO(String pinNum) {
    // The directions are combined by bitwise OR and the result indexes PinDir.values(), so the
    // enum order must match the bit values. For example, 1 | 2 = 3 selects the fourth constant,
    // and no allocated functions selects the first.
    int pinIO= 0;

    for (String inusedFuncId: getAllocatedFuncIds(pinNum)) {
      // A direction set explicitly on the pin overrides each function's own direction. It is the
      // same value on every pass, so repeating the OR changes nothing.
      if (getPinSetting(pinNum).getDirection() != null) {
        pinIO |= getPinSetting(pinNum).getDirection().getValue().intValue();
      } else {
        pinIO |= getFuncInfo(pinNum, inusedFuncId).getIO().getValue().intValue();
      }
    }

    return PinDir.values()[pinIO];
  }

  /**
   * Check whether the pin is highlighted or not.
   * 
   * @param pinNum Pin number.
   * @return True if the pin is highlighted.
   */
  public boolean isPinHighlighed(String pinNum) {
    if (modelInfo.getPinInfoMap().containsKey(pinNum) && getPinModelSetting() != null) {
      // Only reached for a known pin with a selected configuration, so the pin setting lookup has
      // a model to read.
      return getPinModelSetting().getPinSetting(pinNum).isHighlighted();
    }
    return false;
  }

  /**
   * Highlight pins.
   * 
   * @param pinSet Pin set.
   * @return Pin set highlighted.
   */
  public Set<String> highlightPins(Collection<String> pinSet) {
    // Collects only the pins whose state actually changed, and returns them as a read-only set.
    Set<String> pins= new HashSet<>();
    pinSet.forEach(pin -> {
      if (highlightPin(pin)) {
        pins.add(pin);
      }
    });
    return Collections.unmodifiableSet(pins);
  }

  /**
   * Highlight pin.
   * 
   * @param pinNum Pin number.
   * @return True if the pin is highlighted successfully.
   */
  public boolean highlightPin(String pinNum) {
    // If the pin is not highlighted, highlight it.
    PinSetting setting= getPinSetting(pinNum);
    // Returns false for unknown pins and for pins that are already highlighted, so callers only
    // see real changes.
    if (setting != null && !setting.isHighlighted()) {
      setting.setHighlighted(true);
      return true;
    }
    return false;
  }

  /**
   * Clear highlighted pins.
   * 
   * @return The highlighted pins which are cleared.
   */
  public Set<String> clearHightlightedPins() {
    Set<String> pins= new HashSet<>();
    // With no selected configuration there is nothing to clear.
    if (getPinModelSetting() == null) {
      return Collections.emptySet();
    }

    // Unhighlights every pin and records only the ones that were highlighted before.
    getPinModelSetting().getPinSettingMap().values().forEach(setting -> {
      if (setting.isHighlighted()) {
        pins.add(setting.getPinNum());
        setting.setHighlighted(false);
      }

    });

    return Collections.unmodifiableSet(pins);
  }

  /**
   * Get the model information.
   * 
   * @return The model information.
   */
  public ModelInfo getModelInfo() {
    return modelInfo;
  }

  /**
   * Check pin is editable or not editable.
   * 
   * @param pinNum The pin number.
   */
  public boolean isPinEditable(String pinNum) {
    // Pins unknown to the model are reported as not editable.
    if (modelInfo.getPinInfoMap().containsKey(pinNum)) {
      return modelInfo.getPinInfo(pinNum).isEditable();
    }
    return false;
  }

  /**
   * Get pin setting.
   * 
   * @param pinNum The pin number.
   * @return The pin setting.
   */
  public PinSetting getPinSetting(String pinNum) {
    if (modelInfo.getPinInfoMap().containsKey(pinNum)) {
      // For a known pin this needs a selected configuration, because getPinModelSetting() is
      // dereferenced without a null check.
      return getPinModelSetting().getPinSetting(pinNum);
    }
    return null;
  }

  /**
   * Get allocated function IDs.
   * 
   * @param pinNum The pin number.
   * @return The allocated function IDs.
   */
  public Set<String> getAllocatedFuncIds(String pinNum) {
    if (!modelInfo.getPinInfoMap().containsKey(pinNum)) {
      return Collections.emptySet();
    }

    // Same precondition as getPinSetting: a known pin requires a selected configuration.
    return getPinModelSetting().getPinSetting(pinNum).getAllocatedFuncsIds();
  }

  /**
   * Allocate a function to a specific pin.
   * 
   * @param pinNum The pin number.
   * @param funcId The function id.
   * @return The pin list that are allocated successfully.
   */
  public List<String> allocate(String pinNum, String funcId) {
    // Returns an empty list when the pin is unknown, does not offer the function, or is not
    // editable. Only pinNum is checked; the change then applies to every pin sharing its ref.
    if (!modelInfo.getPinInfoMap().containsKey(pinNum) || modelInfo.getPinInfo(pinNum).getPinFuns().stream().noneMatch(info -> info.getId().equals(funcId)) || !modelInfo.getPinInfo(pinNum).isEditable()) {
      return Collections.emptyList();
    }

    // Sets the function on every pin mapped to the same ref as pinNum.
    return appliesToAllPins(pinNum, num -> getPinModelSetting().getPinSetting(num).setAllocatedFunc(funcId));
  }

  /**
   * Release an allocated function at a specific pin.
   * 
   * @param pinNum The pin number.
   * @param funcId The function id.
   * @return The pin list that are released successfully.
   */
  public List<String> releaseAllocatedFunc(String pinNum, String funcId) {
    if (!modelInfo.getPinInfoMap().containsKey(pinNum) || modelInfo.getPinInfo(pinNum).getPinFuns().stream().noneMatch(info -> info.getId().equals(funcId)) || !modelInfo.getPinInfo(pinNum).isEditable()) {
      return Collections.emptyList();
    }

    return appliesToAllPins(pinNum, num -> getPinModelSetting().getPinSetting(num).releaseAllocatedFunc(funcId));
  }

  /**
   * Release all of the allocated functions.
   * 
   * @param pinNum The pin number.
   * @return The pin list that are released successfully.
   */
  public List<String> releaseAllAllocatedFuncs(String pinNum) {
    // No function check is needed because everything on the pin is released.
    if (!modelInfo.getPinInfoMap().containsKey(pinNum) || !modelInfo.getPinInfo(pinNum).isEditable()) {
      return Collections.emptyList();
    }

    return appliesToAllPins(pinNum, num -> getPinModelSetting().getPinSetting(num).releaseAllocatedFuncs());
  }

  /**
   * Apply something to all pins.
   * 
   * @param action The action to apply to all pins.
   * @return The pins that are applied successfully.
   */
  private List<String> appliesToAllPins(String pinNum, Consumer<String> action) {
    // Allocate for all refs token with the pin.
    String portRef= modelInfo.getRef(pinNum);
    // The action runs for each pin number mapped to the ref of pinNum.
    for (String num: modelInfo.getPinNum(portRef)) {
      action.accept(num);
    }

    // Returns every pin under the ref, whether or not the action changed it.
    return modelInfo.getPinNum(portRef);
  }

  /**
   * Release allocated function and allocate to this function.
   * 
   * @param pinNum The pin number.
   * @param funId The function ID.
   * @return The pins that are setting changed after allocating.
   */
  public Set<String> releaseAndAllocateFunc(String pinNum, String funId) {
    Set<String> pins= new HashSet<>();

    // The lambdas below call back into this allocator through this alias.
    PinAllocator pinAllocator= this;
    // First step: removes funId from every pin that holds it, together with that pin's ref group.
    // This makes the later allocation the only place the function remains.
    pinAllocator.getPinModelSetting().getPinSettingMap().forEach((num, setting) -> {
      if (setting.getAllocatedFuncsIds().contains(funId)) {
        pins.addAll(pinAllocator.releaseAllocatedFunc(num, funId));
      }
    });

    // This runs after the release step, so funId is no longer among pinNum's functions. Existing
    // functions are cleared only when they cannot share the pin with funId.
    if (!isShare(pinNum, funId)) {
      pins.addAll(pinAllocator.releaseAllAllocatedFuncs(pinNum));
    }

    // Allocates last. The set merges the pins touched by all three steps, and pins touched more
    // than once appear once.
    pins.addAll(pinAllocator.allocate(pinNum, funId));

    return pins;
  }

  /**
   * Whether the function is allowed sharing in pins.
   * 
   * @param pinNum The pin number.
   * @param funcId The function ID.
   * @return True if the function is allowed sharing in pins.
   */
  private boolean isShare(String pinNum, String funcId) {
    // The candidate set holds the pin's current functions plus the new one. A HashSet keeps funcId
    // from appearing twice.
    Set<String> currentFunIds= new HashSet<>();
    currentFunIds.addAll(getAllocatedFuncIds(pinNum));
    currentFunIds.add(funcId);

    // Requires a mapped configurator with a model wrapper; unlike getPinModelSetting, nothing here
    // guards against null.
    return PinConfigurator.getInstance(this).getModelWrapper().getFuncModelInfo().isFunsShared(currentFunIds);
  }
}
