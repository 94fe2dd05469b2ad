/*
 * Supplies the rows of a JFace table: a List input gives its ISdmChangeSetEntry elements in list
 * order with all other elements dropped, and any other input, null included, gives no rows.
 */
package com.velrator.tools.sc.common.sdm.ui.confirmation;

import com.velrator.tools.sc.common.sdm.core.api.ISdmChangeSetEntry;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * The rows of the change confirmation table: the entries of a List of ISdmChangeSetEntry.
 */
public class SdmChangeContentProvider implements IStructuredContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof List<?> list) {
			return list.stream().filter(ISdmChangeSetEntry.class::isInstance).toArray();
		}
		return new Object[0];
	}
}
