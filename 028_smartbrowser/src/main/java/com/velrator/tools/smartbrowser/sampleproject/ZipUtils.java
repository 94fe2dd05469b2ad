package com.velrator.tools.smartbrowser.sampleproject;

import com.velrator.tools.smartbrowser.Activator;
import com.velrator.tools.smartbrowser.sampleproject.catalog.SampleProjectEntry;
import com.velrator.tools.smartbrowser.sampleproject.catalog.SampleProjectPackage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Comparator;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Static helpers that replace sample folders with ZIP archives. The class cannot be instantiated.
 */
public class ZipUtils {

	/**
	 * The file extension of ZIP files.
	 */
	private static final String ZIP_FILE_EXTENSION = ".zip"; //$NON-NLS-1$
	/**
	 * The name of the ZIP extension.
	 */
	private static final String ZIP_EXTENSION_NAME = "zip"; //$NON-NLS-1$

	private ZipUtils() {
		// Hide constructor
	}

	/**
	 * Archives a sample project package to a ZIP file.
	 * <p>
	 * The ZIP file is created inside the project package's folder, with the
	 * same name as the project package's folder and the `zip` file extension.
	 * </p>
	 * 
	 * @param sampleProjectPackage
	 *                The {@link SampleProjectPackage} to archive.
	 * @param monitor
	 *                An {@link IProgressMonitor}.
	 * @return An {@link IPath} with the full path to the ZIP file location.
	 * @throws IOException
	 */
	public static IPath archivePackage(SampleProjectPackage sampleProjectPackage, IProgressMonitor monitor)
			throws IOException {
		IPath packageFolderPath = new Path(sampleProjectPackage.getLocation());

		// The archive is first written to a temporary file because its final place is inside the
		// folder being walked. Writing it there directly would put the growing ZIP into its own
		// archive.
		File temporaryPackageZipFile = File.createTempFile(packageFolderPath.removeTrailingSeparator()
			.lastSegment(), ZIP_FILE_EXTENSION);
		archiveFolder(packageFolderPath.toFile(), temporaryPackageZipFile, monitor);

		// The ZIP is named after the folder and placed inside it. For example, "/s/pkgA/" gives
		// "/s/pkgA/pkgA.zip".
		IPath packageZipFilePath = packageFolderPath
			.append(packageFolderPath.removeTrailingSeparator()
				.addFileExtension(ZIP_EXTENSION_NAME)
				.lastSegment());

		// An existing ZIP at the target is overwritten.
		Files.move(temporaryPackageZipFile.toPath(), packageZipFilePath.toFile()
			.toPath(), StandardCopyOption.REPLACE_EXISTING);

		return packageZipFilePath;
	}

	/**
	 * Archives a sample project to a ZIP file.
	 * <p>
	 * The ZIP file is created inside the project's folder, with the same name as
	 * the project and the {@code .zip} extension.<br />
	 * After creating the ZIP file, the original project folder is deleted and a new
	 * folder is created in its place to contain the ZIP archive.
	 * </p>
	 * 
	 * @param sampleProjectEntry
	 *                The {@link SampleProjectEntry} to archive.
	 * @param monitor
	 *                An {@link IProgressMonitor}.
	 * @return An {@link IPath} with the full path to the ZIP file location.
	 * @throws IOException
	 */
	public static IPath archiveProject(SampleProjectEntry sampleProjectEntry, IProgressMonitor monitor)
			throws IOException {
		IPath projectFolderPath = new Path(sampleProjectEntry.getLocation());

		// The entry name is the temp-file prefix. File.createTempFile rejects prefixes shorter
		// than three characters with IllegalArgumentException.
		File temporaryProjectZipFile = File.createTempFile(sampleProjectEntry.getName(), ZIP_FILE_EXTENSION);
		archiveFolder(projectFolderPath.toFile(), temporaryProjectZipFile, monitor);

		/*
		 * Delete the project folder and recreate it to contain only the newly zipped
		 * project.
		 */
		deleteFolder(projectFolderPath);
		projectFolderPath.toFile()
			.mkdirs();
		// For example, a folder "/s/blinky" and the name "blinky" give "/s/blinky/blinky.zip".
		IPath projectZipFilePath = projectFolderPath.append(sampleProjectEntry.getName())
			.addFileExtension(ZIP_EXTENSION_NAME);

		Files.move(temporaryProjectZipFile.toPath(), projectZipFilePath.toFile()
			.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return projectZipFilePath;
	}

	/**
	 * Archives the contents of a folder into a ZIP file.
	 * 
	 * @param archiveFolder
	 *                a {@link File} pointing to the folder that is to become the
	 *                contents of the ZIP file.
	 * @param archiveFile
	 *                a {@link File} pointing to the ZIP file to create.
	 * @param monitor
	 *                a progress monitor, or {@code null} if progress reporting is
	 *                not desired.
	 * @throws IOException
	 *                 if there is an I/O error creating the ZIP file.
	 */
	private static void archiveFolder(File archiveFolder, File archiveFile, IProgressMonitor monitor)
			throws IOException {
		// convert accepts a null monitor, so callers may skip progress reporting.
		SubMonitor subMonitor = SubMonitor.convert(monitor);

		try (FileOutputStream fileOutputStream = new FileOutputStream(archiveFile);
				ZipOutputStream zipOutputStream = new ZipOutputStream(fileOutputStream)) {
			Files.walkFileTree(archiveFolder.toPath(), new SimpleFileVisitor<java.nio.file.Path>() {

				@Override
				public FileVisitResult visitFile(java.nio.file.Path file, BasicFileAttributes attributes)
						throws IOException {
					// The number of files is not known in advance, so each file takes 1% of
					// whatever work remains. The bar approaches the end without reaching it.
					subMonitor.setWorkRemaining(100)
						.split(1);

					// Entry names are relative to the folder's parent, so they start with the
					// folder's own name. For example, "/s/pkgA/src/a.c" becomes "pkgA/src/a.c",
					// with backslashes turned into "/". Only files are visited, so empty
					// directories get no entry.
					zipOutputStream.putNextEntry(new ZipEntry(archiveFolder.toPath()
						.getParent()
						.relativize(file)
						.toString()
						.replace("\\", "/"))); //$NON-NLS-1$ //$NON-NLS-2$
					Files.copy(file, zipOutputStream);
					// Each entry must be closed before the next putNextEntry.
					zipOutputStream.closeEntry();
					return FileVisitResult.CONTINUE;
				}
			});
		}
	}

	/**
	 * Deletes a folder and its contents.
	 * 
	 * @param folder
	 *                the {@link IPath} pointing to the folder to be deleted.
	 */
	private static void deleteFolder(IPath folder) {
		// A failure of the walk itself is only logged. Each File.delete result is ignored, so the
		// caller carries on even if files remain.
		try (Stream<java.nio.file.Path> stream = Files.walk(folder.toFile()
			.toPath())) {
			// Reverse order puts children before their parents, so each directory is already empty
			// when its turn to be deleted comes.
			stream.sorted(Comparator.reverseOrder())
				.map(java.nio.file.Path::toFile)
				.forEach(File::delete);
		} catch (IOException e) {
			Activator.logException("Error deleting temporary project folder", e);
		}
	}
}
