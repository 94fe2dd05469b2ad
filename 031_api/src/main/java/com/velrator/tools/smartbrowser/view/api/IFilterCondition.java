package com.velrator.tools.smartbrowser.view.api;

/**
 * The condition is an untyped Object, so read getType before casting it.
 */
public interface IFilterCondition {

	/**
	 * @return the type of filter
	 */
	public FilterType getType();

	/**
	 * @return the filter condition
	 */
	public Object getCondition();
}
