/*
 * Looks up a register name in a PDF-based Smart Manual database and keeps the outcome in static
 * fields for callers to read afterward. Both create methods first initialize the database for the
 * resource's or device's MCU group and set that group as active. They then store the register name
 * and call setRL78RegisterHoverInput, which queries the manual list for entries with that name.
 * The returned object carries no register data, so callers read getSameNameManualInfos and
 * isMultipleDefinition after create, and those reads reflect the most recent create call from any
 * caller.
 */
package com.velrator.tools.smartmanual.integration.editor.hovers;

import com.velrator.common.selectionmanager.SelectedResourceManager;
import com.velrator.common.utils.DeviceNameUtils;
import com.velrator.tools.smartmanual.control.DatabaseManager;
import com.velrator.tools.smartmanual.control.QueryData;
import com.velrator.tools.smartmanual.integration.Activator;
import com.velrator.tools.smartmanual.model.ManualInfo;

import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;

@Deprecated
public class CEditorSmartManualRL78RegisterHoverInput extends CEditorSmartManualIoRegisterHoverInput implements ISmartManualHoverInput
{
	
    /**
     * Shared by every caller. Each create sets it before the lookup reads it.
     */
    private static String register;
    static private boolean isMultipleDefinition = false;
    static private List<ManualInfo> sameNameManualInfos = null;

    CEditorSmartManualRL78RegisterHoverInput(ISmartManualIoRegisterInfo smRegInfo)
    {
        super(smRegInfo);
    }

    
    public static boolean isMultipleDefinition()
    {
    	return isMultipleDefinition;
    }
    
    
    public static void setMultipleDefinition(boolean isMultipleDefinition) 
    {
		CEditorSmartManualRL78RegisterHoverInput.isMultipleDefinition = isMultipleDefinition;
	}
    
    public static List<ManualInfo> getSameNameManualInfos() 
    {
    	return CEditorSmartManualRL78RegisterHoverInput.sameNameManualInfos;
    }

    
	public static CEditorSmartManualRL78RegisterHoverInput create(final ITextViewer textViewer,
	        				final IRegion hoverRegion, final IResource resource)
	{    
		String databaseName = DatabaseManager.getTargetMcuGroup(resource);
		DatabaseManager.controlInitializeSmartManualDatabase(databaseName);
		DatabaseManager.setMCUGroup(SelectedResourceManager.getInstance().getResourceDeviceGroup(resource));

		DatabaseManager databaseManager = DatabaseManager.getInstance();
		if (databaseManager == null || !databaseManager.isExistedDatabase())
		{
			return null;
		}

		// Reset before each lookup so that a single match leaves the flag false.
		isMultipleDefinition = false;
		// Only PDF-based databases are handled here; for any other kind this create returns null.
		if (databaseManager.isPDFBasedDatabase()) 
		{       
			IDocument doc = textViewer.getDocument();
		    try {
				// The text under the hover region is taken verbatim as the register name, with no
				// parsing.
				register = doc.get(hoverRegion.getOffset(), hoverRegion.getLength());
			} catch (BadLocationException e) 
		    { 
		    	Activator.logException("Error Getting Ast Node", e);
			}
		    if (register == null || register.isEmpty()) 
		    { 
		        return null;
		    }
		    return setRL78RegisterHoverInput(databaseManager);
		}
		else
		{
			return null;
		}
	}
	
	public static CEditorSmartManualRL78RegisterHoverInput create(String device, String registerName)
	{
		String databaseName = DatabaseManager.getDeviceGroup(device);
		DatabaseManager.controlInitializeSmartManualDatabase(databaseName);
		DatabaseManager.setMCUGroup(DeviceNameUtils.getDeviceGroup(device));
		    	
		DatabaseManager databaseManager = DatabaseManager.getInstance();
		if (databaseManager == null || !databaseManager.isExistedDatabase())
		{
			return null;
		}

		CEditorSmartManualRL78RegisterHoverInput.isMultipleDefinition = false;
		CEditorSmartManualRL78RegisterHoverInput.register = registerName;
			
		if (register == null || register.isEmpty())
		{
			return null;
		}
			
		return setRL78RegisterHoverInput(databaseManager);
	}
	    
	private static CEditorSmartManualRL78RegisterHoverInput setRL78RegisterHoverInput(DatabaseManager databaseManager)
	{
		CEditorSmartManualRL78RegisterHoverInput hoverInput = null;
		List<ManualInfo> manualInfos = databaseManager.getManualInfos();
		if (manualInfos !=null && !manualInfos.isEmpty()) 
		{
			QueryData queryData = new QueryData();
			// Collects every manual entry that matches the stored register name.
			sameNameManualInfos = queryData.getManualInfos(CEditorSmartManualRL78RegisterHoverInput.register, manualInfos);
			if (sameNameManualInfos != null) 
			{
				if (!sameNameManualInfos.isEmpty()) 
				{
					// Built with null register info. Any non-empty match yields an instance, and
					// the matching entries stay in sameNameManualInfos.
					hoverInput = new CEditorSmartManualRL78RegisterHoverInput(null);
				}
				// For example, two matches set the flag to true while still returning an instance,
				// so the caller must choose among them.
				if (sameNameManualInfos.size() > 1)
				{
					isMultipleDefinition = true;
				}
			}
		}
		return hoverInput;
	}
}
