/*
 * Stand-in for a host part Robolectric lacks (a Robolectric shadow): android.graphics.pdf.PdfDocument,
 * whose pages a device draws through native code. Here each page is a canvas backed by a bitmap of the
 * page's size; the text drawn on it is recorded with its position and size instead of being painted.
 * writeTo writes a real PDF with OpenPDF: per page the bitmap as the page image and the recorded text as
 * PDF text on top of it. Every test run loads it through src/test/resources/robolectric.properties.
 */
package com.obbetia.connect.healthmanager.hostshadows;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    private final List<PageCanvas> finishedPages = new ArrayList<>();
    private final List<PdfDocument.PageInfo> pageInfos = new ArrayList<>();
    private PdfDocument.Page currentPage;
    private PageCanvas currentCanvas;
    private boolean closed;

    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        throwIfClosed();
        if (currentPage != null) {
            throw new IllegalStateException("Previous page not finished!");
        }
        if (pageInfo == null) {
            throw new IllegalArgumentException("page cannot be null");
        }
        currentCanvas = new PageCanvas(pageInfo);
        currentPage = ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, currentCanvas), ClassParameter.from(PdfDocument.PageInfo.class, pageInfo));
        return currentPage;
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        throwIfClosed();
        if (page == null) {
            throw new IllegalArgumentException("page cannot be null");
        }
        if (page != currentPage) {
            throw new IllegalStateException("invalid page");
        }
        if (page.getCanvas() == null) {
            throw new IllegalStateException("page already finished");
        }
        pageInfos.add(page.getInfo());
        finishedPages.add(currentCanvas);
        ReflectionHelpers.setField(page, "mCanvas", null);
        currentPage = null;
        currentCanvas = null;
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        throwIfClosed();
        if (currentPage != null) {
            throw new IllegalStateException("Current page not finished!");
        }
        if (out == null) {
            throw new IllegalArgumentException("out cannot be null!");
        }
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, out);
        writer.setCloseStream(false);
        // Every recorded text is set in the standard, not embedded Helvetica font with CP1252
        // encoding, whatever typeface its paint held; a device PDF keeps the paint's own font.
        BaseFont font = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, BaseFont.NOT_EMBEDDED);
        for (PageCanvas page : finishedPages) {
            document.setPageSize(new Rectangle(page.width, page.height));
            if (document.isOpen()) {
                document.newPage();
            } else {
                document.open();
            }
            PdfContentByte content = writer.getDirectContent();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            page.bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            Image image = Image.getInstance(png.toByteArray());
            image.scaleAbsolute(page.width, page.height);
            image.setAbsolutePosition(0, 0);
            content.addImage(image);
            content.beginText();
            for (DrawnText text : page.texts) {
                content.setFontAndSize(font, text.size);
                // Only red, green and blue are passed on and the alpha of the paint colour is
                // dropped, so translucent text comes out opaque, unlike on a device.
                content.setRGBColorFill(Color.red(text.color), Color.green(text.color), Color.blue(text.color));
                // Canvas y grows downward and PDF y upward, so y is flipped against the page
                // height; the rotation is always 0, so text drawn on a rotated canvas comes out
                // level here.
                content.showTextAligned(text.align, text.text, text.x, page.height - text.y, 0);
            }
            content.endText();
        }
        document.close();
    }

    @Implementation
    protected List<PdfDocument.PageInfo> getPages() {
        return new ArrayList<>(pageInfos);
    }

    @Implementation
    protected void close() {
        if (currentPage != null) {
            throw new IllegalStateException("Current page not finished!");
        }
        closed = true;
    }

    private void throwIfClosed() {
        if (closed) {
            throw new IllegalStateException("document is closed!");
        }
    }

    /** One drawText call: page position after the canvas transform, size, colour and alignment. */
    private static final class DrawnText {
        final String text;
        final float x;
        final float y;
        final float size;
        final int color;
        final int align;

        DrawnText(String text, float x, float y, float size, int color, int align) {
            this.text = text;
            this.x = x;
            this.y = y;
            this.size = size;
            this.color = color;
            this.align = align;
        }
    }

    /** A page: drawings go to its bitmap, text goes to the list written as PDF text. */
    private static final class PageCanvas extends Canvas {
        final Bitmap bitmap;
        final int width;
        final int height;
        final List<DrawnText> texts = new ArrayList<>();

        PageCanvas(PdfDocument.PageInfo pageInfo) {
            this(Bitmap.createBitmap(pageInfo.getPageWidth(), pageInfo.getPageHeight(), Bitmap.Config.ARGB_8888), pageInfo);
        }

        private PageCanvas(Bitmap bitmap, PdfDocument.PageInfo pageInfo) {
            super(bitmap);
            this.bitmap = bitmap;
            this.width = pageInfo.getPageWidth();
            this.height = pageInfo.getPageHeight();
            bitmap.eraseColor(Color.WHITE);
            if (pageInfo.getContentRect() != null) {
                clipRect(pageInfo.getContentRect());
                translate(pageInfo.getContentRect().left, pageInfo.getContentRect().top);
            }
        }

        /**
         * The content-rect clip reaches only the bitmap: recorded text is kept even where it falls
         * outside the clip, while a device canvas clips it.
         */
        private void record(CharSequence text, float x, float y, Paint paint, boolean aligned) {
            if (text.toString().trim().isEmpty()) {
                return;
            }
            float[] point = {x, y};
            Matrix matrix = getMatrix();
            matrix.mapPoints(point);
            int align = PdfContentByte.ALIGN_LEFT;
            if (aligned && paint.getTextAlign() == Paint.Align.CENTER) {
                align = PdfContentByte.ALIGN_CENTER;
            } else if (aligned && paint.getTextAlign() == Paint.Align.RIGHT) {
                align = PdfContentByte.ALIGN_RIGHT;
            }
            // The text size is mapped through the canvas matrix as a radius, so only a uniform
            // scale gives the exact drawn size; any skew or stretch of the glyphs is lost.
            texts.add(new DrawnText(text.toString(), point[0], point[1], matrix.mapRadius(paint.getTextSize()), paint.getColor(), align));
        }

        @Override
        public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
            record(new String(text, index, count), x, y, paint, true);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            record(text, x, y, paint, true);
        }

        @Override
        public void drawText(String text, int start, int end, float x, float y, Paint paint) {
            record(text.substring(start, end), x, y, paint, true);
        }

        @Override
        public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
            record(text.subSequence(start, end), x, y, paint, true);
        }

        @Override
        public void drawTextRun(char[] text, int index, int count, int contextIndex, int contextCount,
                                float x, float y, boolean isRtl, Paint paint) {
            record(new String(text, index, count), x, y, paint, false);
        }

        @Override
        public void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd,
                                float x, float y, boolean isRtl, Paint paint) {
            record(text.subSequence(start, end), x, y, paint, false);
        }
    }
}
