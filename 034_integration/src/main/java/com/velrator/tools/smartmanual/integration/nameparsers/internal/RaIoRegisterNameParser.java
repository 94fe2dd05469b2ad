/*
 * Converts between dotted register references and pointer-style symbols. parseName splits the text
 * at dots into module, register and bit, where the register path ends at the first segment
 * containing "_b" and the bit is the segment after it. It then strips a trailing "_b" or "_b[n]"
 * from the register and keeps "[n]" as a subscript. The nested name class rebuilds the parts as
 * "module->register_b[n].bit", "module->register" or just "module". getName skips parsing and
 * builds a name from three given parts with no subscript.
 */
package com.velrator.tools.smartmanual.integration.nameparsers.internal;

import com.velrator.tools.smartmanual.integration.internal.IoRegisterName;
import com.velrator.tools.smartmanual.integration.nameparsers.IIoRegisterName;
import com.velrator.tools.smartmanual.integration.nameparsers.IIoRegisterNameParser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RaIoRegisterNameParser implements IIoRegisterNameParser {

    private static class RaIoRegisterName extends IoRegisterName {

        /**
         * Array subscript such as "[2]" cut from a "_b[2]" ending during parsing; null when
         * parsing found none or the name came from getName.
         */
        private String registerSubscript;

        public RaIoRegisterName(String moduleName, String registerName, String bitfieldName) {
            this(moduleName, registerName, null, bitfieldName);
        }

        public RaIoRegisterName(String moduleName, String registerName, String registerSubscript,
                String bitfieldName) {
            super(moduleName, registerName, bitfieldName);
            this.registerSubscript = registerSubscript;
        }

        private String getRegisterSubscript() {
            return registerSubscript != null ? registerSubscript : "";
        }
        
        /**
         * A match makes toString remove only the last occurrence of the subscript from the
         * register, instead of every occurrence.
         */
        private static boolean isClusterRegister(String register) {
            Pattern clusterRegisterPattern = Pattern.compile("\\w+\\[\\d+|\\*\\]\\.");
            Matcher matcher = clusterRegisterPattern.matcher(register);
            return matcher.find();
        }

        @Override
        public String toString() {
            if (isBit()) {
                String subscriptPart = getRegisterSubscript();
                String registerPart = getRegisterName();
                // Example: "DATA[2]" with subscript "[2]" matches, lastIndexOf gives 4, the
                // register part becomes "DATA", and the symbol is "MOD->DATA_b[2].VAL".
                if (isClusterRegister(getRegisterName())) {
                    int position = registerPart.lastIndexOf(subscriptPart);
                    // With an empty subscript, lastIndexOf returns the string length, which fails
                    // the upper bound, so the register is left whole.
                    if (position > 0 && position < registerPart.length()) {
                        registerPart = registerPart.substring(0, position)
                                + registerPart.substring(position  + subscriptPart.length());
                    }
                } else {
                    registerPart = registerPart.replace(subscriptPart, "");
                }
                String bitSymbol = String.format("%s->%s_b%s.%s", 
                        getModuleName(), registerPart, subscriptPart, getBitName());
                // Moves a subscript left on the register to after the "_b": getName("MOD",
                // "REG[3]", "BIT") first gives "MOD->REG[3]_b.BIT" and ends as
                // "MOD->REG_b[3].BIT".
                return bitSymbol.replaceFirst("(\\[[0-9]+\\])_b\\.", "_b$1.");
            } else {
                if (isRegister()) {
                    return String.format("%s->%s", getModuleName(), getRegisterName());
                } else {
                    return String.format("%s", getModuleName());
                }
            }
        }

        /**
         * Same layout as toString, but with the wildcard form of each part; the cluster test still
         * uses the plain register name, and the final subscript move is not applied.
         */
        @Override
        public String toString(char wildcardChar) {
            if (isBit()) {
                String subscriptPart = getRegisterSubscript();
                String registerPart = getRegisterName(wildcardChar);
                if (isClusterRegister(getRegisterName())) {
                    int position = registerPart.lastIndexOf(subscriptPart);
                    if (position > 0 && position < registerPart.length()) {
                        registerPart = registerPart.substring(0, position)
                                + registerPart.substring(position  + subscriptPart.length());
                    }
                } else {
                    registerPart = registerPart.replace(subscriptPart, "");
                }
                return String.format("%s->%s_b%s.%s", getModuleName(wildcardChar), 
                        registerPart, subscriptPart, getBitName(wildcardChar));
            } else {
                if (isRegister()) {
                    return String.format("%s->%s", getModuleName(wildcardChar), getRegisterName(wildcardChar));
                } else {
                    return String.format("%s", getModuleName(wildcardChar));
                }
            }
        }

    }

    /**
     * Matches a register ending in "_b" alone or in "_b" followed by a decimal subscript; group 1
     * holds the subscript when there is one.
     */
    private Pattern registerEndingPattern = Pattern.compile("_b$|_b(\\[[0-9]+\\])$");
    
    @Override
    public IIoRegisterName parseName(String toParse) {
        // toParse must not be null; split drops trailing empty strings, so input made only of dots
        // gives no segments and the method returns null.
        String[] segments = toParse.split("\\.");
        
        String moduleName = null;
        String registerName = null;
        String registerSubscript = null;
        String bitFieldName = null;
        boolean isValid = true;

        if (segments.length == 1) {
            moduleName = segments[0];
        } else
            if (segments.length == 2) {
                moduleName = segments[0];
                registerName = segments[1];
            } else
                if (segments.length >= 3) {
                    moduleName = segments[0];
                    registerName = segments[1];
                    
                    // Example "MOD.CTRL_b.EN": the register segment already carries "_b", so the
                    // third segment is the bit and any later segments are ignored.
                    if (!registerName.contains("_b")) {
                        int bitIndicatorIdx = -1;
                        
                        // Otherwise the register path runs through the first later segment with
                        // "_b": "MOD.GRP[0].REG_b.BIT" gives register "GRP[0].REG_b" and bit
                        // "BIT".
                        for (int i = 2; i < segments.length; i++) {
                            if (segments[i].contains("_b")) {
                                bitIndicatorIdx = i;
                                break;
                            }
                        }
                        
                        StringBuilder regNameBuilder = new StringBuilder();
                        regNameBuilder.append(registerName);
                        if (bitIndicatorIdx != -1) {
                            for (int i = 2; i <= bitIndicatorIdx; i++) {
                                regNameBuilder.append(".");
                                regNameBuilder.append(segments[i]);
                            }
                            
                            if (bitIndicatorIdx + 1 < segments.length) {
                                bitFieldName = segments[bitIndicatorIdx + 1];
                            }
                        } else {
                            // With no "_b" segment, all remaining segments join into the register
                            // and no bit is set.
                            for (int i = 2; i < segments.length; i++) {
                                regNameBuilder.append(".");
                                regNameBuilder.append(segments[i]);
                            } 
                        }
                        
                        registerName = regNameBuilder.toString();
                        
                    } else {
                        bitFieldName = segments[2];
                    }
                } else {
                    isValid = false;
                }

        if (isValid) {
            if (registerName != null) {
                // replaceFirst("$1") removes "_b" and keeps the subscript: "DATA_b[2]" becomes
                // "DATA[2]" with subscript "[2]", while "REG_b" becomes "REG" with a null
                // subscript because an unmatched group inserts nothing.
                Matcher matcher = registerEndingPattern.matcher(registerName);
                if (matcher.find()) {
                    registerSubscript = matcher.group(1);
                    registerName = matcher.replaceFirst("$1");
                }
            }
            return new RaIoRegisterName(moduleName, registerName, registerSubscript, bitFieldName);
        }

        return null;
    }

    /**
     * The register is taken as given and no subscript is stored, so toString relies on its final
     * rewrite to move a bracket suffix after "_b".
     */
    @Override
    public IIoRegisterName getName(String module, String register, String bit) {
        return new RaIoRegisterName(module, register, bit);
    }

}
