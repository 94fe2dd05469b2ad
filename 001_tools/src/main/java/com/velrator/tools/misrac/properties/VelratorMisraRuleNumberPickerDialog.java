/*
 * Shows a blocking SWT window in which the user ticks rule numbers in a checkbox table and
 * confirms with OK or Cancel. The constructor builds the whole widget tree. setRuleNumbers must
 * then be called to fill the table and to pre-check numbers named in a separator-joined string.
 * open runs the event loop until the shell is disposed. The OK and Cancel handlers store a button
 * code in result before closing, and the shell-closed listener copies that code and the checked
 * rows into a PickerDialogResult, which open returns.
 */
package com.velrator.tools.misrac.properties;

import com.velrator.tools.misrac.Messages;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

/**
 * Velrator MISRA-C Rule Number Picker Dialog
 */
public class VelratorMisraRuleNumberPickerDialog extends Dialog
{
    /**
     * Every rule number offered; each becomes one table row, and pre-selected tokens are kept only
     * if they appear in this set.
     */
    private Set<String> ruleNumbers;

    private CheckboxTableViewer checkboxTableViewer;

    /**
     * Pre-selection as rule numbers joined by the Comma message text, which layoutPickerDialog
     * splits again.
     */
    private String selectedNumbers;

    protected Shell shell;

    /**
     * Button code set by OK or Cancel just before the shell closes; it starts at 0, which equals
     * CANCEL_SELECTION, so closing from the window frame reports a cancel.
     */
    protected int result;

    /**
     * Built in the shell-closed listener and handed back by open; it stays null until the shell
     * has been closed.
     */
    protected PickerDialogResult dialogResult;

    public VelratorMisraRuleNumberPickerDialog(Shell parent, int style)
    {
        super(parent, style);
        setText(Messages.VelratorMisraRuleNumberPickerDialog_SpecifyRuleNumber);

        // Widgets are created here, so the table already exists when setRuleNumbers fills it.
        createContents();
    }

    /**
     * Create the dialog contents.
     */
    private void createContents()
    {
        shell = new Shell(getParent(), getStyle());
        // The result is captured on close, while the table still exists, so open can return the
        // checked rows after the shell is disposed.
        shell.addShellListener(new ShellAdapter()
        {
            public void shellClosed(ShellEvent e)
            {
                dialogResult = new PickerDialogResult();

                dialogResult.setSelectedButton(result);
                dialogResult.setSelectedRuleNumbers(getSelectedRuleNumbers());
            }
        });
        shell.setSize(350, 450);
        Point point = getParent().getLocation();
        // Offsets the dialog from the parent's top-left corner but clamps it; for example, a
        // parent at (-50, -100) places the dialog at (10, 0).
        shell.setLocation(Math.max(point.x + 20, 10), Math.max(point.y + 40, 0));
        shell.setText(getText());
        shell.setLayout(new FormLayout());

        Composite pnlRuleNumbers = new Composite(shell,SWT.NONE);
        pnlRuleNumbers.setLayout(new FormLayout());
        FormData fd_pnlRuleNumbers = new FormData();
        fd_pnlRuleNumbers.bottom = new FormAttachment(0, 422);
        fd_pnlRuleNumbers.top = new FormAttachment(0,10);
        fd_pnlRuleNumbers.left = new FormAttachment(0,10);
        pnlRuleNumbers.setLayoutData(fd_pnlRuleNumbers);

        FormData formData = new FormData();
        formData.bottom = new FormAttachment(0, 402);
        formData.right = new FormAttachment(0, 213);
        formData.top = new FormAttachment(0);
        formData.left = new FormAttachment(0);

        Composite pnlButtons = new Composite(shell,SWT.NONE);
        // The right edge attaches to the button panel with a 6-pixel gap, and this can only be set
        // once pnlButtons exists.
        fd_pnlRuleNumbers.right = new FormAttachment(pnlButtons, -6);

        checkboxTableViewer = CheckboxTableViewer.newCheckList(pnlRuleNumbers, SWT.BORDER | SWT.FULL_SELECTION);
        Table table = checkboxTableViewer.getTable();
        FormData fd_table = new FormData();
        fd_table.bottom = new FormAttachment(0, 402);
        fd_table.right = new FormAttachment(0, 223);
        fd_table.top = new FormAttachment(0);
        fd_table.left = new FormAttachment(0);

        table.setLayoutData(fd_table);

        pnlButtons.setLayout(new FormLayout());
        FormData fd_pnlButtons = new FormData();
        fd_pnlButtons.bottom = new FormAttachment(0, 422);
        fd_pnlButtons.right = new FormAttachment(0,344);
        fd_pnlButtons.top = new FormAttachment(0);
        // The button panel spans the fixed x range 239 to 344 inside the 350-pixel-wide shell.
        fd_pnlButtons.left = new FormAttachment(0,239);
        pnlButtons.setLayoutData(fd_pnlButtons);

        Composite composite = new Composite(pnlButtons, SWT.NONE);
        FormData fd_composite = new FormData();
        fd_composite.bottom = new FormAttachment(0, 422);
        fd_composite.right = new FormAttachment(0, 105);
        fd_composite.top = new FormAttachment(0);
        fd_composite.left = new FormAttachment(0);
        composite.setLayoutData(fd_composite);
        composite.setLayout(new FormLayout());

        Button btnSelectAll = new Button(composite, SWT.NONE);
        btnSelectAll.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                checkboxTableViewer.setAllChecked(true);
            }
        });
        FormData fd_btnSelectAll = new FormData();
        fd_btnSelectAll.right = new FormAttachment(100, -10);
        fd_btnSelectAll.left = new FormAttachment(0, 3);
        fd_btnSelectAll.top = new FormAttachment(0, 10);
        btnSelectAll.setLayoutData(fd_btnSelectAll);
        btnSelectAll.setText(Messages.VelratorMisraRuleNumberPickerDialog_SelectAll);

        Button btnDeselectAll = new Button(composite, SWT.NONE);
        btnDeselectAll.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                checkboxTableViewer.setAllChecked(false);
            }
        });
        FormData fd_btnDeselectAll = new FormData();
        fd_btnDeselectAll.right = new FormAttachment(100, -10);
        fd_btnDeselectAll.left = new FormAttachment(0, 3);
        fd_btnDeselectAll.top = new FormAttachment(btnSelectAll, 6);
        btnDeselectAll.setLayoutData(fd_btnDeselectAll);
        btnDeselectAll.setText(Messages.VelratorMisraRuleNumberPickerDialog_DeselectAll);

        Button btnInvertSelection = new Button(composite, SWT.NONE);
        btnInvertSelection.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                invertChecking();
            }
        });

        FormData fd_btnInvertSelection = new FormData();
        fd_btnInvertSelection.right = new FormAttachment(100, -10);
        fd_btnInvertSelection.left = new FormAttachment(0, 3);
        fd_btnInvertSelection.top = new FormAttachment(btnDeselectAll, 6);
        btnInvertSelection.setLayoutData(fd_btnInvertSelection);
        btnInvertSelection.setText(Messages.VelratorMisraRuleNumberPickerDialog_InvertSelection);

        Button btnOK = new Button(composite, SWT.NONE);
        FormData fd_btnOK = new FormData();
        // OK takes the same left and right edges as Select All, so all buttons line up in one
        // column.
        fd_btnOK.right = new FormAttachment(btnSelectAll, 0, SWT.RIGHT);
        fd_btnOK.left = new FormAttachment(btnSelectAll, 0, SWT.LEFT);
        btnOK.setLayoutData(fd_btnOK);
        btnOK.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                result = PickerDialogResult.OK_SELECTION;
                // Closing fires the shell-closed listener, which records this code together with
                // the checked rows.
                shell.close();
            }
        });
        btnOK.setText(Messages.VelratorMisraRuleNumberPickerDialog_OK);

        Button btnCancel = new Button(composite, SWT.NONE);
        // OK's bottom sits 6 pixels above Cancel, which needs the Cancel button to exist; Cancel
        // itself is pinned 10 pixels from the panel bottom, so both sit at the foot of the column.
        fd_btnOK.bottom = new FormAttachment(btnCancel, -6);
        FormData fd_btnCancel = new FormData();
        fd_btnCancel.right = new FormAttachment(btnSelectAll, 0, SWT.RIGHT);
        fd_btnCancel.bottom = new FormAttachment(100, -10);
        fd_btnCancel.left = new FormAttachment(btnSelectAll, 0, SWT.LEFT);
        btnCancel.setLayoutData(fd_btnCancel);
        btnCancel.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                result = PickerDialogResult.CANCEL_SELECTION;
                shell.close();
            }
        });
        btnCancel.setText(Messages.VelratorMisraRuleNumberPickerDialog_Cancel);

    }

    /**
     * @return selected rule numbers
     */
    private String getSelectedRuleNumbers()
    {
        // Joins the checked rows with the Comma message text between them; for example, checked
        // "2.1" and "5.3" give "2.1", then the separator, then "5.3", and nothing checked gives an
        // empty string.
        StringBuilder selectedNumbersString = new StringBuilder();
        Object[] checkedElements = checkboxTableViewer.getCheckedElements();

        if (checkedElements.length > 0) {
            selectedNumbersString.append(checkedElements[0]);
        }

        // Starting at index 1 puts the separator only between items, never before the first one.
        for (int i = 1; i < checkedElements.length; i++) {
            selectedNumbersString.append(Messages.VelratorMisraRuleNumberPickerDialog_Comma).append(checkedElements[i]);
        }

        return selectedNumbersString.toString();
    }

    /**
     * Invert checking
     */
    private void invertChecking()
    {
        // Flips every row by index, so checked rows become unchecked and the rest become checked.
        for (int i = 0; i < checkboxTableViewer.getTable().getItemCount(); i++) {
            Object checkedItem = checkboxTableViewer.getElementAt(i);
            checkboxTableViewer.setChecked(checkedItem, !checkboxTableViewer.getChecked(checkedItem));
        }
    }

    /**
     * layout the dialog UI
     */
    private void layoutPickerDialog()
    {
        // With no rule numbers the table stays empty and any pre-selection is ignored.
        if(ruleNumbers==null||ruleNumbers.isEmpty())
            return;

        checkboxTableViewer.add(ruleNumbers.toArray());

        if(!isStringNullOrEmpty(selectedNumbers)){
            // String.split treats the separator as a regular expression; tokens are not trimmed,
            // so each one must match a rule number exactly.
            String[] tokens = selectedNumbers.split(Messages.VelratorMisraRuleNumberPickerDialog_Comma);
            // The linked set drops repeated tokens and keeps the order of their first appearance.
            Set<String> checkedElements = new LinkedHashSet<>();

            for (String item : tokens) {
                if (ruleNumbers.contains(item)) {
                    checkedElements.add(item);
                }
            }

            // Replaces any existing check marks with only the matched tokens.
            checkboxTableViewer.setCheckedElements(checkedElements.toArray());
        }
    }

    /**
     * Open the dialog.
     *
     * @return the dialog result
     */
    public PickerDialogResult open()
    {
        // Blocks in the SWT event loop until the shell is disposed, which follows OK, Cancel or
        // closing the window.
        shell.open();
        shell.layout();

        Display display = getParent().getDisplay();

        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }

        return dialogResult;
    }

    /**
     * Call after construction and before open; it stores both values and fills the table at once.
     */
    public void setRuleNumbers(Set<String> ruleNumbers, String selectedNumbers)
    {
        this.ruleNumbers = ruleNumbers;
        this.selectedNumbers = selectedNumbers;

        layoutPickerDialog();
    }

    /**
     * Whitespace-only strings count as empty, so a blank pre-selection checks nothing.
     */
    public boolean isStringNullOrEmpty(String stringValue) {
        boolean isNullOrEmpty;

        if(stringValue==null)
           isNullOrEmpty = true;
        else
           isNullOrEmpty = stringValue.trim().isEmpty();
        return isNullOrEmpty;
    }

    /**
     * Inner, non-static holder that open returns, carrying the button code and the checked rule
     * numbers as one separator-joined string.
     */
    public class PickerDialogResult
    {
        /**
         * Codes written to result by the OK and Cancel handlers.
         */
        public static final int OK_SELECTION = 1;
        public static final int CANCEL_SELECTION = 0;

        private int selectedButton;
        private String selectedRuleNumbers;

        public int getSelectedButton()
        {
            return selectedButton;
        }

        public String getSelectedRuleNumbers()
        {
            return selectedRuleNumbers;
        }

        public void setSelectedButton(int selectedButton)
        {
            this.selectedButton = selectedButton;
        }

        public void setSelectedRuleNumbers(String selectedRuleNumbers)
        {
            this.selectedRuleNumbers = selectedRuleNumbers;
        }
    }
}
