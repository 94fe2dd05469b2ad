/*
 * Builds the per-side pin layout of a QFP package in the constructor from the provider's package
 * pins. The pin count is the highest numeric pin name rounded up to a multiple of 4. If any pin
 * carries a location, pins are grouped by side, remapped to the mark location and then counted.
 * Otherwise four equal sides are assumed, and the existing pin numbers are dealt out in
 * consecutive blocks to the left, bottom, right and top sides.
 */
package com.velrator.tools.pinconfigurator.model.info;

import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumPinLocation;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.PackagePin;
import com.velrator.tools.pinconfigurator.model.parser.support.IExtendedDeviceInfoProvider;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * A PackageInfo instance for QFP devices. Will parse loc attributes from pins to set
 * up a location based view, if possible. Otherwise it will create an evenly 
 * distributed set.
 * 
 */
public class QfpDeviceInfo extends AbstractDeviceInfo
{
    // The number of sides the package has.
    private static final int SIDES = 4;
	// pin locations
	private int pinCount;
	private int leftCount;
	private int rightCount;
	private int topCount;
    private int bottomCount;
    private Map<EnumPinLocation, Set<String>> pinsGroupByLoc;

    public QfpDeviceInfo(IExtendedDeviceInfoProvider extendedDeviceInfoProvider)
    {
        super(extendedDeviceInfoProvider);

		// A name that is not a decimal integer makes parseInt throw NumberFormatException out of
		// the constructor.
		this.pinCount = extendedDeviceInfoProvider.getPackagePins().stream().map(PackagePin::getName)
                .mapToInt(Integer::parseInt).max().orElse(0);

        // Needs to round up to 4 for QFP
		this.pinCount = this.pinCount + 3 - ((this.pinCount + 3) % 4);
        
		List<PackagePin> pinsWithLoc = extendedDeviceInfoProvider.getPackagePins().stream().filter(p -> p.getLoc() != null)
				.collect(Collectors.toList());

        if(!pinsWithLoc.isEmpty())
        {
			this.pinsGroupByLoc = pinsWithLoc.stream()
                    .collect(Collectors.groupingBy(PackagePin::getLoc, 
					Collectors.mapping(PackagePin::getName, Collectors.toSet())));
            // Create the empty sets
            for(EnumPinLocation loc: EnumPinLocation.values())
                this.pinsGroupByLoc.putIfAbsent(loc, Collections.<String>emptySet());
        }
        else
        {
            // There is no loc attribute on the pins
            // distribute them equally along four sides
            int pinsPerSide = this.pinCount / SIDES;
            // The counts are set before createPackagePins, which uses leftCount as the side
            // length. They are not recomputed after the remapping, which cannot change four equal
            // values. They count slots, not existing pins: pins named 1 to 45 give a count of 48
            // and 12 per side, while the top set holds only 37 to 45.
            this.bottomCount = pinsPerSide;
            this.topCount = pinsPerSide;
            this.rightCount = pinsPerSide;
            this.leftCount = pinsPerSide;

            createPackagePins();
        }

		// BOTTOM_LEFT gives L the old T, T the old R, R the old B and B the old L. TOP_RIGHT runs
		// the other way, and BOTTOM_RIGHT swaps L with R and T with B. tempSet holds the old left
		// set until it is reinstalled.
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
				tempSet = pinsGroupByLoc.get(EnumPinLocation.B);
				pinsGroupByLoc.replace(EnumPinLocation.B, pinsGroupByLoc.get(EnumPinLocation.T));
				pinsGroupByLoc.replace(EnumPinLocation.T, tempSet);
				break;
			default:
				break;
		}

        // The counts are read after the remapping, so each one matches its final side.
        if(!pinsWithLoc.isEmpty())
        {   
            // We have loc attribute, maybe the package is asymmetric?
            this.leftCount = pinsGroupByLoc.get(EnumPinLocation.L).size();
            this.rightCount = pinsGroupByLoc.get(EnumPinLocation.R).size();
            this.topCount = pinsGroupByLoc.get(EnumPinLocation.T).size();
            this.bottomCount = pinsGroupByLoc.get(EnumPinLocation.B).size();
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

	/**
	 * Gets the <code>PackageType</code>.
	 * 
	 * @return The <code>QFP</code> <code>PackageType</code>.
	 */
	@Override
	public PackageType getPkgType() {
		return PackageType.QFP;
    }
    
    /**
	 * @return an unmodifiable map holding information on which pin is where.
	 */
    public Map<EnumPinLocation, Set<String>> pinsByLocation()
    {
        return pinsGroupByLoc == null ? Collections.<EnumPinLocation, Set<String>>emptyMap(): Collections.unmodifiableMap(this.pinsGroupByLoc);
	}
	
    /**
     * Numbers are dealt in consecutive blocks of leftCount: with 12 per side, L gets 1-12, B
     * 13-24, R 25-36 and T 37-48. The grouping by name serves only as a lookup of which numbers
     * exist.
     */
    private void createPackagePins()
    {
		Map<String, List<PackagePin>> existingPinNumbers = this.provider.getPackagePins().stream()
                .collect(Collectors.groupingBy(PackagePin::getName, Collectors.toList()));
        this.pinsGroupByLoc = new EnumMap<>(EnumPinLocation.class);

		createPackagePins(EnumPinLocation.L, 1, leftCount, existingPinNumbers);
		createPackagePins(EnumPinLocation.B, leftCount + 1, leftCount * 2, existingPinNumbers);
		createPackagePins(EnumPinLocation.R, leftCount * 2 + 1, leftCount * 3, existingPinNumbers);
		createPackagePins(EnumPinLocation.T, leftCount * 3 + 1, leftCount * 4, existingPinNumbers);

    }
	/**
	 * Adds each existing number in lower..upper inclusive to the side's set, creating the set on
	 * first use. A side with no existing number in its range gets no entry in the map.
	 */
	private void createPackagePins(EnumPinLocation loc, int lower, int upper,
			Map<String, List<PackagePin>> existingPinNumbers) {
		for (int i = lower; i <= upper; i++) {
			
			final String num = String.valueOf(i);
			if (existingPinNumbers.containsKey(num))
				this.pinsGroupByLoc.computeIfAbsent(loc, key -> new HashSet<String>()).add(num);
		}
	}
}
