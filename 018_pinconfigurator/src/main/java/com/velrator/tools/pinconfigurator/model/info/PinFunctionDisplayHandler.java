/*
 * Makes function names distinguishable within one peripheral by appending the allocation group
 * name. The constructor scans every pin's functions, groups them by peripheral name, and records
 * by id each function whose name occurs more than once in its group. handle then renames each
 * recorded function referenced by a group allocation's alt refs. The pin-info map must already
 * hold its functions when this handler is built.
 */
package com.velrator.tools.pinconfigurator.model.info;

import com.velrator.tools.pinconfigurator.model.internal.jaxb.GroupAllocations;
import com.velrator.tools.pinconfigurator.model.parser.support.HandlerUtil;
import com.velrator.tools.pinconfigurator.model.parser.support.IDepthFirstHandler;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class PinFunctionDisplayHandler implements IDepthFirstHandler {

  private Map<String, FuncInfo> nameDuplicateFuncMap = new HashMap<>();

  public PinFunctionDisplayHandler(Map<String, PinInfo> pinInfoMap) {
    pinInfoMap
        .values()
        .stream()
        .map(PinInfo::getPinFuns)
        .forEach(
            list -> {
              Map<String, List<FuncInfo>> collect =
                  list.stream()
                      .collect(
                          Collectors.groupingBy(FuncInfo::getPeripheralName, Collectors.toList()));

              collect.forEach(
                  (key, value) -> {
                    List<String> names =
                        value.stream().map(FuncInfo::getName).collect(Collectors.toList());
                    value.forEach(
                        info -> {
                          // For example, a pin with functions TX, TX and RX under one peripheral
                          // records both TX entries but not RX; a repeated id across pins keeps
                          // the last entry.
                          if (Collections.frequency(names, info.getName()) > 1)
                            nameDuplicateFuncMap.put(info.getId(), info);
                        });
                  });
            });
  }

  @Override
  public void handle(Object node, int depth, int index) {
    if (!HandlerUtil.isGroupAllocation(node)) return;

    GroupAllocations.GroupAllocation grpAlloc = (GroupAllocations.GroupAllocation) node;

    grpAlloc
        .getAltRef()
        .forEach(
            altRef -> {
              if (nameDuplicateFuncMap.containsKey(altRef.getRefId())) {
                FuncInfo func = nameDuplicateFuncMap.get(altRef.getRefId());
                // The recorded FuncInfo objects are the ones held by the pin infos, so the new
                // name shows there; for example, TX in group A becomes "TX (A)".
                func.setName(String.format("%s (%s)", func.getName(), grpAlloc.getGroup()));
              }
            });
  }
}
