// Stand-in for the IDE maker's code-assist API (com.velrator.cdt.build.core): the kind of project being created.
package com.velrator.cdt.build.core.codeassist;

public interface ICodeAssistProjectType {

	/** @return the project type id, e.g. the toolchain id of the new project */
	String getId();
}
