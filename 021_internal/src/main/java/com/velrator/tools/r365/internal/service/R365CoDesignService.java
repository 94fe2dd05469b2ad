/*
 * Lets callers query co-design pin-mapping revisions without passing a workspace. Each method
 * looks up the current workspace from the workspace manager at call time and forwards it, with the
 * project and domain, to R365Service, returning that service's Future unchanged. Nothing is
 * cached, so a workspace switch applies from the next call.
 */
package com.velrator.tools.r365.internal.service;

import com.velrator.tools.r365.model.IR365CoDesignPinMappingRevision;
import com.velrator.tools.r365.model.IR365SoftwareProject;
import com.velrator.tools.r365.model.R365CoDesignPinMappingDomain;
import com.velrator.tools.r365.service.IR365CoDesignService;
import com.velrator.tools.r365.service.IR365WorkspaceManager;

import java.util.List;
import java.util.concurrent.Future;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

@Component(service = IR365CoDesignService.class)
public class R365CoDesignService implements IR365CoDesignService {

	@Reference
	private R365Service r365Service;
	@Reference
	private IR365WorkspaceManager r365WorkspaceManager;

	/**
	 * The workspace is read before the request is issued; the one current at that moment is used
	 * even if it changes before the Future completes.
	 */
	@Override
	public Future<IR365CoDesignPinMappingRevision> getCoDesignPinMappingLatestRevision(
			IR365SoftwareProject r365SoftwareProject,
			R365CoDesignPinMappingDomain domain) {
		return r365Service.getCoDesignPinMappingLatestRevision(
				r365WorkspaceManager.getCurrentWorkspace(),
				r365SoftwareProject,
				domain);
	}

	@Override
	public Future<List<IR365CoDesignPinMappingRevision>> getCoDesignPinMappingRevisions(
			IR365SoftwareProject r365SoftwareProject,
			R365CoDesignPinMappingDomain domain) {
		return r365Service.getCoDesignPinMappingRevisions(
				r365WorkspaceManager.getCurrentWorkspace(),
				r365SoftwareProject,
				domain);
	}

}
