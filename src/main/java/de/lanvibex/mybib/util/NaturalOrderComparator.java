package de.lanvibex.mybib.util;

/**
 * Natural order of strings: runs of digits compare by their numeric value ("file9" before
 * "file10"), everything else character by character.
 */
public class NaturalOrderComparator
{
    /**
     * Compares two strings in natural order.
     * 
     * @return negative, zero or positive as a sorts before, with or after b
     */
    public static int compareNatural(String a, String b)
    {
        int i = 0;
        int j = 0;
        while (i < a.length() && j < b.length())
        {
            char ca = a.charAt(i);
            char cb = b.charAt(j);
            if (Character.isDigit(ca) && Character.isDigit(cb))
            {
                // skip leading zeros, then the longer number is the greater one
                int startA = i;
                int startB = j;
                while (startA < a.length() - 1 && a.charAt(startA) == '0' && Character.isDigit(a.charAt(startA + 1))) startA++;
                while (startB < b.length() - 1 && b.charAt(startB) == '0' && Character.isDigit(b.charAt(startB + 1))) startB++;
                int endA = startA;
                int endB = startB;
                while (endA < a.length() && Character.isDigit(a.charAt(endA))) endA++;
                while (endB < b.length() && Character.isDigit(b.charAt(endB))) endB++;
                int lengthA = endA - startA;
                int lengthB = endB - startB;
                if (lengthA != lengthB)
                {
                    return lengthA - lengthB;
                }
                for (int k = 0; k < lengthA; k++)
                {
                    int cmp = a.charAt(startA + k) - b.charAt(startB + k);
                    if (cmp != 0)
                    {
                        return cmp;
                    }
                }
                i = endA;
                j = endB;
            }
            else
            {
                if (ca != cb)
                {
                    return ca - cb;
                }
                i++;
                j++;
            }
        }
        return (a.length() - i) - (b.length() - j);
    }
}
