/*
 * Parses dotted register references shaped like module.register[index].BIT.bit and prints them
 * back. parseName picks out the register, an optional array index converted to uppercase
 * hexadecimal, and a bit name that follows a "BIT" segment. The union members BYTE, WORD, LONG and
 * BIT mark where the register path ends. The nested name class prints "module.register.BIT.bit",
 * "module.register" or "module", and its wildcard form appends the wildcard and the index to the
 * register. getName builds a name from three parts with no index.
 */
package com.velrator.tools.smartmanual.integration.nameparsers.internal;

import com.velrator.tools.smartmanual.integration.internal.IoRegisterName;
import com.velrator.tools.smartmanual.integration.nameparsers.IIoRegisterName;
import com.velrator.tools.smartmanual.integration.nameparsers.IIoRegisterNameParser;

import java.util.Locale;

public class RxIoRegisterNameParser implements IIoRegisterNameParser {

    private static class RxIoRegisterName extends IoRegisterName {

        /**
         * Uppercase hexadecimal form of the array subscript, such as "A" for "[10]"; null when the
         * name had no subscript or came from getName.
         */
        private String registerNameIndex;

        public RxIoRegisterName(String moduleName, String registerName, String bitfieldName) {
            this(moduleName, registerName, null, bitfieldName);
        }

        public RxIoRegisterName(String moduleName, String registerName, String registerNameIndex,
                String bitfieldName) {
            super(moduleName, registerName, bitfieldName);
            this.registerNameIndex = registerNameIndex;
        }

        @Override
        public String getRegisterName() {
            return registerName;
        }

        /**
         * Example: register "DATA", wildcard '%' and index "A" give "DATA%A"; with no index, the
         * result ends with the wildcard alone.
         */
        @Override
        public String getRegisterName(char wildcarcChar) {
            return registerName + wildcarcChar + getRegisterNameIndex();
        }

        private String getRegisterNameIndex() {
            return registerNameIndex != null ? registerNameIndex : "";
        }

        /**
         * The plain form never shows the array index, so "MOD.REG[10].BIT.B0" prints as
         * "MOD.REG.BIT.B0".
         */
        @Override
        public String toString() {
            if (isBit()) {
                return String.format("%s.%s.BIT.%s", 
                        getModuleName(), getRegisterName(), getBitName());
            } else {
                if (isRegister()) {
                    return String.format("%s.%s", getModuleName(), getRegisterName());
                } else {
                    return String.format("%s", getModuleName());
                }
            }
        }

        @Override
        public String toString(char wildcardChar) {
            if (isBit()) {
                return String.format("%s.%s.BIT.%s", 
                        getModuleName(wildcardChar), 
                        getRegisterName(wildcardChar), getBitName(wildcardChar));
            } else {
                if (isRegister()) {
                    return String.format("%s.%s", getModuleName(wildcardChar), getRegisterName(wildcardChar));
                } else {
                    return String.format("%s", getModuleName(wildcardChar));
                }
            }
        }

    }

    @Override
    public IIoRegisterName parseName(String toParse) {
        // toParse must not be null; input of only dots splits into no segments, which is the one
        // case that returns null, since every length from one up has a branch.
        String[] segments = toParse.split("\\.");

        String moduleName = null;
        String registerName = null;
        String registerNameIndex = null;
        String bitFieldName = null;
        boolean isValid = false;

        if (segments.length == 1) {
            moduleName = segments[0];
            isValid = true;
        } else
            if (segments.length == 2) {
                // Two parts: "MOD.REG[10]" gives register "REG" and index "A".
                moduleName = segments[0];
                registerName = getArrayName(segments[1]);
                registerNameIndex = getArrayIndex(segments[1]);
                isValid = true;
            } else
                if (segments.length == 3 && isValidUnionElement(segments[2])) {
                    // Three parts ending in a union member, such as "MOD.REG.WORD", give the
                    // register only; "MOD.REG.BIT" also lands here and has no bit.
                    moduleName = segments[0];
                    registerName = getArrayName(segments[1]);
                    registerNameIndex = getArrayIndex(segments[1]);
                    isValid = true;
                } else
                    if (segments.length == 4 && segments[2].equals("BIT")) {
                        moduleName = segments[0];
                        registerName = getArrayName(segments[1]);
                        registerNameIndex = getArrayIndex(segments[1]);
                        bitFieldName = segments[3];
                        isValid = true;
                    } else
                        if (segments.length >= 3) {
                            // Fallback for deeper paths: the register keeps any brackets as
                            // written, and no index is extracted.
                            moduleName = segments[0];
                            registerName = segments[1];
                            isValid = true;
                            
                            // 0 stands for "none found", which cannot clash with a real position
                            // because the scan starts at segment 2.
                            int validElemIndicatorIdx = 0;
                            for (int i = 2; i < segments.length; i++) {
                                if (isValidUnionElement(segments[i])) {
                                    validElemIndicatorIdx = i;
                                    break;
                                }
                            }
                            
                            StringBuilder regNameBuilder = new StringBuilder();
                            regNameBuilder.append(registerName);
                            if (validElemIndicatorIdx != 0) {
                                // Example "MOD.GRP.REG.BIT.B0": the union member "BIT" sits at 3,
                                // so the register becomes "GRP.REG" and the bit "B0".
                                for (int i = 2; i < validElemIndicatorIdx; i++) {
                                    regNameBuilder.append(".");
                                    regNameBuilder.append(segments[i]);
                                }
                                
                                // A bit is taken only when the first union member is "BIT" and a
                                // segment follows it; "MOD.GRP.REG.WORD" gives register "GRP.REG"
                                // and no bit.
                                if (validElemIndicatorIdx + 1 < segments.length
                                        && "BIT".equals(segments[validElemIndicatorIdx])) {
                                    bitFieldName = segments[validElemIndicatorIdx + 1];
                                }
                               
                            } else {
                                // With no union member, every segment after the module joins into
                                // the register: "MOD.GRP.REG" gives "GRP.REG".
                                for (int i = 2; i < segments.length; i++) {
                                    regNameBuilder.append(".");
                                    regNameBuilder.append(segments[i]);
                                } 
                            }
                            
                            registerName = regNameBuilder.toString();
                        }

        if (isValid) {
            return new RxIoRegisterName(moduleName, registerName, registerNameIndex, bitFieldName);
        }

        return null;
    }

    @Override
    public IIoRegisterName getName(String module, String register, String bit) {
        return new RxIoRegisterName(module, register, bit);
    }

    /**
     * Needs a ']' somewhere after the first '['; otherwise the whole text is the register name.
     */
    private String getArrayName(String fullName) {
        int indexOfArraySubscript = fullName.indexOf('[');
        int indexOfArraySubscriptEnd = fullName.indexOf(']');
        if (indexOfArraySubscript != -1 && indexOfArraySubscriptEnd > indexOfArraySubscript) {
            return fullName.substring(0, indexOfArraySubscript);
        } else {
            return fullName;
        }
    }

    /**
     * Decimal subscripts are converted to hexadecimal, and "0x" ones keep their digits without
     * leading zeros, both in uppercase: "[10]" gives "A", "[0x0010]" gives "10", "[0x0]" gives
     * "0". A subscript that is neither makes Integer.parseInt throw NumberFormatException out of
     * parseName.
     */
    private String getArrayIndex(String fullName) {
        int indexOfArraySubscript = fullName.indexOf('[');
        int indexOfArraySubscriptEnd = fullName.indexOf(']');
        if (indexOfArraySubscript != -1 && indexOfArraySubscriptEnd > indexOfArraySubscript) {
            String index = fullName.substring(indexOfArraySubscript + 1, indexOfArraySubscriptEnd);
            index = index.toUpperCase(Locale.ENGLISH);
            if (index.startsWith("0X")) {
                index = index.replaceFirst("0X[0]*", "");
                index = index.isEmpty() ? "0" : index;
            } else {
                index = Integer.toHexString(Integer.parseInt(index)).toUpperCase(Locale.ENGLISH);
            }
            return index;
        } else {
            return "";
        }
    }
    
    private boolean isValidUnionElement(String ele) {
        if ("BYTE".equals(ele) || "WORD".equals(ele) || "LONG".equals(ele) || "BIT".equals(ele)) {
            return true;
        }
        return false;
    }
}
