package com.velrator.tools.fitdownload.core.model;

import com.velrator.tools.moduledownload.core.model.ModuleDocumentList;

/**
 * Model representing the document list of a FIT provider.
 */
@Deprecated
public class FitDocumentList extends ModuleDocumentList {

    public FitDocumentList(String device) {
        // Only the device varies; the second argument is always "doclist".
        super(device, "doclist");
    }
}
