package com.velrator.tools.smartbrowser.sampleproject;

/**
 * Listener interface for the event that a project is downloaded
 */
public interface IProjectDownloadedListener {

    /**
     * The project is downloaded
     * @param projectPath The path to the downloaded project
     */
    public void projectDownloaded(String projectPath);
}
