/*
 * Supplies quick fixes for a marker by finding the editor already open on the marker's file and
 * binding three QuickFixResolution options to it. Matching compares the workspace file of each
 * editor's FileEditorInput with the marker's file.
 */
package com.velrator.tools.pinconfigurator.ui.problem.handler;

import com.velrator.tools.pinconfigurator.ui.util.PinConfiguratorUIUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.IMarkerResolutionGenerator;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

/**
 *
 * Handler for quick fix
 */
public class QuickFixHandler implements IMarkerResolutionGenerator {

  @Override
  public IMarkerResolution[] getResolutions(IMarker marker) {
    IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
    IFile file = root.getFile(marker.getResource().getFullPath());
    IEditorPart editor = null;
    // Editor inputs can throw PartInitException, which is a CoreException. Any such failure yields
    // no resolutions rather than a partial list.
    try {
      for (IEditorReference edtRef : page.getEditorReferences()) {
        if (edtRef.getEditorInput().getAdapter(FileEditorInput.class) != null && //
            edtRef.getEditorInput().getAdapter(FileEditorInput.class).getFile().equals(file)) {
          // getEditor(false) does not restore a lazily created editor, so a tab that was never
          // activated counts as not found.
          editor = edtRef.getEditor(false);
          break;
        }
      }
    } catch (CoreException e) {
      PinConfiguratorUIUtil.logException(e);
      return new IMarkerResolution[0];
    }
    if (editor == null) {
      // An empty array offers no quick fix when no open, instantiated editor shows this file.
      return new IMarkerResolution[0];
    }
    // All three resolutions share the same editor, which they later use to reach the configurator
    // model.
    return new IMarkerResolution[] {new QuickFixResolution(QuickFixResolution.ResolutionType.SUPPRESS_CURRENT, editor),
        new QuickFixResolution(QuickFixResolution.ResolutionType.SUPPRESS_ALL, editor),
        new QuickFixResolution(QuickFixResolution.ResolutionType.MANAGE_WARNING, editor)};
  }
}
