package com.velrator.tools.pinconfigurator.api.internal;

/**
 * Interface for managing and interacting with the Pin Configurator UI.
 */
public interface IPinConfiguratorUI {

	/**
	 * Removes the Pin Configurator instance associated with the current editor.
	 */
	void removePinConfiguratorInstance();

	/**
	 * Disposes of all Pin Configurator instances and releases associated resources.
	 */
	void dispose();

	/**
	 * Checks whether the Pin Configurator UI has been created.
	 * @return true if the Pin Configurator UI has been created, false otherwise.
	 */
	boolean isUICreated();
	 
	/**
	 * Checks whether the PinComposite has been created.
	 * @return true if the PinComposite has been created, false otherwise.
	 */
	boolean isPinCompositeCreated();
	 
	/**
	 * Checks whether the PackageView within PinComposite has been created.
	 * @return true if the PackageView has been created, false otherwise.
	 */
	boolean isPackageViewCreated();
	 
	/**
	 * Checks whether the given IEditorPart matches the currently associated editor.
	 * @param part the IEditorPart to compare.
	 * @return true if the given IEditorPart is the currently associated editor, false otherwise.
	 */
	boolean isEditor(Object part);
	 
	/**
	 * Returns the currently associated IEditorPart.
	 * @return the IEditorPart instance associated with this Pin Configurator.
	 */
	Object getEditor();
	 
	/**
	 * Retrieves the Help Context ID for Pin Configurator.
	 * @return the Help Context ID as a String.
	 */
	String getHelpContextId();

	/**
	 * Executes the given action while showing a busy indicator.
	 *
	 * @param action the action to be executed
	 */
	void showBusyWhile(Runnable action);

	/**
	 * Return the parent composite of the Pin Configurator UI, if available.
	 *
	 * @return the parent composite, or null if not created.
	 */
	Object getParentComposite();

	/**	Recreates the Pin Configurator UI when migrating to a new editor part,
	 *  while preserving certain UI states.
	 *
	 * @param oldPart the previous editor part.
	 * @param newPart the new editor part.
	 * @param migrateZoom whether to migrate zoom state.
	 * @param migrateFilter whether to migrate filter state.
	 */
	void recreateAfterMigrate(Object oldPart, Object newPart, boolean migrateZoom, boolean migrateFilter);

	/**
	 * Navigate to the specified pin in Func View.
	 *
	 * @param pinId the ID of the pin to navigate to, or null if no specific pin is provided.
	 */
	void navigateToFunctionalPin(String pinId);

	/**
	 * Update all the category views based on the current state of the Pin Configurator.
	 */
	void updateCategoryViews();
}
