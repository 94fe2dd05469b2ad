/*
 * Keeps the document number chosen as a filter, starting as an empty string, and saves or restores
 * it per document type through a CurrentFilterStore opened with the current isExternal flag.
 * isEmpty treats both null and the empty string as no filter, so setSelectedDocumentNo(null) and
 * initializeFilter both turn the filter off, while any other string, even a space, turns it on.
 */
package com.velrator.tools.smartbrowser.filters;

import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.docs.Document;
import com.velrator.tools.smartbrowser.preferences.CurrentFilterStore;

public class DocumentNoFilterManager {

    private String selectedDocumentNo;

    private boolean isExternal;

    public DocumentNoFilterManager(boolean isExternal) {
        initializeFilter();

        this.isExternal = isExternal;
    }

    public void initializeFilter() {
        selectedDocumentNo = "";
    }

    // Save/Resume Filter to/from the preferences
    public void saveFilter(Document.DocumentType docType) throws SBCoreException {

        CurrentFilterStore currentFilterStore = new CurrentFilterStore(isExternal);

        currentFilterStore.saveFilterSelectedDocumentNo(docType, selectedDocumentNo);

    }

    public void resumeFilter(Document.DocumentType docType) throws SBCoreException {

        CurrentFilterStore currentFilterStore = new CurrentFilterStore(isExternal);

        // The stored value is taken unchecked; a null here still counts as empty for isEmpty and
        // is returned as-is by getSelectedDocumentNo.
        selectedDocumentNo = currentFilterStore.loadFilterSelectedDocumentNo(docType);

    }

    // Getter/Setter
    public String getSelectedDocumentNo() {
        return selectedDocumentNo;
    }

    public void setSelectedDocumentNo(String documentNo) {
        selectedDocumentNo = documentNo;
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
        if ((selectedDocumentNo == null) ||
                (selectedDocumentNo.isEmpty()))
        {
            return (true);
        }

        return (false);
    }
}
