/*
 * Lets the user change a pin's symbolic name in a small resizable JFace dialog. The constructor
 * captures the pin number, the model wrapper and the current name from the package model, and
 * createDialogArea builds the text field. createButtonBar, which JFace runs after the dialog area,
 * attaches a modify listener that validates every edit and shows an error or warning tooltip under
 * the field. okPressed writes the name back through the package model only when it differs from
 * the captured one, and refreshes the model before closing.
 */
package com.velrator.tools.pinconfigurator.ui.pinmodel;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.model.setting.common.IdentifierValidator;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfigurationSetting;
import com.velrator.tools.pinconfigurator.ui.common.IdentifierToolTip;
import com.velrator.tools.pinconfigurator.ui.common.IdentifierToolTipInfo;
import com.velrator.tools.pinconfigurator.ui.international.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The Class SymbolicNameDialog.
 */
public class SymbolicNameDialog extends Dialog {
    private Text txtName;
    private String pinNum;
    private String oldSymbolicName;
    private AbstractPackagePinModel packageModel;
    private ModelWrapper modelWrapper;
    
    public SymbolicNameDialog(Shell parentShell, AbstractPackagePinModel packageModel) {
        super(parentShell);
        this.packageModel = packageModel;
        this.setShellStyle(getShellStyle() | SWT.RESIZE);
        pinNum = packageModel.pinNum;
        modelWrapper = PinConfigurator.getInstance(packageModel.allocator).getModelWrapper();
        // Captured once here so okPressed can tell whether the text changed; a rename made
        // elsewhere after construction is not seen.
        oldSymbolicName = packageModel.getSymbolicName(pinNum);
    }

    /**
     * Create contents of the dialog.
     *
     * @param parent the parent
     * @return the control
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);
        getShell().setText(Messages.SymbolicName_Title);
        GridLayout gridLayout = (GridLayout) container.getLayout();
        // The default dialog area uses a GridLayout; two columns put the label and the text field
        // on one row.
        gridLayout.numColumns = 2;

        Label lblNewName = new Label(container, SWT.NONE);
        lblNewName.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblNewName.setText(Messages.NewName_Label);

        txtName = new Text(container, SWT.BORDER);
        txtName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        txtName.setText(packageModel.getSymbolicName(pinNum));
        // Places the caret after the last character instead of selecting the whole name.
        txtName.setSelection(txtName.getText().length());
        txtName.forceFocus();

        // An empty label fills the first cell of a second grid row.
        new Label(container, SWT.NONE);
        getShell().requestLayout();
        return container;
    }
    
    private void showToolTip(IdentifierToolTip toolTip, IdentifierToolTipInfo info) {
        // Positions the tooltip 20 pixels right of the field's left edge and directly below its
        // bottom edge, in the dialog area's coordinates.
        toolTip.setLocation(new Point(txtName.getLocation().x + 20,txtName.getLocation().y + txtName.getSize().y));
        toolTip.show(info);
    }
    
    @Override
    protected Control createButtonBar(Composite parent) {
        Control ret = super.createButtonBar(parent);
        // Both tooltips are parented to the dialog area, which already exists because JFace
        // creates it before the button bar. For the same reason txtName is already set when the
        // listener below is attached.
        final IdentifierToolTip errorToolTip = new IdentifierToolTip(getDialogArea(), SWT.ICON_ERROR);
        final IdentifierToolTip warningToolTip = new IdentifierToolTip(getDialogArea(),
                SWT.ICON_WARNING);

        txtName.addModifyListener(event -> {

            PinConfigurationSetting configSetting = modelWrapper.getPinConfigSet();
            boolean skipSymbolicValidate = IdentifierValidator
                    .skipSymbolicName(modelWrapper.getFuncModelInfo());
            // Three checks run on each edit: whether format checking is skipped for this function
            // model, whether the name has a valid format, and whether another pin already uses the
            // name.
            boolean isValidName = IdentifierValidator.validateSymbolicName(packageModel.getId(pinNum),
                    txtName.getText());
            boolean isNameDuplicated = IdentifierValidator.isValueDuplicated(packageModel.getId(pinNum),
                    txtName.getText(), configSetting);

            // An invalid name shows the error tooltip whether or not it is duplicated. A valid or
            // skipped name that is duplicated shows only the warning.
            if (skipSymbolicValidate || isValidName) {
                if (isNameDuplicated) {
                    errorToolTip.hide();
                    showToolTip(warningToolTip, IdentifierToolTip.INFO_DUPLICATE);
                } else {
                    warningToolTip.hide();
                    errorToolTip.hide();
                }
            } else {
                warningToolTip.hide();
                showToolTip(errorToolTip, IdentifierToolTip.INFO_INVALID);
            }
            // OK is enabled only for a unique name that is valid or whose validation is skipped. Before
            // the first edit, the button keeps its default enabled state, since the initial
            // setText runs before this listener exists.
            getButton(IDialogConstants.OK_ID).setEnabled((skipSymbolicValidate || isValidName) && !isNameDuplicated);
        });
        return ret;
    }
    
    @Override
    protected void okPressed() {
        // Unchanged text leaves the model untouched, but the dialog still closes.
        if (!oldSymbolicName.equals(txtName.getText())) {
            packageModel.setSymbolicName(pinNum, txtName.getText());
            // These refreshes run after setSymbolicName, so they read the new name.
            packageModel.updateForPinFunction();
            packageModel.updateAll();
        }
        super.okPressed();
    }
    
    /**
     * Create contents of the button bar.
     *
     * @param parent the parent
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Only an OK button is created, as the default button; there is no Cancel button.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    }

    /**
     * Return the initial size of the dialog.
     */
    @Override
    protected Point getInitialSize() {
        Point point = super.getInitialSize();
        // The width is fixed at 250 horizontal dialog units, converted to pixels for the current
        // font; the height stays as Dialog computed it.
        point.x = convertHorizontalDLUsToPixels(250);       
        return point;
    }
}
