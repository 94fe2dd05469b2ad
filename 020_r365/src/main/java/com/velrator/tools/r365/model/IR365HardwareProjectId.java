/*
 * Pairs an id with a project id for a hardware project reference.
 */
package com.velrator.tools.r365.model;

public interface IR365HardwareProjectId {
	String getId();
	String getProjectId();
}
