/*
 * Lists the PDF files found directly in a download folder in a single-column tree and opens the
 * one the user picks with the PDF opener, either by double-clicking a row or by selecting it and
 * pressing Open. createDialogArea builds the viewer and feeds it the filtered file array. Its
 * selection listener records the chosen file in selectedFile and enables the Open button, which
 * createButtonsForButtonBar creates disabled. okPressed then opens selectedFile. Both open paths
 * show an error dialog if opening throws, and close the dialog either way.
 */
package com.velrator.tools.smartbrowser.ui.dialogs;

import com.velrator.tools.smartbrowser.SBCoreException;
import com.velrator.tools.smartbrowser.docs.Document;
import com.velrator.tools.smartbrowser.ui.ShowMessage;
import com.velrator.tools.smartbrowser.utils.UtilOpenPdf;

import java.io.File;
import java.io.FileFilter;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

/**
 * This dialog receives a Document and a folder where the Document was
 * downloaded, and lets the user open one of the PDF files in that folder.
 */
public class DocumentSelectionDialog extends Dialog {

	/**
	 * Only its title is used, as the header text of the single tree column.
	 */
	private final Document doc;
	/**
	 * Scanned only at its top level, so PDF files in subfolders are not listed.
	 */
	private final File destDirectory;
	private Tree tree;
	private Button btnOpen;
	/**
	 * Written by the selection listener and read by okPressed; it keeps the last File that was
	 * selected.
	 */
	private File selectedFile;

	private static class TreeLabelProvider implements ITableLabelProvider {
		@Override
		public void addListener(ILabelProviderListener listener) {
		}

		@Override
		public void dispose() {
		}

		@Override
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		@Override
		public void removeListener(ILabelProviderListener listener) {
		}

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		/**
		 * Only column 0 has text: a String is shown as given, and a File by its name without the
		 * folder; any other column or element type gets null.
		 */
		@Override
		public String getColumnText(Object item, int col) {
			if (col == 0) {
				if (item instanceof String) {
					return (String) item;
				} else if (item instanceof File) {
					return ((File) item).getName();
				}
			}
			return null;
		}
	}

	/**
	 * Presents the input array as a flat list, because hasChildren is false and so no row can be
	 * expanded.
	 */
	private static class TreeContentProvider implements ITreeContentProvider {

		@Override
		public Object[] getElements(Object inputElement) {
			return getChildren(inputElement);
		}

		@Override
		public Object getParent(Object element) {
			return null;
		}

		@Override
		public boolean hasChildren(Object element) {
			return false;
		}

		/**
		 * Returns the input array itself when it is a String[] or File[]; any other input,
		 * including null, yields an empty array and so an empty tree.
		 */
		@Override
		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof String[]) {
				return (String[]) parentElement;
			} else if (parentElement instanceof File[]) {
				return (File[]) parentElement;
			}
			return new Object[]{};
		}
	}

	public DocumentSelectionDialog(Shell parentShell, Document doc, File destDirectory) {
		super(parentShell);
		this.doc = doc;
		this.destDirectory = destDirectory;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Select document");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(1, false));
		// Extract the files that we downloaded
		File[] files = destDirectory.listFiles(
				new FileFilter() {
					@Override
					public boolean accept(File pathname) {
						// The match is on the path suffix and is case-sensitive, so "a.pdf" is
						// kept but "a.PDF" is not.
						return pathname.getPath().endsWith(".pdf");	/* NOI18N */
					}
				});
		TreeViewer treeViewer = new TreeViewer(container, SWT.BORDER);
		tree = treeViewer.getTree();
		tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);
		// A double-click bypasses the Open button and acts only when it lands on a row whose data
		// is a File.
		tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent event) {
				Point point = new Point(event.x, event.y);
				TreeItem item = tree.getItem(point);
				if (item != null) {
					Object data = item.getData();
					if (data instanceof File) {
						File file = (File) data;
						// Opening file
						try {
							UtilOpenPdf.openPdfFile(file);
						} catch (SBCoreException e) {
							ShowMessage.openErrorDialog(getShell(), ShowMessage.STRING_MSG_E_DOC_OPEN_ERR, e);	
						}
						// Closes whether or not the open succeeded.
						close();
					}
				}
			}
		});

		TreeViewerColumn treeViewerTitleColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
		TreeColumn treeTitleColumn = treeViewerTitleColumn.getColumn();
		treeTitleColumn.setText(doc.getTitle());
		treeViewer.setLabelProvider(new TreeLabelProvider());
		treeViewer.setContentProvider(new TreeContentProvider());
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				ISelection selection = event.getSelection();
				if (selection instanceof IStructuredSelection) {
					IStructuredSelection structuredSelection = (IStructuredSelection) selection;
					Object selectedElement = structuredSelection.getFirstElement();
					if (selectedElement instanceof File) {
						selectedFile = (File) selectedElement;
					}
				}
				// JFace Dialog creates the dialog area before the button bar, so a selection event
				// can arrive while btnOpen is still null.
				if (btnOpen != null) {
					// Enabled for any non-empty selection, even when its first element is not a
					// File.
					btnOpen.setEnabled(!event.getSelection().isEmpty());
				}
			}
		});
		// Setting the list as input
		treeViewer.setInput(files);
		// Packed after the input is set, so the column width fits the listed names.
		treeTitleColumn.pack();
		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		btnOpen = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OPEN_LABEL, true);
		// Starts disabled until the tree selection listener enables it.
		btnOpen.setEnabled(false);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected void okPressed() {
		try {
			UtilOpenPdf.openPdfFile(selectedFile);
		} catch (SBCoreException e) {
			ShowMessage.openErrorDialog(getShell(), ShowMessage.STRING_MSG_E_DOC_OPEN_ERR, e);
		}
		close();
	}
}
