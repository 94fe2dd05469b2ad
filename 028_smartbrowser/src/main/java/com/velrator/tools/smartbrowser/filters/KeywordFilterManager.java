/*
 * Keeps the title keyword used as a filter, starting as an empty string, and saves or restores it
 * per document type through a CurrentFilterStore opened with the isExternal flag current at call
 * time. isEmpty treats null or an empty string as no filter; any other string, even a single
 * space, counts as active.
 */
package com.velrator.tools.smartbrowser.filters;

import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.docs.Document;
import com.velrator.tools.smartbrowser.preferences.CurrentFilterStore;

public class KeywordFilterManager {

    private String strTitleKeyword;

    private boolean isExternal;

    public KeywordFilterManager(boolean isExternal) {
        initializeFilter();

        this.isExternal = isExternal;
    }

    public void initializeFilter() {
        strTitleKeyword = "";
    }

    // Save/Resume Filter to/from the preferences
    public void saveFilter(Document.DocumentType docType) throws SBCoreException {

        CurrentFilterStore currentFilterStore = new CurrentFilterStore(isExternal);

        currentFilterStore.saveFilterTitleKeyword(docType, strTitleKeyword);

    }

    public void resumeFilter(Document.DocumentType docType) throws SBCoreException {

        CurrentFilterStore currentFilterStore = new CurrentFilterStore(isExternal);

        // The loaded keyword replaces the current one unchecked; a null from the store leaves the
        // filter counted as empty.
        strTitleKeyword = currentFilterStore.loadFilterTitleKeyword(docType);

    }

    // Getter/Setter
    public String getTitleKeyword() {
        return strTitleKeyword;
    }

    public void setTitleKeyword(String keyword) {
        strTitleKeyword = keyword;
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
        if ((strTitleKeyword == null) ||
                (strTitleKeyword.isEmpty()))
        {
            return (true);
        }

        return (false);
    }
}
