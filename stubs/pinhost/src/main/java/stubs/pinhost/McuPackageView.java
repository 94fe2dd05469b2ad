// Stand-in for the host IDE's MCU package view (the real one is not available): it shows the package of the active
// pin configuration editor, one page per editor that has a pin configurator, each built by
// PinConfiguratorUIFacade.createPackageViewContents, and has the pin configurator UI follow the view
// (PinConfiguratorUIFacade.start/stopPackageViewListener). Nothing more.
package stubs.pinhost;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.ui.api.PinConfiguratorUIFacade;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.part.MessagePage;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.part.PageBookView;

public class McuPackageView extends PageBookView {

	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
		PinConfiguratorUIFacade.startPackageViewListener(this);
	}

	@Override
	protected IPage createDefaultPage(PageBook book) {
		MessagePage page = new MessagePage();
		initPage(page);
		page.createControl(book);
		page.setMessage("No pin configuration editor is active.");
		return page;
	}

	@Override
	protected PageRec doCreatePage(IWorkbenchPart part) {
		Page page = new Page() {
			private Composite composite;

			@Override
			public void createControl(Composite parent) {
				composite = new Composite(parent, SWT.NONE);
				composite.setLayout(new FillLayout());
				PinConfiguratorUIFacade.createPackageViewContents(part, composite);
			}

			@Override
			public Control getControl() {
				return composite;
			}

			@Override
			public void setFocus() {
				composite.setFocus();
			}
		};
		initPage(page);
		page.createControl(getPageBook());
		return new PageRec(part, page);
	}

	@Override
	protected void doDestroyPage(IWorkbenchPart part, PageRec pageRecord) {
		pageRecord.page.dispose();
		pageRecord.dispose();
	}

	@Override
	protected IWorkbenchPart getBootstrapPart() {
		return getSite().getPage().getActiveEditor();
	}

	@Override
	protected boolean isImportant(IWorkbenchPart part) {
		return part instanceof IEditorPart && PinConfigurator.getInstance(part) != null;
	}

	@Override
	public void dispose() {
		PinConfiguratorUIFacade.stopPackageViewListener(this);
		super.dispose();
	}
}
