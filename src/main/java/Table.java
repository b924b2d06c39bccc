/*
 * Shows records from a record store as a scrollable grid inside a form, with a heading row, a
 * coloured scrollbar strip on the right, keypad traversal, and stylus selection, scrolling and
 * column resizing. Data reaches the grid through indexArray: enumerateRecords, setIndexArr or
 * ChangeIdxTabName build or install it, and NaplnitTabulku copies the fields of the entries from
 * FirstDBRecNo onward into cells rows 1 and up, with their record ids in rowRecordIds. Scrolling
 * code changes FirstDBRecNo, keeps the ScrollBar in step and then refills, so NaplnitTabulku must
 * run after any change to FirstDBRecNo, indexArray or the columns before paint shows it. The
 * static helpers split tab-separated record bytes into fields, compute derived fields numbered
 * 1000 and up, and convert dates and numbers to and from text.
 */
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Provides a custom item consisting of a table, which can be interacted
 * with both using the keypad (using traversal) and using the stylus on a
 * touchscreen. Tap and hold on a column heading to resize the column.
 */
public class Table extends CustomItem {
    // Form that receives error messages.
    private Form form;
    // Geometry
    private int rowCount;
    private int columnCount;
    /**
     * Widths are read from index 1 upward: column i (0-based) has width columnWidths[i+1], and
     * columnOffset never reads index 0. The array is the caller's own, so the scaling and drag
     * resizing below write into it.
     */
    private int[] columnWidths;
    /**
     * Row height in pixels, read from the GridVyskaRadku parameter with 20 as the default; every y
     * coordinate is a multiple of it.
     */
    private int rowHeight = IniParamsForm.getParam("GridVyskaRadku",20);
    // Interaction state
    // traverseState: 0 = left at the top, 1 = inside the table, 2 = left at the bottom
    private int traverseState = 0;
    /**
     * Selected column, 0-based, from 0 to columnCount-1.
     */
    private int activeColumn = 0;
    /**
     * Selected row in cells; row 0 is the heading, so keypad movement keeps it between 1 and
     * rowCount-1.
     */
    public int currentY = 1;
    // The contents of the table
    private String cells[][];
    /**
     * Record id shown on each grid row, or -1 for a blank row; indexed like the rows of cells.
     */
    private int rowRecordIds[];
    public DBTable       db;
    private DBTable       idxDb;
    /**
     * Enumeration from the last enumerateRecords or ChangeIdxTabName; GotoLastRec takes the record
     * count from it when it is set.
     */
    public RecordEnumeration re = null;
    /**
     * Position in indexArray of the entry shown on grid row 1; row jj shows entry
     * FirstDBRecNo+jj-1.
     */
    public int FirstDBRecNo = 0;
    /**
     * Index of the column border being dragged in the heading row, or -1 when no resize is in
     * progress.
     */
    private int dragColumn = -1;

    // Index table and scrollbar data
    private ScrollBar scrollBar = null;
    /**
     * Set by a press and cleared at the end of every drag event, so the first drag after a press
     * never scrolls and later ones can.
     */
    private boolean pointerDown=false;


    /**
     * Field number in the record for each visible column; numbers of 1000 and above select a
     * computed field in getField.
     */
    public int[] columnIndexes;
    /**
     * Field of an index-store record that holds the id of the matching record in db.
     */
    private int idxKeyColumn = -1;
    /**
     * Null means the grid reads db directly; otherwise idxDb supplies the enumeration and the
     * record count.
     */
    public String idxdbName = null;
    /**
     * Ordered list of rows to show; each entry's position is a record id in db, or -1 for a row to
     * leave blank.
     */
    public IndexRec[] indexArray = null;
    /**
     * Static, so it is shared by every Table and read by the static field helpers; it picks which
     * entry of PrenosForm.CenovaPasma names the price field.
     */
    public static int CenovePasmo = 0;
    
    /**
     * Tab-delimited list of values; a row whose field TestovanePole appears in it, wrapped in
     * tabs, is drawn in blue.
     */
    public String SeznamKTestu = null;
    /**
     * Field compared against SeznamKTestu; -1 turns the highlighting off.
     */
    public int TestovanePole = -1;
    
    /**
     * Whether the device supports horizontal and vertical traversal.
     */
    public boolean traverseHorizontal, traverseVertical;
        

    /**
     * Constructs the table with the given label, form, database, row count and columns.
     */
    public Table(String label, Display disp, Form f, DBTable d, int rows, int[] indexes, int[] columnWidth, String razeni, int CenovePasmo) {
        super(label);
        form = f;
        rowCount = rows;
        // A configured row count of 0 means fit to the screen: with a height of 300 and rows 20
        // pixels high, 20 requested rows need 420 pixels, so rowCount becomes 300/20-1 = 14, which
        // leaves room for one more row.
        int configuredRows = IniParamsForm.getParam("GridPocetRadku",0);
        if (configuredRows==0) {
            if (rowHeight*(rowCount+1)>disp.getCurrent().getHeight()) {
                rowCount = disp.getCurrent().getHeight()/rowHeight - 1;
            }
        } else {
            rowCount = configuredRows;
        }
        columnIndexes = indexes;
        columnCount = columnIndexes.length;
        columnWidths = columnWidth;       
        
        // When the grid is at least as wide as the screen, each width is scaled by (screen width -
        // scrollbar width) / (grid width + 2 * scrollbar width) with integer division; widths 60,
        // 80, 100 on a 200 pixel screen with a 10 pixel scrollbar become 43, 58 and 73.
        int tableWidth = columnOffset(columnCount);
        if (tableWidth >= disp.getCurrent().getWidth()) {
             for (int i = 1; i <= columnCount; i++) {
                 columnWidths[i] = (columnWidths[i])*(disp.getCurrent().getWidth()-ScrollBar.width) /
                 (tableWidth + 2*ScrollBar.width);
             }
        }
        // Row 0 of cells holds the headings; it stays null here until SetColumns supplies
        // captions, and paint skips null cells.
        cells = new String[rowCount][columnCount];
        rowRecordIds = new int[rowCount];
        // Find out which traversal directions the device supports
        int mode = getInteractionModes();
        traverseHorizontal = (mode & TRAVERSE_HORIZONTAL) != 0;
        traverseVertical = (mode & TRAVERSE_VERTICAL) != 0;
        db                 = d;
        db.openDB();
        // The scrollbar starts out sized to the whole store, before any enumeration narrows the
        // set of rows.
        scrollBar = new ScrollBar(db.getNumRecords(), rowCount, rowCount*rowHeight);
    }

    // Returns the x-coordinate for the left-hand side of the given column
    public final int columnOffset(int column) {
        int pos = 0;
        // Sums the widths of the first column columns, read from index 1 up; with widths 60 and
        // 80, columnOffset(2) is 140 and columnOffset(0) is 0.
        for (int i=1; i<=column; ++i) pos += columnWidths[i];
        return pos;
    }

    // Repaints the whole item
    public void myRepaint() {
        repaint();
    }

    /**
     * Fills data rows 1 to rowCount-1 and never touches heading row 0. Rows whose entry lies past
     * the end of indexArray, or all rows when FirstDBRecNo is -1, keep the blank text and -1 id
     * set by the first loop.
     */
    public void NaplnitTabulku() {
        int i, jj;
        for (jj=1; jj<rowCount; ++jj) {
            for (i = 0; i < columnCount; ++i) {
                cells[jj][i] = "";
            }
            rowRecordIds[jj] = -1;
        }
        // The marker strings record which step was reached; an exception appends that marker, the
        // message and the column's field number to form, and the loop goes on with the next cell.
        String pozice = "aaa";
        if (indexArray==null) {
            for (jj=1; jj<rowCount; ++jj) {
                for (i = 0; i < columnCount; ++i) {
                    cells[jj][i] = "";
                }
                rowRecordIds[jj] = -1;
            }
        } else {
            if (indexArray.length>0) {
                for (jj=1; jj<rowCount; ++jj) {
                    // With FirstDBRecNo 5, row 1 reads entry 5 and row 3 reads entry 7; an array
                    // of 6 entries fills only row 1.
                    if ((FirstDBRecNo + jj - 1 < indexArray.length)&&(FirstDBRecNo!=-1)) {
                        for (i = 0; i < columnCount; ++i) {
                            try {
                                if (indexArray!=null) {
                                    pozice = "bbb";
                                    if (indexArray[FirstDBRecNo + jj - 1]!=null) {
                                        pozice = "ccc";
                                        if (indexArray[FirstDBRecNo + jj - 1].position!=-1) {
                                            pozice = "ddd";
                                            // Each field is fetched from db by record id, so a row
                                            // costs columnCount field reads.
                                            cells[jj][i] = db.getField(indexArray[FirstDBRecNo+jj-1].position,columnIndexes[i]);
                                        } else {
                                            cells[jj][i] = "";
                                        }
                                        pozice = "eee";
                                        rowRecordIds[jj] = indexArray[FirstDBRecNo + jj - 1].position;
                                    } else {
                                        pozice = "fff";
                                        cells[jj][i] = "";
                                        pozice = "ggg";
                                        rowRecordIds[jj] = -1;
                                    }
                                    pozice = "hhh";
                                } else {
                                    pozice = "iii";
                                    cells[jj][i] = "";
                                    pozice = "jjj";
                                    rowRecordIds[jj] = -1;
                                }
                            } catch (Exception e) {
                                form.append(pozice+" >>>>>"+e.toString()+"<<<<<<\n"+String.valueOf(columnIndexes[i]));                   
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Refills the rows from the current FirstDBRecNo and then repaints, in that order, so paint
     * sees the new text.
     */
    public void refresh() {
        NaplnitTabulku();
        repaint();
    }
                  
    public void pointerReleased(int x, int y) {
            // Releasing ends any column resize, so the next drag in the heading row picks a border
            // again.
            dragColumn = -1;
            pointerDown=false;
    }

    public void pointerPressed(int x, int y) {
        pointerDown=true;
        // Taps left of the grid's right edge select a cell; taps further right fall on the
        // scrollbar strip.
        if (x < columnOffset(columnCount)-1) {
            for (int i = 0; i <= columnCount-1; i++) {
                if (x > columnOffset(i) && x <= columnOffset(i + 1)) {
                    activeColumn = i;
                }
            }
            // Integer division maps y to a row: with 20 pixel rows, y = 45 is row 2; a tap on the
            // heading row selects row 1.
            currentY = (y / rowHeight);
            if (currentY == 0) currentY = 1;
        } else {
            // The scrollbar turns the tap height into a new first entry, and the grid is refilled
            // from it.
            FirstDBRecNo = scrollBar.getNumRecord(FirstDBRecNo, y, false);
            NaplnitTabulku();
            repaint();
        }
    }

    public final int columnAt(int x) {
        int column = -1;

        // Search for the column whose right-hand border lies within 1 pixel of the tap
        for (int i = 1; i <= columnWidths.length - 1; i++) {
            // Matches x within one pixel of a right-hand border and returns that border's index,
            // so border i belongs to the column whose width is columnWidths[i]; with widths 60 and
            // 80, x = 139 gives 2, and x = 100 gives -1.
            if (x >= columnOffset(i) - 1 && x <= columnOffset(i) + 1) {
                column = i;
            }
        }
        return column;
    }

    public void pointerDragged(int x, int y) {
        // Scrolls only while the pointer is on the scrollbar strip and pointerDown has already
        // been cleared by an earlier drag event.
        if ((x>=columnOffset(columnCount)+1) &&
            (x<=columnOffset(columnCount)+ScrollBar.width) &&
            (!pointerDown)) {
             FirstDBRecNo = scrollBar.getNumRecord(FirstDBRecNo, y, true);
             NaplnitTabulku();
             repaint();
        }
        if ((y < rowHeight) && (dragColumn == -1)) {
            // We check for the user tapping and holding over the column headers to allow resize.
            // When we find one, we hang on to which column it was, as they may move their finger later.

            dragColumn = columnAt(x);
        }

        // Only a border index of 1 or more can be resized; -1 means no border was hit.
        if (dragColumn > 0) {
            // We have a column to drag. If they have moved over the neighbouring column,
            // we persist with the one we found, otherwise the drag gets confusing as they move
            // away from the column to resize

            if (dragColumn >= columnWidths.length) dragColumn = columnWidths.length - 1;

            // The new width is the distance from the column's left edge to the pointer: with
            // widths 60 and 80, dragging border 2 to x = 120 gives 120 - 60 = 60, and anything
            // under 7 pixels is raised to 7.
            columnWidths[dragColumn] = x - columnOffset(dragColumn - 1);
            if (columnWidths[dragColumn] < 7) {
                columnWidths[dragColumn] = 7;
            }
            // The preferred size is updated so the form makes room for the new grid width plus the
            // scrollbar.
            setPreferredSize(columnOffset(columnCount)+ScrollBar.width+1,rowHeight*rowCount);
            repaint();
        }
        // Cleared here so that later drag events in the same gesture may move the scrollbar.
        pointerDown=false;
    }

    public int getMinContentHeight() {
        // The extra pixel leaves room for the bottom grid line, drawn at y = rowCount * rowHeight.
        return rowCount * rowHeight + 1;
    }

    public int getMinContentWidth() {
        // Grid width plus the scrollbar strip plus one pixel for the rightmost border line.
        return columnOffset(columnCount)+ScrollBar.width + 1;
    }

    public int getPrefContentHeight(int preferredWidth) {
        return rowCount * rowHeight + 1;
    }

    public int getPrefContentWidth(int preferredHeight) {
        return columnOffset(columnCount)+ScrollBar.width + 1;
    }

    public void paint(Graphics g, int w, int h) {
        // Back up the existing colour so we can put it back at the end
        int clr = g.getColor();

        // Start by drawing the 'table'. We start by filling the background white, then draw the horiz
        // lines and then the vertical lines.
        g.setColor(0xFFFFFF);
        // The background covers the grid and the strip down to the scrollbar's height, which the
        // constructor sets to rowCount * rowHeight.
        g.fillRect(0, 0, columnOffset(columnCount)+ScrollBar.width, scrollBar.height);
        g.setColor(0xFF0000);
        // The whole strip is drawn as the track, then the thumb is drawn over it from
        // scrollBar.top with scrollBar.size pixels.
        g.fillRect(columnOffset(columnCount),0,ScrollBar.width,scrollBar.height);
        g.setColor(0xFFFF80);
        g.fillRect(columnOffset(columnCount),scrollBar.top,ScrollBar.width,scrollBar.size);
        g.setColor(0x000080);

        // rowCount + 1 horizontal and columnCount + 1 vertical lines frame all cells, the heading
        // row included.
        for (int i = 0; i <= rowCount; i++) {
            g.drawLine(0, i * rowHeight, columnOffset(columnCount), i * rowHeight);
        }
        for (int i = 0; i <= columnCount; i++) {
            g.drawLine(columnOffset(i), 0, columnOffset(i), rowCount * rowHeight);
        }

        // The selected cell is shaded inside its border lines, one pixel in from each edge, using
        // the 1-based width entry of the 0-based activeColumn.
        g.setColor(0xD0D0D0); g.fillRect(columnOffset(activeColumn)+1, currentY*rowHeight+1, columnWidths[activeColumn+1]-1, rowHeight-1);
        g.setColor(clr); int clipx, clipy, clipw, cliph;
        for (int j = 0; j < rowCount; ++j) {
            for (int i = 0; i < columnCount; ++i) {
                // Null cells are skipped, so heading cells without a caption get neither text nor
                // shading.
                if (cells[j][i] != null) {
                    if (j == 0) {
                        g.setColor(0xB8B8B8);
                        g.fillRect(columnOffset(i)+1, j * rowHeight+1, columnWidths[i+1]-1, rowHeight-1);
                        g.setColor(clr);
                    }              
                    clipx = g.getClipX(); clipy = g.getClipY(); clipw = g.getClipWidth(); cliph = g.getClipHeight();
                    // Clipping to the cell stops long text from spilling into the next column; the
                    // previous clip is saved before and restored after each cell.
                    g.setClip(columnOffset(i)+1, j*rowHeight, columnWidths[i+1]-1, rowHeight-1);
                    // Only rows with a record id above 0 are tested; with SeznamKTestu holding
                    // tab, A1, tab, B2, tab, a field value of B2 is found and the text turns blue.
                    if ((TestovanePole>-1)&&(rowRecordIds[j]>0)&&
                        (SeznamKTestu.indexOf('\t'+db.getField(rowRecordIds[j],TestovanePole)+'\t')>=0)) {
                        g.setColor(0x00A0FF);
                    }  
                    // Text is anchored at its bottom left, 2 pixels right of the left border and 2
                    // pixels above the row's lower line.
                    g.drawString(cells[j][i],columnOffset(i) + 2, (j+1)*rowHeight-2, Graphics.BOTTOM|Graphics.LEFT);
                    g.setColor(clr);                   
                    g.setClip(clipx, clipy, clipw, cliph);
                }
            }
        }
    }
    /**
     * Both schemes return false to let focus leave the item and record in traverseState where it
     * left, so that the next move in the opposite direction comes back in without moving the
     * cursor.
     */
    public boolean traverse(int dir, int viewportWidth, int viewportHeight, int[] visRect_inout) {
        // With both axes, up and down move the row cursor and scroll at its edges, and left and
        // right move between columns.
        if ((traverseHorizontal)&&(traverseVertical))
            switch(dir) {
                case Canvas.UP:
                    // Coming back in from below, UP only re-enters the table.
                    if (traverseState==2) {
                        traverseState = 1;
                    } else if (currentY>1) {
                        currentY--;
                        repaint(columnOffset(activeColumn), (currentY+1)*rowHeight, columnWidths[activeColumn+1], rowHeight);
                        repaint(columnOffset(activeColumn), currentY*rowHeight, columnWidths[activeColumn+1], rowHeight);
                    } else if (FirstDBRecNo>0) {
                        FirstDBRecNo--;
                        scrollBar.changeRecordNum(FirstDBRecNo + currentY - 1);
                        NaplnitTabulku();
                    } else {
                        traverseState = 0;
                        return false;
                    }
                    break;
                case Canvas.DOWN:
                    if (traverseState==0) {
                        traverseState = 1;
                    } else if (currentY<rowCount - 1) {
                        currentY++;
                        repaint(columnOffset(activeColumn), (currentY-1)*rowHeight, columnWidths[activeColumn+1], rowHeight);
                        repaint(columnOffset(activeColumn), currentY*rowHeight, columnWidths[activeColumn+1], rowHeight);
                    } else if (FirstDBRecNo<scrollBar.rowsTable-rowCount+1) {
                        // At the last data row DOWN scrolls until row rowCount-1 shows the last
                        // entry: with 30 entries and 10 rows it stops at FirstDBRecNo 21, when
                        // rows 1 to 9 show entries 21 to 29.
                        FirstDBRecNo++;
                        NaplnitTabulku();
                        scrollBar.changeRecordNum(FirstDBRecNo + currentY - 1);
                    } else {
                        // Leaving at the bottom records state 2, so the UP that brings focus back
                        // only re-enters.
                        traverseState = 2;
                        return false;
                    }
                    break;
                case Canvas.LEFT:
                    if (activeColumn>0) {
                        activeColumn--;
                        repaint(columnOffset(activeColumn+1), currentY*rowHeight, columnWidths[activeColumn+1], rowHeight);
                        repaint(columnOffset(activeColumn), currentY*rowHeight, columnWidths[activeColumn+1], rowHeight);
                    }
                    break;
                case Canvas.RIGHT:
                    if (activeColumn<columnCount-1){
                        activeColumn++;
                        repaint(columnOffset(activeColumn-1), currentY*rowHeight, columnWidths[activeColumn], rowHeight);
                        repaint(columnOffset(activeColumn), currentY*rowHeight, columnWidths[activeColumn+1], rowHeight);
                    }
                    break;
            }
        else if ((traverseHorizontal)||(traverseVertical))
            switch(dir) {
                // On a single-axis device, up and down only scroll by one entry and always return
                // false, so focus can move on to other items.
                case Canvas.UP:
                    if (FirstDBRecNo>0) {
                        FirstDBRecNo--;
                        NaplnitTabulku();
                        scrollBar.changeRecordNum(FirstDBRecNo + currentY - 1);
                    }
                    // Nothing further is repainted here; the grid shows the new rows at its next
                    // repaint.
                    return false;
                case Canvas.DOWN:
                    if (FirstDBRecNo<scrollBar.rowsTable-rowCount+1) {
                        FirstDBRecNo++;
                        NaplnitTabulku();
                        scrollBar.changeRecordNum(FirstDBRecNo + currentY - 1);
                    }
                    return false;
                case Canvas.LEFT:
                    // Left and right walk the cells in reading order: past the first column they
                    // go to the last column of the row above, and past the last column to the
                    // first column of the row below.
                    if (traverseState==2) {
                        traverseState = 1;
                    } else if (activeColumn>0) {
                        activeColumn--;
                        repaint(columnOffset(activeColumn+2), currentY*rowHeight, columnWidths[activeColumn+1], rowHeight);
                        repaint(columnOffset(activeColumn+1), currentY*rowHeight, columnWidths[activeColumn+1], rowHeight);    
                    }
                    else if (currentY>1) {
                        // Wrapping to the row above places the cursor on that row's last column.
                        currentY--;
                        repaint(columnOffset(activeColumn+1), (currentY+2)*rowHeight, columnWidths[activeColumn+1], rowHeight);
                        activeColumn = columnCount-1;
                        repaint(columnOffset(activeColumn+1), currentY*rowHeight, columnWidths[activeColumn+1], rowHeight);
                    }
                    else {
                        traverseState = 0;
                        return false;
                    }
                    break;
                case Canvas.RIGHT:
                    if (traverseState==0) {
                        traverseState = 1;
                    }
                    else if (activeColumn<columnCount-1){
                        activeColumn++;
                        repaint(columnOffset(activeColumn), currentY*rowHeight, columnWidths[activeColumn+1], rowHeight);
                        repaint(columnOffset(activeColumn+1), currentY*rowHeight, columnWidths[activeColumn+1], rowHeight);
                    }
                    else if (currentY<rowCount - 1) {
                        // Wrapping to the row below places the cursor on that row's first column.
                        currentY++;
                        repaint(columnOffset(activeColumn+1), (currentY-1)*rowHeight, columnWidths[activeColumn+1], rowHeight);
                        activeColumn = 0;
                        repaint(columnOffset(activeColumn+1), currentY*rowHeight, columnWidths[activeColumn+1], rowHeight);
                    }
                    else {
                        traverseState = 2;
                        return false;
                    }
                    break;
             }

        // The visible rectangle is the current cell, in pixels.
        visRect_inout[0] = columnOffset(activeColumn);
        visRect_inout[1] = currentY*rowHeight;
        visRect_inout[2] = columnWidths[activeColumn + 1];
        visRect_inout[3] = rowHeight;
        // A full repaint follows, as a scroll may have changed every row.
        repaint();
        return true;
    }
    /**
     * Changes only the displayed text of the selected cell; db is not written, and the next
     * NaplnitTabulku overwrites data rows.
     */
    public void setText(String pText) {
        cells[currentY][activeColumn] = pText;
        repaint(columnOffset(activeColumn), currentY*rowHeight, columnWidths[activeColumn+1], rowHeight);
    }

    /**
     * No range check is made; row 0 sets a heading, and data rows are overwritten by the next
     * refill.
     */
    public void setTextTo(String pText,int column,int row) {
        cells[row][column] = pText;
    }
    /**
     * Loads the record shown on the current row into db.recordBytes and returns it, or null when the table
     * is empty or the row shows no record.
     */
    public byte[] getCurrentDBRec() {
        if (db.getNumRecords()==0) {
             db.recordBytes = null;
        } else {
            // The current row's id may be -1 on a blank row; the record is loaded by db.getRecord,
            // which leaves it in db.recordBytes.
            db.getRecord(rowRecordIds[currentY]);
        }
        return db.recordBytes;
    }
    /**
     * Clears the grid and rebuilds indexArray with one entry for each enumerated record, then
     * resets the cursor to the first cell. Each entry holds the id of its record in db; through an
     * index table that id is the index record's field idxKeyColumn.
     */
    public RecordEnumeration enumerateRecords(RecordFilter rf, RecordComparator rc, boolean keepUpdated) throws InvalidRecordIDException, RecordStoreNotOpenException, RecordStoreException {
        // The grid is cleared and the cursor reset, but the rows are not refilled; nothing shows
        // until NaplnitTabulku or refresh runs.
        FirstDBRecNo = 0;
        for (int jj=1; jj<rowCount; ++jj) {
            for (int i = 0; i < columnCount; ++i) {
                cells[jj][i] = "";
            }
            rowRecordIds[jj] = -1;
        }
        // The label is cleared so that it shows only errors from this enumeration.
        indexArray = null;
        this.setLabel("");
        if (idxdbName!=null)  re = idxDb.enumerateRecords(rf,rc,keepUpdated);
        else re = db.enumerateRecords(rf, rc, keepUpdated);
        // The array is sized from numRecords before iterating, so an entry whose read fails stays
        // null and shows as a blank row.
        indexArray = new IndexRec[re.numRecords()];
        int i = 0;
        while (re.hasNextElement()) {
            try {
                // Index records are followed to their db record by parsing field idxKeyColumn as
                // an integer; text that is not a number lands in the catch and puts a 1 followed
                // by the message into the label.
                int id = re.nextRecordId();
                if (idxdbName==null) {
                    indexArray[i] = new IndexRec();
                    indexArray[i].position = id;
                } else {
                    indexArray[i] = new IndexRec();
                    indexArray[i].position = Integer.parseInt(idxDb.getField(id, idxKeyColumn));
                }
            } catch (Exception e) {
                this.setLabel("1"+e.toString());
            }
            // The counter advances even after a failure, so later records keep their enumeration
            // order.
            i++;
        }
        currentY = 1;
        activeColumn = 0;
        // The scrollbar is resized to the new number of rows.
        scrollBar.changeTable(re.numRecords());
        return re;
    }
    public void setRecordNum(int recNum) {
        // The start is clamped to the range from 0 to one less than the store's record count,
        // using idxDb in index mode; with 50 records, a request for 80 starts at 49 and fills only
        // row 1.
        if (recNum<0) {
            scrollBar.changeRecordNum(0);
            FirstDBRecNo = 0;
        } else {
            if (idxdbName!=null) {
                if (recNum>=idxDb.getNumRecords()) {
                    scrollBar.changeRecordNum(idxDb.getNumRecords()-1);
                    FirstDBRecNo = idxDb.getNumRecords()-1;
                } else {
                   scrollBar.changeRecordNum(recNum);
                   FirstDBRecNo = recNum;
                }
            } else {
                if (recNum>=db.getNumRecords()) {
                    scrollBar.changeRecordNum(db.getNumRecords()-1);
                    FirstDBRecNo = db.getNumRecords()-1;
               } else {
                   scrollBar.changeRecordNum(recNum);
                   FirstDBRecNo = recNum;
               }
            }
        }
        // The cursor always returns to the first data cell before the rows are refilled.
        currentY = 1;
        activeColumn = 0;
        NaplnitTabulku();
    }
    public int getNumRecords() {
        return db.getNumRecords();
    }
    
    public final String cellText(int row_id,int col_index) {
        // Record ids of 0 or less, such as the -1 of blank rows, yield empty text without reading
        // db.
        if (row_id>0) return db.getField(row_id,col_index);
        else return "";
    }   
    public final int currentRowId() {
        return rowRecordIds[currentY];
    }
    
    public final int nextRowId() {
        // On the last row the current id is returned instead, so the result is never read past the
        // array.
        if (rowRecordIds.length>currentY+1)
             return rowRecordIds[currentY+1];
        else return rowRecordIds[currentY];
    }    
   
    public String zrusDiakritiku(String txt) {
       return DBTable.zrusDiakritiku(txt);
    }        
    
    /**
     * Record bytes are tab-separated; field 0 runs up to the first tab. Numbers below 1000 are
     * read directly, and larger ones are computed by VypocitanePole.
     */
    public static String getField(byte[] b,int field) {
       String s = ""; byte[] bajty = null; int i;
       if (b==null) return s;
       if (field<1000) {
          // The output buffer is as long as the whole record, and its unused tail stays as zero
          // bytes.
          bajty = new byte[b.length]; int sloupec = 0; int k = 0;
          for (i=0; i<b.length; ++i) {
             // For bytes a, tab, b, c, tab, d, field 1 copies b and c and stops at the second tab;
             // a field past the last tab yields empty text.
             if ((sloupec==field)&&(b[i]!='\t')) { 
                bajty[k] = b[i]; k++;
             }
             if (b[i]=='\t') sloupec++;
             if (sloupec>field) break;
          }

          try {
             // The copied bytes are decoded as UTF-8; trim then drops spaces and the zero bytes
             // left at the end of the buffer.
             s = new String(bajty,"UTF-8");
          } catch(UnsupportedEncodingException e) {
             s = e.toString();
          }
          s = s.trim();
       } else {
           if ((b!=null)&&(b.length>0)) {
               s = VypocitanePole(b,field);
           } else s = "";
       }
    return s;
    }

    /**
     * Unknown numbers at 1000 or above return "0". Price fields are looked up through
     * PrenosForm.CenovaPasma with the shared CenovePasmo, and amounts are formatted to two
     * decimals.
     */
    public static String VypocitanePole(byte[] b,int field) {
        int i; long ted; double cislo; String s; String hodnota;
        s = "0";
        cislo = 0.0;

        switch (field) {
            case 1000:
                // s is still "0" here, so i is 0 and the result is parameter DPH0, with 0 as its
                // default.
                i = Integer.valueOf(s).intValue();
                s = String.valueOf(IniParamsForm.getParam("DPH"+String.valueOf(i), i));
                break;
            case 1001: // výše DPH
                // Field 13 gives the key of a percentage parameter; an empty parameter value
                // leaves s empty and skips the computation.
                hodnota = getField(b,13);
                s = IniParamsForm.getParam("DPH"+hodnota.trim(), "0");
                if (s.length()>0) {
                    i = Integer.valueOf(s).intValue(); 
                    hodnota = getField(b,PrenosForm.CenovaPasma[CenovePasmo]);
                    if (hodnota.length()>0) {
                        cislo = StringToDouble(hodnota);
                    } else cislo = 0.0;
                    // A price below 0.00001 in a band other than 0 falls back to band 0's field.
                    if ((cislo<0.00001)&&(CenovePasmo>0)) {
                       hodnota = getField(b,PrenosForm.CenovaPasma[0]);
                       if (hodnota.length()>0) cislo = StringToDouble(hodnota);
                    }
                    // A price of 200 and a rate of 21 give 42.00.
                    cislo = cislo*((double)i / 100);
                    s = DoubleToString(cislo,2,false);
                }
                break;
            case 1002: // cena včetně DPH
                hodnota = getField(b,13);
                s = IniParamsForm.getParam("DPH"+hodnota.trim(), "0");
                if (s.length()>0) {
                    i = Integer.valueOf(s).intValue(); 
                    hodnota = getField(b,PrenosForm.CenovaPasma[CenovePasmo]);
                    if (hodnota.length()>0) {
                        cislo = StringToDouble(hodnota);
                    } else cislo = 0.0;
                    if ((cislo<0.00001)&&(CenovePasmo>0)) {
                       hodnota = getField(b,PrenosForm.CenovaPasma[0]);
                       if (hodnota.length()>0) cislo = StringToDouble(hodnota);
                    }          
                    // The same price and rate give 200 * 1.21 = 242.00.
                    cislo = cislo*((double)i / 100 + 1);
                    s = DoubleToString(cislo,2,false);
                }
                break;
            // Field 15 reading true shows as "x", and any other value as a space.
            case 1003: hodnota = getField(b,15);
                hodnota = hodnota.trim();
                if (hodnota.trim().equals("true"))
                       s = "x";
                else s = " ";
                break;
            // The price in the current band, with the band 0 fallback only when the field is not
            // empty; an empty field gives "0.00".
            case 1004:
                hodnota = getField(b,PrenosForm.CenovaPasma[CenovePasmo]);
                if (hodnota.length()>0) {
                    cislo = StringToDouble(hodnota);
                    if ((cislo<0.00001)&&(CenovePasmo!=0)) {
                        hodnota = getField(b,PrenosForm.CenovaPasma[0]);
                        if (hodnota.length()>0) {
                            cislo = StringToDouble(hodnota);
                        }
                    }
                    s = DoubleToString(cislo,2,false);
                } else {
                    s = "0.00";
                }
                break;
            case 1005: // počet dnů od data v poli 4
                ted = System.currentTimeMillis();
                // Both times are cut to whole days before subtracting, so the result counts day
                // boundaries crossed, not 24 hour spans; a malformed date in field 4 makes
                // DatumToLong throw.
                s = String.valueOf(ted / (24*3600*1000) - DatumToLong(getField(b,4).trim(),0) / (24*3600*1000));
                break;
            case 1006:
                // Field 5 is read as a number and shown with two decimals; empty gives "0.00".
                hodnota = getField(b,5);
                hodnota = hodnota.trim();
                if (hodnota.length()>0) {
                    cislo = StringToDouble(hodnota);
                } else cislo = 0.0;
                s = DoubleToString(cislo,2,false);
                break;
            case 1007: // GUID datum
                // Cases 1007 to 1011 parse the record into a UkolStru and show one of its
                // date-times, or its Odeslano flag as "x" or a space.
                UkolStru us = new UkolStru();
                us.setValues(b);
                s = DataModul.DateTimeToString(us.GUIDDatum);
                break;
            case 1008: // Datum 1
                UkolStru us2 = new UkolStru();
                us2.setValues(b);
                s = DataModul.DateTimeToString(us2.Datum1);
                break;
            case 1009: // Datum 2
                UkolStru us3 = new UkolStru();
                us3.setValues(b);
                s = DataModul.DateTimeToString(us3.Datum2);
                break; 
            case 1010: // Datum opravy
                UkolStru us4 = new UkolStru();
                us4.setValues(b);
                s = DataModul.DateTimeToString(us4.DatumOpravy);
                break;
            case 1011: // Odesláno
                UkolStru us5 = new UkolStru();
                us5.setValues(b);
                if (us5.Odeslano)
                    s = "x";
                else
                    s = " ";
                break;                
        }
        
        return s;
    }         
    /**
     * Parses day.month.year and returns a day count scaled to milliseconds; null or empty text
     * returns dnesni_tik unchanged. A string without two dots makes substring throw, as do
     * non-numeric parts in Integer.valueOf.
     */
    public static long DatumToLong(String datum,long dnesni_tik) {
        long cas = dnesni_tik; int int0; int int1; int int2;
        long int_den; long int_mesic; long int_rok;
        boolean prestupny = false; long pesejc = 0; long pesrok = 0;
        if ((datum!=null)&&(datum.length()>0)) {
            long[] PoceDnuV = new long[] {31,29,31,30,31,30,31,31,30,31,30,31};
            long[] PoceDnuO = new long[] {31,28,31,30,31,30,31,31,30,31,30,31};           
               // The day ends at the first dot, the month at the second, and the year is
               // everything after the last dot.
               String den = datum.substring(0,datum.indexOf("."));
               String mesic = datum.substring(datum.indexOf(".")+1,datum.indexOf(".",datum.indexOf(".")+1));
               String rok = datum.substring(datum.lastIndexOf('.') + 1);
               int_rok = Integer.valueOf(rok).intValue();
               int_mesic = Integer.valueOf(mesic).intValue();
               int_den = Integer.valueOf(den).intValue();
                    pesejc = 0; pesrok = 0;
                        prestupny = false;
                        // Years divisible by 4 are leap years unless divisible by 100, except
                        // those divisible by 400: 2024 and 2000 are, 1900 is not.
                        if ((int_rok % 4) == 0) {
                            if ((int_rok % 100) != 0) {
                                prestupny = true;
                            } else {
                                if ((int_rok % 400)== 0) prestupny = true;
                            }
                        }
                        if ((int_mesic>=1)&&(int_mesic<=12)) {
                            if (prestupny) {
                                pesejc = PoceDnuV[(int)int_mesic-1];
                            } else pesejc = PoceDnuO[(int)int_mesic-1];
                        }
                        // An out-of-range day, month or year skips the sum, so the result is just
                        // the day number times a day's milliseconds.
                        pesrok = int_den;
                        // The day is checked against its month's length, so 30.2.2024 counts as
                        // invalid.
                        if ((int_rok<1)||(int_rok>9999)||
                            (int_mesic<1)||(int_mesic>12)||
                            (int_den<1)||(int_den>pesejc))
                                 ;
                        else {
                           if (prestupny) {
                              for (int0=1; int0<(int)int_mesic; ++int0) {
                                 pesrok = pesrok + PoceDnuV[int0-1];
                              }
                           } else {
                              for (int0=1; int0<(int)int_mesic; ++int0) {
                                 pesrok = pesrok + PoceDnuO[int0-1];
                              }
                           }
                            // For 1.3.2024, the days so far are 1 + 31 + 29 = 61; the days of all
                            // earlier years come from 365 a year plus the leap days (year-1)/4 -
                            // (year-1)/100 + (year-1)/400, and the fixed offset is then
                            // subtracted.
                            int1 = (int)((int_rok-1) / 4);
                            int2 = (int)((int_rok-1) / 100);
                            int int3 = (int)((int_rok-1) / 400);
                            pesrok = pesrok + ((int_rok-1)*365) + int1 - int2 + int3 - 719163;
                        }

                        cas = pesrok;
                        cas = cas * 24 * 3600;
                        cas = cas * 1000;
      }
      return cas;
    }     
    /**
     * Rounds the magnitude half up to poc_des decimals and puts the sign back in front; a negative
     * value that rounds to zero keeps its minus sign, as "-0.00".
     */
    public static String DoubleToString(double cislo,int poc_des,boolean odstranit_konc_nuly) {
       boolean kladne = true; int i, jj; double dfrac, dcislo, dvach; int cela, des;
       String s = null;
       if (cislo<0.0) {
          cislo = -cislo;
          kladne = false;
       }

       des = 1;
       for (i=0; i<poc_des; ++i) {
          des = des * 10;
       }
       dcislo = cislo;

       // For 3.14159 with 2 decimals: 314.159 + 0.5 = 314.659, divided back gives 3.14659, whole
       // part 3.
       dvach = des * dcislo;
       dvach = dvach + 0.5;
       dcislo = dvach / des;
       cela = (int) dcislo;

       // The fraction times 100 is 14.659, cut to 14, giving "3.14"; for 1.05 it is 5, padded to
       // "05".
       dfrac = dcislo - cela;
       dfrac = dfrac * des;
       s = String.valueOf((int)dfrac);
               // Leading zeros are added until the fraction has poc_des digits; with 0 decimals
               // the fraction is "0", so 3 becomes "3.0" unless trailing zeros are removed.
               for (jj=1; jj<=poc_des; ++jj) {
                   if (s.length() < poc_des) {
                       s = "0"+s;
                   }
               }
            s = String.valueOf(cela)+"."+s;
            if (!kladne) s = "-"+s;

         if (s.indexOf(".")>-1) {
         // Trailing zeros are removed, then a final dot: "2.00" becomes "2", and "1.50" becomes
         // "1.5".
         if (odstranit_konc_nuly) while ((s.endsWith("0"))||(s.endsWith("."))) {
            if (!((s.endsWith("0"))&&(s.indexOf(".")>0))&&(!s.endsWith("."))) break;
            s = s.substring(0,s.length()-1);
           }
         }

      return s;
    }
  /**
   * Null or empty text counts as 0. The whole part and the fraction digits are parsed separately
   * as ints, so a comma separator, or a fraction of more than nine digits beyond int range, throws
   * NumberFormatException.
   */
  public static double StringToDouble(String cislo_parse) {
       if (cislo_parse==null) cislo_parse="0";
       if (cislo_parse==""  ) cislo_parse="0";
       if (cislo_parse.length()==0) cislo_parse="0";
       double dfrac; int cela, frac, des,i; double dvach;
       String sl = ""; String sl1 = "";
       cislo_parse = cislo_parse.trim();
       cela = 0; frac = 0;

       int point_index = cislo_parse.indexOf('.');
       if (point_index >= 0) {
          if (cislo_parse.startsWith("-")) {
             sl = cislo_parse.substring(1,point_index);
          } else {
             sl = cislo_parse.substring(0,point_index);
          }

          sl1 = cislo_parse.substring(point_index+1);

       } else {

          // Only a leading minus is recognised; it is stripped here and applied to the total at
          // the end.
          if (cislo_parse.startsWith("-")) {
             sl = cislo_parse.substring(1);
          } else {
             sl = cislo_parse;
          }
          sl1 = "0";
       }
       if ((sl==null)||(sl.length()==0)) {
           sl = "0";
       }
       cela = Integer.valueOf(sl).intValue();

       if ((sl1=="")||(sl1==null)||(sl1.length()==0)) frac = 0;
           else frac = Integer.valueOf(sl1).intValue();

       // The divisor is 10 to the number of fraction digits: "-12.05" parses as 12 plus 5/100,
       // which is then negated to -12.05.
       des = 1;
       for (i=1; i<=sl1.length(); ++i) {
           des = des * 10;
       }

       dvach = (int) (frac + 0.5);
       dfrac = dvach / des;


       dfrac = cela + dfrac;
       if (cislo_parse.startsWith("-")) {
           dfrac = -dfrac;
       }

       return dfrac;
    }
    /**
     * Pads with spaces on the left when vlevo is true and on the right otherwise, and never
     * shortens: "7" to 3 characters on the left gives two spaces then 7.
     */
    public static String setLengthStr(String vstup,int poc_znaku,boolean vlevo) {
       String sl1;
       sl1 = vstup;
       while (sl1.length()<poc_znaku) {
           if (vlevo) {
               sl1 = " "+sl1;
           } else sl1 = sl1+" ";
       }
       return sl1;
    }        
    
    /**
     * Switches between direct mode and index-store mode, replaces the enumeration with an
     * unfiltered one over the chosen store, then installs indexArr and refills from the top.
     */
    public void ChangeIdxTabName(DBTable indx, int idxKeyColumn, IndexRec[] indexArr) {
        this.idxKeyColumn = idxKeyColumn;  
        idxdbName = indx.DBName;
        int numRecords;
        // An index table whose DBName is null or empty puts the grid back into direct mode on db.
        if ((idxdbName==null)||(idxdbName=="")||(idxdbName.length()<=0)) {
            idxdbName = null;
            numRecords = db.getNumRecords();
        } else {
            if (idxDb!=null) {
                idxDb = null;
            }
            idxDb = indx;
            numRecords = idxDb.getNumRecords();
        }
        if (scrollBar==null) scrollBar = new ScrollBar(numRecords, rowCount, rowCount*rowHeight);
        try {
            // The old enumeration is destroyed before a new one is made; a failure leaves re null
            // and puts a 5 followed by the message into the label.
            if (re!=null) re.destroy();
            re = null;
            if ((idxdbName==null)||(idxdbName=="")||(idxdbName.length()<=0))
                re = db.enumerateRecords();
            else {
                re = idxDb.enumerateRecords();
            }
        } catch (Exception e) {
            this.setLabel("5"+e.toString());
        }
        setIndexArr(indexArr, true);
    }
    /**
     * Returns the texts from closeAll joined together; in index mode with db already closed, only
     * the index store is closed.
     */
    public String closeDB() {
        if (idxdbName!=null) {
            if (db.isOpened()) return db.closeAll()+idxDb.closeAll();
            return idxDb.closeAll();
        }
        return db.closeAll();
    }
    
    /**
     * In index mode, both stores must be open.
     */
    public boolean isOpened() {
        if ((db.isOpened())&&((idxdbName==null)||(idxDb.isOpened()))) {
            return true;
        } else {
            return false;
        }
    }     
    
    /**
     * These hooks do nothing here, so Enter, Tab and the exit keys have no effect unless a
     * subclass overrides them.
     */
    public void DoEnter() { }     
    public void NextItem() { }
    public void Konec() { }
    
    public void keyPressed(int keyCode) {
        char znak;
        // The key code is cast to a char and upper-cased before matching, so letter keys match in
        // either case; key code -5 wraps to the char matched as Enter.
        String klavesa = String.valueOf((char)keyCode);
        klavesa = klavesa.toUpperCase();
        znak = klavesa.charAt(0);
        switch (znak) {
            case 13:
            case '\ufffb': // key code -5
            case 10:
               DoEnter(); break;
            case 9: 
               NextItem();
               break;
            case 'L':
            case 'Z':
            case 'Y':
            case '9':
            case '8':
            case '7':
                // Page down: the scrollbar is asked for the entry matching a tap at the bottom of
                // the item.
                FirstDBRecNo = scrollBar.getNumRecord(FirstDBRecNo, getMinimumHeight()-1, false);
                NaplnitTabulku();
                repaint();
                break;
            case 'O':
            case 'Q':
            case 'P':
            case '1':
            case '2':
            case '3':
                // Page up: near the top, with 10 rows, FirstDBRecNo 3 and currentY 4 (3 + 4 = 7 <
                // 10), it jumps to entry 0 on row 1; otherwise the scrollbar is asked for a tap at
                // its top.
                if (FirstDBRecNo + currentY < rowCount) {
                    FirstDBRecNo = 0; currentY = 1;
                } else {
                    FirstDBRecNo = scrollBar.getNumRecord(FirstDBRecNo, 1, false);
                }
                NaplnitTabulku();
                repaint();
                break;
            case 'K':
            case 'k':
            case 27: 
               Konec(); break;
            default: ;
        }
    }

    public IndexRec[] getIndexArr() {
        return indexArray;
    }    
    
    /**
     * Installs the given rows, moves back to the first entry and resizes the scrollbar; the grid
     * is refilled only when naplnit is true, and a null array never refills, so old text stays
     * until the next refill.
     */
    public void setIndexArr(IndexRec[] indexArr, boolean naplnit) {
        indexArray = indexArr;
        FirstDBRecNo = 0;
        if (indexArray!=null) {
            if (scrollBar!=null) scrollBar.changeTable(indexArr.length);
            if (naplnit) NaplnitTabulku();
        } else {
            if (scrollBar!=null) scrollBar.changeTable(0);
        }
    }    

    public void SetColumns(Display disp, int[] indexes, int[] columnWidth, String[] captions, int CenovePasmo) {
        columnIndexes = indexes;
        columnCount = columnIndexes.length;
        // CenovePasmo is static, so this changes the price band for every Table and for the static
        // field helpers.
        this.CenovePasmo = CenovePasmo;
        columnWidths = columnWidth;
        // The cells are made anew for the new column count, with the captions as the heading row.
        cells = new String[rowCount][columnCount];
        // Extra captions are ignored; columns without one keep a null heading and are not painted.
        for (int i = 0; (i < captions.length)&&(i < columnCount); i++) cells[0][i] = captions[i];

        // Same scaling as in the constructor, applied to the new width array.
        int tableWidth = columnOffset(columnCount);
        if (tableWidth >= disp.getCurrent().getWidth()) {
             for (int i = 1; i <= columnCount; i++) {
                 columnWidths[i] = (columnWidths[i])*(disp.getCurrent().getWidth()-ScrollBar.width) /
                 (tableWidth + 2*ScrollBar.width);
             }
        }
        NaplnitTabulku();
    }    
    /**
     * The count comes from the enumeration when there is one, otherwise from indexArray.
     */
    public void GotoLastRec() {
        int pocet_zaznamu = 0;
        if (re!=null) {
            pocet_zaznamu = re.numRecords();
        } else pocet_zaznamu = indexArray.length;
        // With 30 entries and 10 rows, the start is 21, so rows 1 to 9 show entries 21 to 29 and
        // the cursor goes to row 9.
        if (pocet_zaznamu>=rowCount) {
            this.setRecordNum(pocet_zaznamu-(rowCount-1));
            currentY = rowCount-1;
        } else {
            this.setRecordNum(0);
            // With fewer entries than rows, row k shows entry k-1, so the cursor lands on the last
            // filled row; with no entries it is left at 0, the heading row.
            currentY = pocet_zaznamu;
        }
        myRepaint();
    }
    public void GotoFirstRec() {
          // A negative number makes setRecordNum start at entry 0.
          setRecordNum(-1);
          myRepaint();
    }
    public void Resize(int width, int height) {
        int configuredRows = IniParamsForm.getParam("GridPocetRadku",0);
        if (configuredRows==0) {
            // In automatic mode the row count only shrinks, when the current rows no longer fit
            // the new height; it never grows back.
            if (rowHeight*(rowCount+1)>height) {
                rowCount = height/rowHeight - 1;
            }
        } else {
            rowCount = configuredRows;
        }  
        // At least two rows are kept so that one data row stays below the heading; the cells grow
        // with them.
        if (rowCount<2) rowCount = 2;
        // Only growth reallocates: the existing rows of cells are carried over, and rowRecordIds
        // starts again at zeros until refresh refills it.
        if (rowCount>cells.length) {
            String[][] bunky = new String[rowCount][columnCount];
            System.arraycopy(cells, 0, bunky, 0, cells.length);
            cells = bunky;
            rowRecordIds = new int[rowCount];
        }

        String popisek = getLabel();
        // The label is changed and then restored, so the form is told the item changed while the
        // label ends up as it was.
        setLabel(".");
        setLabel(popisek);

        refresh();
     }      
}
