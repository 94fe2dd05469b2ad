/*
 * Shows each pin's display function in a 100-pixel column, edits it through a function editor, and
 * adds an icon that marks whether the cell can be edited or is locked.
 */
package com.velrator.tools.pinconfigurator.ui.view.list.columns;

import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.ui.pinmodel.PinNumberModel;
import com.velrator.tools.pinconfigurator.ui.view.list.editingsupport.FunctionEditingSupport;
import com.velrator.tools.pinconfigurator.util.EnumLockType;

import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.wb.swt.ResourceManager;

public class FunctionColumn extends AbstractPinNumberColumn{	
	
	public FunctionColumn(TreeViewer viewer) {
		super(viewer, 100);
		
		initialize();
	}

	@Override 
	public String getHeader() {
		return Messages.Pins_PinFunction;
	}
	
	/**
	 * Called from initialize() before the column is wired up; returns null when there is no tree
	 * viewer, because the base constructor then created no column either.
	 */
	protected EditingSupport getEditingSupport() {
	    if(treeViewer == null) {
	        return null;
	    }
	    
	    return new FunctionEditingSupport(treeViewer);
	}
	

	@Override
    public String getText(PinNumberModel element) {
        return element.getDisplayFunction();
    }
	
	/**
	 * Overrides the Object form directly, so the PinNumberModel overload is bypassed. The edit
	 * check comes first, so an editable pin shows the edit icon even when it also has a lock
	 * state, and an unlocked pin that cannot be edited gets no icon.
	 */
	public Image getImage(Object element) {
		if(((FunctionEditingSupport) editingSupport).canEdit(element)) {
			return ResourceManager.getPluginImage("com.velrator.tools.pinconfigurator", 
					"resources/ui/doc_co.png"); 
		}
		
		EnumLockType lockState = ((PinNumberModel)element).isLocked();
		
		// return the image corresponding to the lock state
		if(lockState == EnumLockType.SECURE) {
			return ResourceManager.getPluginImage("com.velrator.tools.pinconfigurator", 
					"resources/ui/lock_secure.png");
		} else if(lockState == EnumLockType.CUSTOM) {
			return ResourceManager.getPluginImage("com.velrator.tools.pinconfigurator", 
					"resources/ui/lock.gif");
		}
		
		return null;
	}
}
