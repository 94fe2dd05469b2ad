/*
 * Keeps an issue-date filter: a selected date string plus a comparison type (later, equal or
 * earlier), starting as an empty string and CMPTYPE_LATER. IssueDateFilterConditionList lists each
 * distinct issue date in a document list, in descending string order. It is built on first request
 * and cached until initializeFilter. The selection is saved and restored per document type through
 * CurrentFilterStore, and isEmpty looks only at the date, never at the comparison type.
 */
package com.velrator.tools.smartbrowser.filters;

import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.docs.Document;
import com.velrator.tools.smartbrowser.preferences.CurrentFilterStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class IssueDateFilterManager {

    public enum ComparisonType {
        CMPTYPE_LATER, CMPTYPE_EQUAL, CMPTYPE_EARLIER
    }

    public static class IssueDateFilterConditionList {
        private List<String> listAllIssueDate = new ArrayList<>(20);

        public IssueDateFilterConditionList(List<Document> docs) {
            for (Document doc : docs) {
                // Extract All IssueDate
                addCondition(listAllIssueDate, doc.getIssueDate());
            }
        }

        /**
         * Null dates are skipped, and each new value triggers a full descending re-sort. The
         * comparison goes character by character, not numerically, so adding "2" and then "10"
         * yields ["2", "10"].
         */
        private void addCondition(List<String> conditionList, String info) {
            if (info != null) {
                if (!conditionList.contains(info)) {
                    conditionList.add(info);
                    Collections.sort(conditionList, Comparator.reverseOrder());
                }
            }
        }

        public List<String> getAllIssueDateList() {
            return listAllIssueDate;
        }

        public void dispose() {
            listAllIssueDate = null;
        }
    }

    /**
     * Built from the docs passed to the first getFilterConditionList call; later calls ignore
     * their argument until initializeFilter disposes it.
     */
    private IssueDateFilterConditionList filterConditionList;

    private String strSelectedIssueDate;
    private ComparisonType eSelectedCmpType;

    private boolean isExternal;

    public IssueDateFilterManager(boolean isExternal) {
        initializeFilter();

        this.isExternal = isExternal;
    }

    public void initializeFilter() {
        strSelectedIssueDate = "";
        eSelectedCmpType = ComparisonType.CMPTYPE_LATER;

        if (filterConditionList != null) {
            filterConditionList.dispose();
            filterConditionList = null;
        }
    }

    // Save/Resume Filter to/from the preferences
    public void saveFilter(Document.DocumentType docType) throws SBCoreException {

        CurrentFilterStore currentFilterStore = new CurrentFilterStore(isExternal);

        currentFilterStore.saveFilterIssueDate(docType, strSelectedIssueDate);
        currentFilterStore.saveFilterIssueDateComparisonType(docType, eSelectedCmpType);

    }

    public void resumeFilter(Document.DocumentType docType) throws SBCoreException {

        CurrentFilterStore currentFilterStore = new CurrentFilterStore(isExternal);

        strSelectedIssueDate = currentFilterStore.loadFilterIssueDate(docType);
        // The stored comparison type is read only when a date was restored; with no date it falls
        // back to CMPTYPE_LATER, as initializeFilter does. isEmpty is called directly on the
        // loaded value, so this step needs the store to return a non-null string.
        if (!strSelectedIssueDate.isEmpty()) {
            eSelectedCmpType = currentFilterStore.loadFilterIssueDateComparisonType(docType);
        } else {
            eSelectedCmpType = ComparisonType.CMPTYPE_LATER;
        }

    }

    // Getter/Setter
    public IssueDateFilterConditionList getFilterConditionList(List<Document> docs) {

        if (filterConditionList == null) {
            filterConditionList = new IssueDateFilterConditionList(docs);
        }

        return filterConditionList;

    }

    public String getSelectedIssueDate() {
        return strSelectedIssueDate;
    }

    public void setSelectedIssueDate(String issueData) {
        strSelectedIssueDate = issueData;
    }

    public ComparisonType getSelectedCmpType() {
        return eSelectedCmpType;
    }

    public void setSelectedCmpType(ComparisonType cmptype) {
        eSelectedCmpType = cmptype;
    }

    public void setExternal(boolean isExternal) {
        this.isExternal = isExternal;
    }
    
    /**
     * 現在の設定値を初期値と比べて、フィルタリングする必要があるか判断します。
     * @return true:初期値からの変更なし / false:初期値からの変更あり
     */
    public boolean isEmpty() {
        // 初期値からの変更を確認
        if ((strSelectedIssueDate == null) ||
                (strSelectedIssueDate.isEmpty()))
        {
            // The comparison type plays no part here: a non-empty date with any type means
            // filtering is needed.
            return (true);
        }

        return (false);
    }
}
