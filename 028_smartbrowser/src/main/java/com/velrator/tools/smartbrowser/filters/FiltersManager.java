/*
 * Bundles the six per-criterion filter managers (keyword, document number, AN info, sub-category,
 * issue date and product) and applies operations to all of them together. Each manager is created
 * lazily on its first get, using the isExternal flag current at that moment, and is then reused.
 * initializeFilters, saveFilters, resumeFilters and setExternal call every manager in a fixed
 * order, creating any not yet built, and isEmpty combines the managers' own isEmpty results.
 */
package com.velrator.tools.smartbrowser.filters;

import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.docs.Document;

public class FiltersManager {
    //@formatter:off
    private KeywordFilterManager        keywordFilterManager = null;
    private DocumentNoFilterManager     documentNoFilterManager = null;
    private ANInfoFilterManager         anInfoFilterManager = null;
    private SubCategoryFilterManager    subCategoryFilterManager = null;
    private IssueDateFilterManager      issueDateFilterManager = null;
    private ProductFilterManager        productFilterManager = null;
    //@formatter:on

    private boolean                     isExternal;

    /**
     * No manager is created here; the flag is read when each manager is first requested.
     */
    public FiltersManager(boolean isExternal) {
        this.isExternal = isExternal;
    }

    // Getter
    public KeywordFilterManager getKeywordFilterManager() {

        // Each getter follows the same pattern: create the manager once with the current flag,
        // then return the same instance; only setExternal below updates the flag afterwards.
        if (keywordFilterManager == null) {
            keywordFilterManager = new KeywordFilterManager(isExternal);
        }

        return keywordFilterManager;
    }

    public DocumentNoFilterManager getDocumentNoFilterManager() {

        if (documentNoFilterManager == null) {
            documentNoFilterManager = new DocumentNoFilterManager(isExternal);
        }

        return documentNoFilterManager;
    }

    public ANInfoFilterManager getANInfoFilterManager() {

        if (anInfoFilterManager == null) {
            anInfoFilterManager = new ANInfoFilterManager(isExternal);
        }

        return anInfoFilterManager;
    }

    public SubCategoryFilterManager getSubCategoryFilterManager() {

        if (subCategoryFilterManager == null) {
            subCategoryFilterManager = new SubCategoryFilterManager(isExternal);
        }

        return subCategoryFilterManager;
    }

    public IssueDateFilterManager getIssueDateFilterManager() {

        if (issueDateFilterManager == null) {
            issueDateFilterManager = new IssueDateFilterManager(isExternal);
        }

        return issueDateFilterManager;
    }

    public ProductFilterManager getProductFilterManager() {

        if (productFilterManager == null) {
            productFilterManager = new ProductFilterManager(isExternal);
        }

        return productFilterManager;
    }

    // Initialize Filters
    public void initializeFilters() {
        getKeywordFilterManager().initializeFilter();
        getDocumentNoFilterManager().initializeFilter();
        getANInfoFilterManager().initializeFilter();
        getSubCategoryFilterManager().initializeFilter();
        getIssueDateFilterManager().initializeFilter();
        getProductFilterManager().initializeFilter();
    }

    // Save/Resume Filters to/from the preferences
    public void saveFilters(Document.DocumentType docType) throws SBCoreException {
        // Managers are saved one after another, so an SBCoreException from one leaves the managers
        // after it unsaved for this call; resumeFilters stops the same way.
        getKeywordFilterManager().saveFilter(docType);
        getDocumentNoFilterManager().saveFilter(docType);
        getANInfoFilterManager().saveFilter(docType);
        getSubCategoryFilterManager().saveFilter(docType);
        getIssueDateFilterManager().saveFilter(docType);
        getProductFilterManager().saveFilter(docType);
    }

    public void resumeFilters(Document.DocumentType docType) throws SBCoreException {
        getKeywordFilterManager().resumeFilter(docType);
        getDocumentNoFilterManager().resumeFilter(docType);
        getANInfoFilterManager().resumeFilter(docType);
        getSubCategoryFilterManager().resumeFilter(docType);
        getIssueDateFilterManager().resumeFilter(docType);
        getProductFilterManager().resumeFilter(docType);
    }

    // Setter/Getter
    public void setExternal(boolean isExternal) {
        // The field is set first, so any manager the getters below create already receives the new
        // flag, and the setExternal calls also update those built earlier.
        this.isExternal = isExternal;

        getKeywordFilterManager().setExternal(this.isExternal);
        getDocumentNoFilterManager().setExternal(this.isExternal);
        getANInfoFilterManager().setExternal(this.isExternal);
        getSubCategoryFilterManager().setExternal(this.isExternal);
        getIssueDateFilterManager().setExternal(this.isExternal);
        getProductFilterManager().setExternal(this.isExternal);
    }

    /**
     * フィルタリングする必要があるか判断します。
     * @return true:フィルタリング必要なし / false:フィルタリング必要あり
     */
    public boolean isEmpty() {
        // The && short-circuits: once one manager reports a filter, the managers after it are not
        // queried and stay uncreated if they were never requested.
        boolean isEmptyStringFilter = getKeywordFilterManager().isEmpty()
                && getDocumentNoFilterManager().isEmpty()
                && getIssueDateFilterManager().isEmpty();

        boolean isEmptyListFilter = getSubCategoryFilterManager().isEmpty()
                && getProductFilterManager().isEmpty();

        // すべてのフィルタの設定値が空かどうか確認
        if (isEmptyStringFilter && isEmptyListFilter
                && getANInfoFilterManager().isEmpty()) {
            // Returns true only when all six managers report no filter.
            return (true);
        }

        return (false);
    }

}
