/*
 * Builds a modal message dialog by hand from absolutely positioned SWT widgets. It shows a
 * read-only text box, a prompt label, and OK and Cancel buttons. displayDialog resets the static
 * flag bOK and creates an instance. open then calls createContents, shows the shell and runs its
 * own event loop until a button closes it. The buttons report the choice through bOK, which
 * displayDialog returns.
 */
package com.velrator.tools.fitconfigurator.views;

import com.velrator.tools.fitconfigurator.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class MessageDialog extends Dialog {
	protected Object result;
	protected Shell shell;
	private Text projectGeneratorText;
	/**
	 * Static and shared by every instance. It is set by the button handlers and reset to false by
	 * displayDialog before each showing.
	 */
	public static boolean bOK = false;
	/**
	 * Class-path image paths loaded through SWTResourceManager relative to MessageDialog; the type
	 * argument chooses one of them.
	 */
	public static String INFO_ICON = "/org/eclipse/jface/dialogs/images/message_info.png";
	public static String WARNING_ICON = "/org/eclipse/jface/dialogs/images/message_warning.png";
	public static String ERROR_ICON = "/org/eclipse/jface/dialogs/images/message_error.png";
	public static String EMPTY_STRING = "";
	Button cancelButton;
	Button okButton;
	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 * @param style
	 */
	public MessageDialog(Shell parent, int style) {
		super(parent, style);
		setText(Messages.WizardSummaryPage_Page_Title);
	}
	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 */
	public MessageDialog(Shell parent) {
		this(parent, 0);
	}
	/**
	 * Open the dialog.
	 * 
	 * @return the result
	 */
	public Object open(Shell fParentPage, String title, String strSummaryPageText, String okLabel, int type) {
		// The title is set after the shell opens, replacing the summary title given in
		// createContents.
		createContents(fParentPage, strSummaryPageText, okLabel, type);
		shell.open();
		shell.layout();
		shell.setText(title);
		// For errors OK is hidden and Cancel is relabelled as OK, so the one visible button always
		// leaves bOK false.
		if (type == SWT.ICON_ERROR) {
			okButton.setVisible(false);
			cancelButton.setText(Messages.WizardSummaryPage_OK_Button);
		}
		Display display = getParent().getDisplay();
		// Blocks the caller and keeps dispatching events until a button handler closes and
		// disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result;
	}
	/**
	 * Create contents of the dialog.
	 */
	private void createContents(Shell fParentPage, String strSummaryPageText, String okText, int type) {
		// APPLICATION_MODAL blocks input to the application's other windows while this shell is
		// open.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		switch(type){
		case SWT.ICON_ERROR:
			shell.setImage(SWTResourceManager.getImage(MessageDialog.class, ERROR_ICON));
			break;
		case SWT.ICON_INFORMATION:
			shell.setImage(SWTResourceManager.getImage(MessageDialog.class, INFO_ICON));
			break;
		case SWT.ICON_WARNING:
			shell.setImage(SWTResourceManager.getImage(MessageDialog.class, WARNING_ICON));
			break;
		// Any type other than error, information or warning falls back to the information icon.
		default:
			shell.setImage(SWTResourceManager.getImage(MessageDialog.class, INFO_ICON));
		}
		shell.setSize(385, 463);
		shell.setText(Messages.WizardSummaryPage_Summary_Title);
		Label projectSummaryLabel = new Label(shell, SWT.WRAP);
		projectSummaryLabel.setBounds(10, 7, 55, 15);
		// Positioning of the dialog
		Rectangle rParentRect = fParentPage.getBounds();
		// Example: parent x 100 and width 800 gives 100 + 400 - 190 = 310. Since 190 is half of
		// the width 380, and 210 half of the height 420 given to setBounds, the dialog is centred
		// on the parent.
		int Summary_x = rParentRect.x + ((rParentRect.width / 2) - 190);
		int Summary_y = rParentRect.y + ((rParentRect.height / 2) - 210);
		shell.setBounds(Summary_x, Summary_y, 380, 420);
		projectGeneratorText = new Text(shell, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY);
		projectGeneratorText.setText(strSummaryPageText);
		projectGeneratorText.setBounds(14, 28, 345, 237);
		Label clickOkToLabel = new Label(shell, SWT.WRAP);
		clickOkToLabel.setBounds(14, 271, 350, 77);
		clickOkToLabel.setText(Messages.WizardSummaryPage_OK__Prompt_Message);
		// Replaces the text set on the line above, so the label shows the caller's okText.
		clickOkToLabel.setText(okText);
		okButton = new Button(shell, SWT.NONE);
		okButton.setBounds(205, 357, 75, 25);
		okButton.setText(Messages.WizardSummaryPage_OK_Button);
		cancelButton = new Button(shell, SWT.NONE);
		cancelButton.setBounds(289, 357, 75, 25);
		cancelButton.setText(Messages.WizardSummaryPage_Cancel_Button);
		okButton.setFocus();
		okButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// okButton is clicked.
				shell.close();
				// The flag is set after close(), but still within the same event dispatch, so it
				// is already set when open's loop sees the disposed shell and returns.
				bOK = true;
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		cancelButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// cancelButton is clicked.
				shell.close();
				bOK = false;
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}
	public static boolean displayDialog(Shell fParentPage, String title, String summaryText, String okLabel, int dialogType)
	{
		MessageDialog summary = new MessageDialog(fParentPage);
		bOK = false;
		// An empty summary shows nothing and returns false. A null summary throws
		// NullPointerException from equals.
		if (!summaryText.equals(EMPTY_STRING)) {
			summary.open(fParentPage,title, summaryText, okLabel, dialogType);
	}	
		return bOK;
	}
}
