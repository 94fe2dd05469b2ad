package com.velrator.tools.pinconfigurator.ui.view.list.matrix;

import ca.odell.glazedlists.matchers.Matcher;

import com.velrator.tools.pinconfigurator.api.StringMatcher;
import com.velrator.tools.pinconfigurator.ui.international.Messages;
import com.velrator.tools.pinconfigurator.ui.pinmodel.PinNumberModelPresenter;
import com.velrator.tools.pinconfigurator.ui.view.list.columns.AbstractPinNumberColumn;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.swt.widgets.Combo;

/**
 * A row matches if any piece of the chosen column's text matches the pattern. When "all" is
 * selected, every column's text is checked.
 */
public class MatrixStringMatcher implements Matcher<PinNumberModelPresenter> {

  private StringMatcher matcher;
  private Combo filterCmb;
  private List<AbstractPinNumberColumn> columns;

  /**
   * Constructor
   * 
   * @param filterCmb combo box selecting the column to filter on
   * @param columns columns of the table
   */
  public MatrixStringMatcher(Combo filterCmb, List<AbstractPinNumberColumn> columns) {
    this.filterCmb = filterCmb;
    this.columns = new LinkedList<>(columns);
  }

  /**
   * Set pattern on base function list
   * 
   * @param patternString
   */
  public void setPattern(String patternString) {
    // Must be called before matches is used. The filter handler sets the pattern before installing
    // this matcher.
    this.matcher = new StringMatcher(patternString);
  }

  /** {@inheritDoc} */
  @Override
  public boolean matches(PinNumberModelPresenter model) {
    // check current selected item in combo box
    String columnTitle = this.filterCmb.getText();
    List<String> baseList = new LinkedList<>();
    String columnMatcher;
    // The selected title, quoted as a literal pattern, is matched against the headers. The pattern
    // ".*" matches every header for the "all" choice.
    if (columnTitle.equals(Messages.Pins_All)) {
      columnMatcher = ".*";
    } else
      columnMatcher = Pattern.quote(columnTitle);

    columns.forEach(col -> {
      if (col.getHeader().matches(columnMatcher)) {
        baseList.addAll(filterPinName(col.getText(model)));
      }
    });

    for (String str : baseList) {
      if (matcher.match(str)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Splits on "/" so each alternate name is matched on its own, e.g. "A/B" gives "A" and "B". Text
   * without "/" stays whole.
   */
  private List<String> filterPinName(String pinName) {
    List<String> results = new LinkedList<String>();
    if (pinName.contains("/")) { //$NON-NLS-1$
      String[] splitedPinNames = pinName.split("/"); //$NON-NLS-1$
      for (String splitedPinName : splitedPinNames) {
        results.add(splitedPinName);
      }
    } else {
      results.add(pinName);
    }
    return results;
  }
}
