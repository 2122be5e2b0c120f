/*
 * Stand-in for iText 5's com.itextpdf.text.Image (iText is AGPL and not used): holds the
 * OpenPDF Image read from the bytes (PNG, JPEG, GIF, ... decoded by OpenPDF itself, no AWT),
 * which Document.add writes.
 */
package com.itextpdf.text;

import java.io.IOException;

public class Image implements Element {

    private final com.lowagie.text.Image image;

    private Image(com.lowagie.text.Image image) {
        this.image = image;
    }

    public static Image getInstance(byte[] imgb) throws DocumentException, IOException {
        try {
            return new Image(com.lowagie.text.Image.getInstance(imgb));
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }

    public void scaleToFit(float fitWidth, float fitHeight) {
        image.scaleToFit(fitWidth, fitHeight);
    }

    public void setAbsolutePosition(float absoluteX, float absoluteY) {
        image.setAbsolutePosition(absoluteX, absoluteY);
    }

    @Override
    public com.lowagie.text.Element toOpenPdf() {
        return image;
    }
}
