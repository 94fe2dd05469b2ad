/*
 * When the class is first used, NLS loads the board download progress text into downloadTask from
 * the properties bundle of the same name.
 */
package com.velrator.tools.github.common;

import org.eclipse.osgi.util.NLS;

public class BoardsDownloadMessages extends NLS
{
    private static final String BUNDLE_NAME = "com.velrator.tools.github.common.BoardsDownloadMessages";

    public static String downloadTask;

    static
    {
        NLS.initializeMessages(BUNDLE_NAME, BoardsDownloadMessages.class);
    }

    private BoardsDownloadMessages() {}
}
