/*
 * Reads a pin-configuration XML document into a ModelWrapper and returns the set of pin numbers
 * the loaded settings touch. load first applies the document-wide symbolic names, comments and
 * no-driver pin functions. It then turns each validated pincfg element into a new PinConfig, adds
 * it to the configuration set and selects it for the duration of parsing. Property, configuration,
 * pin number and lock settings are then read into it. Configuration settings pass through
 * secure-pin checks that may record them as explicit, drop them, or clear bound assignments first.
 * The propertyLookup map is shared by every parse pass, and saved selection flags are restored
 * after each pincfg.
 */
package com.velrator.tools.pinconfigurator.model.serialize.support;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.allocator.PinAllocator;
import com.velrator.tools.pinconfigurator.api.internal.IUIEventNotifier;
import com.velrator.tools.pinconfigurator.api.internal.Pair;
import com.velrator.tools.pinconfigurator.api.internal.UIServiceManager;
import com.velrator.tools.pinconfigurator.api.internal.secure.ISecurePinSupport;
import com.velrator.tools.pinconfigurator.api.internal.serialize.AbstractLoadStrategy;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumAltType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumComponentType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumConfigurationType;
import com.velrator.tools.pinconfigurator.model.setting.common.CommentMatcher;
import com.velrator.tools.pinconfigurator.model.setting.common.IdentifierValidator;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfigurationSetting;
import com.velrator.tools.pinconfigurator.model.setting.common.SymbolicNameMatcher;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncPin;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncProperty;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.FuncComboItemSetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.FuncPinSetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.FuncPropertySetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.PinfuncModelSetting;
import com.velrator.tools.pinconfigurator.pinfunc.operation.ConfigurationSetBuilder;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;
import com.velrator.tools.pinconfigurator.pinfunc.operation.IConfigSettingBuilder;
import com.velrator.tools.pinconfigurator.pinfunc.operation.configstrategy.ConfigSettingForClearAssignment;
import com.velrator.tools.pinconfigurator.pinfunc.operation.configstrategy.ConfigSettingForLoading;
import com.velrator.tools.pinconfigurator.util.PinSecureUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Adapters;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The Load strategy class.
 *
 */
public class LoadStrategy extends AbstractLoadStrategy<ModelWrapper, Set<String>> {

  /**
   * Maps a property id to its FuncProperty, flattened from every component of the func model. It
   * is filled only while empty, so every later pass in this strategy reuses the first fill.
   */
  protected Map<String, FuncProperty> propertyLookup;

  /**
   * rootName doubles as the element name that load searches for to find each per-configuration
   * element.
   */
  @Override
  protected void initialize() {
    elementNSUri = SerializeConst.Custom.ELEMENT_NS;
    attributeNSUri = SerializeConst.Custom.ATTR_NS;
    rootName = "pincfg";
    propertyLookup = new HashMap<>();

    setSchema("/resources/schema/pinconfiguration.xsd");
  }

  @Override
  public Set<String> load(Node node, ModelWrapper modelWrapper) {
    Set<String> pinSet = new HashSet<>();
    NodeList configList = null;

    // parse first global level setttings
    parseSymbolicNames(node, modelWrapper);
    parseComments(node, modelWrapper);
    parseNoDriverPinFunc(node, modelWrapper);

    // parse all pincfg setings.
    configList = getElement(node, rootName);

    for (int i = 0; i < configList.getLength(); i++) {
      Node childNode = configList.item(i);
      // Only an explicit FALSE skips an element; a null result from validate lets it through.
      if (Boolean.FALSE.equals(this.validate(childNode))) {
        // skip not validated pin
        continue;
      }
      Set<String> pinNums = processConfigurations((Element) childNode, modelWrapper);
      // Drops a null entry if a per-element parser contributed one, so callers receive only real
      // pin numbers.
      pinNums.remove(null);
      pinSet.addAll(pinNums);

    }

    // processConfigurations restores the stored selection flags but not the active selection.
    // Reselecting the configuration the set reports as selected re-establishes what
    // selectPinConfig sets up for it.
    PinConfigurationSetting settings = modelWrapper.getPinConfigSet();
    settings.selectPinConfig(settings.getSelectedPinConfig());

    return pinSet;
  }

  /**
   * Clears, then indexes every component's properties by id; if two components share an id, the
   * one streamed later wins.
   */
  private void populatePropertyLookup(FuncModelInfo funcModelInfo) {
    propertyLookup.clear();
    funcModelInfo.getComponentMap().values().stream()
        .flatMap(component -> component.getPropertyMap().values().stream())
        .forEach(property -> propertyLookup.put(property.getId(), property));
  }

  /**
   * A global symbolic name is kept only if isLoadingProperty accepts its id, the id is a known
   * property, and SymbolicNameMatcher matches it.
   */
  private void parseSymbolicNames(Node node, ModelWrapper modelWrapper) {
    NodeList configList = getElement(node, "symbolicName");
    if (configList.getLength() > 0 && propertyLookup.isEmpty()) {
      populatePropertyLookup(modelWrapper.getFuncModelInfo());
    }
    for (int i = 0; i < configList.getLength(); i++) {
      String id = getAttribute(configList.item(i), "propertyId");
      if (!this.isLoadingProperty(id, modelWrapper) || !propertyLookup.containsKey(id)) {
        continue;
      }

      if (SymbolicNameMatcher.matches(id)) {
        String value = getAttribute(configList.item(i), "value");
        // computeIfAbsent creates the global setting with an empty value on first sight. A
        // repeated id overwrites it, so the last element wins, and a missing value attribute is
        // stored as an empty string.
        modelWrapper.getPinConfigSet().globalProperties()
            .computeIfAbsent(id, key -> new FuncPropertySetting(id, ""))
            .setValue((value == null ? "" : value));
      }
    }
  }

  /**
   * Mirrors parseSymbolicNames for comment elements, with CommentMatcher deciding which known ids
   * are stored as global properties.
   */
  private void parseComments(Node node, ModelWrapper modelWrapper) {
    NodeList configList = getElement(node, "comment");
    if (configList.getLength() > 0 && propertyLookup.isEmpty()) {
      populatePropertyLookup(modelWrapper.getFuncModelInfo());
    }
    for (int i = 0; i < configList.getLength(); i++) {
      String id = getAttribute(configList.item(i), "propertyId");
      if (!this.isLoadingProperty(id, modelWrapper) || !propertyLookup.containsKey(id)) {
        continue;
      }
      if (CommentMatcher.matches(id)) {
        String value = getAttribute(configList.item(i), "value");
        modelWrapper.getPinConfigSet().globalProperties()
            .computeIfAbsent(id, key -> new FuncPropertySetting(id, ""))
            .setValue((value == null ? "" : value));
      }
    }
  }

  /**
   * Check pin configuration setting's target property should be load.
   * 
   * @param id the property id of the loaded setting.
   * @param modelWrapper the model wrapper.
   */
  protected boolean isLoadingProperty(String id, ModelWrapper modelWrapper) {
    // Always true here, so every id is accepted; a subclass can override it to filter the global
    // settings read by parseSymbolicNames and parseComments.
    return true;
  }


  /**
   * Ids that the func model cannot resolve to a FuncPin are silently ignored.
   */
  private void parseNoDriverPinFunc(Node node, ModelWrapper modelWrapper) {
    NodeList configList = getElement(node, "noDriverPinFunc");

    for (int i = 0; i < configList.getLength(); i++) {
      String id = getAttribute(configList.item(i), "id");
      FuncPin funcPin = modelWrapper.getFuncModelInfo().getFuncPin(id);
      if (funcPin != null) {
        modelWrapper.getPinConfigSet().addNoDriverFuncPin(funcPin);
      }
    }
  }

  /**
   * Returns the union of pin numbers reported by the configuration, pin number and lock parsers
   * for this one pincfg element.
   */
  protected Set<String> processConfigurations(Element root, ModelWrapper modelWrapper) {

    Set<String> pinSet = new HashSet<>();

    // The empty name is a placeholder; parsePinCodeSetting overwrites it from the element's
    // attributes.
    PinConfig pinCfg = new PinConfig("", modelWrapper);

    // parse pincfg's attributes
    this.parsePinCodeSetting(root, pinCfg);

    // Selection flags are captured for every existing configuration and the new one before
    // selectPinConfig changes them. They are put back at the end, so the selected attribute read
    // from the file survives the temporary selection.
    Map<PinConfig, Boolean> currentPinCfgStatus = new HashMap<>();
    modelWrapper.getPinConfigSet().getPinConfigs()
        .forEach(pincon -> currentPinCfgStatus.put(pincon, pincon.isSelected()));

    // remember the selection state of the new pin configuration as well
    currentPinCfgStatus.put(pinCfg, pinCfg.isSelected());

    // cache the current pincfg add all pincfg into the set
    modelWrapper.getPinConfigSet().add(pinCfg);

    // set pin config to selected one. this will make sure the avaible item set and reference be
    // set.
    modelWrapper.getPinConfigSet().selectPinConfig(pinCfg);

    // parse property settings
    parsePropertySettings(root, modelWrapper.getFuncModelInfo(),
        pinCfg.getPinfuncModelSetting());
    // An empty hook here. It runs after property settings and before configuration settings, so an
    // override sees the parsed properties.
    validateConfigSettings(root, pinCfg);
    // parse configuration setting
    pinSet.addAll(parseConfigSettings(root, pinCfg));

    // parse pin number setting
    pinSet.addAll(parsePinNumSettings(root, pinCfg));

    // parse lock setting
    pinSet.addAll(parseLockSettings(root, pinCfg));

    // after load, for default combo item need set default value
    modelWrapper.getFuncModelInfo().getComponentMap().values().forEach(comp -> {
      // For each PORT component, looks for any non-NONE combo item already selected in this
      // pinCfg. If none is found, every GENERIC configuration of that port is set to its default
      // item. For example, a port whose pins all stayed at NONE has its generic configurations
      // reset to their defaults.
      if (EnumComponentType.PORT.equals(comp.getType())) {
        FuncComboItem selItem = comp.getPinMap().values().stream()
            .flatMap(funcPin -> funcPin.getConfMap().values().stream())
            .flatMap(funcConf -> funcConf.getComboItemMap().values().stream())
            .filter(item -> !EnumAltType.NONE.equals(item.getType()) && pinCfg
                .getPinfuncModelSetting().getSetting(item.getId()).isSelected())
            .findFirst().orElse(null);
        if (selItem == null) {
          comp.getConfigMap().values().stream()
              .filter(
                  config -> EnumConfigurationType.GENERIC.equals(config.getConfigurationType()))
              .forEach(conf -> pinCfg.getPinfuncModelSetting().setSelectedComboItem(conf,
                  conf.getDefaultItem()));
        }
      }
    });

    // Restores the flags captured above, including the one parsed for the new pinCfg.
    currentPinCfgStatus.forEach((pinCon, isSelected) -> pinCon.setSelected(isSelected));
    return pinSet;
  }

  /**
   * An empty hook for subclasses; this class performs no validation at this point.
   */
  protected void validateConfigSettings(Element root, PinConfig pinCfg) {

  }

  /**
   * Parse the setting from given pincfg node.
   * 
   * @param root
   * @param pinCfg
   */
  protected void parsePinCodeSetting(Element root, PinConfig pinCfg) {
    // Uses the DOM Element.getAttribute directly, which yields an empty string for a missing
    // attribute. Boolean.parseBoolean is false for anything other than a case-insensitive "true",
    // so missing active or selected flags become false.
    pinCfg.setName(root.getAttribute("name"));
    pinCfg.setActive(Boolean.parseBoolean(root.getAttribute("active")));
    pinCfg.setSymbol(root.getAttribute("symbol"));
    pinCfg.setSelected(Boolean.parseBoolean(root.getAttribute("selected")));

  }

  /**
   * parse the property settings.
   * 
   * @param settingNode
   * @param funcModelInfo
   * @param funcModelSetting
   */
  private void parsePropertySettings(Element settingNode, FuncModelInfo funcModelInfo,
      PinfuncModelSetting funcModelSetting) {

    // Fills the shared lookup lazily, only when this pincfg actually has property settings and
    // nothing filled it earlier.
    NodeList propertyNodes = getElement(settingNode, "propertySetting");
    if (propertyNodes.getLength() > 0 && propertyLookup.isEmpty()) {
      populatePropertyLookup(funcModelInfo);
    }

    for (int i = 0; i < propertyNodes.getLength(); i++) {
      Element element = (Element) propertyNodes.item(i);
      this.parsePropertySetting(element, funcModelInfo, funcModelSetting);
    }
  }

  /**
   * parse one property setting.
   * 
   * @param propertySetting
   * @param funcModelInfo
   * @param funcModelSetting
   */
  protected void parsePropertySetting(Element propertySetting, FuncModelInfo funcModelInfo,
      PinfuncModelSetting funcModelSetting) {
    // Unknown ids and properties that are not editable are ignored.
    String id = getAttribute(propertySetting, "propertyId");
    FuncProperty property = propertyLookup.get(id);
    if (property != null && property.isEditable()) {
      String value = getAttribute(propertySetting, "value");
      FuncPropertySetting setting = funcModelSetting.getPropertySetting(property.getId());
      setting.setValue(value);

      // validate the value;
      boolean skipSymbolicValidate = IdentifierValidator.skipSymbolicName(funcModelInfo);
      // The error flag is forced to false when the model says symbolic-name validation is skipped.
      // Otherwise it is the negation of the validator's result for the stored value.
      setting.setError(skipSymbolicValidate ? false
          : !IdentifierValidator.validateSymbolicName(setting));
    }
  }

  /**
   * parse the config settings.
   * 
   * @param settingNode
   * @param pinCfg
   * @return
   */
  private Set<String> parseConfigSettings(Element settingNode, PinConfig pinCfg) {
    // Collects the pin numbers every configSetting child reports into one set.
    Set<String> pinSet = new HashSet<>();
    NodeList configNodes = getElement(settingNode, "configSetting");
    for (int i = 0; i < configNodes.getLength(); i++) {
      Element element = (Element) configNodes.item(i);
      pinSet.addAll(this.parseConfigSetting(element, pinCfg));
    }
    return pinSet;
  }

  /**
   * parse one config settings.
   * 
   * @param configSetting
   * @param pinCfg
   * @return
   */
  protected Set<String> parseConfigSetting(Element configSetting, PinConfig pinCfg) {
    // A null context means the configuration or altId did not resolve, so nothing is applied.
    // Otherwise the item is applied through ConfigSettingForLoading, and the pin numbers reported
    // by doSetting are returned.
    ParseContext context = buildParseContext(configSetting, pinCfg);
    if (context == null) {
      return Collections.emptySet();
    }
    // Tracking runs before the drop check, so a secured item is recorded as an explicit setting
    // even when the setting itself is then dropped.
    trackExplicitSettingIfNeeded(context);
    if (shouldDropSetting(context)) {
      return Collections.emptySet();
    }
    handleSecureSettingModification(context);
    return new ConfigurationSetBuilder(context.pinCfg)
        .setConfiguration(context.funcConfig)
        .setComboItem(context.item)
        .settingStragety(new ConfigSettingForLoading()).build().doSetting(true);
  }

  private ParseContext buildParseContext(Element configSetting, PinConfig pinCfg) {
    FuncModelInfo funcModelInfo = pinCfg.getPinfuncModelSetting().getFuncModelInfo();
    FuncConfiguration funcConfig = funcModelInfo
        .getConfiguration(getAttribute(configSetting, "configurationId"));
    if (funcConfig == null) {
      return null;
    }

    FuncComboItem item = funcModelInfo.getComboItem(getAttribute(configSetting, "altId"));
    if (item == null) {
      return null;
    }

    // The configurator instance tied to this func model supplies both the allocator and, through
    // an Eclipse adapter, the secure-pin support used by the later checks.
    PinConfigurator configurator = PinConfigurator.getInstance(funcModelInfo);
    PinAllocator allocator = configurator.getAllocator();
    ISecurePinSupport secureSupport =
        Adapters.adapt(configurator, ISecurePinSupport.class);
    // May be null or blank; hasSecureAltId treats both as absent.
    String secureAltId = getAttribute(configSetting, "secureAltId");
    return new ParseContext(pinCfg, funcConfig, item, allocator, secureSupport, secureAltId);
  }

  /**
   * The item counts as secured when the allocator reports its id as secured, or when PinSecureUtil
   * classes it as a secured generic setting of its component.
   */
  private void trackExplicitSettingIfNeeded(ParseContext ctx) {
    boolean isSecuredConnection =
        PinSecureUtil.isFuncIdSecured(ctx.item.getId(), ctx.allocator);
    boolean isSecuredGeneric =
        PinSecureUtil.isSecuredGenericSetting(ctx.item,
            ctx.item.getConfiguration().getParentComponent(),
            ctx.pinCfg.getPinfuncModelSetting());
    if (isSecuredConnection || isSecuredGeneric) {
      ctx.pinCfg.addExplicitSetting(ctx.item.getConfiguration().getId(), ctx.item.getId());
    }
  }

  /**
   * A present secureAltId decides on its own: the setting is kept only if that id is secured.
   * Without one, connection and generic configurations use separate rules.
   */
  private boolean shouldDropSetting(ParseContext ctx) {
    if (ctx.hasSecureAltId()) {
      return !PinSecureUtil.isFuncIdSecured(ctx.secureAltId, ctx.allocator);
    }
    if (ctx.isConnectionType) {
      return shouldDropConnectionSetting(ctx);
    }
    return shouldDropGenericSetting(ctx);
  }

  private boolean shouldDropConnectionSetting(ParseContext ctx) {
    return isSecureConnectionModified(ctx);
  }

  /**
   * Generic settings are dropped whenever the item's parent component id is reported as a secured
   * port. The secure support is looked up again through the configurator for the allocator.
   */
  private boolean shouldDropGenericSetting(ParseContext ctx) {
    ISecurePinSupport secureSupport =
        Adapters.adapt(PinConfigurator.getInstance(ctx.allocator),
            ISecurePinSupport.class);
    return secureSupport.isSecuredPort(ctx.item.getConfiguration().getParentComponent().getId());
  }

  /**
   * True when a configuration id reported as a secured port gets an item whose id the allocator
   * does not mark as secured. The check applies to the item itself first, then to any of its bound
   * combo items.
   */
  private boolean isSecureConnectionModified(ParseContext ctx) {
    boolean currentItemModified = ctx.secureSupport.isSecuredPort(ctx.item.getConfiguration().getId())
        && !PinSecureUtil.isFuncIdSecured(ctx.item.getId(), ctx.allocator);
    if (currentItemModified) {
      return true;
    }
    return ctx.item.getBindedComboItems().stream().anyMatch(
        bindedItems -> ctx.secureSupport
            .isSecuredPort(bindedItems.getConfiguration().getId())
            && !PinSecureUtil.isFuncIdSecured(bindedItems.getId(), ctx.allocator));
  }



  /**
   * For a connection that passed the drop check but would still modify a secured port, this frees
   * the bound items of the configuration's current selection. Given shouldDropSetting, this can
   * only happen when a secured secureAltId kept the setting.
   */
  private void handleSecureSettingModification(ParseContext ctx) {
    if (!ctx.isConnectionType) {
      return;
    }
    boolean isSecureSettingModified = isSecureConnectionModified(ctx);
    if (!isSecureSettingModified) {
      return;
    }

    Pair<FuncComboItem, FuncComboItemSetting> currentSelectionItem =
        ctx.pinCfg.getPinfuncModelSetting().getcurrentSelectionItem(ctx.item.getConfiguration());
    // These are the bound items of the item currently selected in this configuration, not of the
    // item being loaded.
    Set<FuncComboItem> biComboItems = currentSelectionItem.getKey().getBindedComboItems();
    // Clearing proceeds only if the current selection, or one of its bound items, is itself
    // secured.
    boolean isSecureConnection = PinSecureUtil
        .isFuncIdSecured(currentSelectionItem.getKey().getId(), ctx.allocator) || biComboItems
        .stream().anyMatch(bi -> PinSecureUtil.isFuncIdSecured(bi.getId(), ctx.allocator));
    if (!isSecureConnection) {
      return;
    }
    FuncModelInfo funcModelInfo = ctx.pinCfg.getPinfuncModelSetting().getFuncModelInfo();
    IUIEventNotifier eventNotifier =
        UIServiceManager.getInstance().getUIEventNotifier();
    // Each bound item's configuration is reset to its NONE item. Its function is released on every
    // pin the clear reported, and a pin update is posted. For example, a current selection bound
    // to two items causes two clear passes and two events.
    for (FuncComboItem biComboItem : biComboItems) {
      IConfigSettingBuilder settingBuilder = new ConfigurationSetBuilder(ctx.pinCfg);
      Set<String> pinNums =
          settingBuilder.settingStragety(new ConfigSettingForClearAssignment())
              .setComboItem(biComboItem.getConfiguration().getNoneTypeItem())
              .setConfiguration(biComboItem.getConfiguration()).build().doSetting(true);
      for (String pinNum : pinNums) {
        ctx.allocator.releaseAllocatedFunc(pinNum, biComboItem.getId());
      }
      eventNotifier.postPinUpdateEvent(
          PinConfigurator.getInstance(funcModelInfo), pinNums);
    }
  }

  /**
   * helper context for parseConfigSetting to avoid repeated lookups.
   */
  private static class ParseContext {
    private final PinConfig pinCfg;
    private final FuncConfiguration funcConfig;
    private final FuncComboItem item;
    private final PinAllocator allocator;
    private final ISecurePinSupport secureSupport;
    private final String secureAltId;
    private final boolean isConnectionType;

    ParseContext(PinConfig pinCfg, FuncConfiguration funcConfig, FuncComboItem item,
        PinAllocator allocator, ISecurePinSupport secureSupport, String secureAltId) {
      this.pinCfg = pinCfg;
      this.funcConfig = funcConfig;
      this.item = item;
      this.allocator = allocator;
      this.secureSupport = secureSupport;
      this.secureAltId = secureAltId;
      // Computed once from the configuration type; every non-CONNECTION type takes the generic
      // path in the drop and modification checks.
      this.isConnectionType =
          funcConfig.getConfigurationType() == EnumConfigurationType.CONNECTION;
    }

    boolean hasSecureAltId() {
      return secureAltId != null && !secureAltId.isBlank();
    }
  }

  /**
   * parse the pin number settings.
   * 
   * @param settingNode
   * @param pinCfg
   * @return
   */
  private Set<String> parsePinNumSettings(Element settingNode, PinConfig pinCfg) {
    // Collects the pin numbers accepted from every pinNumberSetting child into one set.
    Set<String> pinSet = new HashSet<>();
    NodeList pinNumNodes = getElement(settingNode, "pinNumberSetting");
    for (int i = 0; i < pinNumNodes.getLength(); i++) {
      Element element = (Element) pinNumNodes.item(i);
      pinSet.addAll(this.parsePinNumSetting(element, pinCfg));
    }
    return pinSet;
  }

  /**
   * parse one pin number settings.
   * 
   * @param pinNumSettings
   * @param pinCfg
   * @return
   */
  protected Set<String> parsePinNumSetting(Element pinNumSettings, PinConfig pinCfg) {
    String pinNum = getAttribute(pinNumSettings, "pinNumber");

    // a pin number without pin info in the allocator is skipped.
    PinAllocator allocator = PinConfigurator.getInstance(pinCfg.getPinfuncModelSetting().getFuncModelInfo())
        .getAllocator();
    // A pin the allocator does not know contributes nothing. A known pin gets its comment stored
    // and is returned as a single-element set.
    if (allocator.getPinInfo(pinNum) == null) {
      return Collections.emptySet();
    }
    pinCfg.getPinModelSetting().getPinSetting(pinNum)
        .setComments(getAttribute(pinNumSettings, "comment"));
    return Set.of(pinNum);

  }

  /**
   * parse Pin and it's sub pin lock settings.
   * 
   * @param settingNode
   * @param pinCfg
   * @return
   */
  protected Set<String> parseLockSettings(Element settingNode, PinConfig pinCfg) {
    Set<String> pinSet = new HashSet<>();
    NodeList configNodes = getElement(settingNode, "lockSetting");
    for (int i = 0; i < configNodes.getLength(); i++) {
      Element element = (Element) configNodes.item(i);
      pinSet.addAll(this.parseLockSetting(element, pinCfg));
    }
    return pinSet;
  }

  /**
   * parse one pin lock setting.
   * 
   * @param lockSetting
   * @param pinCfg
   * @return
   */
  protected Set<String> parseLockSetting(Element lockSetting, PinConfig pinCfg) {
    // Reads one lock element; the lock flag is changed only when both the FuncPin and its setting
    // resolve for the id.
    FuncModelInfo funcModelInfo = pinCfg.getPinfuncModelSetting().getFuncModelInfo();
    String id = getAttribute(lockSetting, "id");
    FuncPin funcPin = funcModelInfo.getFuncPin(id);
    FuncPinSetting fPinSet = pinCfg.getPinfuncModelSetting().getFuncPinSetting(id);
    if (funcPin == null || fPinSet == null) {
      // Even when the pin or its setting cannot be resolved, the pin numbers the model reports for
      // funcPin are returned; Set.copyOf rejects null elements.
      return Set.copyOf(funcModelInfo.getAllPinNums(funcPin));
    }
    // Only a case-insensitive "true" locks the pin; any other value, or a missing one, unlocks it.
    boolean isLock = Boolean.parseBoolean(getAttribute(lockSetting, "lock"));
    fPinSet.setLocked(isLock);

    return Set.copyOf(funcModelInfo.getAllPinNums(funcPin));
  }
}
