package com.velrator.tools.pinconfigurator.util;

import com.velrator.tools.pinconfigurator.api.PinNameComparator;
import com.velrator.tools.pinconfigurator.international.Messages;

/**
 * Each method returns a comparator-style sign; only some of them take the sort direction into
 * account.
 */
public class PinComparator
{

    /*
     * Order of pin list table.
     */
    public static final int ASC = 1;

    public static final int NONE = 0;

    public static final int DESC = -1;

    /**
     * Compared with each trimmed value, so this localized text marks an unassigned row.
     */
    public static final String NOTASSIGNED = Messages.pinAllocator_NotAssigned;

    private PinComparator()
    {
    }

    /*
     * A comparator used for ordered-by-"Pin Other" feature in the table of pin
     * list. Compare by two integer*, where the assumption is made that the case
     * of both pin other name being the same integer* has already been dealt
     * with. Use lexicographical-based comparing modus.
     */
    public static int comparePinOther(String memberX, String memberY, int direction)
    {
        int ret = 0;

        memberX = memberX.trim();
        memberY = memberY.trim();

        if (memberX.equals(NOTASSIGNED) && memberY.equals(NOTASSIGNED))
        {
            ret = 0;
        }
        else if (memberX.equals(NOTASSIGNED) && !memberY.equals(NOTASSIGNED))
        {
            if (direction == ASC)
            {
                ret = 1;
            }
            else
            {
                ret = -1;
            }
        }
        else if (!memberX.equals(NOTASSIGNED) && memberY.equals(NOTASSIGNED))
        {
            if (direction == ASC)
            {
                ret = -1;
            }
            else
            {
                ret = 1;
            }
        }
        else
        {
            // Empty values sort before non-empty ones whatever the direction.
            if (memberX.length() == 0 && memberY.length() == 0)
            {
                ret = 0;
            }
            else if (memberX.length() == 0 && memberY.length() != 0)
            {
                ret = -1;
            }
            else if (memberX.length() != 0 && memberY.length() == 0)
            {
                ret = 1;
            }
            else
            {
                ret = PinNameComparator.compareLetterNumber(memberX, memberY);
            }
        }

        return ret;
    }

    /*
     * A comparator used for ordered-by-"Pin Number" feature in the table of pin
     * list. Compare by two integer*, where the assumption is made that the case
     * of both pin numbers being the same integer* has already been dealt with.
     * Use lexicographical-based comparing modus.
     */
    public static int comparePinNumber(String memberXInput, String memberYInput, int direction)
    {
        int ret;
        String memberX = memberXInput.trim();
        String memberY = memberYInput.trim();

        if (memberX.equals(NOTASSIGNED) && memberY.equals(NOTASSIGNED))
        {
            ret = 0;
        }
        else if (!memberY.equals(NOTASSIGNED) && memberX.equals(NOTASSIGNED))
        {
            if (direction == ASC)
            {
                ret = 1;
            }
            else
            {
                ret = -1;
            }
        }
        else if (memberY.equals(NOTASSIGNED))
        {
            if (direction == ASC)
            {
                ret = -1;
            }
            else
            {
                ret = 1;
            }
        }
        else
        {
            if (memberX.length() == 0 && memberY.length() == 0)
            {
                ret = 0;
            }
            else if (memberX.length() == 0 && memberY.length() != 0)
            {
                ret = -1;
            }
            else if (memberX.length() != 0 && memberY.length() == 0)
            {
                ret = 1;
            }
            else
            {
                ret = PinNameComparator.compareLetterNumber2(memberX, memberY);
            }
        }

        return ret;

    }

    /*
     * A comparator used for ordered-by-"Pin Direction" feature in the table of
     * pin list. Compare by using lexicographical-based comparing modus.
     */
    public static int comparePinDirection(String memberX, String memberY)
    {
        // replace the string so that it is "correctly" sorted (for ASC).
        // "-" should come before "PinAllocator_None"
        // "PinAllocator_None" should be deem to contain yet another character
        // bigger than any others.
        String none = Messages.PinAllocator_None;
        String dash = "-"; //$NON-NLS-1$
        String mapForDash = "X"; //$NON-NLS-1$
        String mapForNone = "Y"; //$NON-NLS-1$

        if (memberX.equals(dash))
        {
            memberX = mapForDash;
        }
        else if (memberX.equals(none))
        {
            memberX = mapForNone;
        }

        if (memberY.equals(dash))
        {
            memberY = mapForDash;
        }
        else if (memberY.equals(none))
        {
            memberY = mapForNone;
        }

        return memberX.compareTo(memberY);

    }

    /*
     * A comparator used for ordered-by-"Remarks" feature in the table of pin
     * list. Compare by using lexicographical-based comparing modus.
     */
    public static int comparePinRemarks(String memberX, String memberY, int direction)
    {
        int ret = 0;
        String none = "";

        if (memberX.equals(none) && !memberY.equals(none))
        {
            if (direction == ASC)
            {
                ret = 1;
            }
            else
            {
                ret = -1;
            }
        }
        else if (!memberX.equals(none) && memberY.equals(none))
        {
            if (direction == ASC)
            {
                ret = -1;
            }
            else
            {
                ret = 1;
            }
        }
        else if (memberX.equals(none) && memberY.equals(none))
        {
            ret = 0;
        }
        else
        {
            return memberX.compareTo(memberY);
        }

        return ret;

    }

    /**
     * A null cell is treated as an empty string. The header is matched with contains, in this
     * order, so a header holding several labels uses the first branch that matches.
     */
    public static int columnCompare(String columnHeader, String e1, String e2, int direction)
    {
        if (e1 == null)
        {
            e1 = "";
        }
        if (e2 == null)
        {
            e2 = "";
        }

        int result = 0;
        // Unsorted columns fall back to plain string order.
        if (direction == PinComparator.NONE)
        {
            // default
            result = e1.compareTo(e2);
        }
        else if (columnHeader.contains(com.velrator.tools.pinconfigurator.ui.international.Messages.Pins_PinFunction)
                || columnHeader.contains(com.velrator.tools.pinconfigurator.ui.international.Messages.Pins_PinName))
        {
            // Pin Function
            result = com.velrator.tools.pinconfigurator.util.PinComparator.comparePinOther(e1, e2, direction);
        }
        else if (columnHeader.contains(com.velrator.tools.pinconfigurator.ui.international.Messages.Pins_PinNumber))
        {
            // Pin Number
            result = com.velrator.tools.pinconfigurator.util.PinComparator.comparePinNumber(e1, e2, direction);
        }
        else if (columnHeader.contains(com.velrator.tools.pinconfigurator.ui.international.Messages.Pins_PinDirection))
        {
            // Direction
            result = com.velrator.tools.pinconfigurator.util.PinComparator.comparePinDirection(e1, e2);
        }
        else if (columnHeader.contains(com.velrator.tools.pinconfigurator.ui.international.Messages.Pins_Remarks))
        {
            // Remarks
            result = com.velrator.tools.pinconfigurator.util.PinComparator.comparePinRemarks(e1, e2, direction);
        }
        else
        {
            // default
            result = e1.compareTo(e2);
        }
        return result;
    }
}
