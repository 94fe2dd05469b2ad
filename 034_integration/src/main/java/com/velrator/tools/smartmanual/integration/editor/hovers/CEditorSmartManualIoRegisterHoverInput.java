/*
 * Builds the Smart Manual hover input for an I/O register in the C editor. create goes step by
 * step from the editor input to its working copy and resource. It checks that the device is
 * supported and that the project has a name parser, runs IoRegisterRegionComputer on the AST to
 * get the hovered expression, and parses that into a register name. It then looks the name up in
 * the database and wraps the result. Any step that finds nothing returns null, which means no
 * hover. Before returning an input, create sets the target MCU statically on the superclass, where
 * it is shared by all hover inputs.
 */
package com.velrator.tools.smartmanual.integration.editor.hovers;

import com.velrator.common.utils.DeviceNameUtils;
import com.velrator.tools.smartmanual.integration.Activator;
import com.velrator.tools.smartmanual.integration.internal.ISmartManualDbManager;
import com.velrator.tools.smartmanual.integration.nameparsers.IIoRegisterName;
import com.velrator.tools.smartmanual.integration.nameparsers.IIoRegisterNameParser;
import com.velrator.tools.smartmanual.integration.nameparsers.IoRegisterNameParserFactory;

import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.IWorkingCopy;
import org.eclipse.cdt.ui.CUIPlugin;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ui.IEditorPart;

/**
 * Hover input for an I/O register under the mouse in the C editor, read from the SQLite manual
 * database of the device of the edited file.
 */
public class CEditorSmartManualIoRegisterHoverInput extends SmartManualIoRegisterHoverInput implements ISmartManualHoverInput
{

    public CEditorSmartManualIoRegisterHoverInput(ISmartManualIoRegisterInfo smRegInfo)
    {
        super(smRegInfo);
    }

    /**
     * Create a CEditorSmartManualIoRegisterHoverInput object
     * 
     * @param dbManager - the Smart Manual database access.
     * @param editor - the C editor showing the file.
     * @param hoverRegion - the hovered region of the file.
     * @return the input, or null when the file's device has no database or the hovered expression
     *         names no register found in it. An exact name is looked up first, then the
     *         wildcard form (e.g. an array element "REG[1]" as "REG1").
     */
    public static CEditorSmartManualIoRegisterHoverInput create(ISmartManualDbManager dbManager, IEditorPart editor,
            IRegion hoverRegion)
    {
        // Either argument missing means there is nothing to hover.
        if (editor == null || hoverRegion == null)
        {
            return null;
        }
        // The working copy is null when the editor input is not managed as a C working copy; no
        // resource can be found then.
        IWorkingCopy workingCopy = CUIPlugin.getDefault().getWorkingCopyManager().getWorkingCopy(editor.getEditorInput());
        IResource resource = workingCopy != null ? workingCopy.getResource() : null;
        // Device support is checked before any parsing, so unsupported devices cost no AST work.
        if (resource == null || !dbManager.getIsDeviceSupported(resource))
        {
            return null;
        }
        // The parser is chosen per project; a project without one gets no hover.
        IIoRegisterNameParser parser = IoRegisterNameParserFactory.getInstance().getParser(resource.getProject());
        if (parser == null)
        {
            return null;
        }
        // Macro expansion is looked into only when supportSubstituteMacroExpansion allows it for
        // this resource.
        IoRegisterRegionComputer computer = new IoRegisterRegionComputer(workingCopy, hoverRegion,
                supportSubstituteMacroExpansion(resource));
        doRunOnAST(computer, workingCopy);
        String name = computer.getName();
        // An empty name counts as none, and parseName can also return null for text that is not a
        // register name.
        IIoRegisterName regName = (name == null || name.isEmpty()) ? null : parser.parseName(name);
        if (regName == null)
        {
            return null;
        }
        ISmartManualIoRegisterInfo info = dbManager.getRegisterData(resource, regName);
        if (info == null)
        {
            // The extra true requests the wildcard form, tried only after the exact name has
            // failed.
            info = dbManager.getRegisterData(resource, regName, true);
        }
        if (info == null)
        {
            return null;
        }
        // Set only once a register was found, from the device group of the resource's device.
        SmartManualIoRegisterHoverInput.setTargetMcu(DeviceNameUtils.getDeviceGroup(DeviceNameUtils.getResourceDevice(resource)));
        return new CEditorSmartManualIoRegisterHoverInput(info);
    }

    /**
     * Macro expansions are looked into only in C projects, whose build settings give the parser the
     * macros of the device's I/O definitions.
     */
    public static boolean supportSubstituteMacroExpansion(IResource resource)
    {
        // False for a null resource, a resource without a project, or a project without the C
        // nature.
        return resource != null && resource.getProject() != null && CoreModel.hasCNature(resource.getProject());
    }

    /**
     * Runs the computer on the AST of the working copy; without an AST the computer finds no name.
     */
    public static void doRunOnAST(IoRegisterRegionComputer computer, IWorkingCopy workingCopy)
    {
        try
        {
            // getAST may throw CoreException and may return null; in both cases the computer is
            // not run and keeps no name.
            IASTTranslationUnit ast = workingCopy.getAST();
            if (ast != null)
            {
                computer.runOnAST(ast);
            }
        }
        catch (CoreException e)
        {
            // Logged and not rethrown, so create goes on and returns null because no name was
            // found.
            Activator.logException("Error Getting Ast Node", e); //$NON-NLS-1$
        }
    }

    /**
     * True when the register has several definitions (modes), among which the hover lets the user
     * choose.
     */
    public boolean isIoRegisterMultipleDefinition()
    {
        // False when there is no register info; true only with more than one result.
        return getRegisterInfo() != null && getRegisterInfo().getResultsSize() > 1;
    }
}
