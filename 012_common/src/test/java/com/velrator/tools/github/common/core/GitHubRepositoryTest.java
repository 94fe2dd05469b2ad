/*
 * Drives GitHubRepository and two RTOS download providers against an HTTP server started once over
 * a temporary data folder, plus a local git repository reached through the git URL setting.
 * startServer builds the data first, then starts the server, then points the four URL system
 * properties at it; every test reads that shared static state. One test renames the git repository
 * for a while and restores it in a finally block. tarGz builds archives with a chosen entry name,
 * so extraction can be checked against an entry that points outside the destination.
 */
package com.velrator.tools.github.common.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jgit.api.Git;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import com.velrator.tools.github.common.azurertos.AzureRtosDownloadProvider;
import com.velrator.tools.github.common.freertoskernel.FreeRtosKernelDownloadProvider;
import com.velrator.tools.moduledownload.core.model.ModuleItemModel;

import stubs.server.LocalServer;

/** The GitHub client against the local replacement server (API, raw, archives) and a local git repository. */
class GitHubRepositoryTest {

	/**
	 * Static so that the folder is shared by the BeforeAll setup and every test, and lives until
	 * the class is done.
	 */
	@TempDir
	static Path tmp;
	static HttpServer server;

	@BeforeAll
	static void startServer() throws Exception {
		Path repo = Files.createDirectories(tmp.resolve("data/downloads/velrator/test"));
		StringBuilder tags = new StringBuilder();
		// Writes 101 tag lines, newest first, each with name, timestamp and commit message; the
		// day is 1 + n % 28, so v1.0.101 gets day 18 (101 % 28 = 17), which the listing test
		// expects.
		for (int n = 101; n >= 1; n--) {
			tags.append("v1.0.").append(n).append(" 2024-01-").append(String.format("%02d", 1 + n % 28)).append("T10:00:00Z Release ").append(n).append('\n');
		}
		Files.writeString(repo.resolve("tags.txt"), tags);
		// Only v1.0.101 gets a source folder, so only that tag can be served as a release archive.
		Files.createDirectories(repo.resolve("v1.0.101/src"));
		Files.writeString(repo.resolve("v1.0.101/src/main.c"), "int main(void) { return 101; }\n");
		// the server's data as shipped (other parts, the RTOS repositories), beside this test's repository
		Path shipped = Path.of("../stubs/server/data").toAbsolutePath().normalize();
		// Each shipped entry is linked into the temporary data folder except the downloads folder
		// itself, whose velrator children are linked one by one, so this test's repository can sit
		// beside them; relativize keeps each link at the same relative place.
		try (var entries = Stream.concat(Files.list(shipped), Files.list(shipped.resolve("downloads/velrator")))) {
			for (Path entry : entries.filter(e -> !e.endsWith("downloads")).toList()) {
				Files.createSymbolicLink(tmp.resolve("data").resolve(shipped.relativize(entry)), entry);
			}
		}
		// Port 0 lets the system pick a free port, read back from the server's address further
		// down.
		server = LocalServer.start(0, tmp.resolve("data"));
		// The archive holds one entry named with a leading ../, served for the velrator/evil
		// repository so the refusal test can check that extraction stays inside its destination.
		byte[] evil = tarGz("../escaped.txt", "outside");
		server.createContext("/github/velrator/evil/", exchange -> LocalServer.send(exchange, 200, "application/gzip", evil));

		// tag v1.0.100 has no release archive: the clone path gets it from this repository
		try (Git git = Git.init().setDirectory(tmp.resolve("git/velrator/test.git").toFile()).call()) {
			Files.writeString(tmp.resolve("git/velrator/test.git/kernel.c"), "/* 100 */\n");
			git.add().addFilepattern("kernel.c").call();
			// setSign(false) keeps the commit independent of any signing setting of the machine's
			// git configuration.
			git.commit().setMessage("Release 100").setAuthor("dev", "dev@localhost").setCommitter("dev", "dev@localhost").setSign(false).call();
			// A lightweight tag, the only tag the ls-remote fallback can find here.
			git.tag().setName("v1.0.100").setAnnotated(false).call();
		}
		String url = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setProperty(GitHubRepository.SETTING_WEB_URL, url + "/github");
		System.setProperty(GitHubRepository.SETTING_API_URL, url + "/github-api");
		System.setProperty(GitHubRepository.SETTING_RAW_URL, url + "/github-raw");
		// The trailing slash of the file URI is removed so that the repository name can be
		// appended.
		System.setProperty(GitHubRepository.SETTING_GIT_URL, tmp.resolve("git").toUri().toString().replaceAll("/$", ""));
	}

	@AfterAll
	static void stopServer() {
		// A delay of 0 stops the server at once.
		server.stop(0);
	}

	static byte[] tarGz(String name, String content) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new GzipCompressorOutputStream(bytes))) {
			// true asks the library to keep a leading slash or drive letter rather than strip it,
			// so the entry name stays as given.
			TarArchiveEntry entry = new TarArchiveEntry(name, true);
			// The size counts characters, which equals the UTF-8 byte count only for ASCII
			// content, as in this class's only call.
			entry.setSize(content.length());
			tar.putArchiveEntry(entry);
			tar.write(content.getBytes(StandardCharsets.UTF_8));
			tar.closeArchiveEntry();
		}
		return bytes.toByteArray();
	}

	@Test
	void listsAllTagsPageByPageWithTheirCommits() throws Exception {
		GitHubRepository repository = new GitHubRepository("velrator/test");
		// One SubMonitor with three work units serves both calls below.
		SubMonitor monitor = SubMonitor.convert(new NullProgressMonitor(), 3);
		List<GitHubDocument> documents = repository.getDocumentsList(monitor);
		assertEquals(101, documents.size());
		// Only the first two documents get their commit data filled in; index 1 is v1.0.100, whose
		// message is Release 100.
		repository.updateCommitDateAndMessage(monitor, documents.subList(0, 2));
		assertEquals("v1.0.101", documents.get(0).getName());
		// Day 18 comes from the formula in startServer for n = 101.
		assertEquals("2024-01-18T10:00:00Z", documents.get(0).getDate());
		assertEquals("Release 100", documents.get(1).getCommitMessage());
	}

	@Test
	void fallsBackToTheGitTagsWhenTheApiFails() throws Exception {
		// no tags.txt for this name on the server: the REST call fails, ls-remote answers
		Files.createDirectories(tmp.resolve("git/velrator"));
		Files.move(tmp.resolve("git/velrator/test.git"), tmp.resolve("git/velrator/other.git"));
		try {
			// SubMonitor.convert accepts a null monitor.
			List<GitHubDocument> documents = new GitHubRepository("velrator/other").getDocumentsList(SubMonitor.convert(null, 3));
			// The REST listing fails for this name, so only the single lightweight tag of the git
			// repository is listed.
			assertEquals(List.of("v1.0.100"), documents.stream().map(GitHubDocument::getName).toList());
		} finally {
			// Restored in finally so the later tests find test.git even when the assertion fails.
			Files.move(tmp.resolve("git/velrator/other.git"), tmp.resolve("git/velrator/test.git"));
		}
	}

	@Test
	void downloadsTheReleaseArchiveElseClonesTheTag() throws Exception {
		GitHubRepository repository = new GitHubRepository("velrator/test");
		File archived = tmp.resolve("out/archived").toFile();
		// v1.0.101 has a release archive on the server, so it is downloaded and extracted.
		repository.download(new GitHubDocument("v1.0.101", null, null), null, archived, "task", new NullProgressMonitor());
		assertEquals("int main(void) { return 101; }\n", Files.readString(archived.toPath().resolve("src/main.c")));

		File cloned = tmp.resolve("out/cloned").toFile();
		// v1.0.100 has no release archive, so the tag is cloned from the git repository.
		repository.download(new GitHubDocument("v1.0.100", null, null), null, cloned, "task", new NullProgressMonitor());
		assertEquals("/* 100 */\n", Files.readString(cloned.toPath().resolve("kernel.c")));
		// The clone's .git folder is removed, leaving only the tagged files.
		assertFalse(new File(cloned, ".git").exists());
	}

	@Test
	void refusesArchiveEntriesOutsideTheDestination() {
		File destination = tmp.resolve("evil/dest").toFile();
		// the archive is refused, and the clone fallback finds no repository
		assertThrows(CoreException.class, () -> new GitHubRepository("velrator/evil")
				.download(new GitHubDocument("v1", null, null), null, destination, "task", new NullProgressMonitor()));
		// Nothing was written outside the destination.
		assertFalse(tmp.resolve("evil/escaped.txt").toFile().exists());
		assertFalse(destination.exists());
		// The parent folder stays while the destination itself is gone, so a failed download
		// leaves no partial destination.
		assertTrue(tmp.resolve("evil").toFile().isDirectory());
	}

	@Test
	void kernelProviderListsTheKernelTagsAndSkipsDownloadedOnes() throws Exception {
		FreeRtosKernelDownloadProvider provider = new FreeRtosKernelDownloadProvider();
		IProgressMonitor monitor = new NullProgressMonitor();
		List<ModuleItemModel> models = provider.downloadModulesList("R5F565NE", monitor);
		// Three kernel tags come back, with the release candidate first.
		assertEquals(List.of("v10.6.2-rx-1.0.1-rc1", "v10.6.2-rx-1.0.0", "v10.6.1-rx-1.0.0"), models.stream().map(ModuleItemModel::getRev).toList());
		assertEquals("FreeRTOS Kernel 10.6.2 for RX", models.get(1).getDescription());
		assertEquals("2024-04-01T10:00:00Z", models.get(1).getIssueDate());

		String folder = tmp.resolve("rtos").toString();
		provider.downloadModules("R5F565NE", folder, List.of(models.get(1)), monitor);
		assertTrue(Files.isRegularFile(Path.of(folder, "freertos-v10.6.2-rx-1.0.0/include/FreeRTOS.h")));
		// The provider records the version it has just downloaded.
		assertEquals(List.of("v10.6.2-rx-1.0.0"), List.copyOf(provider.getDownloadedVersion()));
		provider.downloadModules("R5F565NE", folder, List.of(models.get(1)), monitor);
		// Downloading the same version into the same folder again records nothing, as the files
		// are already there.
		assertTrue(provider.getDownloadedVersion().isEmpty());
	}

	@Test
	void azureProviderListsEveryRelease() throws Exception {
		List<ModuleItemModel> models = new AzureRtosDownloadProvider().downloadModulesList("R5F565NE", new NullProgressMonitor());
		// Both Azure RTOS releases are listed, newest first.
		assertEquals(List.of("v6.4.1_rel-rx-1.0.0", "v6.2.1_rel-rx-1.0.2"), models.stream().map(ModuleItemModel::getRev).toList());
		assertEquals("Azure RTOS", models.get(0).getTitle());
	}
}
