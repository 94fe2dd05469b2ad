/*
 * Builds the pin layout of a custom QFN package from the provider's package pins, doing all the
 * work in the constructor. Pins that carry a location are grouped into per-side sets of names.
 * Center pins with a grid position are parsed into a row and column, and padding values are kept
 * per pin name. The side sets are then remapped to the package mark location, and side counts with
 * and without padding are derived from them, so the getters only read stored results.
 */
package com.velrator.tools.pinconfigurator.model.info;

import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumPinLocation;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.PackagePin;
import com.velrator.tools.pinconfigurator.model.parser.support.IExtendedDeviceInfoProvider;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * A PackageInfo instance for Custom QFN type
 */
public class QfnCustomDeviceInfo extends AbstractDeviceInfo {

	// pin locations
	private int pinCount;
    private int leftCount = 0;
    private int rightCount = 0;
    private int topCount = 0;
    private int bottomCount = 0;
    private int leftCountWithPad = 0;
    private int rightCountWithPad = 0;
    private int topCountWithPad = 0;
    private int bottomCountWithPad = 0;
    /**
     * Maps each side to its pin names. After construction every EnumPinLocation has an entry,
     * empty when no pin is there, and the sides reflect the mark remapping.
     */
    private Map<EnumPinLocation, Set<String>> pinsGroupByLoc;
    private Map<String, CenterLocation> centerPins = new HashMap<>();
    private Map<String, Integer> paddingAfterMap;
    private Map<String, Integer> paddingBeforeMap;

	public QfnCustomDeviceInfo(IExtendedDeviceInfoProvider extendedDeviceInfoProvider) {
		super(extendedDeviceInfoProvider);

		// The highest pin number among the names, or 0 when there are no pins. A name that is not
		// a decimal integer makes parseInt throw NumberFormatException out of the constructor.
		// Unlike QFP, no rounding is applied.
		this.pinCount = extendedDeviceInfoProvider.getPackagePins().stream().map(PackagePin::getName)
				.mapToInt(Integer::parseInt).max().orElse(0);

		List<PackagePin> pinsWithLoc = extendedDeviceInfoProvider.getPackagePins().stream().filter(p -> p.getLoc() != null)
				.collect(Collectors.toList());

		// Collectors.toMap throws IllegalStateException if two pins with padding share a name.
		paddingAfterMap = extendedDeviceInfoProvider.getPackagePins().stream().filter(p -> p.getPaddingAfter() != null)
							.collect(Collectors.toMap(PackagePin::getName, PackagePin::getPaddingAfter));
		paddingBeforeMap = extendedDeviceInfoProvider.getPackagePins().stream().filter(p -> p.getPaddingBefore() != null)
							.collect(Collectors.toMap(PackagePin::getName, PackagePin::getPaddingBefore));

		this.pinsGroupByLoc = pinsWithLoc.stream()
				.collect(Collectors.groupingBy(PackagePin::getLoc,
						Collectors.mapping(PackagePin::getName, Collectors.toSet())));
		// Create the empty sets
		for (EnumPinLocation loc : EnumPinLocation.values())
			this.pinsGroupByLoc.putIfAbsent(loc, Collections.emptySet());

		// centerPins processing
		for (PackagePin centerPackagePin : pinsWithLoc.stream().filter(p -> p.getLoc().equals(EnumPinLocation.C) && !p.getCenterPos().isEmpty()).collect(Collectors.toList())) {
			centerPins.put(centerPackagePin.getName(), new CenterLocation(centerPackagePin.getCenterPos()));
		}

		// tempSet keeps the old left set while it is overwritten, and each replace reads a side
		// before that side is itself replaced. BOTTOM_LEFT gives L the old T, T the old R, R the
		// old B and B the old L, so pins on the left end up in the bottom set. TOP_RIGHT runs the
		// other way, and BOTTOM_RIGHT swaps L with R and T with B.
		Set<String> tempSet = pinsGroupByLoc.get(EnumPinLocation.L);
		// if need to change the location of pin
		switch (extendedDeviceInfoProvider.getMarkLocation()) {
			case BOTTOM_LEFT:
				pinsGroupByLoc.replace(EnumPinLocation.L, pinsGroupByLoc.get(EnumPinLocation.T));
				pinsGroupByLoc.replace(EnumPinLocation.T, pinsGroupByLoc.get(EnumPinLocation.R));
				pinsGroupByLoc.replace(EnumPinLocation.R, pinsGroupByLoc.get(EnumPinLocation.B));
				pinsGroupByLoc.replace(EnumPinLocation.B, tempSet);
				break;
			case TOP_RIGHT:
				pinsGroupByLoc.replace(EnumPinLocation.L, pinsGroupByLoc.get(EnumPinLocation.B));
				pinsGroupByLoc.replace(EnumPinLocation.B, pinsGroupByLoc.get(EnumPinLocation.R));
				pinsGroupByLoc.replace(EnumPinLocation.R, pinsGroupByLoc.get(EnumPinLocation.T));
				pinsGroupByLoc.replace(EnumPinLocation.T, tempSet);
				break;
			case BOTTOM_RIGHT:
				pinsGroupByLoc.replace(EnumPinLocation.L, pinsGroupByLoc.get(EnumPinLocation.R));
				pinsGroupByLoc.replace(EnumPinLocation.R, tempSet);
				// tempSet is reused for the old bottom set, since it is free once R holds the old
				// left set.
				tempSet = pinsGroupByLoc.get(EnumPinLocation.B);
				pinsGroupByLoc.replace(EnumPinLocation.B, pinsGroupByLoc.get(EnumPinLocation.T));
				pinsGroupByLoc.replace(EnumPinLocation.T, tempSet);
				break;
			default:
				break;
		}

		// With no located pins every side set is empty, so the counts stay 0 and the count is
		// skipped.
		if (!pinsWithLoc.isEmpty()) {
			countSidePins();
		}
	}

	/**
	 * Must run after the remapping, because the counts are read from the final side sets.
	 */
	private void countSidePins() {
		this.leftCount = pinsGroupByLoc.get(EnumPinLocation.L).size();
		this.rightCount = pinsGroupByLoc.get(EnumPinLocation.R).size();
		this.topCount = pinsGroupByLoc.get(EnumPinLocation.T).size();
		this.bottomCount = pinsGroupByLoc.get(EnumPinLocation.B).size();

		// side counts including the paddingAfter and paddingBefore of each pin
		this.leftCountWithPad = leftCount;
		this.rightCountWithPad = rightCount;
		this.topCountWithPad = topCount;
		this.bottomCountWithPad = bottomCount;
		// Each pin's paddingAfter plus paddingBefore is added to the side whose set holds its
		// name. For example, a left side of 5 pins where pin "3" has paddingAfter 2 and
		// paddingBefore 1 gives leftCountWithPad 8. Pins that are in no side set, such as center
		// pins, add nothing.
		for (PackagePin pinInfo : provider.getPackagePins()) {
			int pad = 0;
			if (pinInfo.getPaddingAfter() != null) {
				pad = pinInfo.getPaddingAfter();
			}
			if (pinInfo.getPaddingBefore() != null) {
				pad += pinInfo.getPaddingBefore();
			}

			if (pinsGroupByLoc.get(EnumPinLocation.L).contains(pinInfo.getName())) {
				leftCountWithPad += pad;
			} else if (pinsGroupByLoc.get(EnumPinLocation.R).contains(pinInfo.getName())) {
				rightCountWithPad += pad;
			} else if (pinsGroupByLoc.get(EnumPinLocation.B).contains(pinInfo.getName())) {
				bottomCountWithPad += pad;
			} else if (pinsGroupByLoc.get(EnumPinLocation.T).contains(pinInfo.getName())) {
				topCountWithPad += pad;
			}
		}
	}

	@Override
	public int getTruePinCount() {
		return pinCount;
	}

	@Override
	public int getPinCntLeft() {
		return leftCount;
	}

	@Override
	public int getPinCntBottom() {
		return bottomCount;
	}

	@Override
	public int getPinCntRight() {
		return rightCount;
	}

	@Override
	public int getPinCntTop() {
		return topCount;
	}

	public int getPinWithPadCntLeft() {
		return leftCountWithPad;
	}

	public int getPinWithPadCntBottom() {
		return bottomCountWithPad;
	}

	public int getPinWithPadCntRight() {
		return rightCountWithPad;
	}

	public int getPinWithPadCntTop() {
		return topCountWithPad;
	}

	/**
	 * Gets the <code>PackageType</code>.
	 * 
	 * @return The <code>QFN_CUSTOM</code> <code>PackageType</code>.
	 */
	@Override
	public PackageType getPkgType() {
		return PackageType.QFN_CUSTOM;
	}

	/**
	 * @return an unmodifiable map holding information on which pin is where.
	 */
	public Map<EnumPinLocation, Set<String>> pinsByLocation() {
		return this.pinsGroupByLoc == null ? Collections.emptyMap() : Collections.unmodifiableMap(this.pinsGroupByLoc);
	}

	public Map<String, CenterLocation> getCenterPins() {
		return centerPins == null ? Collections.emptyMap() : Collections.unmodifiableMap(centerPins);
	}

	/**
	 * @return an unmodifiable map holding information on paddingAfter.
	 */
	public Map<String, Integer> getPaddingAfterMap() {
		return paddingAfterMap == null ? Collections.emptyMap() : Collections.unmodifiableMap(this.paddingAfterMap);
	}

	/**
	 * @return an unmodifiable map holding information on paddingBefore.
	 */
	public Map<String, Integer> getPaddingBeforeMap() {
		return paddingBeforeMap == null ? Collections.emptyMap() : Collections.unmodifiableMap(this.paddingBeforeMap);
	}

	/**
	 * Grid position of a center pin, parsed from a string such as "AB12": the uppercase letters
	 * give the row and the digits give the column.
	 */
	public class CenterLocation {
		private int row;
		private int col;
		private String loc;

		public CenterLocation(String loc) {
			this.loc = loc;
			setRow();
			setCol();
		}

		private void setRow() {
            // The letters are read as a bijective base-26 number with A=1 through Z=26, so "B" is
            // 2, "AA" is 27 and "AB" is 1*26+2 = 28. Characters outside A-Z are dropped, and a
            // string with no uppercase letters gives row 0.
            String rowIndex = loc.replaceAll("[^A-Z]", "");
            int result = 0;
            for (int i = 0; i < rowIndex.length(); i++) {
                char c = rowIndex.charAt(i);
                result = result * 26 + (c - 'A' + 1);
            }
            this.row = result;
		}

		private void setCol() {
			try {
				// All digits are concatenated, so "A1B2" gives column 12. With no digits,
				// parseInt("") throws, the stack trace is printed and col stays 0.
				this.col = Integer.parseInt(loc.replaceAll("[^0-9]", ""));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		public int getRow() {
			return this.row;
		}

		public int getCol() {
			return this.col;
		}
	}

}
