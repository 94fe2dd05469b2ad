/*
 * Checks FITDownload.isSupportedFit: a group that has FIT modules passes, while an unsupported
 * group, a blank string and null are all refused without an exception.
 */
package com.velrator.tools.fitdownload.e2studio.download;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The group check the FIT configurator's download runs before it opens the dialog. */
class FITDownloadTest {

	@Test
	void groupsWithoutFitModulesAreRefused() {
		assertTrue(FITDownload.isSupportedFit("RX65N"));
		assertFalse(FITDownload.isSupportedFit("RX220"));
		// A blank name isn't trimmed into a match.
		assertFalse(FITDownload.isSupportedFit(" "));
		assertFalse(FITDownload.isSupportedFit(null));
	}
}
