/*
 * Runs E2StudioFitDownloadProvider against local sites registered by the LocalSites extension for
 * this plug-in: it lists the modules for one device, downloads one of them and checks both the
 * kept archive and the files extracted from it. The sites field is static, so JUnit registers the
 * extension for the whole class and its home folder serves as the download target.
 */
package com.velrator.tools.fitdownload.e2studio.download;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrator.tools.fitdownload.e2studio.BundleUtils;
import com.velrator.tools.moduledownload.core.model.ModuleItemModel;
import com.velrator.tools.smartbrowser.LocalSites;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** The FIT modules of the document service, listed, downloaded and extracted from the local server. */
class E2StudioFitDownloadProviderTest {

	@RegisterExtension
	static LocalSites sites = new LocalSites(BundleUtils.PLUGIN_ID);

	@Test
	void fitModulesAreListedAndTheModuleFilesExtracted() throws Exception {
		E2StudioFitDownloadProvider provider = new E2StudioFitDownloadProvider();
		List<ModuleItemModel> models = provider.downloadModulesList("R5F565NE", new NullProgressMonitor());
		// The document numbers are sorted before comparing, so the order the provider lists them
		// in doesn't matter.
		assertEquals(List.of("R01AN1685EJ0700", "R01AN1856EJ0560"), models.stream().map(ModuleItemModel::getDocumentNo).sorted().toList());
		// what the dialog's default filter shows
		assertTrue(models.stream().allMatch(m -> m.getFunctionInfo().contains("RX Driver Package")));

		// The target folder sits inside the extension's home folder, so nothing is written outside
		// the test area.
		Path folder = sites.home.resolve("FITModules");
		ModuleItemModel cmt = models.stream().filter(m -> m.getDocumentNo().equals("R01AN1856EJ0560")).findFirst().get();
		// Only the CMT item is downloaded; the BSP item found in the listing is left alone.
		provider.downloadModules("R5F565NE", folder.toString(), List.of(cmt), new NullProgressMonitor());
		// The downloaded archive is kept under Downloaded with a lower-case file name built from
		// the document number.
		assertTrue(Files.isRegularFile(folder.resolve("Downloaded/r01an1856ej0560-rx-cmt.zip")));
		// The extracted description and module archive are named after module and version, as
		// r_cmt_rx_v5.60.
		assertTrue(Files.isRegularFile(folder.resolve("r_cmt_rx_v5.60.xml")));
		assertTrue(Files.isRegularFile(folder.resolve("r_cmt_rx_v5.60.zip")));
	}
}
