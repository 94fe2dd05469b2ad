package com.velrator.tools.pinconfigurator.ui.view.list.columns;

import com.velrator.tools.pinconfigurator.allocator.PinAllocator;
import com.velrator.tools.pinconfigurator.model.info.FuncInfo;
import com.velrator.tools.pinconfigurator.model.info.PinInfo;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumAltType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumComponentType;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;
import com.velrator.tools.pinconfigurator.pinfunc.model.PeripheralComponent;
import com.velrator.tools.pinconfigurator.ui.pinmodel.PinNumberModelPresenter;
import com.velrator.tools.pinconfigurator.ui.util.UIPreferenceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Color;

/**
 * Utility class to create columns for Tree Viewer <br>
 * <br>
 * <br>
 * <br>
 * <br>
 *
 */
public class ColumnUtil {

	/** Private constructor */
	private ColumnUtil() {
		// do nothing
	}

	/** Convert peripheral name to base name (trailing digits removed) */
	public static String toBaseName(String functionName) {
		// Removes only a trailing run of digits, e.g. "SCI12" gives "SCI". A name that is all
		// digits gives "".
		return functionName.replaceAll("\\d+$", "");
	}
	/**
	 * Each pattern must match the whole name, so ".*" makes these case-sensitive prefix matches.
	 */
	private static final String[] PCDS_PERIPHERALS = { "CGC.*", "DEBUG.*", "TRACE.*", "SYSTEM.*" };

	/** Check if peripheral is PCDS type */
	public static boolean isPCDSPeripheral(String functionName) {
		// The first matching pattern wins; no match, including the empty string, returns false.
		for (String pattern : PCDS_PERIPHERALS) {
			if (functionName.matches(pattern)) {
				return true;
			}
		}
		return false;
	}

	/** Join names with '/', or "-" if there are none */
	static String transform(Stream<String> funcs) {
		StringBuilder sb = new StringBuilder();
		// Every name gets a leading "/", and the first one is dropped below. For example, "A","B"
		// gives "A/B". This consumes the stream.
		funcs.forEach(f -> sb.append("/").append(f));
		return (sb.length() == 0) ? "-" : sb.deleteCharAt(0).toString();
	}

	/** Generate peripheral columns in Tree Viewer */
	public static List<AbstractPinNumberColumn> createPeripheralColumns(PinAllocator pinAllocator,
			TreeViewer treeViewer) {

		// Builds one column per distinct peripheral base name, in the order the pin map yields
		// them.
		return pinAllocator.getModelInfo().getPinInfoMap().values().stream()
				// Ignore non-editable pins
				.filter(PinInfo::isEditable)
				// Flat as peripheral stream
				.flatMap(pinInfo -> {
					// GPIO and PCDS functions are left out because IOPortsColumn and PCDSColumn
					// show them.
					return pinInfo.getPinFuns().stream().map(FuncInfo::getPeripheralName).map(ColumnUtil::toBaseName)
					// Ignore GPIO and PCDS peripheral columns
							.filter(p -> !p.equals(EnumAltType.GPIO.name()) && !ColumnUtil.isPCDSPeripheral(p));
				})
				// Distinct before collecting
				.distinct().map(peripheral -> {
					return new PeripheralColumn(treeViewer, peripheral);
				}).collect(Collectors.toList());
	}

	/**
	 * Peripheral column class <br>
	 * <br>
	 *
	 */
	private static class PeripheralColumn extends AbstractPinNumberColumn {
		private String header;

		/**
		 * The header holds the peripheral base name and is the key that both the text and the
		 * color lookups match on.
		 */
		public PeripheralColumn(TreeViewer treeViewer, String header) {
			super(treeViewer, 90);
			this.header = header;
			initialize();
		}

		@Override
		public String getHeader() {
			return header;
		}

		@Override
		public String getText(PinNumberModelPresenter model) {
			// if the pin is not editable, return "-"
			if (!model.isEditable()) {
				return "-";
			}
			// Lists every function of this pin whose peripheral base name equals the header,
			// joined with "/", or "-" if there are none.
			return ColumnUtil.transform(model.getAllocator().getPinInfo(model.getPinNumber()).getPinFuns().stream()
					.filter(f -> header.equals(ColumnUtil.toBaseName(f.getPeripheralName()))).map(FuncInfo::getName));
		}

		@Override
		public Color getBackground(Object element) {
			// Assign color
			if ("-".equals(this.getText(element))) {
				return null;
			}
			String pinNumber = ((PinNumberModelPresenter) element).getPinNumber();
			PinAllocator pinAllocator = ((PinNumberModelPresenter) element).getAllocator();
			Iterable<String> funcs = pinAllocator.getAllocatedFuncIds(pinNumber);

			// Only allocated functions give a color, and the first one whose base name matches
			// decides it.
			for (String funcId : funcs) {
				FuncInfo fun = pinAllocator.getFuncInfo(pinNumber, funcId);
				if (header.equals(ColumnUtil.toBaseName(fun.getPeripheralName()))) {
					return UIPreferenceUtil.getSWTColor(fun.getCategory());
				}
			}

			return null;
		}
	}

	/** Get config name or list for CSV Exporting */
	public static List<String> getConfigNamesForCSV(ModelWrapper modelWrapper) {
		Map<String, PeripheralComponent> peripheralsMap = modelWrapper.getFuncModelInfo().getComponentMap();
		ArrayList<String> configNameLists = new ArrayList<>();
		// Only PORT components count. Names are de-duplicated and kept in first-seen order, and
		// the contains() check makes this quadratic in the number of configs.
		for (PeripheralComponent peripheral : peripheralsMap.values()) {
			// Consider only the Port component
			if (EnumComponentType.PORT != peripheral.getType()) {
				continue;
			}
			peripheral.getConfigMap().values().forEach(c -> {
				if (!configNameLists.contains(c.getName())) {
					configNameLists.add(c.getName());
				}
			});
		}
		return configNameLists;
	}
}
