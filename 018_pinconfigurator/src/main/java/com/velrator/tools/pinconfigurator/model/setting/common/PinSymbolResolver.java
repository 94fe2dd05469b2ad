package com.velrator.tools.pinconfigurator.model.setting.common;

import java.util.Set;
import java.util.stream.Collectors;

/**
 * {@link PinSymbolResolver} is a class that resolve pin config's name.
 */
public class PinSymbolResolver {

  /** The default limit number of abstract names. */
  private static final int DEFAULT_LIMIT = 1000;

  /**
   * Hidden Constructor.
   */
  private PinSymbolResolver() {
    // do nothing
  }

  /**
   * Resolve abstract name.
   *
   * @param nameToResolve the name to resolve
   * @param settings the settings
   * @return the resolved name
   */
  public static String resolve(String nameToResolve, PinConfigurationSetting settings) {
    return resolve(nameToResolve, settings, DEFAULT_LIMIT);
  }

  /**
   * Resolve abstract name.
   *
   * @param nameToResolve the name to resolve
   * @param settings the settings
   * @param limit the limit
   * @return the resolved name
   */
  public static String resolve(String nameToResolve, PinConfigurationSetting settings, int limit) {
    Set<String> names =
        settings.getPinConfigs().stream().map(PinConfig::getSymbol).collect(Collectors.toSet());
    // A symbol no config uses is returned unchanged.
    if (!names.contains(nameToResolve)) {
      return nameToResolve;
    }

    // Trailing digits are stripped before numbering: with "pin2" and "pin0" taken, "pin2" resolves
    // to "pin1".
    String baseName = nameToResolve.replaceAll("\\d+$", "");
    StringBuilder sb = new StringBuilder();
    sb.append(baseName);
    int len = baseName.length();
    for (int i = 0; i < limit; i++) {
      String name = sb.append(i).toString();
      if (names.contains(name)) {
        // Cut back to the base name so the next number replaces this one rather than being
        // appended.
        sb.delete(len, name.length());
        continue;
      }
      return name;
    }
    // If all limit candidates are taken, the input is returned even though it is already in use.
    return nameToResolve;
  }
}
