// Stand-in for Eclipse CDT's org.eclipse.cdt.internal.ui.editor.CEditor: the C/C++ editor, a text
// editor for *.c and *.h files (plugin.xml) whose text hovers are those of org.eclipse.cdt.ui.textHovers.
package org.eclipse.cdt.internal.ui.editor;

import org.eclipse.cdt.internal.ui.text.c.hover.BestMatchHover;
import org.eclipse.cdt.ui.ICEditor;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;

public class CEditor extends TextEditor implements ICEditor {
	public static final String ID = "org.eclipse.cdt.ui.editor.CEditor";

	@Override
	protected void initializeEditor() {
		super.initializeEditor();
		setSourceViewerConfiguration(new TextSourceViewerConfiguration(getPreferenceStore()) {
			@Override
			public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType) {
				BestMatchHover hover = new BestMatchHover();
				hover.setEditor(CEditor.this);
				return hover;
			}
		});
	}
}
