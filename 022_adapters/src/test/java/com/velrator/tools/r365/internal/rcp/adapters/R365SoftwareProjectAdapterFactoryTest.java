/*
 * Checks that the adapter factory turns a folder path into project info only when the folder holds
 * a .r365project file. It reads the file's key: value lines and ignores unknown keys.
 */
package com.velrator.tools.r365.internal.rcp.adapters;

import static org.junit.jupiter.api.Assertions.*;

import com.velrator.tools.r365.model.IR365SoftwareProjectInfo;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.runtime.IPath;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class R365SoftwareProjectAdapterFactoryTest {

	@Test
	void projectFolderWithR365ProjectFileAdaptsToItsInfo(@TempDir Path folder) throws Exception {
		var factory = new R365SoftwareProjectAdapterFactory();
		// An empty folder has no project file, so there is no adapter.
		assertNull(factory.getAdapter(IPath.fromFile(folder.toFile()), IR365SoftwareProjectInfo.class));

		Files.writeString(folder.resolve(".r365project"),
				"workspaceId: ws-demo\nsolutionId: s-1\nsoftwareProjectId: p-1\ncomment: ignored\n");
		var info = factory.getAdapter(IPath.fromFile(folder.toFile()), IR365SoftwareProjectInfo.class);
		assertEquals("ws-demo", info.getWorkspaceId());
		assertEquals("s-1", info.getSolutionId());
		assertEquals("p-1", info.getId());
		// Adapter types other than the info interface give null.
		assertNull(factory.getAdapter(IPath.fromFile(folder.toFile()), String.class));
	}
}
