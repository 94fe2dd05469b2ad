/*
 * Owns the SWT side of one PinConfigurator. It builds and disposes the pin composite and a lazily
 * created package view wrapper, ties the configurator to an editor, and keeps a part listener on
 * the active workbench window. The constructor registers the configurator under the editor and
 * installs the listener, so the editor must be passed there for getPinConfiguratorInstance to find
 * it. Both views read the configurator's model wrapper. dispose tears down both views and then
 * removes the listener, and getAdapter hands the pin composite to callers asking for the
 * highlight, navigation or extraction interfaces.
 */
package com.velrator.tools.pinconfigurator.ui;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.api.internal.IPinConfiguratorUI;
import com.velrator.tools.pinconfigurator.ui.api.internal.IExtractableControl;
import com.velrator.tools.pinconfigurator.ui.api.internal.IPinHighlight;
import com.velrator.tools.pinconfigurator.ui.api.internal.IUIController;
import com.velrator.tools.pinconfigurator.ui.common.ViewUtil;
import com.velrator.tools.pinconfigurator.ui.composite.PinComposite;
import com.velrator.tools.pinconfigurator.ui.listener.EditorListener;
import com.velrator.tools.pinconfigurator.ui.util.UIOperationDelegate;
import com.velrator.tools.pinconfigurator.ui.view.top.PackageViewWrapper;

import java.nio.file.Paths;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IWorkbenchPart3;
import org.eclipse.ui.PlatformUI;

public class PinConfiguratorUI implements IPinConfiguratorUI, IAdaptable {

    private Composite parentComposite;

    private final PinConfigurator pincfg;

    private PinComposite pinComposite;

    private PackageViewWrapper packageViewWrapper;

    private IPartListener editorListener;

    private IEditorPart editor;

    /**
     * Only an IEditorPart is taken as the editor; any other object, including null, leaves the
     * editor unset and installs no listener. The working directory is set to the workspace root's
     * filesystem location in either case.
     */
    public PinConfiguratorUI(PinConfigurator pinConfigurator, Object editor, String helpContextId) {
        this.pincfg = pinConfigurator;
        if (editor instanceof IEditorPart) {
            IEditorPart e = (IEditorPart) editor;
            setEditor(e);
            addEditorListener(e, helpContextId);
        }
        pinConfigurator
            .setWorkingDirectory(Paths.get(ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString()));
    }

    /**
     * Disposing an existing composite first means a second call replaces the pin view instead of
     * leaving the old one beside the new one. The parent is kept for getParentComposite.
     */
    public void createContents(Composite parent) {
        if (pinComposite != null) {
            pinComposite.dispose();
        }

        pinComposite = new PinComposite(pincfg.getModelWrapper());
        pinComposite.createContents(parent);
        parentComposite = parent;
    }

    public PinComposite getPinComposite() {
        return pinComposite;
    }

    public Object getParentComposite() {
        return parentComposite;
    }

    /**
     * The wrapper is built on the first request and reused afterwards, so the facade and
     * updateCategoryViews share one wrapper.
     */
    public PackageViewWrapper getPackageViewWrapper() {
        if (packageViewWrapper == null) {
            packageViewWrapper = new PackageViewWrapper(this.pincfg.getModelWrapper());
        }
        return packageViewWrapper;
    }

    public boolean isPinCompositeCreated() {
        if (pinComposite != null && !pinComposite.isDisposed()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isPackageViewCreated() {
        if (packageViewWrapper != null && !packageViewWrapper.isDisposed()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isUICreated() {
        return isPinCompositeCreated() || isPackageViewCreated();
    }

    /**
     * A null editor does nothing. The part service is fetched through the delegate, but the
     * listener is added asynchronously, so it is not yet in place when this method returns. The
     * help context id is stored as a part property on the editor, where getHelpContextId and
     * PinConfiguratorUIFacade.createPackageViewContents read it back under the same key.
     */
    public void addEditorListener(IEditorPart editor, String helpContextId) {
        if (editor != null) {
            UIOperationDelegate delegator = UIOperationDelegate.createInstance();
            editorListener = new EditorListener(pincfg);
            IPartService service = delegator
                .get(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPartService());
            delegator.asyncExec(() -> service.addPartListener(editorListener));
            if (editor instanceof IWorkbenchPart3) {
                ((IWorkbenchPart3) editor).setPartProperty(
                    "com.velrator.tools.pinconfigurator.mcuPackageView.helpContext", helpContextId);
            }
        }
    }

    /**
     * Removal is also asynchronous, and if no listener was ever installed nothing happens.
     */
    public void removeEditorListener() {
        if (editorListener != null) {
            UIOperationDelegate delegator = UIOperationDelegate.createInstance();
            IPartService service = delegator
                .get(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPartService());
            delegator.asyncExec(() -> service.removePartListener(editorListener));
        }
    }

    public IEditorPart getEditor() {
        return this.editor;
    }

    /**
     * A null editor clears the field without touching the editor registry. Otherwise the
     * configurator is registered under the editor so that getPinConfiguratorInstance can find it.
     */
    public void setEditor(IEditorPart editor) {
        this.editor = editor;
        if (editor != null) {
        	PinConfigurator.putForEditor(editor, pincfg);
        }
    }

    /**
     * This acts only when old is a Composite. Each deferred task looks the configurator up again
     * by key, so the work applies to whatever instance holds the key when the task runs. With
     * rebuild, that instance's pin view is created in the old composite only if it has none, and
     * the extracted pin number view then gets focus. Without rebuild, the latest instance's pin
     * view is refreshed, but only when configurations exist and this object has a pin composite.
     */
    public void recreateAfterMigrate(Object key, Object old, boolean rebuild, boolean isConfigsEmpty) {
        if (old instanceof Composite) {
            final Composite oldComposite = (Composite) old;

            if (rebuild) {
                Display.getDefault().asyncExec(() -> {
                    PinConfigurator latestInstance = PinConfigurator.getInstance(key);
                    if (latestInstance != null
                        && !latestInstance.getUIInstance().isPinCompositeCreated()) {
                        ((PinConfiguratorUI) latestInstance.getUIInstance()).createContents(oldComposite);
                        ViewUtil.setFocus(
                            "com.velrator.tools.pinconfigurator.ui.view.PinNumExtractedView");
                    }
                });
            } else if (!isConfigsEmpty && pinComposite != null) {
                Display.getDefault().asyncExec(() -> {
                    PinConfigurator latestInstance = PinConfigurator.getInstance(key);
                    if (latestInstance != null
                        && ((PinConfiguratorUI) latestInstance.getUIInstance()).getPinComposite() != null) {
                        ((PinConfiguratorUI) latestInstance.getUIInstance()).getPinComposite().refresh();
                    }
                });
            }
        } 
    }

    public String getHelpContextId() {
        String helpContextId = null;

        if (editor instanceof IWorkbenchPart3) {
            IWorkbenchPart3 editorPart = (IWorkbenchPart3) editor;
            helpContextId = editorPart
                .getPartProperty("com.velrator.tools.pinconfigurator.mcuPackageView.helpContext");
        }
        return helpContextId;
    }

    public static PinConfigurator getPinConfiguratorInstance(IEditorPart editor) {
        return PinConfigurator.getForEditor(editor);
    }

    public void removePinConfiguratorInstance() {
    	PinConfigurator.removeForEditor(editor);
    }

    public boolean isEditor(Object key) {
        if (key instanceof IEditorPart) {
            return true;
        } else {
            return false;
        }
    }

    public void showBusyWhile(Runnable runnable) {
        BusyIndicator.showWhile(null, runnable);
    }

    public void dispose() {
        if (pinComposite != null) {
            pinComposite.dispose();
        }
        if (packageViewWrapper != null) {
            packageViewWrapper.dispose();
        }
        removeEditorListener();
    }

    /**
     * The three UI interfaces get the pin composite and any other type gets null. Class.cast
     * passes null through, so the result is null before createContents has run.
     */
    @Override
    public <T> T getAdapter(Class<T> adapter) {
        if (adapter == IUIController.class || adapter == IPinHighlight.class
            || adapter == IExtractableControl.class) {
            return adapter.cast(pinComposite);
        }
        return null;
    }

    public void navigateToFunctionalPin(String pinId) {
        pinComposite.navigateToFunctionalPin(pinId);
    }

    public void updateCategoryViews() {
        // Through the lazy getter: a wrapper whose view was never created does nothing.
        getPackageViewWrapper().updateCategoryViews();
    }
}
