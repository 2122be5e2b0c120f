/*
 * Stand-in for iText 5's com.itextpdf.text.Rectangle (iText is AGPL and not used): an
 * OpenPDF Rectangle, so the border constants (TOP, BOTTOM, ...) are OpenPDF's and a page size
 * can be handed to OpenPDF's Document as it is.
 */
package com.itextpdf.text;

public class Rectangle extends com.lowagie.text.Rectangle {

    Rectangle(com.lowagie.text.Rectangle rectangle) {
        super(rectangle);
    }
}
