package com.velrator.tools.pinconfigurator.ui.view.list;

import com.velrator.tools.pinconfigurator.allocator.PinAllocator;
import com.velrator.tools.pinconfigurator.api.IPinCSVReport;
import com.velrator.tools.pinconfigurator.api.IPinReport;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;
import com.velrator.tools.pinconfigurator.ui.pinmodel.PinNumberModelPresenter;
import com.velrator.tools.pinconfigurator.ui.view.list.columns.AbstractPinNumberColumn;
import com.velrator.tools.pinconfigurator.ui.view.list.columns.ColumnUtil;
import com.velrator.tools.pinconfigurator.ui.view.list.columns.PCDSColumn;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/**
 * Writes one CSV row per pin report. Columns are the fixed report columns, extra configuration
 * names, the PCDS column, then peripheral columns.
 */
public class CSVWriter {

    //Delimiter used in CSV file
    private static final String COMMA_DELIMITER = ",";
    /**
     * The platform separator is used, so line endings depend on the OS writing the file.
     */
    private static final String NEW_LINE_SEPARATOR = System.lineSeparator();

    // Standard CSV escape delimiters:
    // (1) Double quote in a value should be escaped by a pair of double qoute
    // (2) Any value contains QuoteCharacter or Delimiter or \n or \r or space should be enclosed in double quotes
    // Summary: if column has value(val) contains delimiter(s) (,), new line (\n) or speace
    //          column value must be like: "YOUR_CSV_VALUE" <=== having double quotes, always.
    //          (double quotes does not hurt any in any case)
    private static final String ESCAPED_DOUBLE_QUOTE = "\"\"";

    private ModelWrapper modelWrapper;
    private MutablePinNumberModel mutablePinNumberModel;

    public CSVWriter(ModelWrapper modelWrapper) {
    	this.modelWrapper = modelWrapper;
    	mutablePinNumberModel = new MutablePinNumberModel(modelWrapper.getPinAllocator());
	}

    /**
     * Write data in list to CSV file
     */
    public void write(File file) throws IOException {
    	// Use encoding UTF-8 to make sure Non ASCII characters can be written properly
    	// A BOM character is put at the beginning of the file to mark it as UTF-8
        try (Writer fileWriter = new BufferedWriter(
        							new OutputStreamWriter(
        								new FileOutputStream(file), StandardCharsets.UTF_8.name()))) {

        	fileWriter.append('\ufeff');
        	write(fileWriter);
        }
    }

    /**
     * Every field, including the last of each line, is followed by a comma, in both the header and
     * the rows.
     */
    private void write(Writer fileWriter) throws IOException {
        List<Object> columns = new ArrayList<>();
        columns.addAll(Arrays.asList(IPinCSVReport.getFixedColumns()));

        List<String> additionalConfigList = ColumnUtil.getConfigNamesForCSV(modelWrapper);
        for (String additionalConfig: additionalConfigList) {
        	// Configuration names already among the fixed columns are not added twice.
        	if (!columns.contains(additionalConfig)) {
        		columns.add(additionalConfig);
        	}
        }

        // Attach PCDS column name into columns list
        columns.add(new PCDSColumn(null));
        columns.addAll(ColumnUtil.createPeripheralColumns(modelWrapper.getPinAllocator(), null));

        // Rearrange columns
        columns.sort(new CSVColumnSorter());

        //Write the CSV file header
        for (Object column: columns) {
        	if (column instanceof String) {
        		fileWriter.append(fieldConditioning(column.toString()));
        	} else {
        		fileWriter.append(fieldConditioning(((AbstractPinNumberColumn) column).getHeader()));
        	}
            fileWriter.append(COMMA_DELIMITER);
        }
        fileWriter.append(NEW_LINE_SEPARATOR);

        List<IPinReport> list = modelWrapper
				.getPinConfigSet()
				.getFuncModelSetting()
				.getPinSettingInfo();

        for (IPinReport report: list) {
        	for (Object column: columns) {
        		Object obj = null;
        		String field = null;
        		// A String column is read from the report by name. A column object is rendered for
        		// the pin number taken from the report's PIN_COLUMN.
        		if (column instanceof String) {
        			obj = report;
        			field = (String) column;
        		} else {
        			obj = column;
        			field = report.getFieldValue(IPinCSVReport.PIN_COLUMN);
        		}
        		fileWriter.append(getFieldValue(obj, field));
        		fileWriter.append(COMMA_DELIMITER);
        	}
        	fileWriter.append(NEW_LINE_SEPARATOR);
        }
    }

    /**
     * Every value is quoted whatever its content. For example, a"b becomes "a""b", including the
     * quotes.
     */
    private String fieldConditioning(String value) {
    	// Escaped all double quote
    	value = value.replace("\"", ESCAPED_DOUBLE_QUOTE);
    	// Enclose all value with double quotes
    	return '"' + value + '"';
    }

    private String getFieldValue(Object obj, String field) {
		String value = "";
		if (obj instanceof IPinReport) {
			value = ((IPinReport)obj).getFieldValue(field);
		} else {
			// A pin number the allocator does not know yields an empty field. A "-" placeholder is
			// also written as empty.
			if (mutablePinNumberModel.setPinNumber(field)) {
				value = ((AbstractPinNumberColumn) obj).getText(mutablePinNumberModel);
				value = "-".equals(value) ? "" : value;
			}
		}

		return fieldConditioning(value);
	}

    private class CSVColumnSorter implements Comparator<Object> {

    	private Predicate<String> precedingColumns = (String header) -> header.equals(IPinReport.NAME_COLUMN)
														|| header.equals(IPinReport.PIN_COLUMN)
														|| header.equals(IPinReport.FUNCTION_COLUMN);

		public CSVColumnSorter() {
		}

		/**
		 * Pairs of the same rank compare equal. NAME, PIN and FUNCTION Strings go ahead of column
		 * objects, and column objects go ahead of other Strings.
		 */
		@Override
		public int compare(Object col1, Object col2) {
			return Integer.compare(rank(col1), rank(col2));
		}

		// PinName, Pin and Function columns first, then Peripheral columns, then other columns
		private int rank(Object col) {
			if (AbstractPinNumberColumn.class.isInstance(col)) {
				return 1;
			}
			return precedingColumns.test(col.toString()) ? 0 : 2;
		}
    }

    /**
     * MutablePinNumberModel is used while returning text of each column
     */
    private class MutablePinNumberModel extends PinNumberModelPresenter {

		public MutablePinNumberModel(PinAllocator allocator) {
			super(allocator, null);
		}

		/**
		 * One shared instance serves every cell, so getText must follow setPinNumber directly.
		 * Returns false when the allocator has no info for the pin.
		 */
		public boolean setPinNumber(String pinNum) {
            this.pinNum = pinNum;
            this.pinInfo = allocator.getPinInfo(this.pinNum);
            if (pinInfo != null) {
            	return true;
            }
            else {
                return false;
            }
        }
	}
}
