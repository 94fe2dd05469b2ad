/*
 * Adapts the abstract RTOS module download dialog to FreeRTOS packages by answering the hooks the
 * base class calls for naming, storage location, layout, release source, timestamp parsing and
 * revision ordering. Callers configure it after construction through addCheckedRevision and
 * addFreeRtosType, and the base class later reads those settings back through isModuleChecked and
 * getReleaseURL. The warning and error hooks look at the checked items and the chosen folder. They
 * report import-only revisions, and they report an overlong Windows folder either as a warning or,
 * when short paths are forced, as an error.
 */
package com.velrator.tools.freertosdownload.ui.dialogs;

import com.velrator.tools.freertos.download.ui.BundleUtils;
import com.velrator.tools.moduledownload.core.model.IModuleDownloadProvider;
import com.velrator.tools.moduledownload.core.model.ModuleItemModel;
import com.velrator.tools.rtosdownload.ui.dialogs.AbstractRtosModuleDownloadDialog;

import java.io.IOException;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;

public class FreeRtosDownloadDialog extends AbstractRtosModuleDownloadDialog {

	private static final String	RTOS_PACKAGE_LOCATION				= "rtosPackageLocation";								//$NON-NLS-1$
	private static final String	FREERTOS_MODULE_PATH_QUALIFIER		= "com.velrator.tools.moduledownload.ui";				//$NON-NLS-1$
	private static final String	FREERTOS_MODULE_FOLDER				= "RTOS";												//$NON-NLS-1$
	private static final String	FREERTOS_MODULE_LIST_NAME			= "freertoslist";

	/**
	 * Matches revisions such as v1.2.3-rx or 1.2.3-rx, meaning three dotted numbers followed by a
	 * hyphen; any checked item whose revision matches triggers the import-only warning.
	 */
	private static final Pattern	FREERTOS_IMPORT_ONLY_VERSION_PATTERN =
			Pattern.compile("^v?\\d+\\.\\d+\\.\\d+-.*$"); //$NON-NLS-1$

	/**
	 * pathTooLong compares getFolder().length() against this limit, so a 10-character folder
	 * passes and an 11-character folder fails.
	 */
	private static final Integer	PATH_LENGTH_MAX = 10;

	/**
	 * Built once at class load, with the limit inserted into the localized text.
	 */
	private static final String	MESSAGE_PATH_TOO_LONG = NLS
			.bind(Messages.FreeRtosDownloadDialog_PathTooLong,PATH_LENGTH_MAX);

	private static final boolean	IS_OS_WIN32 = Platform.getOS().equals(Platform.OS_WIN32);

	private static final String TYPE_FREERTOS_LTS = "FreeRTOSLTS"; //$NON-NLS-1$

	private static final String URL_FREERTOS_IOT_GITHUB = "https://downloads.example/amazon-freertos/releases"; //$NON-NLS-1$

	private static final String URL_FREERTOS_LTS_IOT_GITHUB =
			"https://downloads.example/iot-reference-rx/releases"; //$NON-NLS-1$

	private static final int[]	COLUMN_WEIGHTS = { 4, 0, 3, 2 };

	/**
	 * Captures two leading numbers and three trailing numbers; for example,
	 * v202210.01-LTS-rx-1.0.0 yields the groups 202210, 01, 1, 0 and 0.
	 */
	private static final Pattern FREERTOS_REVISION_PATTERN =
			Pattern.compile("v?(\\d+).(\\d+)-.*-(\\d+).(\\d+).(\\d+).*"); //$NON-NLS-1$
	/**
	 * Compares the five groups in order as numbers, so 1.10 sorts after 1.9. For example,
	 * ...-rx-1.0.0 against ...-rx-1.2.0 ties on the first three groups, then 0 < 2 puts the first
	 * one earlier. If either string fails the pattern, or all groups tie, it falls back to plain
	 * string order.
	 */
	private static final Comparator<String> FREERTOS_REVISION_COMPARATOR = (s1, s2) -> {
		Matcher m1 = FREERTOS_REVISION_PATTERN.matcher(s1);
		Matcher m2 = FREERTOS_REVISION_PATTERN.matcher(s2);
		if (m1.matches() && m2.matches()) {
			// revision number strings have similar group composition
			for (int g = 1; g <= 5; g++) {
				int comparison = Integer.compareUnsigned(Integer.parseUnsignedInt(m1.group(g)),
						Integer.parseUnsignedInt(m2.group(g)));
				if (comparison != 0) {
					return comparison;
				}
			}
		}
		return s1.compareTo(s2);
	};

	/**
	 * Parses timestamps with a zone suffix through X; each dialog holds its own instance because
	 * SimpleDateFormat keeps mutable state.
	 */
	private final DateFormat	fDateFormatGitHub = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX"); //$NON-NLS-1$
	/**
	 * When true, an overlong Windows folder becomes a blocking error instead of a warning.
	 */
	private final boolean		fForceShortPath;
	/**
	 * Revisions to show as checked; adding a duplicate revision has no effect.
	 */
	private final Set<String>	fCheckedRevisions;

	/**
	 * Starts empty, which selects the default release URL until addFreeRtosType supplies the LTS
	 * type.
	 */
	private String freeRtosType;

	public FreeRtosDownloadDialog(Shell parent, String device, IModuleDownloadProvider downloadProvider,
			boolean forceShortPath) {
		super(parent, device, downloadProvider);
		fForceShortPath = forceShortPath;
		fCheckedRevisions = new HashSet<>();
		freeRtosType = ""; //$NON-NLS-1$
	}

	public FreeRtosDownloadDialog(Shell parent, String device, IModuleDownloadProvider downloadProvider) {
		this(parent, device, downloadProvider, false);
	}

	@Override
	protected void validateMessageDialog(List<ModuleItemModel> rawItemModels, List<ModuleItemModel> filteredItemModels) {
		// An empty raw list means nothing was retrieved and is reported as an error. A non-empty
		// raw list filtered down to nothing only warns. When both lists have items, no message is
		// set.
		if (rawItemModels.isEmpty()) {
			setErrorMessage(
					com.velrator.tools.moduledownload.ui.dialogs.Messages.DownloadDialog_RetrieveDataFromVelratorServerError);
		} else if (!rawItemModels.isEmpty() && filteredItemModels.isEmpty()) {
			setMessage(Messages.FreeRtosDownloadDialog_NoPackageMessage, IMessageProvider.WARNING);
		}
	}

	public void addCheckedRevision(String checkedRevision) {
		fCheckedRevisions.add(checkedRevision);
	}

	/**
	 * Only the exact value FreeRTOSLTS changes behaviour, and only in getReleaseURL.
	 */
	public void addFreeRtosType(String freeRtosType) {
		this.freeRtosType = freeRtosType;
	}

	@Override
	protected boolean isModuleChecked(ModuleItemModel itemModel) {
		// Matching is by revision string alone, so every item sharing a checked revision is
		// checked.
		return fCheckedRevisions.contains(itemModel.getRev());
	}

	@Override
	protected String getModulePathKey() {
		return RTOS_PACKAGE_LOCATION;
	}

	@Override
	protected String getModulePathQualifier() {
		return FREERTOS_MODULE_PATH_QUALIFIER;
	}

	@Override
	protected String getModuleFolder() {
		return FREERTOS_MODULE_FOLDER;
	}

	@Override
	protected String getDialogTitle() {
		return Messages.FreeRtosDownloadDialog_Title;
	}

	@Override
	protected String getDialogMessage() {
		return Messages.FreeRtosDownloadDialog_Message;
	}

	@Override
	protected String getWarningMessage(Object[] checkedElements) {
    	// Elements that are not ModuleItemModel instances are ignored.
    	boolean importOnly = Arrays.asList(checkedElements).stream()
    	.filter(ModuleItemModel.class::isInstance)
    	.map(ModuleItemModel.class::cast)
    	.anyMatch(i -> FREERTOS_IMPORT_ONLY_VERSION_PATTERN.matcher(i.getRev()).matches());

    	String warningMessage = importOnly ? Messages.FreeRtosDownloadDialog_ImportOnly : null;
    	// The path message is appended to the import-only text on a new line, or stands alone when
    	// there is no import-only text; a null result means no warning.
    	if (!fForceShortPath && pathTooLong()) {
    		warningMessage = Optional.ofNullable(warningMessage).map(m -> m + "\n").orElse("") + MESSAGE_PATH_TOO_LONG; //$NON-NLS-1$ //$NON-NLS-2$
    	}
    	return warningMessage;
	}

	@Override
	protected String getErrorMessage(Object[] checkedElements) {
		// With forced short paths, an overlong folder takes priority over whatever the base class
		// would report.
		if (fForceShortPath && pathTooLong()) {
			return MESSAGE_PATH_TOO_LONG;
		} else {
			return super.getErrorMessage(checkedElements);
		}
	}

	private boolean pathTooLong() {
		// The folder length is measured only on Windows; on other systems it never matters.
		if (IS_OS_WIN32 && PATH_LENGTH_MAX < getFolder().length()) {
			return true;
		}
		return false;
	}

	@Override
	protected String getModuleListName() {
		return FREERTOS_MODULE_LIST_NAME;
	}

	@Override
	protected int getColumnWeight(int column) {
		// Columns beyond the four listed weights get 0, the same weight the second column already
		// has.
		return column < COLUMN_WEIGHTS.length ? COLUMN_WEIGHTS[column] : 0;
	}

	@Override
	protected String getConfirmationHtml() {
		String html = null;
		try {
			// A default language containing ja selects the Japanese licence page, and any other
			// language gets the default page; both are read with the platform default charset.
			if (Locale.getDefault().getLanguage().contains("ja")) { //$NON-NLS-1$
				html = IOUtils.toString(
						getClass().getResourceAsStream("/resources/licenses_ja.html"), Charset.defaultCharset()); //$NON-NLS-1$
			} else {
				html = IOUtils.toString(
						getClass().getResourceAsStream("/resources/licenses.html"), Charset.defaultCharset()); //$NON-NLS-1$
			}
		} catch (IOException e) {
			// On a read failure the exception is logged and null is returned.
			BundleUtils.logException(e);
		}
		return html;
	}

	@Override
	protected DateFormat getDateFormat() {
		return fDateFormatGitHub;
	}

	@Override
	protected String getReleaseURL() {
		if (TYPE_FREERTOS_LTS.equals(freeRtosType)) {
			return URL_FREERTOS_LTS_IOT_GITHUB;
		}
		return URL_FREERTOS_IOT_GITHUB;
	}

	@Override
	protected Comparator<String> getRevisionComparator() {
		return FREERTOS_REVISION_COMPARATOR;
	}
}
