/*
 * Answers project queries by delegating to an optional IProjectInfoProvider that is held for the
 * object's lifetime. Every query first checks for a missing provider and, if there is none,
 * returns false, an empty map or an empty string. getCoreDisplay is the one query that combines
 * several provider answers, decorating the core name with a secure or non-secure format.
 */
package com.velrator.tools.pinconfigurator.model.info;

import com.velrator.tools.pinconfigurator.api.IProjectInfoProvider;
import com.velrator.tools.pinconfigurator.ui.international.Messages;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Map;

/**
 * Stores detailed information about the selected project.
 */
public class ProjectInfo
{
    /**
     * The <code>IProjectInfoProvider</code> from which this info was obtained.
     */
    private IProjectInfoProvider projectInfoProvider;

    /**
     * Returned by getCoreDisplay when there is no provider.
     */
    private static final String EMPTY_STRING = ""; //$NON-NLS-1$

    /**
     * The provider may be null; the object then reports no project features instead of failing.
     */
    public ProjectInfo(IProjectInfoProvider projectInfoProvider)
    {
        this.projectInfoProvider = projectInfoProvider;
    }

    public boolean isSynergy()
    {
        if (this.projectInfoProvider == null)
        {
            return false;
        }

        return this.projectInfoProvider.isSynergy();
    }

    public boolean isFirstProject()
    {
        if (this.projectInfoProvider == null)
        {
            return false;
        }

        return this.projectInfoProvider.isFirstProject();
    }

    /**
     * @return the core names reported by the provider, or an empty map if there is no provider
     */
    public Map<String, String> getAllCores()
    {
        if (this.projectInfoProvider == null)
        {
            return Collections.emptyMap();
        }

        return this.projectInfoProvider.getCoreNames();
    }

    /**
     * @return the display name of the selected core
     */
    public String getCoreDisplay()
    {
        if (this.projectInfoProvider == null)
        {
            return EMPTY_STRING;
        }

        // Secure is tested before non-secure, so a provider that reports both gets the secure
        // format. The core name is passed as argument 0 of the localized pattern, and a project
        // that is neither keeps the plain name.
        String display = this.projectInfoProvider.getCoreDisplayName();
        if (this.projectInfoProvider.isSecureProject())
        {
            display = MessageFormat.format(Messages.Display_Secure, display);
        }
        else if (this.projectInfoProvider.isNonSecureProject())
        {
            display = MessageFormat.format(Messages.Display_Non_Secure, display);
        }

        return display;
    }

    public boolean isSupportPincfgRef()
    {
        return (this.projectInfoProvider != null && this.projectInfoProvider.isSupportPincfgRef());
    }

    public boolean isTrustZoneProject()
    {
        // True when the provider reports either a secure or a non-secure project; false when there
        // is no provider or it reports neither.
        if(this.projectInfoProvider == null || (!this.projectInfoProvider.isNonSecureProject()&&!this.projectInfoProvider.isSecureProject())) {
            return false;
        }else {
            return true;
        }
    }

    public boolean isSecureProject(){
        return (this.projectInfoProvider != null && this.projectInfoProvider.isSecureProject());
    }
}
