/*
 * Holds one row of the moduleList table, pairing a module symbol name with a module name.
 */
package com.velrator.tools.smartmanual.localDBManager;

import com.jenkov.db.itf.mapping.AClassMapping;

import java.io.Serializable;

/**
 * Binds this class to the moduleList table by name.
 */
@AClassMapping(tableName = "moduleList")
public class Module implements Serializable {
	private static final long serialVersionUID = 1L;
	private String moduleSymbolName;
	private String moduleName;

	public String getModuleSymbolName() {
		return moduleSymbolName;
	}

	public void setModuleSymbolName(String moduleSymbolName) {
		this.moduleSymbolName = moduleSymbolName;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

}
