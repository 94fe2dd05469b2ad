/*
 * Reports a single-page editor with empty parent and active page ids, so no page information is
 * ever supplied.
 */
package com.velrator.tools.pinconfigurator.api.internal;

import com.velrator.tools.pinconfigurator.api.IEditorInfoProvider;

/**
 * A no-op {@link IEditorInfoProvider} implementation.
 */
public class NullEditorInfoProvider implements IEditorInfoProvider {

	@Override
	public boolean isMultiPageEditor() {
		return false;
	}

	@Override
	public String getParentPageId() {
		return "";
	}

	@Override
	public String getActivePageId() {
		return "";
	}

}
