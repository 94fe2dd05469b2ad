package com.velrator.tools.r365.internal.ui.dialog;

import com.velrator.tools.r365.internal.ui.common.R365ImageRegistry;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

/**
 * Progress dialog that shows the ICON_R365_64 image in place of the standard one.
 */
public class VelratorProgressMonitorDialog extends ProgressMonitorDialog {

    /**
     * Creates a new `ProgressMonitorDialog` instance.
     *
     * @param parent The shell that acts as this dialog's parent.
     */
    public VelratorProgressMonitorDialog(Shell parent) {
        super(parent);
    }

    @Override
    public Image getImage() {
        // Null if that icon could not be registered.
        return R365ImageRegistry.getInstance().getImage(R365ImageRegistry.ICON_R365_64);
    }


}
