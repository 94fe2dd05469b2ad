/*
 * Runs an external MISRA C checker on C and C++ sources and shows its findings as markers. As a
 * workbench part listener, it acts only when an editor is opened. For a C editor it resolves the
 * edited resource, registers a save listener for some toolchains, and requests a check. A check
 * goes ahead only for supported toolchains and listed file extensions. It runs in a background job
 * that loads project settings, builds the command line, clears old markers, runs the checker in
 * the project folder, collects violations from its error stream, and reports them as markers and,
 * if configured, to a file.
 */
package com.velrator.tools.misrac.properties;

import com.velrator.tools.misra.utilities.VelratorMisraUtilities;
import com.velrator.tools.misrac.Activator;
import com.velrator.tools.misrac.FileUtils;
import com.velrator.tools.misrac.Messages;
import com.velrator.tools.misrac.Violation;
import com.velrator.tools.misrac.controllers.MisraCSettingController;
import com.velrator.tools.misrac.controllers.SettingOptionBuilder;
import com.velrator.tools.ouput.IMisraCWriter;
import com.velrator.tools.ouput.MisraCWriter;
import com.velrator.tools.ouput.StreamDelay;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.cdt.ui.ICEditor;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.texteditor.ITextEditor;

public class MisraCRuleCheck implements IPartListener2 {


	/**
	 * These are matched against the lower-cased file name. ".hpp" is not in the list, so headers
	 * with that extension are never checked.
	 */
	private static final String[] VALID_EXTENSIONS = {
		".cpp", ".cxx", ".c++", ".cc", ".cp", ".c", ".txx", ".h"
	};

	public void executeCheckMisraC(IResource resource, boolean isResourceChange){
		if(resource == null || !shouldCheck(resource.getName())) {
			return;
		}

		Job misraCReporterJob = new Job("Misra C Reporter") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				processResource(resource, isResourceChange);
				return Status.OK_STATUS;
			}
		};

		// A system job is hidden from progress views. Using the resource as the scheduling rule
		// keeps two checks of the same file from running at once.
		misraCReporterJob.setSystem(true);
		misraCReporterJob.setRule(resource);
		misraCReporterJob.schedule();
	}

	private void processResource(IResource resource, boolean isResourceChange){
			IProject project = resource.getProject();
		// Inaccessible projects are skipped silently, and any failure during the check is only
		// logged.
		if (project.isAccessible()) {
			try {
				SettingOptionBuilder options = MisraCSettingController.getInstance().getSettings(project);
				// With rule checking off, nothing happens at all, not even clearing old markers.
				if (options.isMisraCRuleCheck()) {
					File projectFolder = project.getLocation().toFile();
					File absoluteFile = resource.getLocation().toFile();
					String fileName = getCheckedFileName(projectFolder, absoluteFile);
					List<String> arguments = createArgumentsBaseOnFileName(project,fileName);
					// Old markers are removed before the checker runs. If the argument list comes
					// back empty, the file ends up with no markers.
					deleteMarkers(resource);
					List<Violation> violations = getViolationListByExecuteInternal(arguments, resource, projectFolder);
					reportViolationList(project, options, absoluteFile, violations);
				}
			} catch (Exception e) {
				Activator.logError(e.toString(), e);
			}
		}
	}

	private String getCheckedFileName(File projectFolder, File absoluteFile) {
		String fileName = FileUtils.relativizeFile(projectFolder, absoluteFile);
		// Falls back to the absolute path when relativizeFile gives an empty name.
		if (fileName.isEmpty() && absoluteFile!=null) {
			fileName = absoluteFile.getPath();
		}

		return fileName;
	}

	private List<String> createArgumentsBaseOnFileName(IProject project,String fileName) throws CoreException{
		List<String> args = MisraCSettingController.getInstance().getArguments(project);

		// With no configured arguments, the file name is not appended, and the null or empty list
		// makes the process run return no violations.
		if (args != null && !args.isEmpty()) {
			// The file to check is passed as the last argument
			args.add(fileName);
		}

		return args;
	}

	private void reportViolationList(IProject project,SettingOptionBuilder options,File sourceFile,List<Violation> violations){
		if (violations != null) {
			MisraCReporter.getInstance().reportViolation(violations);

			// Markers are always reported. A report file is written only when the save choice
			// differs, ignoring case, from the no-save label.
			String kind = options.getSaveToFile();
			if (kind != null) {
				if (!kind.equalsIgnoreCase(Messages.MisraCPropertyPage_NoSave)) {
					String format = options.getOutputFormat();
					IMisraCWriter writer = new MisraCWriter(kind, format, project);
					writer.setFileNeedToCheck(sourceFile.getName());
					writer.reportViolationToFile(violations, sourceFile);
				}
			}
		}
	}

	private boolean isCEditor(IWorkbenchPart part) {
		// instanceof is false for null, so a part that getPart could not supply is ignored.
		if(part instanceof ICEditor && part instanceof ITextEditor) {
			return true;
		}
		return false;
	}

	@Override
	public void partActivated(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partBroughtToTop(IWorkbenchPartReference partRef) {
	}


	@Override
	public void partClosed(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partDeactivated(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partOpened(IWorkbenchPartReference partRef) {
		// Passing false avoids restoring a part that has not been created yet.
		IWorkbenchPart part = partRef.getPart(false);
		if (isCEditor(part)) {
			ITextEditor editor = (ITextEditor) part;
			IResource resource = getEditorResource(editor);

			if(VelratorMisraUtilities.getInstance().isVelratorCCRXorCCRLToolchain(resource)
					|| VelratorMisraUtilities.getInstance().isVelratorCCRHToolchain(resource)
					){
				// Re-check whenever the editor is saved
				editor.addPropertyListener((obj, propId) -> {
					// The dirty property fires on every dirty-state change, so the check runs only
					// when the editor becomes clean. The resource is looked up again at that
					// moment.
					if(propId == ITextEditor.PROP_DIRTY && !editor.isDirty()) {
						renewMisraC(getEditorResource(editor), true);
					}
				});
			}
			// This runs for every opened C editor. renewMisraC then decides by toolchain whether
			// to run a check or only clear markers.
			renewMisraC(resource, false);
		}
	}

	private void deleteMarkers(IResource resource) {
		
		if (resource != null) {
			try {
				MisraCReporter.getInstance().deleteMarkers(resource, true);
			} catch (CoreException e) {
				Activator.logError(e.getMessage(), e);
			}
		}


	}

	@Override
	public void partVisible(IWorkbenchPartReference partRef) {
	}

	@Override
	public void partInputChanged(IWorkbenchPartReference partRef) {
	}

	private List<Violation> getViolationListByExecuteInternal(List<String> arguments,IResource resource,File projectFolder) throws IOException,InterruptedException{

		if (arguments == null || arguments.isEmpty()) {
			return new ArrayList<>();
		}

		String[] args = arguments.toArray(new String[0]);
		// stdout is not used; it is discarded so the child never blocks on a full pipe.
		Process proc = new ProcessBuilder(args).directory(projectFolder)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();

		// StreamDelay reads the error stream and is started before waiting, so the stream is
		// drained while the child runs. Calling join after waitFor ensures all output is parsed
		// before getViolations is read.
		StreamDelay streamDelay = new StreamDelay(proc.getErrorStream(), resource);
		streamDelay.start();
		proc.waitFor();
		streamDelay.join();

		return streamDelay.getViolations();
	}

	public boolean shouldCheck(String filename) {

		for (String vaildExtension : VALID_EXTENSIONS) {

			// Locale.ENGLISH keeps lower-casing independent of the default locale. For example,
			// "Main.C" becomes "main.c" and matches ".c".
			if (filename.toLowerCase(Locale.ENGLISH).endsWith(vaildExtension)) {
				return true;
			}
		}
		return false;

	}

	private void renewMisraC(IResource resource, boolean isResourceChanged) {
		if (resource != null) {	
			// For an unsupported toolchain, the file's markers are removed instead of checked.
			if (VelratorMisraUtilities.getInstance().isSupportedToolchain(resource)) {
				executeCheckMisraC(resource, isResourceChanged);
			} else {
				deleteMarkers(resource);
			}
		}
	}

	private IResource getEditorResource(ITextEditor editor) {
		IResource resource = null;
		if(editor != null) {
			IEditorInput editorInput = editor.getEditorInput();
			if (editorInput != null) {
				// The result stays null when the input does not adapt to a workspace resource, and
				// callers check for that null.
				resource = editorInput.getAdapter(IResource.class);
			}
		}
		return resource;
	}
}
