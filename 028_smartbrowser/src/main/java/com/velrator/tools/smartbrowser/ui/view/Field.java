/*
 * Defines the columns of the document list table as nested IField implementations, each giving a
 * header text or image, a cell string or image for one row element, and an ascending comparison of
 * two rows. getValue and getImage check that the element is a Document and return null otherwise,
 * while every compareAsc that reads a field casts both arguments straight to Document, so sorting
 * requires Document rows. Header and cell texts come from Messages constants read once when the
 * class loads. Cell images are looked up by key in the plugin's ImageRegistry, obtained through
 * Activator.getDefault().
 */
package com.velrator.tools.smartbrowser.ui.view;

import com.velrator.tools.smartbrowser.Activator;
import com.velrator.tools.smartbrowser.Messages;
import com.velrator.tools.smartbrowser.docs.Document;
import com.velrator.tools.smartbrowser.internal.notification.NotificationManager;
import com.velrator.tools.smartbrowser.utils.UtilDate;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

/**
 *
 * A class for each column displayed in the document list table
 *
 */
public class Field {

	// Display title(setting each field)
	private final static String STRING_TBLHEADER_DOCUPDATETYPE		= "";
	private final static String STRING_TBLHEADER_TITLE				= Messages.ui_view_Field_STRING_TBLHEADER_TITLE;
	private final static String STRING_TBLHEADER_DOCNUMBER			= Messages.ui_view_Field_STRING_TBLHEADER_DOCNUMBER;
	private final static String STRING_TBLHEADER_DOCREVISION		= Messages.ui_view_Field_STRING_TBLHEADER_DOCREVISION;
	private final static String STRING_TBLHEADER_ISSUEDATE			= Messages.ui_view_Field_STRING_TBLHEADER_ISSUEDATE;
	private final static String STRING_TBLHEADER_REMARKS			= Messages.ui_view_Field_STRING_TBLHEADER_REMARKS;
	private final static String STRING_TBLHEADER_SAMPLECODE			= Messages.ui_view_Field_STRING_TBLHEADER_SAMPLECODE;

	// Display string in Reamarks field
	private final static String STRING_REMARKSFIELD_DOWNLOAEDED	= Messages.ui_view_Field_STRING_REMARKSFIELD_DOWNLOAEDED;

	// Display string in Sample field
	private final static String STRING_SAMPLECODEFIELD_EXIST	= Messages.ui_view_Field_STRING_SAMPLECODEFIELD_EXIST;
	private final static String STRING_SAMPLECODEFIELD_NOTEXIST	= Messages.ui_view_Field_STRING_SAMPLECODEFIELD_NOTEXIST;


	// Field define(Update type)
	public static class DocumentUpdateTypeField implements IField
	{
		@Override
		public String getColumnHeaderText() {
			return STRING_TBLHEADER_DOCUPDATETYPE;
		}

		@Override
		public Image getColumnHeaderImage() {
			return null;
		}

		@Override
		public String getValue(Object element) {
			// nothing to do, because of image display with Image
			return null;
		}

		@Override
		public Image getImage(Object element) {
			// Only new or updated documents get an icon; any other update type, or a non-Document
			// element, leaves the cell without an image.
			if (element instanceof Document) {
				// Get Document information that process aims at
				Document doc = (Document)element;

				// get image registry
				ImageRegistry registry = Activator.getDefault().getImageRegistry();

				// set image according to update type
				if (doc.getUpdateType() == Document.DocumentUpdateType.DUTYPE_NEW) {
					// The "NEW" key is shared with IconField, so both columns show the same image
					// for new entries.
					Image image = registry.get("NEW");
					return image;
				}
				else if (doc.getUpdateType() == Document.DocumentUpdateType.DUTYPE_UP) {
					Image image = registry.get("UPDATE");
					return image;
				}
				else {
					return null;
				}
			}
			else {
				return null;
			}
		}

		@Override
		public int compareAsc(Object e1, Object e2) {
			int ret= 0;
			// Get update type information
			Document.DocumentUpdateType updateType1 = ((Document)e1).getUpdateType();
			Document.DocumentUpdateType updateType2 = ((Document)e2).getUpdateType();
			// Enum compareTo orders by the declaration order of the DocumentUpdateType constants,
			// and both documents must have a non-null update type.
			ret = updateType1.compareTo(updateType2);
			return ret;
		}
	}

	// Field define(Title)
	public static class TitleField implements IField
	{
		@Override
		public String getColumnHeaderText() {
			return STRING_TBLHEADER_TITLE;
		}

		@Override
		public Image getColumnHeaderImage() {
			return null;
		}

		@Override
		public String getValue(Object element) {
			if (element instanceof Document) {
				// Get Document information that process aims at
				Document doc = (Document)element;

				return doc.getTitle();
			}
			return null;
		}

		@Override
		public Image getImage(Object element) {
			return null;
		}

		@Override
		public int compareAsc(Object e1, Object e2) {
			int ret= 0;
			// Get Title information
			String strTitle1 = ((Document)e1).getTitle();
			// A null title is compared as "", so it sorts before every non-empty title;
			// String.compareTo is case-sensitive by character code, so "Zeta" sorts before
			// "alpha".
			strTitle1 = (strTitle1 == null) ? "" : strTitle1;
			String strTitle2 = ((Document)e2).getTitle();
			strTitle2 = (strTitle2 == null) ? "" : strTitle2;
			ret = strTitle1.compareTo(strTitle2);
			return ret;
		}
	}

	// Field define(Document No)
	public static class DocumentNoField implements IField
	{
		@Override
		public String getColumnHeaderText() {
			return STRING_TBLHEADER_DOCNUMBER;
		}

		@Override
		public Image getColumnHeaderImage() {
			return null;
		}

		@Override
		public String getValue(Object element) {
			if (element instanceof Document) {
				// Get Document information that process aims at
				Document doc = (Document)element;

				return doc.getDocumentNo();
			}
			return null;
		}

		@Override
		public Image getImage(Object element) {
			return null;
		}

		@Override
		public int compareAsc(Object e1, Object e2) {
			int ret= 0;
			// Get Document No. information
			String strDocNo1 = ((Document)e1).getDocumentNo();
			strDocNo1 = (strDocNo1 == null) ? "" : strDocNo1;
			String strDocNo2 = ((Document)e2).getDocumentNo();
			strDocNo2 = (strDocNo2 == null) ? "" : strDocNo2;
			// Document numbers are compared as text, not as numbers, so "10" sorts before "9".
			ret = strDocNo1.compareTo(strDocNo2);
			return ret;
		}
	}

	// Field define(Revision No)
	public static class RevisionField implements IField
	{
		@Override
		public String getColumnHeaderText() {
			return STRING_TBLHEADER_DOCREVISION;
		}

		@Override
		public Image getColumnHeaderImage() {
			return null;
		}

		@Override
		public String getValue(Object element) {
			if (element instanceof Document) {
				// Get Document information that process aims at
				Document doc = (Document)element;

				String revision = doc.getRevisionNo();
				// Null and empty revisions both display as "-", while compareAsc below compares
				// the raw value (null as ""), so the dash never takes part in sorting.
				if (revision == null || revision.isEmpty()) {
					revision = "-";
				}
				return revision;
			}
			return null;
		}

		@Override
		public Image getImage(Object element) {
			return null;
		}

		@Override
		public int compareAsc(Object e1, Object e2) {
			int ret= 0;
			// Get Revision information
			String strRevNo1 = ((Document)e1).getRevisionNo();
			strRevNo1 = (strRevNo1 == null) ? "" : strRevNo1;
			String strRevNo2 = ((Document)e2).getRevisionNo();
			strRevNo2 = (strRevNo2 == null) ? "" : strRevNo2;
			ret = strRevNo1.compareTo(strRevNo2);
			return ret;
		}
	}

	// Field define(Issue Date)
	public static class IssueDateField implements IField
	{
		@Override
		public String getColumnHeaderText() {
			return STRING_TBLHEADER_ISSUEDATE;
		}

		@Override
		public Image getColumnHeaderImage() {
			return null;
		}

		@Override
		public String getValue(Object element) {
			if (element instanceof Document) {
				// Get Document information that process aims at
				Document doc = (Document)element;

				return doc.getIssueDate();
			}
			return null;
		}

		@Override
		public Image getImage(Object element) {
			return null;
		}

		/**
		 * Dates are parsed as yyyy/MM/dd. A value that fails to parse, including a null date
		 * taken as "", sorts before every parsable date and equal to other unparsable ones.
		 */
		@Override
		public int compareAsc(Object e1, Object e2) {
			int ret= 0;
			try
			{
				// Get Issue Date information
				String strIssueDate1 = ((Document)e1).getIssueDate();
				strIssueDate1 = (strIssueDate1 == null) ? "" : strIssueDate1;
				String strIssueDate2 = ((Document)e2).getIssueDate();
				strIssueDate2 = (strIssueDate2 == null) ? "" : strIssueDate2;

				// Convert string to date
				SimpleDateFormat df = new SimpleDateFormat();
				// SimpleDateFormat is lenient by default and parse(String) only needs a date at
				// the start of the text, so "2020/13/01" rolls over to 2021/01/01 and "2020/01/05
				// x" parses as 2020/01/05.
				df.applyPattern("yyyy/MM/dd");
				Date dateIssueDate1 = df.parse(strIssueDate1);
				Date dataIssueData2 = df.parse(strIssueDate2);

				ret = dateIssueDate1.compareTo(dataIssueData2);
			}
			catch(ParseException e)
			{
				// Log marking
				e.printStackTrace();
				// An unparseable date sorts before parsable dates and equal to other unparseable ones.
				ret = Boolean.compare(isIssueDateParsable(e1), isIssueDateParsable(e2));
			}
			// When only one side failed to parse, the catch branch falls back to Boolean.compare
			// on parsability, so the result still keeps the ordering described above.
			return ret;
		}

		/**
		 * Uses the ParsePosition overload of parse, which returns null instead of throwing, so
		 * each side can be classified separately after the combined parse failed. Example: e1
		 * "n/a" and e2 "2021/03/04" give Boolean.compare(false, true) = -1, so e1 sorts first; two
		 * unparsable dates give 0.
		 */
		private static boolean isIssueDateParsable(Object element) {
			String strIssueDate = ((Document)element).getIssueDate();
			SimpleDateFormat df = new SimpleDateFormat();
			df.applyPattern("yyyy/MM/dd");
			// The null check makes a null date count as unparsable, matching the "" substitution
			// in compareAsc.
			return strIssueDate != null && df.parse(strIssueDate, new ParsePosition(0)) != null;
		}
	}

	// Field define(Remarks)
	public static class RemarksField implements IField
	{
		@Override
		public String getColumnHeaderText() {
			return STRING_TBLHEADER_REMARKS;
		}

		@Override
		public Image getColumnHeaderImage() {
			return null;
		}

		@Override
		public String getValue(Object element) {
			if (element instanceof Document) {
				// Get Document information that process aims at
				Document doc = (Document)element;

				// Display "Already downloaed" if a downloaded flag is true
				if (doc.getIsReaded()) {
					// Only documents whose getIsReaded flag is set show the downloaded text; all
					// other Document rows get null, leaving the cell blank.
					return STRING_REMARKSFIELD_DOWNLOAEDED;
				}

				return null;
			}
			return null;
		}

		@Override
		public Image getImage(Object element) {
			return null;
		}

		@Override
		public int compareAsc(Object e1, Object e2) {
			int ret= 0;

			boolean bReaded1 = ((Document)e1).getIsReaded();
			boolean bReaded2 = ((Document)e2).getIsReaded();
			// false sorts before true, so ascending order lists documents not yet downloaded
			// first; for example (false, true) returns -1 and (true, false) returns 1.
			if (bReaded1 == bReaded2) {
				ret = 0;
			}else if (bReaded1) {
				ret = 1;
			}else {
				ret = -1;
			}

			return ret;
		}
	}

    public static class IconField implements IField {

        /**
         * Number of days compared against UtilDate.differenceDays to decide whether an unexecuted
         * document still shows the NEW icon instead of UNREAD.
         */
        private static final int NEW_MESSAGE_PERIOD = 30;

        public IconField() {
        }

        @Override
        public String getColumnHeaderText() {
            return "";
        }

        @Override
        public Image getColumnHeaderImage() {
            return null;
        }

        @Override
        public String getValue(Object element) {
            return null;
        }

        @Override
        public Image getImage(Object element) {
            if (element instanceof Document) {
                Document doc = (Document)element;
                // Rows whose getIsExecuted flag is set, and non-Document elements, get no icon at
                // all.
                if (doc.getIsExecuted() == false) {
                    // If the issue date cannot be turned into a Date (null from UtilDate), or the
                    // day difference from now exceeds NEW_MESSAGE_PERIOD, the row falls through to
                    // the UNREAD icon.
                    Date issuedDate = UtilDate.parseStringToDate(doc.getIssueDate());
                    // is new task?
                    if ((issuedDate != null) && (UtilDate.differenceDays(new Date(), issuedDate) <= NEW_MESSAGE_PERIOD)) {
                        return Activator.getDefault().getImageRegistry().get("NEW");
                    }
                    return Activator.getDefault().getImageRegistry().get("UNREAD");
                }
            }
            return null;
        }

        @Override
        public int compareAsc(Object e1, Object e2) {
            // Reports every pair as equal, so this column imposes no order when used for sorting.
            return 0;
        }
    }

    public static class ReceivedDateField implements IField {

        public ReceivedDateField() {
        }

        @Override
        public String getColumnHeaderText() {
            return Messages.ui_view_Field_STRING_TBLHEADER_RECEIVEDDATE;
        }

        @Override
        public Image getColumnHeaderImage() {
            return null;
        }

        @Override
        public String getValue(Object element) {
            if (element instanceof Document) {
                Document doc = (Document)element;
                // The received date is shown exactly as the Document stores it, with no parsing or
                // formatting.
                return doc.getReceivedDate();
            }
            return null;
        }

        @Override
        public Image getImage(Object element) {
            return null;
        }

        @Override
        public int compareAsc(Object e1, Object e2) {
            // As with IconField, every pair compares equal.
            return 0;
        }
    }

    public static class CategoryField implements IField {

        public CategoryField() {
        }

        @Override
        public String getColumnHeaderText() {
            return Messages.ui_view_Field_STRING_TBLHEADER_CATEGORY;
        }

        @Override
        public Image getColumnHeaderImage() {
            return null;
        }

        @Override
        public String getValue(Object element) {
            if (element instanceof Document) {
                Document doc = (Document)element;
                // The category name is resolved through the NotificationManager singleton from the
                // document's category id each time the cell is drawn, so it reflects that
                // manager's current mapping.
                return NotificationManager.getInstance().getCategoryName(doc.getCategoryId());
            }
            return null;
        }

        @Override
        public Image getImage(Object element) {
            return null;
        }

        @Override
        public int compareAsc(Object e1, Object e2) {
            // Category names are not used for sorting; every pair compares equal.
            return 0;
        }
    }

    public static class ContentsField implements IField {

        public ContentsField() {
        }

        @Override
        public String getColumnHeaderText() {
            return Messages.ui_view_Field_STRING_TBLHEADER_CONTENTS;
        }

        @Override
        public Image getColumnHeaderImage() {
            return null;
        }

        @Override
        public String getValue(Object element) {
            if (element instanceof Document) {
                Document doc = (Document)element;
                // Message contents are returned unchanged for display.
                return doc.getMessageContents();
            }
            return null;
        }

        @Override
        public Image getImage(Object element) {
            return null;
        }

        @Override
        public int compareAsc(Object e1, Object e2) {
            // Every pair compares equal, so contents never influence the order.
            return 0;
        }
    }

	// Field define(Has sample code)
	public static class SampleCodeField implements IField
	{
		@Override
		public String getColumnHeaderText() {
			return STRING_TBLHEADER_SAMPLECODE;
		}

		@Override
		public Image getColumnHeaderImage() {
			return null;
		}

		@Override
		public String getValue(Object element) {
			if (element instanceof Document) {
				// Get Document information that process aims at
				Document doc = (Document)element;

				// Display symbol that has sample code if a sample code flag is true
				if (doc.getIsSampleCode()) {
					// The cell shows one of two Messages symbols depending on the sample code
					// flag; only non-Document elements get null.
					return STRING_SAMPLECODEFIELD_EXIST;
				}

				return STRING_SAMPLECODEFIELD_NOTEXIST;
			}
			return null;
		}

		@Override
		public Image getImage(Object element) {
			return null;
		}

		@Override
		public int compareAsc(Object e1, Object e2) {
			int ret= 0;

			boolean bSampleCode1 = ((Document)e1).getIsSampleCode();
			boolean bSampleCode2 = ((Document)e2).getIsSampleCode();
			// Same ordering rule as RemarksField: documents without sample code (false) sort
			// before those with it in ascending order.
			if (bSampleCode1 == bSampleCode2) {
				ret = 0;
			}else if (bSampleCode1) {
				ret = 1;
			}else {
				ret = -1;
			}

			return ret;
		}
	}

}
