/*
 * Checks that an IFitDownloadProvider implementing only its two FIT methods still answers the
 * module download API. The module calls reach the FIT methods, and items are converted from
 * FitItemModel to ModuleItemModel when listing and back when downloading. The anonymous provider
 * returns one fixed item and records the items it is asked to download.
 */
package com.velrator.tools.fitdownload.core.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.junit.jupiter.api.Test;

import com.velrator.tools.moduledownload.core.model.IModuleDownloadProvider;
import com.velrator.tools.moduledownload.core.model.ModuleItemModel;

/** An older FIT provider used through the module download API, as the download dialogs use it. */
@SuppressWarnings("deprecation")
class IFitDownloadProviderTest {

	@Test
	void fitProviderServesTheModuleApi() throws Exception {
		List<FitItemModel> downloaded = new ArrayList<>();
		IModuleDownloadProvider provider = new IFitDownloadProvider() {
			public List<FitItemModel> downloadFitModulesList(String device, IProgressMonitor pm) {
				return List.of(new FitItemModel("CMT driver", "R01AN1856", "5.60", "2024/02/01", "http://x/cmt.zip", 0));
			}

			public void downloadFitModules(String device, String path, List<FitItemModel> modules, IProgressMonitor pm) {
				downloaded.addAll(modules);
			}
		};
		// A null progress monitor is passed through to the FIT method, which ignores it.
		List<ModuleItemModel> list = provider.downloadModulesList("R5F565NE", null);
		provider.downloadModules("R5F565NE", "/tmp/FITModules", List.of(new ModuleItemModel("BSP", "R01AN1685", "7.20", "2024/01/10", null, 3)), null);
		assertEquals("R01AN1856", list.get(0).getDocumentNo());
		// Document number, revision and id all survive the conversion, giving "R01AN1685 7.20 3".
		assertEquals("R01AN1685 7.20 3", downloaded.get(0).getDocumentNo() + " " + downloaded.get(0).getRev() + " " + downloaded.get(0).getId());
		// The anonymous class doesn't override isCachable, so this checks the answer the interface
		// gives by itself.
		assertFalse(provider.isCachable());
	}
}
