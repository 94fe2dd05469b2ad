package com.velrator.tools.sc.common.sdm.core.api;

import java.util.List;

import org.eclipse.core.runtime.CoreException;

/**
 * This interface represents a single SDM value change.
 */
public interface ISdmChangeSetEntry {

	/**
	 * The kind of a single change. Each constant carries the text shown to the user.
	 */
	public enum ChangeSetType {
		ADD("Add"),
		REMOVE("Remove"),
		CHANGE("Change");

		private final String fDisplayValue;

		/**
		 * Constructor.
		 * 
		 * @param displayValue
		 *                     the display value of the type
		 */
		private ChangeSetType(String displayValue) {

			fDisplayValue = displayValue;
		}

		/**
		 * Retrieves the display value of the type.
		 * 
		 * @return the change set type display value
		 */
		public String getDisplayValue() {

			return fDisplayValue;
		}

		/**
		 * Returns the display text, not the constant name. For example, CHANGE prints "Change", so
		 * name() and toString() differ and must not be used interchangeably.
		 */
		@Override
		public String toString() {

			return fDisplayValue;
		}
	}

	/**
	 * Retrieves a display value of the change set.
	 * 
	 * @return the change set display value
	 */
	String getDisplay();

	/**
	 * Retrieves the selection of the change set.
	 * 
	 * @return {@code true} if the configuration change is selected to be committed
	 *         to the Eclipse workspace, {@code false} otherwise
	 */
	boolean isSelected();

	/**
	 * Specifies if the change set should be committed to the Eclipse workspace.
	 * 
	 * @param selected
	 *                 the selection of the change set
	 */
	void setSelected(boolean selected);

	/**
	 * Retrieves the change set type.
	 * 
	 * @return the change type
	 */
	ChangeSetType getChangeSetType();

	/**
	 * Retrieves the current error context.
	 * 
	 * @return the context
	 */
	ISdmChangeSetContext getSelectedContext();

	/**
	 * Selects a context for the configuration change.
	 * 
	 * @param selectedContext
	 *                        the selected context
	 */
	void selectContext(ISdmChangeSetContext selectedContext);

	/**
	 * Retrieves a display value the selected context.
	 * 
	 * @return the context display value
	 */
	String getContextDisplay();

	/**
	 * Retrieves the applicable contexts for the configuration change.
	 * 
	 * @return the list of contexts
	 */
	List<ISdmChangeSetContext> getAvailableContexts();

	/**
	 * Commits the SSC SDM configuration change to the Eclipse workspace.
	 * 
	 * @throws {@link CoreException} if the configuration change commit fails
	 */
	void apply() throws CoreException;
}
