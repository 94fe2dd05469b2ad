/*
 * Starts a FIT module download for one part number. It derives the RX group from the part number,
 * then warns and stops for groups on the unsupported list. Next it runs the region and account
 * setting prompts and opens FitDownloadDialog with a new E2StudioFitDownloadProvider. It returns
 * true only when that dialog closes with OK.
 */
package com.velrator.tools.fitdownload.e2studio.download;

import com.velrator.tools.fitdownload.e2studio.BundleUtils;
import com.velrator.tools.fitdownload.ui.dialogs.FitDownloadDialog;
import com.velrator.tools.fitdownload.ui.extension.ISwComponentDownloadProvider;
import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.support.FitSupport;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class FITDownload implements ISwComponentDownloadProvider {
    /**
     * RX groups, in the exact form getGroup produces, for which the download is refused with a
     * warning.
     */
    private static final List<String> UNSUPPRTED_CPU_SERRIES = Arrays.asList("RX220", "RX21A", "RX610", "RX62G", "RX62N", "RX621",
            "RX62T", "RX63T");

    @Override
    public boolean downloadFITModule(String partNo) {
        boolean ret = false;
        // Part numbers that are null or shorter than 8 characters return false without showing any
        // dialog.
        if (partNo != null && partNo.length() >= 8) {
            // Keeps only the text before the first lower-case x, so R5F56318xDFP becomes R5F56318.
            if(partNo.contains("x")){
                String []partNoParser = partNo.split("x");
                partNo = partNoParser[0];
            }
            String selectedGroup =  getGroup(partNo);
            if (!isSupportedFit(selectedGroup)) {
                String message = String.format(Messages.RXCGlobalOptionsPage_FIT_UNSUPPORT, selectedGroup);
                MessageDialog.openWarning(Display.getDefault().getActiveShell(),
                        Messages.RXC_PG_DownloadFitDialog_Caption, message);
                ret = false;
            }
            else {
                try {
                    FitSupport support = new FitSupport();
                    Shell shell = Display.getCurrent().getActiveShell();
                    // If either prompt returns false, the download is abandoned and false is
                    // returned; a prompt exception is logged and also returns false.
                    if (!support.promptRegionSetting(shell)) {
                        return false;
                    }
                     if (!support.promptMyVelratorSetting(shell)) {
                        return false;
                    }
                } catch (SBCoreException e) {
                    BundleUtils.logException(e);
                    return false;
                }

                FitDownloadDialog fitDownloadDialog = new FitDownloadDialog(Display
                        .getDefault().getActiveShell(), partNo,
                        new E2StudioFitDownloadProvider());
                if (fitDownloadDialog.open() == Window.OK) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    private String getGroup(String partNo) {
        String result = "";
        if (partNo != null && !partNo.isEmpty()) {
            // Needs at least seven characters: a case-insensitive R5F5 prefix followed by three
            // group characters, so R5F56318 gives RX631. Any other input gives an empty group,
            // which isSupportedFit rejects.
            if(partNo.trim().length() < 7){
                return result;
            }
            if ("R5F5".equalsIgnoreCase(partNo.trim().substring(0, 4))) {
                result = "RX" + partNo.trim().substring(4, 7);
            }
        }
        return result;
    }

    /**
     * Null or blank groups count as unsupported; any other group is supported unless it appears in
     * the list, compared with exact case.
     */
    public static boolean isSupportedFit(String selectedGroup) {
        if (selectedGroup == null) {
            return false;
        }
        if (selectedGroup.trim().isEmpty()) {
            return false;
        } else {
            return !(UNSUPPRTED_CPU_SERRIES.contains(selectedGroup));
        }
    }

}
