/*
 * Lists FreeRTOS LTS tags through FreeRtosDownloadProvider from an HTTP server over the shipped
 * data folder, and checks the tag filter of the RL78 provider. startServer must set the web, API
 * and raw URL properties before any provider call; no git URL is set here.
 */
package com.velrator.tools.github.freertos.download;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;
import com.velrator.tools.github.common.core.GitHubRepository;
import com.velrator.tools.moduledownload.core.model.ModuleItemModel;

import stubs.server.LocalServer;

/** The FreeRTOS repositories as the local replacement server ships them. */
class FreeRtosDownloadProviderTest {

	static HttpServer server;

	@BeforeAll
	static void startServer() throws Exception {
		// Port 0 lets the system choose a free port, read back on the next line.
		server = LocalServer.start(0, Path.of("../stubs/server/data").toAbsolutePath().normalize());
		String url = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setProperty(GitHubRepository.SETTING_WEB_URL, url + "/github");
		System.setProperty(GitHubRepository.SETTING_API_URL, url + "/github-api");
		System.setProperty(GitHubRepository.SETTING_RAW_URL, url + "/github-raw");
	}

	@AfterAll
	static void stopServer() {
		server.stop(0);
	}

	@Test
	void ltsListTellsWhichTagsTheProjectGeneratorSupports() throws Exception {
		List<ModuleItemModel> models = new FreeRtosDownloadProvider("FreeRTOSLTS").downloadModulesList("R5F565NE", new NullProgressMonitor());
		// Newest release first.
		assertEquals(List.of("v202210.01-LTS-rx-1.1.0", "v202210.01-LTS-rx-1.0.0"), models.stream().map(ModuleItemModel::getRev).toList());
		// The description carries a suffix, pgsupport for 1.1.0 and importonly for 1.0.0, which
		// the assertions use to tell the two tags apart.
		assertEquals("FreeRTOS LTS reference for RX, release 1.1.0pgsupport", models.get(0).getDescription());
		assertTrue(models.get(1).getDescription().endsWith("importonly"));
	}

	@Test
	void rl78TagsAreProbedInTheRl78Repository() {
		FreeRtosDownloadProvider provider = new FreeRtosDownloadProvider("FreeRTOSLTSRL78");
		List<String> filters = List.of("Configuration/freertos.xml");
		// The rev carries the tag; with the same filter file, the 1.0.0 RL78 tag gives true and
		// the 0.9.0 tag gives false.
		assertTrue(provider.isGitHubDocumentFiltered(new ModuleItemModel("", "", "v202210.01-LTS-rl78-1.0.0", "", "", 0), filters));
		assertFalse(provider.isGitHubDocumentFiltered(new ModuleItemModel("", "", "v202210.01-LTS-rl78-0.9.0", "", "", 1), filters));
	}
}
