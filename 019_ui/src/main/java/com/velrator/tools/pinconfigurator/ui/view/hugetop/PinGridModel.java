/*
 * Describes a grid of pins for one device, with row and column names and the package view model
 * used to look up each pin's state. The constructor copies the three collections into new lists,
 * so later changes to the caller's collections do not affect the grid, but the Pin objects
 * themselves are shared. Getters return read-only views.
 */
package com.velrator.tools.pinconfigurator.ui.view.hugetop;

import com.velrator.tools.pinconfigurator.ui.viewmodel.BgaPackageViewModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class PinGridModel {

	private String deviceGroup;
	private String deviceName;

	private Collection<String> rowNames;
	private Collection<String> columnNames;
	private Collection<Pin> pins;
	
	private BgaPackageViewModel bgaModel;

	public PinGridModel(String deviceGroup, String deviceName, Collection<String> rowNames, Collection<String> columnNames, Collection<Pin> pins, BgaPackageViewModel bgaModel) {
		this.deviceGroup = deviceGroup;
		this.deviceName = deviceName;
		this.rowNames = new ArrayList<String>(rowNames);
		this.columnNames = new ArrayList<String>(columnNames);
		this.pins = new ArrayList<Pin>(pins);
		this.bgaModel = bgaModel;
	}

	public String getDeviceGroup() {
		return deviceGroup;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public Collection<String> getRowNames() {
		return Collections.unmodifiableCollection(rowNames);
	}

	public Collection<String> getColumnNames() {
		return Collections.unmodifiableCollection(columnNames);
	}

	public Collection<Pin> getPins() {
		return Collections.unmodifiableCollection(pins);
	}

	public BgaPackageViewModel getBgaModel() {
		return bgaModel;
	}

	/**
	 * Linear scan that returns the first pin at that position, or null if none matches.
	 */
	public Pin getPin(int row, int column) {
		for (Pin pin : pins) {
			if (pin.getRow() == row && pin.getColumn() == column) {
				return pin;
			}
		}

		return null;
	}

	/**
	 * Linear scan by exact name, case-sensitive; null when absent.
	 */
	public Pin getPin(String name) {
		for (Pin pin : pins) {
			if (pin.getName().equals(name)) {
				return pin;
			}
		}
		return null;
	}
}
