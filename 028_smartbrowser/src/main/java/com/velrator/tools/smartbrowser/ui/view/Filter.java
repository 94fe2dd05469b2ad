/*
 * Supplies JFace viewer filters that decide, one Document at a time, whether a row stays in a
 * document list. Each filter keeps its criterion from construction and tests it in select. Every
 * select casts the element to Document, so any other element type throws ClassCastException. The
 * three condition-list filters copy the caller's strings and share checkIncludeConditionData. The
 * other filters test the title, the sample-code flag, the issue date or the document number.
 */
package com.velrator.tools.smartbrowser.ui.view;

import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.docs.Document;
import com.velrator.tools.smartbrowser.filters.IssueDateFilterManager;
import com.velrator.tools.smartbrowser.utils.UtilDate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Holder of the viewer filters used for the document lists
 *
 *
 */
public class Filter {

    /**
     * FILTERTYPE_CONDITION
     *
     */
    public static class ANInfoFilter extends ViewerFilter {

        public static enum ANInfoType {
            ANTYPE_PRODUCT,
            ANTYPE_FUNCTION,
            ANTYPE_APPLICATOIN
        }

        /**
         * Chooses which Document list select tests. PRODUCT, and any value other than APPLICATOIN
         * or FUNCTION (null included), falls through to the product list.
         */
        private ANInfoType infoType;
        private ArrayList<String> conditionList;

        /**
         * Constructor
         *
         * @param type Type of information to check
         * @param condition Array of strings to set condition
         */
        public ANInfoFilter(ANInfoType type, List<String> condition) {
            super();

            infoType = type;
            // The conditions are copied element by element, so later changes to the caller's list
            // do not change this filter. A null condition list throws NullPointerException in the
            // loop.
            conditionList = new ArrayList<String>();
            // set member variable
            for (String cond : condition) {
                conditionList.add(cond);
            }
        }

        /*
         * (Non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.ViewerFilter#select(Viewer, java.lang. Object, java.lang.Object)
         *  {@inheritDoc}
         */
        @Override
        public boolean select(Viewer viewer, Object parentElement, Object element) {
            ArrayList<String> anInfoList;

            Document doc = (Document) element;

            if (this.infoType == ANInfoType.ANTYPE_APPLICATOIN) {
                anInfoList = doc.getApplicationInfoList();
            } else if (this.infoType == ANInfoType.ANTYPE_FUNCTION) {
                anInfoList = doc.getFunctionInfoList();
            } else {
                anInfoList = doc.getProductInfoList();
            }
            // With an empty condition list, no document passes.
            return checkIncludeConditionData(anInfoList, this.conditionList);
        }

    }

    /**
     * FILTERTYPE_KEYWORD class
     *
     */
    public static class TitleKeywordFilter extends ViewerFilter {

        private String strKeyword;

        /**
         * Constructor
         *
         * @param strKeyword Keyword string
         */
        public TitleKeywordFilter(String strKeyword) {
            super();

            this.strKeyword = strKeyword;
        }

        /*
         * (Non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.ViewerFilter#select(Viewer, java.lang. Object, java.lang.Object)
         *  {@inheritDoc}
         */
        @Override
        public boolean select(Viewer viewer, Object parentElement, Object element) {

            Document doc = (Document) element;
            String strTitle = doc.getTitle();

            if (strTitle != null) {
                // Both sides are lower-cased with the English locale, so the match ignores case
                // and does not depend on the default locale. For example, keyword "usb" keeps the
                // title "USB Driver Guide". An empty keyword keeps every document that has a
                // title.
                return strTitle.toLowerCase(Locale.ENGLISH).contains(strKeyword.toLowerCase(Locale.ENGLISH));
            } else {
                // A document without a title never passes, whatever the keyword.
                return false;
            }
        }

    }

    /**
     * Sample code filter class
     *
     */
    public static class SampleCodeFilter extends ViewerFilter {
        /*
         * (Non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.ViewerFilter#select(Viewer, java.lang. Object, java.lang.Object) {@inheritDoc}
         */
        @Override
        public boolean select(Viewer viewer, Object parentElement, Object element) {

            Document doc = (Document) element;
            if (doc.getIsSampleCode()) {
                return true;
            } else {
                return false;
            }
        }

    }

    /**
     * Issue date filter
     *
     */
    public static class IssueDateFilter extends ViewerFilter {

        /**
         * The reference date that UtilDate.differenceDays compares with each document's issue
         * date.
         */
        private String strDate;
        private IssueDateFilterManager.ComparisonType eCmpType;

        /**
         * Constructor
         *
         * @param strDate Issue date
         * @param cmptype Comparison type
         */
        public IssueDateFilter(String strDate, IssueDateFilterManager.ComparisonType cmptype) {
            super();
            this.strDate = strDate;
            this.eCmpType = cmptype;
        }

        /*
         * (Non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.ViewerFilter#select(Viewer, java.lang. Object, java.lang.Object)
         *  {@inheritDoc}
         */
        @Override
        public boolean select(Viewer viewer, Object parentElement, Object element) {
            Document doc = (Document) element;

            String strIssueDate = doc.getIssueDate();
            // A document with no issue date never passes.
            if (strIssueDate == null) {
                return false;
            }

            int nDayCount = 0;
            try {
                // If differenceDays throws SBCoreException for either date string, the stack trace
                // is printed and the document is hidden.
                nDayCount = UtilDate.differenceDays(strIssueDate, this.strDate);
            } catch (SBCoreException e) {
                e.printStackTrace();
                return false;
            }

            boolean ret;

            // A count of 0 passes all three types. A count of 3 passes only CMPTYPE_LATER, and -2
            // passes only CMPTYPE_EARLIER. The default branch treats any further comparison type
            // like EARLIER.
            switch (this.eCmpType) {
            case CMPTYPE_LATER:
                ret = (nDayCount >= 0);
                break;
            case CMPTYPE_EQUAL:
                ret = (nDayCount == 0);
                break;
            case CMPTYPE_EARLIER:
            default:
                ret = (nDayCount <= 0);
                break;
            }

            return ret;
        }
    }

    /**
     * FILTERTYPE_CONDITION
     *
     */
    public static class SubCategoryFilter extends ViewerFilter {

        private List<String> conditionList = new ArrayList<String>();

        /**
         * Constructor
         *
         * @param condition Condition list
         */
        public SubCategoryFilter(List<String> condition) {
            super();

            for (String cond : condition) {
                conditionList.add(cond);
            }
        }

        /*
         * (Non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.ViewerFilter#select(Viewer, java.lang. Object, java.lang.Object)
         *  {@inheritDoc}
         */
        @Override
        public boolean select(Viewer viewer, Object parentElement, Object element) {

            Document doc = (Document) element;
            // The single sub-type is wrapped in a one-element list so the shared helper can test
            // it. A null sub-type never matches, because the helper skips null values.
            List<String> infoList = new ArrayList<String>(1);
            infoList.add(doc.getDocTypeSub());
            return checkIncludeConditionData(infoList, this.conditionList);
        }

    }

    /**
     * FILTERTYPE_KEYWORD class
     *
     */
    public static class DocumentNoFilter extends ViewerFilter {

        private List<String> documentNoList;

        /**
         * Constructor
         *
         * @param documentNo Document no
         */
        public DocumentNoFilter(String documentNo) {
            super();

            // The input is split at commas without trimming, so "AB, CD" yields " CD" with a
            // leading space. An empty input, or an empty middle piece as in "A,,B", leaves an
            // empty prefix that every non-null number starts with.
            documentNoList = Arrays.asList(documentNo.split(","));
        }

        /*
         * (Non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.ViewerFilter#select(Viewer, java.lang. Object, java.lang.Object)
         *  {@inheritDoc}
         */
        @Override
        public boolean select(Viewer viewer, Object parentElement, Object element) {

            Document doc = (Document) element;
            String strDocumentNo = doc.getDocumentNo();

            if (strDocumentNo != null) {
                strDocumentNo = strDocumentNo.toUpperCase(Locale.ENGLISH);
                for (String s : documentNoList) {
                    // Prefix test after upper-casing both sides with the English locale: the piece
                    // "ab" keeps the number "AB-123". The loop returns at the first matching
                    // piece.
                    if (strDocumentNo.startsWith(s.toUpperCase(Locale.ENGLISH))) {
                        return true;
                    }
                }
            }

            // A document with no number, or whose number starts with none of the pieces, is
            // hidden.
            return false;
        }

    }

    /**
     * Product filter
     *
     */
    public static class ProductFilter extends ViewerFilter {

        private List<String> conditionList;

        /**
         * Constructor
         *
         * @param condition Condition list
         */
        public ProductFilter(List<String> condition) {
            super();

            // The copy constructor takes a snapshot of the conditions. select then matches the
            // document's product list, just as ANInfoFilter does for ANTYPE_PRODUCT.
            conditionList = new ArrayList<String>(condition);
        }

        /*
         * (Non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.ViewerFilter#select(Viewer, java.lang. Object, java.lang.Object)
         *  {@inheritDoc}
         */
        @Override
        public boolean select(Viewer viewer, Object parentElement, Object element) {
            Document doc = (Document) element;
            return checkIncludeConditionData(doc.getProductInfoList(), this.conditionList);
        }

    }

    // private static method ------------------------------------

    private static boolean checkIncludeConditionData(List<String> dataList, List<String> conditionList) {
        // Returns true at the first non-null entry of dataList that String.equals some condition,
        // so matching is case-sensitive. For example, data ["A", null, "B"] passes with conditions
        // ["B"] but not with ["b"]. An empty dataList gives false.
        boolean bInclude = false;
        for (String data : dataList) {
            if (data != null && conditionList.contains(data)) {
                bInclude = true;
                break;
            }
        }

        return bInclude;
    }

}
