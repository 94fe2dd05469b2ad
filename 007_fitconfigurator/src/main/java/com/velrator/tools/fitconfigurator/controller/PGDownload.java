package com.velrator.tools.fitconfigurator.controller;

import com.velrator.cdt.build.core.codeassist.ICodeAssistTool;
import com.velrator.cdt.managedbuild.velrator.ccrx.ui.fit.IPGFitModuleDownload;
import com.velrator.tools.fitconfigurator.Activator;
import com.velrator.tools.fitdownload.ui.extension.ISwComponentDownloadProvider;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Shell;

/**
 * Implements the {@link IPGFitModuleDownload} for RX.
 * <p>
 * This class is just a simple wrapping class to call FIT Downloader.
 */
public class PGDownload implements IPGFitModuleDownload {

	/**
	 * The deprecated overload does nothing and downloads nothing.
	 */
	@Override
	@Deprecated
	public void open(Shell shell) {
	}

	@Override
	public void open(Shell shell, ICodeAssistTool codeAssistTool) {
		if (codeAssistTool == null) {
			return;
		}

		// Requires a PGSetting whose isSupported has already set the device.
		final PGSetting setting = (PGSetting) codeAssistTool;
		final String currentDevice = setting.getCurrentDevice();

		//device like r5f562num_dual is need for generate (so use original device name),
		// but download process need beginning of device name
		final String deviceShortName = currentDevice.substring(0, 8);

		final IConfigurationElement[] coElms = Platform.getExtensionRegistry()
				.getConfigurationElementsFor("com.velrator.tools.fitdownload.ui.download"); //$NON-NLS-1$

		// Only the first provider that is created successfully is used. Providers that fail are
		// logged and the next one is tried.
		for (final IConfigurationElement coElm : coElms) {
			try {
				final ISwComponentDownloadProvider provider
					= (ISwComponentDownloadProvider)coElm.createExecutableExtension("class"); //$NON-NLS-1$

				provider.downloadFITModule(deviceShortName);
				break;
			} catch (CoreException e) {
				Activator.logException(e);
			}
		}
	}
}
