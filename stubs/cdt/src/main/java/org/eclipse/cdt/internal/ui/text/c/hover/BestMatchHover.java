// Stand-in for Eclipse CDT's org.eclipse.cdt.internal.ui.text.c.hover.BestMatchHover: asks the hovers
// contributed to the extension point org.eclipse.cdt.ui.textHovers in turn; the first one with
// information shows it.
package org.eclipse.cdt.internal.ui.text.c.hover;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextHoverExtension;
import org.eclipse.jface.text.ITextHoverExtension2;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.information.IInformationProviderExtension2;

public class BestMatchHover extends AbstractCEditorTextHover {
	public static final String EXTENSION_POINT = "org.eclipse.cdt.ui.textHovers";
	private List<ITextHover> hovers;
	private ITextHover best;

	private List<ITextHover> hovers() {
		if (hovers == null) {
			hovers = new ArrayList<>();
			// Every hover contributed to the extension point is asked, in registry order; CDT's
			// own best-match hover uses only the hovers enabled in its hover preferences and skips
			// itself.
			for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
				try {
					Object hover = e.createExecutableExtension("class");
					if (hover instanceof AbstractCEditorTextHover h) {
						h.setEditor(getEditor());
					}
					if (hover instanceof ITextHover h) {
						hovers.add(h);
					}
				} catch (CoreException ex) {
					Platform.getLog(BestMatchHover.class).log(ex.getStatus());
				}
			}
		}
		return hovers;
	}

	@Override
	public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion) {
		Object info = getHoverInfo2(textViewer, hoverRegion);
		return info == null ? null : info.toString();
	}

	@Override
	public Object getHoverInfo2(ITextViewer textViewer, IRegion hoverRegion) {
		best = null;
		for (ITextHover h : hovers()) {
			Object info = h instanceof ITextHoverExtension2 x ? x.getHoverInfo2(textViewer, hoverRegion) : h.getHoverInfo(textViewer, hoverRegion);
			if (info != null) {
				best = h;
				return info;
			}
		}
		return null;
	}

	@Override
	public IInformationControlCreator getHoverControlCreator() {
		return best instanceof ITextHoverExtension x ? x.getHoverControlCreator() : super.getHoverControlCreator();
	}

	@Override
	public IInformationControlCreator getInformationPresenterControlCreator() {
		return best instanceof IInformationProviderExtension2 x ? x.getInformationPresenterControlCreator()
				: super.getInformationPresenterControlCreator();
	}
}
