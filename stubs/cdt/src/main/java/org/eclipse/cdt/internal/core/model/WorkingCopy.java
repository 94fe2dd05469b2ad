// Stand-in for Eclipse CDT's org.eclipse.cdt.internal.core.model.WorkingCopy: the C model element of a
// workspace file open in an editor; its text is the editor's.
package org.eclipse.cdt.internal.core.model;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.cdt.core.model.IWorkingCopy;
import org.eclipse.cdt.internal.core.dom.parser.ASTTranslationUnit;
import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;

public class WorkingCopy extends CElement implements IWorkingCopy {
	public WorkingCopy(IFile file) {
		super(file);
	}

	@Override
	public IASTTranslationUnit getAST() throws CoreException {
		IFile file = (IFile) resource;
		ITextFileBuffer buffer = FileBuffers.getTextFileBufferManager().getTextFileBuffer(file.getFullPath(), LocationKind.IFILE);
		if (buffer != null) {
			return new ASTTranslationUnit(buffer.getDocument().get());
		}
		try (InputStream in = file.getContents(true)) {
			return new ASTTranslationUnit(new String(in.readAllBytes(), Charset.forName(file.getCharset())));
		} catch (IOException e) {
			throw new CoreException(Status.error("Cannot read " + file.getFullPath(), e));
		}
	}
}
