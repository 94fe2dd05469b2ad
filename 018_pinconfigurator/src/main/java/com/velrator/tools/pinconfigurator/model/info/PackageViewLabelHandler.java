/*
 * Collects, during a depth-first walk, port components (id to name), package pins grouped by their
 * ref, and each pin's non-empty default name, then writes package labels into the shared pin-info
 * map in performFinish. A pin whose ref equals a port id is labelled with that port's name. A pin
 * whose ref matches no port is labelled with the ref upper-cased. All nodes must be handled before
 * performFinish, which reads the three maps built up during the walk.
 */
package com.velrator.tools.pinconfigurator.model.info;

import com.velrator.tools.pinconfigurator.model.internal.jaxb.Component;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.PackagePin;
import com.velrator.tools.pinconfigurator.model.parser.support.HandlerUtil;
import com.velrator.tools.pinconfigurator.model.parser.support.IDepthFirstHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PackageViewLabelHandler implements IDepthFirstHandler {

  /**
   * Keyed by pin ref; each list holds the pin numbers (package pin names) sharing that ref, in
   * visit order.
   */
  private Map<String, List<String>> packagePinMap = new HashMap<>();
  private Map<String, String> nameMap = new HashMap<>(); // map ComPortId with ComPortName
  private Map<String, PinInfo> pinInfoMap; // map pinnum with pinInfo
  private Map<String, String> defaultNameMap = new HashMap<>();

  public PackageViewLabelHandler(Map<String, PinInfo> pinInfoMap) {
    this.pinInfoMap = pinInfoMap;
  }

  @Override
  public void handle(Object node, int depth, int index) {

    if (HandlerUtil.isPort(node)) {
      Component component = (Component) node;
      nameMap.put(component.getId(), component.getName());
    } else if (HandlerUtil.isPackagePin(node)) {
      PackagePin pkgPin = (PackagePin) node;
     List<String> list = packagePinMap.computeIfAbsent(pkgPin.getRef(), key -> new ArrayList<>());
      list.add(pkgPin.getName());

     String defualtName = pkgPin.getDefaultName();
    // Null or empty default names are not stored, so such pins keep any default label set earlier.
    if (defualtName != null && !defualtName.isEmpty()) defaultNameMap.put(pkgPin.getName(), defualtName);
    }
  }

  @Override
  public void performFinish() {
    // map ref with pinLbl
    nameMap.forEach((key, value) -> {
      if (packagePinMap.containsKey(key)) {
        packagePinMap.get(key).forEach(pinNum -> {
          // A pin number not yet in the shared map gets a fresh PinInfo, so the map is filled
          // whichever handler touches the pin first.
          if (!pinInfoMap.containsKey(pinNum)) pinInfoMap.put(pinNum, new PinInfo());
          pinInfoMap.get(pinNum).setPackageLbl(value);
          // set default name
          if (defaultNameMap.get(pinNum) != null) {
            pinInfoMap.get(pinNum).setPackageDefaultLbl(defaultNameMap.get(pinNum));
          }
        });
        // Removing the matched ref leaves in packagePinMap only refs with no port, which the
        // second loop labels by the ref itself; this is safe because the loop iterates nameMap,
        // not packagePinMap.
        packagePinMap.remove(key);
      }
    });

    // upper case pkg lbl
    packagePinMap.forEach((key, list) -> {
      list.forEach(pinNum -> {
        if (!pinInfoMap.containsKey(pinNum)) pinInfoMap.put(pinNum, new PinInfo());
        // For example, ref "p10" with no matching port gives label "P10"; Locale.ENGLISH keeps the
        // case mapping independent of the default locale.
        pinInfoMap.get(pinNum).setPackageLbl(key.toUpperCase(Locale.ENGLISH));
        // set default name
        if (defaultNameMap.get(pinNum) != null) {
          pinInfoMap.get(pinNum).setPackageDefaultLbl(defaultNameMap.get(pinNum));
        }
      });
    });

  }
}
