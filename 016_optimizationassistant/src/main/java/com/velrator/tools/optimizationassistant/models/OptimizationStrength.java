/*
 * Three strength levels, with ordinals 0 to 2 in the listed order.
 */
package com.velrator.tools.optimizationassistant.models;

public enum OptimizationStrength
{
    VeryStrong,
    Strong,
    SlightlyStrong;
}
