/*
 * Stand-in for iText 5's com.itextpdf.text.BaseColor (iText is AGPL and not used): only the
 * colour the app uses. BLACK is OpenPDF's text colour when none is set, so FontFactory sets none
 * (OpenPDF's colours are java.awt.Color, which Android lacks).
 */
package com.itextpdf.text;

public class BaseColor {

    public static final BaseColor BLACK = new BaseColor();

    private BaseColor() {
    }
}
