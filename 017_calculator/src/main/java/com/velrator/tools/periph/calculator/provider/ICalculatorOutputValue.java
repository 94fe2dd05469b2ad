package com.velrator.tools.periph.calculator.provider;

/**
 * Represents a calculator output value.
 */
public interface ICalculatorOutputValue extends ICalculatorValue {

}
