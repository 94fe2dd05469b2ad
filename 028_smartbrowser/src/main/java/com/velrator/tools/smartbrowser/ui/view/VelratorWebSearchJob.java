/*
 * Runs a genre search for one context-help document as a background job and hands the result to a
 * ContextHelpComposite on the UI thread. run builds the query through ContextHelpManager, searches
 * with a new VelratorWebSearcher, then passes the genres and keyword to updateGenre. canceling
 * forwards a cancel request to that searcher.
 */
package com.velrator.tools.smartbrowser.ui.view;

import com.velrator.tools.smartbrowser.Messages;
import com.velrator.tools.smartbrowser.docs.Document;
import com.velrator.tools.smartbrowser.internal.contexthelp.ContextHelpManager;
import com.velrator.tools.smartbrowser.internal.contexthelp.VelratorWebSearcher;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

/**
 * This is a background process which searches for a genre on the Velrator web.
 * 
 * 
 */
public class VelratorWebSearchJob extends Job {

    private ContextHelpComposite contextHelpComposite;
    private Document contextHelp;
    private VelratorWebSearcher searcher;

    public VelratorWebSearchJob(ContextHelpComposite contextHelpComposite, Document contextHelp) {
        // The job name shown to the user includes the document's keyword.
        super(String.format(Messages.contexthelp_MSG_GENRE_SEARCHING_JOB_NAME, ContextHelpManager.getInstance()
                .getKeyword(contextHelp)));
        this.contextHelpComposite = contextHelpComposite;
        this.contextHelp = contextHelp;
    }

    protected IStatus run(final IProgressMonitor monitor) {
        String genreQuery = ContextHelpManager.getInstance().createGenreQuery(contextHelp);
        // A null query or an early cancel skips the search; the job still returns OK_STATUS.
        if (genreQuery != null && (!monitor.isCanceled())) {
            searcher = new VelratorWebSearcher();
            final List<String> genres = searcher.searchGenre(genreQuery);
            final String keyword = ContextHelpManager.getInstance().getKeyword(contextHelp);
            // syncExec blocks this job thread until the UI step is done. A disposed composite or a
            // cancel during the search drops the result.
            Display.getDefault().syncExec(new Runnable() {
                public void run() {
                    if (contextHelpComposite != null && (!contextHelpComposite.isDisposed())
                            && !monitor.isCanceled()) {
                        contextHelpComposite.updateGenre(genres, keyword);
                    }
                }
            });
        }
        monitor.done();
        return Status.OK_STATUS;
    }

    public void canceling() {
        // searcher stays null until run creates it, so a cancel before then has nothing to
        // forward.
        if (searcher != null) {
            searcher.cancel();
        }
    }
}
