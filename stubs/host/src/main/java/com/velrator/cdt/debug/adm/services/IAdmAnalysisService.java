// Stand-in for the IDE maker's debugger analysis API: the DSF service of a debug session that hands out IAnalysis.
package com.velrator.cdt.debug.adm.services;

import com.velrator.cdt.debug.adm.IAnalysis;

public interface IAdmAnalysisService {

	IAnalysis getInterface(Object context);
}
