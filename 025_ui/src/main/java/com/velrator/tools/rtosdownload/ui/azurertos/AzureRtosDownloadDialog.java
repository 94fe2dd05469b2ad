/*
 * Configures the generic RTOS download dialog for Azure RTOS. It supplies the preference key and
 * qualifier for the download folder, the module list name, the column weights, the license HTML
 * and a numeric revision ordering. It keeps its own set of pre-checked revisions, which the table
 * consults through isModuleChecked.
 */
package com.velrator.tools.rtosdownload.ui.azurertos;

import com.velrator.tools.moduledownload.core.model.IModuleDownloadProvider;
import com.velrator.tools.moduledownload.core.model.ModuleItemModel;
import com.velrator.tools.rtosdownload.ui.AzureRtosMessages;
import com.velrator.tools.rtosdownload.ui.BundleUtils;
import com.velrator.tools.rtosdownload.ui.dialogs.AbstractRtosModuleDownloadDialog;

import java.io.IOException;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.eclipse.swt.widgets.Shell;

/**
 * The azure RTOS download dialog.
 *
 */
public class AzureRtosDownloadDialog extends AbstractRtosModuleDownloadDialog {

    private static final String RTOS_PACKAGE_LOCATION = "rtosPackageLocation"; //$NON-NLS-1$
    private static final String AZURERTOS_MODULE_PATH_QUALIFIER = "com.velrator.tools.moduledownload.ui"; //$NON-NLS-1$
    private static final String AZURERTOS_MODULE_FOLDER = "RTOS"; //$NON-NLS-1$
    private static final String AZURERTOS_MODULE_LIST_NAME = "azurertoslist"; //$NON-NLS-1$
    private static final String URL_AZURERTOS_GITHUB = "https://github.com/velrator/azure-rtos#history"; //$NON-NLS-1$
    /**
     * Indexed by table column. Columns past the end of the array get weight 0, as does column 1.
     */
    private static final int[] COLUMN_WEIGHTS = new int[] { 3, 0, 4, 2 };

    /**
     * Captures three dot-separated numbers before the first underscore and three more after the
     * last hyphen. These six groups are what the comparator orders by.
     */
    private static final Pattern AZURERTOS_REVISION_PATTERN = Pattern
            .compile("v?(\\d+).(\\d+).(\\d+)_.*-(\\d+).(\\d+).(\\d+).*"); //$NON-NLS-1$

    /**
     * Compares the six captured numbers in turn as integers, so "v6.1.12_a-6.1.12" sorts above
     * "v6.1.9_a-6.1.9" because 12 > 9, where plain string order would give the reverse. If either
     * string does not match the pattern, both fall back to String.compareTo. A digit group beyond
     * the unsigned int range makes parseUnsignedInt throw NumberFormatException.
     */
    private static final Comparator<String> AZURERTOS_REVISION_COMPARATOR = (s1, s2) -> {
        final Matcher m1 = AZURERTOS_REVISION_PATTERN.matcher(s1);
        final Matcher m2 = AZURERTOS_REVISION_PATTERN.matcher(s2);
        if (m1.matches() && m2.matches()) {
            for (int g = 1; g <= 6; g++) {
                final int comparison = Integer.compareUnsigned(Integer.parseUnsignedInt(m1.group(g)),
                        Integer.parseUnsignedInt(m2.group(g)));
                if (comparison != 0) {
                    return comparison;
                }
            }
        }
        return s1.compareTo(s2);
    };

    private final DateFormat fDateFormatGitHub = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX");

    /**
     * Holds exact revision strings. These overrides read and write this set rather than the one
     * declared in the parent dialog.
     */
    private final Set<String> fCheckedRevisions = new HashSet<>();

    public AzureRtosDownloadDialog(Shell parent, String device, IModuleDownloadProvider downloadProvider) {
        super(parent, device, downloadProvider);
    }

    @Override
    public void addCheckedRevision(String checkedRevision) {
        fCheckedRevisions.add(checkedRevision);
    }

    @Override
    protected boolean isModuleChecked(ModuleItemModel itemModel) {
        return fCheckedRevisions.contains(itemModel.getRev());
    }

    @Override
    protected String getModulePathKey() {
        return RTOS_PACKAGE_LOCATION;
    }

    @Override
    protected String getModulePathQualifier() {
        return AZURERTOS_MODULE_PATH_QUALIFIER;
    }

    @Override
    protected String getModuleFolder() {
        return AZURERTOS_MODULE_FOLDER;
    }

    @Override
    protected String getDialogTitle() {
        return AzureRtosMessages.AzureRtosDownloadDialog_Title;
    }

    @Override
    protected String getDialogMessage() {
        return AzureRtosMessages.AzureRtosDownloadDialog_Message;
    }

    @Override
    protected String getModuleListName() {
        return AZURERTOS_MODULE_LIST_NAME;
    }

    @Override
    protected int getColumnWeight(int column) {
        return column < COLUMN_WEIGHTS.length ? COLUMN_WEIGHTS[column] : 0;
    }

    @Override
    protected String getConfirmationHtml() {
        String html = null;
        try {
            // Reads the license page from the plug-in's classpath using the platform default
            // charset, for the confirmation dialog shown on OK.
            html = IOUtils.toString(this.getClass().getResourceAsStream("/resources/azurertos_licenses.html"), //$NON-NLS-1$
                    Charset.defaultCharset());
        } catch (IOException e) {
            // On a read failure the error is logged and null is returned in place of the HTML.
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
        return URL_AZURERTOS_GITHUB;
    }

    @Override
    protected Comparator<String> getRevisionComparator() {
        return AZURERTOS_REVISION_COMPARATOR;
    }

}
