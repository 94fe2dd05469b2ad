package com.velrator.tools.optimizationassistant.controllers;

import JNIWrapper.JNICall;

import com.velrator.cdt.managedbuild.core.toolchain.ToolchainInfoStore;
import com.velrator.cdt.newtoolchainmanagement.IToolchainInstance;
import com.velrator.tools.optimizationassistant.Activator;
import com.velrator.tools.optimizationassistant.models.FunctionStackSizeComparator;
import com.velrator.tools.optimizationassistant.models.FunctionStackSizeData;
import com.velrator.tools.optimizationassistant.models.OptimizeSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * This class provides access to get information about stack size
 *
 */
public class StackSizeAccessor implements IAbstractSizeAccessor {

	private static final String EMPTY_STRING = "";

	private static final String SLASH_STRING = "/";

	private static final String TAB_STRING = "\t";

	/** The location field of a .su line, "file:line:column:function"; the function may hold colons. */
	private static final Pattern SU_LOCATION_PATTERN = Pattern.compile("^(.*?):(\\d+):(\\d+):(.*)$"); //$NON-NLS-1$

	private static final String SNI_FILE_EXTENTION = ".sni";

	private static final String SU_FILE_EXTENSION = ".su";

	private long checkStackSize(long stackSize) {
		// The value 0xFFFFFFFF marks an error and is treated as zero

		String hexStringOfStackSize = String.format("0x%08x", stackSize); //$NON-NLS-1$

		// Only the exact value 4294967295 prints as 0xffffffff; a negative value such as -1 prints
		// as sixteen f digits and is returned unchanged.
		if (hexStringOfStackSize != null && hexStringOfStackSize.toLowerCase(Locale.ENGLISH).equals("0xffffffff")) { //$NON-NLS-1$
			stackSize = 0;
		}

		return stackSize;
	}

	private List<FunctionStackSizeData> getFunctionOrderedByStackSizeLLVM(IProject prj, IConfiguration config) {
		List<FunctionStackSizeData> list = new ArrayList<>();

		/* Get toolPath */

		IToolchainInstance toolchain = ToolchainInfoStore.getToolchainInfo(config);

		if (toolchain != null) {
			// The reader is run from <toolchain path>/bin/llvm-readelf, with no file extension
			// added.
			IPath toolLocation = toolchain.getPath().append("bin").addTrailingSeparator().append("llvm-readelf");//$NON-NLS-1$ $NON-NLS-1$

			// get output directory
			String projectPath = new ProjectScope(prj).getLocation().toString();
			// Drops the last segment of the scope location; the ELF is then read from <that
			// folder>/<config name>/<project name>.elf.
			projectPath = projectPath.substring(0, projectPath.lastIndexOf("/")); //$NON-NLS-1$
			IPath elfLocation = new Path(projectPath);
			elfLocation = elfLocation.addTrailingSeparator().append(config.getName()).addTrailingSeparator()
					.append(prj.getName() + ".elf"); //$NON-NLS-1$

			List<String> stackSizesData = new ArrayList<>();

			try {
				// Every stdout line is kept and headers are filtered later by the pattern. If the
				// tool cannot start, the list stays empty and so does the result.
				Process process = new ProcessBuilder(toolLocation.toOSString(), "--stack-sizes", //$NON-NLS-1$
						elfLocation.toOSString()).start();
				InputStream processInputStream = process.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(processInputStream));
				String dataStr = ""; //$NON-NLS-1$
				while ((dataStr = reader.readLine()) != null) {
					stackSizesData.add(dataStr);
				}
				reader.close();
				processInputStream.close();
			} catch (IOException e) {
				Activator.logException("Failed to extract Stack size data with llvm-readelf", e); //$NON-NLS-1$
			}

			// A line needs leading blanks, a decimal size, blanks, then the name; group 2 is the
			// size and group 4 the name.
			Pattern pattern = Pattern.compile("^(\\s+)(\\d+)(\\s+)(.+)$"); //$NON-NLS-1$

			for (String stackSizeData : stackSizesData) {
				Matcher matcher = pattern.matcher(stackSizeData);

				if (matcher.find()) {
					String strSize = matcher.group(2);
					String strName = matcher.group(4);

					int funcStackSize = 0;
					
					try {
						// Group 2 holds only digits, so parsing fails only above 2147483647; the
						// function is then still listed with size 0.
						funcStackSize = Integer.parseInt(strSize);
					} catch(NumberFormatException e) {
						Activator.logException("Invalid stack size value. Integer expected but input is " + strSize, e);
					}

					// Drops only a leading underscore of the symbol name, e.g. "_main" becomes "main"
					// as in the time measurement. This list is returned without sorting, the num
					// limit or the base filter.
					list.add(new FunctionStackSizeData(strName.replaceFirst("^_", ""), "", funcStackSize)); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}

			return list;
		}

		return list;
	}

	@Override
	public List<FunctionStackSizeData> getFunctionOrderedByStackSize(IProject prj, IConfiguration config, int num,
			List<FunctionStackSizeData> baseFunctions)
					throws CModelException, IOException {
		List<FunctionStackSizeData> list = new ArrayList<>();
		// Entries the comparator rates equal are stored only once.
		SortedSet<FunctionStackSizeData> set = new TreeSet<>(new FunctionStackSizeComparator(true));
		String[] keys = null;
		JNICall jniIns = null;
		final SmartOptimizerController controller = SmartOptimizerController.getInstance();
		OptimizeSettings optimizeSettings = controller.getOptimizedSettings();

		// Type is matched by substring and LLVM is tested first; with no settings or any other
		// type, the .sni file is read through JNI.
		if (optimizeSettings != null && optimizeSettings.getProjectType().contains("LLVM")) { //$NON-NLS-1$
			for (FunctionStackSizeData data : getFunctionOrderedByStackSizeLLVM(prj, config)) {
				if (baseFunctions == null) {
					set.add(data);
				} else {
					for (FunctionStackSizeData d : baseFunctions) {
						if (FunctionStackSizeData.isSameFunction(d, data)) {
							set.add(data);
						}
					}
				}
			}
		} else if (optimizeSettings != null && optimizeSettings.getProjectType().contains("GNU")) { //$NON-NLS-1$
			String path = new ProjectScope(prj).getLocation().toString();
			path = path.substring(0, path.lastIndexOf("/")); //$NON-NLS-1$
			path = path + "/" + config.getName() + "/"; //$NON-NLS-1$ $NON-NLS-1$ $NON-NLS-1$

			// Each line of each .su file below <project folder parent>/<config name>/ becomes one
			// key.
			keys = collectStackInformation(new File(path)).toArray(new String[0]);
		} else // stack info file read through JNI
		{
			String fn = buildStackInfoFileName(prj, config);
			jniIns = JNICall.getInstance();
			jniIns.importStackFile(fn);

			keys = jniIns.getAllKeys();
		}

		if (keys != null) {

			Set<String> baseFunctionNames = null;
			if (baseFunctions != null) {
				baseFunctionNames = new HashSet<>();
				for (FunctionStackSizeData d : baseFunctions) {
					baseFunctionNames.add(d.getName());
				}
			}

			String functionName = ""; //$NON-NLS-1$
			String objFileName = ""; //$NON-NLS-1$
			long stackSize = 0;

			// keys[0] of a .sni file is not processed; every .su line is.
			for (int k = (jniIns == null) ? 0 : 1; k < keys.length; k++) {
				if (optimizeSettings != null && optimizeSettings.getProjectType().contains("GNU")) { //$NON-NLS-1$

					String[] stackData = keys[k].split(TAB_STRING);

					// A .su line has three tab-separated fields, e.g.
					// "main.c:12:5:main\t48\tstatic" gives file main.c, function main, size 48;
					// other lines are skipped.
					if (stackData.length == 3) {

						Matcher functionData = SU_LOCATION_PATTERN.matcher(stackData[0]);
						if (!functionData.find()) {
							continue;
						}

						functionName = functionData.group(4);

						objFileName = functionData.group(1);

						try {
							stackSize = checkStackSize(Long.parseLong(stackData[1]));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}

					} else {
						continue;
					}
				} else // stack info file read through JNI
				{
					functionName = jniIns.getFunctionNameByKey(keys[k]);
					objFileName = jniIns.getSourceByKey(keys[k]);
					stackSize = checkStackSize(jniIns.getStackSizeByKey(keys[k]));
				}

				if (functionName.trim().length() != 0) {

					FunctionStackSizeData data = createFunctionStackSizeData(functionName, objFileName, stackSize);

					boolean cont = false;

					// A repeated full-name key only raises the stored size to the larger value; no
					// second entry is added.
					for (FunctionStackSizeData d : set) {
						if (d.getFullNameKey().equals(data.getFullNameKey())) {
							cont = true;
							if (d.getStackSize() < data.getStackSize()) {
								d.setStackSize(data.getStackSize());
							}
							break;
						}
					}

					if (!cont) {
						// With no base functions everything is kept; otherwise the name must be
						// listed and match a base entry per isSameFunction.
						if (baseFunctions == null && baseFunctionNames == null) {
							set.add(data);
						} else if (baseFunctionNames.contains(data.getName())) {
							for (FunctionStackSizeData d : baseFunctions) {
								if (FunctionStackSizeData.isSameFunction(d, data)) {
									set.add(data);
								}
							}

						}

						// Once the set grows beyond twice the requested size, keep only the
						// first num entries
						if (set.size() > num * 2) {
							TreeSet<FunctionStackSizeData> tmpSet = new TreeSet<>(new FunctionStackSizeComparator(true));
							int i = 0;
							for (FunctionStackSizeData fsd : set) {
								if (i >= num) {
									break;
								}
								tmpSet.add(fsd);
								i++;
							}

							set = tmpSet;
						}

					}
				}
			}

		}

		// Return the resulting list
		int i = 0;
		// Returns at most num entries in comparator order, or an empty list when nothing was
		// read.
		for (FunctionStackSizeData fsd : set) {
			if (i >= num) {
				break;
			}
			list.add(fsd);
			i++;
		}

		return list;
	}

	/**
	 * E.g. location "/ws/demo/x", config Debug and project demo give "/ws/demo/Debug/demo.sni".
	 */
	private String buildStackInfoFileName(IProject prj, IConfiguration config) {
		String path = new ProjectScope(prj).getLocation().toString();

		String cfn = config.getName();

		path = path.substring(0, path.lastIndexOf(SLASH_STRING));
		String fullPath = path + SLASH_STRING + cfn + SLASH_STRING + prj.getName() + SNI_FILE_EXTENTION;

		return fullPath;
	}

	/**
	 * Collects all stack size information for the given project from ALL its
	 * files. GNU tool chain specific info files (.su) are taken for estimating
	 * the stack info.
	 *
	 * @param currentFolder
	 * @return all lines with stack info from .su files
	 */
	private List<String> collectStackInformation(File currentFolder) {

		List<String> stackInformation = new ArrayList<>();

		// listFiles gives null for a non-folder or on I/O error, which yields an empty list.
		// Subfolders are searched, unreadable files skipped, and the extension is matched ignoring
		// case.
		File[] allFiles = currentFolder.listFiles();

		if (allFiles != null) {
			for (File f : allFiles) {
				if (f.isDirectory()) {
					stackInformation.addAll(collectStackInformation(f));
				} else {
					if (f.getName().toLowerCase(Locale.ENGLISH).endsWith(SU_FILE_EXTENSION)) {
						try {
							stackInformation.addAll(Files.readAllLines(f.toPath()));

						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		return stackInformation;
	}

	private FunctionStackSizeData createFunctionStackSizeData(String name, String objFileName, long size) {
		FunctionStackSizeData fsd = new FunctionStackSizeData(name, objFileName, size);
		return fsd;
	}

}
