// Stand-in for Eclipse CDT's org.eclipse.cdt.ui.newui.Page_head_general: the "C/C++ General" property page of C
// projects (plugin.xml), the category the C/C++ property pages of other plug-ins are listed under. It shows nothing.
package org.eclipse.cdt.ui.newui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.dialogs.PropertyPage;

public class Page_head_general extends PropertyPage {
	@Override
	protected Control createContents(Composite parent) {
		noDefaultAndApplyButton();
		return new Composite(parent, SWT.NONE);
	}
}
