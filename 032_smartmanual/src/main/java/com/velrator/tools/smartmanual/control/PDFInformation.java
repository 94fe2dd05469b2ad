package com.velrator.tools.smartmanual.control;

import com.velrator.tools.smartmanual.Activator;
import com.velrator.tools.smartmanual.discovery.internal.SmartManualDatabaseManager;
import com.velrator.tools.smartmanual.localDBManager.SearchManualException;
import com.velrator.tools.smartmanual.model.ManualInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IPath;
import org.icepdf.core.exceptions.PDFSecurityException;
import org.icepdf.core.pobjects.Document;
import org.icepdf.core.pobjects.OutlineItem;
import org.icepdf.core.pobjects.Outlines;
import org.icepdf.core.pobjects.PRectangle;
import org.icepdf.core.pobjects.Page;
import org.icepdf.core.pobjects.graphics.text.LineText;
import org.icepdf.core.pobjects.graphics.text.PageText;
import org.icepdf.core.pobjects.graphics.text.WordText;

/**
 * <pre>
 * This class used for
 * 1/ Get information of PDF files.
 * 2/ Process with PDF files.
 * </pre>
 */
public class PDFInformation {

    private static final String LONG_TITLE_END_STRING = "...";
    private static final int LONG_TITLE_END_STRING_LENGTH = LONG_TITLE_END_STRING.length();
    private static final String EMPTY_STRING = "";
    private static final String DEFAULT_LANGUAGE = "en";

    private String pdfPath = EMPTY_STRING;
    private static int displayedPageIndex = 0;
    private Document document = new Document();
    private static double pageHeight = 0;
    private static double averagePageHeight = 0;
    /**
     * These statics are shared by every instance and static method, and each constructor call
     * overwrites outlineItems and pageHeight. All static lookups therefore work on the most
     * recently opened PDF.
     */
    private static ArrayList<OutlineItem> outlineItems = new ArrayList<>();
    private static String EN = "en="; //$NON-NLS-1$
    private static String JA = "ja="; //$NON-NLS-1$
    private static boolean isCaptionHit = false;
    private static boolean isBookmarkHit = false;

    /**
     * Constructor of class PDFInformation
     * 
     * @param databaseName
     * @throws SearchManualException
     */
    public PDFInformation(String databaseName) throws SearchManualException {

        // With an empty database name, pdfPath stays empty and setFile is still attempted.
        if (!databaseName.isEmpty()) {
            pdfPath = getPDFLocation(databaseName);
        }

        try {
            document.setFile(pdfPath);
            outlineItems = getOutLineItems(document);
            // The height of page 0 is stored for all later position conversions.
            Page page = document.getPageTree().getPage(0);
            PRectangle pageBoundary = page.getPageBoundary(Page.BOUNDARY_CROPBOX);
            pageHeight = pageBoundary.getHeight();
        } catch (PDFSecurityException | IOException e) {
            Activator.logException(e.getMessage(), e);
        }
    }

    public Document getDocument() {
        return document;
    }

    public String getPdfPath() {
        return pdfPath;
    }

    /**
     * averagePageHeight stays 0 until this is called, so file offsets fall back to the in-page
     * offset.
     */
    public static void setAveragePageHeight(double averagePageHeight) {
        PDFInformation.averagePageHeight = averagePageHeight;
    }

    /**
     * Gets all OutlineItems of PDF file
     * 
     * @param document
     * @return ArrayList of OutlineItem
     */
    public ArrayList<OutlineItem> getOutLineItems(Document document) {

        // The outline is flattened depth-first, with each item followed by all its descendants.
        // getNextOutlineItem relies on this order.
        ArrayList<OutlineItem> outLineItems = new ArrayList<>();
        if (document != null) {
            Outlines outLines = document.getCatalog().getOutlines();
            if (outLines == null) {
                return outLineItems;
            }
            int outLinesCount = outLines.getRootOutlineItem().getSubItemCount();

            for (int i = 0; i < outLinesCount; i++) {

                // Get sub-item from root outline item.
                OutlineItem outLineItem = outLines.getRootOutlineItem().getSubItem(i);
                outLineItems.add(outLineItem);
                // get sub-item from current item.
                outLineItems.addAll(getOutLineItems(outLineItem));
            }

            return outLineItems;
        }

        return outLineItems;
    }

    /**
     * Get all outline items
     * 
     * @param parent
     *            parent of outline items
     * @return ArrayList of OutlineItem
     */
    public ArrayList<OutlineItem> getOutLineItems(OutlineItem parent) {
        ArrayList<OutlineItem> items = new ArrayList<>();

        if (parent != null) {
            int count = parent.getSubItemCount();
            if (count > 0) {

                for (int i = 0; i < count; i++) {
                    OutlineItem child = parent.getSubItem(i);
                    if (child != null) {
                        items.add(child);
                        items.addAll(getOutLineItems(child));
                    }
                }
                return items;
            }
        } else {
            // A null parent yields null, not an empty list.
            return null;
        }

        return items;
    }

    /**
     * Get bookmark in PDF by searching bookMark from outlineItems
     * 
     * @param bookmark
     *            bookmark string.
     * @return outlineItem.
     */
    public static OutlineItem getOutLineItem(String bookmark) {

        OutlineItem findItem = null;

        // check valid bookmark
        if (bookmark == null || bookmark.isEmpty()) {
            return findItem;
        }
        String bookMarkNoSpaces = bookmark.trim();
        bookMarkNoSpaces = StringUtils.deleteWhitespace(bookMarkNoSpaces);

        // With zero or one outline item, no lookup is done and null is returned.
        if (outlineItems != null && outlineItems.size() > 1) {

            for (OutlineItem outLineItem : outlineItems) {
                String title = outLineItem.getTitle();

                title = title.trim();
                title = StringUtils.deleteWhitespace(title);
                if (title.isEmpty()) {
                    continue;
                }

                // Whitespace is removed on both sides. The first title in outline order that is a
                // prefix of the bookmark wins, so a short title earlier in the list takes
                // precedence over a longer, closer match.
                if (bookMarkNoSpaces.startsWith(title)) {
                    findItem = outLineItem;
                    break;
                }
            }
        }

        return findItem;
    }

    /**
     * Given database name, this method will return the location of pdf file binding with this database.
     * 
     * @param dbName
     *            database name.
     * @return pdf location.
     * @throws SearchManualException
     */
    public static String getPDFLocation(String dbName) throws SearchManualException {

        IPath smPath = SmartManualDatabaseManager.getSmartManualPath();

        if (smPath == null) {
            return EMPTY_STRING;
        }

        // Each "/" in the database name becomes "_", so the name maps to a single folder under the
        // smart manual path.
        String dbPath = smPath.append(dbName.replace("/", "_")).toOSString(); //$NON-NLS-1$ //$NON-NLS-2$
        String pdfInfoPath = smPath.append(dbName.replace("/", "_")).append("pdf_info.txt").toOSString();
        File file = new File(pdfInfoPath); //$NON-NLS-1$

        if (!file.exists()) {
            throw new SearchManualException(SearchManualException.ERROR_500);
        }

        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String defaultLangPath = null;
            String line;
            String langPattern = "\\s*=\\s*(.+)$";
            // Lines have the form "lang = file". A line for the current locale's language returns
            // at once. Otherwise the last "en" line is kept as the fallback. For example, under a
            // "ja" locale, "ja = m.pdf" gives dbPath/m.pdf.
            while ((line = br.readLine()) != null) {
                if (line.matches("^" + getLanguageOfE2Studio() + langPattern)) {
                    return dbPath + File.separator
                            + line.replaceFirst("^" + getLanguageOfE2Studio() + langPattern, "$1");
                } else if (line.matches("^en" + langPattern)) {
                    defaultLangPath = dbPath + File.separator + line.replaceFirst("^en" + langPattern, "$1");
                }
            }
            // Neither the locale language nor "en" is listed, so this is reported with code 500,
            // as is a missing pdf_info.txt. Read failures use 504.
            if (defaultLangPath != null) {
                return defaultLangPath;
            } else {
                throw new SearchManualException(SearchManualException.ERROR_500);
            }

        } catch (IOException e) {
            Activator.logException("Internal system error.", e);
            throw new SearchManualException(SearchManualException.ERROR_504, e.getMessage());
        }
    }

    /**
     * Given database name, this method will return the path of the pdf_info.txt file.
     * 
     * @param dbName
     * @return pdf_info file path.
     */
    private static String getPDFInfoPath(String dbName) {

        String dbPath = getDatabasePath(dbName);

        if (!dbPath.isEmpty()) {
            return dbPath + File.separator + "pdf_info.txt"; //$NON-NLS-1$
        } else {
            return EMPTY_STRING;
        }
    }

    /**
     * this method will get database path which database includes manual file
     * 
     * @param dbName
     * @return database path
     */
    public static String getDatabasePath(String dbName) {

        IPath dbPath = SmartManualDatabaseManager.getSmartManualPath();

        if (dbPath == null) {
            return EMPTY_STRING;
        }

        // Unlike getPDFLocation, dbName is appended as given, without replacing "/".
        return dbPath.append(dbName).toString();
    }

    /**
     * Gets information from specified pdf info in Localdata computer and store it into List.
     * 
     * @param pdfInfoPath
     *            path of pdf info file which store information of pdf file.
     * @return list which stores path for each language.
     */
    private static List<String> getPDFInfo(String pdfInfoPath) {

        List<String> list = null;
        File file = null;

        // This returns null when the path is empty or the file is missing, and an empty list when
        // no line starts with "en=" or "ja=". Paths keep file order, not language order.
        if (!pdfInfoPath.isEmpty()) {
            file = new File(pdfInfoPath);
        }

        if (file != null && file.exists()) {
            try {
                list = new ArrayList<>();

                BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));

                String line = reader.readLine();
                while (line != null) {

                    if (line.startsWith(EN)) {
                        String fileEn = StringUtils.substringAfter(line.trim(), EN);
                        list.add(fileEn);
                    } else if (line.startsWith(JA)) {
                        String fileJa = StringUtils.substringAfter(line.trim(), JA);
                        list.add(fileJa);
                    }

                    line = reader.readLine();
                }
                reader.close();
                return list;
            } catch (IOException e) {
                e.printStackTrace();
                return list;
            }
        }
        return list;
    }

    /**
     * @return String which is language of E2Studio.
     */
    public static String getLanguageOfE2Studio() {

        Locale locale = Locale.getDefault();
        // This is the JVM default locale's language code, such as "en" or "ja".
        String lang = locale.getLanguage();
        return lang;
    }

    /**
     * set the displayed pageIndex
     * 
     * @param pageIndex
     */
    public static void setDisplayedPageIndex(int pageIndex) {
        displayedPageIndex = pageIndex;
    }

    /**
     * get the displayed pageIndex (pageIndex of opening PDF page).
     * 
     * @return displayedPageIndex.
     */
    public static int getDisplayedPageIndex() {
        return displayedPageIndex;
    }

    /**
     * Get The bit table position in PDF file
     * 
     * @param document
     * @param pageIndex
     * @param desiredBookmark
     *            OutlineItem
     * @param name
     *            register name
     * @param manualInfo
     *            ManualInfo
     * @param checkPage
     *            number of pages to check
     * @return int Y position (x=0, y = position)
     */
    public static int getBitTablePosition(Document document, int pageIndex, OutlineItem desiredBookmark, String name,
            ManualInfo manualInfo, int checkPage) {

        if (manualInfo != null) {

            int appearanceTime = manualInfo.getAppearanceTime();

            List<WordText> wordTexts = null;
            WordText expectedWordText = null;
            int currentPageIndex = pageIndex;
            // Pages pageIndex up to limitPageIndex - 1 are checked, which is checkPage pages in
            // total.
            int limitPageIndex = pageIndex + checkPage;
            isBookmarkHit = false;
            isCaptionHit = false;

            wordTexts = getWordTexts(document, currentPageIndex, desiredBookmark, name, manualInfo);
            // appearanceTime is the 1-based occurrence wanted. If a page holds fewer hits, its
            // hits are subtracted and the next page is tried. For example, wanting the 3rd hit
            // when page p has 2 means wanting the 1st hit on page p+1.
            while (wordTexts == null || wordTexts.size() < appearanceTime) {

                // check the following pages if there is none bit table position
                if (++currentPageIndex < limitPageIndex) {
                    if (wordTexts != null) {
                        appearanceTime = appearanceTime - wordTexts.size();
                    }
                } else {
                    // there is none bit table in the checked pages
                    break;
                }
                wordTexts = getWordTexts(document, currentPageIndex, desiredBookmark, name, manualInfo);

            }
            displayedPageIndex = currentPageIndex;

            // Reaching limitPageIndex means the occurrence was not found in the checked pages.
            // Position 0 signals that.
            if (currentPageIndex == limitPageIndex) {
                return 0;
            }

            if (!wordTexts.isEmpty()) {
                // After the loop, appearanceTime is relative to this page's hit list.
                expectedWordText = wordTexts.get(appearanceTime - 1);
                double yCoordinate = 0;
                double positionValueInPage = 0;

                if (expectedWordText != null) {
                    yCoordinate = expectedWordText.getBounds().getY();
                    // get position value in PDF page
                    positionValueInPage = pageHeight - yCoordinate;
                } else {
                    return 0;
                }

                return (int) positionValueInPage;
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Get the position of searching keyword based on current page, y coordinate.
     * 
     * @param pageIndex
     * @param yCoordinate
     * @return
     */
    public static int getBitTablePosition(int pageIndex, int yCoordinate) {
        double desiredPosition = 0.0;

        // Only a positive page index and y are converted; anything else yields 0. The file offset
        // adds one averagePageHeight per preceding page. For example, pageHeight 842,
        // averagePageHeight 850, pageIndex 3 and y 700 give 142 + 850 * 2 = 1842.
        if (pageIndex > 0 && yCoordinate > 0) {
            double positionValueInPage = pageHeight - yCoordinate;
            double positionValueInFile = positionValueInPage + (averagePageHeight * (pageIndex - 1));
            desiredPosition = positionValueInFile;
        }

        return (int) desiredPosition;
    }

    /**
     * Given document,page index and bit table caption, this method will get the desired position of bit table.
     * 
     * @param document
     * @param pageIndex
     * @param bitTableCaption
     * @return position of bit table.
     */
    public static int getBitTablePosition(Document document, int pageIndex, String bitTableCaption) {

        double desiredPostion = 0.0;
        LineText lineText = null;

        if (pageIndex > 0 && bitTableCaption != null && !bitTableCaption.isEmpty()) {

            lineText = getLineTextAtCurrentPage(document, pageIndex, bitTableCaption);
            double yCoordinate = 0;
            double positionValueInPage = 0;
            double positionValueInFile = 0;

            // The caption is looked up on page pageIndex + 1, and pageIndex whole average pages
            // are added. For example, averagePageHeight 850, pageIndex 2 and an in-page offset of
            // 142 give 1842.
            if (lineText != null) {
                yCoordinate = lineText.getBounds().getY();
                // get position value in PDF page
                positionValueInPage = pageHeight - yCoordinate;

                // get position value in PDF file
                positionValueInFile = (averagePageHeight * pageIndex) + positionValueInPage;
                desiredPostion = positionValueInFile;
            }
        }

        return (int) desiredPostion;
    }

    /**
     * Given array of LineText to determine the index should be searched from this, this method is used to
     * reduce the searching area for searching.
     * If the bookmark or caption is hit at line text level, the index of that line text is returned.
     * If the bookmark or caption is hit over several line texts, the index of the first hit line text
     * is returned.
     * 
     * @param desiredBookmark
     *            desired bookmark
     * @param caption
     *            caption text
     * @param lineTexts
     *            sorted lineText
     * @return start position to search
     */
    private static int getStartSearchingIndex(OutlineItem desiredBookmark, String caption, List<LineText> lineTexts) {

        // find start searching index
        int startSearchingIndex = caption.isEmpty() ? 0 : getStartSearchingIndex(desiredBookmark, EMPTY_STRING, lineTexts);

        // The hit flags survive across pages of one search. Once the bookmark or caption was found
        // on an earlier page, later pages are scanned from their first line. Without that, a page
        // that lacks the heading would be skipped entirely. Callers must reset the flags before
        // starting a new search.
        if ((caption.isEmpty() && isBookmarkHit) || !caption.isEmpty() && isCaptionHit) {
            return startSearchingIndex;
        }
        String searchString = StringUtils.deleteWhitespace(caption.isEmpty() ? desiredBookmark.getTitle() : caption);
        boolean isLongTitle = false;
        if (searchString.length() > LONG_TITLE_END_STRING_LENGTH) {
            // A title ending in "..." was cut short. It matches lines whose joined text starts
            // with the part before the dots. For example, "RegisterDescri..." matches "Register"
            // followed by "Description".
            isLongTitle = searchString.substring(searchString.length() - LONG_TITLE_END_STRING_LENGTH).equals(LONG_TITLE_END_STRING);
        }

        // When nothing matches, this returns lineTexts.size(), so the caller scans no lines of
        // this page.
        for (; startSearchingIndex < lineTexts.size(); startSearchingIndex++) {
            String lineTextsStr = getStringFromLineText(lineTexts.get(startSearchingIndex));

            if (lineTextsStr.isEmpty()) {
                continue;
            }
            // check whether any hit at line text level
            if (searchString.equalsIgnoreCase(lineTextsStr)) {
                if (caption.isEmpty()) {

                    // set hit bookmark at line text level
                    isBookmarkHit = true;
                } else {
                    // set hit caption at line text level
                    isCaptionHit = true;
                }
                return startSearchingIndex;
            }

            // check whether any hit at several line text level (bookmark or caption name is long
            // and auto retrieve '...' at the end)
            StringBuilder lineTextsSb = new StringBuilder(lineTextsStr);

            for (int j = startSearchingIndex + 1; j < lineTexts.size(); j++) {
                // Stop joining lines once the joined text is no longer a prefix of the search
                // string, so unrelated following lines are never merged in.
                if (!searchString.startsWith(lineTextsStr)) {
                    break;
                }
                String nextLineTextStr = getStringFromLineText(lineTexts.get(j));
                lineTextsSb.append(nextLineTextStr);
                lineTextsStr = lineTextsSb.toString();
                if (searchString.equalsIgnoreCase(lineTextsStr)
                        || (isLongTitle && lineTextsStr.startsWith(searchString.substring(0, searchString.length() - LONG_TITLE_END_STRING_LENGTH)))) {
                    if (caption.isEmpty()) {
                        // set hit bookmark at several line text
                        isBookmarkHit = true;
                    } else {
                        // set hit caption at several line text
                        isCaptionHit = true;

                    }
                    return startSearchingIndex;
                }
            }
        }

        return startSearchingIndex;
    }

    /**
     * Given document, page index, desired bookmark and search string, it find words this current page
     * containing this searching string.
     * 
     * @param document
     *            Document.
     * @param pageIndex
     *            current page.
     * @param desiredBookmark
     *            bookmark at parent level (low level item).
     * @param searchKey
     *            search string.
     * @param manualInfo
     *            the information of ManualInfo of desired register.
     * @return word text or null if words are not found.
     */
    public static List<WordText> getWordTexts(Document document, int pageIndex, OutlineItem desiredBookmark, String searchKey,
            ManualInfo manualInfo) {

        PageText pageText = null;
        // Get PageText
        try {
            pageText = document.getPageViewText(pageIndex);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Get list of LineText
        List<LineText> lineTexts = pageText.getPageLines();
        lineTexts = sortLineText(lineTexts);

        // manualInfo.getCaption() must not be null. An empty caption searches from the bookmark
        // line only.
        int startSearchingIndex = getStartSearchingIndex(desiredBookmark, manualInfo.getCaption(), lineTexts);
        ArrayList<WordText> wordTexts = new ArrayList<>();
        if (lineTexts.size() > 0) {

            for (int i = startSearchingIndex; i < lineTexts.size(); i++) {

                LineText lineText = lineTexts.get(i);

                if (lineText != null) {
                    for (WordText wordText : lineText.getWords()) {

                        // Collect words containing the search key.
                        if (wordText.toString().contains(searchKey)) {
                            wordTexts.add(wordText);
                        }
                    }
                }
            }
            return wordTexts;
        } else {
            // null means the page has no text lines. An empty list means lines exist but none
            // after the start index contain the key.
            return null;
        }
    }

    /**
     * Gets position of register in map with Y-coordinate
     * 
     * @param document
     * @param pageIndex
     * @param desiredBookmark
     *            OutlineItem
     * @param caption
     *            string
     * @param checkPage
     *            number of pages to check
     * @return int Y position (x=0, y = position)
     */
    public static int getRegisterTablePosition(Document document, int pageIndex, OutlineItem desiredBookmark, String caption, int checkPage) {

        double yCoordinate = 0.0;
        double positionValueInPage = 0.0;
        LineText searchLineText = null;
        int originalPageIndex = pageIndex;

        // init bookmark hit flag
        isBookmarkHit = false;

        searchLineText = getLineText(document, pageIndex, desiredBookmark, caption);

        while (null == searchLineText) {

            // check the following pages if there is none register table position
            if (pageIndex < originalPageIndex + checkPage) {
                ++pageIndex;
            } else {
                // there is none register table in the checked pages
                break;
            }
            searchLineText = getLineText(document, pageIndex, desiredBookmark, caption);
        }
        displayedPageIndex = pageIndex;

        if (searchLineText != null) {
            yCoordinate = (float) searchLineText.getBounds().getY();
        }
        // When nothing is found, yCoordinate stays 0 and the full pageHeight is returned.
        // displayedPageIndex is then the last page checked.
        positionValueInPage = pageHeight - yCoordinate;

        return (int) positionValueInPage;
    }

    /**
     * Gets line text that contains information of searchString.
     * 
     * @param document
     * @param pageIndex
     * @param desiredBookmark
     *            OutlineItem
     * @param searchString
     * @return LineText
     */
    public static LineText getLineText(Document document, int pageIndex, OutlineItem desiredBookmark, String searchString) {

        // Get PageText
        PageText pageText = null;
        try {
            pageText = document.getPageViewText(pageIndex);
        } catch (InterruptedException e) {
            Activator.logException(e.getMessage(), e);
        }
        if (pageText == null) {
            return null;
        }

        // Get list of LineText
        List<LineText> lineTexts = pageText.getPageLines();
        if (lineTexts.isEmpty()) {
            return null;
        }

        lineTexts = sortLineText(lineTexts);

        String searchStringNoSpaces = StringUtils.deleteWhitespace(searchString);

        // find start searching index
        int startSearchingIndex = getStartSearchingIndex(desiredBookmark, EMPTY_STRING, lineTexts);
        // Matching begins at the bookmark's line, so text above the bookmark is ignored.
        for (int i = startSearchingIndex; i < lineTexts.size(); i++) {
            LineText lineText = lineTexts.get(i);
            String lineTextsStr = getStringFromLineText(lineText);
            lineTextsStr = StringUtils.deleteWhitespace(lineTextsStr);

            if (lineTextsStr.isEmpty()) {
                continue;
            }
            // check whether any hit at line text level
            if (searchStringNoSpaces.equalsIgnoreCase(lineTextsStr)) {
                return lineText;
            }

            // check whether any hit at several line text level
            StringBuilder lineTextsSb = new StringBuilder(lineTextsStr);
            // Following lines are joined only while the joined text is still a prefix of the
            // search string. The first line of the joined match is returned.
            for (int j = i + 1; j < lineTexts.size() && searchStringNoSpaces.startsWith(lineTextsStr); j++) {

                LineText nextLineText = lineTexts.get(j);
                String nextLineTextStr = getStringFromLineText(nextLineText);
                nextLineTextStr = StringUtils.deleteWhitespace(nextLineTextStr);
                lineTextsSb.append(nextLineTextStr);
                lineTextsStr = lineTextsSb.toString();
                if (searchStringNoSpaces.equalsIgnoreCase(lineTextsStr)) {
                    return lineText;
                }
            }
        }

        return null;
    }

    /**
     * Gets the last line text that contains the search text at the page following the given page index.
     * 
     * @param document
     * @param pageIndex
     *            viewpoint page.
     * @param searchString
     *            search string.
     * @return LineText
     */
    public static LineText getLineTextAtCurrentPage(Document document, int pageIndex, String searchString) {

        PageText pageText = null;
        ArrayList<LineText> lineTexts = null;
        String searchStringNoSpaces = EMPTY_STRING;
        LineText expectedLineText = null;
        // The page searched is the one after pageIndex.
        pageIndex += 1;

        // Get PageText
        try {
            pageText = document.getPageViewText(pageIndex);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (pageText != null) {
            // get list of LineText
            lineTexts = pageText.getPageLines();
            if (!searchString.isEmpty()) {
                searchStringNoSpaces = StringUtils.deleteWhitespace(searchString);
            }

            if (lineTexts.size() > 0) {
                ListIterator<LineText> list = lineTexts.listIterator();
                while (list.hasNext()) {
                    LineText lineText = list.next();
                    String lineTextsString = EMPTY_STRING;
                    lineTextsString = getStringFromLineText(lineText);
                    if (!lineTextsString.isEmpty()) {
                        lineTextsString = StringUtils.deleteWhitespace(lineTextsString);
                    }
                    // The last matching line in getPageLines order (unsorted) wins. An empty
                    // search string matches every line, so the last line is returned.
                    if (lineTextsString.contains(searchStringNoSpaces)) {
                        expectedLineText = lineText;
                    }
                }
                return expectedLineText;
            }
        }
        return expectedLineText;
    }

    public static String getStringFromLineText(LineText lineText) {
        StringBuilder stringBuilder = new StringBuilder();
        List<WordText> wordTexts = lineText.getWords();
        if (wordTexts != null) {
            for (WordText wt : wordTexts) {
                stringBuilder.append(wt.toString());
            }
        }
        // Word texts are joined with all whitespace removed. A null word list gives "".
        return StringUtils.deleteWhitespace(stringBuilder.toString());
    }

    /**
     * get next OutlineItem from current Outline Item
     * 
     * @param outlineItem
     * @return OutlineItem.
     */
    public static OutlineItem getNextOutlineItem(OutlineItem outlineItem) {

        OutlineItem nextOutlineItem = null;
        int index = 0;

        if (outlineItems != null && outlineItems.size() > 0) {

            index = outlineItems.indexOf(outlineItem);
            // In the flattened outline, the next item is the first child, or else the next sibling
            // or ancestor's sibling. null is returned for the last item or an item not in the
            // list.
            if (index != -1 && index + 1 < outlineItems.size()) {

                nextOutlineItem = outlineItems.get(index + 1);
                if (nextOutlineItem != null) {
                    return nextOutlineItem;
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Sort the LineText order from top to down an left to right based on its bounding box upper left's x,y coordinate.
     * 
     * @param lineTexts
     * @return sorted lineTexts
     */
    private static List<LineText> sortLineText(List<LineText> lineTexts) {
        LineText[] lineTextsArray = lineTexts.toArray(new LineText[] {});
        Arrays.sort(lineTextsArray, (final LineText o1, final LineText o2) -> {
            // Higher y sorts first, giving top-to-bottom order, and ties are broken by ascending
            // x. The y values are floored to whole units, so lines within the same unit band
            // count as one row and are ordered left to right.
            int compareResult = Integer.compare((int) Math.floor(o2.getBounds().getY()), (int) Math.floor(o1.getBounds().getY()));
            return compareResult != 0 ? compareResult : Double.compare(o1.getBounds().getX(), o2.getBounds().getX());
        });
        // The result is a fixed-size list backed by the sorted array. The caller's list is left in
        // its original order.
        return Arrays.asList(lineTextsArray);
    }

    public static double getPageHeight() {
        return pageHeight;
    }
}
