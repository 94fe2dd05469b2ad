/*
 * Decides whether a property or property setting is a symbolic-name entry by checking whether its
 * id ends with "symbolic_name"; both object overloads pass their id to the string check.
 */
package com.velrator.tools.pinconfigurator.model.setting.common;

import com.velrator.tools.pinconfigurator.pinfunc.model.FuncProperty;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.FuncPropertySetting;

public class SymbolicNameMatcher {
  
  private SymbolicNameMatcher() {
    // do nothing 
  }

  public static boolean matches(FuncPropertySetting funcPropSetting) {
    return matches(funcPropSetting.getId());
  }
  
  public static boolean matches(FuncProperty funcProperty) {
    return matches(funcProperty.getId());
  }

  /**
   * The suffix test is case-sensitive, so "uart_symbolic_name" matches but "Symbolic_Name" does
   * not; a null id throws NullPointerException.
   */
  public static boolean matches(String id) {
    return id.endsWith("symbolic_name");
  }
}
