/*
 * Shows register documentation in an editor hover. When a register name has several definitions,
 * it shows a small table of modules; otherwise it shows an embedded ICEpdf Swing viewer, joined to
 * SWT through the SWT_AWT bridge and scrolled to the register in the PDF manual. A static
 * multiple-definition flag on the hover input class picks the mode in createContent, setInput and
 * computeSizeHint; choosing a table row flips it, disposes the table and rebuilds the same
 * composite as a PDF view. The viewer controller, its scrollbar, the open PDF path, the target
 * scroll position and the last shown register are static, so every instance and the toolbar
 * actions share them. PDF work runs as ordered Swing tasks: the viewer panel is built during
 * construction, then setInput opens the document if its path changed, and a later task finds the
 * position (cached in the register record after the first time) and either scrolls there or
 * follows a bookmark.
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
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;

import org.eclipse.cdt.ui.CUIPlugin;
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

/**
 * A tooltip hover control that displays information of registers of
 * SmartManual.
 */

@Deprecated
public class SmartManualRL78RegisterHelpControl extends AbstractInformationControl
		implements IInformationControlExtension2 {

	/*
	 * The ratio based on page ratio (A4 size) of PDF page image: height / width =
	 * 842 / 596
	 */
	private static final int RATIO_OF_PDFHEIGHT = 4;

	/** The default height of PDF page image value */
	private static final int DEFAULTHEIGHT_PDFPAGE = 842;

	/** The default width 596 of PDF page image value */
	private static final int DEFAULTWIDTH_PDFPAGE = 596;

	/** The plus height 5 of every table item for reserving some space */
	private static final int PLUS_HEIGHT_TABLEITEM = 5;

	/** The plus width 5 of label */
	private static final int PLUS_WIDTH_LABEL = 5;

	/**
	 * getCheckPage adds this to the page distance between a bookmark and the next one. For
	 * example, a bookmark on page 10 and the next on page 12 give 2 + 5 = 7.
	 */
	private static final int LIMITED_PAGENUMBER = 5;

	/** The scrollbar's default thumb value */
	private static final int SCROLLBAR_THUMB_HEIGHT = 20;

	/** The header text label */
	private Label headerTextLabel;

	/** The control for displaying images */
	private static SwingController controller = new SwingController();

	/**
	 * Builds its panels around the shared controller, so the viewer panel made in createPDFView is
	 * driven by the same controller that setInput opens documents in.
	 */
	private static SwingViewBuilder factory = new SwingViewBuilder(controller);

	/**
	 * Path of the document last opened in the shared controller; the input task compares against
	 * it so the same PDF is not reopened on every hover. It is written on the Swing event thread,
	 * and volatile makes each write visible to other threads.
	 */
	private static volatile String currentPDFPath = ""; //$NON-NLS-1$

	/** The composite of swt awt bridge */
	private Frame pdfViewerComposite;

	/** The width of the table */
	private static int widthOfTable = 0;

	/** The height of the table */
	private static int heightOfTable = 0;

	/** The value of MultiTooltip width */
	private static int multiTooltipWidth = 0;

	/** The value of MultiTooltip height */
	private static int multipTooltipHeight = 0;

	/** The scrollbar of pdf image */
	private static JScrollBar scrollbar;

	/** The width of the label */
	private static int widthOfLabel = 0;

	/** The height of the label */
	private static int heightOfLabel = 0;

	/**
	 * Same-name definitions shown as table rows; the table listener looks up the chosen module in
	 * this list. It is emptied in dispose.
	 */
	private ArrayList<ManualInfo> multiRegisters = new ArrayList<ManualInfo>();

	/**
	 * Scrollbar value for the register being shown, already reduced by SCROLLBAR_THUMB_HEIGHT. It
	 * is static so the static ResetPositionAction can scroll back to it.
	 */
	private static int desiredPosition;

	/** The composite */
	private Composite tip = null;

	/** The table */
	private Table table = null;

	/** The label */
	private Label label = null;

	/**
	 * Set by the table listener when a module is picked. While in single mode, setInput passes it
	 * instead of its own argument, and setInputOfSingleDefinition clears it once a register has
	 * been found.
	 */
	private static ManualInfo selectedRegisterFromMuliDefinitions = null;

	/**
	 * Register last resolved by setInputOfSingleDefinition; it is static so
	 * OpenSmartManualViewAction can pass it to the manual view.
	 */
	private static ManualInfo manualInfo = null;

	/**
	 * Read from the DatabaseManager on the Swing thread each time single-definition input is set.
	 */
	private PDFInformation pdfInfo;

	/**
	 * Document held by the controller, captured by the first Swing task and then used by the
	 * positioning task that runs after it.
	 */
	private Document document;

	/**
	 * Outline item for the register's bookmark; it is reassigned only when the register has a
	 * non-empty bookmark, and positioning runs only when it is non-null.
	 */
	private OutlineItem desiredBookmark = null;

	/**
	 * Read on the Swing thread. It picks both the position formula in getDesiredPosition and
	 * whether the view scrolls or follows the secret bookmark.
	 */
	private ReadData.IndexType indexType;

	/**
	 * create() makes the base class build the shell and call createContent, so the hover input's
	 * multiple-definition flag must already be set when this runs.
	 */
	public SmartManualRL78RegisterHelpControl(Shell parentShell, boolean isResizable) {
		super(parentShell, isResizable);
		create();
	}

	/**
	 * Toolbar variant used by getInformationPresenterControlCreator, which adds the actions to the
	 * manager after construction.
	 */
	public SmartManualRL78RegisterHelpControl(Shell parentShell, ToolBarManager toolBarManager) {
		super(parentShell, toolBarManager);
		create();
	}

	/**
	 * The same static flag is read again in setInput and computeSizeHint, so content, input and
	 * size stay in one mode until the table listener switches to the PDF view.
	 */
	protected void createContent(Composite parent) {
		if (CEditorSmartManualRL78RegisterHoverInput.isMultipleDefinition()) {
			createContentMultipleDefinition(parent);
		} else {
			createContentPDFView(parent);
		}
	}

	/**
	 * Always true, so the hover opens even before any input has been set.
	 */
	public boolean hasContents() {
		return true;
	}

	/**
	 * Only the hover input or a ManualInfo is accepted; anything else, including null, is ignored.
	 * Any Exception raised while filling the control is logged instead of thrown.
	 */
	public void setInput(Object input) {
		if ((input != null) && (input instanceof CEditorSmartManualRL78RegisterHoverInput || input instanceof ManualInfo)) {
			try {
				if (CEditorSmartManualRL78RegisterHoverInput.isMultipleDefinition()) {
					setInputOfMultiDefinitions(input);
				} else {
					// A module chosen from the definitions table takes precedence over the input
					// passed in.
					if (selectedRegisterFromMuliDefinitions != null) {
						setInputOfSingleDefinition(selectedRegisterFromMuliDefinitions);
					} else {
						setInputOfSingleDefinition(input);
					}
				}
			} catch (Exception e) {
				Activator.logException("Error Setting Input Data", e); //$NON-NLS-1$
			}
		}
	}

	private static void setCurrentPDFPath(final String pdfPath) {
		currentPDFPath = pdfPath;
	}

	/**
	 * Sets the input of a single definition and scrolls the PDF view to the
	 * register's position.
	 *
	 * @param input the hover input or the manual info of the register
	 */
	public void setInputOfSingleDefinition(Object input) {
		// Cleared first so that a hover input with no definitions leaves no register from an
		// earlier call.
		manualInfo = null;
		if (input instanceof CEditorSmartManualRL78RegisterHoverInput) {
			// Get the first of current multiple definitions for single definition tooltip
			if (CEditorSmartManualRL78RegisterHoverInput.getSameNameManualInfos() != null) {
				// The single-definition view always shows the first entry of the same-name list.
				if (CEditorSmartManualRL78RegisterHoverInput.getSameNameManualInfos().size() > 0) {
					manualInfo = CEditorSmartManualRL78RegisterHoverInput.getSameNameManualInfos().get(0);
				}
			}
		} else if (input instanceof ManualInfo) {
			manualInfo = (ManualInfo) input;
		}

		// Without a register, nothing changes and the pending module selection is kept.
		if (manualInfo != null) {
			String bookmark = manualInfo.getBookmark();
			if ((bookmark != null) && (!bookmark.isEmpty())) {
				desiredBookmark = PDFInformation.getOutLineItem(bookmark);
			}

			// The header text and the PDF position are updated only when the bookmark resolves to
			// an outline item.
			if ((desiredBookmark != null) && (controller != null)) {
				String header = ReadData.getHeaderPDF();
				if ((header != null) && (headerTextLabel != null)) {
					headerTextLabel.setText(header);
				}

				// Controller work must run on the Swing event thread. invokeLater runs tasks in
				// the order they are queued, so this task opens the document before the
				// positioning task below reads it.
				SwingUtilities.invokeLater(() -> {
					pdfInfo = DatabaseManager.getInstance().getPdfInformation();
					String pdfPath = ""; //$NON-NLS-1$

					if (pdfInfo != null) {
						pdfPath = pdfInfo.getPdfPath();
					}

					// The document is opened only for a non-empty path that differs from the one
					// already open; otherwise the open document stays.
					if (((pdfPath != null) && (!pdfPath.isEmpty())) && (!pdfPath.equals(currentPDFPath))) {
						controller.openDocument(pdfPath);
						setCurrentPDFPath(pdfPath);
					}

					document = controller.getDocument();

					// These viewer settings are applied again on every input, not only when the
					// panel is built.
					controller.setPageViewMode(DocumentViewControllerImpl.ONE_COLUMN_VIEW, true);
					controller.setToolBarVisible(false);
					controller.setUtilityPaneVisible(false);

				});

				// Copied into a final local because manualInfo is static and a later input could
				// replace it before the queued task runs.
				final ManualInfo register = manualInfo;
				SwingUtilities.invokeLater(() -> {
					indexType = ReadData.getIndexType();
					// Position 0 means none has been stored yet. It is computed once and stored in
					// the shared record, so later hovers over the same register reuse the cached
					// value.
					if (register.getPosition() == 0) {
						getDesiredPositionAtFirstTime(register);
					} else {
						desiredPosition = register.getPosition();
					}

					// For manuals indexed with a secret bookmark, the view follows that outline
					// item instead of setting the scrollbar; an empty secret bookmark leaves the
					// view where it is.
					if (indexType != ReadData.IndexType.HAS_SECRECTBOOKMARK) {
						scrollbar.setValue(desiredPosition);
					} else {
						if (!register.getSecretBookmark().isEmpty()) {
							OutlineItem outLineItem = PDFInformation.getOutLineItem(register.getSecretBookmark());
							controller.followOutlineItem(outLineItem);
						}
					}
				});
			}
			// Cleared so that the next hover uses its own input instead of the earlier module
			// choice.
			selectedRegisterFromMuliDefinitions = null;
		}
	}

	/**
	 * Computes the position and writes it into the matching record of the DatabaseManager list,
	 * found through indexOf and so by equals. If the register is not in the list, the value is
	 * used only for this hover.
	 */
	private void getDesiredPositionAtFirstTime(ManualInfo register) {
		desiredPosition = getDesiredPosition(register, desiredBookmark, document, indexType);

		// Save desiredPosition into DatabaseManager.getInstance().getManualInfos() at
		// first time
		List<ManualInfo> manualInfos = DatabaseManager.getInstance().getManualInfos();
		int indexManualInfo = 0;
		if (manualInfos != null) {
			if (manualInfos.size() > 0) {
				indexManualInfo = manualInfos.indexOf(register);
				if (indexManualInfo != -1) {
					DatabaseManager.getInstance().getManualInfos().get(indexManualInfo).setPosition(desiredPosition);
				}
			}
		}
	}

	/**
	 * Returns 0 if the register, document or index type is null, or if there is no bookmark. The
	 * average page height is the scrollbar maximum divided by the page count; for example, a
	 * maximum of 84200 over 100 pages gives 842. It follows the bookmark, which moves the viewer,
	 * then takes the caption-based table position, which the index-type cases below may replace.
	 * Every result has SCROLLBAR_THUMB_HEIGHT (20) subtracted, so the target lands that far below
	 * the top edge of the view.
	 */
	public int getDesiredPosition(ManualInfo manualInfo, OutlineItem desiredBookmark, Document document,
			ReadData.IndexType indexType) {

		int desiredPosition = 0;
		if ((manualInfo == null) || (document == null) || (indexType == null)) {
			return desiredPosition;
		}

		int totalPages = 1;
		if (document != null) {
			totalPages = document.getNumberOfPages();
		}

		double averagePageHeight = 1;
		if (totalPages > 0) {
			averagePageHeight = (double) Math.round(scrollbar.getMaximum()) / totalPages;
		}

		// A zero scrollbar maximum gives 0 here, and that value is not stored.
		if (averagePageHeight > 0) {
			PDFInformation.setAveragePageHeight(averagePageHeight);
		}

		if (desiredBookmark != null) {
			controller.followOutlineItem(desiredBookmark);
			// The page is read after following the bookmark, so it is the page the bookmark points
			// to.
			int pageIndex = controller.getCurrentPageNumber();
			// getCheckPage also follows the next outline item, leaving the viewer on that page.
			int checkPage = getCheckPage(desiredBookmark, pageIndex);
			String caption = manualInfo.getCaption();
			// An empty caption skips the table search, and the result stays 0 unless a case below
			// sets it.
			if ((document != null) && (!caption.isEmpty())) {
				if (scrollbar != null) {
					desiredPosition = PDFInformation.getRegisterTablePosition(document, pageIndex, desiredBookmark, caption, checkPage)
								- SCROLLBAR_THUMB_HEIGHT;
				}
			}

			// Each case replaces the caption-based value only when its own data is present;
			// otherwise that value is kept.
			switch (indexType) {
				case HAS_PAGE_AND_YCOORDINATE:
					// Both the page and the y coordinate must be positive; a zero in either keeps
					// the caption-based value.
					if ((manualInfo.getPage() > 0) && (manualInfo.getyCoordinate() > 0)) {
						desiredPosition = PDFInformation
									.getBitTablePosition(manualInfo.getPage(), manualInfo.getyCoordinate())
										- SCROLLBAR_THUMB_HEIGHT;
					}
					break;
				case HAS_BITTABLECAPTION:
					if (!(manualInfo.getBitTableCaption().isEmpty())) {
						desiredPosition = PDFInformation.getBitTablePosition(document,
								PDFInformation.getDisplayedPageIndex(), manualInfo.getBitTableCaption())
									- SCROLLBAR_THUMB_HEIGHT;
					}
					break;
				case HAS_NUMBEROFAPPEARANCE:
					// The register name is the search term unless the record supplies its own
					// search key.
					if (manualInfo.getAppearanceTime() > 0) {
						String searchKey = manualInfo.getName();
						if (!manualInfo.getSearchKey().isEmpty()) {
							searchKey = manualInfo.getSearchKey();
						}

						desiredPosition = PDFInformation.getBitTablePosition(document,
								PDFInformation.getDisplayedPageIndex(), desiredBookmark, searchKey, manualInfo,
								checkPage) - SCROLLBAR_THUMB_HEIGHT;
					}
					break;
				default:
					break;
			}
		}
		return desiredPosition;
	}

	/**
	 * Returns how many pages to search for a table: the distance from pageIndex to the page of the
	 * next outline item, plus LIMITED_PAGENUMBER. For example, page 30 and a next item on page 33
	 * give 3 + 5 = 8. A null bookmark gives 1. With no next item the viewer stays put, so right
	 * after following currentBookmark the result is 5.
	 */
	public int getCheckPage(OutlineItem currentBookmark, int pageIndex) {
		int pageIndexOfNextPage = pageIndex;
		int checkPage = 1;
		if (currentBookmark != null) {
			OutlineItem nextOutlineItem = PDFInformation.getNextOutlineItem(currentBookmark);
			// Follow outline item of current tableCaption
			if (nextOutlineItem != null) {
				controller.followOutlineItem(nextOutlineItem);
			}
			pageIndexOfNextPage = controller.getCurrentPageNumber();
			checkPage = (pageIndexOfNextPage - pageIndex) + LIMITED_PAGENUMBER;
		}
		return checkPage;
	}

	/**
	 * Sets input of multi definitions
	 *
	 */
	public void setInputOfMultiDefinitions(Object input) {
		// The argument is not read; the rows come from the static same-name list. That list must
		// be an ArrayList, or the cast throws and setInput logs the exception. The tooltip width
		// is the wider of the packed column and the label, plus 5. The height is (label height +
		// 5) times (rows + 1); for example, a 15-pixel label and 3 rows give 20 + 60 = 80.
		if (CEditorSmartManualRL78RegisterHoverInput.getSameNameManualInfos() == null) {
			return;
		}

		if (CEditorSmartManualRL78RegisterHoverInput.getSameNameManualInfos().size() > 0) {
			ArrayList<ManualInfo> registers = (ArrayList<ManualInfo>) CEditorSmartManualRL78RegisterHoverInput.getSameNameManualInfos();
			this.multiRegisters = registers;

			// Set Modules into table items
			for (int i = 0; i < registers.size(); i++) {
				TableItem tableItem = new TableItem(table, SWT.NONE);
				tableItem.setText(registers.get(i).getModule());
			}
			// Packing sizes the column to the longest module text, and that width feeds the
			// tooltip width below.
			table.getColumn(0).pack();

			// Add Table Listener
			table.addSelectionListener(tableListener);

			// Set name into label
			String labelText = ""; //$NON-NLS-1$
			ManualInfo firstRegister = registers.get(0);
			if (firstRegister != null) {
				String firstRegisterName = firstRegister.getName();
				if (firstRegisterName != null) {
					if (!firstRegisterName.isEmpty()) {
						labelText = "(" + firstRegisterName + ")"; //$NON-NLS-1$ //$NON-NLS-2$
						label.setText(labelText);
					}
				}
			}
			// Packed even when the text stays empty, so its bounds are valid for the size
			// calculation.
			label.pack();

			// Compute the MultipTooltip size
			widthOfTable = table.getColumn(0).getWidth();
			widthOfLabel = label.getBounds().width;

			heightOfLabel = label.getBounds().height + PLUS_HEIGHT_TABLEITEM;
			heightOfTable = heightOfLabel * registers.size();

			multiTooltipWidth = widthOfLabel > widthOfTable ? widthOfLabel : widthOfTable;
			multiTooltipWidth += PLUS_WIDTH_LABEL;
			multipTooltipHeight = heightOfLabel + heightOfTable;

			// Adjust the composite after setting input
			tip.setLayout(new GridLayout(1, false));
			// Replaces the vertical RowLayout set in createContentMultipleDefinition before
			// repacking.
			tip.pack();
			tip.setVisible(true);
		}
	}

	/**
	 * Zero margins and spacing let the header and viewer fill the shell. The table listener also
	 * calls this to rebuild the multiple-definition composite as a PDF view.
	 */
	public void createContentPDFView(Composite parent) {
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		parent.setLayout(gridLayout);

		createHeader(parent);
		createPDFView(parent);
	}

	/**
	 * The embedded composite hosts an AWT Frame through SWT_AWT. The Swing task is queued ahead of
	 * any task setInput queues, so the scrollbar is set before positioning reads it.
	 */
	public void createPDFView(Composite parent) {
		final Composite composite = new Composite(parent, SWT.EMBEDDED | SWT.NO_BACKGROUND | SWT.MULTI);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setBounds(getShell().getClientArea());

		pdfViewerComposite = SWT_AWT.new_Frame(composite);

		SwingUtilities.invokeLater(() -> {

			JPanel viewerComponentPanel = factory.buildViewerPanel();
			viewerComponentPanel.remove(2);
			final JFrame applicationFrame = new JFrame();
			applicationFrame.getContentPane().add(viewerComponentPanel);
			pdfViewerComposite.add(viewerComponentPanel);

			factory.buildStatusPanel().setEnabled(false);

			pdfViewerComposite.repaint();
			applicationFrame.pack();

			scrollbar = (JScrollBar) controller.getDocumentViewController().getVerticalScrollBar();
			// The thumb is given the same height that getDesiredPosition subtracts from every
			// target.
			scrollbar.setBounds(0, 0, 15, SCROLLBAR_THUMB_HEIGHT);
			scrollbar.setVisibleAmount(SCROLLBAR_THUMB_HEIGHT);

			controller.setPageViewMode(DocumentViewControllerImpl.ONE_COLUMN_VIEW, true);
			controller.setToolBarVisible(false);
			controller.setUtilityPaneVisible(false);

		});
	}

	/**
	 * Creates header
	 *
	 * @param parent
	 */
	protected void createHeader(Composite parent) {
		// Builds a two-column row, an image label and a bold text label in the info colours;
		// setInputOfSingleDefinition fills in the text later.
		Composite headerComp = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.verticalSpacing = 0;
		headerComp.setLayout(gridLayout);

		Label headerImageLabel = new Label(headerComp, SWT.NONE);
		headerTextLabel = new Label(headerComp, SWT.LEFT);
		headerTextLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		headerTextLabel.setFont(JFaceResources.getDialogFont());

		Display display = parent.getDisplay();
		FontData[] fD = JFaceResources.getDialogFont().getFontData();
		fD[0].setStyle(SWT.BOLD);
		final Font headerFont = new Font(display, fD[0]);
		headerTextLabel.setFont(headerFont);
		// SWT fonts hold native resources until disposed, so the bold font is released together
		// with its label.
		headerTextLabel.addDisposeListener(e -> headerFont.dispose());
		headerImageLabel.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
		headerImageLabel.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		headerTextLabel.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
		headerTextLabel.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		headerComp.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
	}

	/**
	 * Creates the information control for multi definitions.
	 *
	 * @param parent the parent control
	 */
	public void createContentMultipleDefinition(Composite parent) {
		// Create composite for each case
		tip = parent;
		// The parent composite itself is used as the container, and its vertical RowLayout stacks
		// the label above the table.
		tip.setLayout(new RowLayout(SWT.VERTICAL));

		// Create label
		label = new Label(tip, SWT.CENTER);
		Display display = parent.getDisplay();
		FontData fD = JFaceResources.getDialogFont().getFontData()[0];
		fD.setStyle(SWT.BOLD);
		final Font labelFont = new Font(display, fD);
		label.setFont(labelFont);
		label.addDisposeListener(e -> labelFont.dispose());

		// Create table
		table = new Table(tip, 16);
		table.setLinesVisible(true);

		// The single column gives column 0 that setInputOfMultiDefinitions packs and measures.
		new TableColumn(table, SWT.CENTER);

	}

	/**
	 * Finds the register for the clicked module, removes the table and label, and sets the static
	 * flag to single mode, which every instance then sees. The PDF view is built in the same
	 * composite and the register shown only when a toolbar manager and the composite exist. The
	 * shell is still resized to 596 by 842 / 4 = 210 in integer division.
	 */
	private SelectionListener tableListener = new SelectionListener() {
		public void widgetSelected(SelectionEvent e) {
			TableItem item = (TableItem) e.item;
			String module = item.getText();
			if (!module.isEmpty() && (multiRegisters.size() > 0)) {
				QueryData queryData = new QueryData();
				selectedRegisterFromMuliDefinitions = queryData.getRegisterFromModule(module, multiRegisters);
				// Disposed before the PDF view is built, so the composite holds only the new
				// content; a module that matches no register still closes the list.
				disposeTooltipOfMultiDefinition();
				if (selectedRegisterFromMuliDefinitions != null) {

					CEditorSmartManualRL78RegisterHoverInput.setMultipleDefinition(false);

					if ((getToolBarManager() != null) && (tip != null)) {
						getToolBarManager().update(true);

						createContentPDFView(tip);

						// Set table input
						setInputOfSingleDefinition(selectedRegisterFromMuliDefinitions);
					}
					getShell().setSize(DEFAULTWIDTH_PDFPAGE,
								DEFAULTHEIGHT_PDFPAGE / RATIO_OF_PDFHEIGHT);
				}
			}
		}

		// Double-click or Enter on a row does nothing; only a plain selection switches the view.
		public void widgetDefaultSelected(SelectionEvent e) {
		}
	};

	/**
	 * Dispose tooltip of multi definitions.
	 */
	public void disposeTooltipOfMultiDefinition() {
		// Null checks cover the PDF mode, where these widgets are never created.
		if (label != null) {
			label.dispose();
		}
		if (table != null) {
			table.dispose();
		}
	}

	public Point computeSizeHint() {
		if (CEditorSmartManualRL78RegisterHoverInput.isMultipleDefinition()) {
			// Uses the sizes from setInputOfMultiDefinitions; they are 0 until that input has been
			// set.
			return getShell().computeSize(multiTooltipWidth, multipTooltipHeight, true);
		} else {
			// Set default size
			getShell().setSize(DEFAULTWIDTH_PDFPAGE, DEFAULTHEIGHT_PDFPAGE / RATIO_OF_PDFHEIGHT);
			// The shell is set to 596 by 210, while the returned hint is based on a full 596 by
			// 842 page.
			return getShell().computeSize(DEFAULTWIDTH_PDFPAGE, DEFAULTHEIGHT_PDFPAGE,
							true);
		}
	}

	/**
	 * @return an information presenter control creator
	 *
	 */
	public IInformationControlCreator getInformationPresenterControlCreator() {
		// Builds the toolbar variant with three actions: open the PDF externally, show the
		// register in the manual view, and reset the position. In multiple-definition mode the
		// toolbar is updated only once the table listener switches to the PDF view.
		return new IInformationControlCreator() {
			public IInformationControl createInformationControl(Shell parent) {
				ToolBarManager tbm = new ToolBarManager(SWT.FLAT);
				SmartManualRL78RegisterHelpControl popupHover = new SmartManualRL78RegisterHelpControl(parent,
								tbm);
				final OpenHardwareManualAction openHardwareManualAction = new OpenHardwareManualAction(popupHover);
				tbm.add(openHardwareManualAction);
				final OpenSmartManualViewAction openSmartManualViewAction = new OpenSmartManualViewAction(popupHover);
				tbm.add(openSmartManualViewAction);
				final ResetPositionAction resetPositionAction = new ResetPositionAction(popupHover);
				tbm.add(resetPositionAction);

				if (!CEditorSmartManualRL78RegisterHoverInput.isMultipleDefinition()) {
					tbm.update(true);
				}
				return popupHover;
			}
		};
	}

	/**
	 * The static controller and the open PDF path outlive this instance, so the next hover reuses
	 * the document already open.
	 */
	@Override
	public void dispose() {
		super.dispose();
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

	/**
	 * The action to open Velrator HardwareManual.
	 */
	private final static class OpenHardwareManualAction extends Action {
		private SmartManualRL78RegisterHelpControl parent;

		public OpenHardwareManualAction(SmartManualRL78RegisterHelpControl helpCtrl) {
			parent = helpCtrl;
			// Set text for tooltip
			setText(SmartManualHoverMessages.SmartManualIoRegisterCEditorHover_OpenManualAction_Text);
			setToolTipText(SmartManualHoverMessages.SmartManualIoRegisterCEditorHover_OpenManualAction_Text);
			setImageDescriptor(Activator.imageDescriptorFromPlugin("com.velrator.tools.smartmanual.integration", "icons/pdf.gif")); //$NON-NLS-1$ //$NON-NLS-2$
			setEnabled(true);
		}

		/**
		 * Opens the manual with the desktop's default application, only if desktop actions are
		 * supported and the configured file exists; an empty path or a missing file does nothing.
		 * Failures are printed, not rethrown.
		 */
		public void run() {
			File fileToOpen = null;
			PDFInformation pdfInfo = DatabaseManager.getInstance().getPdfInformation();
			String pdfPath = ""; //$NON-NLS-1$
			if (pdfInfo != null) {
				pdfPath = pdfInfo.getPdfPath();
			}
			if ((pdfPath != null) && (!pdfPath.isEmpty())) {
				fileToOpen = new File(pdfPath);
			}
			try {
				if (Desktop.isDesktopSupported()) {
					if (fileToOpen != null) {
						if (fileToOpen.exists()) {
							Desktop.getDesktop().open(fileToOpen);
						}
					}
				} else {
					throw new SmartManualViewException(SmartManualViewException.ErrorType.PDF_APPLICATION_NONE);
				}
			} catch (Exception e) {
				e.printStackTrace();

				try {
					throw new SmartManualViewException(SmartManualViewException.ErrorType.DB_NONE);
				} catch (SmartManualViewException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * The action to open Smart Manual
	 */
	private final static class OpenSmartManualViewAction extends Action {
		private SmartManualRL78RegisterHelpControl parent;

		public OpenSmartManualViewAction(SmartManualRL78RegisterHelpControl helpCtrl) {
			parent = helpCtrl;
			// Set text for tooltip
			setText(SmartManualHoverMessages.SmartManualIoRegisterCEditorHover_ShowInSmartManualViewAction_Text);
			setToolTipText(SmartManualHoverMessages.SmartManualIoRegisterCEditorHover_ShowInSmartManualViewAction_Text);
			setImageDescriptor(Activator.imageDescriptorFromPlugin("com.velrator.tools.smartmanual.integration", "icons/view.png")); //$NON-NLS-1$ //$NON-NLS-2$
			setEnabled(true);
		}

		/**
		 * Opens the manual view by its id and shows the static manualInfo, the register this hover
		 * last resolved. If the view cannot open, the error is logged and nothing else happens.
		 */
		public void run() {
			SmartManualView smView = null;
			try {
				smView = (SmartManualView) CUIPlugin.getActivePage().showView("com.velrator.tools.smartmanual.ui.views.SmartManualView"); //$NON-NLS-1$
			} catch (PartInitException e) {
				Activator.getDefault().getLog().log(new Status(
						Status.ERROR, "com.velrator.tools.smartmanual.integration", //$NON-NLS-1$
						"Error opening Smart Manual View", //$NON-NLS-1$
						e));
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
	 * The action to reset the position of tooltip.
	 */
	public final static class ResetPositionAction extends Action {
		private SmartManualRL78RegisterHelpControl parent;
		/**
		 * Taken from the shared controller when the class is loaded, so every reset acts on the
		 * single viewer.
		 */
		private static DocumentViewController documentViewController = controller.getDocumentViewController();

		public ResetPositionAction(SmartManualRL78RegisterHelpControl parent) {
			this.parent = parent;
			// Set text for tooltip
			setText(SmartManualHoverMessages.SmartManualRL78RegisterHelpControl_ResetPosition);
			setToolTipText(SmartManualHoverMessages.SmartManualRL78RegisterHelpControl_ResetPosition);
			setImageDescriptor(Activator.imageDescriptorFromPlugin("com.velrator.tools.smartmanual.integration", "icons/reset.png")); //$NON-NLS-1$ //$NON-NLS-2$
			setEnabled(true);
		}

		/**
		 * Zoom goes back to 1.0 before the scroll, so the saved scrollbar value is applied at the
		 * default zoom.
		 */
		public void run() {
			if (documentViewController != null) {
				documentViewController.setZoom(1.0f);
			}
			scrollbar.setValue(desiredPosition);
		}
	}

}
