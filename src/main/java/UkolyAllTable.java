/*
 * A grid of tasks that adds nothing to Table; the constructor passes every argument unchanged to
 * Table.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

/**
 * Grid of tasks (UkolyList).
 */
public class UkolyAllTable extends Table {
	public UkolyAllTable(String label, Display disp, Form f, DBTable d, int rows, int[] indexes, int[] columnWidth, String razeni, int CenovePasmo) {
		super(label, disp, f, d, rows, indexes, columnWidth, razeni, CenovePasmo);
	}
}
