/*
 * Comparator for sorting measurement nodes, with the direction fixed at construction.
 */
package com.velrator.tools.optimizationassistant.models;

import java.util.Comparator;

/**
 * Orders time measurement nodes by execution time, then by function name ignoring case. In
 * ascending order a null node or name sorts first; descending reverses every result.
 */
public class TimeMeasurementDataNodeComparator implements Comparator<TimeMeasurementDataNode>
{
    private boolean descending;

    public TimeMeasurementDataNodeComparator(boolean descending)
    {
        this.descending = descending;
    }

    @Override
    public int compare(TimeMeasurementDataNode left, TimeMeasurementDataNode right)
    {
        int returnValue;
        if(left == null || right == null)
        {
            // A non-null value counts as 1 and null as 0, so null sorts before non-null and two
            // nulls are equal, e.g. null against a node gives 0 - 1 = -1.
            returnValue = (left == null ? 0 : 1) - (right == null ? 0 : 1);
        }
        else
        {
            returnValue = Long.compare(left.getExecutionTime(), right.getExecutionTime());
            if(returnValue == 0)
            {
                String l = left.getFunctionName();
                String r = right.getFunctionName();
                if(l == null || r == null)
                {
                    returnValue = (l == null ? 0 : 1) - (r == null ? 0 : 1);
                }
                else
                {
                    returnValue = l.compareToIgnoreCase(r);
                }
            }
        }
        // Negating flips every result, nulls included, so a descending sort puts nulls last. The
        // results are -1, 0, 1 or small compareToIgnoreCase differences, so negating them cannot
        // overflow.
        return descending ? -returnValue : returnValue;
    }
}
