package com.velrator.tools.pinconfigurator.api.internal;

import com.velrator.tools.pinconfigurator.api.IPinReport;

import java.util.HashMap;
import java.util.Map;

/**
 * Pin report information entity class.
 *
 */
public class PinReport implements IPinReport {

	private Map<String, String> fields;

	/**
	 * Constructor
	 */
	public PinReport() {
		this.fields = new HashMap<>();
	}

	/**
	 * Copy constructor
	 *
	 * @param pinReport The data source
	 */
	public PinReport(PinReport pinReport) {
		// Copies the map so later set or remove calls on either report leave the other unchanged;
		// the String values themselves are shared.
		this.fields = new HashMap<>(pinReport.fields);
	}

	/**
	 * Set the value of field
	 *
	 * @param field Field name
	 * @param value Value
	 */
	public void setFieldValue(String field, String value) {
		fields.put(field, value);
	}

	@Override
	public String getFieldValue(String field) {
		String value = fields.get(field);
		// A missing field and a field mapped to null both read back as "", so callers cannot tell
		// them apart.
		if (value == null) {
			return "";
		}
		return value;
	}

	/**
	 * Remove the value for field
	 *
	 * @param field Field name
	 */
	public void removeField(String field) {
		fields.remove(field);
	}

}
