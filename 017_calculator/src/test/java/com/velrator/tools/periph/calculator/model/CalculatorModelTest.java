/*
 * Tests CalculatorModel's evaluators against a real Nashorn engine. The engine is registered as a
 * ScriptEngineFactory service in an Equinox framework that lives for the whole class, and
 * SystemBundleHelper maps the test's classes to that framework. A test provider contributes a
 * baud-rate mode with two inputs and two outputs. The tests evaluate its script, edit inputs, read
 * outputs, statuses and listener events, and cover an empty model.
 */
package com.velrator.tools.periph.calculator.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.script.ScriptEngineFactory;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.launch.EquinoxFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.connect.FrameworkUtilHelper;
import org.osgi.framework.launch.Framework;

import com.velrator.tools.periph.calculator.provider.AbstractCalculatorModesProvider;
import com.velrator.tools.periph.calculator.provider.ICalculatorInputValue;
import com.velrator.tools.periph.calculator.provider.ICalculatorMode;
import com.velrator.tools.periph.calculator.provider.ICalculatorModesProvider;
import com.velrator.tools.periph.calculator.provider.ICalculatorOutputValue;

/** The calculator's evaluation, with the JavaScript engine served as the workbench serves it: an OSGi service. */
class CalculatorModelTest {

	/** Answers the framework's system bundle for the classes of this test run (they stand outside any bundle). */
	public static class SystemBundleHelper implements FrameworkUtilHelper {
		@Override
		public Optional<Bundle> getBundle(Class<?> classFromBundle) {
			// Empty until startFramework has run. The framework itself is the system bundle.
			return Optional.ofNullable(framework);
		}
	}

	/**
	 * Set in startFramework and read by SystemBundleHelper.
	 */
	static Framework framework;

	@BeforeAll
	static void startFramework() throws Exception {
		// Temporary storage, and osgi.clean discards any earlier cache.
		framework = new EquinoxFactory().newFramework(Map.of("org.osgi.framework.storage",
				Files.createTempDirectory("osgi").toString(), "osgi.clean", "true"));
		framework.start();
		Hashtable<String, Object> properties = new Hashtable<>();
		// The registration carries engine.name JavaScript.
		properties.put("engine.name", "JavaScript");
		framework.getBundleContext().registerService(ScriptEngineFactory.class, new NashornScriptEngineFactory(), properties);
	}

	@AfterAll
	static void stopFramework() throws Exception {
		framework.stop();
	}

	/**
	 * Record component names double as the interface's getters.
	 */
	record Input(String getVariableName, String getInitialValue) implements ICalculatorInputValue {
		public String getDisplay() { return getVariableName; }
		public String getDescription() { return ""; }
		public boolean isHidden() { return false; }
	}

	record Output(String getVariableName) implements ICalculatorOutputValue {
		public String getDisplay() { return getVariableName; }
		public String getDescription() { return ""; }
	}

	record Mode(String getScript, List<ICalculatorInputValue> getInputs, List<ICalculatorOutputValue> getOutputs) implements ICalculatorMode {
		public String getDisplay() { return "Baud rate"; }
		public String getDescription() { return ""; }
	}

	static final Input CLOCK = new Input("pclk", "32000000");
	static final Input DIVIDER = new Input("brr", "51");
	static final Output BAUD = new Output("baud");
	static final Output RATIO = new Output("ratio");

	/** A provider as another plug-in contributes it: one mode per selected project. */
	static class Provider extends AbstractCalculatorModesProvider {
		final String script;
		Provider(String script) { this.script = script; }
		@Override
		public List<ICalculatorMode> getModes(List<IProject> projects) {
			// The projects are ignored, so the same single mode is always returned.
			return List.of(new Mode(script, List.of(CLOCK, DIVIDER), List.of(BAUD, RATIO)));
		}
	}

	private static ICalculatorModeEvaluator evaluatorOf(String script) {
		ICalculatorModesProvider provider = new Provider(script);
		CalculatorModel model = new CalculatorModel(List.of(provider));
		// The evaluator belongs to the provider's only mode.
		return model.createEvaluator(model.getModes(provider).get(0));
	}

	@Test
	void evaluatesOutputsAgainAfterAnInputEdit() {
		ICalculatorModeEvaluator evaluator = evaluatorOf("baud = pclk / (32 * (brr + 1)); ratio = brr / 4");
		List<ICalculatorModeEvaluator.EventType> events = new ArrayList<>();
		evaluator.addListener(events::add);
		evaluator.evaluate();
		assertTrue(evaluator.getStatus().isOK());
		// 32000000 / (32 × (51 + 1)) = 32000000 / 1664 ≈ 19230.769, and 51 / 4 = 12.75.
		assertEquals("19230.76923076923", evaluator.getOutputs().get(BAUD));
		assertEquals("12.75", evaluator.getOutputs().get(RATIO));

		// With brr 7, the baud is 32000000 / (32 × 8) = 32000000 / 256 = 125000.
		evaluator.setValue(DIVIDER, "7");
		evaluator.evaluate();
		assertEquals("125000", evaluator.getOutputs().get(BAUD), "whole doubles are shown as integers");
		// The events are the first evaluation's OUTPUTS_CHANGED, the edit's INPUTS_CHANGED and the
		// second evaluation's OUTPUTS_CHANGED.
		assertEquals(List.of(ICalculatorModeEvaluator.EventType.OUTPUTS_CHANGED,
				ICalculatorModeEvaluator.EventType.INPUTS_CHANGED, ICalculatorModeEvaluator.EventType.OUTPUTS_CHANGED), events);
	}

	@Test
	void reportsInputAndScriptErrors() {
		ICalculatorModeEvaluator evaluator = evaluatorOf("baud = pclk / brr");
		// "5 +" is not a complete expression, so the input's own status fails and the overall
		// status becomes ERROR.
		evaluator.setValue(DIVIDER, "5 +");
		evaluator.evaluate();
		assertFalse(evaluator.getStatus(DIVIDER).isOK());
		assertEquals(IStatus.ERROR, evaluator.getStatus().getSeverity());

		// The script does not parse, and ratio is never assigned in any script here.
		ICalculatorModeEvaluator broken = evaluatorOf("baud = ;");
		broken.evaluate();
		assertEquals(IStatus.ERROR, broken.getStatus().getSeverity());
		assertEquals(IStatus.WARNING, broken.getStatus(RATIO).getSeverity(), "an output left unset has no value");
		assertEquals("null", broken.getOutputs().get(RATIO));
	}

	@Test
	void noModeGivesTheNullEvaluator() {
		// An empty provider list and a null mode yield the shared null evaluator.
		assertSame(NullCalculatorModeEvaluator.INSTANCE, new CalculatorModel(List.of()).createEvaluator(null));
	}
}
