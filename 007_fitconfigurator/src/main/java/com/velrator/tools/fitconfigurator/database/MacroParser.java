/*
 * Loads a C-preprocessor-style text file into memory one line per entry, splits it into groups at
 * bare `#if defined(NAME)` or `#elif defined(NAME)` lines, and records each single-character
 * `#define` value with its group and line index. modifyMacro then edits both the recorded macro
 * and its stored line, and writeFile saves the lines back. readFile must run first, and both lists
 * live as long as the instance.
 */
package com.velrator.tools.fitconfigurator.database;

import com.velrator.tools.fitconfigurator.Activator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class MacroParser {
    private ArrayList<String> buff = new ArrayList<>();
    private ArrayList<Macro> listMacro = new ArrayList<>();

    /**
     * Modify value of a macro after read configuration target file (iodefine)
     * 
     * @param oldMacro
     * @param newValue
     */
    public void modifyMacro(Macro oldMacro, String newValue) {
        modifyMacro(oldMacro.getMacroGroup(), oldMacro.getName(), newValue);
    }

    /**
     * Modify value of a macro after read configuration target file (iodefine)
     * 
     * @param groupName
     * @param macroName
     * @param newValue
     */
    public void modifyMacro(String groupName, String macroName, String newValue) {
        try {
            if (newValue != null) {
                String temp = String.format("%s", newValue);

                // findMacro returns null when nothing matches; the next line then throws
                // NullPointerException, which the catch logs, leaving the macro list and the line
                // buffer unchanged.
                Macro oldMacro = findMacro(groupName, macroName);
                String oldValue = oldMacro.getValue();

                int pos = oldMacro.getPosition();

                int index = listMacro.indexOf(oldMacro);
                listMacro.get(index).setValue(temp);

                String line = buff.get(pos);
                // Only the text after the first occurrence of the name is edited, and every
                // occurrence of the old value there is replaced: for "#define P1 ('1')" with 1
                // changed to 2, the tail " ('1')" becomes " ('2')".
                int splitPos = line.indexOf(oldMacro.getName()) + oldMacro.getName().length();
                String defStr = line.substring(0, splitPos);

                String defValue = line.substring(splitPos);
                defValue = defValue.replace(oldValue, newValue);

                buff.set(pos, defStr + defValue);
            }
        } catch (NullPointerException e) {
            Activator.log("Macro: \"" + macroName + "\" cannot found!"); //$NON-NLS-1$  //$NON-NLS-2$
            Activator.logException(e);
        }
    }

    /**
     * Read configuration target file and parser macro
     * 
     * @param fileName
     */
    public void readFile(String fileName) {
        try {
            String line;

            BufferedReader reader = new BufferedReader(new FileReader(fileName));

            while ((line = reader.readLine()) != null) {
                buff.add(line);
            }

            reader.close();

            parserMacro();

            Activator.log("Read done!"); //$NON-NLS-1$

        } catch (IOException e) {
            Activator.logException(e);
        }
    }

    /**
     * write change to configuration target file
     * 
     * @param fileName
     */
    public void writeFile(String fileName) {
        try {
            // Opening the File creates or truncates it, so afterwards it holds exactly the
            // buffered lines.
            PrintWriter writer = new PrintWriter(new File(fileName));
            writer.flush();

            for (String x : buff) {
                writer.println(x);
            }

            writer.close();
        } catch (IOException e) {
            Activator.logException(e);
            // A write failure is logged and ends only this call.
            return;
        }
        Activator.log("Write done!"); //$NON-NLS-1$
    }

    /**
     * parser macro groups and return a list of MacroGroup
     * 
     * @return list of MacroGroup
     */
    private ArrayList<MacroGroup> parserMacroGroup() {
        ArrayList<MacroGroup> listMacroGroup = new ArrayList<>();

        // matches() needs the whole line, so a directive with trailing text starts no group; the
        // brackets form a character set, so any run of those letters after # is accepted.
        String patternStringFindMarcoGroup = "^\\#[(if)|(elif)]+[\\s\\t]*defined[\\s\\t]*\\(([A-Z_0-9]+)\\)"; //$NON-NLS-1$
        Pattern pattern = null;
        try {
            pattern = Pattern.compile(patternStringFindMarcoGroup);
        } catch (PatternSyntaxException e) {
            Activator.logException(e);
        }

        for (String x : buff) {
            Matcher matcher = pattern.matcher(x);
            if (matcher.matches()) {
                //Find a new group
                String groupName = matcher.group(1);

                // A group starts on the line after its directive; indexOf finds the first equal
                // line, so repeated directive text gives the same start.
                int startIndexOfGroup = buff.indexOf(x) + 1;
                int stopIndexOfGroup = startIndexOfGroup;

                MacroGroup macroGroup = new MacroGroup(groupName, startIndexOfGroup, stopIndexOfGroup);
                listMacroGroup.add(macroGroup);
            }
        }

        //If no group found => create a group include all macro
        if (listMacroGroup.isEmpty()) {
            MacroGroup macroGroup = new MacroGroup("All", 0, buff.size()); //$NON-NLS-1$
            listMacroGroup.add(macroGroup);
        }

        // Each group stops at the next group's start and the last at buff.size()-1, and
        // parserMacro excludes the stop: with 10 lines and directives at indexes 2 and 5 it scans
        // 3..5 and 6..8.
        for (int i = 0; i < listMacroGroup.size(); i++) {
            if (i == listMacroGroup.size() - 1) {
                listMacroGroup.get(i).setStopIndexOfGroup(buff.size() - 1);
                break;
            }
            listMacroGroup.get(i).setStopIndexOfGroup(listMacroGroup.get(i + 1).getStartIndexOfGroup());
        }

        return listMacroGroup;
    }

    private void parserMacro() {

        ArrayList<MacroGroup> listMacroGroup = parserMacroGroup();

        // Takes a single letter or digit wrapped in runs of ( and ' characters: "#define PIN_A
        // ('B')" gives name PIN_A and value B.
        String patternString = "^[\\s\\t]*#define[\\s\\t]*(\\w+)[\\s\\t&&[^\\r\\n]]*[\\(']+([a-zA-Z0-9])['\\)]+.*"; //$NON-NLS-1$
        Pattern pattern = null;
        try {
            pattern = Pattern.compile(patternString);
        } catch (PatternSyntaxException e) {
            Activator.logException(e);
            System.exit(1);
        }

        for (MacroGroup group : listMacroGroup) {
            // When groups exist, lines before the first directive are never scanned.
            for (int i = group.getStartIndexOfGroup(); i < group.getStopIndexOfGroup(); i++) {
                Matcher matcher = pattern.matcher(buff.get(i));
                if (matcher.matches()) {

                    Macro macro = new Macro(group.getGroupName(), matcher.group(1), matcher.group(2), i);

                    listMacro.add(macro);
                }
            }
        }
    }

    /*
     * Find a macro value match requirement
     */
    private Macro findMacro(String portName, String macroPortName) {

        for (Macro x : listMacro) {
            // The earliest matching line wins, and a macro in the fallback group "All" matches any
            // requested group.
            if ((portName.equals(x.getMacroGroup()) || "All".equals(x.getMacroGroup())) //$NON-NLS-1$
                    && macroPortName.equals(x.getName())) {
                return x;
            }
        }
        return null;
    }
}
