/*
 * Checks that Format.print picks its behaviour from the value's type. Strings and TextValue fill a
 * # mask character by character, numbers and DecimalValue follow a number pattern, and dates
 * follow a date pattern.
 */
package argo.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import argo.common.data.value.DecimalValue;
import argo.common.data.value.TextValue;

import java.math.BigDecimal;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class FormatTest {

    @Test
    void printAppliesMasksNumberAndDatePatterns() {
        assertEquals("010-1234-5678", new Format("01012345678").print("###-####-####"));
        // Output stops when the digits run out: five digits fill "###-##" and the rest of the mask
        // is dropped.
        assertEquals("123-45", new Format("12345").print("###-####-####"));
        assertEquals("AB-12", new Format(new TextValue("AB12")).print("##-##"));
        assertEquals("1,234,567", new Format(1234567).print("#,###"));
        assertEquals("3.14", new Format(new BigDecimal("3.14159")).print("0.00"));
        assertEquals("9,876", new Format(new DecimalValue(9876)).print("#,###"));
        assertEquals("2026-12-18", new Format(new GregorianCalendar(2026, 11, 18).getTime()).print("yyyy-MM-dd"));
        // A null pattern returns the value unchanged.
        assertEquals("plain", new Format("plain").print(null));
        assertEquals("", new Format(null).print("###"));
        assertEquals("", new Format(null).print());
        // With a null value, the second argument is what gets formatted, so 0 through "#,##0"
        // gives "0".
        assertEquals("0", new Format(null).print("#,##0", 0));
    }
}
