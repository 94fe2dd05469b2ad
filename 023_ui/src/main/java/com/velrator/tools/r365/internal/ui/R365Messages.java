/*
 * Holds the localized strings for the sign-in dialogs, workspace list, toolbar and update popup as
 * public static fields. The static initializer fills these fields from a properties bundle when
 * the class loads. Callers read the fields directly and never create an instance.
 */
package com.velrator.tools.r365.internal.ui;

import org.eclipse.osgi.util.NLS;

@SuppressWarnings("java:S100")
public class R365Messages extends NLS {
    /**
     * Resolves to com.velrator.tools.r365.internal.ui.r365messages, so NLS looks for
     * r365messages*.properties files in this package.
     */
    private static final String BUNDLE_NAME = R365Messages.class.getPackageName() + ".r365messages";

    /**
     * Each field name must match a key in the bundle exactly; NLS fills any unmatched field with a
     * missing-message placeholder instead of failing.
     */
    public static String r365UpdatesPopup_ClickToReview;

    public static String r365UpdatesPopup_UpdatesAvailableTitle;

    public static String noActiveWorkspace;

    public static String notConnected;

    public static String r365CommingSoonDialog_Velrator365CommingSoon;
    public static String r365CommingSoonDialog_WhatIsVelrator365;

    public static String signInDialog_Register;

    public static String signInDialog_SignIn;

    public static String signInDialog_SignInOrRegister;

    public static String signInDialog_FailToOpenRegisterLink;

    public static String signInSsoDialog_FailToSignInWithSSO;

    public static String signInSsoDialog_LoginProgressMessage;

    public static String signInSsoDialog_SignIn;

    public static String signInSsoDialog_SignInUsingVelrator365;

    public static String toolBarControl_FailToSignOut;

    public static String toolBarControl_DefaultWorkspaceDetected_Message;
    public static String toolBarControl_DefaultWorkspaceDetected_No;
    public static String toolBarControl_DefaultWorkspaceDetected_Title;
    public static String toolBarControl_DefaultWorkspaceDetected_Yes;

    public static String toolTip_ActiveWorkspace;

    public static String workspaceListDialog_ActiveR365Workspace;
    public static String workspaceListDialog_ActiveR365WorkspaceToolTip;
    public static String workspaceListDialog_NoAvailableWorkspace;
    public static String workspaceListDialog_RefreshWorkspace;
    public static String workspaceListDialog_RefreshWorkspaceToolTip;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, R365Messages.class);
    }

    private R365Messages() {
    }
}
