import java.lang.reflect.Method;

/**
 * Test helper: puts data files into the stores the way a download does. The file's bytes go into
 * DekompDB in records of DecodeLZH.MaxOutputSize bytes (what DecodeLZH.getBytes leaves there),
 * then PrenosForm.processFile stores the lines and builds the name indexes.
 */
public class TestData {
	/** Stores the lines (TAB-separated fields) as the named data file, e.g. "SKLADADR.TXT". */
	public static void load(String fileName, String[] lines) throws Exception {
		StringBuffer sb = new StringBuffer();
		// Every line, the last included, ends in CR LF; an empty array gives no bytes and so no
		// DekompDB record.
		for (int i = 0; i < lines.length; i++) sb.append(lines[i]).append("\r\n");
		byte[] data = sb.toString().getBytes("UTF-8");
		DataModul dataModul = Emulator.dataModul();
		dataModul.closeAllDB();
		dataModul.openDB("DbLog");
		DBTable dekomp = new DBTable("DekompDB");
		dekomp.emptyDB();
		dekomp.openDB();
		// Full records first, then the rest: data two and a half records long give three records,
		// the last one half full.
		for (int from = 0; from < data.length; from += DecodeLZH.MaxOutputSize) {
			byte[] part = new byte[Math.min(DecodeLZH.MaxOutputSize, data.length - from)];
			System.arraycopy(data, from, part, 0, part.length);
			dekomp.addRecord(part);
		}
		dekomp.closeAll();
		PrenosForm form = new PrenosForm("Přenosy dat", PrenosForm.ZPUSOB_PRENOSU_NACTENI, dataModul);
		form.display = Emulator.display;
		form.mainCl = Emulator.midlet;
		form.mainForm = form;
		// a download names the file's table first (PrenosForm.ReadFileConnector); task lines need it
		java.lang.reflect.Field table = PrenosForm.class.getDeclaredField("currentTable");
		table.setAccessible(true);
		// A name not in LoadFileNames leaves currentTable as the constructor left it.
		for (int i = 0; i < PrenosForm.LoadFileNames.length; i++)
			if (PrenosForm.LoadFileNames[i][0].equals(fileName)) table.set(form, new DBTable(PrenosForm.LoadFileNames[i][1]));
		// processFile is private, so it is called by reflection; whatever it throws arrives
		// wrapped in an InvocationTargetException.
		Method processFile = PrenosForm.class.getDeclaredMethod("processFile", String.class, boolean.class);
		processFile.setAccessible(true);
		processFile.invoke(form, fileName, Boolean.FALSE);
	}

	/** Stores a setting as a settings download does. */
	public static void setting(String name, String value) {
		IniParamsForm.setParam(name, value);
	}
}
