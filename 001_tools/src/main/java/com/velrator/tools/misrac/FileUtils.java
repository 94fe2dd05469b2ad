package com.velrator.tools.misrac;

import java.io.File;
import java.net.URI;

public class FileUtils {

    private FileUtils() {
    }

    /**
     * Compute a relative file path from a parent directory and a child file.
     *
     * @param directory
     * @param file
     * @return A relative file path from a parent directory to a child file
     */
    public static String relativizeFile(File directory, File file) {
        /* If no directory or no file, return nothing */
        if (directory == null || file == null || file.getPath().isEmpty()) {
            return ""; //$NON-NLS-1$
        }

        /* Generate the relative directory based on the relativization of the supplied URI */
        URI relativePath = directory.toURI().relativize(file.toURI());
        // URI.relativize returns the file URI unchanged when the file is not under the directory.
        // For example, directory /a with file /a/b/c.txt gives b/c.txt.
        String relativeFilePath = new File(relativePath.getPath()).getPath();

        /*
         * If the file is not below the directory, the path stays unchanged,
         * so simply return the empty string.
         */
        if (relativePath.isAbsolute()) {
            return ""; //$NON-NLS-1$
        }
        return relativeFilePath;
    }
}
