package com.velrator.tools.pinconfigurator.ui.view.list.columns;

import com.velrator.tools.pinconfigurator.allocator.PinAllocator;
import com.velrator.tools.pinconfigurator.model.info.FuncInfo;
import com.velrator.tools.pinconfigurator.model.info.PinInfo;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumAltType;
import com.velrator.tools.pinconfigurator.ui.pinmodel.PinNumberModel;
import com.velrator.tools.pinconfigurator.util.PreferenceUtil;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Color;

/**
 * Static helpers for building per-peripheral columns and for joining pin function names.
 */
public class ColumnUtil {
	/** Regular expression that represents PCDS Peripherals */
	private static final String[] PCDS_PERIPHERALS = new String[] {"CGC.*", "DEBUG.*", "TRACE.*", "SYSTEM.*"};
	
	/**
	 * Instantiates a new column util.
	 */
	private ColumnUtil() {
		
	}
	
	/**
	 * Creates the peripheral columns.
	 *
	 * @param pinAllocator the pin allocator
	 * @return the list
	 */
	public static List<AbstractPinNumberColumn> createPeripheralColumns(final PinAllocator pinAllocator, TreeViewer treeViewer) {
		// Builds one column per distinct peripheral base name found on editable pins, skipping
		// GPIO and PCDS peripherals. For example, SCI0 and SCI1 both reduce to "SCI" and give a
		// single column, placed where "SCI" first appears in the map iteration.
		return pinAllocator.getModelInfo().getPinInfoMap().values().stream()
				.filter(PinInfo::isEditable)
				.flatMap(i -> i.getPinFuns().stream())
				.map(FuncInfo::getPeripheralName)
				.map(ColumnUtil::toBaseName)
				.filter(p -> !p.equals(EnumAltType.GPIO.name()))
				.filter(p -> !isPCDSPeripheral(p))
				.distinct()
				.map(p -> new PeripheralColumn(treeViewer, p))
				.collect(Collectors.toList());
	}

	/**
	 * Returns the name of the peripheral without the number at the end.
	 * 
	 * @param peripheralName the name of a peripheral.
	 * 
	 * @return the base name.
	 */
	public static String toBaseName(String peripheralName) {
		// Strips only trailing digits: "SCI12" becomes "SCI", and "IIC0A" is left unchanged.
		return peripheralName.replaceAll("\\d+$", "");
	}

	/**
	 * Check whether the specified peripheral is a PCDS peripheral or not.
	 * 
	 * @param peripheralName the name of a peripheral.
	 * 
	 * @return true, if successful
	 */
	public static boolean isPCDSPeripheral(String peripheralName) {
		// `String.matches` tests the whole name, so "CGC.*" matches "CGC" and "CGC1" but not
		// "XCGC".
		for (String regex : PCDS_PERIPHERALS) {
			if (peripheralName.matches(regex)) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Transform the stream of pin functions into a character string.
	 * 
	 * @param functions the stream of pin functions.
	 * 
	 * @return the string.
	 */
	static String transform(Stream<String> functions) {
	    StringBuilder sb = new StringBuilder();
	    // A "/" is put before every name and the first one is then removed, so ["A","B"] becomes
	    // "A/B". An empty stream gives "-".
	    functions.forEach(f -> sb.append("/").append(f));
	    return sb.length() == 0 ? "-" : sb.deleteCharAt(0).toString();
	}

	/**
	 * Column to display peripheral pin functions.
	 *
	 */
	private static class PeripheralColumn extends AbstractPinNumberColumn {
		/** The header name */
		private String header;
		
		/**
		 * Instantiates a new peripheral column.
		 *
		 * @param treeViewer the tree viewer
		 * @param header the header
		 */
		public PeripheralColumn(TreeViewer treeViewer, String header) {
			super(treeViewer, 90);
			this.header = header;
			// Must run after the header is assigned, otherwise `getHeader()` would set a null
			// column title.
			initialize();
		}
		
		/* (non-Javadoc)
		 * @see com.velrator.tools.pinconfigurator.ui.view.list.columns.AbstractPinNumberColumn#getHeader()
		 */
		@Override
		public String getHeader() {
			return this.header;
		}

		/* (non-Javadoc)
		 * @see com.velrator.tools.pinconfigurator.ui.view.list.columns.AbstractPinNumberColumn#getText(com.velrator.tools.pinconfigurator.ui.pinmodel.PinNumberModel)
		 */
		@Override
		public String getText(PinNumberModel element) {
			if (element.isEditable()) {
				PinAllocator pinAllocator = element.getAllocator();
				PinInfo pinInfo = pinAllocator.getPinInfo(element.getPinNumber());
				
				// Joins the names of this pin's functions whose peripheral base name equals this
				// column's header.
				return ColumnUtil.transform(pinInfo.getPinFuns().stream()
						.filter(i -> this.header.equals(ColumnUtil.toBaseName(i.getPeripheralName())))
						.map(FuncInfo::getName));				
			}
			
			return "-";
		}

		/* (non-Javadoc)
		 * @see com.velrator.tools.pinconfigurator.ui.view.list.columns.AbstractPinNumberColumn#getBackground(java.lang.Object)
		 */
		@Override
		public Color getBackground(Object element) {
			// "-" means the row has no function for this peripheral or is not editable, so the
			// default background is kept.
			if ("-".equals(getText(element))) {
				return null;
			}
			
			String pinNum = ((PinNumberModel) element).getPinNumber();
			PinAllocator pinAllocator = ((PinNumberModel) element).getAllocator();
			
			// The colour comes from the category of the first allocated function belonging to this
			// peripheral. If nothing is allocated, the default background is kept.
			for (String functionId : pinAllocator.getAllocatedFuncIds(pinNum)) {
				FuncInfo info = pinAllocator.getFuncInfo(pinNum, functionId);
				
				if (this.header.equals(ColumnUtil.toBaseName(info.getPeripheralName()))) {
					return PreferenceUtil.getSWTColor(info.getCategory());
				}
			}
						
			return null;
		}
	}
}
