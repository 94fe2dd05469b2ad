/*
 * Reads the shipped SMC data files with BoardsProcessor and ContentsProcessor, checks the parsed
 * values, and checks that input breaking the schema is refused. PlatformUrls is a
 * URLStreamHandlerProvider that maps platform URLs of this bundle onto files relative to the
 * working directory, so lookups through such URLs work without the workbench.
 */
package com.velrator.tools.github.common.processors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.spi.URLStreamHandlerProvider;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.junit.jupiter.api.Test;

import com.velrator.tools.github.common.processors.BoardsProcessor.Board;

/** The data files of the SMC repository as the server ships them, checked against the bundle's schemas. */
class ProcessorsTest {

	/** platform:/plugin/com.velrator.tools.github.common/... as the workbench resolves it: a file of this bundle. */
	public static class PlatformUrls extends URLStreamHandlerProvider {
		@Override
		public URLStreamHandler createURLStreamHandler(String protocol) {
			// Returning null for any other protocol leaves it to the JDK's own handlers.
			return !"platform".equals(protocol) ? null : new URLStreamHandler() {
				@Override
				protected URLConnection openConnection(URL url) throws IOException {
					// The bundle prefix is removed, so a path such as
					// /plugin/com.velrator.tools.github.common/a/b.xsd becomes a/b.xsd, relative
					// to the working directory, and is opened through a file URL.
					return Path.of(url.getPath().replace("/plugin/com.velrator.tools.github.common/", "")).toUri().toURL().openConnection();
				}
			};
		}
	}

	/**
	 * The shipped data, read straight from disk, relative to the working directory.
	 */
	static final Path DATA = Path.of("../stubs/server/data/downloads/velrator/smart-configurator-data/master");

	@Test
	void readsTheBoardsWithTheirKeysFilesAndDocument() throws Exception {
		BoardsProcessor processor = new BoardsProcessor();
		try (InputStream stream = Files.newInputStream(DATA.resolve("boards/boards.xml"))) {
			processor.readStream(stream);
		}
		Board board = processor.getBoards().get(0);
		assertEquals(3, processor.getBoards().size());
		assertEquals(Set.of("RX", "RX65N"), board.getKeys());
		// The @SERVER@ placeholder is kept as it stands in the file; the processor doesn't replace
		// it.
		assertEquals("@SERVER@/github-raw/velrator/smart-configurator-data/master/boards/files/EK-RX65N.bdf", board.getDownloadUris().get(0).toString());
		// The reference is an Optional, and get() expects the first board to have one.
		assertEquals("R20UT4167", board.getTornadoReference().get().getDocumentNo());
	}

	@Test
	void readsTheContentsAndRefusesWhatBreaksTheSchema() throws Exception {
		ContentsProcessor contents = new ContentsProcessor();
		try (InputStream stream = Files.newInputStream(DATA.resolve("metadata.xml"))) {
			contents.readStream(stream);
		}
		assertEquals(Map.of("board", "boards/boards.xml", "categories", "categories/component_id.xml"), contents.getContents());
		// a board without a file to download
		String noDownload = "<boards><board id='B' version='1' description='d' keys='RX'/></boards>";
		// Breaking the schema makes readStream throw CoreException instead of returning a partial
		// list.
		assertThrows(CoreException.class, () -> new BoardsProcessor().readStream(new ByteArrayInputStream(noDownload.getBytes(StandardCharsets.UTF_8))));
	}
}
