/*
 * Builds a multi-page PDF file on Android by drawing paragraphs, blank space, divider lines and
 * bordered tables of text or bitmap cells at a moving cursor. Pages are opened and closed on the
 * inner document field. The cursor is currentPageXCoordinate and currentPageYCoordinate, and
 * checkAndNewPage moves it to a fresh page whenever content would pass the bottom limit. Tables
 * are measured one row at a time. Their borders and fills are drawn as they go, while cell
 * contents are drawn in batches for each page. createPdfPage must run before any drawing, and
 * finishAllPageWork must be the last call, since it writes the file and closes the document.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfDocument;
import android.os.Environment;
import android.text.Layout.Alignment;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Custom PDFDocument implementation using native PDF Android APIs-
 * Additional feature added like drawing table and shape in PDF page
 */

public class PDFDocument extends PdfDocument {
    /**
     * Size of an A4 sheet in PDF points (1/72 inch), with 36-point margins on each side from the
     * two-argument PDFRect constructor.
     */
    public static final PDFRect PDF_A4 = new PDFRect(595, 842);
    private final String TAG = "PDFDocument";
    private final Logger log = LoggerFactory.getLogger(PDFDocument.class);
    /**
     * These lists run in parallel: entry i of pageInfos describes entry i of pages, and
     * currentPageIndex points at the open page in both.
     */
    ArrayList<PdfDocument.PageInfo> pageInfos;
    /**
     * Only the width and height are used: they become the size of each PageInfo and the bottom
     * limit in checkAndNewPage.
     */
    Rect pdfPage;
    ArrayList<Page> pages;
    /**
     * Holds -1 until the first page exists, so finishCurrentPageWork has nothing to finish on the
     * first createPage.
     */
    int currentPageIndex;
    /**
     * Every page is started, finished and written through this object, not through the inherited
     * PdfDocument state.
     */
    PdfDocument document;

    // page Constraint
    float marginX = 0;
    /**
     * Set through setMargin; marginY also moves the bottom limit in checkAndNewPage up by the same
     * amount.
     */
    float marginY = 0;

    // header
    private int pageNoForHeader = 0;
    /**
     * Destination of writeAndCloseDocument, chosen in createPdfPage.
     */
    private File pdfFile;

    // Generic PDF
    float currentPageXCoordinate;
    /**
     * Drawing cursor: x is the left edge used by paragraphs and tables, and y is the next vertical
     * position on the current page.
     */
    float currentPageYCoordinate;

    // Paragraph
    private static int paragraphTextSize;
    private Typeface typefaceParagraphTextNormal;
    private Typeface typefaceParagraphTextBold;

    // Table
    private float tableWidth = 0;
    private int tableColor = Color.TRANSPARENT;
    private float[] columnWidth;
    private boolean isBorder;
    private int marginCell = 4;
    private int marginCellForMarker = 0;
    private Paint paintForTableBorder;
    /**
     * Running bottom edge of the latest table row on the current page, while
     * currentPageYCoordinate stays at the top of the table section until its contents are drawn.
     */
    private float YPoint = 0;
    /**
     * Index of the first table row drawn on the current page, so the contents of rows
     * startIndexRow through the current row can be drawn in one pass.
     */
    private int startIndexRow = 0;
    /**
     * When true, bitmaps in table cells are drawn 8 points shorter; it is cleared after each
     * table's last row.
     */
    private boolean isNeedImageRatio;
    /**
     * Static and 0 until setLineHeight is called, so addEmptyLine and wrapped-cell heights gain
     * nothing from it by default.
     */
    private static int lineHeight;

    // Activity reference variable
    private Activity activity;
    private String TAGFrom;

    /**
     * With null typefaces, addParagraph(String) passes a null typeface, and the Paint then keeps
     * its default font.
     */
    public PDFDocument(Activity activity,String TAGFrom) {
        this(activity, TAGFrom, null, null);
    }

    /**
     * Only sets up empty state; no page exists yet, so getCurrentPageCanvas and every drawing
     * method throws IndexOutOfBoundsException until createPdfPage has run.
     */
    public PDFDocument(Activity activity,String TAGFrom,Typeface pTypefaceTextNormal,Typeface pTypefaceTextBold) {
        super();
        this.activity = activity;
        this.TAGFrom = TAGFrom;
        this.setTypefaceParagraphTextNormal(pTypefaceTextNormal);
        this.setTypefaceParagraphTextBold(pTypefaceTextBold);
        this.currentPageXCoordinate = 0;
        this.currentPageYCoordinate = 0;
        this.marginCell = 4;
        pageInfos = new ArrayList<PageInfo>();
        pages = new ArrayList<Page>();
        document = new PdfDocument();
        pdfPage = new Rect();
    }

    /**
     * Starts page number 1 and writes to a generated file with a fixed name in the storage
     * directory chosen by generateFile.
     */
    public void createPdfPage(int resWidthInPoint, int resHeightInPoint) {
        createPdfPage(resWidthInPoint, resHeightInPoint, 1, "HealthCoachApp_DataExport.pdf");
    }

    public void createPdfPage(int resWidthInPoint, int resHeightInPoint, int pageNo, String fileName) {
        /*
            Start a new PageInfo instance with specified page descriptions, specifies the page number and page resolution
            in "points" (1/72 of an inch -- same as a PS "point"), translation amount to apply  to drawing operations
            and crop rectangle for the page.
         */
        createPdfPage(resWidthInPoint, resHeightInPoint, pageNo, null, fileName);
    }

    public void createPdfPage(int resWidthInPoint, int resHeightInPoint, int pageNo, File file) {
        // The file name only matters when file is null, because a non-null file is used directly
        // in the five-argument overload.
        createPdfPage(resWidthInPoint, resHeightInPoint, pageNo, file, file != null ? file.getName() : "DataExport.pdf");
    }

    /**
     * Entry point for a new document: it picks the output file, fixes the page size for every
     * later page, and opens the first page.
     */
    public void createPdfPage(int resWidthInPoint, int resHeightInPoint, int pageNo, File file, String fileName) {
        /*
            Start a new PageInfo instance with specified page descriptions, specifies the page number and page resolution
            in "points" (1/72 of an inch -- same as a PS "point"), translation amount to apply  to drawing operations
            and crop rectangle for the page.
         */
        this.pdfFile = file == null ? generateFile(fileName) : file;
        // Every page created later, including the automatic ones from checkAndNewPage, reuses this
        // size.
        this.pdfPage.set(0, 0, resWidthInPoint, resHeightInPoint);
        // Resetting to -1 makes createPage skip finishing and turns the increment into index 0 for
        // the first page.
        currentPageIndex = -1;
        createPage(pageNo);
    }

    /**
    *  PageNum - Page number for header
    **/
    private void setHeaderOfPage(int pageNum) {
        // createPage compares this value on each new page: -1 asks for the header on every page,
        // and any other value only on the page where it matches.
        pageNoForHeader = pageNum;
        /*
         * Draw the header at the first time when starting the new page.
         */
        headerDrawInPDF();
    }

    private void addNewPage() {
        // Page numbers are one-based while the index is zero-based, so index i is page i+1 and the
        // next page is i+2; for example, from index 0 the next page gets number 2.
        createPage(currentPageIndex + 2);
    }

    /**
     * to create and start the new page, it take current page number with the PDF page resolution
     * set in createPdfPage
     */
    private void createPage(int pageNo) {
        /*
            Finish the current page
         */
        finishCurrentPageWork();

        // After the increment the index names the entries about to be appended, which keeps
        // pageInfos, pages and currentPageIndex aligned.
        currentPageIndex++;

        // For example, with PDF_A4's size this builds a 595 by 842 point page carrying the given
        // page number.
        PageInfo info = new PageInfo.Builder(pdfPage.width(), pdfPage.height(), pageNo).create();
        pageInfos.add(info);

        /*
            Start the new page
         */
        Page page = startCurrentPageWork();

        // startCurrentPageWork returns null only for index -1, which cannot occur after the
        // increment, so exactly one page is added per PageInfo.
        if (page != null)
            pages.add(page);

        /*
            Set the default page translate coordinates to margins values
         */
        this.currentPageXCoordinate = marginX;
        // Each new page restarts the cursor at the top-left margin; drawTableBorder relies on this
        // when it continues a table on the next page.
        this.currentPageYCoordinate = marginY;

        // The comparison uses currentPageIndex after the increment, so for the second page created
        // (index 1) it matches a pageNoForHeader of 3.
        if(pageNoForHeader == -1) {
            /*
             * Draw the header at the first time when starting the new page.
             */
            headerDrawInPDF();
        } else if(pageNoForHeader == currentPageIndex+2) {
            /*
             * Draw the header at the first time when starting the new page.
             */
            headerDrawInPDF();
        }
    }

    /**
     * PdfDocument allows only one started page at a time, so the previous page must be finished
     * before createPage starts the next one.
     */
    private void finishCurrentPageWork() {
        if (currentPageIndex != -1)
            document.finishPage(pages.get(currentPageIndex));
    }

    // tell this PDF all work is done before closing the document.
    public void finishAllPageWork() throws Exception {
        // Every earlier page was already finished by createPage, so only the last one is still
        // open; at least one page must exist, or get(-1) throws.
        document.finishPage(pages.get(pages.size() - 1));
        writeAndCloseDocument();
    }

    /**
     * try-with-resources closes the stream before the document is closed; if writeTo throws, the
     * exception propagates and document.close is skipped.
     */
    private void writeAndCloseDocument() throws Exception {

        // write the document content
        try (FileOutputStream outputStream = new FileOutputStream(pdfFile)) {
            document.writeTo(outputStream);
        }

        // close the document
        document.close();

    }

    /**
     * Start or resume the page so can do some drawing
     */
    private Page startCurrentPageWork() {
        // Starts the page described by the PageInfo at the current index, the entry createPage has
        // just appended.
        if (currentPageIndex != -1)
            return document.startPage(pageInfos.get(currentPageIndex));
        else
            return null;

    }

    /**
     * Return canvas instance, so developer can do some drawing to the current page(Main content).
     *
     * @return instance of {@link Canvas}
     */
    public Canvas getCurrentPageCanvas() {
        // Always the canvas of the page at currentPageIndex, so after any call that may open a
        // page, callers must fetch it again rather than keep an old canvas.
        return pages.get(currentPageIndex).getCanvas();
    }

    /**
     * Check the yPosition with current page height
     */
    private boolean checkAndNewPage(float yPosition) {
        // Starts a new page as soon as the position is past the limit.
        return checkAndNewPage(yPosition, true);
    }

    /**
     * Check the yPosition with current page height
     */
    private boolean checkAndNewPage(float yPosition, boolean isDrawOnCheck) {
        try {
            // The limit is the page height minus marginY minus 10; for example, 842 - 36 - 10 =
            // 796 on A4 with a 36-point margin, so y = 796 already counts as overflow.
            if (yPosition >= pdfPage.height() - marginY - 10) {
                if (isDrawOnCheck)
                    addNewPage();
                return true;
            }
        }  catch (Exception e) {
            // A failure while adding a page is only logged and reported as false, so the caller
            // keeps drawing on the current page.
            log.error("checkAndNewPage - error:" + e.getCause() + ", " + e.getMessage());
        }

        return false;
    }

    /**
     * Insert empty line on current page.
     * Modify Y position depends on line height.
     *
     * Note: It use the default line height which has minimum White space between two lines,
     * For more flexibility, need to set this parameter from outside.
     *
     * @param numberOfNewLines Single line means created new line one by one,
     *                         Set the number of lines 2 to create for 2 lines
     */
    public void addEmptyLine(int numberOfNewLines) {
        // The first call only tests. If the lines would overflow, the second call opens a new
        // page, and the cursor then sits at marginY without the blank lines being added.
        // Otherwise, y moves down, for example by 24 for two lines at lineHeight 12.
        if (checkAndNewPage(currentPageYCoordinate + lineHeight * numberOfNewLines, false))
            checkAndNewPage(currentPageYCoordinate + numberOfNewLines * lineHeight);
        else
            currentPageYCoordinate += numberOfNewLines * lineHeight;

    }

    /**
     * Insert paragraph on current page.
     * Modify X, Y position depends on paragraph size and current x,y positions.
     *
     * @param paragraphText  new paragraph for displaying in current page.
     * @param textSize       it may be h1, h2,---, p
     * @param typeface       for changing the text font
     * @param paragraphColor for changing the text color
     */
    public void addParagraph(String paragraphText, int textSize, Typeface typeface, int paragraphColor) {
        addParagraph(paragraphText, textSize, typeface, paragraphColor, null);
    }

    /**
     * Measures the text's bounding box, moves to a new page if its height would pass the limit,
     * and draws it with drawText, whose y is the baseline, so glyphs sit mostly above the cursor.
     * y then advances by the box height plus 8, for example 22 for a 14-point-high box.
     * paragraphText must be non-null, since its length is read first.
     */
    public void addParagraph(String paragraphText, int textSize, Typeface typeface, int paragraphColor, Paint backgroundPaint) {
        Paint paint = new Paint();
        paint.setColor(paragraphColor);
        paint.setTextSize(textSize);
        if (typeface != null)
            paint.setTypeface(typeface);
        // getTextBounds fills this with the tight box of the actual glyphs, so its height depends
        // on the characters, not only on textSize.
        Rect bounds = new Rect();
        //get text height and width
        paint.getTextBounds(paragraphText, 0, paragraphText.length(), bounds);
        //check if current page can draw, if not create new page
        checkAndNewPage(currentPageYCoordinate + bounds.height());
        // drawing text content into PDF current page.
        getCurrentPageCanvas().drawText(paragraphText, currentPageXCoordinate, currentPageYCoordinate, paint);

        // The background is only painted when a paint is given and the text is not empty.
        if(backgroundPaint != null && !TextUtils.isEmpty(paragraphText)) {
            fillColor(currentPageXCoordinate - bounds.width()/2f,
                    currentPageXCoordinate + bounds.width()/2f,
                    currentPageYCoordinate - bounds.height()/2f,
                    currentPageYCoordinate + bounds.height()/2f,
                    getCurrentPageCanvas(), backgroundPaint);
        }

        // modify the y position depends on text height(bounds.height())
        currentPageYCoordinate += bounds.height() + 8;
    }

    public void addParagraph(String paragraphText, int textSize, Typeface typeface) {
        addParagraph(paragraphText, textSize, typeface, Color.BLACK);
    }

    /**
     * Uses the static paragraphTextSize, which is 0 until setParagraphTextSize is called.
     */
    public void addParagraph(String paragraphText, Typeface typeface) {
        addParagraph(paragraphText, paragraphTextSize, typeface, Color.BLACK);
    }

    public void addParagraph(String paragraphText, Typeface typeface, int paragraphColor) {
        addParagraph(paragraphText, paragraphTextSize, typeface, paragraphColor);
    }

    public void addParagraph(String paragraphText) {
        addParagraph(paragraphText, paragraphTextSize, typefaceParagraphTextNormal, Color.BLACK);
    }

    public void addParagraph(String paragraphText, Paint backgroundPaint) {
        addParagraph(paragraphText, paragraphTextSize, typefaceParagraphTextNormal, Color.BLACK, backgroundPaint);
    }

    // returns column width
    private float[] getColumnWidth(PDFTableRow... pdfTableRows) {

        // setting user define width
        if (columnWidth != null && columnWidth.length != 0) {
            // Relative widths are first summed so each can be turned into a share of the available
            // width.
            float currTableWidth = 0;
            for (int i = 0; i < columnWidth.length; i++) {
                currTableWidth += columnWidth[i];
            }

            // recalculate the column width in total table width relative column width.
            for (int i = 0; i < columnWidth.length; i++) {
                // Scales the array in place, and it is the same array that createTable stored in
                // columnWidth. For example, {1, 3} with tableWidth 559 and marginX 36 share 523
                // points as 130.75 and 392.25.
                columnWidth[i] = ((tableWidth - marginX) * columnWidth[i]) / currTableWidth;
            }
        } else {
            // Without explicit widths, the column count comes from the first row only, so every
            // row needs at least that many columns for addTableContent.
            columnWidth = new float[pdfTableRows[0].pdfTableColumns.length];

            // equal distribution to column
            for (int i = 0; i < pdfTableRows[0].pdfTableColumns.length; i++) {
                // Equal split: for example, 3 columns over 523 points gives about 174.33 each.
                columnWidth[i] = (tableWidth - marginX) / columnWidth.length;
            }
        }

        // tableWidth is used as the absolute right edge, and the columns share tableWidth -
        // marginX. They span exactly from marginX to that edge when the table starts at the left
        // margin.
        return columnWidth;
    }

    /**
     * Create table with default settings.
     *
     * @param pdfTableRows number of table row
     */
    public void createTable(PDFTableRow... pdfTableRows) {
        // Reuses the widths left in columnWidth by the previous table; rescaling them keeps their
        // proportions, and null gives equal columns.
        createTable(true, 0, pdfPage.width() - marginX, columnWidth, pdfTableRows);
    }

    /**
     * Create table with equally distributed columns.
     *
     * @param isBorderNeedToVisible can set true to visible table border
     * @param pdfTableRows          number of table row
     */
    public void createTable(boolean isBorderNeedToVisible, int marginCell, PDFTableRow... pdfTableRows) {
        // Also changes the cell padding for every later table, because marginCell is a field.
        this.marginCell = marginCell;
        columnWidth = null;
        createTable(isBorderNeedToVisible, 0, pdfPage.width() - marginX, columnWidth, pdfTableRows);
    }

    public void createTable(float[] columnWidth, PDFTableRow... pdfTableRows) {
        createTable(true, 0, pdfPage.width() - marginX, columnWidth, pdfTableRows);
    }

    public void createTable(boolean isBorderNeedToVisible, float[] columnWidth, PDFTableRow... pdfTableRows) {
        createTable(isBorderNeedToVisible, 0, pdfPage.width() - marginX, columnWidth, pdfTableRows);
    }

    public void createTable(boolean isBorderNeedToVisible, int tableWidth, float[] columnWidth, PDFTableRow... pdfTableRows) {
        createTable(isBorderNeedToVisible, 0, tableWidth, columnWidth, pdfTableRows);
    }

    public void createTable(int tableWidth, PDFTableRow... pdfTableRows) {
        // Clearing the field makes getColumnWidth fall back to equal columns.
        columnWidth = null;
        createTable(true, 0, tableWidth, null, pdfTableRows);
    }

    public void createTable(int tableWidth, float[] columnWidth, PDFTableRow... pdfTableRows) {
        createTable(true, 0, tableWidth, columnWidth, pdfTableRows);
    }

    /**
     * Create table into current page, need to pass the data with
     * {@link com.obbetia.connect.healthmanager.healthmanagernew.util.PDFDocument.PDFTableRow}
     * and {@link com.obbetia.connect.healthmanager.healthmanagernew.util.PDFDocument.PDFTableColumn}
     *
     * @param isBorderNeedToVisible can set true to visible table border
     * @param tableFillColor        fill with color background
     * @param tableWidth            table width for customization
     * @param relColumnWidth        define table column with
     * @param pdfTableRows          number of table row
     */
    public void createTable(boolean isBorderNeedToVisible, int tableFillColor, float tableWidth, float[] relColumnWidth, PDFTableRow... pdfTableRows) {

        // An empty row list draws nothing and leaves all table fields unchanged.
        if (pdfTableRows.length > 0) {

            this.tableWidth = tableWidth;
            this.tableColor = tableFillColor;
            // The caller's array is stored by reference, so getColumnWidth rescales that same
            // array.
            this.columnWidth = relColumnWidth;
            isBorder = isBorderNeedToVisible;

            paintForTableBorder = new Paint();
            paintForTableBorder.setStyle(Paint.Style.STROKE);
            // Without borders, lines are still drawn, but in white with stroke width 0, which
            // Android draws as a hairline.
            paintForTableBorder.setStrokeWidth(isBorder ? 1.5f : 0);
            paintForTableBorder.setColor(isBorder ? Color.BLACK : Color.WHITE);
            // The table starts at the cursor; YPoint then tracks the bottom of the latest row
            // while the cursor stays at the table's top.
            YPoint = currentPageYCoordinate;

            // Each row's height is computed and drawn before the next row is measured, so the
            // array fills in one row per loop pass.
            int rowHeight[] = new int[pdfTableRows.length];
            // The local array is the same one held in the field, which addTableContent and
            // drawColumnBorder later read.
            float[] columnWidth = getColumnWidth(pdfTableRows);

            // Each pass measures the tallest cell in a row and then hands the row to
            // drawTableBorder, which may start a new page before drawing it.
            for (int rowIndex = 0; rowIndex < pdfTableRows.length; rowIndex++) {
                boolean isFirstRow = rowIndex == 0;
                boolean isLastRow = rowIndex == pdfTableRows.length - 1;
                for (int columnIndex = 0; columnIndex < pdfTableRows[rowIndex].pdfTableColumns.length; columnIndex++) {
                    Paint paint = new Paint();
                    paint.setTextSize(pdfTableRows[rowIndex].pdfTableColumns[columnIndex].textSize);
                    paint.setTypeface(pdfTableRows[rowIndex].pdfTableColumns[columnIndex].typeface);
                    Rect bounds = new Rect();

                    // A null cell was stored as an empty string by PDFTableColumn, so it is
                    // measured here as text.
                    if (pdfTableRows[rowIndex].pdfTableColumns[columnIndex].column instanceof String) {
                        String txtValue = String.valueOf(pdfTableRows[rowIndex].pdfTableColumns[columnIndex].column);
                        paint.getTextBounds(txtValue, 0, txtValue.length(), bounds);
                        // Text wraps when it plus the padding on both sides is wider than the
                        // column; for example, 95 points of text with marginCell 4 wraps in a
                        // 100-point column.
                        if(bounds.width() + marginCell * 2  > columnWidth[columnIndex]) {
                            TextPaint tPaint = new TextPaint();
                            tPaint.setAntiAlias(true);
                            tPaint.setTypeface(pdfTableRows[rowIndex].pdfTableColumns[columnIndex].typeface);
                            tPaint.setTextSize(pdfTableRows[rowIndex].pdfTableColumns[columnIndex].textSize);
                            // Lays the text out at the column width minus both paddings only to
                            // learn its wrapped height; the drawing is done later by
                            // addStaticLayout.
                            StaticLayout mTextLayout = new StaticLayout(txtValue, tPaint, (int) columnWidth[columnIndex] -  marginCell * 2,
                                    pdfTableRows[rowIndex].pdfTableColumns[columnIndex].alignment == Paint.Align.RIGHT ? Alignment.ALIGN_OPPOSITE :
                                            (pdfTableRows[rowIndex].pdfTableColumns[columnIndex].alignment == Paint.Align.CENTER ? Alignment.ALIGN_CENTER : Alignment.ALIGN_NORMAL),
                                    1.0f, 0.0f, false);
                            // A wrapped cell needs its layout height plus lineHeight.
                            if (rowHeight[rowIndex] < mTextLayout.getHeight() + lineHeight)
                                rowHeight[rowIndex] = mTextLayout.getHeight() + lineHeight;

                            // Caps wrapped cells at about five lines: with a 10-point text box,
                            // the cap is 10 * 1.25 * 5 = 62 points, matching the five-line limit
                            // in addStaticLayout.
                            if (rowHeight[rowIndex] > bounds.height() * 1.25 * 5)
                                rowHeight[rowIndex] = (int)(bounds.height() * 1.25 * 5);
                        } else {
                            // A single-line cell gets twice its text height, for example 20 points
                            // for a 10-point box, leaving room around the text.
                            if (rowHeight[rowIndex] < bounds.height()*2)
                                rowHeight[rowIndex] = bounds.height()*2;
                        }
                    } else if (pdfTableRows[rowIndex].pdfTableColumns[columnIndex].column instanceof Drawable) {
                        // Image cells need the image height plus one padding; for example, a
                        // 40-point image with marginCell 4 needs 44.
                        if (rowHeight[rowIndex] < pdfTableRows[rowIndex].pdfTableColumns[columnIndex].imgHeight + marginCell)
                            rowHeight[rowIndex] = pdfTableRows[rowIndex].pdfTableColumns[columnIndex].imgHeight + marginCell;
                    }else if (pdfTableRows[rowIndex].pdfTableColumns[columnIndex].column instanceof Drawable[]) {
                        // A stack of images needs their combined height, for example 3 * 40 = 120,
                        // plus one padding.
                        int tRowHeight = 0;
                        for(Drawable drawable: (Drawable[])pdfTableRows[rowIndex].pdfTableColumns[columnIndex].column){
                            tRowHeight = tRowHeight + pdfTableRows[rowIndex].pdfTableColumns[columnIndex].imgHeight;
                        }
                        if (rowHeight[rowIndex] < tRowHeight + marginCell)
                            rowHeight[rowIndex] = tRowHeight + marginCell;
                    }
                }

                /**
                 * Draw table border based on space available in current page. while providing horizontal line.
                 * if table is large to fit the current page, the rows drawn so far are finished on the
                 * current page and the remaining rows continue on the next page.
                 * checkAndNewPage() decides whether the row still fits based on current Y position
                 */
                drawTableBorder(rowHeight, isFirstRow, isLastRow, rowIndex, pdfTableRows);
            }
        }
    }

    /**
     * Draw the repeat table borders in next page
     * 1) First checkAndNewPage()
     * 2) if checkAndNewPage() returns true, fill the prev page table section,
     * using <code>drawColumnBorder, fillColor, addTableContent</code>
     * 3) After  that,  create next new table section
     * using <code>drawColumnBorder, fillColor, addTableContent</code>
     *
     * @param rowHeight
     * @param isFirstRow
     * @param isLastRow
     * @param rowIndex
     * @param pdfTableRows
     */
    private void drawTableBorder(int[] rowHeight, boolean isFirstRow, boolean isLastRow,
                                    int rowIndex, PDFTableRow... pdfTableRows) {
        // Tests, without opening a page, whether this row's bottom would pass the page limit. The
        // first row keeps YPoint at the table top, because the first-row block below adds its
        // height.
        if (!checkAndNewPage(YPoint + rowHeight[rowIndex], false)) {
            if (!isFirstRow)
                YPoint += rowHeight[rowIndex];
        } else {
            // The row does not fit, so the rows already measured on this page are finished. Column
            // borders run from the section top (the cursor has not moved yet) down to YPoint, and
            // then the table colour is filled.
            drawColumnBorder(currentPageXCoordinate, currentPageYCoordinate, YPoint);
            fillColor(currentPageXCoordinate, currentPageYCoordinate, tableWidth, YPoint, tableColor, getCurrentPageCanvas());
            // Draws rows startIndexRow through the previous row, which moves the cursor below
            // them; if the very first row overflows, the range is empty.
            addTableContent(startIndexRow, rowIndex - 1, currentPageXCoordinate, getCurrentPageCanvas(), rowHeight, pdfTableRows);
            // The same test now opens the next page, and createPage resets the cursor to the
            // margins.
            checkAndNewPage(YPoint + rowHeight[rowIndex]);

            // The overflowing row is then treated as the first row of a new table section on the
            // fresh page.
            isFirstRow = true;
        }

        // A section's first row starts at the cursor, gets its top border line, and pushes YPoint
        // down to its own bottom.
        if (isFirstRow) {
            // Remembers where this page's section begins, for the batched content drawing.
            startIndexRow = rowIndex;
            YPoint = currentPageYCoordinate;
            // Top border of the section, from the cursor's x to the tableWidth edge.
            drawLines(getCurrentPageCanvas(), currentPageXCoordinate, YPoint, tableWidth, YPoint, paintForTableBorder);
            YPoint += rowHeight[rowIndex];
        }
        //draw horizontal lines
        drawLines(getCurrentPageCanvas(), currentPageXCoordinate, YPoint, tableWidth, YPoint, paintForTableBorder);
        //fill row color
        fillColor(currentPageXCoordinate, YPoint, tableWidth, YPoint - rowHeight[rowIndex], pdfTableRows[rowIndex].rowColor, getCurrentPageCanvas());

        //draw content in canvas
        if (isLastRow) {
            // After the last row, the current section is closed like an overflowing page: vertical
            // borders, table colour, then the contents of all its rows.
            drawColumnBorder(currentPageXCoordinate, currentPageYCoordinate, YPoint);
            fillColor(currentPageXCoordinate, currentPageYCoordinate, tableWidth, YPoint, tableColor, getCurrentPageCanvas());
            addTableContent(startIndexRow, rowIndex, currentPageXCoordinate, getCurrentPageCanvas(), rowHeight, pdfTableRows);
            // Leaves one lineHeight of space under the table; this is 0 unless setLineHeight was
            // called.
            addEmptyLine(1);
            // The shorter-image setting applies to one table only and must be set again before the
            // next.
            isNeedImageRatio = false;
        }
    }

    /**
     * Color.TRANSPARENT means no fill, which is the default for both table and row colours.
     */
    private void fillColor(float startLeftPoint, float startTopPoint, float stopRightPoint, float stopBottomPoint, int color, Canvas canvas) {
        if (color == Color.TRANSPARENT)
            return;

        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        fillColor(startLeftPoint, startTopPoint, stopRightPoint, stopBottomPoint, canvas, paint);
    }

    private void fillColor(float startLeftPoint, float startTopPoint, float stopRightPoint, float stopBottomPoint, Canvas canvas, Paint paint) {
        if (paint != null) {
            // Coordinates are truncated to whole points for the Rect.
            Rect mFillRect = new Rect((int)startLeftPoint, (int)startTopPoint, (int)stopRightPoint, (int)stopBottomPoint);
            canvas.drawRect(mFillRect, paint);
        }
    }

    /**
     * Draws cell contents row by row, starting each row at the cursor. After each row, the cursor
     * moves down by that row's height, so after the call it sits at the bottom of the drawn rows.
     */
    private void addTableContent(int startRowIndex, int stopRowIndex, float xPosition, Canvas canvas,
                                 int[] rowHeight, PDFTableRow... pdfTableRows) {
        float initX = xPosition;

        for (int rowIndex = startRowIndex; rowIndex <= stopRowIndex; rowIndex++) {

            // Loops over the measured column count, so each row in the range needs at least that
            // many columns.
            for (int columnIndex = 0; columnIndex < columnWidth.length; columnIndex++) {
                if (pdfTableRows[rowIndex].pdfTableColumns[columnIndex].column instanceof String) {
                    String txtValue = String.valueOf(pdfTableRows[rowIndex].pdfTableColumns[columnIndex].column);
                    Paint paint = new Paint();
                    paint.setTextSize(pdfTableRows[rowIndex].pdfTableColumns[columnIndex].textSize);
                    paint.setTypeface(pdfTableRows[rowIndex].pdfTableColumns[columnIndex].typeface);
                    Rect bounds = new Rect();
                    paint.getTextBounds(txtValue, 0, txtValue.length(), bounds);
                    // Uses the same width test as createTable, so a cell measured as wrapped is
                    // also drawn wrapped.
                    if(bounds.width() + marginCell * 2  > columnWidth[columnIndex]) {
                        addStaticLayout(pdfTableRows[rowIndex].pdfTableColumns[columnIndex], columnWidth[columnIndex], canvas, xPosition);
                    } else {
                        // Single-line text uses the row's vertical middle plus 5 as its baseline;
                        // for example, a 20-point row with its top at 100 puts the baseline at
                        // 115.
                        canvas.drawText(
                                txtValue,
                                xPosition + getAlignWidth(columnWidth[columnIndex], bounds.width(), pdfTableRows[rowIndex].pdfTableColumns[columnIndex].alignment),
                                currentPageYCoordinate + rowHeight[rowIndex] / 2f + (5),
                                paint
                        );
                    }
                } else if (pdfTableRows[rowIndex].pdfTableColumns[columnIndex].column instanceof Drawable) {
                    // Centres the image vertically in the row and adds marginCellForMarker; for
                    // example, a 44-point row and a 40-point image put its top 2 points below the
                    // row top.
                    addImgInTableCell(canvas,
                        (Drawable) pdfTableRows[rowIndex].pdfTableColumns[columnIndex].column,
                                xPosition +
                                        getAlignWidth(columnWidth[columnIndex], pdfTableRows[rowIndex].pdfTableColumns[columnIndex].imgWidth,
                                                pdfTableRows[rowIndex].pdfTableColumns[columnIndex].alignment),
                                currentPageYCoordinate + (rowHeight[rowIndex] - pdfTableRows[rowIndex].pdfTableColumns[columnIndex].imgHeight) / 2f + marginCellForMarker,
                                pdfTableRows[rowIndex].pdfTableColumns[columnIndex].imgHeight,
                                pdfTableRows[rowIndex].pdfTableColumns[columnIndex].imgWidth,
                                rowHeight[rowIndex], columnWidth[columnIndex]);
                } else if (pdfTableRows[rowIndex].pdfTableColumns[columnIndex].column instanceof Drawable[]) {
                    // The stack of images is centred on its combined height and then moved down by
                    // marginCell; for example, two 40-point images in an 84-point row with
                    // marginCell 4 start 6 points below the row top.
                    float yPosition = currentPageYCoordinate + (rowHeight[rowIndex]
                            - pdfTableRows[rowIndex].pdfTableColumns[columnIndex].imgHeight
                            * ((Drawable[])pdfTableRows[rowIndex].pdfTableColumns[columnIndex].column).length) / 2f + marginCell;
                    for(Drawable drawable: (Drawable[])pdfTableRows[rowIndex].pdfTableColumns[columnIndex].column){
                        addImgInTableCell(canvas, drawable, xPosition +
                                        getAlignWidth(columnWidth[columnIndex], pdfTableRows[rowIndex].pdfTableColumns[columnIndex].imgWidth,
                                                pdfTableRows[rowIndex].pdfTableColumns[columnIndex].alignment),
                                        yPosition,
                                pdfTableRows[rowIndex].pdfTableColumns[columnIndex].imgHeight,
                                pdfTableRows[rowIndex].pdfTableColumns[columnIndex].imgWidth, rowHeight[rowIndex],
                                columnWidth[columnIndex]);
                        // Each following image goes directly below the previous one.
                        yPosition = yPosition + pdfTableRows[rowIndex].pdfTableColumns[columnIndex].imgHeight;
                    }
                }
                xPosition += columnWidth[columnIndex];
            }
            xPosition = initX;
            // Moving the cursor here is what places the next row; drawTableBorder reads the cursor
            // as the section top, so it must only move after the borders are drawn.
            currentPageYCoordinate += rowHeight[rowIndex];
        }
    }


    /**
     * Returns the offset from the column's left edge. For example, a 100-point column with 40
     * points of content and marginCell 4 gives 4 for LEFT, 56 for RIGHT and 28 for CENTER.
     * alignment must be non-null, as a switch on a null enum throws NullPointerException.
     */
    private float getAlignWidth(float columnWidth, float contentWidth, Paint.Align alignment) {
        float xPosition = 0;
        switch (alignment) {
            case LEFT:
                xPosition = xPosition + marginCell;
                break;
            case RIGHT:
                xPosition = xPosition + columnWidth - contentWidth - marginCell;
                break;
            case CENTER:
                xPosition = xPosition + (columnWidth - contentWidth - marginCell) / 2;
                break;
            default:
                xPosition = xPosition + marginCell;
                break;

        }
        return xPosition;
    }

    /**
     * cellHeight and cellWidth only appear in the debug log; the bitmap is scaled into a box of
     * exactly the requested width and height.
     */
    private void addImgInTableCell(Canvas canvas, Drawable drawable, float xPosition, float yPosition, int desireImageHeight, int desireImageWidth, float cellHeight, float cellWidth) {
        // The drawable must be a BitmapDrawable, or the cast throws ClassCastException.
        Bitmap tBitmap = ((BitmapDrawable) drawable).getBitmap();
        // With isNeedImageRatio, a 40-point image is drawn 32 points high.
        int height = isNeedImageRatio ? desireImageHeight -8 : desireImageHeight;
        log.debug(TAG + " addImgInTableCell ==>  desire Image Width : " + desireImageWidth + " and Height : " + height + " cellHeight : " + cellHeight + "and cellWidth : " + cellWidth);
        log.debug(TAG + " addImgInTableCell ==> xPoint : " + xPosition + " yPoint : " + yPosition + " New bitmap Width : " + tBitmap.getWidth() + " and Height : " + tBitmap.getHeight());
        // A null source rectangle draws the whole bitmap, stretched to the target box.
        canvas.drawBitmap(tBitmap, null, new RectF(xPosition,
                yPosition, desireImageWidth + xPosition, height + yPosition), null);
    }

    /**
     * Draws wrapped text inside a cell, starting at the row's top-left corner plus marginCell on
     * both axes, and cuts it to five lines with an ellipsis.
     */
    private void addStaticLayout(PDFTableColumn pdfTableColumn, float columnWidth, Canvas canvas, float xPosition) {
        TextPaint tPaint = new TextPaint();
        tPaint.setAntiAlias(true);
        tPaint.setTypeface(pdfTableColumn.typeface);
        tPaint.setTextSize(pdfTableColumn.textSize);
        String txtValue = String.valueOf(pdfTableColumn.column);
        // Wraps at the column width minus both paddings and maps Paint.Align to layout alignment:
        // RIGHT becomes ALIGN_OPPOSITE, CENTER stays centred, and anything else is ALIGN_NORMAL.
        StaticLayout mTextLayout  = new StaticLayout(txtValue, tPaint, (int)columnWidth -  marginCell * 2,
                pdfTableColumn.alignment == Paint.Align.RIGHT ? Alignment.ALIGN_OPPOSITE :
                        (pdfTableColumn.alignment == Paint.Align.CENTER ? Alignment.ALIGN_CENTER : Alignment.ALIGN_NORMAL),
                1.0f, 0.0f, true);
        if(mTextLayout.getLineCount() > 5) {
            // getLineEnd(4) is the end of the fifth line; for example, if it is 120, the first 118
            // characters are kept and a single ellipsis character is appended.
            int lastLineStopIndex = mTextLayout.getLineEnd(4);
            mTextLayout = new StaticLayout(
                    new SpannableStringBuilder(txtValue.subSequence(0, lastLineStopIndex - 2) + "\u2026"),
                    tPaint, (int)columnWidth -  marginCell * 2, pdfTableColumn.alignment == Paint.Align.RIGHT ?
                    Alignment.ALIGN_OPPOSITE :
                    (pdfTableColumn.alignment == Paint.Align.CENTER ?
                            Alignment.ALIGN_CENTER :
                            Alignment.ALIGN_NORMAL),
                    1.0f, 0.0f, true);
        }
        // save and restore confine the translation to this layout, so later drawing on the canvas
        // uses page coordinates again.
        canvas.save();
        canvas.translate(xPosition + marginCell, currentPageYCoordinate + marginCell);
        mTextLayout.draw(canvas);
        canvas.restore();
    }

    /**
     * Draws one more vertical line than there are columns: one at the left edge and one after each
     * column. For example, 3 columns give 4 lines.
     */
    private void drawColumnBorder(float startXPosition, float startYPosition, float stopYPosition) {
        // The width is only added for real columns, so the last pass draws the right edge without
        // reading past the array.
        for (int index = 0; index <= columnWidth.length; index++) {
            drawLines(getCurrentPageCanvas(), startXPosition, startYPosition, startXPosition, stopYPosition, paintForTableBorder);
            if (index < columnWidth.length)
                startXPosition += columnWidth[index];
        }
    }

    /*
        Draw a divider.
     */
    public void addLineSeparator(int lineColor, float lineThickness) {

        // This is used to create the line visible or invisible
        Paint linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(lineThickness);
        linePaint.setColor(lineColor);
        // The line runs from the cursor to the page width minus marginX at the current y, and the
        // cursor does not move.
        drawLines(getCurrentPageCanvas(), currentPageXCoordinate, currentPageYCoordinate, pdfPage.width() - marginX, currentPageYCoordinate, linePaint);

    }

    private void drawLines(Canvas canvas, float startXPosition, float startYPosition, float stopXPosition, float stopYPosition, Paint paint) {
        canvas.drawLine(startXPosition, startYPosition, stopXPosition, stopYPosition, paint);
    }

    /**
     * Uses the activity's app-specific external files directory, or the shared external storage
     * root when there is no activity. Any existing file with the same name is deleted first.
     */
    private File generateFile(String fileName) {
        String filePath = ((activity != null) ? activity.getExternalFilesDir(null).getAbsolutePath() : Environment.getExternalStorageDirectory()) + File.separator;
        File directory = new File(filePath);
        File file = new File(directory, fileName);
        if (file.exists()) file.delete();
        try {
            // A failure to create the file is only logged, and the File is still returned, so the
            // error appears later when writeAndCloseDocument opens the stream.
            file.createNewFile();
        } catch (IOException e) {
            Log.e(TAG, "generateFile()", e);
            log.error("generateFile() - ", e);
        }
        Log.i(this.TAG, "PDF Path: " + file.getAbsolutePath());
        return file;
    }

    /**
     * Moves the cursor by the given amount (a negative value moves it up). If it lands past the
     * limit, a new page opens and the cursor resets to the margins.
     */
    public void setYPoint(float addInYPoint) {
        currentPageYCoordinate += addInYPoint;
        checkAndNewPage(currentPageYCoordinate);
    }

    // header of pdf page
    private void headerDrawInPDF() {

    }

    /***************************************************************************
     *************************** inner class PDFRect  **************************
     ***************************************************************************/
    public static class PDFRect {
        /**
         * All six values are in PDF points.
         */
        private float width;
        private float height;
        private float marginLeft;
        private float marginRight;
        private float marginTop;
        private float marginBottom;

        PDFRect(float width, float height) {
            // 36 points is half an inch on every side.
            this(width, height, 36, 36, 36, 36);
        }

        PDFRect(float widthInPoint, float heightInPoint, float marginLeftInPoint,
                float marginRightInPoint, float marginTopInPoint, float marginBottomInPoint) {
            this.width = widthInPoint;
            this.height = heightInPoint;
            this.marginLeft = marginLeftInPoint;
            this.marginRight = marginRightInPoint;
            this.marginTop = marginTopInPoint;
            this.marginBottom = marginBottomInPoint;
        }

        public float getHeight() {
            return height;
        }

        public float getMarginBottom() {
            return marginBottom;
        }

        public float getMarginLeft() {
            return marginLeft;
        }

        public float getMarginRight() {
            return marginRight;
        }

        public float getMarginTop() {
            return marginTop;
        }

        public float getWidth() {
            return width;
        }
    }

    /***************************************************************************
     ********************* inner class PDFTableRow,PDFTableColumn  *************
     ***************************************************************************/
    public static class PDFTableRow {
        /**
         * Cell order matches the column order used by getColumnWidth and addTableContent.
         */
        PDFTableColumn[] pdfTableColumns;
        /**
         * Painted behind the row by drawTableBorder unless it is transparent.
         */
        int rowColor = Color.TRANSPARENT;

        /**
         * Create pdf table row using with PDFTableRow instance,
         *
         * @param fillRowColor    Provide color value to fill, it must be in integer format refer to {@link Color#BLACK}
         * @param pdfTableColumns Need to pass number of PDFTableColumn {@see PDFTableColumn} instances
         */
        public PDFTableRow(int fillRowColor, PDFTableColumn... pdfTableColumns) {
            // The varargs array is stored as given.
            this.pdfTableColumns = pdfTableColumns;
            this.rowColor = fillRowColor;
        }

        public PDFTableRow(PDFTableColumn... pdfTableColumns) {
            this(Color.TRANSPARENT, pdfTableColumns);
        }

        /**
         * A null array leaves pdfTableColumns null; otherwise each string becomes a left-aligned
         * cell using the current static paragraphTextSize.
         */
        PDFTableRow(String... columnData) {
            if (columnData != null) {
                pdfTableColumns = new PDFTableColumn[columnData.length];
                for (int index = 0; index < columnData.length; index++) {
                    pdfTableColumns[index] = new PDFTableColumn(columnData[index]);
                }
            }
        }

        /**
         * Cells are only created when both arrays are non-null and the same length; otherwise
         * pdfTableColumns stays null.
         */
        PDFTableRow(String[] columnData, Paint.Align... columnAlignment) {
            if (columnData != null && columnAlignment != null && columnData.length == columnAlignment.length) {
                pdfTableColumns = new PDFTableColumn[columnData.length];
                for (int index = 0; index < columnData.length; index++) {
                    pdfTableColumns[index] = new PDFTableColumn(columnData[index]);
                }
            }
        }
    }

    /**
     * create pdf table column with multiple configuration option
     */
    public static class PDFTableColumn {
        /**
         * Holds a String, a Drawable or a Drawable[]; createTable and addTableContent branch on
         * this runtime type, and any other type gets no height or content.
         */
        Object column;
        Paint.Align alignment;
        Typeface typeface;
        int colorValue;
        float textSize;
        /**
         * Default image box of 40 by 40 points; for a Drawable[] the height applies to each image
         * in the stack.
         */
        int imgHeight = 40;
        int imgWidth = 40;
        /**
         * Copies the static paragraphTextSize at construction time, so setParagraphTextSize must
         * run before cells are built.
         */
        PDFTableColumn(String column) {
            this(column, Paint.Align.LEFT, Typeface.DEFAULT, Color.WHITE, paragraphTextSize);
        }

        PDFTableColumn(String column, Paint.Align alignment) {
            this(column, alignment, Typeface.DEFAULT, Color.WHITE, paragraphTextSize);
        }

        public PDFTableColumn(String column, Typeface typeface) {
            this(column, Paint.Align.LEFT, typeface, Color.WHITE, paragraphTextSize);
        }

        public PDFTableColumn(String column, Paint.Align alignment, Typeface typeface) {
            this(column, alignment, typeface, Color.WHITE, paragraphTextSize);
        }

        PDFTableColumn(String column, float textSize) {
            this(column, Paint.Align.LEFT, null, Color.WHITE, textSize);
        }

        PDFTableColumn(String column, Paint.Align alignment, float textSize) {
            this(column, alignment, null, Color.WHITE, textSize);
        }

        public PDFTableColumn(String column, Paint.Align alignment, Typeface typeface,  float textSize) {
            this(column, alignment, typeface, Color.WHITE, textSize);
        }

        public PDFTableColumn(Drawable column, Paint.Align alignment) {
            this(column, alignment, Typeface.DEFAULT, Color.WHITE, paragraphTextSize);
        }

        /**
         * The image size given here drives the row height in createTable as well as the drawn
         * bitmap size.
         */
        public PDFTableColumn(Drawable column, int imgWidth, int imgHeight, Paint.Align alignment) {
            this(column, alignment, Typeface.DEFAULT, Color.WHITE, paragraphTextSize);
            this.imgHeight = imgHeight;
            this.imgWidth = imgWidth;
        }

        public PDFTableColumn(Drawable[] column, int imgWidth, int imgHeight, Paint.Align alignment) {
            this(column, alignment, Typeface.DEFAULT, Color.WHITE, paragraphTextSize);
            this.imgHeight = imgHeight;
            this.imgWidth = imgWidth;
        }

        PDFTableColumn(Object column, Paint.Align alignment, Typeface typeface, int colorValue, float textSize) {
            // A null value is stored as an empty string, so it is measured and drawn as empty
            // text.
            if (column == null)
                this.column = "";
            else
                this.column = column;

            this.alignment = alignment;
            this.typeface = typeface;
            this.colorValue = colorValue;
            this.textSize = textSize;
        }
    }

    public File getPdfFile() {
        return pdfFile;
    }

    public Typeface getTypefaceParagraphTextBold() {
        return typefaceParagraphTextBold;
    }

    public Typeface getTypefaceParagraphTextNormal() {
        return typefaceParagraphTextNormal;
    }

    /**
     * Current cursor position on the open page, after any automatic page break.
     */
    public float getXPoint(){
        return currentPageXCoordinate;
    }

    public float getYPoint(){
        return currentPageYCoordinate;
    }

    /**
     * Also static, so it changes the line height for every PDFDocument instance.
     */
    public void setLineHeight(int lineSpace){
        lineHeight = lineSpace;
    }

    /**
     * Sets the margins and moves the cursor to them; createPage later resets the cursor to these
     * margins on every new page.
     */
    public void setMargin(float horizontalMargin, float verticalMargin){
        marginX = horizontalMargin;
        marginY = verticalMargin;
        currentPageXCoordinate = horizontalMargin;
        currentPageYCoordinate = verticalMargin;
    }

    public void setMarginCellForMarker(int marginCellForMarker) {
        this.marginCellForMarker = marginCellForMarker;
    }

    /**
     * Only lasts until the next table finishes, as drawTableBorder clears it after the last row.
     */
    public void setNeedImageRatio(boolean needImageRatio) {
        this.isNeedImageRatio = needImageRatio;
    }

    /**
     * Writes the shared static field, which affects all instances and every PDFTableColumn built
     * after this call.
     */
    public void setParagraphTextSize(int paragraphTextSize){
        PDFDocument.paragraphTextSize = paragraphTextSize;
    }

    public void setTypefaceParagraphTextBold(Typeface typefaceParagraphTextBold) {
        this.typefaceParagraphTextBold = typefaceParagraphTextBold;
    }

    public void setTypefaceParagraphTextNormal(Typeface typefaceParagraphTextNormal) {
        this.typefaceParagraphTextNormal = typefaceParagraphTextNormal;
    }
}
