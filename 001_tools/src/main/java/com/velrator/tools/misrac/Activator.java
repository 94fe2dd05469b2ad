package com.velrator.tools.misrac;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.statushandlers.StatusManager;
import org.eclipse.ui.texteditor.ITextEditor;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
@SuppressWarnings("all")
public class Activator extends AbstractUIPlugin {
    public static final String PLUGIN_ID = "com.velrator.tools.misrac"; /* The plug-in ID */

    /**
     * Set only between start and stop and null otherwise, so getDefault, getId and the log methods
     * built on them fail outside that window.
     */
    private static Activator plugin; /* The shared instance */

    public static IWorkbenchWindow getActiveWorkbenchWindow() {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    }

    public static Activator getDefault() {
        return plugin;
    }

    public static ITextEditor getEditor() {
        // The cast fails with ClassCastException when the active editor is not a text editor; when
        // no editor is open the result is null. The active window is null off the UI thread, which
        // makes this call fail.
        return (ITextEditor) Activator.getActiveWorkbenchWindow().getActivePage().getActiveEditor();
    }

    /**
     * Return the symbolic name from the Bundle
     *
     * @return the symbolic name from the Bundle
     */
    public static String getId() {
        return getDefault().getBundle().getSymbolicName();
    }

    public static ImageDescriptor getImageDescriptor(String path) {
        return AbstractUIPlugin.imageDescriptorFromPlugin(Activator.PLUGIN_ID, path);
    }

    /**
     * Return the shell
     *
     * @return the Shell object
     */
    public static Shell getShell() {
        return Activator.getActiveWorkbenchWindow().getShell();
    }

    /**
     * Log the message to the plugin log for this plugin
     *
     * @param statusCode
     *            an int that identify the severity of the problem
     * @param statusType
     *            an int that identify the type of the problem
     * @param message
     *            a String that is informative only in English and not suitable for display
     * @param exception
     *            a Throwable
     */
    public static void log(int statusCode, int statusType, String message, Throwable exception) {
        // The status takes the bundle's symbolic name as its plug-in ID and always uses code 1, so
        // the plug-in must be started.
        IStatus status = new Status(statusCode, Activator.getId(), 1, message, exception);

        StatusManager.getManager().handle(status, statusType);
    }

    /**
     * Logs an error against the receiver.
     *
     * @param message
     *            the message to be logged
     * @param exception
     *            the exception to be logged
     */
    public static void logError(String message, Throwable exception) {
        log(IStatus.ERROR, StatusManager.LOG, message, exception);
    }

    /**
     * Log the BuildException to the plugin log for this plugin
     *
     * @param exception
     *            the exception to be logged
     */
    public static void logException(BuildException exception) {
        // Only the exception's message goes into the status; the exception is not attached, so no
        // stack trace is logged.
        getDefault().getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, exception.getMessage()));
    }

    /**
     * Logs an information against the receiver.
     *
     * @param message
     *            the message to be logged
     */
    public static void logInfo(String message) {
        logInfo(message, null);
    }

    /**
     * Logs an information against the receiver.
     *
     * @param message
     *            the message to be logged
     * @param exception
     *            a Throwable
     */
    public static void logInfo(String message, Throwable exception) {
        log(IStatus.INFO, StatusManager.LOG, message, exception);
    }

    /**
     * Logs a warning against the receiver.
     *
     * @param message
     *            the message to be logged
     */
    public static void logWarning(String message) {
        logWarning(message, null);
    }

    /**
     * Logs a warning against the receiver.
     *
     * @param message
     *            the message to be logged
     * @param exception
     *            a Throwable
     */
    public static void logWarning(String message, Throwable exception) {
        log(IStatus.WARNING, StatusManager.LOG, message, exception);
    }

    public static void showError(String message, Throwable exception) {
        // Adding SHOW both logs the status and lets the status handler show it to the user, unlike
        // the log-only variants.
        log(IStatus.ERROR, StatusManager.LOG | StatusManager.SHOW, message, exception);
    }

    /** The constructor */
    public Activator() {
    }

    /**
     * This method is called upon plug-in activation
     */
    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // The instance is published only after the base class has started; stop reverses this
        // order and clears it before the base class stops.
        plugin = this;
    }

    /**
     * This method is called when the plug-in is stopped
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }
}
