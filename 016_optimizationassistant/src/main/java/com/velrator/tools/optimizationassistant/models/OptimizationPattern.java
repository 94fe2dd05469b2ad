/*
 * Describes an optimization pattern by its kind, its strength and a suffix. The suffix is appended
 * to a source configuration name to form the default name of a derived configuration. Static
 * helpers filter a pattern list by kind and translate between a kind and its display name; "Code
 * size" and "Speed" are the only names getKind accepts.
 */
package com.velrator.tools.optimizationassistant.models;

import java.util.ArrayList;
import java.util.List;

public class OptimizationPattern
{
    private static final String NameKindCodeSize = "Code size";
    private static final String NameKindSpeed = "Speed";
    private String defaultSuffix;
    private OptimizationPatternKind kind;
    private OptimizationStrength strength;
    
    /**
     * Returns list of OptimizationPattern which has kind value.
     * @param patterns
     * @param kind
     * @return
     */
    public static List<OptimizationPattern> getPatterns(List<OptimizationPattern> patterns, OptimizationPatternKind kind)
    {
        List<OptimizationPattern> list = new ArrayList<>();
        
        // The input list must be non-null, since the for-each loop dereferences it. Matches keep
        // their input order in a new list, and a null element in the list would throw at getKind.
        for(OptimizationPattern p : patterns)
        {
            if(p.getKind() == kind)
            {
                list.add(p);
            }
        }
        
        return list;
    }
    
    public static String getOptimizationPatternKindName(OptimizationPatternKind kind)
    {
        String name = null;
        
        // Switching on a null kind throws NullPointerException; the default branch leaves the name
        // null.
        switch(kind)
        {
        case CodeSize:
            name = NameKindCodeSize;
            break;
        case Speed:
            name = NameKindSpeed;
            break;
            default:
                break;
        }
        
        return name;
    }
    
    public static OptimizationPatternKind getKind(String kindName)
    {
        // The initial value is always replaced or abandoned by the exception. Matching is exact
        // and case-sensitive, so "speed" or null throws IllegalArgumentException.
        OptimizationPatternKind kind = OptimizationPatternKind.CodeSize;
        
        if(NameKindCodeSize.equals(kindName))
        {
            kind = OptimizationPatternKind.CodeSize;
        }
        else if(NameKindSpeed.equals(kindName))
        {
            kind = OptimizationPatternKind.Speed;
        }
        else
        {
            throw new IllegalArgumentException("illegal kindName");
        }
        
        return kind;
    }

    public OptimizationPattern(String defaultSuffix, OptimizationPatternKind kind, OptimizationStrength strength)
    {
        this.defaultSuffix = defaultSuffix;
        this.kind = kind;
        this.strength = strength;
    }
    
    public String getDefaultName(String sourceConfigName)
    {
        // For example, source "Debug" with suffix "_Size" gives "Debug_Size". Plain string
        // concatenation turns a null on either side into the text "null".
        return sourceConfigName + defaultSuffix;
    }

    /**
     * @return the kind
     */
    public OptimizationPatternKind getKind()
    {
        return kind;
    }

    /**
     * @return the strength
     */
    public OptimizationStrength getStrength()
    {
        return strength;
    }
}
