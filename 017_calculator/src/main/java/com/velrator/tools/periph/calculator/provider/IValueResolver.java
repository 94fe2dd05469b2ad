package com.velrator.tools.periph.calculator.provider;

import java.util.function.UnaryOperator;

/**
 * Resolves values for input or output variables.
 */
@FunctionalInterface
public interface IValueResolver extends UnaryOperator<String> {

    /**
     * Get the identity value resolver.
     *
     * @return The identity value resolver.
     */
    static IValueResolver identity() {
        // Returns its argument unchanged, null included, so resolving has no effect.
        return v -> v;
    }

}
