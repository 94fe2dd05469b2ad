package com.velrator.tools.smartmanual.ui.views;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * A custom proposal to handle the specific register proposals.
 */
class TextRegisterProposals implements ICompletionProposal {

	/** Display string. */
	private String displayString;

	/** Text viewer. */
	private ITextViewer textViewer;

	/**
	 * Instantiates a new text register proposals.
	 * 
	 * @param displayString
	 *            the display string
	 * @param textViewer
	 *            the text viewer
	 */
	public TextRegisterProposals(String displayString, ITextViewer textViewer) {
		this.displayString = displayString;
		this.textViewer = textViewer;
	}

	/**
	 * @see org.eclipse.jface.text.contentassist.ICompletionProposal#apply(org
	 *      .eclipse.jface.text.IDocument)
	 */
	public void apply(IDocument document) {
		// The document argument is ignored. The widget's entire text is overwritten rather than
		// inserted at the caret.
		textViewer.getTextWidget().setText(displayString);
		// Moves the caret to the end of the new text. For example, "ABC" puts it at offset 3.
		textViewer.getTextWidget().setSelection(
				textViewer.getTextWidget().getText().length());
	}

	/**
	 * @see org
	 *      .eclipse.jface.text.contentassist.ICompletionProposal#getAdditionalProposalInfo
	 *      ()
	 */
	public String getAdditionalProposalInfo() {
		// No extra info, context or image is offered for register proposals.
		return null;
	}

	/**
	 * @see org.eclipse.jface.text.contentassist.ICompletionProposal#getContextInformation()
	 */
	public IContextInformation getContextInformation() {
		return null;
	}

	/**
	 * @see org.eclipse.jface.text.contentassist.ICompletionProposal#getDisplayString()
	 */
	public String getDisplayString() {
		return displayString;
	}

	/**
	 * @see org.eclipse.jface.text.contentassist.ICompletionProposal#getImage()
	 */
	public Image getImage() {
		return null;
	}

	/**
	 * @see org.eclipse.jface.text.contentassist.ICompletionProposal#getSelection(org
	 *      .eclipse.jface.text.IDocument)
	 */
	public Point getSelection(IDocument document) {
		// Null means content assist sets no new selection. apply() has already placed the caret.
		return null;
	}

}
