package com.velrator.tools.smartbrowser.ui.view;

import org.eclipse.swt.graphics.Image;

/**
 * The fields display the smart browser.
 *
 *
 */
public interface IField {

    /**
     * Gets the fields of the column text.
     *
     * @return the fields of the column text.
     */
    public String getColumnHeaderText();

    /**
     * Gets the column header of the image.
     *
     * @return the column header image.
     */
    public Image getColumnHeaderImage();

    /**
     * Gets the string representing the value of the field.
     *
     * @param element
     *                current element.
     * @return the string representing the value of the field.
     */
    public String getValue(Object element);

    /**
     * Gets the image representing the value of the field.
     *
     * @param element
     *                current element.
     * @return the image representing the value of the field.
     */
    public Image getImage(Object element);

    /**
     * Compares with ascending order element and other element.
     *
     * @param elementA
     *                 element A to be comparison.
     * @param elementB
     *                 element B to be comparison.
     * @return the result of comparison.
     */
    public int compareAsc(Object elementA, Object elementB);

}
