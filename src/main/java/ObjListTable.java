/*
 * A grid of order headers that adds nothing to Table; the constructor passes every argument
 * unchanged to Table.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

/**
 * Grid of order headers (ObjHlavickaListForm).
 */
public class ObjListTable extends Table {
	public ObjListTable(String label, Display disp, Form f, DBTable d, int rows, int[] indexes, int[] columnWidth, String razeni, int CenovePasmo) {
		super(label, disp, f, d, rows, indexes, columnWidth, razeni, CenovePasmo);
	}
}
