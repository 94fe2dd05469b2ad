package com.velrator.tools.fitconfigurator.controller;

import com.velrator.cdt.build.core.codeassist.ICodeAssistProjectType;
import com.velrator.cdt.build.core.codeassist.ICodeAssistTool;
import com.velrator.cdt.build.core.codeassist.ICodeAssistToolSetupRunner;
import com.velrator.cdt.managedbuild.core.rtos.GenericExtensibleRtosProvider;
import com.velrator.tools.fitconfigurator.Messages;
import com.velrator.tools.fitconfigurator.settings.SettingAccess;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Implements the {@link ICodeAssistTool} for RX.
 * <p>
 * This class is just a simple wrapping class to call FIT Configurator.
 */
public class PGSetting implements ICodeAssistTool {

	/**
	 * Toolchain ID of RXC.
	 */
	private static final String		RXC_TOOLCHAIN_ID
										= "RXC"; //$NON-NLS-1$

	/**
	 * String expression of Dual device.
	 * <p>
	 * Some MCU dual line like R5F564MJ_DUAL is a special device for dual configuration.
	 * And other device like R5F564ML can select dual as configuration option.
	 */
	private static final String		DUAL_DEVICE
										= "_DUAL"; //$NON-NLS-1$

	/**
	 * An attribute of project creation dialogs.
	 * <p>
	 * Its value indicates whether RTOS is selected in the page.
	 * The value is an instance of {@link Boolean} class.
	 */
	private static final String		ATTRIBUTE_IS_RTOS_SELECTED
										= "isRTOSSelected"; //$NON-NLS-1$

	/**
	 * An attribute of project creation dialogs.
	 * <p>
	 * Its value indicates whether the project is a CPP project.
	 * The value is an instance of {@link Boolean} class.
	 */
	private static final String		ATTRIBUTE_IS_CPP_PROJECT
										= "isCPPProject"; //$NON-NLS-1$

	/**
	 * An attribute of project creation dialogs.
	 * <p>
	 * Its value indicates which RTOS is selected.
	 * @see GenericExtensibleRtosProvider.NullRtosInstance
	 */
	private static final String		ATTRIBUTE_RTOS_INSTANCE
										= "rtosInstance"; //$NON-NLS-1$

	/**
	 * The tool ID of SMC.
	 */
	private static final String		SMC_TOOL_ID
										= "com.velrator.smc"; //$NON-NLS-1$

	/**
	 * Set by isSupported and read by PGDownload to pick the download target.
	 */
	private String	currentDevice;

	@Override
	public IStatus isSupported(ICodeAssistProjectType projectType, String device, Map<String, Object> attributes) {
		// Stored before any check, so a rejected device is also kept.
		this.currentDevice = device;

		String deviceId = convertDevice(device);
		String toolchainId = convertToolchain(projectType.getId());

		// convertDevice returns null only for a null device. convertToolchain returns null unless
		// the id contains "ccrx" in any case.
		if ((deviceId == null) || (toolchainId == null)) {
			return new Status(IStatus.ERROR, "com.velrator.tools.fitconfigurator", //$NON-NLS-1$
					Messages.PG_ErrorMessage01);
		}

		if (!RXC_TOOLCHAIN_ID.equals(toolchainId)) {
			return new Status(IStatus.ERROR, "com.velrator.tools.fitconfigurator", //$NON-NLS-1$
					Messages.PG_ErrorMessage02);
		}

		// The device id must have at least 7 characters for the group check.
		if (!isSupported(deviceId)) {
			return new Status(IStatus.ERROR, "com.velrator.tools.fitconfigurator", //$NON-NLS-1$
					Messages.PG_ErrorMessage03);
		}

		// With null attributes, the C++ and RTOS checks are skipped and the device is accepted.
		if (attributes != null) {
			if (Boolean.TRUE.equals(attributes.get(ATTRIBUTE_IS_CPP_PROJECT))) {
				// FIT configurator doesn't currently support CPP project
				return new Status(IStatus.ERROR, "com.velrator.tools.fitconfigurator", //$NON-NLS-1$
						Messages.PG_ErrorMessage04);
			}

			Object rtosInstance = attributes.get(ATTRIBUTE_RTOS_INSTANCE);
			// A missing rtosInstance also fails, because null is never a NullRtosInstance.
			if (Boolean.TRUE.equals(attributes.get(ATTRIBUTE_IS_RTOS_SELECTED))
					|| ( !( rtosInstance instanceof GenericExtensibleRtosProvider.NullRtosInstance ) )) {
				// disable other RTOS configurator
				return new Status(IStatus.ERROR, "com.velrator.tools.fitconfigurator", //$NON-NLS-1$
						Messages.PG_ErrorMessage05);
			}
		}

		return Status.OK_STATUS;
	}

	public String getCurrentDevice() {
		return currentDevice;
	}

	@Override
	public Set<String> getBlockingTools(ICodeAssistProjectType projectType, String device,
			Map<String, Object> attributes) {
		// A new set is built on every call, so callers may change it.
		final Set<String> blockingTools = new HashSet<String>();

		// SMC cannot be used together with this tool.
		blockingTools.add(SMC_TOOL_ID);

		return blockingTools;
	}

	@Override
	public Set<String> getCompatibleTools(ICodeAssistProjectType projectType, String device,
			Map<String, Object> attributes) {
		final Set<String> compatibleTools = new HashSet<String>();

		// FIT Configurator is compatible with itself.
		compatibleTools.add("com.velrator.tools.fitconfigurator"); //$NON-NLS-1$

		compatibleTools.add("com.velrator.cg.tool");

		return compatibleTools;
	}

	@Override
	public ICodeAssistToolSetupRunner createSetupRunner(IProject project, ICodeAssistProjectType projectType,
			String device, Map<String, Object> attributes) throws CoreException {
		return new ICodeAssistToolSetupRunner() {
			@Override
			public IFile[] getFilesToOpen() {
				// No files are opened after setup.
				return new IFile[0];
			}

			/**
			 * Setup the FIT Configurator project.
			 */
			@Override
			public void doProjectSetup(IProgressMonitor monitor) throws CoreException {
				// Setup only marks the project as a FIT project. Toolchain settings are changed
				// elsewhere.
				SettingAccess.setFitProject(project.getName(), true);
			}
		};
	}

	/**
	 * Routine to convert toolchain name format.
	 * @param toolchain to be converted
	 * @return converted name
	 */
	private String convertToolchain(String toolchain) {
		if (toolchain == null) {
			return null;
		}

		if (toolchain.toLowerCase(Locale.ENGLISH).contains("ccrx")) { //$NON-NLS-1$
			return RXC_TOOLCHAIN_ID;
		} else {
			return null;
		}
	}

	/**
	 * Routine to convert device name format.
	 * @param device to be converted
	 * @return converted device name
	 */
	private String convertDevice(String device) {
		String ret = device;

		//ex: R5F5625JDxFB -> R5F5625JDxFB (much devices format)
		//ex: R5F562NMDxFB_DUAL -> R5F562NMDxFB (dual is special option)

		//remove _DUAL part
		if ( (device != null) && (device.toUpperCase(Locale.ENGLISH).endsWith(DUAL_DEVICE)) ) {
			// The suffix check ignores case, so "_dual" is stripped too. A null device passes
			// through unchanged.
			ret = device.substring(0, device.length() - DUAL_DEVICE.length());
		}

		return ret;
	}

	/**
	 * Validate whether the device group is supported by FIT.
	 * @param device  target to check
	 * @return Support or not
	 */
	private boolean isSupported(final String device) {
		boolean ret = true;

		/*
		 * validate prohibited group list
		 */
		String deviceGroup = device.substring(4, 7);

		// The group is characters 4 to 6, e.g. "R5F562GADxFP" gives "62G". Only the listed groups
		// are rejected, and every other group is accepted.
		switch (deviceGroup) {
		case "62G":
			ret = false;
			break;
		case "220":
			ret = false;
			break;
		case "21A":
			ret = false;
			break;
		case "610":
			ret = false;
			break;
		case "630":
			ret = false;
			break;
		case "634":
			ret = false;
			break;
		case "62T":
			ret = false;
			break;
		case "63T":
			ret = false;
			break;
		default:
			break;
		}

		return ret;
	}
}
