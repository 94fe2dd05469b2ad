/*
 * Builds the keyword-search panel: a combo box with search history, a button that starts or stops
 * a search, a label with the target MCU group, a table of matching manuals, and a browser that
 * shows the selected manual's HTML with the keyword highlighted. The search itself runs in an
 * Eclipse Job on a background thread. The Job and the table's content provider both send their UI
 * updates to the display thread through asyncExec. A single KeywordSearchWorker holds the result
 * list and the HTML of the current selection, and the table, browser and button handler all read
 * from it.
 */
package com.velrator.tools.smartmanual.ui.views;

import com.velrator.tools.smartmanual.Messages;
import com.velrator.tools.smartmanual.control.DatabaseManager;
import com.velrator.tools.smartmanual.localDBManager.Manual;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Listens to its own worker for target MCU changes. The view also drives it from outside through
 * updateKeywordComposite.
 */
public class KeywordComposite extends Composite implements ITargetMcuListener {
    private SmartManualView smartManualView;

    private Combo textKeyword;
    private Button buttonGo;
    private Label labelTarget;
    private Group groupResult;
    private TableViewer tablevResult;
    private Browser browserData;

    /**
     * Created once in the constructor and used as the table's input, so every refresh of the table
     * re-reads this worker's manual list.
     */
    private KeywordSearchWorker workKeywordSearch;
    /**
     * Null until the first search. Its state decides whether the Go button starts a new search or
     * stops the current one.
     */
    private Job jobKeywordSearch;

    /**
     * The target label text is built with String.format, so this message is expected to hold one
     * %s for the MCU group.
     */
    private static final String STRING_FORMAT_TARGETDEVICE = Messages.KeywordComposite_FORMAT_TARGETDEVICE;
    private static final String STRING_LABEL_BUTTONGO = Messages.KeywordComposite_LABEL_BUTTONGO;
    private static final String STRING_LABEL_BUTTONGO_SEARCHING = Messages.KeywordComposite_LABEL_BUTTONGO_SEARCHING;
    private static final String STRING_LABEL_TBLTITLE = Messages.KeywordComposite_LABEL_TBLTITLE;
    private static final String STRING_LABEL_TBLSUMMARY = Messages.KeywordComposite_LABEL_TBLSUMMARY;
    /**
     * The SVG opening tag has no closing '>' so that svg elements with attributes are also found.
     */
    private static final String STRING_OPENING_TAG_SVG = "<svg"; //$NON-NLS-1$
    private static final String STRING_CLOSING_TAG_SVG = "</svg>"; //$NON-NLS-1$
    private static final String STRING_OPENING_TAG_MARK = "<mark>"; //$NON-NLS-1$
    private static final String STRING_CLOSING_TAG_MARK = "</mark>"; //$NON-NLS-1$
    private static final String STRING_EMPTY = ""; //$NON-NLS-1$
    /**
     * A keyword that starts with this prefix is searched without it.
     */
    private static final String MODULE_PREFIX = "R_"; //$NON-NLS-1$

    /**
     * The MCU group the panel currently shows. It is compared case-insensitively in
     * updateKeywordComposite to decide whether old results must be cleared.
     */
    private String mcuGroup = STRING_EMPTY;

    /**
     * Static, so every instance shares it. It holds the keyword of the latest search after prefix
     * stripping, and that keyword is used to highlight the HTML.
     */
    private static String lastKeywordSearch;

    /**
     * Upper bound on the combo history; the oldest entry is dropped once the count goes past it.
     */
    private static int maximumItemsOfSearchHistory = 20;

    /**
     * Feeds the table from the worker and also listens to the worker, so rows can be added or
     * removed as results arrive instead of rebuilding the whole table.
     */
    class TableContentProvider implements IStructuredContentProvider, IKeywordSearchListener {
        private TableViewer myTableViewer;

        @SuppressWarnings("unchecked")
        public Object[] getElements(Object inputElement) {
            // The input must be a KeywordSearchWorker; the constructor sets it through setInput.
            ArrayList<Manual> arrayList = ((KeywordSearchWorker) inputElement).getManualList();
            return arrayList.toArray();
        }

        public void dispose() {
        }

        /**
         * Moves the listener from the old worker to the new one, so only the current input's
         * events change the table. It also captures the viewer that dataAdded and dataRemoved
         * need.
         */
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            myTableViewer = (TableViewer) viewer;
            if (oldInput != null) {
                ((KeywordSearchWorker) oldInput).removeKeywordSearchListener(this);
            }
            if (newInput != null) {
                ((KeywordSearchWorker) newInput).addKeywordSearchListener(this);
            }
        }

        /**
         * May be called from the search thread. Rows are added later on the display thread, and
         * the call is skipped if the viewer was never set or its control is already disposed.
         */
        public void dataAdded(final List<Manual> manuals) {
            if (myTableViewer != null) {
                Control control = myTableViewer.getControl();
                if (control != null && !control.isDisposed()) {
                    control.getDisplay().asyncExec(new Runnable() {
                        public void run() {
                            // Manage synchronization of 2 threads: the receiving thread and the display thread
                            synchronized (myTableViewer) {
                                myTableViewer.add(manuals.toArray());
                            }
                        }
                    });
                }
            }
        }

        /**
         * Mirrors dataAdded, but removes the given manuals from the viewer on the display thread.
         */
        public void dataRemoved(final List<Manual> manuals) {
            if (myTableViewer != null) {
                Control control = myTableViewer.getControl();
                if (control != null && !control.isDisposed()) {
                    control.getDisplay().asyncExec(new Runnable() {
                        public void run() {
                            // Manage synchronization of 2 threads: the receiving thread and the display thread
                            synchronized (myTableViewer) {
                                myTableViewer.remove(manuals.toArray());
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Column 0 shows the manual title and column 1 its summary. Any other index gets null, and no
     * images are used.
     */
    class TableLabelProvider extends LabelProvider implements ITableLabelProvider {

        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }

        public String getColumnText(Object element, int columnIndex) {
            Manual man = (Manual) element;
            switch (columnIndex) {
            case 0:
                return man.getTitle();
            case 1:
                return man.getSummary();
            default:
                return null;
            }
        }
    }

    /**
     * Creates the worker before the table and the browser because both depend on it. The layout is
     * a vertical sash: the top half holds the three-column search row plus the result group, and
     * the bottom half holds the browser.
     */
    public KeywordComposite(final SmartManualView parentView, Composite parent, int style) {
        super(parent, style);
        smartManualView = parentView;

        workKeywordSearch = new KeywordSearchWorker();
        workKeywordSearch.addTargetMcuListener(this);

        setLayout(new GridLayout(1, false));

        SashForm sash = new SashForm(this, SWT.VERTICAL);
        sash.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

        Composite overComposite = new Composite(sash, SWT.NONE);
        overComposite.setLayout(new GridLayout(3, false));

        /* The purpose of using this component is to store the last search history. */
        textKeyword = new Combo(overComposite, SWT.BORDER);
        GridData gd = new GridData();
        gd.horizontalAlignment = SWT.LEFT;
        gd.widthHint = 200;
        textKeyword.setLayoutData(gd);
        // Enter starts a search only while the button shows the idle label, so pressing Enter
        // during a search does not cancel it.
        textKeyword.addKeyListener(new KeyListener() {
            public void keyPressed(KeyEvent e) {
                switch (e.keyCode) {
                case SWT.CR: {
                    if (buttonGo.getText().equals(STRING_LABEL_BUTTONGO)) {
                        /* Execute keyword search. */
                        buttonSelected();
                    }
                }
                default: {
                    // Do nothing.
                }
                }
            }

            public void keyReleased(KeyEvent e) {
                // Do nothing.
            }

        });

        buttonGo = new Button(overComposite, SWT.NONE);
        GridData gd1 = new GridData();
        gd1.horizontalAlignment = SWT.LEFT;

        // Set longer text label.
        if (STRING_LABEL_BUTTONGO.length() > STRING_LABEL_BUTTONGO_SEARCHING.length()) {
            buttonGo.setText(STRING_LABEL_BUTTONGO);
        } else {
            buttonGo.setText(STRING_LABEL_BUTTONGO_SEARCHING);
        }

        // Calculate minimum width for button
        gd1.widthHint = buttonGo.computeSize(-1, -1).x;
        buttonGo.setLayoutData(gd1);

        // Set active text label.
        buttonGo.setText(STRING_LABEL_BUTTONGO);
        buttonGo.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
                buttonSelected();
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                // Do nothing.
            }
        });

        labelTarget = new Label(overComposite, SWT.NONE);
        GridData gd2 = new GridData(GridData.FILL, GridData.FILL, true, false);
        labelTarget.setLayoutData(gd2);
        // Falls back to "-" when the manager has no group, so the label never shows an empty or
        // null value.
        mcuGroup = TargetMcuManager.getInstance().getTargetMcuGroup();
        if (null == mcuGroup || mcuGroup.isEmpty()) {
            mcuGroup = "-"; //$NON-NLS-1$
        }
        labelTarget.setText(String.format(STRING_FORMAT_TARGETDEVICE, mcuGroup));

        groupResult = new Group(overComposite, SWT.SHADOW_NONE);
        // Spans all three columns so the result group takes its own full-width row under the
        // search controls.
        groupResult.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 3, 1));
        groupResult.setLayout(new GridLayout(1, false));

        tablevResult = new TableViewer(groupResult,
                SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
        Table table = tablevResult.getTable();
        GridData gd3 = new GridData(GridData.FILL, GridData.FILL, true, true);

        table.setLayoutData(gd3);
        table.setHeaderVisible(true);
        table.setLinesVisible(false);
        TableColumn col1 = new TableColumn(table, SWT.LEFT);
        col1.setText(STRING_LABEL_TBLTITLE);
        col1.setWidth(200);
        TableColumn col2 = new TableColumn(table, SWT.LEFT);
        col2.setText(STRING_LABEL_TBLSUMMARY);
        col2.setWidth(400);

        table.setHeaderVisible(true);
        tablevResult.setContentProvider(new TableContentProvider());
        tablevResult.setLabelProvider(new TableLabelProvider());
        // Setting the input calls inputChanged, which registers the content provider as a listener
        // on the worker.
        tablevResult.setInput(workKeywordSearch);
        tablevResult.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent e) {
                IStructuredSelection sel = (IStructuredSelection) e.getSelection();
                tableItemSelectionChanged(sel);
            }
        });

        Composite underComposite = new Composite(sash, SWT.NONE);
        underComposite.setLayout(new GridLayout(1, false));

        // The browser gets the worker's search manual wrapper, so both work on the same manual
        // data.
        browserData = new LinkSupportedBrowser(smartManualView, underComposite, SWT.BORDER, workKeywordSearch.getSearchManualWrapper());
        GridData gd4 = new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1);
        browserData.setLayoutData(gd4);

        // Gives the result half and the browser half equal height.
        sash.setWeights(new int[] { 1, 1 });

        // Shows the worker's initial result info in the group title before any search runs.
        refreshDisplayResult();
    }

    /**
     * Update search string history.
     *
     * @param newValue New value.
     */
    public void addToKeywordHistory(String newValue) {
        // A keyword already in the list is moved to the top without changing the count. A new
        // keyword is inserted at the top, and the last item is removed if that pushes the count
        // past the limit: with 20 items, adding one gives 21, and index 20 is removed. An empty
        // value changes nothing, but the first item is still selected.
        if (null != textKeyword && null != newValue) {
            // Remove old value and add by new value to Top
            // if history has same name.
            int indexOfText = textKeyword.indexOf(newValue);
            if (indexOfText != -1 && !newValue.isEmpty()) {
                textKeyword.remove(indexOfText);
                textKeyword.add(newValue, 0);
            } else if (!newValue.isEmpty()) {
                textKeyword.add(newValue, 0);
                int size = textKeyword.getItemCount();
                // Make the list is not too long.
                if (size > maximumItemsOfSearchHistory) {
                    textKeyword.remove(size - 1);
                }
            }
            textKeyword.select(0);
        }
    }

    /**
     * Works as a toggle. If a job exists and is waiting, sleeping or running, it is stopped.
     * Otherwise a new search is prepared on the UI thread and scheduled as a Job.
     */
    private void buttonSelected() {
        if (null != jobKeywordSearch && Job.NONE != jobKeywordSearch.getState()) {
            // Interrupt search.
            if (jobKeywordSearch.cancel()) {
                workKeywordSearch.initialize();
                refreshDisplayAll();
                buttonGo.setText(STRING_LABEL_BUTTONGO);
            } else {
                // The job is already running, so the worker is asked to stop and the UI thread
                // waits for it. The job's finally block then posts the UI reset, which runs after
                // this handler returns.
                workKeywordSearch.discontinueKeywordSearching();
                try {
                    jobKeywordSearch.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                // Execute keyword search.
                buttonGo.setText(STRING_LABEL_BUTTONGO_SEARCHING);
                String keyWord = textKeyword.getText();

                // Example: "R_ADC" becomes "ADC". An input of just "R_" becomes empty and is
                // rejected by the next check.
                if (keyWord.startsWith(MODULE_PREFIX)) {
                    keyWord = keyWord.replaceFirst(MODULE_PREFIX, ""); //$NON-NLS-1$
                }

                if ("".equals(keyWord)) { //$NON-NLS-1$
                    throw new SmartManualViewException(SmartManualViewException.ErrorType.KEYWORD_EMPTY);
                }

                final String finalKeyword = keyWord;
                // The worker is prepared and the stripped keyword is recorded before the job
                // starts. That way later highlighting and the history both use the keyword that
                // was actually searched.
                workKeywordSearch.preprocessing();
                lastKeywordSearch = keyWord;
                addToKeywordHistory(keyWord);
                refreshDisplayAll();
                // Runs searchKeyword off the UI thread. A user-facing error message is posted to
                // the display thread and skipped if the panel is gone. Both catch branches reset
                // the worker, and the finally block always posts the refresh and button reset. The
                // job reports OK even when the search failed.
                jobKeywordSearch = new Job("searchKeyword") { //$NON-NLS-1$
                    @Override
                    protected IStatus run(IProgressMonitor monitor) {
                        try {
                            workKeywordSearch.searchKeyword(finalKeyword);
                        } catch (SmartManualViewException e) {
                            if (!e.isInternalError()) {
                                final String errorMessage = e.getErrorMessage();
                                Display.getDefault().asyncExec(new Runnable() {
                                    public void run() {
                                        if (!KeywordComposite.this.isDisposed()) {
                                            smartManualView.showMessage(errorMessage);
                                        }
                                    }
                                });
                            } else {
                                e.printStackTrace();
                            }

                            workKeywordSearch.initialize();
                            Display.getDefault().asyncExec(new Runnable() {
                                public void run() {
                                    targetMcuChanged(STRING_EMPTY);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            workKeywordSearch.initialize();
                            Display.getDefault().asyncExec(new Runnable() {
                                public void run() {
                                    targetMcuChanged(STRING_EMPTY);
                                }
                            });
                        } finally {
                            Display.getDefault().asyncExec(new Runnable() {
                                public void run() {
                                    if (KeywordComposite.this.isDisposed()) {
                                        return;
                                    }
                                    refreshDisplayAll();
                                    buttonGo.setText(STRING_LABEL_BUTTONGO);
                                }
                            });
                        }

                        return Status.OK_STATUS;
                    }
                };

                jobKeywordSearch.schedule();
            } catch (SmartManualViewException e) {
                if (!e.isInternalError()) {
                    smartManualView.showMessage(e.getErrorMessage());
                } else {
                    e.printStackTrace();
                }

                workKeywordSearch.initialize();
                targetMcuChanged(STRING_EMPTY);
                refreshDisplayAll();
                buttonGo.setText(STRING_LABEL_BUTTONGO);
            } catch (Exception e) {
                e.printStackTrace();
                workKeywordSearch.initialize();
                targetMcuChanged(STRING_EMPTY);
                refreshDisplayAll();
                buttonGo.setText(STRING_LABEL_BUTTONGO);
            }
        }
    }

    /**
     * Only a selection of exactly one manual loads HTML. An empty selection leaves the browser as
     * it is.
     */
    private void tableItemSelectionChanged(IStructuredSelection sel) {
        if (sel.size() == 1) {
            // Get and search html.
            Manual manual = (Manual) sel.getFirstElement();
            workKeywordSearch.searchHtmlData(manual);
            refreshDisplayHtml();
        }
    }

    private void refreshDisplayAll() {
        refreshDisplayResult();
        refreshDisplayHtml();
    }

    /**
     * refresh re-reads the worker's manual list through getElements, and the group title shows the
     * worker's current result summary.
     */
    private void refreshDisplayResult() {
        tablevResult.refresh();
        String strSearchResult = workKeywordSearch.getSearchResultInfo();
        groupResult.setText(strSearchResult);
    }

    /**
     * Null or empty HTML clears the browser. Otherwise the HTML is shown with the last searched
     * keyword highlighted.
     */
    private void refreshDisplayHtml() {
        String strHtmlData = workKeywordSearch.getHtmlData();
        if (strHtmlData != null && !strHtmlData.isEmpty()) {
            strHtmlData = highlightKeyword(lastKeywordSearch, strHtmlData);
            browserData.setText(strHtmlData);
        } else {
            browserData.setText(STRING_EMPTY);
        }

    }

    /**
     * Highlight the words in a String.
     *
     * @param keyword    Keyword to highlight.
     * @param htmlString String contain keyword.
     * @return String with highlight keyword.
     */
    public String highlightKeyword(String keyword, String htmlString) {
        htmlString = StringUtils.decodeHtlmEntities(htmlString);
        keyword = StringUtils.decodeHtlmEntities(keyword);

        String result = htmlString;
        if (null != keyword && null != htmlString) {
            keyword = keyword.trim();
            int length = keyword.length();
            if (length > 0) {

                String bodyTagS = "<body>"; //$NON-NLS-1$
                String bodyTagE = "</body>"; //$NON-NLS-1$
                String highlightedKeyWord = STRING_EMPTY;
                String hightedFmt = STRING_OPENING_TAG_MARK + "%s" + STRING_CLOSING_TAG_MARK; //$NON-NLS-1$
                String oldBodyHtml = htmlString;
                String newBodyHtml = STRING_EMPTY;
                String remainingText = htmlString;

                // Get the content of the body tag to highlight words
                int indexS = htmlString.toLowerCase(Locale.ENGLISH).indexOf(bodyTagS);
                int indexE = indexS;
                // Only a literal "<body>" found after position 0 narrows the scan to the body. If
                // the tag is absent or sits at index 0, the whole string is scanned.
                if (indexS > 0) {
                    indexE = htmlString.toLowerCase(Locale.ENGLISH).indexOf(bodyTagE);
                    oldBodyHtml = htmlString.substring(indexS + bodyTagS.length(), indexE);
                }

                // Check if the keyWord is an element or attribute of Html tags
                keyword = keyword.toLowerCase(Locale.ENGLISH);
                // Example with keyword "adc" and body "<p>ADC</p>": the match is at 3 and is not
                // inside a tag. The new body becomes "<p><mark>ADC</mark>", the remaining text is
                // "</p>", no further match is found, and the result is "<p><mark>ADC</mark></p>".
                indexS = oldBodyHtml.toLowerCase(Locale.ENGLISH).indexOf(keyword);
                remainingText = oldBodyHtml;
                while (indexS >= 0) {
                    if (isHtmlElement(indexS, remainingText)) { // The String is the element or attribute of Html tag, then ignore the String
                        // A match inside a tag copies everything up to and including the next '>'
                        // unchanged, so the rest of that tag is not searched again. Example:
                        // "class" in <div class="x"> leaves the whole tag as it is.
                        indexE = indexS + remainingText.substring(indexS).indexOf(">") + 1; //$NON-NLS-1$
                        newBodyHtml += remainingText.substring(0, indexE);
                        remainingText = remainingText.substring(indexE);
                    } else {
                        // highlight keyword if there are not Html tags
                        highlightedKeyWord = String.format(hightedFmt, remainingText.substring(indexS, indexS + length));
                        newBodyHtml += remainingText.substring(0, indexS) + highlightedKeyWord;
                        remainingText = remainingText.substring(indexS + length);
                    }
                    indexS = remainingText.toLowerCase(Locale.ENGLISH).indexOf(keyword);
                }
                newBodyHtml += remainingText;

                // To ignore highlighting in em, text, html tags between svg
                newBodyHtml = ignoreHighlightedTextSVG(newBodyHtml);

                // Replaces every occurrence of the old body text. When no body was isolated, the
                // old body is the whole string, so the result is simply the new body.
                result = htmlString.replace(oldBodyHtml, newBodyHtml);
            } else {
                // Do nothing.
            }
        } else if (htmlString == null) {
            result = STRING_EMPTY;
        }
        return result;
    }

    /**
     * To ignore highlighting the svg tags and the xml data between them.
     *
     * @param newBodyHtml String data to ignore highlighting
     * @return String data after ignoring highlighting.
     */
    public String ignoreHighlightedTextSVG(String newBodyHtml) {
        List<String> modifiedSVG = new ArrayList<String>();
        String originalSVG;
        String markTag1 = "<mark>"; //$NON-NLS-1$
        String markTag1End = "</mark>"; //$NON-NLS-1$
        int closedTagLength = STRING_CLOSING_TAG_SVG.length();
        int sIndex = newBodyHtml.indexOf(STRING_OPENING_TAG_SVG); // Search index of the<svg> tag
        int eIndex = newBodyHtml.indexOf(STRING_CLOSING_TAG_SVG); // Seach index of the</svg> tag
        // To find out the data between svg tags
        while (sIndex >= 0 && eIndex >= 0) {
            // Each captured segment ends just after its closing tag, so the replacement covers the
            // whole svg element.
            modifiedSVG.add(newBodyHtml.substring(sIndex, eIndex + closedTagLength));
            sIndex = newBodyHtml.indexOf(STRING_OPENING_TAG_SVG, sIndex + 1);
            eIndex = newBodyHtml.indexOf(STRING_CLOSING_TAG_SVG, eIndex + 1);
        }

        for (int i = 0; i < modifiedSVG.size(); i++) {
            /* Replace the elements data for all svg elements*/
            // <mark> after it is highlight keyword.
            originalSVG = (modifiedSVG.get(i)).replace(markTag1, STRING_EMPTY);
            originalSVG = originalSVG.replace(markTag1End, STRING_EMPTY); // </mark>
            // Replace data in the old body with the svg elements data.
            newBodyHtml = newBodyHtml.replace(modifiedSVG.get(i), originalSVG);
        }
        return newBodyHtml;

    }

    /**
     *To find out the characters are the element or attribute of Html tags.
     *
     * @param index   Index to check.
     * @param htmlString   String contain character.
     * @return if the character is in an html element then return true. Else return false
     */
    public boolean isHtmlElement(int index, String htmlString) {
        boolean b = false;
        if (null != htmlString) {
            int length = htmlString.length();
            if ((index >= 0) && (index < length)) {
                for (int i = index; i >= 0; i--) {
                    if (htmlString.charAt(i) == '<') {
                        b = true;
                        break;
                    } else if (htmlString.charAt(i) == '>') {
                        b = false;
                        break;
                    }
                }

                if (b) {
                    for (int i = index + 1; i < length; i++) {
                        if (htmlString.charAt(i) == '>') {
                            b = true;
                            break;
                        } else if (htmlString.charAt(i) == '<') {
                            b = false;
                            break;
                        }
                    }
                } else {
                    // Repeats the backward scan starting one position earlier. This only changes
                    // the result when the character at index is '>' itself, for example a keyword
                    // that starts with '>', and then a preceding '<' makes it count as inside a
                    // tag.
                    for (int i = index - 1; i >= 0; i--) {
                        if (htmlString.charAt(i) == '<') {
                            b = true;
                            break;
                        } else if (htmlString.charAt(i) == '>') {
                            b = false;
                            break;
                        }
                    }
                }

            }
        }

        return b;

    }

    /**
     * Does nothing, so the search error paths that pass an empty MCU name have no visible effect
     * here. Label updates come through updateKeywordComposite.
     */
    @Override
    public void targetMcuChanged(String targetMcu) {
        // Do nothing.
    }

    @Override
    public void dispose() {
        // Stops any search before the widgets are disposed. Runnables posted later check
        // isDisposed before touching controls.
        if (null != jobKeywordSearch) {
            jobKeywordSearch.cancel();
            if (null != workKeywordSearch) {
                workKeywordSearch.discontinueKeywordSearching();
            }
        }
        super.dispose();
        smartManualView = null;

        // Controls
        textKeyword = null;
        buttonGo = null;
        labelTarget = null;
        groupResult = null;
        tablevResult = null;
        browserData = null;

        // Dropping the listener before disposing the worker keeps the worker from calling back
        // into this disposed panel.
        mcuGroup = STRING_EMPTY;

        // Related classes
        if (null != workKeywordSearch) {
            workKeywordSearch.removeTargetMcuListener(this);
            workKeywordSearch.dispose();
            workKeywordSearch = null;
        }
    }

    /**
     * Update KeywordCOmposite.
     *
     * @param targetMcu MCU name.
     */
    public void updateKeywordComposite(String targetMcu) {
        String string;
        if (targetMcu.isEmpty()) {
            // An empty MCU name is shown as "-", matching the fallback used in the constructor.
            string = String.format(STRING_FORMAT_TARGETDEVICE, "-"); //$NON-NLS-1$
        } else {
            string = String.format(STRING_FORMAT_TARGETDEVICE, targetMcu);
        }

        if (!mcuGroup.equalsIgnoreCase(targetMcu)) {
            textKeyword.setText(STRING_EMPTY);
            if (null != browserData) {
                ((LinkSupportedBrowser) browserData).clearBrowsingHistory();
                browserData.setText(STRING_EMPTY);
            }
            workKeywordSearch.initializeResultWrapper();
            groupResult.setText(workKeywordSearch.getSearchResultInfo());
            mcuGroup = targetMcu;
        }
        // Remove the Keyword tab when the target comes from a PDF based database.
        if (DatabaseManager.isPDFBasedDatabase(targetMcu)) {
            if (!smartManualView.getItemKeyword().isDisposed()) {
                // dispose the keyword tab if current selected MCU group is from a PDF based database.
                smartManualView.getItemKeyword().dispose();
            }
        } else {
            if (smartManualView.getItemKeyword().isDisposed()) {
                smartManualView.createItemKeyword();
            } else {
                labelTarget.setText(string);
            }
        }
    }

    /**
     * Get browser.
     *
     * @return Browser.
     */
    public Browser getBrowser() {
        return browserData;
    }

}
