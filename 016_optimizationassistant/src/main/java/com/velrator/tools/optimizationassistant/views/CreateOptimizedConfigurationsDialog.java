package com.velrator.tools.optimizationassistant.views;

import com.velrator.tools.optimizationassistant.controllers.SmartOptimizerController;
import com.velrator.tools.optimizationassistant.models.OptimizationPattern;
import com.velrator.tools.optimizationassistant.models.OptimizationPatternKind;
import com.velrator.tools.optimizationassistant.models.OptimizeSettings;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for update optimize settings.
 *
 */
public class CreateOptimizedConfigurationsDialog extends Dialog
{
    /** Dialog Title of question output class. */
    private static final String TITLE_QUESTION = Messages.CreateOptimizedConfigurationsDialog_0;

    /** Message of a questioner about overwriting the setting of optimization. */
    private static final String MESSAGE_QUESTION_OVERWRITE = Messages.CreateOptimizedConfigurationsDialog_1;

    /** The error message when setting name is blank. */
    private static final String MESSAGE_ERROR_BLANK = Messages.CreateOptimizedConfigurationsDialog_2;

    /** The error message when it is the same as the setting of other names. */
    private static final String MESSAGE_ERROR_SAME_NAME = Messages.CreateOptimizedConfigurationsDialog_3;

    /** The error message about the character (illegality character) by which it is prohibited. */
    private static final String MESSAGE_ERROR_INVALID = Messages.CreateOptimizedConfigurationsDialog_5;

    /** Array of prohibited symbols. */
    private static final String[] PROHIBITED_SYMBOLS = new String[] {"\\", "/", ":", "*", "?", "'", "\"", "<", ">", "|"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$

    /**
     * Information message ID.
     */
    private static final int ID_MESSAGE_INFORMATION = 0;

    /**
     * Question message ID.
     */
    private static final int ID_MESSAGE_QUESTION = 1;

    /**
     * Warning message ID.
     */
    private static final int ID_MESSAGE_WARNING = 2;

    /**
     * Error message ID.
     */
    private static final int ID_MESSAGE_ERROR = 3;

    /** Optimize Settings. */
    private OptimizeSettings baseSettings;

    /** Control Manage. */
    private ControlManager controlManager;

    /**
     * Constructor.
     * @param parentShell Parent shell.
     * @param baseSettings OptimizeSettings.
     */
    protected CreateOptimizedConfigurationsDialog(Shell parentShell, OptimizeSettings baseSettings)
    {
        // The shell keeps the default dialog style and adds SWT.RESIZE, so the user can resize the
        // dialog.
        super(parentShell);
        this.setShellStyle(this.getShellStyle() | SWT.RESIZE);
        this.baseSettings = baseSettings;
    }

    /**
     * Gets the optimize setting.
     * @return the optimize setting
     */
    public OptimizeSettings getOptimizeSettings()
    {
        return this.baseSettings;
    }

    @Override
    protected void okPressed()
    {
        // Any message from an earlier failed attempt is cleared first, so only the result of this
        // check is shown.
        showMessage(null);

        // Check of optional value
        // The settings name is whether blank ?
        // The settings name is an overlap ?
        // The settings name is correct ?
        // The settings name are the setting of my project ?
        SmartOptimizerController controller = SmartOptimizerController.getInstance();
        // If the project has no configuration list, no name is checked and baseSettings is left
        // unchanged, but the dialog still closes as OK.
        List<ICConfigurationDescription> configs = controller.getAllConfigurations(controller.getCurrentProject());
        if (configs != null)
        {
            // The base configuration's name goes in first, so a pattern name equal to it counts as
            // a duplicate. Names in the set are compared exactly, with case.
            HashSet<String> namesInDialog = new HashSet<String>();
            Combo combo = (Combo)this.controlManager.getControl(ControlManager.comboSourceConfiguration);
            namesInDialog.add(combo.getText());

            // These are the names of the configurations the project already has. A match does not
            // reject the input; the user is asked before overwriting.
            HashSet<String> names = new HashSet<String>();
            for (ICConfigurationDescription config : configs)
            {
                names.add(config.getName());
            }

            boolean isBlank = false;
            boolean isSameName = false;
            boolean isInvalid = false;
            boolean isExist = false;
            // Only enabled text boxes are checked. An unchecked pattern has a disabled, empty box,
            // so it can never cause an error.
            for (int i = 0; i < this.controlManager.getCheckLabels().length; i++)
            {
                Text text = (Text)this.controlManager.getControl(this.controlManager.getTextLabels()[i]);
                if (text.getEnabled())
                {
                    String name = text.getText();
                    // A name made only of whitespace counts as blank, like an empty one.
                    if (name == null || name.isEmpty() || name.trim().isEmpty())
                    {
                        isBlank = true;
                    }
                    else
                    {
                        // Each name is checked against the base name and against the names of the
                        // boxes before it. For two equal names, only the second is flagged.
                        if (namesInDialog.contains(name))
                        {
                            isSameName =true;
                        }
                        else
                        {
                            namesInDialog.add(name);
                        }

                        // A single prohibited symbol anywhere in the name is enough to reject it.
                        for(String symbol : PROHIBITED_SYMBOLS)
                        {
                            if (name.indexOf(symbol) >= 0)
                            {
                                isInvalid = true;
                                break;
                            }
                        }

                        if (names.contains(name))
                        {
                            isExist = true;
                        }
                    }
                }
            }

            // All boxes are scanned before any message is shown, so only one message appears.
            // Blank wins over duplicate, duplicate over invalid, and invalid over existing. Each
            // early return keeps the dialog open for correction.
            if (isBlank)
            {
                showMessage(MESSAGE_ERROR_BLANK,ID_MESSAGE_ERROR);
                return;
            }
            else if (isSameName)
            {
                showMessage(MESSAGE_ERROR_SAME_NAME, ID_MESSAGE_ERROR);
                return;
            }
            else if (isInvalid)
            {
                showMessage(MESSAGE_ERROR_INVALID, ID_MESSAGE_ERROR);
                return;
            }
            else if (isExist)
            {
                // Yes goes on to overwrite and close; No keeps the dialog open.
                MessageBox message = new MessageBox(this.getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
                message.setText(TITLE_QUESTION);
                message.setMessage(MESSAGE_QUESTION_OVERWRITE);
                if (message.open() == SWT.NO)
                {
                    return;
                }
            }

            // Settings are written only after every check passes. A rejected attempt never changes
            // baseSettings.
            setOptimizeSettings();
        }

        // This closes the dialog with the OK return code.
        super.okPressed();
    }

    /**
     * set the value of the optimize setting.
     */
    private void setOptimizeSettings()
    {
        Combo combo = (Combo)this.controlManager.getControl(ControlManager.comboSourceConfiguration);
        // The combo was filled from getConfigurations() in the same order, so the selection index
        // also indexes that list.
        ICConfigurationDescription desc = this.baseSettings.getConfigurations().get(combo.getSelectionIndex());

        this.baseSettings.setSelectedBaseConfiguration(desc);
        // The old patterns are cleared, so only the patterns enabled now are kept.
        this.baseSettings.clearPatterns();
        for (int i = 0; i < this.controlManager.getCheckLabels().length; i++)
        {
            Text text = (Text)this.controlManager.getControl(this.controlManager.getTextLabels()[i]);
            if (text.getEnabled())
            {
                String pattern = text.getText();
                // The i-th text box is paired with the i-th available pattern. The order of
                // getAvailablePatterns() must therefore follow getTextLabels(), or names get saved
                // under the wrong pattern.
                this.baseSettings.addPattern(pattern, this.baseSettings.getAvailablePatterns().get(i));
            }
        }
    }

    @Override
    protected Point getInitialSize()
    {
        // A value of -1 is SWT.DEFAULT, so the first size is the size the controls prefer, not a
        // fixed one.
        return this.getShell().computeSize(-1, -1);
    }

    @Override
    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);

        // Set of the dialog title.
        newShell.setText(Messages.CreateOptimizedConfigurationsDialog_4);
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        // Creation of the composite of full screen
        Composite composite = (Composite)super.createDialogArea(parent);

        // Setting of the layout of the composite
        GridLayout gridLayout = new GridLayout(2, false);
        // Both columns are used by the labels and groups, which span two cells. The combo sits in
        // the second column, next to its label.
        gridLayout.marginWidth = 5;
        gridLayout.marginHeight = 5;
        gridLayout.verticalSpacing = 0;
        gridLayout.horizontalSpacing = 0;
        composite.setLayout(gridLayout);

        // Creation of the control.
        this.controlManager = new ControlManager(composite, baseSettings.getProjectType());
        // The controls are created before controlUpdate() and registerListeners(), because both
        // look them up by name and cast the result.
        this.controlManager.createControls();
        // The combo and text boxes are filled before the listeners are attached, so filling them
        // does not run the change handlers.
        controlUpdate();
        // Besides adding the listeners, this sets every text box's enabled state to match its
        // check box. That overrides the state controlUpdate() just set.
        this.controlManager.registerListeners();

        // Return with the created composite .
        return composite;
    }

    @Override
    protected Control createButtonBar(Composite parent)
    {
        Control c = super.createButtonBar(parent);
        Button b = null;

        // Set the text of the OK button.
        b = getButton(IDialogConstants.OK_ID);
        // getButton returns null for a button that was not created, so each relabel is guarded.
        if (b != null)
        {
            b.setText(Messages.CreateOptimizedConfigurationsDialog_25);
        }

        // Set the text of the Cancel button.
        b = getButton(IDialogConstants.CANCEL_ID);
        if (b != null)
        {
            b.setText(Messages.CreateOptimizedConfigurationsDialog_26);
        }
        return c;
    }

    /**
     * update control.
     */
    private void controlUpdate()
    {
        List<OptimizationPattern> pattern = this.baseSettings.getAvailablePatterns();
        List<ICConfigurationDescription> config = this.baseSettings.getConfigurations();

        // Update configuration list.
        Combo combo = (Combo)this.controlManager.getControl(ControlManager.comboSourceConfiguration);
        // The list is rebuilt from getConfigurations(). setOptimizeSettings() depends on the combo
        // keeping that order.
        combo.removeAll();
        for (ICConfigurationDescription c : config)
        {
            combo.add(c.getName());
        }
        // The first configuration is the initial base. Its name is used to build the default
        // pattern names.
        combo.select(0);

        // With an empty configuration list nothing is selected, and this gives an empty name.
        String configName = combo.getText();

        // Update pattern list.
        resetNumberOfConfiguration(pattern, configName);
    }

    /**
     * Reset optimization pattern name.
     * @param pattern Optimize pattern list.
     * @param configName Configuration name.
     */
    private void resetNumberOfConfiguration(List<OptimizationPattern> pattern, String configName)
    {
        // Code size patterns come first, then speed patterns. This matches the order of the check
        // and text labels, where all size entries precede all speed entries.
        List<OptimizationPattern> narrowedPattern = OptimizationPattern.getPatterns(pattern, OptimizationPatternKind.CodeSize);
        List<OptimizationPattern> narrowedSpeedPattern = OptimizationPattern.getPatterns(pattern, OptimizationPatternKind.Speed);
        // The current check states are captured, so a box unchecked by the user stays empty after
        // the names are rebuilt.
        boolean[] isSelection = new boolean[this.controlManager.getCheckLabels().length];
        for (int i = 0; i < this.controlManager.getCheckLabels().length; i++)
        {
            Button check;
            check = (Button)this.controlManager.getControl(this.controlManager.getCheckLabels()[i]);
            isSelection[i] = check.getSelection();
        }
        narrowedPattern.addAll(narrowedSpeedPattern);

        resetPatternNames(narrowedPattern, configName, isSelection);
    }

    /**
     * Reset optimization pattern name.
     * @param pattern Optimize pattern list.
     * @param configName Configuration name.
     * @param isEnablePatterns Flag of enableing patterns.
     */
    private void resetPatternNames(List<OptimizationPattern> pattern, String configName, boolean[] isEnablePatterns)
    {
        // The list is filtered into size-then-speed order again here. Callers such as
        // onSourceConfigurationChanged pass the raw available list.
        List<OptimizationPattern> narrowedPattern = OptimizationPattern.getPatterns(pattern, OptimizationPatternKind.CodeSize);
        List<OptimizationPattern> narrowedSpeedPattern = OptimizationPattern.getPatterns(pattern, OptimizationPatternKind.Speed);
        narrowedPattern.addAll(narrowedSpeedPattern);

        // Text box i gets the i-th pattern of the size-then-speed list. For example, with three
        // size and three speed patterns on six boxes, box 3 gets the first speed pattern.
        for (int i = 0; i < this.controlManager.getTextLabels().length; i++)
        {
            Text text = (Text)this.controlManager.getControl(this.controlManager.getTextLabels()[i]);
            if (text != null)
            {
                String patternName = "";
                // A box with no pattern at its index gets an empty name, and the box is disabled.
                if (narrowedPattern.size() > i)
                {
                    patternName = narrowedPattern.get(i).getDefaultName(configName);
                }
                text.setText(isEnablePatterns[i] ? patternName : "");
                // The default name is kept on the widget even when the box is unchecked, so
                // checking it again in onCheckPattern can restore the name.
                text.setData(patternName);
                // The box is enabled only when it is checked and has a default name.
                text.setEnabled(isEnablePatterns[i] && !patternName.isEmpty());
            }
        }
    }

    /**
     * Processing when select item of base configuration list is changed.
     * @param e Event.
     */
    private void onSourceConfigurationChanged(SelectionEvent e)
    {
        Combo combo = (Combo)e.widget;
        boolean[] isSelection = new boolean[this.controlManager.getCheckLabels().length];
        for (int i = 0; i < this.controlManager.getCheckLabels().length; i++)
        {
            Button check;
            check = (Button)this.controlManager.getControl(this.controlManager.getCheckLabels()[i]);
            isSelection[i] = check.getSelection();
        }

        // All enabled names are rebuilt from the newly selected configuration. Text the user typed
        // in those boxes is lost.
        resetPatternNames(this.baseSettings.getAvailablePatterns(), combo.getText(), isSelection);
    }

    /**
     * Processing when selected value of check box has been changed.
     * @param e Event.
     */
    private void onCheckPattern(SelectionEvent e)
    {
        Button check = null;
        Text text = null;
        for (int i = 0; i < this.controlManager.getCheckLabels().length; i++)
        {
            check = (Button)this.controlManager.getControl(this.controlManager.getCheckLabels()[i]);
            // The check box that sent the event is found by identity. Its text box sits at the
            // same index in the text label list.
            if (check == e.widget)
            {
                text = (Text)this.controlManager.getControl(this.controlManager.getTextLabels()[i]);
                break;
            }
        }

        // If the event came from a check box not in the current label list, nothing changes.
        if (check == null || text == null)
        {
            return;
        }

        if (check.getSelection())
        {
            text.setEnabled(true);
            Object data = text.getData();
            // Checking a box again restores the stored default name, not the text the user typed
            // before unchecking.
            text.setText(data != null ? data.toString() : "");
        }
        else
        {
            text.setEnabled(false);
            // Unchecking clears and disables the box. That leaves the pattern out of both
            // validation and setOptimizeSettings().
            text.setText("");
        }
    }

    /**
     * Show the message to the user.
     * Null is passed to clear the message.
     * @param msg message text.
     */
    private void showMessage(String msg)
    {
            // This is shown with the information style: black text on the normal widget
            // background.
            showMessage(msg, ID_MESSAGE_INFORMATION);
    }

    /**
     * Show the message to the user.
     * Null is passed to clear the message.
     * @param msg message Text.
     * @param kind Message kind.
     */
    private void showMessage(String msg, int kind)
    {
        Label label = (Label)this.controlManager.getControl(ControlManager.labelMessage);
        if (msg == null)
        {
            label.setText("");
            // A clear resets only the background. The foreground keeps the colour of the last
            // message.
            label.setBackground(label.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
            return;
        }
        else
        {
            // Warnings are blue and errors red, both on the info background. Every other kind, the
            // question ID included, takes the default style.
            switch(kind)
            {
            case ID_MESSAGE_WARNING:
                label.setForeground(label.getDisplay().getSystemColor(SWT.COLOR_BLUE));
                label.setBackground(label.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
                break;
            case ID_MESSAGE_ERROR:
                label.setForeground(label.getDisplay().getSystemColor(SWT.COLOR_RED));
                label.setBackground(label.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
                break;
            default:
                label.setForeground(label.getDisplay().getSystemColor(SWT.COLOR_BLACK));
                label.setBackground(label.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
                break;
            }
        }
        label.setText(msg);
    }

    /**
     * Class of management of control.
     *
     */
    private class ControlManager
    {
        /** Label of base configuration name. */
        public static final String labelSourceConfiguration = "labelSourceConfiguration";

        /** List of base configuration name. */
        public static final String comboSourceConfiguration = "comboSourceConfiguration";

        /** Pattern list information of the creation. */
        public static final String labelCreatingConfigurations = "labelCreatingConfigurations";

        /** Check of the option at the setting of the codesize `Slightly Strong'" . */
        public static final String checkboxSizeSlightlyStrong = "checkboxSizeSlightlyStrong";

        /** Text box of the optional name at the setting of the codesize `Slightly Strong'" . */
        public static final String textboxSizeSlightlyStrong = "textboxSizeSlightlyStrong";

        /** Check of the option at the setting of the codesize `Strong'" . */
        public static final String checkboxSizeStrong = "checkboxSizeStrong";

        /** Text box of the optional name at the setting of the codesize `Strong'" . */
        public static final String textboxSizeStrong = "textboxSizeStrong";

        /** Check of the option at the setting of the codesize `Very Strong'" . */
        public static final String checkboxSizeVeryStrong = "checkboxSizeVeryStrong";

        /** Text box of the optional name at the setting of the codesize `Very Strong'" . */
        public static final String textboxSizeVeryStrong = "textboxSizeVeryStrong";

        /** Check of the option at the setting of the speed `Slightly Strong'" . */
        public static final String checkboxSpeedSlightlyStrong = "checkboxSpeedSlightlyStrong";

        /** Text box of the optional name at the setting of the speed `Slightly Strong'" . */
        public static final String textboxSpeedSlightlyStrong = "textboxSpeedSlightlyStrong";

        /** Check of the option at the setting of the speed `Strong'" . */
        public static final String checkboxSpeedStrong = "checkboxSpeedStrong";

        /** Text box of the optional name at the setting of the speed `Strong'" . */
        public static final String textboxSpeedStrong = "textboxSpeedStrong";

        /** Check of the option at the setting of the speed `Very Strong'" . */
        public static final String checkboxSpeedVeryStrong = "checkboxSpeedVeryStrong";

        /** Text box of the optional name at the setting of the speed `Very Strong'" . */
        public static final String textboxSpeedVeryStrong = "textboxSpeedVeryStrong";

        /** Composite of the dialog box. */
        private Composite parent;

        /** ProjectType of current projct. */
        private String projectType;

        /** Message. */
        public static final String labelMessage = "labelMessage";

        /** Group's name of codesize. */
        public static final String groupCodesizeName = "groupCodesize";

        /** Group's name of speed. */
        public static final String groupSpeedName = "groupSpeed";

        /** Group of codesize. */
        Group codeSizeGroup = null;

        /** Group of speed. */
        Group speedGroup = null;

        /** A set of control to maintain. */
        private Map <String, Control> compositeSet = new HashMap<String, Control>();

        /**
         * Constructor.
         * @param parent Parent Composite is stored.
         * @param projectType is projectType of current project.
         */
        public ControlManager(Composite parent, String projectType)
        {
            // The top-level controls and both groups are created on this composite. Check boxes
            // and text boxes go inside a group.
            this.parent = parent;
            this.projectType = projectType;
        }


        /**
         * Method of creating of all controls.
         */
        public void  createControls()
        {
            // The composite's grid places children in the order they are created. This call order
            // is therefore the on-screen order.
            getControl(labelSourceConfiguration);
            getControl(comboSourceConfiguration);
            getControl(labelCreatingConfigurations);

            getControl(groupCodesizeName);
            // Only these two project types get a speed group. For the others the speed controls
            // cannot be created, and getControl returns null for them.
            if ((projectType == "Velrator RXC") || (projectType == "Velrator CCRL"))
            {
                getControl(groupSpeedName);
            }

            if (projectType == "Velrator RXC")
            {
                // Each check box is created just before its text box. The group's two-column grid
                // then puts them side by side on one row.
                getControl(checkboxSizeSlightlyStrong);
                getControl(textboxSizeSlightlyStrong);
                getControl(checkboxSizeStrong);
                getControl(textboxSizeStrong);
                getControl(checkboxSizeVeryStrong);
                getControl(textboxSizeVeryStrong);
                getControl(checkboxSpeedSlightlyStrong);
                getControl(textboxSpeedSlightlyStrong);
                getControl(checkboxSpeedStrong);
                getControl(textboxSpeedStrong);
                getControl(checkboxSpeedVeryStrong);
                getControl(textboxSpeedVeryStrong);
            }
            else if (projectType == "Velrator CCRL")
            {
                getControl(checkboxSizeStrong);
                getControl(textboxSizeStrong);
                getControl(checkboxSpeedSlightlyStrong);
                getControl(textboxSpeedSlightlyStrong);
                getControl(checkboxSpeedStrong);
                getControl(textboxSpeedStrong);
            }
            else if ((projectType == "GNURX") || (projectType == "GNURL78"))
            {
                getControl(checkboxSizeSlightlyStrong);
                getControl(textboxSizeSlightlyStrong);
                getControl(checkboxSizeStrong);
                getControl(textboxSizeStrong);
                getControl(checkboxSizeVeryStrong);
                getControl(textboxSizeVeryStrong);
            }
            else if (projectType == "LLVM")
            {
                // For this type the rows appear Very Strong first. getCheckLabels() and
                // getTextLabels() still list them Slightly Strong first.
                getControl(checkboxSizeVeryStrong);
                getControl(textboxSizeVeryStrong);
                getControl(checkboxSizeStrong);
                getControl(textboxSizeStrong);
                getControl(checkboxSizeSlightlyStrong);
                getControl(textboxSizeSlightlyStrong);
            }
            getControl(labelMessage);
        }

        /**
         * Register the Listener.
         */
        public void registerListeners()
        {
            // Listen of the change event of the base configuration.
            Combo combo = (Combo)getControl(comboSourceConfiguration);
            // Choosing a new base configuration rebuilds the default names of the enabled pattern
            // boxes.
            combo.addSelectionListener(
                    new SelectionAdapter()
                    {
                        @Override
                        public void widgetSelected(SelectionEvent e)
                        {
                            onSourceConfigurationChanged(e);
                        }
                    });

            // Listen of the change event of the check box.
            Button check = null;
            Text text = null;
            for (int i = 0; i < getCheckLabels().length; i++)
            {
                check = (Button)getControl(getCheckLabels()[i]);
                text = (Text)getControl(getTextLabels()[i]);
                // A text box is editable only while its check box is selected.
                text.setEnabled(check.getSelection());
                check.addSelectionListener(
                        new SelectionAdapter()
                        {
                            @Override
                            public void widgetSelected(SelectionEvent e)
                            {
                                onCheckPattern(e);
                            }
                        });
            }
        }

        /**
         * Getting of the control associated with the name.
         * @param name Name of the control to get.
         * @return the obtained control.
         */
        public Control getControl(String name)
        {
            // Controls are created on first request and cached by name. Later calls return the
            // same instance, so createControls() is the only place that fixes the layout order.
            if (this.compositeSet.containsKey(name))
            {
                return this.compositeSet.get(name);
            }

            Label label = null;
            Combo comb = null;
            Text text = null;
            Button check = null;
            // Each control gets a new GridData, since SWT layout data must not be shared between
            // controls.
            GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, true);

            if (name.equals(labelSourceConfiguration))
            {
                // Creation and setting of the label of the base configuration.
                label = new Label(this.parent, SWT.LEFT);
                label.setLayoutData(gridData);
                label.setText(Messages.CreateOptimizedConfigurationsDialog_20);

                this.compositeSet.put(name, label);
                return label;
            }
            else if (name.equals(comboSourceConfiguration))
            {
                // Creation and setting of the base configuration list.
                comb = new Combo(this.parent, SWT.DROP_DOWN | SWT.READ_ONLY);
                // This indent moves the combo away from its label in the second column.
                gridData.horizontalIndent = 50;
                comb.setLayoutData(gridData);

                this.compositeSet.put(name, comb);
                return comb;
            }
            else if (name.equals(labelCreatingConfigurations))
            {
                // Creation and setting of the label of the pattern information of the creation.
                label = new Label(this.parent, SWT.LEFT);
                // The label spans both columns, so it takes a row of its own.
                gridData.horizontalSpan = 2;
                label.setLayoutData(gridData);
                label.setText(Messages.CreateOptimizedConfigurationsDialog_21);

                this.compositeSet.put(name, label);
                return label;
            }
            else if (name.equals(checkboxSizeSlightlyStrong))
            {
                // If the group does not exist yet, null is returned and nothing is cached. The
                // control can still be created once the group exists.
                if (this.codeSizeGroup == null)
                {
                    return null;
                }

                // Creation and setting of the check of the option.
                check = new Button(this.codeSizeGroup, SWT.CHECK);
                gridData.horizontalAlignment = SWT.LEFT;
                check.setLayoutData(gridData);
                check.setText(Messages.CreateOptimizedConfigurationsDialog_22);
                // Every pattern check box starts selected, so by default every pattern is offered.
                check.setSelection(true);

                this.compositeSet.put(name, check);
                return check;
            }
            else if (name.equals(textboxSizeSlightlyStrong))
            {
                if (this.codeSizeGroup == null)
                {
                    return null;
                }

                // Creation and setting of the text of the option.
                text = new Text(this.codeSizeGroup, SWT.SINGLE | SWT.BORDER);
                text.setLayoutData(gridData);

                this.compositeSet.put(name, text);
                return text;
            }
            else if (name.equals(checkboxSizeStrong))
            {
                if (this.codeSizeGroup == null)
                {
                    return null;
                }

                // Creation and setting of the check of the option.
                check = new Button(this.codeSizeGroup, SWT.CHECK);
                gridData.horizontalAlignment = SWT.LEFT;
                check.setLayoutData(gridData);
                check.setText(Messages.CreateOptimizedConfigurationsDialog_23);
                check.setSelection(true);

                this.compositeSet.put(name, check);
                return check;
            }
            else if (name.equals(textboxSizeStrong))
            {
                if (this.codeSizeGroup == null)
                {
                    return null;
                }

                // Creation and setting of the text of the option.
                text = new Text(this.codeSizeGroup, SWT.SINGLE | SWT.BORDER);
                text.setLayoutData(gridData);

                this.compositeSet.put(name, text);
                return text;
            }
            else if (name.equals(checkboxSizeVeryStrong))
            {
                if (this.codeSizeGroup == null)
                {
                    return null;
                }

                // Creation and setting of the check of the option.
                check = new Button(this.codeSizeGroup, SWT.CHECK);
                gridData.horizontalAlignment = SWT.LEFT;
                check.setLayoutData(gridData);
                check.setText(Messages.CreateOptimizedConfigurationsDialog_24);
                check.setSelection(true);

                this.compositeSet.put(name, check);
                return check;
            }
            else if (name.equals(textboxSizeVeryStrong))
            {
                if (this.codeSizeGroup == null)
                {
                    return null;
                }

                // Creation and setting of the text of the option.
                text = new Text(this.codeSizeGroup, SWT.SINGLE | SWT.BORDER);
                text.setLayoutData(gridData);

                this.compositeSet.put(name, text);
                return text;
            }
            else if (name.equals(checkboxSpeedSlightlyStrong))
            {
                if (this.speedGroup == null)
                {
                    return null;
                }

                // Creation and setting of the check of the option.
                check = new Button(this.speedGroup, SWT.CHECK);
                gridData.horizontalAlignment = SWT.LEFT;
                check.setLayoutData(gridData);
                check.setText(Messages.CreateOptimizedConfigurationsDialog_22);
                check.setSelection(true);

                this.compositeSet.put(name, check);
                return check;
            }
            else if (name.equals(textboxSpeedSlightlyStrong))
            {
                if (this.speedGroup == null)
                {
                    return null;
                }

                // Creation and setting of the text of the option.
                text = new Text(this.speedGroup, SWT.SINGLE | SWT.BORDER);
                text.setLayoutData(gridData);

                this.compositeSet.put(name, text);
                return text;
            }
            else if (name.equals(checkboxSpeedStrong))
            {
                if (this.speedGroup == null)
                {
                    return null;
                }

                // Creation and setting of the check of the option.
                check = new Button(this.speedGroup, SWT.CHECK);
                gridData.horizontalAlignment = SWT.LEFT;
                check.setLayoutData(gridData);
                check.setText(Messages.CreateOptimizedConfigurationsDialog_23);
                check.setSelection(true);

                this.compositeSet.put(name, check);
                return check;
            }
            else if (name.equals(textboxSpeedStrong))
            {
                if (this.speedGroup == null)
                {
                    return null;
                }

                // Creation and setting of the text of the option.
                text = new Text(this.speedGroup, SWT.SINGLE | SWT.BORDER);
                text.setLayoutData(gridData);

                this.compositeSet.put(name, text);
                return text;
            }
            else if (name.equals(checkboxSpeedVeryStrong))
            {
                if (this.speedGroup == null)
                {
                    return null;
                }

                // Creation and setting of the check of the option.
                check = new Button(this.speedGroup, SWT.CHECK);
                gridData.horizontalAlignment = SWT.LEFT;
                check.setLayoutData(gridData);
                check.setText(Messages.CreateOptimizedConfigurationsDialog_24);
                check.setSelection(true);

                this.compositeSet.put(name, check);
                return check;
            }
            else if (name.equals(textboxSpeedVeryStrong))
            {
                if (this.speedGroup == null)
                {
                    return null;
                }

                // Creation and setting of the text of the option.
                text = new Text(this.speedGroup, SWT.SINGLE | SWT.BORDER);
                text.setLayoutData(gridData);

                this.compositeSet.put(name, text);
                return text;
            }
            else if (name.equals(labelMessage))
            {
                // Creation and setting of the message label.
                label = new Label(this.parent, SWT.LEFT);
                gridData.horizontalSpan = 2;
                label.setLayoutData(gridData);
                label.setText("");

                this.compositeSet.put(name, label);
                return label;
            }
            else if (name.equals(groupCodesizeName))
            {
                // Creation and setting of the Group.
                this.codeSizeGroup = new Group(this.parent, SWT.LEFT);
                gridData.horizontalSpan = 2;
                // Each group spans both columns and is spaced a little from the row above. Its own
                // two-column grid holds the check and text pairs.
                gridData.verticalIndent = 5;
                this.codeSizeGroup.setLayoutData(gridData);

                // Setting of the layout of the Group.
                GridLayout gridLayout = new GridLayout(2, false);
                gridLayout.marginWidth = 5;
                gridLayout.marginHeight = 5;
                gridLayout.verticalSpacing = 0;
                gridLayout.horizontalSpacing = 0;
                this.codeSizeGroup.setLayout(gridLayout);
                this.codeSizeGroup.setText(Messages.CreateOptimizedConfigurationsDialog_27);

                this.compositeSet.put(name, this.codeSizeGroup);
                return this.codeSizeGroup;
            }
            else if (name.equals(groupSpeedName))
            {
                // Creation and setting of the Group.
                this.speedGroup = new Group(this.parent, SWT.LEFT);
                gridData.horizontalSpan = 2;
                gridData.verticalIndent = 5;
                this.speedGroup.setLayoutData(gridData);

                // Setting of the layout of the Group.
                GridLayout gridLayout = new GridLayout(2, false);
                gridLayout.marginWidth = 5;
                gridLayout.marginHeight = 5;
                gridLayout.verticalSpacing = 0;
                gridLayout.horizontalSpacing = 0;
                this.speedGroup.setLayout(gridLayout);
                this.speedGroup.setText(Messages.CreateOptimizedConfigurationsDialog_28);

                this.compositeSet.put(name, this.speedGroup);
                return this.speedGroup;
            }
            else
            {
                // Only the names defined in this class are accepted. Any other name throws an
                // exception.
                throw new IllegalArgumentException("name");
            }
        }

        /**
         * Getting of the label array of check boxes.
         * @return derived label array.
         */
        public String[] getCheckLabels()
        {
            if (projectType == "Velrator RXC")
            {
                // A new array is returned on each call. Index i here must name the check box whose
                // text box is at index i in getTextLabels(); onCheckPattern and the validation
                // loops depend on that pairing.
                return new String[] {
                        checkboxSizeSlightlyStrong,
                        checkboxSizeStrong,
                        checkboxSizeVeryStrong,
                        checkboxSpeedSlightlyStrong,
                        checkboxSpeedStrong,
                        checkboxSpeedVeryStrong
                };
            }
            else if (projectType == "Velrator CCRL")
            {
                return new String[] {
                        checkboxSizeStrong,
                        checkboxSpeedSlightlyStrong,
                        checkboxSpeedStrong
                };
            }
            else if ((projectType == "GNURX")
                    || (projectType == "GNURL78"))
            {
                return new String[] {
                        checkboxSizeSlightlyStrong,
                        checkboxSizeStrong,
                        checkboxSizeVeryStrong
                };
            }
            else if (projectType == "LLVM")
            {
                return new String[] {
                        checkboxSizeSlightlyStrong,
                        checkboxSizeStrong,
                        checkboxSizeVeryStrong
                };
            }
            // Project types not listed here get null.
            return null;
        }

        /**
         * Getting of the label array of text boxes.
         * @return derived label array.
         */
        public String[] getTextLabels()
        {
            if (projectType == "Velrator RXC")
            {
                // This list must stay parallel to getCheckLabels(), with the same length and
                // order.
                return new String[] {
                        textboxSizeSlightlyStrong,
                        textboxSizeStrong,
                        textboxSizeVeryStrong,
                        textboxSpeedSlightlyStrong,
                        textboxSpeedStrong,
                        textboxSpeedVeryStrong
                };
            }
            else if (projectType == "Velrator CCRL")
            {
                return new String[] {
                        textboxSizeStrong,
                        textboxSpeedSlightlyStrong,
                        textboxSpeedStrong
                };
            }
            else if ((projectType == "GNURX")
                    || (projectType == "GNURL78"))
            {
                return new String[] {
                        textboxSizeSlightlyStrong,
                        textboxSizeStrong,
                        textboxSizeVeryStrong
                };
            }
            else if (projectType == "LLVM")
            {
                return new String[] {
                        textboxSizeSlightlyStrong,
                        textboxSizeStrong,
                        textboxSizeVeryStrong
                };
            }
            return null;
        }
    }

}
