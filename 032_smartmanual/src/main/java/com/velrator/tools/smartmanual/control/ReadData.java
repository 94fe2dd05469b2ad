/*
 * Loads a UTF-8 CSV index file into a list of ManualInfo records. readDatabase takes the first
 * line as a header string, reads an optional second-line title row that sets the static IndexType,
 * and turns each remaining line into one ManualInfo. Before splitting a line, processCSVLine hides
 * any commas that sit inside quotes, and some columns get those commas back afterwards.
 * headerIndexFile and indexType are static, so they hold what the most recent readDatabase call on
 * any instance found. Callers read them through getHeaderPDF and getIndexType after that call.
 */
package com.velrator.tools.smartmanual.control;

import com.velrator.tools.smartmanual.Messages;
import com.velrator.tools.smartmanual.model.ManualInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ReadData {
	/**
	 * Zero-based positions of the fields in a split data line. A line with fewer fields leaves the
	 * missing ones at their defaults, which are an empty string or 0.
	 */
	private static final int Y_COORDINATE_COLUMN_INDEX = 7;
	private static final int PAGE_COLUMN_INDEX = 6;
	private static final int SEARCH_KEY_COLUMN_INDEX = 5;
	private static final int MODULE_COLUMN_INDEX = 4;
	private static final int APPEARANCE_TIME_COLUMN_INDEX = 3;
	private static final int CAPTION_COLUMN_INDEX = 2;
	private static final int BOOKMARK_COLUMN_INDEX = 1;
	private static final int NAME_COLUMN_INDEX = 0;
	/**
	 * Text searched for in the title row to pick the IndexType. These are plain substring checks,
	 * not exact column-name matches.
	 */
	private static final String SECRECTBOOKMARK_TITLECOLUMN = "SecrectBookmark"; //$NON-NLS-1$
	private static final String BITTABLECAPTION_TITLECOLUMN = "BitTableCaption"; //$NON-NLS-1$
	private static final String YCOORDINATE_TITLECOLUMN = "Ycoordinate"; //$NON-NLS-1$
	private static final String PAGE_TITLECOLUMN = "Page"; //$NON-NLS-1$
	private static final String NUMBEROFAPPEARANCE_TITLECOLUMN = "NumberOfAppearance"; //$NON-NLS-1$
	private static final String FIGURE_JA = Messages.ReadData_FIGURE_JA;
	private static final String FIGURE_EN = Messages.ReadData_FIGURE_EN;
	private static final int COMMA_IN_ONECOLUMN = 2;
	private static final int COMMA_IN_TWOCOLUMNS = 4; // 2 * 2
	private static final String REGISTER_BIT_TITLECOLUMN = Messages.ReadData_REGISTER_BIT_TITLECOLUMN;
	private static final String MANUAL = Messages.ReadData_MANUAL;
    private static final String REPLACE_STRING = Messages.ReadData_REPLACE_STRING;
    private static final String COMMA = Messages.ReadData_COMMA;
    private static final String QUOTATION = Messages.ReadData_QUOTATION;
    
	/**
	 * Null until readDatabase runs with a non-empty path. Each such run replaces it with a new
	 * list.
	 */
	private List<ManualInfo> manualInfors;
	private String csvPath;
	/**
	 * Static, and overwritten only when the first line is non-empty, so an empty first line leaves
	 * the header from an earlier file in place.
	 */
	private static String headerIndexFile="";
	/**
	 * Set from the title row of the file read last; null when that file has none.
	 */
	public static IndexType indexType=null;
	/**
	 * get index type for import checking
	 */
	public enum IndexType{
		/**
		 * using NumberOfAppearance column
		 */
		HAS_NUMBEROFAPPEARANCE,
		/**
		 * using Page column and Ycoordinate column
		 */
		HAS_PAGE_AND_YCOORDINATE,
		/**
		 * using BitTableCaption column
		 */
		HAS_BITTABLECAPTION,
		/**
		 * using SecrectBookmark column
		 */
		HAS_SECRECTBOOKMARK,
		/**
		 * cannot find type
		 */
		ERROR_TYPE;
	};

	public List<ManualInfo> getManualInfos() {
		return manualInfors;
	}
	
	public static IndexType getIndexType() {
		return indexType;
	}

	public static String getHeaderPDF(){
		return headerIndexFile;
	}
	
	/**
	 * Only stores the path; nothing is read until readDatabase is called.
	 */
	public ReadData(String csvPath){
		this.csvPath = csvPath;
	}
	
	/**
	 * check quotation number in string
	 * @param string (line)
	 * @return boolean
	 */
	private boolean isContainQuotation(String string){
        // True only when the raw line holds more than one QUOTATION; an empty string gives false.
        boolean isContain = false;
        if(!string.isEmpty()){
            int count = StringUtils.countMatches(string, QUOTATION);
            if(count > 1) isContain = true;
        }
        return isContain;
    }
	
	public void readDatabase() {
		// With no path it returns at once and changes neither the list, the header nor the index
		// type.
		if(csvPath == null || csvPath.isEmpty()) return;
		try {
			// Both are reset before reading, so a file without a title row leaves indexType null.
			manualInfors = new ArrayList<ManualInfo>();
			indexType = null;
			File csv = new File(csvPath); // CSVデータファイル
			String line = null;
			
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(csv), "UTF-8"));
			//check pdf name in first line 
			line = br.readLine();
			// The first line is always consumed as the header, even when it is empty.
			if (line!=null && !line.isEmpty()) {
				headerIndexFile = line;
			}
			
			//check type of index file
			line = br.readLine();
			// The second line counts as the title row only if it contains
			// REGISTER_BIT_TITLECOLUMN. Otherwise it stays in line and is parsed as the first data
			// row.
			if(line != null && line.contains(REGISTER_BIT_TITLECOLUMN)){
				// The order of these checks settles overlaps: a title row holding Page,
				// Ycoordinate and NumberOfAppearance becomes HAS_PAGE_AND_YCOORDINATE.
				if(line.contains(PAGE_TITLECOLUMN) && line.contains(YCOORDINATE_TITLECOLUMN )){
					indexType = IndexType.HAS_PAGE_AND_YCOORDINATE;
				} else if(line.contains(NUMBEROFAPPEARANCE_TITLECOLUMN)){
					indexType = IndexType.HAS_NUMBEROFAPPEARANCE;
				} else if(line.contains(BITTABLECAPTION_TITLECOLUMN)){
					indexType = IndexType.HAS_BITTABLECAPTION;
				} else if(line.contains(SECRECTBOOKMARK_TITLECOLUMN)){
					indexType = IndexType.HAS_SECRECTBOOKMARK;
				} else
					indexType = IndexType.ERROR_TYPE;
				// Moves past the title row so that the loop starts on data.
				line = br.readLine();
			}
			
            // For ERROR_TYPE no data lines are read and the list stays empty. A null indexType
            // still reads rows.
            if (indexType != IndexType.ERROR_TYPE) {
                while (line != null) {
                    // This check must run on the raw line, because processCSVLine removes the
                    // quote characters.
                    boolean isContainQuotation = isContainQuotation(line);
                    line =  processCSVLine(line);
                    // Commas inside quotes were already turned into REPLACE_STRING, so they do not
                    // split a field here.
                    String[] elements = line.split(COMMA);
                    String name = "";
                    String bookmark = "";
                    String caption = "";
                    int appearanceTime = 0;
                    String module = "";
                    String searchKey = "";
                    int page = 0;
                    int yCoordinate = 0;
                    String bitTableCaption="";
                    String secretBookmark="";
                    
                    String content = "";
                    if (elements.length > NAME_COLUMN_INDEX) {
                        content = elements[NAME_COLUMN_INDEX];
                        if (!content.isEmpty())
                            name = content.trim();
                    }
                    
                    if (elements.length > BOOKMARK_COLUMN_INDEX) {
                        content = elements[BOOKMARK_COLUMN_INDEX];
                        if (!content.isEmpty())
                            bookmark = content.trim();
                    }
                    
                    if (elements.length > CAPTION_COLUMN_INDEX) {
                        content = elements[CAPTION_COLUMN_INDEX];
                        if (!content.isEmpty())
                            caption = content.trim();
                    }
                    if (elements.length > APPEARANCE_TIME_COLUMN_INDEX) {
                        content = elements[APPEARANCE_TIME_COLUMN_INDEX];
                        // The null check keeps the switch away from a null indexType, so files
                        // without a title row never fill this column. A non-numeric value makes
                        // Integer.valueOf throw NumberFormatException, which this method does not
                        // catch.
                        if (!content.isEmpty() && indexType != null) {
                            content = content.trim();
                            // get third column depend on IndexType
                            switch (indexType) {
                            case HAS_NUMBEROFAPPEARANCE:
                            case HAS_PAGE_AND_YCOORDINATE:
                                appearanceTime = Integer.valueOf(content);
                                break;
                            case HAS_BITTABLECAPTION:
                                bitTableCaption = content;
                                break;
                            case HAS_SECRECTBOOKMARK:
                                secretBookmark = content;
                                break;
                            default:
                                break;
                            }
                        }
                    }
                    // Module and search key are taken untrimmed and even when empty, unlike the
                    // first three columns.
                    if (elements.length > MODULE_COLUMN_INDEX) {
                        content = elements[MODULE_COLUMN_INDEX];
                        module = content;
                    }
                    
                    // Only bookmark, caption and module get their hidden commas restored. Name,
                    // search key and the column-3 values keep REPLACE_STRING.
                    if (isContainQuotation) {
                        bookmark = bookmark.replace(REPLACE_STRING, COMMA);
                        caption = caption.replace(REPLACE_STRING, COMMA);
                        module = module.replace(REPLACE_STRING, COMMA);
                    }
                    if (elements.length > SEARCH_KEY_COLUMN_INDEX) {
                        content = elements[SEARCH_KEY_COLUMN_INDEX];
                        searchKey = content;
                    }
                    // Page and Y coordinate are parsed without trimming, so surrounding spaces
                    // make Integer.valueOf throw.
                    if (elements.length > PAGE_COLUMN_INDEX) {
                        content = elements[PAGE_COLUMN_INDEX];
                        page = Integer.valueOf(content);
                    }
                    if (elements.length > Y_COORDINATE_COLUMN_INDEX) {
                        content = elements[Y_COORDINATE_COLUMN_INDEX];
                        yCoordinate = Integer.valueOf(content);
                    }
                    // One record is added per line read. An empty line also yields a record,
                    // holding only default values.
                    ManualInfo manualInfo = new ManualInfo(name, bookmark, caption, module, appearanceTime, 
                                 searchKey, page, yCoordinate, bitTableCaption, secretBookmark,0);
                    manualInfors.add(manualInfo);
                    line = br.readLine();
                }
            }
			// An IOException during reading is printed, and the list keeps the rows added before
			// it.
			br.close();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
    
	/**
	 * count number of quotation in a line
	 * @param string (line)
	 * @return int
	 */
	public static int countQuotations(String string){
		// Gives the same count that isContainQuotation tests, as a number; an empty string gives
		// 0.
		int count = 0;
		if(!string.isEmpty()){
			count = StringUtils.countMatches(string, QUOTATION);
		}
		return count;
	}

	/**
	 * Replaces commas inside quoted sections with REPLACE_STRING and removes the quotes.
	 * @param line CSV line
	 * @return processed line, or an empty string for a null or empty line
	 */
	private String processCSVLine(String line) {
		// Example: a,"b,c",d becomes a,b<REPLACE_STRING>c,d. The comma after the first quote is
		// seen with an odd quote count and replaced, and then every quote is dropped.
		if(line != null && !line.isEmpty()){
			int quoteNum = 0;
			StringBuilder outputLine = new StringBuilder();
			for (char character: line.toCharArray()) {
				if(character == '"'){
					quoteNum++;
				}
				boolean endQuote;
				// The count is updated before this test, so the opening quote itself is already
				// counted. An odd count means the character lies inside quotes.
				if(quoteNum%2 == 0){
					endQuote = true;
				} else{
					endQuote = false;
				}
				if (character == ',' && !endQuote) {
					outputLine.append(REPLACE_STRING);
				} else {
					outputLine.append(character);
				}
			}
			// Quotes are removed only after the scan, so they can still drive the odd/even test.
			line =  outputLine.toString().replace("\"", ""); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			// Null or empty input becomes an empty string, which splits into one empty field.
			line = ""; //$NON-NLS-1$
		}
        return line;
    }
    
}
