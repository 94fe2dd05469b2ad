/*
 * Lists the two goals an optimization pattern can target.
 */
package com.velrator.tools.optimizationassistant.models;

public enum OptimizationPatternKind
{
    CodeSize,
    Speed;
}
