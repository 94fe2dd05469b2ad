/*
 * Shows a hardware-manual entry for a register as an editor hover. When a register name has
 * several definitions it shows a table of modules; otherwise it shows an embedded PDF viewer
 * scrolled to the register. JFace calls createContent during construction and setInput afterwards,
 * and both branch on the hover input's static multiple-definition flag. Picking a table row clears
 * that flag, swaps the table for the PDF view and shows the chosen register. PDF work is queued on
 * the Swing event thread through one static SwingController with its scrollbar and position
 * fields, so every instance, the reset action and the next hover share the open document and the
 * last scroll target.
 */
package com.velrator.tools.smartmanual.integration.editor.hovers;

import com.velrator.tools.smartmanual.control.DatabaseManager;
import com.velrator.tools.smartmanual.control.PDFInformation;
import com.velrator.tools.smartmanual.control.QueryData;
import com.velrator.tools.smartmanual.control.ReadData;
import com.velrator.tools.smartmanual.integration.Activator;
import com.velrator.tools.smartmanual.model.ManualInfo;
import com.velrator.tools.smartmanual.ui.views.RegisterComposite;
import com.velrator.tools.smartmanual.ui.views.SmartManualView;
import com.velrator.tools.smartmanual.ui.views.SmartManualViewException;

import java.awt.Desktop;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;

import org.eclipse.cdt.ui.CUIPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.AbstractInformationControl;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IInformationControlExtension2;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PartInitException;
import org.icepdf.core.pobjects.Document;
import org.icepdf.core.pobjects.OutlineItem;
import org.icepdf.ri.common.SwingController;
import org.icepdf.ri.common.SwingViewBuilder;
import org.icepdf.ri.common.views.DocumentViewController;
import org.icepdf.ri.common.views.DocumentViewControllerImpl;
import org.icepdf.ri.util.ViewerPropertiesManager;

public class SmartManualPDFBasedRegisterHelpControl extends AbstractInformationControl implements IInformationControlExtension2
{
	/** The color registry keys for information views.	 */
	private static final String INFORMATION_BACKGROUND_COLOR_KEY= "org.eclipse.ui.workbench.INFORMATION_BACKGROUND"; //$NON-NLS-1$
	private static final String INFORMATION_FOREGROUND_COLOR_KEY= "org.eclipse.ui.workbench.INFORMATION_FOREGROUND"; //$NON-NLS-1$
	private static final int RATIO_OF_PDFHEIGHT = 4;
	/**
	 * Height passed as the hint in computeSizeHint for the single-definition view.
	 */
	private static final int DEFAULTHEIGHT_PDFPAGE = 842;
	/**
	 * Height the shell is shrunk to for the PDF view and the limit above which the module table
	 * gets a scroll bar.
	 */
	private static final int DEFAULTHEIGHT_POPUP = 210;
	private static final int DEFAULTWIDTH_PDFPAGE = 596;
	/**
	 * Extra pixels added to the label height; each table row is assumed to need that same height.
	 */
	private static final int PLUS_HEIGHT_TABLEITEM = 5;
	private static final int PLUS_WIDTH_LABEL = 5;
	/**
	 * Pages added to the span between a bookmark and the next one when limiting how far the
	 * position search may look.
	 */
	private static final int LIMITED_PAGENUMBER = 5;
	/**
	 * Used as the scrollbar's visible amount and subtracted from every computed position, so the
	 * target ends up 20 pixels below the top of the view.
	 */
	private static final int SCROLLBAR_THUMB_HEIGHT = 20;
	private Label headerTextLabel;
	private static ViewerPropertiesManager properties = null;
	/**
	 * One controller for the whole class, so all instances, presenters and ResetPositionAction
	 * drive the same viewer and open document.
	 */
	static SwingController controller = new SwingController();
	private static SwingViewBuilder factory = null;
	/**
	 * Path of the document last opened in the shared controller; written on the Swing thread and
	 * compared there to skip reopening an unchanged file.
	 */
	private static volatile String currentPDFPath = "";
	private Frame pdfViewerComposite = null;
	private int widthOfTable = 0;
	private int heightOfTable = 0;
	private int multiTooltipWidth = 0;
	private int multipTooltipHeight = 0;
	/**
	 * Set by the Swing task queued in createPDFView; the positioning tasks read it, so they must
	 * run after that task.
	 */
	static JScrollBar scrollbar = null;
	private int widthOfLabel = 0;
	private int heightOfLabel = 0;
	private ArrayList<ManualInfo> multiRegisters = new ArrayList<>();
	/**
	 * Last scroll target; ResetPositionAction scrolls back to it.
	 */
	static int desiredPosition = 0;
	private Composite tip = null;
	private Table table = null;
	private Label label = null;
	/**
	 * Register picked from the module table; setInput prefers it, and setInputOfSingleDefinition
	 * clears it once it has a register to show.
	 */
	private static ManualInfo selectedRegisterFromMuliDefinitions = null;
	/**
	 * Register last shown in the PDF view; OpenSmartManualViewAction opens the manual view on it.
	 */
	private static ManualInfo manualInfo = null;
	private PDFInformation pdfInfo;
	private Document document;
	/**
	 * Replaced only when a register has a non-empty bookmark, so a register without one keeps the
	 * value from an earlier call on this control.
	 */
	private OutlineItem desiredBookmark = null;
	private ReadData.IndexType indexType;
	/**
	 * False after the resizable constructor and true after the toolbar constructor; the mouse
	 * listener added in setInputOfSingleDefinition acts only while it is true.
	 */
	static boolean isRedrawn = false;

	static {
		Properties props = new Properties();
		props.put("application.showLocalStorageDialogs", "false");
		// The shared properties singleton is set before the view builder is created at the end of
		// this block, so every viewer panel it builds lacks these toolbar groups and the status
		// bar.
		properties = ViewerPropertiesManager.getInstance();
		//Init tool bar. Hide unnecessary items from the user.
		properties.setBoolean("application.toolbar.show.utility", false);
		properties.setBoolean("application.toolbar.show.pagenav", false);
		properties.setBoolean("application.toolbar.show.zoom", false);
		properties.setBoolean("application.toolbar.show.fit", false);
		properties.setBoolean("application.toolbar.show.rotate", false);
		properties.setBoolean("application.toolbar.show.tool", false);
		properties.setBoolean("application.toolbar.show.annotation", false);
		properties.setBoolean("application.toolbar.show.forms", false);
		properties.setBoolean("application.toolbar.show.fullscreen", false);
		properties.setBoolean("application.toolbar.show.search", false);
		//hide status bar
		properties.setBoolean("application.statusbar", false);
		// The builder is bound to the static controller, so each panel it builds is driven by that
		// controller.
		factory = new SwingViewBuilder(controller, properties);
	}

	/**
	 * Handles a click in the module table: finds the register for the clicked module, removes the
	 * table and label, and rebuilds the same composite as a PDF view.
	 */
	private SelectionListener tableListener = new SelectionListener() {

		@Override
		public void widgetSelected(SelectionEvent e) {
			TableItem item = (TableItem) e.item;
			String module = item.getText();

			// Empty row text or an empty register list leaves the popup unchanged.
			if (!module.isEmpty() && multiRegisters.size() > 0) {
				QueryData queryData = new QueryData();
				selectedRegisterFromMuliDefinitions = queryData.getRegisterFromModule(module, multiRegisters);
				disposeTooltipOfMultiDefinition();

				if (selectedRegisterFromMuliDefinitions != null) {
					// Clearing the static flag makes later createContent, setInput and
					// computeSizeHint calls take the single-definition path.
					CEditorSmartManualPDFBasedRegisterHoverInput.setMultipleDefinition(false);
					
					// The PDF view is built only in the toolbar variant, and the view must be
					// built before setInput so its scrollbar task is queued ahead of the
					// positioning tasks.
					if (getToolBarManager() != null && tip != null) {
						getToolBarManager().update(true);
						createContentPDFView(tip);
						setInputOfSingleDefinition(selectedRegisterFromMuliDefinitions);
					}
					getShell().setSize(DEFAULTWIDTH_PDFPAGE, DEFAULTHEIGHT_POPUP);
				}
			}
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e) {
		}
	};

	/**
	 * Creates an information control with the given shell as parent.
	 *
	 * @param parentShell the parent shell
	 * @param isResizable <code>true</code> if resizable, <code>false</code> otherwise
	 */
	public SmartManualPDFBasedRegisterHelpControl(Shell parentShell, boolean isResizable) {
		// The JFace base constructor does not build the content; create() does and calls
		// createContent, so the flags read there must be set beforehand.
		super(parentShell, isResizable);
		create();
		isRedrawn = false;
	}

	/**
	 * Creates an information control with the given shell as parent
	 * and the given tool bar manager.
	 *
	 * @param parentShell the parent shell
	 * @param toolBarManager the manager or <code>null</code> if toolbar is not desired
	 */
	public SmartManualPDFBasedRegisterHelpControl(Shell parentShell, ToolBarManager toolBarManager) {
		super(parentShell, toolBarManager);
		create();
		// Marks this instance as the enriched presenter, which lets the first mouse move switch
		// the viewer to continuous scrolling.
		isRedrawn = true;
	}
	
	@Override
	protected void createContent(Composite parent) {
		// The static flag on the hover input decides whether the table or the PDF view is built;
		// setInput reads the same flag to fill it.
		if (CEditorSmartManualPDFBasedRegisterHoverInput.isMultipleDefinition()) {
			createContentMultipleDefinition(parent);
		} else {
			createContentPDFView(parent);
		}
	}
	
	@Override
	public boolean hasContents() {
		// Always true, so the hover is shown even before any input arrives.
		return true;
	}
	
	@Override
	public void setInput(Object input) {
		// Any other input type, or null, is ignored; exceptions while filling are logged and the
		// control stays as built.
		if (input != null && (input instanceof CEditorSmartManualPDFBasedRegisterHoverInput || input instanceof ManualInfo)) {
			try {
				if (CEditorSmartManualPDFBasedRegisterHoverInput.isMultipleDefinition()) {
					setInputOfMultiDefinitions(input);
				} else {
					//only for final input
					if (selectedRegisterFromMuliDefinitions != null) {
						setInputOfSingleDefinition(selectedRegisterFromMuliDefinitions);
					} else {
						setInputOfSingleDefinition(input);
					}
				}
			} catch (Exception e) {
				Activator.logException("Error Setting Input Data", e);
			}
		}
	}

	private static void setCurrentPDFPath(String pdfPath) {
			currentPDFPath = pdfPath;
	}

	/**
	 * Lets the anonymous mouse listener update the shared target.
	 */
	static void setDesiredPosition(int desiredPos) {
			desiredPosition = desiredPos;
	}

	// display the pdf page after the user finish to select one register on tooltip
	public void setInputOfSingleDefinition(Object input) {
		// Resolves the register, updates the manual view and header, and then queues two Swing
		// tasks. The first task opens the document and sets the page mode, and the second scrolls
		// to the register. Tasks on the Swing thread run in the order they were queued, so the
		// document is open before positioning starts.
		manualInfo = null;
		controller.setZoom(1.0f);
		/*
		 * CEditorSmartManualPDFBasedRegisterHoverInput.getSameNameManualInfos() > 0
		 * This case happen when register name on source code has many possibility.
		 */
		if (input instanceof CEditorSmartManualPDFBasedRegisterHoverInput) {
			if (CEditorSmartManualPDFBasedRegisterHoverInput.getSameNameManualInfos() != null &&
					CEditorSmartManualPDFBasedRegisterHoverInput.getSameNameManualInfos().size() > 0) {
				// With several same-name definitions, the first one is shown.
				manualInfo = CEditorSmartManualPDFBasedRegisterHoverInput.getSameNameManualInfos().get(0);
			}
		} else if (input instanceof ManualInfo) {
			manualInfo = (ManualInfo) input;
		}
		
		if (manualInfo != null) {
			SmartManualView.displayRegister(SmartManualIoRegisterHoverInput.getTargetMcu(), manualInfo.getSearchString());
			String bookmark = manualInfo.getBookmark();
			// if register has 'bookmark', using it to define latest bookmark.
			if (bookmark != null && !bookmark.isEmpty()) {
				desiredBookmark = PDFInformation.getOutLineItem(bookmark);
			}
			
			if (desiredBookmark != null && controller != null) {
				String header = ReadData.getHeaderPDF();
				if (header != null ) {
					if (headerTextLabel != null) {
						headerTextLabel.setText(header);
					}
				}
				
				// Stored in a field so that both queued tasks read the value set by this call.
				indexType = ReadData.getIndexType();
				SwingUtilities.invokeLater(() -> {
					pdfInfo = DatabaseManager.getInstance().getPdfInformation();
					String pdfPath = "";
					if (pdfInfo != null) {
						pdfPath = pdfInfo.getPdfPath();
					}

					if (pdfPath != null && !pdfPath.isEmpty()) {
						// A document is reopened when the path differs from the cached one or when
						// isCacheIgnored asks for it.
						if (!pdfPath.equals(currentPDFPath) || isCacheIgnored(pdfPath)) {
							/**
							 * Ignore cache of rl78 series except g11 and g14.
							 */
							controller.openDocument(pdfPath);
							setCurrentPDFPath(pdfPath);
						}
					}
					
					document = controller.getDocument();

					// These index types position within one page, so one-page mode is used; the
					// other types scroll a continuous column.
					if (indexType == ReadData.IndexType.HAS_NUMBEROFAPPEARANCE || indexType == ReadData.IndexType.HAS_PAGE_AND_YCOORDINATE) {

						//one page view mode
						controller.setPageViewMode(DocumentViewControllerImpl.ONE_PAGE_VIEW, true);
					} else {

						//continuous view mode
						controller.setPageViewMode(DocumentViewControllerImpl.ONE_COLUMN_VIEW, true);
					}
				});

				// Final copy so the queued task keeps this call's register even if a later call
				// replaces the static manualInfo first.
				final ManualInfo register = manualInfo;
				SwingUtilities.invokeLater(() -> {
					// A stored position of 0 means none has been computed, so it is computed now
					// and cached; otherwise the cached value is reused.
					if (register.getPosition() == 0) {
						getDesiredPositionAtFirstTime(register);
					} else {
						desiredPosition = register.getPosition();
					}

					switch (indexType) {
					case HAS_NUMBEROFAPPEARANCE:
					case HAS_PAGE_AND_YCOORDINATE:
						controller.showPage(register.getPage());
						// The cached page from getDesiredPositionAtFirstTime is shown first, then
						// the offset within it is applied.
						scrollbar.setValue(desiredPosition);

						/*Disable function are executed after the user scroll pdf viewer.
						 * desiredPosition > 0 become invalid after executing below code*/
						((JComponent) controller.getDocumentViewController().getDocumentView())
						.addMouseMotionListener(new MouseMotionListener() {
							@Override
							public void mouseMoved(MouseEvent e) {
								// On the first mouse move in the presenter, while the view is
								// still in one page mode, the current scroll value is added to
								// desiredPosition once and the view scrolls there. For example,
								// a value of 300 with a position of 1200 gives 1500. The
								// listener then removes itself.
								if (isRedrawn && controller.getDocumentViewController().getViewMode() == DocumentViewControllerImpl.ONE_PAGE_VIEW) {
									e.getComponent().removeMouseMotionListener(this);
									// continuous view mode
									controller.setPageViewMode(DocumentViewControllerImpl.ONE_COLUMN_VIEW, true);
									setDesiredPosition(scrollbar.getValue() + desiredPosition);
									scrollbar.setValue(desiredPosition);
								}
							}
							@Override
							public void mouseDragged(MouseEvent e) {
							}
						});
						break;
					case HAS_SECRECTBOOKMARK:
						// Jumps to the hidden bookmark's outline item and does not use
						// desiredPosition.
						if (!register.getSecretBookmark().isEmpty()) {
							OutlineItem outLineItem = PDFInformation.getOutLineItem(register.getSecretBookmark());
							controller.followOutlineItem(outLineItem);
						}
						break;
					default:
						scrollbar.setValue(desiredPosition);
						break;
					}
				});
			}
			// Cleared only when a register was found, so a pending table choice survives a call
			// that resolved nothing.
			selectedRegisterFromMuliDefinitions = null;
		}
	}

	private boolean isCacheIgnored(String pdfPath) {

		// A path that contains the shorter marker but neither longer one returns true, so that
		// manual is reopened on every hover even when its path matches currentPDFPath. All other
		// paths are opened only when the path changes.
		if (pdfPath.contains("rl78") && !pdfPath.contains("rl78g11") && !pdfPath.contains("rl78g14")) {
			return true;
		} else {
			return false;
		}
	}

	// Do NOT call invokeLater here
	private void getDesiredPositionAtFirstTime(ManualInfo register) {
		// Runs inside a Swing task already, so it works synchronously on the open document. The
		// computed position and page are written back into the matching entry of the database's
		// list, found with indexOf, so the next hover reuses them.
		desiredPosition = getDesiredPosition(register, desiredBookmark, document, indexType);

		List<ManualInfo> manualInfos = DatabaseManager.getInstance().getManualInfos();
		int indexManualInfo = 0;

		// assign latest retrieved position for next using
		if (manualInfos != null && manualInfos.size() > 0) {
			indexManualInfo = manualInfos.indexOf(register);
			if (indexManualInfo != -1) {
				DatabaseManager.getInstance().getManualInfos().get(indexManualInfo).setPosition(desiredPosition);
				DatabaseManager.getInstance().getManualInfos().get(indexManualInfo)
				.setPage(PDFInformation.getDisplayedPageIndex());
			}
		}
	}

	public int getDesiredPosition(ManualInfo manualInfo, OutlineItem desiredBookmark, Document document, ReadData.IndexType indexType) {
		// Returns 0 when the register, document or index type is null, when there is no bookmark,
		// or for an index type not handled below.
		int desiredPosition = 0;

		if (manualInfo != null && document != null && indexType != null) {
			int totalPages = 1;
			if (document != null) {
				totalPages = document.getNumberOfPages();
			}

			double averagePageHeight = 1d;
			if (totalPages > 0) {
				// Scroll range per page, stored for other lookups. For example, a maximum of 84200
				// over 100 pages gives 842.
				averagePageHeight = (double) Math.round(scrollbar.getMaximum()) / totalPages;

			}
			if (averagePageHeight > 0) {
				PDFInformation.setAveragePageHeight(averagePageHeight);
			}
			if (desiredBookmark != null) {
				// Moves the viewer to the bookmark to learn its page; getCheckPage then moves it
				// again to the next bookmark, so the shown page changes as a side effect.
				controller.followOutlineItem(desiredBookmark);
				int pageIndex = controller.getCurrentPageNumber();
				int checkPage = getCheckPage(desiredBookmark, pageIndex);
				switch (indexType) {
				
					case HAS_NUMBEROFAPPEARANCE:
						// An appearance time of 0 locates the register table by caption. Otherwise
						// the bit table is searched by the search key, or by the name when the key
						// is empty.
						if (manualInfo.getAppearanceTime() == 0) {
							desiredPosition = PDFInformation.getRegisterTablePosition(document, pageIndex,
									desiredBookmark, manualInfo.getCaption(), checkPage) - SCROLLBAR_THUMB_HEIGHT;
						} else {
							desiredPosition = PDFInformation.getBitTablePosition(document, pageIndex, desiredBookmark,
									manualInfo.getSearchKey().isEmpty() ?
											manualInfo.getName() : manualInfo.getSearchKey(),
											manualInfo, checkPage) - SCROLLBAR_THUMB_HEIGHT;
						}
						break;
					case HAS_PAGE_AND_YCOORDINATE:
						// The register's page counts from the bookmark page. The y coordinate is
						// subtracted from the page height to get a distance from the top; for
						// example, height 842 and y 600 give 842 - 600 - 20 = 222.
						PDFInformation.setDisplayedPageIndex(pageIndex + manualInfo.getPage());
						desiredPosition = (int) (PDFInformation.getPageHeight() - manualInfo.getyCoordinate() - SCROLLBAR_THUMB_HEIGHT);
						break;
					case HAS_BITTABLECAPTION:
						if (!manualInfo.getBitTableCaption().isEmpty()) {
							// Searches the page index already stored in PDFInformation, not the
							// bookmark page found above.
							desiredPosition = PDFInformation.getBitTablePosition(document, PDFInformation.getDisplayedPageIndex(),
									manualInfo.getBitTableCaption()) - SCROLLBAR_THUMB_HEIGHT;
						}
						break;
					default:
						break;
				}
			}
		}
		return desiredPosition;
	}

	/**
	 * Returns the number of pages to search: the gap to the next outline item plus
	 * LIMITED_PAGENUMBER. For example, a bookmark on page 40 and the next on 43 give 3 + 5 = 8.
	 * With no next item the viewer stays on the page, giving 5, and a null bookmark gives 1. The
	 * shared controller is left on the next item's page.
	 */
	public int getCheckPage(OutlineItem currentBookmark, int pageIndex) {

		int pageIndexOfNextPage = pageIndex;
		int checkPage = 1;

		if (currentBookmark != null) {
			OutlineItem nextOutlineItem = PDFInformation.getNextOutlineItem(currentBookmark);
			if (nextOutlineItem != null) {
				controller.followOutlineItem(nextOutlineItem);
			}
			pageIndexOfNextPage = controller.getCurrentPageNumber();
			checkPage = pageIndexOfNextPage - pageIndex + LIMITED_PAGENUMBER;
		}
		return checkPage;
	}

	/**
	 * Needs the table and label from createContentMultipleDefinition. It adds one row per
	 * definition, labelled with its module, and sizes the popup from the row count.
	 */
	public void setInputOfMultiDefinitions(Object input) {
		/*
		 * CEditorSmartManualPDFBasedRegisterHoverInput.getSameNameManualInfos() > 0
		 * This case happens when register name on source code has many possibility.
		 */
		if (CEditorSmartManualPDFBasedRegisterHoverInput.getSameNameManualInfos() != null && CEditorSmartManualPDFBasedRegisterHoverInput.getSameNameManualInfos().size() > 0) {
			@SuppressWarnings("unchecked")
			ArrayList<ManualInfo> registers = (ArrayList<ManualInfo>) CEditorSmartManualPDFBasedRegisterHoverInput.getSameNameManualInfos();
			multiRegisters = registers;
			for (int i = 0; i < registers.size(); i++) {
				TableItem tableItem = new TableItem(table, SWT.NONE);
				tableItem.setText(registers.get(i).getModule());
			}
			table.getColumn(0).pack();
			// handle selection of a module
			table.addSelectionListener(tableListener);

			String labelText = "";
			// Safe to take the first entry because the list size was checked above.
			ManualInfo firstRegister = registers.get(0);
			if (firstRegister != null) {
				String firstRegisterName = firstRegister.getName();
				if (firstRegisterName != null && !firstRegisterName.isEmpty()) {
					labelText = "(" + firstRegisterName + ")";
					label.setText(labelText);
				}
			}

			label.pack();
			widthOfTable = table.getColumn(0).getWidth();
			widthOfLabel = label.getBounds().width;
			// Each row is assumed to be as tall as the label plus 5. For example, a 15-pixel label
			// gives 20 per row; 4 definitions make the table 80 and the popup 100 high.
			heightOfLabel = label.getBounds().height + PLUS_HEIGHT_TABLEITEM;
			heightOfTable = heightOfLabel * registers.size();
			multiTooltipWidth = Math.max(widthOfLabel, widthOfTable) + PLUS_WIDTH_LABEL;
			multipTooltipHeight = heightOfLabel + heightOfTable;
			GridLayout gridLayout = new GridLayout(1, false);

			// apply scroll bar to tooltip
			if (multipTooltipHeight + heightOfLabel > DEFAULTHEIGHT_POPUP) {
				table.setLayoutData(new GridData(GridData.FILL_BOTH));
				gridLayout.marginLeft = 5;
				gridLayout.marginWidth = 0;
				gridLayout.marginHeight = 0;
				/*
				 * X value of the vertical scroll bar's size is its width.
				 */
				int spaceForScrollbar = (table.getVerticalBar() != null) ? table.getVerticalBar().getSize().x : 0;
				multiTooltipWidth += gridLayout.marginLeft + spaceForScrollbar;
			}

			tip.setLayout(gridLayout);
			tip.pack();
			tip.setVisible(true);
		}
	}

	/**
	 * Lays out a header row above the viewer with no margins or spacing.
	 */
	public void createContentPDFView (Composite parent) {
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.verticalSpacing= 0;
		gridLayout.horizontalSpacing = 0;
		parent.setLayout(gridLayout);
		createHeader(parent);
		createPDFView(parent);
	}

	/**
	 * Bridges SWT to AWT through an embedded composite. The ICEpdf panel is built on the Swing
	 * thread, and the shared scrollbar field is set there from the controller's view.
	 */
	public void createPDFView (Composite parent) {
		//create panel for frame
		Composite composite = new Composite(parent, SWT.EMBEDDED | SWT.NO_BACKGROUND | SWT.MULTI);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		//set bound to display to top
		composite.setBounds(getShell().getClientArea());
		pdfViewerComposite = SWT_AWT.new_Frame(composite);

		SwingUtilities.invokeLater(() -> {
			// build a component controller
			JPanel viewerComponentPanel = factory.buildViewerPanel();
			JFrame applicationFrame = new JFrame();

			applicationFrame.getContentPane().add(viewerComponentPanel);
			// An AWT component has only one parent, so this add moves the panel from the JFrame
			// into the embedded frame.
			pdfViewerComposite.add(viewerComponentPanel);
			pdfViewerComposite.repaint();
			applicationFrame.pack();
			scrollbar = (JScrollBar) controller.getDocumentViewController().getVerticalScrollBar();
			//scrollbar position
			scrollbar.setBounds(0, 0, 15, SCROLLBAR_THUMB_HEIGHT);
			scrollbar.setVisibleAmount(SCROLLBAR_THUMB_HEIGHT);
		});
	}

	/**
	 * Builds an image label and a bold text label in the information colours;
	 * setInputOfSingleDefinition later puts the PDF header into the text label.
	 */
	protected void createHeader(Composite parent) {

		Composite headerComp= new Composite(parent, SWT.NONE);
		GridLayout gridLayout= new GridLayout(2, false);
		gridLayout.marginWidth= 0;
		gridLayout.marginHeight= 0;
		gridLayout.verticalSpacing= 0;
		headerComp.setLayout(gridLayout);

		Label headerImageLabel = new Label(headerComp, SWT.NONE);
		headerTextLabel = new Label(headerComp, SWT.LEFT);
		headerTextLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		headerTextLabel.setFont(JFaceResources.getDialogFont());

		// bold font for header
		Display display = parent.getDisplay();
		FontData[] fD = JFaceResources.getDialogFont().getFontData();
		fD[0].setStyle(SWT.BOLD);
		// The bold font is created here, so it is disposed together with the label.
		final Font headerFont = new Font(display, fD[0]);
		headerTextLabel.setFont(headerFont);
		headerTextLabel.addDisposeListener(e -> headerFont.dispose());

		headerImageLabel.setForeground(JFaceResources.getColorRegistry().get(INFORMATION_FOREGROUND_COLOR_KEY));
		headerImageLabel.setBackground(JFaceResources.getColorRegistry().get(INFORMATION_BACKGROUND_COLOR_KEY));
		headerTextLabel.setForeground(JFaceResources.getColorRegistry().get(INFORMATION_FOREGROUND_COLOR_KEY));
		headerTextLabel.setBackground(JFaceResources.getColorRegistry().get(INFORMATION_BACKGROUND_COLOR_KEY));
		headerComp.setBackground(JFaceResources.getColorRegistry().get(INFORMATION_BACKGROUND_COLOR_KEY));
	}
	
	/**
	 * Keeps the composite in tip so the table listener can rebuild it as a PDF view. The table
	 * gets a single column that holds module names.
	 */
	public void createContentMultipleDefinition(Composite parent) {
			tip = parent;
			tip.setLayout(new RowLayout(SWT.VERTICAL));
			label = new Label(tip, SWT.CENTER);
			Display display = parent.getDisplay();
			FontData fD = JFaceResources.getDialogFont().getFontData()[0];
			fD.setStyle(SWT.BOLD);
			final Font labelFont = new Font(display, fD);
			label.setFont(labelFont);
			label.addDisposeListener(e -> labelFont.dispose());
			table = new Table(tip, SWT.NONE);
			table.setLinesVisible(true);
			new TableColumn(table, SWT.CENTER);
	}
	
	/**
	 * Removes only the label and table; the tip composite stays for the PDF view.
	 */
	public void disposeTooltipOfMultiDefinition() {
		if(label != null) {
			label.dispose();
		}
		if(table != null) {
			table.dispose();
		}
	}
	
	@Override
	public Point computeSizeHint() {
		if (CEditorSmartManualPDFBasedRegisterHoverInput.isMultipleDefinition()) {
			// Uses the size worked out in setInputOfMultiDefinitions, so that method must have run
			// for a useful hint.
			return getShell().computeSize(multiTooltipWidth, multipTooltipHeight, true);
		}
		// shrink the popup to its default size
		getShell().setSize(DEFAULTWIDTH_PDFPAGE,DEFAULTHEIGHT_POPUP);
		return getShell().computeSize(DEFAULTWIDTH_PDFPAGE, DEFAULTHEIGHT_PDFPAGE, true);
	}
	
	@Override
	public IInformationControlCreator getInformationPresenterControlCreator() {
		// Builds the enriched presenter with a toolbar holding three actions, in order: open the
		// PDF externally, open the manual view, and reset the position.
		return new IInformationControlCreator() {
			public IInformationControl createInformationControl(Shell parent) {
				ToolBarManager tbm = new ToolBarManager(SWT.FLAT);
				SmartManualPDFBasedRegisterHelpControl popupHover = new SmartManualPDFBasedRegisterHelpControl(parent, tbm);
				OpenHardwareManualAction openHardwareManualAction = new OpenHardwareManualAction(popupHover);
				tbm.add(openHardwareManualAction);
				OpenSmartManualViewAction openSmartManualViewAction = new OpenSmartManualViewAction(popupHover);
				tbm.add(openSmartManualViewAction);
				
				ResetPositionAction resetPositionAction = new ResetPositionAction(popupHover);
				tbm.add(resetPositionAction);
				
				if (!CEditorSmartManualPDFBasedRegisterHoverInput.isMultipleDefinition()) {
					// In multi-definition mode the update is left to the table listener, which
					// runs it once a module is picked.
					tbm.update(true); 	//Force update tool bar
				}
				return popupHover;
			}
		};
	}

	@Override
	public void dispose() {
		// Only instance references are released; the static controller, path and position stay for
		// the next hover.
		super.dispose();

		// dispose value for control
		if (multiRegisters != null) {
			multiRegisters.clear();
		}
		if (headerTextLabel != null) {
			headerTextLabel = null;
		}
		if (pdfViewerComposite != null) {
			pdfViewerComposite = null;
		}
		if (tip != null) {
			tip = null;
		}
	}
	
	public static final class ResetPositionAction extends Action {

		private SmartManualPDFBasedRegisterHelpControl parent;
		/**
		 * Taken from the shared controller when the class loads and reused by every instance.
		 */
		private static DocumentViewController documentViewController = controller.getDocumentViewController();

		public ResetPositionAction(SmartManualPDFBasedRegisterHelpControl parent) {
			this.parent= parent;
			setText(SmartManualHoverMessages.SmartManualRL78RegisterHelpControl_ResetPosition);
			setToolTipText(SmartManualHoverMessages.SmartManualRL78RegisterHelpControl_ResetPosition);
			setImageDescriptor(Activator.imageDescriptorFromPlugin("com.velrator.tools.smartmanual.integration", "icons/reset.png")); //$NON-NLS-1$
			setEnabled(true);
		}

		@Override
		public void run() {
			if (documentViewController != null) {
				documentViewController.setZoom(1.0f);
			}
			scrollbar.setValue(desiredPosition);
		}
	}

	/**
	 * Toolbar button.
	 * Handles opening of Smart Manual View on current selection
	 */
	private final static class OpenSmartManualViewAction extends Action {

		private SmartManualPDFBasedRegisterHelpControl parent;

		public OpenSmartManualViewAction(SmartManualPDFBasedRegisterHelpControl helpCtrl) {
			parent= helpCtrl;
			setText(SmartManualHoverMessages.SmartManualIoRegisterCEditorHover_ShowInSmartManualViewAction_Text);
			setToolTipText(SmartManualHoverMessages.SmartManualIoRegisterCEditorHover_ShowInSmartManualViewAction_Text);
			setImageDescriptor(Activator.imageDescriptorFromPlugin("com.velrator.tools.smartmanual.integration", "icons/view.png")); //$NON-NLS-1$
			setEnabled(true);
		}

		@Override
		public void run() {
			SmartManualView smView = null;
			try {
				smView = (SmartManualView)CUIPlugin.getActivePage().showView("com.velrator.tools.smartmanual.ui.views.SmartManualView"); //$NON-NLS-1$
			} catch (PartInitException e) {
				Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "com.velrator.tools.smartmanual.integration", "Error opening Smart Manual View", e));
			}
			if (smView != null) {
				RegisterComposite registerComposite = smView.getCompositeRegister();
				if (registerComposite != null) {
					registerComposite.showOnView(manualInfo);
				}
			}
		}
	}

	/**
	 * Toolbar button.
	 * Handles opening Hardware Manual PDF
	 */
	private final static class OpenHardwareManualAction extends Action {

		private SmartManualPDFBasedRegisterHelpControl parent;

		public OpenHardwareManualAction(SmartManualPDFBasedRegisterHelpControl helpCtrl) 
		{
			parent= helpCtrl;
			setText(SmartManualHoverMessages.SmartManualIoRegisterCEditorHover_OpenManualAction_Text);
			setToolTipText(SmartManualHoverMessages.SmartManualIoRegisterCEditorHover_OpenManualAction_Text);
			setImageDescriptor(Activator.imageDescriptorFromPlugin("com.velrator.tools.smartmanual.integration", "icons/pdf.gif")); //$NON-NLS-1$
			setEnabled(true);
		}

		@Override
		public void run() 
		{
			// Open file
			File fileToOpen = null;
			PDFInformation pdfInfo = DatabaseManager.getInstance().getPdfInformation();
			String pdfPath = "";
			if (pdfInfo != null) {
				pdfPath = pdfInfo.getPdfPath();
			}
			
			if (pdfPath != null && !pdfPath.isEmpty()) {
				fileToOpen = new File(pdfPath);
			}
			try 
			{
				if (!Desktop.isDesktopSupported()) {
					throw new SmartManualViewException(SmartManualViewException.ErrorType.PDF_APPLICATION_NONE);
				}
				else if (fileToOpen != null && fileToOpen.exists()) {
					Desktop.getDesktop().open(fileToOpen);
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				try {
					throw new SmartManualViewException(SmartManualViewException.ErrorType.DB_NONE);
				} catch (SmartManualViewException e1) {
					e1.printStackTrace();
				}
			}
		}
	}
}
