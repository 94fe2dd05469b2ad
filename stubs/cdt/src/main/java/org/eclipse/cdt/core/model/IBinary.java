// Stand-in for Eclipse CDT's org.eclipse.cdt.core.model.IBinary: an executable of a C project with the
// sizes of its text, data and bss.
package org.eclipse.cdt.core.model;

public interface IBinary extends ICElement {
	long getText();

	long getData();

	long getBSS();
}
