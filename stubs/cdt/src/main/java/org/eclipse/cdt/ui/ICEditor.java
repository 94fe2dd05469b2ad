// Stand-in for Eclipse CDT's org.eclipse.cdt.ui.ICEditor: the C/C++ editor (see CEditor).
package org.eclipse.cdt.ui;

import org.eclipse.ui.texteditor.ITextEditor;

public interface ICEditor extends ITextEditor {
}
