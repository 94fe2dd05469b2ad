/*
 * Adapts module items into FIT items by passing the same six fields to the module item
 * constructor.
 */
package com.velrator.tools.fitdownload.core.model;

import com.velrator.tools.moduledownload.core.model.ModuleItemModel;

/**
 * Model representing a FIT document item.
 */
@Deprecated
public class FitItemModel extends ModuleItemModel {

    public FitItemModel(String title, String documentNo, String rev, String issueDate,
            String sampleCodeZipUrl, int id) {
        super(title, documentNo, rev, issueDate, sampleCodeZipUrl, id);
    }

    /**
     * Copies each field of the given item through its getters, so a null item throws a
     * NullPointerException.
     */
    public FitItemModel(ModuleItemModel item) {
        this(item.getTitle(), item.getDocumentNo(), item.getRev(), item.getIssueDate(),
                item.getSampleCodeZipUrl(), item.getId());
    }
}
