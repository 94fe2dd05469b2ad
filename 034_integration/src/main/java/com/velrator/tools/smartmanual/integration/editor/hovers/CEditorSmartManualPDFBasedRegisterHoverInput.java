package com.velrator.tools.smartmanual.integration.editor.hovers;

import com.velrator.common.selectionmanager.SelectedResourceManager;
import com.velrator.common.utils.DeviceNameUtils;
import com.velrator.tools.smartmanual.control.DatabaseManager;
import com.velrator.tools.smartmanual.control.QueryData;
import com.velrator.tools.smartmanual.integration.Activator;
import com.velrator.tools.smartmanual.integration.nameparsers.IIoRegisterNameParser;
import com.velrator.tools.smartmanual.integration.nameparsers.IoRegisterNameParserFactory;
import com.velrator.tools.smartmanual.integration.nameparsers.internal.Rl78IoRegisterNameParser;
import com.velrator.tools.smartmanual.integration.nameparsers.internal.RzIoRegisterNameParser;
import com.velrator.tools.smartmanual.model.ManualInfo;

import java.util.List;

import org.eclipse.cdt.core.model.IWorkingCopy;
import org.eclipse.cdt.ui.CUIPlugin;
import org.eclipse.cdt.ui.IWorkingCopyManager;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;

/**
 * Hover input for PDF-based manual databases. The register name, the multiple-definition flag and
 * the matching manual entries are static, so each create call overwrites the results of the
 * previous one. Callers read the getters right after create.
 */
public class CEditorSmartManualPDFBasedRegisterHoverInput extends CEditorSmartManualIoRegisterHoverInput implements ISmartManualHoverInput
{
	
    /**
     * Set by every create call and read by the shared lookup helper, which takes no name
     * parameter.
     */
    private static volatile String register;
    static private boolean isMultipleDefinition = false;
    static private List<ManualInfo> sameNameManualInfos = null;

    CEditorSmartManualPDFBasedRegisterHoverInput(ISmartManualIoRegisterInfo smRegInfo)
    {
        super(smRegInfo);
    }

    
    public static boolean isMultipleDefinition()
    {
    	return isMultipleDefinition;
    }
    
    
    public static void setMultipleDefinition(boolean isMultipleDefinition) 
    {
		CEditorSmartManualPDFBasedRegisterHoverInput.isMultipleDefinition = isMultipleDefinition;
	}


	/**
     * Create a CEditorSmartManualPDFBasedRegisterHoverInput object
     * 
     * @deprecated from 1.7
     * 
     * @param textViewer - An ITextViewer object that aims to find an I/O
     *            Register.
     * @param hoverRegion - the source region of the input. Notice that, it
     *            refers to the I/O Register instance that should be found.
     * @param resource - the resource instance.
     * @param editor - the editor showing the resource.
     * @param parser - not used.
     * @return A CEditorSmartManualPDFBasedRegisterHoverInput object. "null" if
     *         no database exists or the register is not found. Otherwise, the
     *         valid object is returned. 
     */
    @Deprecated(since="1.7")
    public static CEditorSmartManualPDFBasedRegisterHoverInput create(
            ITextViewer textViewer, IRegion hoverRegion, IResource resource, IEditorPart editor,
            IIoRegisterNameParser parser)
    {
        return create(textViewer, hoverRegion, resource, editor);
    }

	/**
	 * Create a CEditorSmartManualPDFBasedRegisterHoverInput object
	 * 
	 * @param textViewer - An ITextViewer object that aims to find an I/O
	 *            Register.
	 * @param hoverRegion - the source region of the input. Notice that, it
	 *            refers to the I/O Register instance that should be found.
	 * @param resource - the resource instance.
	 * @param editor - the editor showing the resource.
	 * @return A CEditorSmartManualPDFBasedRegisterHoverInput object. "null" if
	 *         no database exists or the register is not found. Otherwise, the
	 *         valid object is returned.
	 */
    public static CEditorSmartManualPDFBasedRegisterHoverInput create(final ITextViewer textViewer,
            final IRegion hoverRegion, final IResource resource, IEditorPart editor)
	{
		// The database for the resource's MCU group is initialized and the group selected before
		// the instance is fetched and checked below.
		String databaseName = DatabaseManager.getTargetMcuGroup(resource);
		DatabaseManager.controlInitializeSmartManualDatabase(databaseName);
		DatabaseManager.setMCUGroup(SelectedResourceManager.getInstance().getResourceDeviceGroup(resource));

		DatabaseManager databaseManager = DatabaseManager.getInstance();
		if (databaseManager == null || !databaseManager.isExistedDatabase())
		{
			return null;
		}

		// Cleared before parsing, so a flag from an earlier hover does not survive a lookup that
		// finds one entry or none.
		isMultipleDefinition = false;
		final IIoRegisterNameParser parser = IoRegisterNameParserFactory.getInstance().getParser(resource.getProject());
		// For RL78 the hovered text is used as is. For RZ the name is resolved on the AST, with
		// macro expansion substituted when the resource supports it.
		if (parser instanceof Rl78IoRegisterNameParser)
		{
			IDocument doc = textViewer.getDocument();
			try
			{
				register = doc.get(hoverRegion.getOffset(), hoverRegion.getLength());
			}
			catch (BadLocationException e)
			{
				Activator.logException("Error Getting Ast Node", e);
			}
		}
		else if (parser instanceof RzIoRegisterNameParser)
		{
			IEditorInput editorInput = editor.getEditorInput();
			IWorkingCopyManager wcManager = CUIPlugin.getDefault().getWorkingCopyManager();
			IWorkingCopy workingCopy = wcManager.getWorkingCopy(editorInput);

			boolean supportMacroExpansion = CEditorSmartManualIoRegisterHoverInput.supportSubstituteMacroExpansion(workingCopy.getResource());
			IoRegisterRegionComputer comp = new IoRegisterRegionComputer(workingCopy, hoverRegion, supportMacroExpansion);
			CEditorSmartManualIoRegisterHoverInput.doRunOnAST(comp, workingCopy);

			register = comp.getName();			
		}

		// Without a name there is nothing to query.
		if (register == null || register.isEmpty())
		{
			return null;
		}

		return __getPDFBasedRegisterHoverInput(databaseManager);
	}
    
    /**
     * Entry point for a caller that already knows the device and the register name, so no document
     * or AST is read.
     */
    public static CEditorSmartManualPDFBasedRegisterHoverInput create(String device, String registerName)
    {
    	String databaseName = DatabaseManager.getDeviceGroup(device);
    	DatabaseManager.controlInitializeSmartManualDatabase(databaseName);
    	DatabaseManager.setMCUGroup(DeviceNameUtils.getDeviceGroup(device));
    	
		DatabaseManager databaseManager = DatabaseManager.getInstance();
		if (databaseManager == null || !databaseManager.isExistedDatabase())
		{
			return null;
		}

		CEditorSmartManualPDFBasedRegisterHoverInput.isMultipleDefinition = false;
		CEditorSmartManualPDFBasedRegisterHoverInput.register = registerName;
		
		if (register == null || register.isEmpty())
		{
			return null;
		}

		return __getPDFBasedRegisterHoverInput(databaseManager);
	}
    
    /**
     * Shared lookup. Returns an input only when at least one manual entry matches the register
     * name. More than one match sets isMultipleDefinition. For example, three matches give a
     * non-null input with the flag true, and zero matches give null with the flag false. The
     * instance carries no register info, so consumers read the matches through
     * getSameNameManualInfos.
     */
    private static CEditorSmartManualPDFBasedRegisterHoverInput __getPDFBasedRegisterHoverInput(DatabaseManager databaseManager) 
    {
    	CEditorSmartManualPDFBasedRegisterHoverInput hoverInput = null;
		List<ManualInfo> manualInfos = databaseManager.getManualInfos();
		if (manualInfos !=null && !manualInfos.isEmpty()) {
			QueryData queryData = new QueryData();
			CEditorSmartManualPDFBasedRegisterHoverInput.sameNameManualInfos = queryData.getManualInfos(CEditorSmartManualPDFBasedRegisterHoverInput.register, manualInfos);
			if (CEditorSmartManualPDFBasedRegisterHoverInput.sameNameManualInfos != null) 
			{
				if (!CEditorSmartManualPDFBasedRegisterHoverInput.sameNameManualInfos.isEmpty()) 
				{
					hoverInput = new CEditorSmartManualPDFBasedRegisterHoverInput(null);
					// Passes the group chosen by setMCUGroup in create on as the target MCU.
					SmartManualIoRegisterHoverInput.setTargetMcu(DatabaseManager.getMCUGroup());
				}
				if (CEditorSmartManualPDFBasedRegisterHoverInput.sameNameManualInfos.size() > 1)
				{
					CEditorSmartManualPDFBasedRegisterHoverInput.isMultipleDefinition = true;
				}
			}
		}
		return hoverInput;
    }
    
    public static List<ManualInfo> getSameNameManualInfos() 
    {
    	return CEditorSmartManualPDFBasedRegisterHoverInput.sameNameManualInfos;
    }
}
