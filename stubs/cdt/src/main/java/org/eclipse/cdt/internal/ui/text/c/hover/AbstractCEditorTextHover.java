// Stand-in for Eclipse CDT's org.eclipse.cdt.internal.ui.text.c.hover.AbstractCEditorTextHover: the base
// of the C editor's text hovers (the classes contributed to org.eclipse.cdt.ui.textHovers).
package org.eclipse.cdt.internal.ui.text.c.hover;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextHoverExtension;
import org.eclipse.jface.text.ITextHoverExtension2;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.information.IInformationProviderExtension2;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.editors.text.EditorsUI;

public abstract class AbstractCEditorTextHover
		implements ITextHover, ITextHoverExtension, ITextHoverExtension2, IInformationProviderExtension2 {
	private IEditorPart editor;

	public void setEditor(IEditorPart editor) {
		this.editor = editor;
	}

	protected IEditorPart getEditor() {
		return editor;
	}

	/** The C identifier at the offset. */
	@Override
	public IRegion getHoverRegion(ITextViewer textViewer, int offset) {
		IDocument doc = textViewer.getDocument();
		try {
			int start = offset;
			int end = offset;
			while (start > 0 && Character.isJavaIdentifierPart(doc.getChar(start - 1))) {
				start--;
			}
			while (end < doc.getLength() && Character.isJavaIdentifierPart(doc.getChar(end))) {
				end++;
			}
			return new Region(start, end - start);
		} catch (BadLocationException e) {
			return new Region(offset, 0);
		}
	}

	@Override
	public Object getHoverInfo2(ITextViewer textViewer, IRegion hoverRegion) {
		return getHoverInfo(textViewer, hoverRegion);
	}

	@Override
	public IInformationControlCreator getHoverControlCreator() {
		return parent -> new DefaultInformationControl(parent, getTooltipAffordanceString());
	}

	@Override
	public IInformationControlCreator getInformationPresenterControlCreator() {
		return parent -> new DefaultInformationControl(parent, true);
	}

	protected String getTooltipAffordanceString() {
		return EditorsUI.getTooltipAffordanceString();
	}
}
