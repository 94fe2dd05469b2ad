/*
 * Edits the CC-RX linker input-file list of each build configuration in a CDT managed-build
 * project, adding or removing library paths taken from LibInfo entries. For each configuration it
 * reads the linker tool's endian and ISA options and stores the ISA in the shared currCcrx field,
 * which the loop helpers pass to each LibInfo before choosing between its little and big paths.
 * getToAddLibPaths only previews: it returns the paths each configuration would gain and fills
 * changedLibList with existing paths that would be dropped. addLibPaths and
 * removeLibPathFromProject write the option back.
 */
package com.velrator.tools.fitconfigurator.controller;

import com.velrator.cdt.managedbuild.velrator.core.VelratorToolUtilities;
import com.velrator.tools.fitconfigurator.database.LibInfo;
import com.velrator.tools.fitconfigurator.database.RefInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;

public class BuilderSupportRX {

    /**
     * ISA of the configuration being processed: "RXV1", "RXV2" or "None". getCompilerIsa
     * overwrites it for each configuration, and the loop helpers read it, so it must be set before
     * either loop runs.
     */
    private String                      currCcrx         = "none";
    /**
     * Maps a configuration name to paths already in its linker input that getToAddLibPaths found
     * would be removed. It stays null until that method or the setter runs.
     */
    private Map<String, ArrayList<String>> changedLibList;

    /**
     * Adds the given libraries to the linker input of every configuration of
     * a Velrator RX project, choosing the variant that matches the endianness
     * and ISA of each configuration, and saves the build information.
     *
     * @param libInfosToAdd
     */
    public void addLibPaths(IProject project, ArrayList<LibInfo> libInfosToAdd) {

        ICProjectDescription projectDescription = CoreModel.getDefault().getProjectDescription(project);
        ICConfigurationDescription[] configurations = projectDescription.getConfigurations();
        Boolean isBig = false;
        for (ICConfigurationDescription configuration : configurations) {
            // The build info is per project; the configuration id maps each CDT description to its
            // managed IConfiguration.
            IManagedBuildInfo buildinfo = ManagedBuildManager.getBuildInfo(project);
            IConfiguration config = buildinfo.getManagedProject().getConfiguration(configuration.getId());
            ITool libTool = VelratorToolUtilities.getToolBySuperClassId(config,
                    "com.velrator.cdt.managedbuild.velrator.ccrx.base.linker");
            // Endian and ISA are read from the linker tool, even though the helpers call their
            // parameter compilerTool.
            isBig = getCompilerEndian(libTool);
            currCcrx = getCompilerIsa(libTool);
            // Add to lib list
            IOption libInputOption = VelratorToolUtilities.getOptionById(libTool,
                    "com.velrator.cdt.managedbuild.velrator.ccrx.linker.option.inputFile");
            Set<String> orilibList = null;
            try {
                // Copying into a HashSet collapses duplicates and makes re-adding a present path a
                // no-op, but the written-back list loses its original order.
                orilibList = new HashSet<String>(Arrays.asList(libInputOption.getStringListValue()));

                addLibPathsLoop(isBig, orilibList, libInfosToAdd);

                if (orilibList != null) {
                    ArrayList<String> tlibList = new ArrayList<String>(orilibList);
                    orilibList.clear();
                    // This changes the in-memory configuration only; it is persisted by
                    // saveBuildInfo after the loop.
                    config.setOption(libTool, libInputOption, tlibList.toArray(new String[tlibList.size()]));
                }
            } catch (BuildException e) {
                // A BuildException skips only this configuration; the remaining ones are still
                // updated and saved.
                e.printStackTrace();
            }
        }
        ManagedBuildManager.saveBuildInfo(project, true);
    }

    /**
     * Gives true only when the option's value string contains the big-endian id; a missing option
     * or any other value means little endian.
     */
    private static boolean getCompilerEndian(ITool compilerTool) {
        // false=little
        boolean big = false;

        IOption option = VelratorToolUtilities.getOptionById(compilerTool,
                "com.velrator.cdt.managedbuild.velrator.ccrx.common.option.endian");
        if (option != null) {
            if (option.getValue().toString().contains("com.velrator.cdt.managedbuild.velrator.ccrx.common.option.endian.big")) {
                big = true;
            }
        }

        return big;
    }

    /**
     * Gives "RXV2" or "RXV1" by substring match on the option value, otherwise "None". The loops
     * compare this case-insensitively against lib.ccrx.
     */
    private static String getCompilerIsa(ITool compilerTool) {
        String isa = "None";

        IOption option = VelratorToolUtilities.getOptionById(compilerTool,
                "com.velrator.cdt.managedbuild.velrator.ccrx.common.option.isa");
        if (option != null) {
            if (option.getValue().toString().contains("com.velrator.cdt.managedbuild.velrator.ccrx.common.option.isa.rxv2")) {
                isa = "RXV2";
            } else if (option.getValue().toString()
                    .contains("com.velrator.cdt.managedbuild.velrator.ccrx.common.option.isa.rxv1")) {
                isa = "RXV1";
            }
        }

        return isa;
    }

    public Map<String, ArrayList<String>> getChangedLibList() {
        return changedLibList;
    }

    /**
     * Collects, per configuration name, the library paths that would be added
     * to the project build path. Paths that would be replaced are recorded in
     * the changed lib list.
     *
     * @param project
     * @param libInfosToAdd
     *            List of data struct which contains pathes and compiler
     *            information.
     * @param isRemove
     */

    public Map<String, ArrayList<String>> getToAddLibPaths(IProject project, ArrayList<LibInfo> libInfosToAdd,
            boolean isRemove) {
        // Keyed by the configuration's parent name; a later configuration with the same name
        // replaces the earlier entry.
        Map<String, ArrayList<String>> mapList = new HashMap<String, ArrayList<String>>();
        Boolean isBig = false;
        ICProjectDescription projectDescription = CoreModel.getDefault().getProjectDescription(project);
        ICConfigurationDescription[] configurations = projectDescription.getConfigurations();
        // Reset on each call, so it reflects only this preview.
        changedLibList = new HashMap<String, ArrayList<String>>();
        for (int j = 0; j < configurations.length; j++) {
            ICConfigurationDescription configuration = configurations[j];
            IManagedBuildInfo buildinfo = ManagedBuildManager.getBuildInfo(project);
            IConfiguration configDataTemp = buildinfo.getManagedProject().getConfiguration(configuration.getId());
            String configName = configDataTemp.getParent().getName();
            Set<String> libList = new HashSet<String>();
            IOption libInputOption = null;
            try {
                ITool libTool = VelratorToolUtilities.getToolBySuperClassId(configDataTemp,
                        "com.velrator.cdt.managedbuild.velrator.ccrx.base.linker");
                libInputOption = VelratorToolUtilities.getOptionById(libTool,
                        "com.velrator.cdt.managedbuild.velrator.ccrx.linker.option.inputFile");
                // The current inputs are used only for membership tests here and are never
                // modified, so the project stays unchanged.
                Set<String> orilibList = new HashSet<String>(Arrays.asList(libInputOption.getStringListValue()));
                isBig = getCompilerEndian(libTool);
                currCcrx = getCompilerIsa(libTool);

                getToAddLibPathsLoop(isRemove, configName, isBig, orilibList, libInfosToAdd, libList);

                ArrayList<String> tlibList = new ArrayList<String>(libList);

                mapList.put(configName, tlibList);
            } catch (BuildException e) {
                e.printStackTrace();
            }
        }
        return mapList;
    }

    /**
     * Remove the module's library paths from all configurations of the project.
     *
     * @param project
     * @return true if succeed, otherwise false
     */
    public boolean removeLibPathFromProject(IProject project, RefInfo moduleInfo) {
        IOption libInputOption = null;
        IManagedBuildInfo buildinfo = ManagedBuildManager.getBuildInfo(project);
        // Iterates managed configurations directly rather than going through CDT configuration
        // descriptions as the other methods do.
        IConfiguration[] configurations = buildinfo.getManagedProject().getConfigurations();

        for (IConfiguration configuration : configurations) {
            ITool libTool = VelratorToolUtilities.getToolBySuperClassId(configuration,
                    "com.velrator.cdt.managedbuild.velrator.ccrx.base.linker");
            // Uses the local substring lookup instead of VelratorToolUtilities.getOptionById.
            libInputOption = getOption(libTool, "com.velrator.cdt.managedbuild.velrator.ccrx.linker.option.inputFile");
            try {
                // A list rather than a set, so duplicates in the option are kept and each remove
                // call drops only the first occurrence.
                ArrayList<String> orilibList = new ArrayList<String>(Arrays.asList(libInputOption.getStringListValue()));
                removeLibPathLoop(orilibList, moduleInfo.libs);

                if (orilibList != null) {
                    configuration.setOption(libTool, libInputOption,
                            orilibList.toArray(new String[orilibList.size()]));
                }
            } catch (BuildException e) {
                e.printStackTrace();
                // Stops at the first failure; configurations already changed keep their new
                // values, and this method never saves build info itself.
                return false;
            }
        }
        return true;
    }

    public void setChangedLibList(Map<String, ArrayList<String>> changedLibList) {
        this.changedLibList = changedLibList;
    }

    /**
     * For each valid lib: if it declares a ccrx that differs from currCcrx, both its paths are
     * removed. Otherwise the path for the current endianness is added and the other removed. A
     * null ccrx counts as compatible. Example: with currCcrx "RXV2" and isBig false, a lib with
     * ccrx "rxv2" adds its little path and drops its big path, while a lib with ccrx "RXV1" loses
     * both paths.
     */
    private void addLibPathsLoop(Boolean isBig, Set<String> orilibList, ArrayList<LibInfo> libInfosToAdd) {
        for (LibInfo lib : libInfosToAdd) {
            // check and set current ccrx isa
            lib.setCurrCcrx(currCcrx);
            if (lib.hasValidLib()) {
                if ((lib.ccrx != null) && !lib.ccrx.equalsIgnoreCase(currCcrx)) {
                    // avoid incompatible lib
                    if (orilibList.contains(lib.littleDir.getPath()))
                        orilibList.remove(lib.littleDir.getPath());
                    if (orilibList.contains(lib.bigDir.getPath()))
                        orilibList.remove(lib.bigDir.getPath());
                } else {
                    if (isBig) {
                        // remove small endianness
                        if (orilibList.contains(lib.littleDir.getPath()))
                            orilibList.remove(lib.littleDir.getPath());

                        // add big endianness lib
                        orilibList.add(lib.bigDir.getPath());
                    } else {
                        // remove big endianness
                        if (orilibList.contains(lib.bigDir.getPath()))
                            orilibList.remove(lib.bigDir.getPath());

                        // add small endianness lib
                        orilibList.add(lib.littleDir.getPath());
                    }
                }
            }
        }
    }

    /**
     * Gives the first option whose id contains optionID as a substring, so a longer id that
     * includes it also matches. Gives null for a null tool or when nothing matches.
     */
    private IOption getOption(ITool tool, String optionID) {
        IOption retOption = null;

        if (tool == null)
            return null;

        IOption[] options = tool.getOptions();

        for (IOption option : options) {
            if ((option != null) && option.getId().contains(optionID)) {
                retOption = option;
                break;
            }
        }

        return retOption;
    }

    /**
     * Applies the same selection rules as addLibPathsLoop without touching orilibList: paths to
     * add go into libList, and present paths that would be removed are recorded in changedLibList
     * under configName. With isRemove true, the opposite-endian path is not recorded, but paths of
     * an incompatible ISA still are.
     */
    private void getToAddLibPathsLoop(Boolean isRemove, String configName, Boolean isBig, Set<String> orilibList,
            ArrayList<LibInfo> libInfosToAdd, Set<String> libList) {
        for (LibInfo lib : libInfosToAdd) {
            lib.setCurrCcrx(currCcrx);
            if (lib.hasValidLib()) {

                // The list is put back into the map only when a path is recorded, so no empty list
                // is ever stored for a configuration.
                ArrayList<String> tmpList = changedLibList.get(configName);
                if (tmpList == null)
                    tmpList = new ArrayList<String>();
                // Same case-insensitive ISA check as in addLibPathsLoop; a null ccrx falls through
                // to the endian branch.
                if ((lib.ccrx != null) && !lib.ccrx.equalsIgnoreCase(currCcrx)) {
                    if (orilibList.contains(lib.littleDir.getPath())) {
                        tmpList.add(lib.littleDir.getPath());
                        changedLibList.put(configName, tmpList);
                    }
                    if (orilibList.contains(lib.bigDir.getPath())) {
                        tmpList.add(lib.bigDir.getPath());
                        changedLibList.put(configName, tmpList);
                    }

                } else {
                    if (isBig) {
                        // remove small endianness
                        if (!isRemove) {
                            if (orilibList.contains(lib.littleDir.getPath())) {
                                tmpList.add(lib.littleDir.getPath());
                                changedLibList.put(configName, tmpList);
                            }
                        }

                        // add big endianness lib
                        libList.add(lib.bigDir.getPath());
                    } else {
                        // remove big endianness
                        if (!isRemove) {
                            if (orilibList.contains(lib.bigDir.getPath())) {
                                tmpList.add(lib.bigDir.getPath());
                                changedLibList.put(configName, tmpList);
                            }
                        }

                        // add small endianness lib
                        libList.add(lib.littleDir.getPath());
                    }
                }
            }
        }
    }

    /**
     * Removes both endian paths of every lib whatever the current ISA or endianness, skipping
     * empty paths. Example: with inputs [a, b, a] and a lib whose big path is a, the result is [b,
     * a].
     */
    private void removeLibPathLoop(ArrayList<String> orilibList, List<LibInfo> libInfos) {
        for (LibInfo lib : libInfos) {
            String tmpLibPath;
            // remove target endian
            tmpLibPath = lib.bigDir.getPath();
            // Checks contains first, so a path absent from the list is silently ignored.
            if ((tmpLibPath != null) && !tmpLibPath.equals("") && orilibList.contains(tmpLibPath)) {
                orilibList.remove(tmpLibPath);
            }

            // remove sub endian
            tmpLibPath = lib.littleDir.getPath();
            if ((tmpLibPath != null) && !tmpLibPath.equals("") && orilibList.contains(tmpLibPath)) {
                orilibList.remove(tmpLibPath);
            }
        }
    }
}
