package com.velrator.tools.rtosdownload.ui.freertoskernel;

import com.velrator.tools.moduledownload.core.model.IModuleDownloadProvider;
import com.velrator.tools.rtosdownload.ui.BundleUtils;
import com.velrator.tools.rtosdownload.ui.FreeRtosKernelMessages;
import com.velrator.tools.rtosdownload.ui.dialogs.AbstractRtosModuleDownloadDialog;

import java.io.IOException;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.eclipse.swt.widgets.Shell;

/**
 * Handles downloading of FreeRTOS Kernel component files from GitHub
 */
public class FreeRtosKernelDownloadDialog extends AbstractRtosModuleDownloadDialog {

	// --------------------------------------------------
	// Instance members
	// --------------------------------------------------

	/** Store date format for parser to convert from string to date */
	private final DateFormat fDateFormatGitHub = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX");

	// --------------------------------------------------
	// Static fields
	// --------------------------------------------------

	// Properties
	private static final String RTOS_PACKAGE_LOCATION = "rtosPackageLocation";

	// Property qualifier for workspace directory
	/** Qualifier used for tapping store plugin settings **/
	private static final String FREERTOS_MODULE_PATH_QUALIFIER = "com.velrator.tools.moduledownload.ui";

	// UI properties
	/** Folder that contains list file for module file manager */
	private static final String FREERTOS_MODULE_FOLDER = "RTOS";

	/** List file name (Used to build list names of all module list file) */
	private static final String FREERTOS_MODULE_LIST_NAME = "freertoskernellist";

	// Default URLs
	/** Default URL used to retrieve FreeRTOS Kernel component releases */
	private static final String URL_FREERTOS_KERNEL_GITHUB = "https://github.com/velrator/FreeRTOS-Kernel/releases";

	// Column weight settings
	/** Relative widths of the table columns */
	private static final int[] COLUMN_WEIGHTS = { 4, 0, 3, 2 };
	
	/** Matches a FreeRTOS Kernel version string, used for version comparison */
	private static final Pattern FREERTOS_KERNEL_REVISION_PATTERN
		= Pattern.compile("v?(\\d+).(\\d+).(\\d+)-.*-(\\d+).(\\d+).(\\d+).*");

	/**
	 * Comparator for FreeRTOS Kernel versions.
	 * Version names contain two version numbers, so all six numbers are
	 * compared in order. Names that don't match the pattern are compared
	 * as plain strings.
	 */
	private static final Comparator<String> FREERTOS_KERNEL_REVISION_COMPARATOR = (s1, s2) -> {
		Matcher m1 = FREERTOS_KERNEL_REVISION_PATTERN.matcher(s1);
		Matcher m2 = FREERTOS_KERNEL_REVISION_PATTERN.matcher(s2);
		// Both names must match. If only one does, the pair is ordered as plain strings.
		if(m1.matches() && m2.matches()) {
			for(int g = 1; g <= 6; g++) {
				// Numeric comparison, so "v10.4.3-rx-1.0.10" sorts after "v10.4.3-rx-1.0.2", where
				// a plain string comparison would put it first. A group whose digits exceed the
				// unsigned 32-bit range makes parseUnsignedInt throw NumberFormatException.
				int comparison = Integer.compareUnsigned(Integer.parseUnsignedInt(m1.group(g)),Integer.parseUnsignedInt(m2.group(g)));
				if ( comparison != 0 ) { return comparison; }
			}
		}
		// Also reached when all six numbers are equal, so names differing only after the last
		// number still get a fixed order.
		return s1.compareTo(s2);
	};

	/**
	 * Class constructor
	 *
	 * @param parent		Shell to parent dialog to
	 * @param device		Device type selected for project
	 * @param downloadProvider	Provider used to download modules
	 */
	public FreeRtosKernelDownloadDialog(Shell parent, String device, IModuleDownloadProvider downloadProvider) {
		super(parent, device, downloadProvider);
	}

	// --------------------------------------------------
	// AbstractRtosModuleDownloadDialog methods that need to be implemented
	// --------------------------------------------------
	
	/** Get default module path key */
	@Override
	protected String getModulePathKey() {
		return RTOS_PACKAGE_LOCATION;
	}

	/** Get module path qualifier (used for storing settings) */
	@Override
	protected String getModulePathQualifier() {
		return FREERTOS_MODULE_PATH_QUALIFIER;
	}

	/** Get default folder that contains list file for module file manager */
	@Override
	protected String getModuleFolder() {
		return FREERTOS_MODULE_FOLDER;
	}

	/** Get dialog title */
	@Override
	protected String getDialogTitle() {
		return FreeRtosKernelMessages.rtosDownloadDialogTitle;
	}

	/** Get dialog message */
	@Override
	protected String getDialogMessage() {
		return FreeRtosKernelMessages.rtosDownloadDialogMessage;
	}

	/** Get list name (used to build list names of all module list file) */
	@Override
	protected String getModuleListName() {
		return FREERTOS_MODULE_LIST_NAME;
	}

	/** Get column weight */
	@Override
	protected int getColumnWeight(int column) {
		// Columns past the end of COLUMN_WEIGHTS get weight 0, the same as column 1.
		return (column < COLUMN_WEIGHTS.length) ? COLUMN_WEIGHTS[column] : 0;
	}

	/** Get confirmation dialog HTML page */
	@Override
	protected String getConfirmationHtml() {
		// Stays null when reading the page fails, so callers receive null instead of an exception.
		String html = null;
		try {
			// Decoded with the platform default charset, so non-ASCII text in the page depends on
			// the host setting.
			html = IOUtils.toString(this.getClass().getResourceAsStream("/resources/freertos_licenses.html"), Charset.defaultCharset());
		} catch(IOException e) {
			BundleUtils.logException(e);
		}
		return html;
	}

	/** Get date format used */
	@Override
	protected DateFormat getDateFormat() {
		// The same SimpleDateFormat instance is returned on every call, and that class is not safe
		// to use from several threads at once. The X letter accepts an ISO 8601 zone such as Z or
		// +09:00.
		return fDateFormatGitHub;
	}

	/** Get release URL */
	@Override
	protected String getReleaseURL() {
		return URL_FREERTOS_KERNEL_GITHUB;
	}

	/**
	 * Orders release names by their two embedded versions.
	 */
	@Override
	protected Comparator<String> getRevisionComparator() {
		return FREERTOS_KERNEL_REVISION_COMPARATOR;
	}
}
