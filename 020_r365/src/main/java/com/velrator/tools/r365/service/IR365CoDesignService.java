/*
 * Asynchronous lookups of co-design pin-mapping revisions for a software project in one domain:
 * either the latest revision or the full list, each delivered through a Future.
 */
package com.velrator.tools.r365.service;

import com.velrator.tools.r365.model.IR365CoDesignPinMappingRevision;
import com.velrator.tools.r365.model.IR365SoftwareProject;
import com.velrator.tools.r365.model.R365CoDesignPinMappingDomain;

import java.util.List;
import java.util.concurrent.Future;

public interface IR365CoDesignService {

	public Future<IR365CoDesignPinMappingRevision> getCoDesignPinMappingLatestRevision(IR365SoftwareProject solution, R365CoDesignPinMappingDomain domain);
    public Future<List<IR365CoDesignPinMappingRevision>> getCoDesignPinMappingRevisions(IR365SoftwareProject solution, R365CoDesignPinMappingDomain domain);
}
