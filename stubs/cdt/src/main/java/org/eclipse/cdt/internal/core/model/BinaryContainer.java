// Stand-in for Eclipse CDT's org.eclipse.cdt.internal.core.model.BinaryContainer: the executables and
// shared libraries (ELF files) anywhere in a C project.
package org.eclipse.cdt.internal.core.model;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.core.model.IBinaryContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Binaries are found here by reading each file's ELF header on every call, not through the
 * project's binary parsers as in CDT.
 */
public class BinaryContainer extends CElement implements IBinaryContainer {
	public BinaryContainer(IProject project) {
		super(project);
	}

	@Override
	public IBinary[] getBinaries() throws CModelException {
		List<IBinary> list = new ArrayList<>();
		try {
			resource.accept(r -> {
				if (r instanceof IFile f && f.getLocation() != null && isExecutable(f)) {
					list.add(new Binary(f));
				}
				return true;
			});
		} catch (CoreException e) {
			throw new CModelException(e.getStatus());
		}
		return list.toArray(new IBinary[0]);
	}

	/** An ELF file whose type is executable (2) or shared object (3). */
	private static boolean isExecutable(IFile file) {
		byte[] head = new byte[18];
		try (InputStream in = Files.newInputStream(file.getLocation().toFile().toPath())) {
			if (in.readNBytes(head, 0, head.length) < head.length || head[0] != 0x7f || head[1] != 'E' || head[2] != 'L' || head[3] != 'F') {
				return false;
			}
		} catch (IOException e) {
			return false;
		}
		int type = ByteBuffer.wrap(head).order(head[5] == 2 ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN).getShort(16);
		return type == 2 || type == 3;
	}
}
