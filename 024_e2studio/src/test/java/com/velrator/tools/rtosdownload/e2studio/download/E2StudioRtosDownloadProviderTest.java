/*
 * Checks, against the local sites extension, that the download provider lists only the RTOS sample
 * for one device, and that downloading that list stores the archive and unpacks its project into
 * the target folder. The models that downloadModulesList returns go straight into downloadModules,
 * so the list decides what gets fetched.
 */
package com.velrator.tools.rtosdownload.e2studio.download;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrator.tools.moduledownload.core.model.ModuleItemModel;
import com.velrator.tools.rtosdownload.e2studio.BundleUtils;
import com.velrator.tools.smartbrowser.LocalSites;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** The RTOS sample programs of the document service, listed, downloaded and extracted from the local server. */
class E2StudioRtosDownloadProviderTest {

	/**
	 * Static, so the extension is registered once for the class; its home folder is where the
	 * download is written.
	 */
	@RegisterExtension
	static LocalSites sites = new LocalSites(BundleUtils.PLUGIN_ID);

	@Test
	void onlyRtosSamplesAreListedAndTheirProjectsExtracted() throws Exception {
		E2StudioRtosDownloadProvider provider = new E2StudioRtosDownloadProvider("RX");
		List<ModuleItemModel> models = provider.downloadModulesList("R5F565NEDxFB", new NullProgressMonitor());
		assertEquals(List.of("R01AN4321EJ0110"), models.stream().map(ModuleItemModel::getDocumentNo).toList());

		Path folder = sites.home.resolve("RTOS");
		provider.downloadModules("R5F565NEDxFB", folder.toString(), models, new NullProgressMonitor());
		// The archive stays under Downloaded while its project tree lands next to it, and no
		// readme.txt may appear at the top of the folder.
		assertTrue(Files.isRegularFile(folder.resolve("Downloaded/r01an4321ej0110-rx-rtos.zip")));
		assertTrue(Files.isRegularFile(folder.resolve("FreeRTOS_sample_rx65n/src/main.c")));
		assertFalse(Files.exists(folder.resolve("readme.txt")));
	}
}
