/*
 * Builds the list of selectable functions for each package pin from a depth-first walk of the
 * device model, and stores those functions with category and editability in the shared pin-info
 * map. During the walk, each port contributes a GPIO function plus placeholder alt entries, each
 * peripheral contributes real functions keyed by alt id, package pins map refs to pin numbers, and
 * connections link alt ids in both directions. Depth fields track which component or
 * connection-config subtree the current node lies in, with -1 meaning outside it. performFinish
 * swaps each placeholder for its connected peripheral functions, attaches the results to pin
 * numbers, and locks pins that have an always-on function or no function at all.
 */
package com.velrator.tools.pinconfigurator.model.info;

import com.velrator.tools.pinconfigurator.api.internal.Pair;
import com.velrator.tools.pinconfigurator.model.category.Category;
import com.velrator.tools.pinconfigurator.model.category.EnumCategoryType;
import com.velrator.tools.pinconfigurator.model.category.PeriphCategoryInfo;
import com.velrator.tools.pinconfigurator.model.category.Peripheral;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Alt;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Component;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Connection;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumAltType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumComponentType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumDirection;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.PackagePin;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Pin;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Reference;
import com.velrator.tools.pinconfigurator.model.parser.support.HandlerUtil;
import com.velrator.tools.pinconfigurator.model.parser.support.IDepthFirstHandler;
import com.velrator.tools.pinconfigurator.model.setting.CategorySetting;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PinFunctionHandler implements IDepthFirstHandler {

  /**
   * Entry depths of the current port, peripheral and their connection configs; -1 means not inside
   * one, and each handler re-checks its field through HandlerUtil.validateDepth on every node.
   */
  private int portDepth;
  private int peripheralDepth;
  private int portPinConfigDepth;
  private int peripheralPinConfigDepth;
  /**
   * Name, direction and category of the last Pin node seen in a component; the alt handlers read
   * them, so a Pin must be visited before the alts of its config.
   */
  private String pinName;
  private EnumDirection pinDir;
  private String componentId;
  private String componentName;
  private String componentCategory;
  private String pinCategory;

  /**
   * Keyed by port component id; each list holds that port's GPIO function at index 0, followed by
   * one placeholder per other non-share alt.
   */
  private Map<String, List<FuncInfo>> pinRefMap = new HashMap<>();
  private Map<String, List<String>> packagePinMap = new HashMap<>(); // map ref with list of pinnum
  /**
   * Alt id to the alt ids it is connected to; each connection adds an entry in both directions.
   */
  private Map<String, List<String>> connectionMap = new HashMap<>();
  private Map<String, FuncInfo> funcMap = new HashMap<>(); // map alt id with funcInfo
  private Set<String> alwaysConnections = new HashSet<>(); // alwayOn connection = fixed func
  /**
   * Function id to a pair of category string and either the port type value or the peripheral id,
   * read by getCategory.
   */
  private Map<String, Pair<String, String>> categoryMap = new HashMap<>();
  private Map<String, PinInfo> pinInfoMap; // map pinnum with pinInfo
  private PeriphCategoryInfo categoryInfo;

  public PinFunctionHandler(Map<String, PinInfo> pinInfoMap, PeriphCategoryInfo categoryInfo) {
    this.portDepth = -1;
    this.peripheralDepth = -1;
    this.portPinConfigDepth = -1;
    this.peripheralPinConfigDepth = -1;
    this.pinInfoMap = pinInfoMap;
    this.categoryInfo = categoryInfo;
  }

  @Override
  public void handle(Object node, int depth, int index) {

    // The first handler that claims a node ends the chain. Config handlers come first because
    // config nodes lie inside a component. handlePort and handlePeripheral claim every node inside
    // their component, so the component and package-pin checks below run only for nodes outside
    // any port or peripheral.
    if (this.handlePortPinConfig(node, depth)) {
    } else if (this.handlePeripheralPinConfig(node, depth)) {
    } else if (this.handlePort(node, depth)) {
    } else if (this.handlePeripheral(node, depth)) {
    } else if (HandlerUtil.isPort(node)) {
      // Recording the depth makes the following nodes count as inside this port until
      // validateDepth reports that the subtree has been left.
      portDepth = depth;
      componentId = ((Component) node).getId();
      componentCategory = ((Component) node).getCategory();
    } else if (HandlerUtil.isPeripheral(node)) {
      peripheralDepth = depth;
      componentId = ((Component) node).getId();
      componentName = ((Component) node).getName();
      componentCategory = ((Component) node).getCategory();
    }
    // 2nd step: packagePin
    else if (HandlerUtil.isPackagePin(node)) {
      PackagePin pkgPin = (PackagePin) node;
      List<String> list =
          packagePinMap.computeIfAbsent(
              pkgPin.getRef(), key -> new LinkedList<String>());
      list.add(pkgPin.getName());
    }
    // 3rd step: handle connection
    else if (HandlerUtil.isConnection(node)) {
      this.handleConnection(node);
    }
  }

  @Override
  public void performFinish() {
    Map<String, List<FuncInfo>> pinFuncMap = new HashMap<>();
    pinRefMap.forEach(
        (key, value) -> {
          // Refs with port functions but no package pin are dropped.
          if (!packagePinMap.containsKey(key)) return;
          packagePinMap
              .get(key)
              .forEach(
                  pinNum -> {
                    // For each pin, a new list is built from the ref's entries through
                    // replacePinFunc. For example, [GPIO P00, placeholder A1], where A1 is
                    // connected to peripheral alts B1 and B2, becomes [GPIO P00, B1, B2]. The
                    // FuncInfo objects are shared by every pin with that ref.
                    List<FuncInfo> newList =
                        value.stream()
                            .collect(
                                LinkedList::new,
                                (list, info) -> this.replacePinFunc(info, list),
                                LinkedList::addAll);
                    pinFuncMap.put(pinNum, Collections.unmodifiableList(newList));
                  });
          // Removing the ref leaves only refs without port functions, which the next loop gives
          // empty lists.
          packagePinMap.remove(key);
        });

    packagePinMap.forEach(
        (key, list) -> {
          // These pins end up not editable at the step below because they have no functions.
          list.forEach(pinNum -> pinFuncMap.put(pinNum, Collections.emptyList()));
        });

    Set<String> alwaysFuncs = new HashSet<>();
    // Both ends of each always-on connection are stored, but only alt ids held in funcMap
    // (peripheral alts) count; their function id equals the alt id.
    alwaysConnections.forEach(
        conn -> {
          if (funcMap.containsKey(conn)) alwaysFuncs.add(funcMap.get(conn).getId());
        });

    // finally store all the setting to pinInfoMap
    pinFuncMap.forEach(
        (key, list) -> {
          if (!pinInfoMap.containsKey(key)) pinInfoMap.put(key, new PinInfo());
          PinInfo pinInfo = pinInfoMap.get(key);
          pinInfo.setId(key);

          for (FuncInfo info : list) {
            pinInfo.addFuncInfo(info);
            // A single always-on function locks the whole pin.
            if (alwaysFuncs.contains(info.getId())) pinInfo.setEditable(false);
            // The category is set on the shared FuncInfo, so a function seen by several pins is
            // assigned the same value again.
            info.setCategory(getCategory(info.getId()));
          }
          if (pinInfo.getPinFuns().isEmpty()) pinInfo.setEditable(false);
        });
  }

  /**
   * Stream accumulator for performFinish: appends to list the functions that the ref entry stands
   * for.
   */
  private void replacePinFunc(FuncInfo info, List<FuncInfo> list) {
    List<String> connections = connectionMap.get(info.getId());
    if (connections == null) {
      // addition not connected GPIO
      if (EnumAltType.GPIO.name().equals(info.getPeripheralName())) list.add(info);
      return;
    }
    // add connectedFunc
    for (String conn : connections) {
      // Connected ids without a peripheral function, such as other port alts, are skipped.
      if (funcMap.containsKey(conn)) list.add(funcMap.get(conn));
    }
  }

  /**
   * Only the first two alt refs are read; a connection with fewer than two throws
   * IndexOutOfBoundsException.
   */
  private void handleConnection(Object node) {
    Connection conn = (Connection) node;
    List<Reference> refList = conn.getAltRef();
    List<String> refs0 =
        connectionMap.computeIfAbsent(refList.get(0).getRefId(), key -> new LinkedList<>());
    List<String> refs1 =
        connectionMap.computeIfAbsent(refList.get(1).getRefId(), key -> new LinkedList<>());
    refs0.add(refList.get(1).getRefId());
    refs1.add(refList.get(0).getRefId());

    if (conn.isAlways()) {
      alwaysConnections.add(refList.get(1).getRefId());
      alwaysConnections.add(refList.get(0).getRefId());
    }
  }

  /**
   * Returns false only outside a port subtree; any node inside it is claimed, either to record a
   * Pin's name and direction or to mark where its connection config starts.
   */
  private boolean handlePort(Object node, int depth) {
    portDepth = HandlerUtil.validateDepth(portDepth, depth);
    if (portDepth == -1) return false;
    else if (HandlerUtil.isPin(node)) {
      Pin port = (Pin) node;
      pinName = port.getName();
      pinDir = port.getDirection();
    } else if (HandlerUtil.isConnectionConfig(node)) {
      portPinConfigDepth = depth;
    }
    return true;
  }

  /**
   * Same as handlePort for peripherals, but it also keeps the Pin's own category for
   * handlePeripheralPinConfig.
   */
  private boolean handlePeripheral(Object node, int depth) {
    peripheralDepth = HandlerUtil.validateDepth(peripheralDepth, depth);
    if (peripheralDepth == -1) return false;
    else if (HandlerUtil.isPin(node)) {
      Pin para = (Pin) node;
      pinName = para.getName();
      pinDir = para.getDirection();
      pinCategory = para.getCategory();
    } else if (HandlerUtil.isConnectionConfig(node)) {
      peripheralPinConfigDepth = depth;
    }
    return true;
  }

  /**
   * Handles alt nodes inside a port's connection config. A share alt returns false so that it
   * falls through to handlePort, which claims it without action.
   */
  private boolean handlePortPinConfig(Object node, int depth) {
    portPinConfigDepth = HandlerUtil.validateDepth(portPinConfigDepth, depth);
    if (portPinConfigDepth == -1) return false;
    else if (HandlerUtil.isTargetAlt(node)) {
      List<FuncInfo> list = pinRefMap.computeIfAbsent(componentId, key -> new LinkedList<>());
      Alt alt = (Alt) node;
      if (EnumAltType.SHARE.equals(alt.getType())) {
        return false;
      } else if (EnumAltType.GPIO.equals(alt.getType())) {
        // add GPIO at index 0
        if (!list.isEmpty() && list.get(0).getName().equals(pinName)) return true;
        FuncInfo info = new FuncInfo();
        info.setId(componentId);
        info.setName(pinName);
        info.setPeripheralName(EnumAltType.GPIO.name());
        info.setIO(parseDir(pinDir));
        list.add(0, info);
        // The port type value is the second element of the pair; getCategory matches it against
        // peripheral ids only if the category string is not recognised.
        categoryMap.put(componentId, new Pair<>(componentCategory, EnumComponentType.PORT.value()));

      } else {
        // This placeholder is named by its alt id and is resolved later through connectionMap in
        // replacePinFunc.
        FuncInfo info = new FuncInfo();
        info.setId(alt.getId());
        info.setName(alt.getId());
        list.add(info);
      }
      return true;
    }
    return false;
  }

  private boolean handlePeripheralPinConfig(Object node, int depth) {
    peripheralPinConfigDepth = HandlerUtil.validateDepth(peripheralPinConfigDepth, depth);
    if (peripheralPinConfigDepth == -1) return false;
    else if (HandlerUtil.isTargetAlt(node)) {
      Alt alt = (Alt) node;
      if (EnumAltType.SHARE.equals(alt.getType())) return false;
      FuncInfo info = new FuncInfo();
      info.setId(alt.getId());
      info.setName(pinName);
      info.setIO(parseDir(pinDir));
      info.setPeripheralName(componentName);
      funcMap.put(alt.getId(), info);
      // The pin's own category wins unless it is null or blank, in which case the component's
      // category is used; the peripheral id serves as the fallback lookup key.
      categoryMap.put(
          alt.getId(),
          new Pair<>(
              (pinCategory == null || pinCategory.isBlank()) ? componentCategory : pinCategory,
              componentId));

      return true;
    }
    return false;
  }

  /**
   * A null or unlisted direction maps to NONE.
   */
  private PinDir parseDir(EnumDirection dir) {
    PinDir direction = PinDir.NONE;
    if (dir == null) return direction;
    switch (dir) {
      case IN:
        direction = PinDir.I;
        break;
      case OUT:
        direction = PinDir.O;
        break;
      case INOUT:
        direction = PinDir.IO;
        break;
      default:
        direction = PinDir.NONE;
    }

    return direction;
  }

  /**
   * Checks the stored category string against EnumCategoryType values first. Failing that, it
   * looks for a category whose peripherals include the stored id. A missing categoryInfo, an
   * unknown function id or no match gives OTHERS_PIN.
   */
  private CategorySetting getCategory(String funcId) {
    if (categoryInfo == null) return CategorySetting.OTHERS_PIN;

    if (categoryMap.containsKey(funcId)) {
      Pair<String, String> catPair = categoryMap.get(funcId);
      for (EnumCategoryType catType : EnumCategoryType.values()) {
        if (catType.value().equals(catPair.getKey())) return parseCategory(catType);
      }
      for (Category category : categoryInfo.getCategory()) {
        for (Peripheral peripheral : category.getPeripheral()) {
          if (catPair.getValue().equals(peripheral.getId())) return parseCategory(category.getId());
        }
      }
    }
    return CategorySetting.OTHERS_PIN;
  }

  private CategorySetting parseCategory(EnumCategoryType categoryType) {
    CategorySetting category = CategorySetting.OTHERS_PIN;
    if (categoryType == null) return category;
    switch (categoryType) {
      case SYSTEM:
        category = CategorySetting.SYSTEM_PIN;
        break;
      case TIMER:
        category = CategorySetting.TIMER_PIN;
        break;
      case CONNECTIVITY:
        category = CategorySetting.CONNECTIVITY_PIN;
        break;
      case ANALOG:
        category = CategorySetting.ANALOG_PIN;
        break;
      case PORT:
        category = CategorySetting.PORT_PIN;
        break;
      case GRAPHICS:
        category = CategorySetting.GRAPHICS_PIN;
        break;
      case AUDIO:
        category = CategorySetting.AUDIO_PIN;
        break;
      default:
        category = CategorySetting.OTHERS_PIN;
        break;
    }
    return category;
  }
}
