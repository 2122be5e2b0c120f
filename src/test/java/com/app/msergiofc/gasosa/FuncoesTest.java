/*
 * Checks Funcoes' number parsing, date conversion between dd/MM/yyyy and yyyy-MM-dd, and cutting
 * text from either end, including inputs that fall back to the default.
 */
package com.app.msergiofc.gasosa;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Funcoes' number, date and text conversions. */
public class FuncoesTest extends AppTestBase {

    @Test
    public void numberDateAndTextConversions() {
        assertEquals(3.5, Funcoes.strToDouble("3,5", -1), 1e-9);
        assertEquals(3.5, Funcoes.strToDouble("3.5", -1), 1e-9);
        // Dot then comma reads as thousands and decimal marks: 1.234,56 gives 1234.56; two dots
        // with no comma fall back to the default.
        assertEquals(1234.56, Funcoes.strToDouble("1.234,56", -1), 1e-9);
        assertEquals(-1, Funcoes.strToDouble("abc", -1), 1e-9);
        assertEquals(-1, Funcoes.strToDouble("1.234.567", -1), 1e-9);

        assertEquals(12, Funcoes.strToInt("12", 0));
        assertEquals(7, Funcoes.strToInt("1.5", 7));
        assertEquals(7, Funcoes.strToInt(null, 7));

        Funcoes f = new Funcoes();
        // Day and month need no leading zero and a two-digit year becomes 20yy: 5/3/24 gives
        // 2024-03-05.
        assertEquals("2024-03-05", f.DataYYYMMMDD("5/3/24"));
        assertEquals("2023-12-15", f.DataYYYMMMDD("15/12/2023"));
        assertEquals("05/03/2024", f.DataDDMMYYY("24-3-5"));
        assertEquals("15/12/2023", f.DataDDMMYYY("2023-12-15"));

        assertEquals("bc", f.Right("abc", 2));
        // Zero or negative counts give an empty string, and counts past the length give the whole
        // text.
        assertEquals("", f.Right("abc", 0));
        assertEquals("abc", f.Right("abc", 5));
        assertEquals("ab", f.Left("abc", 2));
        assertEquals("", f.Left("abc", -1));
        assertEquals("abc", f.Left("abc", 9));
    }
}
