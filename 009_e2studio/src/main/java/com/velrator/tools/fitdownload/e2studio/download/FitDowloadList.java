/*
 * Holds the FIT-related sample-code documents for one part number and family, fetched through the
 * bundle's IDownloadService. updateDocumentList fetches first, then removes the old entries and
 * adds the filtered new ones. Registered IDocumentListMakeListener instances are told about each
 * removal and addition. Readers get either an unmodifiable view or a list of the same document
 * objects, and copyDocumentList replaces the backing list outright.
 */
package com.velrator.tools.fitdownload.e2studio.download;

import com.velrator.tools.fitdownload.e2studio.BundleUtils;
import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.docs.Document;
import com.velrator.tools.smartbrowser.docs.IDocumentListMakeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ListenerList;

public class FitDowloadList {

    /**
     * FIT document list. this list contains all fit related sample codes only.
     */
    private ArrayList<FitDownloadDocument> documentList = new ArrayList<FitDownloadDocument>(20);
    /**
     * getListeners returns an array snapshot, so listeners can be added or removed while events
     * are being sent.
     */
    private ListenerList<IDocumentListMakeListener> documentListMakeListenerList = new ListenerList<IDocumentListMakeListener>();

    public void addDocumentListMakeListener(IDocumentListMakeListener l) {
        documentListMakeListenerList.add(l);
    }

    public void removeDocumentListMakeListener(IDocumentListMakeListener l) {
        documentListMakeListenerList.remove(l);
    }

    /**
     * @return the document list contained
     */
    public List<Document> getDocumentList() {
        // A new list is built on each call, but its elements are the same objects, because
        // getDocument returns the document itself.
        ArrayList<Document> documentList = new ArrayList<Document>();
        for (FitDownloadDocument document : this.documentList) {
            documentList.add(document.getDocument());
        }

        return documentList;
    }

    /**
     * @return the document list contained
     */
    public List<FitDownloadDocument> getFitDocumentList() {
        // A read-only view of the current backing list; it shows later in-place updates but not a
        // replacement made by copyDocumentList.
        return Collections.unmodifiableList(documentList);
    }

    /**
     *
     * @param doc
     */
    public void copyDocumentList(FitDowloadList doc) {
        // Replaces the backing list with a new list holding the source's document objects, so
        // later additions to or removals from either list do not affect the other.
        documentList = new ArrayList<FitDownloadDocument>();
        for (FitDownloadDocument document : doc.getFitDocumentList()) {
            documentList.add(document);
        }
    }

    /**
     *
     * @param documents
     */
    public void addFitDocumentList(List<FitDownloadDocument> documents) {
        // Documents are added without the FIT filter that addDocumentList applies, and listeners
        // receive them as Document instances.
        documentList.addAll(documents);

        List<Document> fitDocuments = new ArrayList<Document>();
        for (FitDownloadDocument document : documents) {
            fitDocuments.add(document);
        }
        Object[] listeners = documentListMakeListenerList.getListeners();
        for (int i = 0; i < listeners.length; i++) {
            IDocumentListMakeListener l = (IDocumentListMakeListener) listeners[i];
            l.dataAdded(fitDocuments);
        }
    }

    /**
     * add seleceted document to list
     *
     * @param documentList
     *            added document list
     */
    private void addDocumentList(List<Document> documentList) {
        for (Document document : documentList) {
            // Keeps only sample-code documents whose function info contains the RDP or FIT filter
            // string, and wraps each one it keeps in a new FitDownloadDocument copy.
            if (document.getIsSampleCode()) {
                ArrayList<String> functionName = document.getFunctionInfoList();
                if(functionName.contains(Messages.RXC_PG_DownloadFitDialog_FilterString_RDP) || functionName.contains(Messages.RXC_PG_DownloadFitDialog_FilterString_FIT))
                    this.documentList.add(new FitDownloadDocument(document));
            }
        }

        // Listeners receive the whole incoming list, including documents the filter dropped.
        Object[] listeners = documentListMakeListenerList.getListeners();
        for (int i = 0; i < listeners.length; i++) {
            IDocumentListMakeListener l = (IDocumentListMakeListener) listeners[i];
            l.dataAdded(documentList);
        }
    }

    /**
     * remove seleceted document to list
     *
     * @param documentList
     *            removed document list
     */
    private void removeDocumentList(List<Document> documentList) {
        // Removal uses Document equality; updateDocumentList passes in the very objects held here,
        // so they match.
        this.documentList.removeAll(documentList);

        Object[] listeners = documentListMakeListenerList.getListeners();
        for (int i = 0; i < listeners.length; i++) {
            IDocumentListMakeListener l = (IDocumentListMakeListener) listeners[i];
            l.dataRemoved(documentList);
        }
    }

    public void updateDocumentList(IProgressMonitor pm, String partNo, String family) throws SBCoreException, InterruptedException {
        // The fetch happens before anything is removed, so if it throws, the previous list stays
        // as it was.
        List<Document> newDocumentList = makeDocumentListData(pm, partNo, family);
        if (!getDocumentList().isEmpty()) {
            ArrayList<Document> oldDocumentList = new ArrayList<Document>(getDocumentList());
            removeDocumentList(oldDocumentList);
        }
        addDocumentList(newDocumentList);
    }

    /**
     * generate document list for given part number and family
     *
     * @param pm
     * @param partNo
     * @param family
     * @return
     */
    protected List<Document> makeDocumentListData(IProgressMonitor pm, String partNo, String family) throws SBCoreException,
            InterruptedException {
        // Asks the download service for DTYPE_AN documents for the given part and family; the raw
        // cast adapts the service's return type.
        return (List) BundleUtils.getDownloadService().getDocumentList(Document.DocumentType.DTYPE_AN.name(), partNo, family, pm);
    }

}
