/*
 * Orders FunctionStackSizeData by size, then by function name ignoring case, then by object file
 * name ignoring case. When descending is set, the whole result is negated. In ascending order a
 * null entry sorts before a non-null one, and at each name level a null name sorts before a
 * non-null one.
 */
package com.velrator.tools.optimizationassistant.models;

import java.util.Comparator;

public class FunctionStackSizeComparator implements Comparator<FunctionStackSizeData>
{
    private boolean descending;
    
    public FunctionStackSizeComparator(boolean descending)
    {
        this.descending = descending;
    }

    /* (non Java-Doc)
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    @Override
    public int compare(FunctionStackSizeData left, FunctionStackSizeData right)
    {
        int returnValue = 0;
        
        if((left == null) && (right == null))
        {
            returnValue = 0;
        }
        else if(right == null)
        {
            returnValue = 1;
        }
        else if(left == null)
        {
            returnValue = -1;
        }
        else
        {
            // The long difference is clamped to -1, 0 or 1 before the cast. For example,
            // 5000000000 minus 0 gives 1 instead of a truncated int.
            long size = left.getSize() - right.getSize();
            if(size < -1)
            {
                size = -1;
            }
            else if(size > 1)
            {
                size = 1;
            }
            returnValue = (int) size;
            
            // The name tie-break runs only when the sizes are equal.
            if(returnValue == 0)
            {
                if( (left.getName() == null) && (right.getName() == null) )
                {
                    returnValue = 0;
                }
                else if(right.getName() == null)
                {
                    returnValue = 1;
                }
                else if(left.getName() != null)
                {
                    returnValue = left.getName().compareToIgnoreCase(right.getName());
                }
                else
                {
                    returnValue = -1;
                }
            }
            
            // The object file tie-break is reached only when both size and name compare equal, so
            // "Foo" and "foo" fall through to it.
            if(returnValue == 0)
            {
                if( (left.getObjFileName() == null) && (right.getObjFileName() == null) )
                {
                    returnValue = 0;
                }
                else if(right.getObjFileName() == null)
                {
                    returnValue = 1;
                }
                else if(left.getObjFileName() != null)
                {
                    returnValue = left.getObjFileName().compareToIgnoreCase(right.getObjFileName());
                }
                else
                {
                    returnValue = -1;
                }
            }
        }
        
        // Negation also flips the null ordering, so null entries and null names come last when
        // descending.
        if(descending)
        {
            returnValue = -returnValue;
        }
        
        return returnValue;
    }
}
