/*
 * Finds the PDF manual for the current target MCU group and either opens it with the desktop's
 * default handler or reports whether it exists as a regular file. Both operations read the group
 * from the TargetMcuManager singleton and pass it to the SearchManualWrapper before asking for the
 * PDF location, because the lookup depends on that group. dispose closes and disposes the wrapper
 * and nulls both fields, so no other method may be called afterwards.
 */
package com.velrator.tools.smartmanual.ui.views;

import com.velrator.tools.smartmanual.Activator;
import com.velrator.tools.smartmanual.localDBManager.SearchManualException;

import java.awt.Desktop;
import java.io.File;

public class ActionOpenManualWorker {

	private TargetMcuManager targetMcuManager = TargetMcuManager.getInstance();

	private SearchManualWrapper searchDBWrapper = new SearchManualWrapper();

	/**
	 * constructor of ActionOpenManualWorker
	 */
	public ActionOpenManualWorker() {
		// do nothing
	}
	
	/**
	 * open PDF manual
	 * 
	 * @throws SmartManualViewException 
	 */
	public void openPDFManual() throws SmartManualViewException {
		String strPdfPath = "";
		String mcuGroupName = targetMcuManager.getTargetMcuGroup(); 
		// An empty group means no target MCU is selected, so the error is raised before any
		// lookup.
		if (mcuGroupName.equals(""))
		{
			throw new SmartManualViewException( SmartManualViewException.ErrorType.TARGET_MCU_NONE );
		}
		searchDBWrapper.setTargetMcuGroup(mcuGroupName);
		try {
			strPdfPath = searchDBWrapper.getPDFLocation();
		} catch (SearchManualException e) {
			 // The wrapper maps its own lookup failure to a view error type.
			 throw new SmartManualViewException( searchDBWrapper.getErrorType(e) );
		}
		
		//define pdf file path here and make 'File' object
		File fileToOpen = new File(strPdfPath);

		try {

			// first check if Desktop is supported by Platform or not
			if (!Desktop.isDesktopSupported()) {
				throw new SmartManualViewException( SmartManualViewException.ErrorType.PDF_APPLICATION_NONE );
			} else {
				Desktop.getDesktop().open(fileToOpen);
			}
		} catch (SmartManualViewException e) {
			// Rethrown as is, so the generic catch below does not turn PDF_APPLICATION_NONE into
			// DB_NONE.
			throw e;
		} catch (Exception e) {
			// Any other failure from Desktop.open, such as an IOException, is reported as DB_NONE.
			throw new SmartManualViewException( SmartManualViewException.ErrorType.DB_NONE );
		}
	}
	
	public boolean isPDFFileExist() {
		String mcuGroupName = targetMcuManager.getTargetMcuGroup();
		if (mcuGroupName.isEmpty()) {
			return false;
		}
		
		searchDBWrapper.setTargetMcuGroup(mcuGroupName);
		try {
			//define pdf file path here and make 'File' object
			File fileToOpen = new File(searchDBWrapper.getPDFLocation());
			// A directory at the path returns false; only an existing regular file counts.
			if ( (fileToOpen.exists()) && (fileToOpen.isFile()) ) {
				return true;
			} else {
				return false;
			}
		} catch (SearchManualException e) {
			// Lookup errors are logged and treated as "no file" rather than propagated.
			Activator.logException(e.getMessage(), e);
			return false;
		}
	}
	
	/**
	 * destructor of ActionOpenManualWorker
	 */
	public void dispose() {
		if( targetMcuManager != null )
		{
			targetMcuManager = null;
		}
		if( searchDBWrapper != null )
		{
			// close runs before dispose, and the field is then nulled so that dispose is not
			// repeated.
			searchDBWrapper.close();
			searchDBWrapper.dispose();
			searchDBWrapper = null;
		}
	}
	
}
