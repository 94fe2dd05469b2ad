package com.velrator.tools.pinconfigurator.ui.view.list.columns;

import com.velrator.tools.pinconfigurator.ui.pinmodel.PinNumberModel;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * This class is used for defining the columns on the table for the main pin
 * allocation view.
 * 
 * This class needs to provide
 * <ul>
 *   <li> Column name </li>
 *   <li> Column width </li>
 *   <li> Text information to be displayed for a particular column </li>
 * </ul>
 *
 */
public abstract class AbstractPinNumberColumn extends ColumnLabelProvider {
    /** Column for the table */
    protected TreeViewerColumn column;
    
    /** View most likely to use this as an input */
    protected TreeViewer treeViewer;
    
    /** Editing support for this column */
    protected EditingSupport editingSupport;
    
    /**
     * Instantiates a new abstract pin number column.
     * Sets the width visibility and relation to the table(treeViewer)
     * 
     * @param treeViewer the tree viewer
     * @param columnWidth the column width
     */
    public AbstractPinNumberColumn(TreeViewer treeViewer, int columnWidth) {
        // The viewer is kept even when null; in that case no column is created, so `column` stays
        // null and `initialize()` binds nothing.
        this.treeViewer = treeViewer;        
        
        if(treeViewer != null) {
            // A new column is initialized and added to the table
            column = new TreeViewerColumn(treeViewer, SWT.NONE);
            // Only the width is set here. The header, label provider and editing support are
            // attached later in `initialize()`.
            column.getColumn().setWidth(columnWidth);
            
            // If the column can be resized
            column.getColumn().setResizable(true);
            
            // If we can move the column to any position in the table
            column.getColumn().setMoveable(true);
        }        
    }
    
    /**
     * Gets the header.
     *
     * @return the header
     */
    abstract public String getHeader();

    
    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ColumnLabelProvider#getText(java.lang.Object)
     */
    public String getText(Object element) {
        // Every row element must be a `PinNumberModel`; any other type fails this cast with a
        // ClassCastException.
        return getText((PinNumberModel) element);
    }
    
    /**
     * Get text.
     *
     * @param element the element
     * @return the text
     */
    abstract protected String getText(PinNumberModel element);
    
    /**
     * Initialize.
     */
    public void initialize() {
        // Subclasses call this at the end of their own constructors, so overrides such as
        // `getHeader()` can read fields the subclass has already set.
        editingSupport = getEditingSupport();
        
        // Without a viewer, the editing support is still computed but is not attached to any
        // column.
        if(column != null) {
            column.setLabelProvider(this);
            column.getColumn().setText(getHeader());
            column.setEditingSupport(editingSupport);
        }        
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ColumnLabelProvider#getForeground(java.lang.Object)
     */
    public Color getForeground(Object element) {
        return ((PinNumberModel) element).getColor();
    }

    /**
     * Get editing support.
     *
     * @return the editing support
     */
    protected EditingSupport getEditingSupport() {
        // By default the column is read-only; subclasses override this to allow editing.
        return null;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ColumnLabelProvider#getImage(java.lang.Object)
     */
    public Image getImage(Object element) {
        return getImage((PinNumberModel) element);
    }

    /**
     * Get image.
     *
     * @param element the element
     * @return the image
     */
    protected Image getImage(PinNumberModel element) {
        // By default there is no icon; subclasses override this or the Object variant.
        return null;
    }
}
