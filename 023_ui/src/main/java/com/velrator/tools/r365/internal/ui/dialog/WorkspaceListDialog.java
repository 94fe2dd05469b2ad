/*
 * Shows a popup dialog, placed under a given anchor control, that lists workspaces by name with a
 * check mark on the active one, followed by rows to open the active workspace, refresh, and sign
 * out. Each row is a three-column composite holding an icon, a text label and a trailing label.
 * setupMouseHandlers gives all controls of a row one shared hover colouring and one click action.
 * Clicking a row runs the caller-supplied callback for it and then closes the dialog, and the
 * shell also closes when it loses activation. Images are loaded at the start of createDialogArea,
 * so every row builder must run after that point.
 */
package com.velrator.tools.r365.internal.ui.dialog;

import com.velrator.tools.r365.internal.ui.R365Messages;
import com.velrator.tools.r365.internal.ui.common.R365ImageRegistry;
import com.velrator.tools.r365.model.IR365Workspace;
import com.velrator.tools.r365.service.IR365Service;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.eclipse.core.runtime.ServiceCaller;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class WorkspaceListDialog extends Dialog {

    /**
     * The anchor whose bounds, converted to display coordinates through its parent, decide where
     * the shell appears.
     */
    private final Control parentControl;
    private final List<IR365Workspace> workspaces;
    private final Runnable onLogout;
    private final Runnable onRefresh;
    private final Consumer<IR365Workspace> onWorkspaceSelect;
    /**
     * Receives the URL built by getActiveWorkspaceUrl, which is null when the service reports no
     * solution picker URL.
     */
    private final Consumer<String> activeWs;
    /**
     * Not final because clicking a different workspace row replaces it; rows are matched to it by
     * getId, not by identity.
     */
    private IR365Workspace activeWorkspace;
    /**
     * These images stay null until createDialogArea loads them from the shared registry.
     */
    private Image workspaceImage;
    private Image activeImage;
    private Image signOutImage;
    private Image refreshImage;

    public WorkspaceListDialog(Shell parentShell, Control parentControl, List<IR365Workspace> workspaces, IR365Workspace activeWorkspace,
            Runnable onLogout, Consumer<IR365Workspace> onWorkspaceSelect, Runnable onRefresh, Consumer<String> activeWs) {
        super(parentShell);
        this.parentControl = parentControl;
        // The caller's list is sorted by name in place and then copied unmodifiably, so rows
        // appear alphabetically and later changes to the caller's list do not reach the dialog.
        workspaces.sort(Comparator.comparing(IR365Workspace::getName));
        this.workspaces = List.copyOf(workspaces);
        this.activeWorkspace = activeWorkspace;
        this.onLogout = onLogout;
        this.onWorkspaceSelect = onWorkspaceSelect;
        this.onRefresh = onRefresh;
        this.activeWs = activeWs;
        // Raw style bits replace the shell style the JFace Dialog would otherwise use.
        setShellStyle(16392);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // The superclass supplies the container; its layout and background are replaced so the
        // white popup look covers the whole area.
        Composite container = (Composite) super.createDialogArea(parent);
        container.setLayout(new GridLayout(1, false));
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        container.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));

        // Main content area
        Composite mainArea = new Composite(container, SWT.BORDER);
        mainArea.setLayout(new GridLayout(1, false));
        mainArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        mainArea.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));

        // Load images
        workspaceImage = R365ImageRegistry.getInstance().getImage("icons/workspace.svg");
        activeImage = R365ImageRegistry.getInstance().getImage("icons/accept_10x7.png");
        signOutImage = R365ImageRegistry.getInstance().getImage("icons/arrow_right_from_square_bracket_16x16.png");
        refreshImage = R365ImageRegistry.getInstance().getImage("icons/refresh.svg");

        // The list is iterated in sorted order, and each entry is built without its own trailing
        // separator.
        for (IR365Workspace element : workspaces) {
            // Populate workspaces
            createWorkspaceEntry(mainArea, element, false);
        }

        // Show message if no workspaces available
        if (workspaces.isEmpty()) {
            Label noWorkspace = new Label(mainArea, SWT.NONE);
            noWorkspace.setText(R365Messages.workspaceListDialog_NoAvailableWorkspace);
            noWorkspace.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            noWorkspace.setBackground(mainArea.getBackground());
            noWorkspace.setForeground(mainArea.getForeground());
        }

        Label workspaceSeparator = new Label(mainArea, SWT.HORIZONTAL | SWT.SEPARATOR);
        GridData workSeparatorLayoutData = new GridData(GridData.FILL_HORIZONTAL);
        workSeparatorLayoutData.verticalIndent = 2;
        workspaceSeparator.setLayoutData(workSeparatorLayoutData);

        // Row order below the list is open-workspace, refresh, a separator, then sign-out.
        createWorkspaceLink(mainArea);
        createRefreshEntry(mainArea);

        Label logoutSeparator = new Label(mainArea, SWT.HORIZONTAL | SWT.SEPARATOR);
        GridData separatorLayoutData = new GridData(GridData.FILL_HORIZONTAL);
        separatorLayoutData.verticalIndent = 2;
        logoutSeparator.setLayoutData(separatorLayoutData);

        // Add logout entry
        createLogoutEntry(mainArea);

        return container;
    }

    private void createRefreshEntry(Composite parent) {
        Composite comp = createEntryComposite(parent);

        Label iconLabel = new Label(comp, SWT.NONE);
        iconLabel.setImage(refreshImage);
        iconLabel.setBackground(parent.getBackground());

        // Add description label
        Label refreshWs = new Label(comp, SWT.NONE);
        refreshWs.setText(R365Messages.workspaceListDialog_RefreshWorkspace);
        refreshWs.setToolTipText(R365Messages.workspaceListDialog_RefreshWorkspaceToolTip);
        refreshWs.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        refreshWs.setBackground(parent.getBackground());
        refreshWs.setForeground(parent.getForeground());
        
        // The extra empty label fills the third grid column so this row lines up with workspace
        // rows, and it is in the array so hovering that blank area also highlights the row.
        Control[] controls = new Control[] { comp, iconLabel, refreshWs, new Label(comp, SWT.NONE) };
        setupMouseHandlers(controls, () -> {
            onRefresh.run();
            close();
        });
    }

    private void createWorkspaceLink(Composite parent) {
        Composite comp = createEntryComposite(parent);

        Label iconLabel = new Label(comp, SWT.NONE);
        iconLabel.setImage(workspaceImage);
        iconLabel.setBackground(parent.getBackground());

        // Add link label that opens the active workspace
        Label activeWorkspace = new Label(comp, SWT.NONE);
        activeWorkspace.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, true, false));
        activeWorkspace.setText(R365Messages.workspaceListDialog_ActiveR365Workspace);
        activeWorkspace.setToolTipText(R365Messages.workspaceListDialog_ActiveR365WorkspaceToolTip);
        activeWorkspace.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        
        Control[] controls = new Control[] { comp, iconLabel, activeWorkspace, new Label(comp, SWT.NONE) };
        setupMouseHandlers(controls, () -> {

            // The URL is looked up at click time rather than when the row is built, so it reflects
            // the service's state at that moment.
            String urlString = getActiveWorkspaceUrl();

            activeWs.accept(urlString);

            close();
        });

    }

    /**
     * ServiceCaller.callOnce looks up the IR365Service and hands it to retVal::set within the
     * call, and the AtomicReference carries it out of the lambda. For example, a picker URL of
     * base becomes base + "/scaffolding?OpenWorkspace=true", and an empty Optional yields null.
     */
    private String getActiveWorkspaceUrl() {
        AtomicReference<IR365Service> retVal = new AtomicReference<>();
        ServiceCaller.callOnce(this.getClass(), IR365Service.class, retVal::set);
        return retVal.get().getSolutionPickerUrl()
                    .map(url -> url + "/scaffolding?OpenWorkspace=true")
                    .orElse(null);
    }

    private void createWorkspaceEntry(Composite parent, IR365Workspace workspace, boolean addSeparator) {
        if (workspace == null) {
            return;
        }

        // Main entry composite with padding
        Composite entryComp = createEntryComposite(parent);

        Label iconLabel = new Label(entryComp, SWT.NONE);
        iconLabel.setImage(workspaceImage);
        iconLabel.setBackground(parent.getBackground());

        // Add workspace name label
        Label nameLabel = new Label(entryComp, SWT.NONE);
        nameLabel.setText(workspace.getName());
        nameLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        nameLabel.setBackground(parent.getBackground());
        nameLabel.setForeground(parent.getForeground());

        // The check mark is decided when the row is built, by comparing ids with the workspace
        // passed to the constructor.
        boolean isActive = activeWorkspace != null && workspace.getId().equals(activeWorkspace.getId());
        Label activeLabel = new Label(entryComp, SWT.NONE);
        if (isActive) {
            activeLabel.setImage(activeImage);
        }
        activeLabel.setBackground(parent.getBackground());

        // Select the workspace on click
        Control[] controls = new Control[] { entryComp, iconLabel, nameLabel, activeLabel };
        setupMouseHandlers(controls, () -> {

            // Clicking the workspace that is already active skips the callback and the icon swap,
            // but the dialog still closes.
            if (activeWorkspace == null || !workspace.getId().equals(activeWorkspace.getId())) {
                this.activeWorkspace = workspace;
                // Clearing every check mark first ensures only the clicked row shows it
                // afterwards.
                removeActiveWsIcon(parent);
                activeLabel.setImage(activeImage);
                onWorkspaceSelect.accept(workspace);
            }
            // Relayout is needed because label image sizes changed in this row and in others.
            parent.layout(true, true);
            close();
        });

        // Add separator if needed
        if (addSeparator) {
            Label separator = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
            GridData separatorLayoutData = new GridData(GridData.FILL_HORIZONTAL);
            separatorLayoutData.verticalIndent = 2;
            separator.setLayoutData(separatorLayoutData);
        }
    }

    /**
     * Every row uses this three-column grid with 5-pixel margins, and its background is copied
     * from the parent so rows blend in until hovered.
     */
    private Composite createEntryComposite(Composite parent) {
        Composite entryComp = new Composite(parent, SWT.NONE);
        GridLayout entryLayout = new GridLayout(3, false);
        entryLayout.marginHeight = 5;
        entryLayout.marginWidth = 5;
        entryComp.setLayout(entryLayout);
        entryComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        entryComp.setBackground(parent.getBackground());
        return entryComp;
    }

    /**
     * All listeners share one controls array, so entering or leaving any single control recolours
     * the whole row, and a press on any of them fires the same action.
     */
    private void setupMouseHandlers(Control[] controls, Runnable onClick) {
        for (Control control : controls) {
            // Mouse enter/exit for color changes
            control.addListener(SWT.MouseEnter, e -> updateControlColors(controls, true));
            control.addListener(SWT.MouseExit, e -> updateControlColors(controls, false));

            // Mouse down to trigger action
            control.addListener(SWT.MouseDown, e -> onClick.run());

            // Set cursor
            control.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));
        }
    }

    private void updateControlColors(Control[] controls, boolean isHovered) {
        Display display = Display.getDefault();
        // controls[0] is the row composite, so its parent is the main area, and un-hovering
        // restores that area's colours.
        Color bgColor = isHovered ? display.getSystemColor(SWT.COLOR_LIST_SELECTION) : controls[0].getParent().getBackground();
        Color fgColor = isHovered ? display.getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT) : controls[0].getParent().getForeground();

        for (Control control : controls) {
            control.setBackground(bgColor);
            // Only labels take the foreground colour, because the row composite has no text.
            if (control instanceof Label) {
                control.setForeground(fgColor);
            }
        }
    }

    private void createLogoutEntry(Composite parent) {
        // Main entry composite with padding
        Composite entryComp = createEntryComposite(parent);

        Label iconLabel = new Label(entryComp, SWT.NONE);
        iconLabel.setImage(signOutImage);
        iconLabel.setBackground(parent.getBackground());

        // Add sign out label
        Label nameLabel = new Label(entryComp, SWT.NONE);
        // The NON-NLS marker keeps externalisation tools from flagging this literal.
        nameLabel.setText("Sign Out"); //$NON-NLS-1$
        nameLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        nameLabel.setBackground(parent.getBackground());
        nameLabel.setForeground(parent.getForeground());

         // Add empty label to maintain layout
         Label emptyLabel = new Label(entryComp, SWT.NONE);
         emptyLabel.setBackground(parent.getBackground());

        Control[] controls = new Control[] { entryComp, iconLabel, nameLabel, emptyLabel }; 
        setupMouseHandlers(controls, () -> {
            onLogout.run();
            close();
        });

    }

    @Override
    protected Point getInitialLocation(Point initialSize) {
        Rectangle itemBounds = parentControl.getBounds();
        Point itemLocation = parentControl.getParent().toDisplay(itemBounds.x, itemBounds.y);

        // Right align the dialog with the item
        int dialogX = itemLocation.x + itemBounds.width - initialSize.x;
        return new Point(dialogX, itemLocation.y + itemBounds.height);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setData(false);

        // Close when the shell is deactivated
        newShell.addListener(SWT.Deactivate, e -> {
            close();
        });

        // Position the shell
        Rectangle itemBounds = parentControl.getBounds();
        Point itemLocation = parentControl.getParent().toDisplay(itemBounds.x, itemBounds.y);
        newShell.setLocation(itemLocation.x, itemLocation.y + itemBounds.height);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Hide the button bar completely by excluding it from layout
        ((GridData) parent.getLayoutData()).exclude = true;
        parent.setVisible(false);
    }

    /**
     * Scans only one level of child composites and clears a label image only when it equals
     * activeImage, so workspace, refresh and sign-out icons are left untouched.
     */
    private void removeActiveWsIcon (Composite parent) {
        for (Control child : parent.getChildren()) {
            if (child instanceof Composite) {
                Composite comp = (Composite) child;
                for (Control innerChild : comp.getChildren()) {
                    if (innerChild instanceof Label) {
                        Label label = (Label) innerChild;
                        if (activeImage.equals(label.getImage())) {
                            label.setImage(null);
                        }
                    }
                }
            }
        }
    }
}
