package com.norderix.invoicemakerapplication.pdfwriter;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.DeflaterOutputStream;

/**
 * Writes one A4 page (595 x 842 points, y grows upward) as a PDF: text in the standard fonts,
 * lines, rectangles and images. asString() returns the whole file with one character per byte, so
 * callers write it as ISO-8859-1.
 */
public class PDFWriter {

    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

    private final StringBuilder content = new StringBuilder();
    /** Font dictionaries in the order they were first set; font i is named /F(i+1). */
    private final List<String> fonts = new ArrayList<>();
    /** Image XObjects; image i is named /Im(i+1). */
    private final List<String> images = new ArrayList<>();
    private int font = -1;

    public void setFont(String subtype, String baseFont) {
        String dictionary = "<< /Type /Font /Subtype /" + subtype + " /BaseFont /" + baseFont
                + " /Encoding /WinAnsiEncoding >>";
        font = fonts.indexOf(dictionary);
        if (font < 0) {
            fonts.add(dictionary);
            font = fonts.size() - 1;
        }
    }

    public void addText(int x, int y, int size, String text) {
        if (font < 0) {
            setFont("Type1", "Times-Roman");
        }
        content.append("BT /F").append(font + 1).append(' ').append(size).append(" Tf ")
                .append(x).append(' ').append(y).append(" Td (").append(escape(text)).append(") Tj ET\n");
    }

    public void addLine(int x1, int y1, int x2, int y2) {
        content.append(x1).append(' ').append(y1).append(" m ").append(x2).append(' ').append(y2).append(" l S\n");
    }

    public void addRectangle(int x, int y, int width, int height) {
        content.append(x).append(' ').append(y).append(' ').append(width).append(' ').append(height).append(" re S\n");
    }

    /**
     * Draws the bitmap as large as fits in the box whose lower left corner is (x, y), keeping its
     * proportions. Transparent pixels come out white.
     */
    public void addImageKeepRatio(int x, int y, int width, int height, Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DeflaterOutputStream rgb = new DeflaterOutputStream(bytes);
        try {
            for (int pixel : pixels) {
                int alpha = Color.alpha(pixel);
                rgb.write(255 - (255 - Color.red(pixel)) * alpha / 255);
                rgb.write(255 - (255 - Color.green(pixel)) * alpha / 255);
                rgb.write(255 - (255 - Color.blue(pixel)) * alpha / 255);
            }
            rgb.close();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        String data = new String(bytes.toByteArray(), LATIN1);
        images.add("<< /Type /XObject /Subtype /Image /Width " + w + " /Height " + h
                + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length " + data.length()
                + " >>\nstream\n" + data + "\nendstream");

        float scale = Math.min((float) width / w, (float) height / h);
        content.append("q ").append(w * scale).append(" 0 0 ").append(h * scale).append(' ')
                .append(x).append(' ').append(y).append(" cm /Im").append(images.size()).append(" Do Q\n");
    }

    public String asString() {
        // Objects: 1 catalog, 2 page tree, 3 page, 4 contents, then the fonts and the images.
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
        StringBuilder resources = new StringBuilder("<< /Font <<");
        for (int i = 0; i < fonts.size(); i++) {
            resources.append(" /F").append(i + 1).append(' ').append(5 + i).append(" 0 R");
        }
        resources.append(" >> /XObject <<");
        for (int i = 0; i < images.size(); i++) {
            resources.append(" /Im").append(i + 1).append(' ').append(5 + fonts.size() + i).append(" 0 R");
        }
        resources.append(" >> >>");
        objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources " + resources + " /Contents 4 0 R >>");
        objects.add("<< /Length " + content.length() + " >>\nstream\n" + content + "endstream");
        objects.addAll(fonts);
        objects.addAll(images);

        StringBuilder pdf = new StringBuilder("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.size(); i++) {
            xref.append(String.format(Locale.US, "%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int start = pdf.length();
        return pdf.append(xref).append("trailer\n<< /Size ").append(objects.size() + 1)
                .append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n").toString();
    }

    /**
     * Escapes the characters that end or break a PDF string. Characters that ISO-8859-1 lacks
     * become '?' here, so every character stays one byte and the offsets hold.
     */
    private static String escape(String text) {
        StringBuilder escaped = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') {
                escaped.append('\\');
            }
            escaped.append(c > 255 ? '?' : c);
        }
        return escaped.toString();
    }
}
