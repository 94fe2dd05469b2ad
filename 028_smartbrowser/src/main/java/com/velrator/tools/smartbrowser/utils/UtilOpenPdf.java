/*
 * Opens a local PDF through the workbench in the application the system associates with it. Inputs
 * are checked first, and each failure maps to its own SBCoreException type.
 */
package com.velrator.tools.smartbrowser.utils;

import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.SBCoreException.SBCoreExceptionType;
import com.velrator.tools.smartbrowser.SBCoreExceptionManager;

import java.io.File;

import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class UtilOpenPdf {
	public static void openPdfFile(File pdfFile) throws SBCoreException {
		// Activeページを取得し、このActiveページを渡すようにする
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		openPdfFile(pdfFile, page);
	}
	
	public static void openPdfFile(File pdfFile, IWorkbenchPage page) throws SBCoreException {
		if (page == null) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.INVALID_ARGUMENT, null);
		}
		// A null file, a missing file or anything that is not a regular file, such as a directory,
		// is rejected as INVALID_PATH before any editor is tried.
		if (pdfFile == null || !pdfFile.exists() || !pdfFile.isFile()) {
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.INVALID_PATH, null);
		}
		
		try {
			// PdfFileを“システム外部エディタ”で開く
			IDE.openEditor(page, pdfFile.toURI(), IEditorRegistry.SYSTEM_EXTERNAL_EDITOR_ID, true);
		} catch (PartInitException e) {
			// A PartInitException here means no external application could open the file, and it
			// is reported as PDFAPP_NOT_EXIST.
			throw SBCoreExceptionManager.createSBCoreException(SBCoreExceptionType.PDFAPP_NOT_EXIST, e);
		}
	}
}
