/*
 * Builds autocomplete suggestion lists of module, register and bit names from text the user has
 * typed, for the current target MCU group. preprocessing must run first so the search wrapper
 * knows the group. makeCompleteList then takes one of two paths. For PDF-based databases it scores
 * each ManualInfo against the input and keeps the matches. Otherwise it parses the input with the
 * group's RegisterNameParser and queries the search wrapper for modules, registers or bits, with
 * names formatted by the parser. dispose closes the wrapper and nulls the fields.
 */
package com.velrator.tools.smartmanual.ui.views;

import com.velrator.tools.smartmanual.control.DatabaseManager;
import com.velrator.tools.smartmanual.control.ReadData;
import com.velrator.tools.smartmanual.localDBManager.Bit;
import com.velrator.tools.smartmanual.localDBManager.Module;
import com.velrator.tools.smartmanual.localDBManager.Register;
import com.velrator.tools.smartmanual.localDBManager.SearchManualException;
import com.velrator.tools.smartmanual.model.ManualInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class RegisterCompleteWorker {
  /**
   * Starts as the shared singleton but can be replaced through setTargetMcuManager.
   */
  private TargetMcuManager targetMcuManager = TargetMcuManager.getInstance();
  private SearchManualWrapper searchDBWrapper = new SearchManualWrapper();
  private String strDefaultText = "";
  /**
   * Filled only by createMergeList, so it stays null until the PDF path has run with non-empty
   * input and non-null read data.
   */
  private List<ManualInfo> manualInfors;

  /**
   * Renders "name (module)", both for display and for the whole-string prefix test in isProperly.
   */
  private static final String RL78_COMBO_TEXT_FORMAT = "%s (%s)";

  public TargetMcuManager getTargetMcuManager() {
    return targetMcuManager;
  }

  public void setTargetMcuManager(TargetMcuManager targetMcuManager) {
    this.targetMcuManager = targetMcuManager;
  }

  public String getDefaultText() {
    return strDefaultText;
  }

  public void setDefaultText(String text) {
    strDefaultText = text;
  }

  /**
   * Throws TARGET_MCU_NONE when no group is selected; otherwise passes the group to the search
   * wrapper for later queries.
   */
  public void preprocessing() throws SmartManualViewException {
    String mcuGroupName = targetMcuManager.getTargetMcuGroup();
    if (mcuGroupName.equals(""))
      throw new SmartManualViewException(SmartManualViewException.ErrorType.TARGET_MCU_NONE);

    searchDBWrapper.setTargetMcuGroup(mcuGroupName);
  }

  /**
   * Remembers the raw input as the default text. Returns an empty list for empty PDF-path input
   * and null when the group has no parser. Any SearchManualException is rethrown as a
   * SmartManualViewException with the wrapper's error type.
   */
  public List<String> makeCompleteList(String strInputText) throws SmartManualViewException {
    try {
      strDefaultText = strInputText;
      List<String> listRegisterName = null;

      if (DatabaseManager.isPDFBasedDatabase(targetMcuManager.getTargetMcuGroup())) {
        if (strInputText == null || strInputText.isEmpty()) {
          listRegisterName = new ArrayList<String>();
        } else {
          listRegisterName = createMergeList(strDefaultText);
        }
      } else {
        RegisterNameParser regNameParser = targetMcuManager.getRegisterNameParser();
        if (regNameParser != null) {
          // Input is trimmed and upper-cased before parsing; the parser's dataType picks which
          // lists to build.
          RegisterNameData regNameData =
              regNameParser.parseRegisterName(strInputText.trim().toUpperCase(Locale.ENGLISH),
                  RegisterNameParser.RegisterNameParseType.RPTYPE_COMPLETE);
          switch (regNameData.dataType) {
            case RDTYPE_MODULE:
              listRegisterName = createModuleList(regNameParser, regNameData.moduleSymbol);
              break;
            case RDTYPE_REGISTER:
              listRegisterName = createRegisterList(regNameParser, regNameData.moduleSymbol,
                  regNameData.registerSymbol);
              break;
            case RDTYPE_BIT:
              listRegisterName = createBitList(regNameParser, regNameData.moduleSymbol,
                  regNameData.registerSymbol, regNameData.bitSymbol);
              break;
            // The suggestion list combines register matches and bit matches. For the bit query,
            // the register part is cut at its last underscore and "_b[" becomes "[", so
            // "ABC_b[2]_X" yields "ABC[2]".
            case RDTYPE_MIX_OF_REGISTER_BIT: {
              listRegisterName = createRegisterList(regNameParser, regNameData.moduleSymbol,
                  regNameData.registerSymbol);

              String formattedRegisterPart =
                  regNameData.registerSymbol.substring(0, regNameData.registerSymbol.lastIndexOf('_'));
              formattedRegisterPart = formattedRegisterPart.replace("_b[", "[");
              List<String> bitList = createBitList(regNameParser, regNameData.moduleSymbol,
                  formattedRegisterPart, regNameData.bitSymbol);

              listRegisterName.addAll(bitList);
              break;
            }
            // Register matches come first, then bit matches. The bit query uses the part before
            // the first dot with brackets removed, so "BUF[3].X" yields "BUF3".
            case RDTYPE_MIX_OF_BUFFER_REGISTER_BIT: {
              listRegisterName = createRegisterList(regNameParser, regNameData.moduleSymbol,
                  regNameData.registerSymbol);

              String formattedRegisterPart =
                  regNameData.registerSymbol.substring(0, regNameData.registerSymbol.indexOf('.'));
              formattedRegisterPart = formattedRegisterPart.replaceAll("\\[|\\]", "");
              List<String> bitList = createBitList(regNameParser, regNameData.moduleSymbol,
                  formattedRegisterPart, regNameData.bitSymbol);

              listRegisterName.addAll(bitList);
              break;
            }
            case RDTYPE_MIX_OF_BUFFER_REGISTER:
              listRegisterName = createRegisterList(regNameParser, regNameData.moduleSymbol,
                  regNameData.registerSymbol);
              break;
            case RDTYPE_MIX_OF_BUFFER_BIT:
              listRegisterName = createBitList(regNameParser, regNameData.moduleSymbol,
                  regNameData.registerSymbol, regNameData.bitSymbol);
              break;
            // Parse results of any other type give no suggestions.
            default:
              listRegisterName = new ArrayList<String>();
              break;
          }
        }
      }

      return listRegisterName;
    } catch (SearchManualException e) {
      throw new SmartManualViewException(searchDBWrapper.getErrorType(e));
    }
  }

  /**
   * Keeps only the manual entries that isProperly accepts, appends "(module)" when an entry has a
   * module, then sorts the result. Returns an empty list for empty input or when no read data is
   * loaded.
   */
  private List<String> createMergeList(String inputSymbol) throws SearchManualException {
    ArrayList<String> listRegisterAndBit = new ArrayList<String>();

    if (inputSymbol == null || inputSymbol.isEmpty())
      return listRegisterAndBit;

    ReadData readData = DatabaseManager.getInstance().getReadData();
    if (readData == null) {
      return listRegisterAndBit;
    }

    // Cached so that getManualInfors returns the entries this search scanned.
    manualInfors = readData.getManualInfos();

    for (ManualInfo manualInfo : manualInfors) {
      if (!isProperly(manualInfo, inputSymbol))
        continue;

      if (!isSingleDefinition(manualInfo)) {
        listRegisterAndBit.add(String.format(RL78_COMBO_TEXT_FORMAT, manualInfo.getName(), manualInfo.getModule()));
      } else {
        listRegisterAndBit.add(manualInfo.getName());
      }
    }

    // Case-insensitive ordering with nulls first; see StringComparator.
    listRegisterAndBit.sort(new StringComparator());

    return listRegisterAndBit;
  }

  public List<ManualInfo> getManualInfors() {
    return manualInfors;
  }

  /**
   * Converts each module hit to the parser's display name and drops repeated names, keeping
   * first-seen order.
   */
  private List<String> createModuleList(RegisterNameParser regNameParser, String moduleSymbol)
      throws SearchManualException {
    try {
      ArrayList<String> listModuleName = new ArrayList<String>();
      String moduleSymbolU = moduleSymbol.toUpperCase(Locale.ENGLISH);
      List<Module> modules = searchDBWrapper.getModuleList(moduleSymbolU, 0, 0);
      for (Module module : modules) {
        String regModuleName = regNameParser.makeRegisterName(module.getModuleSymbolName());
        if (!listModuleName.contains(regModuleName))
          listModuleName.add(regModuleName);
      }
      return listModuleName;
    } catch (SearchManualException e) {
      throw e;
    }
  }

  /**
   * Same as createModuleList, but each name is built from module, register symbol and mode.
   */
  private List<String> createRegisterList(RegisterNameParser regNameParser, String moduleSymbol,
      String registerSymbol) throws SearchManualException {
    try {
      ArrayList<String> listRegisterName = new ArrayList<String>();
      String moduleSymbolU = moduleSymbol.toUpperCase(Locale.ENGLISH);
      String registerSymbolU = registerSymbol.toUpperCase(Locale.ENGLISH);
      List<Register> registers = searchDBWrapper.getRegisterList(moduleSymbolU, registerSymbolU, 0, 0);
      for (Register register : registers) {
        String regRegisterName = regNameParser.makeRegisterName(register.getModuleSymbolName(),
            register.getRegisterSymbolName(), register.getMode());
        if (!listRegisterName.contains(regRegisterName))
          listRegisterName.add(regRegisterName);
      }
      return listRegisterName;
    } catch (SearchManualException e) {
      throw e;
    }
  }

  /**
   * Same as createRegisterList, but for bits matching the module, register and bit symbols.
   */
  private List<String> createBitList(RegisterNameParser regNameParser, String moduleSymbol,
      String registerSymbol, String bitSymbol) throws SearchManualException {
    try {
      ArrayList<String> listBitName = new ArrayList<String>();
      String moduleSymbolU = moduleSymbol.toUpperCase(Locale.ENGLISH);
      String registerSymbolU = registerSymbol.toUpperCase(Locale.ENGLISH);
      String bitSymbolU = bitSymbol.toUpperCase(Locale.ENGLISH);
      List<Bit> bits = searchDBWrapper.getBitList(moduleSymbolU, registerSymbolU, bitSymbolU, 0, 0);
      for (Bit bit : bits) {
        // Missing module, register or bit names become empty strings. A missing mode stays null,
        // and a present one is upper-cased.
        String moduleSymbolNameU = bit.getModuleSymbolName() != null ? bit.getModuleSymbolName() : "";
        String registerSymbolNameU =
            bit.getRegisterSymbolName() != null ? bit.getRegisterSymbolName() : "";
        String bitSymbolNameU = bit.getBitSymbolName() != null ? bit.getBitSymbolName() : "";
        String modeInfoU =
            bit.getMode() != null ? bit.getMode().toUpperCase(Locale.ENGLISH) : null;
        String regBitName = regNameParser.makeRegisterName(moduleSymbolNameU, registerSymbolNameU,
            bitSymbolNameU, modeInfoU);
        if (!listBitName.contains(regBitName))
          listBitName.add(regBitName);
      }
      return listBitName;
    } catch (SearchManualException e) {
      throw e;
    }
  }

  /**
   * The wrapper is closed before it is disposed and dropped. Nothing here recreates it.
   */
  public void dispose() {
    strDefaultText = null;
    if (targetMcuManager != null)
      targetMcuManager = null;

    if (searchDBWrapper != null) {
      searchDBWrapper.close();
      searchDBWrapper.dispose();
      searchDBWrapper = null;
    }
  }

  /**
   * Returns the text before the first "(", so "ADC (A" gives "ADC " and "(A" gives "".
   */
  private String getInputRegister(String input) {
    return input.split("\\(")[0];
  }

  /**
   * Returns the text after the first "(". The closing ")" is stripped only when the input is
   * complete, so "X(AD" gives "AD" and "X(AD)" gives "AD"; without "(" it returns "".
   */
  private String getInputModule(String input) {
    if (input.contains("(")) {
      if (isCompletedInput(input)) {
        return input.substring(input.indexOf('(') + 1, input.lastIndexOf(')'));
      } else {
        return input.substring(input.indexOf('(') + 1);
      }
    }
    return "";
  }

  /**
   * Accepts at once when "NAME (MODULE)" starts with the upper-cased input. Otherwise the register
   * score must be non-zero, and register plus module score must reach 3. Example: "ADCR(AD"
   * against name ADCR, module ADC scores 2 for the exact register and 1 for the module prefix, so
   * 3 is accepted.
   */
  private boolean isProperly(ManualInfo manual, String input) {
    if (manual == null) {
      return false;
    }

    String manualRegister = manual.getName().toUpperCase(Locale.ENGLISH);
    // getName and getModule must not return null here; isSingleDefinition relies on getModule too.
    String manualModule = manual.getModule().toUpperCase(Locale.ENGLISH);
    if (String.format(RL78_COMBO_TEXT_FORMAT, manualRegister, manualModule)
        .startsWith(input.toUpperCase(Locale.ENGLISH))) {
      return true;
    }

    String inputRegister = getInputRegister(input).trim().toUpperCase(Locale.ENGLISH);
    String inputModule = getInputModule(input).trim().toUpperCase(Locale.ENGLISH);

    int matchingRate = validateInputRegister(manualRegister, inputRegister);

    if (matchingRate == 0)
      return false;

    matchingRate += validateInputModule(manualModule, inputModule, input);

    if (matchingRate >= 3) {
      return true;
    }
    return false;
  }

  /**
   * An empty module means the name is listed without a "(module)" suffix.
   */
  private boolean isSingleDefinition(ManualInfo manualInfo) {
    return manualInfo.getModule().isEmpty();
  }

  /**
   * Complete means the counts of "(" and ")" match and the raw input ends in ")". "A(B)" is
   * complete, while "A(B" and "A(B) " are not.
   */
  private boolean isCompletedInput(String input) {
    if (input.contains("(")) {
      int openBracketNum = org.apache.commons.lang.StringUtils.countMatches(input, "(");
      int closeBracketNum = org.apache.commons.lang.StringUtils.countMatches(input, ")");
      if (closeBracketNum == openBracketNum && input.lastIndexOf(')') == input.length() - 1) {
        return true;
      }
    }
    return false;
  }

  /**
   * Scores 2 for an exact match, 1 for a prefix, and 0 for no match or empty register text.
   */
  private int validateInputRegister(String manualRegister, String inputRegister) {
    int matchingRate = 0;

    if (!"".equals(inputRegister)) {
      if (manualRegister.equals(inputRegister)) {
        matchingRate += 2;
      } else if (manualRegister.startsWith(inputRegister)) {
        matchingRate++;
      }
    }

    return matchingRate;
  }

  /**
   * Scores 2 when the input has no "(" at all, so any register prefix reaches 3. With a "(", it
   * scores 1 for an exact module on complete input or a module prefix on incomplete input; an
   * empty module after "(" is a prefix of any module.
   */
  private int validateInputModule(String manualModule, String inputModule, String input) {
    int matchingRate = 0;

    if ("".equals(inputModule) && !input.contains("(")) {
      matchingRate += 2;
    } else if ((isCompletedInput(input) && manualModule.equals(inputModule))
        || (!isCompletedInput(input) && manualModule.startsWith(inputModule))) {
      matchingRate++;
    }
    return matchingRate;
  }

  /**
   * Null strings sort before all others, and two nulls are equal.
   */
  private class StringComparator implements Comparator<String> {
    @Override
    public int compare(String o1, String o2) {
      int result = 0;
      if (o1 == null && o2 == null) {
        result = 0;
      } else if (o1 == null) {
        result = -1;
      } else if (o2 == null) {
        result = 1;
      } else {
        result = o1.compareToIgnoreCase(o2);
      }
      return result;
    }
  }
}
