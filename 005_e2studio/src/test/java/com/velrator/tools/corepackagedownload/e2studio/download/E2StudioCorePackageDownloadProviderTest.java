/*
 * Runs the provider for the "RZ/A" family against local sites registered as a JUnit extension. It
 * lists the modules for a device, then downloads and extracts them into a folder under the sites'
 * home. The second test signs the user out and expects the download to fail with the account
 * error; the signed-in state is restored afterwards because it is shared by the tests.
 */
package com.velrator.tools.corepackagedownload.e2studio.download;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrator.myrenesas.MyVelrator;
import com.velrator.tools.corepackagedownload.e2studio.BundleUtils;
import com.velrator.tools.moduledownload.core.model.ModuleItemModel;
import com.velrator.tools.smartbrowser.LocalSites;
import com.velrator.tools.smartbrowser.SBCoreException;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** The RZ core packages of the document service, listed, downloaded and extracted from the local server. */
class E2StudioCorePackageDownloadProviderTest {

	@RegisterExtension
	static LocalSites sites = new LocalSites(BundleUtils.PLUGIN_ID);

	@Test
	void corePackageIsDownloadedAndItsDriversExtracted() throws Exception {
		E2StudioCorePackageDownloadProvider provider = new E2StudioCorePackageDownloadProvider("RZ/A");
		List<ModuleItemModel> models = provider.downloadModulesList("R7S721001", new NullProgressMonitor());
		assertEquals(List.of("R01AN5555EJ0200"), models.stream().map(ModuleItemModel::getDocumentNo).toList());

		Path folder = sites.home.resolve("RZ_Modules");
		provider.downloadModules("R7S721001", folder.toString(), models, new NullProgressMonitor());
		// The archive is kept under Downloaded, its driver sources are extracted next to it, and
		// readme.txt is not extracted into the folder.
		assertTrue(Files.isRegularFile(folder.resolve("Downloaded/r01an5555ej0200-rza1-core.zip")));
		assertTrue(Files.isRegularFile(folder.resolve("r_cpg/src/r_cpg_drv.c")));
		assertFalse(Files.exists(folder.resolve("readme.txt")));
	}

	@Test
	void signedOutUserGetsTheAccountError() throws Exception {
		E2StudioCorePackageDownloadProvider provider = new E2StudioCorePackageDownloadProvider("RZ/A");
		List<ModuleItemModel> models = provider.downloadModulesList("R7S721001", new NullProgressMonitor());
		MyVelrator.setSignedIn(false);
		try {
			// The failure arrives wrapped in an InvocationTargetException whose target is the
			// SBCoreException.
			InvocationTargetException e = assertThrows(InvocationTargetException.class, () -> provider
					.downloadModules("R7S721001", sites.home.resolve("other").toString(), models, new NullProgressMonitor()));
			assertEquals(SBCoreException.SBCoreExceptionType.UNKNOWN_MYRENESAS_ACCOUNT, ((SBCoreException) e.getTargetException()).getExceptionType());
			// No archive is written when the account check fails.
			assertFalse(Files.exists(sites.home.resolve("other/Downloaded/r01an5555ej0200-rza1-core.zip")));
		} finally {
			// Restored in finally so that later tests run signed in.
			MyVelrator.setSignedIn(true);
		}
	}
}
