/*
 * Pairs a name with an OptimizationPattern, as OptimizeSettings.addPattern stores them; neither
 * field changes after construction.
 */
package com.velrator.tools.optimizationassistant.models;

public class PatternListItem
{
    private String name;
    private OptimizationPattern pattern;

    public PatternListItem(String name, OptimizationPattern pattern)
    {
        this.name = name;
        this.pattern = pattern;
    }
    
    public String getName()
    {
        return this.name;
    }
    
    public OptimizationPattern getPattern()
    {
        return this.pattern;
    }
}
