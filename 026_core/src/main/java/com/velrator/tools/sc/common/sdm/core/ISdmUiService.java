/*
 * Declares a callback that receives a list of SDM change entries and answers with a boolean.
 */
package com.velrator.tools.sc.common.sdm.core;

import com.velrator.tools.sc.common.sdm.core.api.ISdmChangeSetEntry;

import java.util.List;

public interface ISdmUiService {
	boolean confirmSdmChange(List<ISdmChangeSetEntry> logEntries);
}
