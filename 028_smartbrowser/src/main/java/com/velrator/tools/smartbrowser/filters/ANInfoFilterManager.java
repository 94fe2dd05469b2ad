/*
 * Keeps the selection state of the AN info filter: a sample-code flag plus chosen function-info
 * and application-info values, where a null list means nothing is chosen.
 * ANInfoFilterConditionList gathers, from a document list, the distinct values that can be offered
 * for selection. The manager builds it on first request and keeps it until initializeFilter
 * discards it. Selections are written to and read from CurrentFilterStore per document type, and
 * isEmpty reports whether anything differs from the initial state.
 */
package com.velrator.tools.smartbrowser.filters;

import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.docs.Document;
import com.velrator.tools.smartbrowser.preferences.CurrentFilterStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ANInfoFilterManager {

    /**
     * Collects each distinct function-info and application-info string across all given documents
     * once, keeping each list in natural String order.
     */
    public static class ANInfoFilterConditionList {
        private ArrayList<String> listAllFunctionInfo = new ArrayList<>(20);
        private ArrayList<String> listAllApplicationInfo = new ArrayList<>(20);

        public ANInfoFilterConditionList(List<Document> docs) {

            for (Document doc : docs) {
                // Extract All Function-Info
                addCondition(listAllFunctionInfo, doc.getFunctionInfoList());
                // Extract All Application-Info
                addCondition(listAllApplicationInfo, doc.getApplicationInfoList());
            }

        }

        /**
         * Appends only values not yet present, which also drops repeats within one document's
         * list, then re-sorts. For example, merging [b, a] and then [a, c] gives [a, b] and then
         * [a, b, c].
         */
        private void addCondition(List<String> conditionList, List<String> anInfoList) {
            for (String info : anInfoList) {
                if (!conditionList.contains(info)) {
                    conditionList.add(info);
                }
            }
            Collections.sort(conditionList);
        }

        /**
         * Both getters hand out the live internal lists, so changing a returned list changes the
         * cached conditions; after dispose they return null.
         */
        public List<String> getAllFunctionInfoList() {
            return listAllFunctionInfo;
        }

        public List<String> getAllApplicationInfoList() {
            return listAllApplicationInfo;
        }

        public void dispose() {
            listAllFunctionInfo = null;
            listAllApplicationInfo = null;
        }
    }

    /**
     * Built from the docs passed to the first getFilterConditionList call and reused until
     * initializeFilter disposes it.
     */
    private ANInfoFilterConditionList filterConditionList;

    /**
     * The initial state is false, null and null, which is exactly the combination isEmpty tests
     * for.
     */
    private boolean bSelectedSampleCode;
    private ArrayList<String> listSelectedFunctionInfo;
    private ArrayList<String> listSelectedApplicationInfo;

    /**
     * Chooses which CurrentFilterStore the save and resume methods open; setExternal changes it
     * for later calls only.
     */
    private boolean isExternal;

    public ANInfoFilterManager(boolean isExternal) {
        initializeFilter();

        this.isExternal = isExternal;
    }

    public void initializeFilter() {
        bSelectedSampleCode = false;
        listSelectedFunctionInfo = null;
        listSelectedApplicationInfo = null;

        if (filterConditionList != null) {
            filterConditionList.dispose();
            filterConditionList = null;
        }
    }

    // Save/Resume Filter to/from the preferences
    public void saveFilter(Document.DocumentType docType) throws SBCoreException {

        // Passes the current values, null lists included, straight to the store under docType.
        CurrentFilterStore currentFilterStore = new CurrentFilterStore(isExternal);

        currentFilterStore.saveFilterSelectedSampleCode(docType, bSelectedSampleCode);

        currentFilterStore.saveFilterSelectedFuncInfos(docType, listSelectedFunctionInfo);

        currentFilterStore.saveFilterSelectedAppInfos(docType, listSelectedApplicationInfo);

    }

    public void resumeFilter(Document.DocumentType docType) throws SBCoreException {

        CurrentFilterStore currentFilterStore = new CurrentFilterStore(isExternal);

        bSelectedSampleCode = currentFilterStore.loadFilterSelectedSampleCode(docType);

        listSelectedFunctionInfo = currentFilterStore.loadFilterSelectedFuncInfos(docType);

        listSelectedApplicationInfo = currentFilterStore.loadFilterSelectedAppInfos(docType);

    }

    // Getter/Setter
    public ANInfoFilterConditionList getFilterConditionList(List<Document> docs) {

        // Once the list is cached, later calls ignore docs, even a different list, until
        // initializeFilter runs.
        if (filterConditionList == null) {
            filterConditionList = new ANInfoFilterConditionList(docs);
        }

        return filterConditionList;

    }

    public boolean getSelectedSampleCode() {
        return bSelectedSampleCode;
    }

    public void setSelectedSampleCode(boolean flag) {
        bSelectedSampleCode = flag;
    }

    /**
     * Returns the live selection list, or null when nothing is selected.
     */
    public List<String> getSelectedFunctionInfoList() {
        return listSelectedFunctionInfo;
    }

    /**
     * A null argument clears the selection. A non-null list replaces the contents of the existing
     * list object, and even an empty one makes isEmpty return false.
     */
    public void setSelectedFunctionInfoList(List<String> list) {

        if (list == null) {
            listSelectedFunctionInfo = null;
        } else {
            if (listSelectedFunctionInfo == null) {
                listSelectedFunctionInfo = new ArrayList<>();
            }
            // The input is copied before clear so that passing this manager's own list, for
            // example from getSelectedFunctionInfoList, survives; without the copy, clear would
            // empty the source and leave the selection empty.
            List<String> copy = new ArrayList<>(list);
            listSelectedFunctionInfo.clear();
            listSelectedFunctionInfo.addAll(copy);
        }
    }

    public List<String> getSelectedApplicationInfoList() {
        return listSelectedApplicationInfo;
    }

    /**
     * Follows the same null, empty-list and self-copy rules as setSelectedFunctionInfoList.
     */
    public void setSelectedApplicationInfoList(List<String> list) {

        if (list == null) {
            listSelectedApplicationInfo = null;
        } else {
            if (listSelectedApplicationInfo == null) {
                listSelectedApplicationInfo = new ArrayList<>();
            }
            List<String> copy = new ArrayList<>(list);
            listSelectedApplicationInfo.clear();
            listSelectedApplicationInfo.addAll(copy);
        }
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
        if ((!bSelectedSampleCode) &&
                (listSelectedFunctionInfo == null) &&
                (listSelectedApplicationInfo == null))
        {
            return (true);
        }

        return (false);
    }
}
