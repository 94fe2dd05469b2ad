// Stand-in for the IDE maker's device-support plug-ins as they contribute modes to the peripheral calculator
// (extension point com.velrator.tools.periph.calculator.calcModeProvider): for a C project whose target device the
// device-support service knows, the serial bit-rate mode of the device's series (RX: SCI, RL78: SAU in UART mode),
// whose JavaScript computes the divider register value and the bit-rate error from the clock and the bit rate.
package com.velrator.cdt.core.calculator;

import com.velrator.cdt.core.ui.devicesupport.api.DeviceSupportService;
import com.velrator.common.utils.DeviceNameUtils;
import com.velrator.tools.periph.calculator.provider.AbstractCalculatorModesProvider;
import com.velrator.tools.periph.calculator.provider.ICalculatorInputValue;
import com.velrator.tools.periph.calculator.provider.ICalculatorMode;
import com.velrator.tools.periph.calculator.provider.ICalculatorOutputValue;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.core.resources.IProject;

public class DeviceCalculatorModesProvider extends AbstractCalculatorModesProvider {

	record Input(String getVariableName, String getDisplay, String getDescription, String getInitialValue)
			implements ICalculatorInputValue {
		@Override
		public boolean isHidden() {
			return false;
		}
	}

	record Output(String getVariableName, String getDisplay, String getDescription) implements ICalculatorOutputValue {
	}

	record Mode(String getDisplay, String getDescription, List<ICalculatorInputValue> getInputs,
			List<ICalculatorOutputValue> getOutputs, String getScript) implements ICalculatorMode {
	}

	private static final Output ERROR = new Output("error", "Error (%)", "Deviation of the bit rate reached from the one asked for"); //$NON-NLS-1$

	/** Modes by device series. */
	private static final Map<String, ICalculatorMode> MODES = Map.of(
			"RX", new Mode("SCI bit rate (asynchronous)", //$NON-NLS-1$
					"Bit rate register of a serial communications interface in asynchronous mode, clock PCLK/1 (n = 0, ABCS = 0): BRR = PCLK / (32 x bit rate) - 1", //$NON-NLS-1$
					List.of(new Input("pclk", "Peripheral clock PCLK (Hz)", "Clock of the SCI", "60000000"), //$NON-NLS-1$
							new Input("bitrate", "Bit rate (bit/s)", "Bit rate asked for", "115200")), //$NON-NLS-1$
					List.of(new Output("brr", "BRR", "Bit rate register value, 0 to 255"), ERROR), //$NON-NLS-1$
					"brr = Math.round(pclk / (32 * bitrate)) - 1;\n" //$NON-NLS-1$
							+ "if (brr < 0 || brr > 255) throw 'BRR ' + brr + ' is outside 0 to 255';\n" //$NON-NLS-1$
							+ "error = Math.round((pclk / (32 * bitrate * (brr + 1)) - 1) * 10000) / 100;"), //$NON-NLS-1$
			"RL78", new Mode("SAU bit rate (UART)", //$NON-NLS-1$
					"Transfer clock of a serial array unit channel in UART mode: bit rate = fMCK / ((SDRmn[15:9] + 1) x 2)", //$NON-NLS-1$
					List.of(new Input("fmck", "Operation clock fMCK (Hz)", "Clock of the channel", "16000000"), //$NON-NLS-1$
							new Input("bitrate", "Bit rate (bit/s)", "Bit rate asked for", "115200")), //$NON-NLS-1$
					List.of(new Output("sdr", "SDRmn[15:9]", "Divider in the serial data register, 2 to 127"), ERROR), //$NON-NLS-1$
					"sdr = Math.round(fmck / (2 * bitrate)) - 1;\n" //$NON-NLS-1$
							+ "if (sdr < 2 || sdr > 127) throw 'SDRmn[15:9] ' + sdr + ' is outside 2 to 127';\n" //$NON-NLS-1$
							+ "error = Math.round((fmck / (2 * bitrate * (sdr + 1)) - 1) * 10000) / 100;")); //$NON-NLS-1$

	@Override
	public List<ICalculatorMode> getModes(List<IProject> projects) {
		return projects.stream().filter(CoreModel::hasCNature)
				.map(p -> DeviceSupportService.findDevice(DeviceNameUtils.getProjectDevice(p))).filter(Objects::nonNull)
				.map(d -> MODES.get(d.getSeries())).filter(Objects::nonNull).distinct().toList();
	}
}
