/*
 * Checks two fixed-length identifiers, a 21-digit NIB and a 9-character NIF, first by structure
 * and then by a weighted check digit. Each validate method calls its private structure check,
 * which throws IllegalArgumentException on a bad length or character, then computes the check
 * digit and throws the matching exception on a mismatch. The isValid methods wrap these calls and
 * turn any IllegalArgumentException into false.
 */
package com.oblano.amabr.util;

public class Validations
{

    static final int C_NIB_LEN = 21;
    static final int C_NIF_LEN = 9;


    /**
     * A null argument fails at length() with a NullPointerException, which the catch below does
     * not cover.
     */
    public static boolean isValidNIB(final String nib)
    {
        boolean xResult = true;

        try
        {
            Validations.validateNIB(nib);
        }
        catch (IllegalArgumentException xE)
        {
            // IllegalNIBException is an IllegalArgumentException, so a failed check is caught here
            // too.
            xResult = false;
        }

        return xResult;
    }


    public static boolean isValidNIF(final String nif)
    {
        boolean xResult = true;

        try
        {
            Validations.validateNIF(nif);
        }
        catch (IllegalArgumentException xE)
        {
            xResult = false;
        }

        return xResult;
    }


    public static void validateNIB(final String nib) throws IllegalArgumentException, IllegalNIBException
    {
        // The structure check either returns true or throws, never returns false, so inside this
        // block the string is known to be 21 decimal digits.
        if (Validations.isNibStructured(nib))
        {
            boolean xIsValid = false;
            final int[] xaWeigths =
            { 73, 17, 89, 38, 62, 45, 53, 15, 50, 5, 49, 34, 81, 76, 27, 90, 9, 30, 3 };
            long xTotal = 0L;

            // Weighted sum of the first 19 digits; the last two digits hold the modulo 97 check digits
            for (int xIndex = 0; xIndex < xaWeigths.length; xIndex++)
            {
                // Each term is at most 9 times 90, so the sum of 19 terms stays far below the long
                // range.
                xTotal += Integer.parseInt(nib.substring(xIndex, xIndex + 1)) * xaWeigths[xIndex];
            }

            // A zero total, reached only when all 19 leading digits are zero, leaves xIsValid
            // false.
            if (xTotal > 0)
            {
                final int xRepresentedCheckDigit = Integer.parseInt(nib.substring(Validations.C_NIB_LEN - 2, Validations.C_NIB_LEN));
                // The result lies from 1 to 98; for a total of 200, 200 % 97 is 6, so the last two
                // digits must read 92.
                final int xCalculatedCheckDigit = 98 - (int) (xTotal % 97);

                xIsValid = xRepresentedCheckDigit == xCalculatedCheckDigit;
            }

            if (!xIsValid)
            {
                // There is an error in the check digits, so throw an exception
                throw new IllegalNIBException(nib);
            }
        }
    }


    public static void validateNIF(final String nif) throws IllegalArgumentException, IllegalNIFException
    {
        // A NIF starting with C passes the structure check but skips the check-digit test, so it
        // is accepted as it is.
        if (Validations.isNifStructured(nif) && !nif.startsWith("C"))
        {
            long xValue = 0L;
            final int xRepresentedCheckDigit = Integer.parseInt(nif.substring(Validations.C_NIF_LEN - 1, Validations.C_NIF_LEN));

            // Weighted sum of the first 8 digits; the last digit holds the modulo 11 check digit
            for (int xIndex = 0; xIndex < nif.length() - 1; xIndex++)
            {
                // Weights run from 2 for the first character up to 9 for the eighth; the first
                // character is a digit here because C was excluded above.
                xValue += Integer.parseInt(nif.substring(xIndex, xIndex + 1)) * (xIndex + 2);
            }

            // A remainder of 10 maps to 0; a sum of 43 gives 43 % 11 = 10, so the last digit must
            // be 0.
            final int xCalculatedCheckDigit = (int) (xValue % 11) % 10;

            if (xRepresentedCheckDigit != xCalculatedCheckDigit)
            {
                // There is an error in the check digit, so throw an exception
                throw new IllegalNIFException(nif);
            }
        }
    }


    private static boolean isNibStructured(final String nib) throws IllegalArgumentException
    {
        boolean xResult = false;
        final String C_ValidChars = "0123456789";

        if (nib.length() == Validations.C_NIB_LEN)
        {
            xResult = true;

            for (int xIndex = 0; xIndex < Validations.C_NIB_LEN; xIndex++)
            {
                // Each character is looked up on its own in the digit list, so signs, spaces and
                // letters all fail.
                if (C_ValidChars.indexOf(nib.substring(xIndex, xIndex + 1)) == -1)
                {
                    xResult = false;

                    throw new IllegalArgumentException("A NIB must be all digits");
                }
            }
        }
        else
        {
            throw new IllegalArgumentException("A NIB must be exacly " + Validations.C_NIB_LEN + " characters long.");
        }

        return xResult;
    }


    private static boolean isNifStructured(final String nif) throws IllegalArgumentException
    {
        boolean xResult = false;
        final String C_ValidFirstCharList = "123456789C";

        if (nif.length() == Validations.C_NIF_LEN)
        {
            final String xFirstChar = nif.substring(0, 1);

            if (C_ValidFirstCharList.indexOf(xFirstChar) != -1)
            {
                xResult = true;

                try
                {
                    // This parses the last eight characters only. Integer parsing also accepts a
                    // leading '+' or '-' sign, which is no digit.
                    if ("+-".indexOf(nif.charAt(1)) != -1) { throw new NumberFormatException(nif); }
                    // Only the parse's success matters and the Integer object is dropped; eight
                    // digits always fit an int, as 99999999 is below Integer.MAX_VALUE.
                    new Integer(nif.substring(1));
                }
                catch (NumberFormatException xE)
                {
                    xResult = false;

                    throw new IllegalArgumentException("A NIF must be all digits");
                }
            }
            else
            {
                throw new IllegalArgumentException("A NIF's first character cannot be '" + xFirstChar + "'.");
            }
        }
        else
        {
            throw new IllegalArgumentException("A NIF must be exacly " + Validations.C_NIF_LEN + " characters long.");
        }

        return xResult;
    }

}
