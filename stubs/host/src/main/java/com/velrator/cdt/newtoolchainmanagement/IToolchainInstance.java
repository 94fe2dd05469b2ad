// Stand-in for the IDE maker's toolchain management API: an installed toolchain.
package com.velrator.cdt.newtoolchainmanagement;

import org.eclipse.core.runtime.IPath;

public interface IToolchainInstance {

	/** @return the toolchain's install folder (its programs are in bin/) */
	IPath getPath();
}
