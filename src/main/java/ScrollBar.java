/**
 * Converts between a record position in a table and the thumb of a vertical scrollbar of a given
 * pixel height. The thumb length follows the share of visible rows, and top is its pixel offset.
 * Record changes from the keys or from changeRecordNum move top. getNumRecord turns a pointer
 * position into a record number. The static width is shared by all instances and is reset by each
 * constructor: from ScrollBarWidth, or, when that is 0, 9 on a touch display and 5 otherwise.
 */
public class ScrollBar {

	public int rowsTable;
	private int visibleRows;
	public static int width = 9;
	
	public int top = 0;
	public int size;
	
	private int currentRecord;
	
	public int height;
	
	public ScrollBar(int rows, int visRows, int hgt) {
		width = IniParamsForm.getParam("ScrollBarWidth", 0);
		if (width == 0) {
			if (IniParamsForm.getParam("JeDotykovyDisplej", true)) {
				width = 9;
			} else {
				width = 5;
			}
		}
		
		rowsTable = rows;
		visibleRows = visRows;
		height = hgt;
		currentRecord = 0;
	
		
		if (rowsTable <= 0) {
			size = height;
		} else {
			// Thumb length is proportional to the visible share, e.g. height 200, 11 visible rows
			// and 100 rows gives 20; it is never below 2 nor longer than the bar.
			size = height * (visibleRows - 1) / rowsTable;
		}
	
		if (size < 2) size = 2;	
		if (size > height) size = height;
	}
	
	public void prevRec () {
		if (currentRecord > 0) changeRecordNum(--currentRecord);
	}
	
	public void nextRec () {
		if (currentRecord < rowsTable - 1) changeRecordNum(++currentRecord);
	}
	
	public int getNumRecord (int firstRecord, int y, boolean onList) {
		int newRec;
		if ( onList ) {
			// A tap on the bar moves the thumb to y, kept between 0 and height minus size so it
			// stays inside the bar.
			top = y;
			if (top > height - this.size) top = height - this.size;
			
			if (y > height) top = this.height - this.size;
			if (y < 0) top = 0;
	
			if (height > 0) {
				// Maps the pixel to a record; with 100 rows, height 200 and y 50 this gives 25.
				newRec = rowsTable * y / height;
			} else {
				newRec = 0;
			}
			currentRecord = newRec;
			// The upper clamp keeps the last page full: with 100 rows and 11 visible rows the
			// highest start is 90.
			if (currentRecord > rowsTable - (visibleRows - 1)) currentRecord = rowsTable - (visibleRows - 1);
			if (currentRecord < 0) currentRecord = 0;
			return currentRecord;
		} else {
			// A tap off the thumb pages by visibleRows minus 2 rows, forward if below the thumb
			// top and back otherwise.
			if (y > top) {
				changeRecordNum(currentRecord + (visibleRows - 2));
			} else {
				changeRecordNum(currentRecord - (visibleRows - 2));
			}
			if (currentRecord < 0) currentRecord = 0;
			return currentRecord;
		}
	}
	
	public void changeRecordNum(int newNum) {
		if (currentRecord < 0) currentRecord = 0;
		currentRecord = newNum;
		
		if (currentRecord > rowsTable - (visibleRows - 1)) currentRecord = rowsTable - (visibleRows - 1);
		
		if (currentRecord < 0) currentRecord = 0;
		
		if (rowsTable > 0) {
			// Thumb offset is proportional to the record, e.g. height 200, record 25 of 100 gives
			// 50.
			top = height * currentRecord / rowsTable;
		} else {
			top = 0;
		}
		if (top > height - size) {
			top = height - size;
		}		
	}
	
	public void changeTable(int rows) {
		rowsTable = rows;
		
		if (rowsTable <= 0) {
			size = height;
		} else {
			size = height * (visibleRows - 1) / rowsTable;
		}
		
		// A new row count always puts the position back at the first record.
		currentRecord = 0;
		top = 0;
		
		if (size < 2) size = 2;
		if (size > height) size = height;
	}
}
