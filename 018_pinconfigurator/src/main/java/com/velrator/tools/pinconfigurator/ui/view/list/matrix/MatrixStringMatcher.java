/*
 * Decides whether a pin row passes the text filter by testing the current pattern against the text
 * of the chosen columns. The combo's current text picks either one column by exact header or every
 * column, and values containing "/" are tested part by part. setPattern must run before matches,
 * because the pattern matcher is created only there.
 */
package com.velrator.tools.pinconfigurator.ui.view.list.matrix;

import ca.odell.glazedlists.matchers.Matcher;

import com.velrator.tools.pinconfigurator.api.StringMatcher;
import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.ui.pinmodel.PinNumberModel;
import com.velrator.tools.pinconfigurator.ui.view.list.columns.AbstractPinNumberColumn;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.swt.widgets.Combo;

public class MatrixStringMatcher implements Matcher<PinNumberModel> {

	private StringMatcher matcher;

	private Combo filterCmb;

	private List<AbstractPinNumberColumn> columns;

	public MatrixStringMatcher(Combo filterCmb, List<AbstractPinNumberColumn> columns) {
		this.filterCmb = filterCmb;
		this.columns = new LinkedList<>(columns);
	}

	public void setPattern(String patternString) {
		matcher = new StringMatcher(patternString);
	}

	@Override
	public boolean matches(PinNumberModel model) {

		// The combo is read on every call, so changing it changes which columns are tested the
		// next time the rows are evaluated.
		String columnTitle = filterCmb.getText();
		List<String> baseList = new LinkedList<>();

		String columnMatcher;
		if (!columnTitle.equals(Messages.Pins_All)) {
			columnMatcher = Pattern.quote(columnTitle);
		} else {
			// The chosen title is quoted as a literal pattern against headers; ".*" matches every
			// header.
			columnMatcher = ".*";
		}

		columns.forEach(col -> {
			if (col.getHeader().matches(columnMatcher)) {
				baseList.addAll(filterPinName(col.getText(model)));
			}
		});

		// One matching part is enough; a row whose chosen columns yield no match is rejected.
		for (String str : baseList) {
			if (matcher.match(str)) {
				return true;
			}
		}

		return false;
	}

	private List<String> filterPinName(String pinName) {

		List<String> results = new LinkedList<>();
		// For example, "A/B" is tested as "A" and "B"; split drops trailing empty parts, so "A/"
		// yields only "A".
		if (pinName.contains("/")) {
			for (String splitedPinName : pinName.split("/")) {
				results.add(splitedPinName);
			}
		} else {
			results.add(pinName);
		}

		return results;
	}

}
