/*
 * Captures an alt's normalised name and its signals. Input/output processing is forwarded only to
 * the first signal whose usage type is INPUT_OUTPUT. Later signals of that type are ignored, and
 * nothing happens when there is none.
 */
package com.velrator.tools.pinconfigurator.model.internal.yml;

import java.util.LinkedList;
import java.util.List;

/**
 * Signal Configuration
 *
 */
public class SignalConfiguration {

    private String name;
    private List<Signal> signals;

    public SignalConfiguration(AltYaml altYaml) {
        name = YamlUtils.refactorKey(altYaml.getName());
        // The list is stored as returned by the alt, without a copy here, unlike in Signal's
        // constructor.
        signals = altYaml.getSignals();
    }

    public String getName() {
        return name;
    }

    public List<Signal> getSignals() {
        return new LinkedList<>(signals);
    }

    public void handleInputOutputSignal(AltYaml operationModeAlt, PinYaml pinYaml ) {
        signals.stream()
            .filter(signal -> signal.getUsageType().equals(Signal.UsageType.INPUT_OUTPUT))
            .findFirst()
            .ifPresent(matchedSignal -> matchedSignal.processInputOutput(operationModeAlt, pinYaml));
    }
}
