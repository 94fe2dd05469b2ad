/*
 * Notification popup whose message is the fixed install text followed by the display names of the
 * catalog's packages that are marked for install and not yet installed, one per line.
 */
package com.velrator.tools.smartmanual.discovery.ui.internal.dialogs;

import com.velrator.software.installer.packages.IComponentPackage;
import com.velrator.tools.smartmanual.discovery.internal.SMDInternalMessages;
import com.velrator.tools.smartmanual.discovery.internal.SmartManualInstallPackagesJob;

import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Shell;

/**
 * Tells which Smart Manual databases the install job is installing.
 */
public class AutoInstallNotificationPopup extends GenericNotificationPopup {

	public AutoInstallNotificationPopup(Shell shell, SmartManualInstallPackagesJob job) {
		// The package list is computed once here, so packages marked after construction are not
		// shown.
		super(shell, SMDInternalMessages.SmartManualInstallJob_JobName,
				SMDInternalMessages.AutoInstallNotificationPopup_Message + "\n" //$NON-NLS-1$
						+ job.getCatalog().getAllPackages().stream()
								.filter(p -> p.isInstall() && !p.isInstalled())
								.map(IComponentPackage::getDisplayName).collect(Collectors.joining("\n"))); //$NON-NLS-1$
	}
}
