/*
 * A fragment first wires its controls once its view exists, then refreshes what it shows.
 */
package com.ui.common;

public interface IFragment {
	void initilControl();

	void refreshForm();
}
