package com.velrator.tools.smartmanual.control;

import com.velrator.tools.smartmanual.model.ManualInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class QueryData {

    private enum SpecialRZCase {
        ARRAY_ISSUE,
        WORK_BYTE_LONG_ISSUE
    };

    private static final String LONG = ".LONG.";
    private static final String BYTE = ".BYTE.";
    private static final String WORD = ".WORD.";

    /**
     * Gets list of ManualInfo object in provided manual info list with provided name of register.
     * @param name name of register
     * @param manualInfos list of manual information
     * @return List of ManualInfo object with provided name.
     */
    public List<ManualInfo> getManualInfos(String name, List<ManualInfo> manualInfos) {

        List<ManualInfo> sameNameManualInfos = new ArrayList<>();

        if (name == null || name.isEmpty() || manualInfos == null || manualInfos.isEmpty()) {
            return sameNameManualInfos;
        }

        // Names are matched ignoring case. The special forms are tried only when no exact name
        // matches.
        sameNameManualInfos = manualInfos.stream().filter(m -> m.getName().equalsIgnoreCase(name)).collect(Collectors.toList());

        if (sameNameManualInfos.isEmpty()) {
            sameNameManualInfos = getSpecialRZCaseManualInfors(name, manualInfos);
        }
        return sameNameManualInfos;
    }

    private List<ManualInfo> getSpecialRZCaseManualInfors(String name, List<ManualInfo> manualInfos) {

        List<ManualInfo> sameNameManualInfos = new ArrayList<>();
        SpecialRZCase specialRZCase = getSpecialRZCase(name);
        String specialRZCaseName = getSpecialRZCaseName(name, specialRZCase);

        // An empty base name, whether from no special case or a suffix at the start, means no
        // fallback matches.
        if (!specialRZCaseName.isEmpty()) {
            sameNameManualInfos = manualInfos.stream().filter(m -> m.getName().equalsIgnoreCase(specialRZCaseName))
                    .collect(Collectors.toList());
        }

        return sameNameManualInfos;
    }

    private SpecialRZCase getSpecialRZCase(String name) {

        SpecialRZCase specialRZCase = null;
        // Bracket notation takes precedence over .WORD., .BYTE. and .LONG., and needs both "[" and
        // "]" anywhere in the name.
        if (name.contains("[") && name.contains("]")) {
            specialRZCase = SpecialRZCase.ARRAY_ISSUE;
        } else if (name.contains(WORD) || name.contains(BYTE) || name.contains(LONG)) {
            specialRZCase = SpecialRZCase.WORK_BYTE_LONG_ISSUE;
        }

        return specialRZCase;
    }

    private String getSpecialRZCaseName(String name, SpecialRZCase specialRZCase) {
        String baseName = "";

        if (specialRZCase != null) {
            switch (specialRZCase) {
                case ARRAY_ISSUE:
                    // Every bracket group is removed with its contents, non-greedily. For example,
                    // "A[1]B[2]" becomes "AB".
                    baseName = name.replaceAll("\\[.*?\\]", "");
                    break;
                case WORK_BYTE_LONG_ISSUE:
                    int index = 0;
                    // .WORD. is checked before .BYTE. and .LONG.. The base name is everything
                    // before the first one found; for example, "REG.BYTE.H" gives "REG".
                    if (name.contains(WORD)) {
                        index = name.indexOf(WORD);
                    } else if (name.contains(BYTE)) {
                        index = name.indexOf(BYTE);
                    } else if (name.contains(LONG)) {
                        index = name.indexOf(LONG);
                    }
                    baseName = name.substring(0, index);
                    break;
                default:
                    break;
            }
        }

        return baseName;
    }

    /**
     * Get one register from selected module, the register appears when right click a caption on pdf viewer.
     * @param module name of module
     * @param multiRegisters list of register when right click a caption on pdf viewer
     * @return a register corresponded to selected module
     */
    public ManualInfo getRegisterFromModule(String module, List<ManualInfo> multiRegisters) {
        ManualInfo register = null;

        if (module != null && multiRegisters != null && !module.isEmpty() && multiRegisters.size() > 0) {
            // The first register whose module matches, ignoring case, wins. null is returned when
            // there is none or the input is empty.
            register = multiRegisters.stream().filter(r -> r.getModule().equalsIgnoreCase(module)).findFirst().orElse(null);
        }

        return register;
    }
}
