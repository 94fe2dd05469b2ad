/*
 * Parses dotted register names in which only the register and the bit matter. The register is the
 * text before the first underscore of the first segment, and the bit, when present, is the last
 * segment of a two- or three-part form. Names carry no module, and toString yields just the bit
 * name for a bit or the register name otherwise.
 */
package com.velrator.tools.smartmanual.integration.nameparsers.internal;

import com.velrator.tools.smartmanual.integration.internal.IoRegisterName;
import com.velrator.tools.smartmanual.integration.nameparsers.IIoRegisterName;
import com.velrator.tools.smartmanual.integration.nameparsers.IIoRegisterNameParser;

public class Rl78IoRegisterNameParser implements IIoRegisterNameParser {

    private static class Rl78IoRegisterName extends IoRegisterName {

        public Rl78IoRegisterName(String registerName, String bitfieldName) {
            this(null, registerName, bitfieldName);
        }

        public Rl78IoRegisterName(String moduleName, String registerName, String bitfieldName) {
            // Both constructors pass a null module to the superclass, so the moduleName argument,
            // including the one given to getName, is never stored.
            super(null, registerName, bitfieldName);
        }

        @Override
        public String getRegisterName() {
            if (registerName != null) {
                return registerName;
            }
            return null;
        }

        /**
         * Returns the plain register name and does not use the wildcard character.
         */
        @Override
        public String getRegisterName(char wildcarcChar) {
            return registerName;
        }

        @Override
        public String toString() {
            if (isBit()) {
                return String.format("%s", getBitName());
            } else {
                return String.format("%s", getRegisterName());
            }
        }

        @Override
        public String toString(char wildcardChar) {
            if (isBit()) {
                return String.format("%s", getBitName(wildcardChar));
            } else {
                return String.format("%s", getRegisterName(wildcardChar));
            }
        }
    }

    @Override
    public IIoRegisterName parseName(String toParse) {
        String[] segments = toParse.split("\\.");

        String registerName = null;
        String bitFieldName = null;
        boolean isValid = false;

        // Cases are tried in order: "P1_bit" gives register "P1"; "P1_bit.p1" repeats the register
        // name ignoring case and gives the register alone; any other two-part name such as
        // "P1_bit.NO3" gives register "P1" with bit "NO3".
        if (segments.length == 1) {
            registerName = removeSuffix(segments[0]);
            isValid = true;
        } else
            if (segments.length == 2 && segments[1].equalsIgnoreCase(segments[0].replace("_bit", ""))) {
                // SFR.BIT
                registerName = removeSuffix(segments[0]);
                isValid = true;
            } else
                if (segments.length == 2) {
                    // Any other two-segment form is REG_bit.BIT: the register with the suffix cut
                    // from the first segment, and the bit.
                    registerName = removeSuffix(segments[0]);
                    bitFieldName = segments[1];
                    isValid = true;
                } else
                    if (segments.length == 3 && segments[0].endsWith("_bit")) {
                        registerName = removeSuffix(segments[0]);
                        bitFieldName = segments[2];
                        isValid = true;
                    }

        if (isValid) {
            return new Rl78IoRegisterName(registerName, bitFieldName);
        }

        return null;
    }

    @Override
    public IIoRegisterName getName(String module, String register, String bit) {
        return new Rl78IoRegisterName(module, register, bit);
    }

    /**
     * Cuts at the first underscore, not the last: "ADM_0_bit" becomes "ADM"; a name without an
     * underscore is returned unchanged.
     */
    private String removeSuffix(String fullName) {
        if (fullName.contains("_")) {
            return fullName.substring(0, fullName.indexOf('_'));
        } else {
            return fullName;
        }
    }
    
    private boolean isValidUnionElement(String ele) {
        if ("BYTE".equals(ele) || "WORD".equals(ele) || "LONG".equals(ele) || "BIT".equals(ele)) {
            return true;
        }
        return false;
    }
}
