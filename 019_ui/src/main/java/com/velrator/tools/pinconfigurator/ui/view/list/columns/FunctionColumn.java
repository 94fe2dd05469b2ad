/*
 * Shows each pin's display function with an icon telling whether the pin can be edited and, if
 * not, how it is locked. initialize() stores the FunctionEditingSupport in the inherited
 * editingSupport field. getImage then asks that same object canEdit for every row, so the icon
 * depends on initialize() having built the editor.
 */
package com.velrator.tools.pinconfigurator.ui.view.list.columns;

import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.ui.pinmodel.PinNumberModelPresenter;
import com.velrator.tools.pinconfigurator.ui.view.list.editingsupport.FunctionEditingSupport;
import com.velrator.tools.pinconfigurator.util.EnumLockType;

import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Function column class <br>
 * <br>
 *
 */
public class FunctionColumn extends AbstractPinNumberColumn {

	public FunctionColumn(TreeViewer treeViewer) {
		super(treeViewer, 100);
		this.initialize();
	}

	@Override
	public String getHeader() {
		return Messages.Pins_PinFunction;
	}

	@Override
	protected EditingSupport getEditingSupport() {
		// The base constructor makes no tree column without a viewer, so no editor is built and
		// editingSupport stays null.
		if (treeViewer == null) {
			return null;
		}
		return (new FunctionEditingSupport(treeViewer));
	}

	@Override
	public String getText(PinNumberModelPresenter model) {
		return model.getDisplayFunction();
	}

	/**
	 * Overrides the Object variant directly, skipping the base class's cast-and-delegate to the
	 * presenter-typed getImage.
	 */
	@Override
	public Image getImage(Object element) {
		// Editable rows get a pencil icon, with a secure variant when the presenter reports the
		// pin as secured. Other rows are matched on lock type: SECURE and CUSTOM each have their
		// own icon, and any other value gives no icon.
		if (((FunctionEditingSupport) editingSupport).canEdit(element)) {
			// Pin editable, show pencil icon
			if (((PinNumberModelPresenter) element).isSecured()) {
				// Display special icon for secure pins
				return ResourceManager.getPluginImage("com.velrator.tools.pinconfigurator.ui",
						"resources/ui/pencil_secure.png");
			}
			return ResourceManager.getPluginImage("com.velrator.tools.pinconfigurator.ui", "resources/ui/doc_co.png");
		}

		// Pin not editable, show icon by lock type
		EnumLockType lockType = ((PinNumberModelPresenter) element).isLocked();
		if (lockType == EnumLockType.SECURE) {
			return ResourceManager.getPluginImage("com.velrator.tools.pinconfigurator.ui", "resources/ui/secure.png");
		}
		if (lockType == EnumLockType.CUSTOM) {
			return ResourceManager.getPluginImage("com.velrator.tools.pinconfigurator.ui", "resources/ui/lock.gif");
		}

		return null;
	}
}
