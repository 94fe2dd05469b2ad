/*
 * Holds one package pin's id, package label, default label, editable flag and function list. The
 * setters are package-private, so only the handlers in this package fill it, while other code
 * reads it through getters. A new instance starts editable with an empty function list.
 */
package com.velrator.tools.pinconfigurator.model.info;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PinInfo {

  private String id;
  private String packageLbl;
  private String packageDefaultLbl;
  private boolean editable;
  private List<FuncInfo> funcInfos;

  PinInfo() {
    funcInfos = new ArrayList<FuncInfo>();
    this.editable = true;
  }

  public boolean isEditable() {
    return editable;
  }

  public String getId() {
    return id;
  }

  /**
   * Returns a read-only view, so later addFuncInfo calls show through it; the FuncInfo objects
   * inside it can still be changed.
   */
  public List<FuncInfo> getPinFuns() {
    return Collections.unmodifiableList(funcInfos);
  }

  public String getPackageLbl() {
    return packageLbl;
  }

  public String getPackageDefaultLbl() {
    return packageDefaultLbl;
  }

  void setId(String id) {
    this.id = id;
  }

  void setPackageLbl(String label) {
    this.packageLbl = label;
  }

  void setPackageDefaultLbl(String defaultLabel) {
    this.packageDefaultLbl = defaultLabel;
  }

  void setEditable(boolean editable) {
    this.editable = editable;
  }

  void addFuncInfo(FuncInfo funcInfo) {
    funcInfos.add(funcInfo);
  }
}
