import java.util.Hashtable;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

/**
 * The program's settings and the screen that downloads them. Settings live in the record store
 * Parametry, one record per setting, "Name\tValue" in UTF-8; names match case-insensitively. They
 * are kept in memory and read again from the store after setParam and after a download.
 */
public class IniParamsForm extends MyForm {
	public static String VerzeObjednavek = "1";

	/**
	 * The map stays null until the first read. reload swaps in a whole new table and never changes
	 * the old one in place.
	 */
	private static Hashtable params = null;

	public TextField tfIDFirma = new TextField("Firma", "", 20, TextField.ANY);
	public TextField tfIDPobocka = new TextField("Pobočka", "", 20, TextField.ANY);
	public TextField tfIDDealer = new TextField("Dealer", "", 20, TextField.ANY);
	public ChoiceGroup cgTypPrenosu = new ChoiceGroup("Typ přenosu", Choice.EXCLUSIVE);
	private Command okCommand = new Command("OK", Command.OK, 1);
	private Command backCommand = new Command("Zpět", Command.BACK, 1);
	private List parentList;
	private Display display;
	private MainCl mainCl;
	private DataModul dataModul;
	private boolean busy = false;

	public IniParamsForm(List parentList, Display display, boolean editable, MainCl mainCl, DataModul dataModul) {
		super("Nastavení");
		this.parentList = parentList;
		this.display = display;
		this.mainCl = mainCl;
		this.dataModul = dataModul;
		// Indices are MultiConnect.CONTENT_CONN and MultiConnect.HTTP_CONN.
		cgTypPrenosu.append("ContentConnection", null);
		cgTypPrenosu.append("HttpConnection", null);
		append(tfIDFirma);
		append(tfIDPobocka);
		append(tfIDDealer);
		append(cgTypPrenosu);
		addCommand(okCommand);
		addCommand(backCommand);
	}

	public void NastavTypPrenosu() {
		int typ = getParam("TypPrenosu", MultiConnect.CONTENT_CONN);
		// An index outside the choices leaves the selection as it is.
		if (typ >= 0 && typ < cgTypPrenosu.size()) cgTypPrenosu.setSelectedIndex(typ, true);
	}

	public void commandAction(Command c, Displayable d) {
		if (c == backCommand) {
			if (!busy) display.setCurrent(parentList);
		} else if (c == okCommand && !busy) {
			// busy ignores a second OK and ignores Back while the download runs.
			busy = true;
			append("Načítám nastavení.\n");
			// The download runs on its own thread so the screen keeps responding.
			new Thread() {
				public void run() {
					PrenosForm prenosForm = new PrenosForm("Přenosy dat", PrenosForm.ZPUSOB_PRENOSU_NACTENI_PARAMETRU, dataModul);
					prenosForm.display = display;
					prenosForm.mainCl = mainCl;
					prenosForm.mainForm = IniParamsForm.this;
					boolean ok = false;
					try {
						ok = prenosForm.NactiParametry(tfIDFirma.getString(), tfIDPobocka.getString(), tfIDDealer.getString(), cgTypPrenosu.getSelectedIndex());
					} catch (Exception e) {
						dataModul.AddToLog("IniParamsForm: NactiParametry " + e.toString());
					}
					// The settings are read again even after a failed download, so memory matches
					// the store.
					reload();
					dataModul.loadUkolyCaptions();
					append(ok ? "Nastavení bylo načteno.\n" : "Nastavení nebylo změněno.\n");
					busy = false;
				}
			}.start();
		}
	}

	/** Reads every setting from the store into memory. */
	public static synchronized void reload() {
		Hashtable loaded = new Hashtable();
		try {
			// Opening with create set to true gives an empty store on the first run, not an
			// exception.
			RecordStore rs = RecordStore.openRecordStore(PrenosForm.IniParams[0], true);
			try {
				int next = rs.getNextRecordID();
				// Record order: a later record of the same name (the dealer's file) wins.
				for (int id = 1; id < next; id++) {
					byte[] rec;
					try {
						rec = rs.getRecord(id);
					} catch (Exception e) {
						continue;
					}
					if (rec == null) continue;
					String line = new String(rec, "UTF-8");
					int tab = line.indexOf('\t');
					if (tab < 0) continue;
					// The name is trimmed and lower-cased and the value is trimmed: "Name \t 5 "
					// is stored as "name" = "5".
					loaded.put(line.substring(0, tab).trim().toLowerCase(), line.substring(tab + 1).trim());
				}
			} finally {
				rs.closeRecordStore();
			}
		} catch (Exception e) {
		}
		// After a failure partway through, only the settings read up to that point are kept.
		params = loaded;
	}

	private static synchronized String value(String name) {
		if (params == null) reload();
		String v = (String) params.get(name.toLowerCase());
		// An empty value comes back as the literal "", so callers may compare it with ==.
		if (v != null && v.length() == 0) return "";
		return v;
	}

	/** Reads a setting straight from the store. */
	public static synchronized String getParamDB(String name, String def) {
		reload();
		String v = value(name);
		return v == null ? def : v;
	}

	public static String getParam(String name, String def) {
		String v = value(name);
		return v == null ? def : v;
	}

	public static boolean getParam(String name, boolean def) {
		String v = value(name);
		if (v == null) return def;
		// Only "true"/"1" and "false"/"0" are understood. Any other text gives the default.
		if (v.equalsIgnoreCase("true") || v.equals("1")) return true;
		if (v.equalsIgnoreCase("false") || v.equals("0")) return false;
		return def;
	}

	public static int getParam(String name, int def) {
		try {
			// A missing value makes parseInt(null) throw, so the default is returned. An empty or
			// non-numeric value does the same.
			return Integer.parseInt(value(name));
		} catch (Exception e) {
			return def;
		}
	}

	public static long getParam(String name, long def) {
		try {
			return Long.parseLong(value(name));
		} catch (Exception e) {
			return def;
		}
	}

	public static String[] getParam(String name, String[] def) {
		String v = value(name);
		if (v == null) return def;
		return split(v);
	}

	public static int[] getParam(String name, int[] def) {
		String v = value(name);
		if (v == null) return def;
		try {
			String[] s = split(v);
			int[] r = new int[s.length];
			// A single bad element makes the whole list fall back to the default.
			for (int i = 0; i < s.length; i++) r[i] = Integer.parseInt(s[i]);
			return r;
		} catch (Exception e) {
			return def;
		}
	}

	public static byte[] getParam(String name, byte[] def) {
		int[] n = getParam(name, (int[]) null);
		if (n == null) return def;
		byte[] r = new byte[n.length];
		// The cast keeps the low 8 bits: 200 becomes -56 and 256 becomes 0.
		for (int i = 0; i < n.length; i++) r[i] = (byte) n[i];
		return r;
	}

	/** Splits a comma list, each element trimmed; an empty element is the literal "". */
	private static String[] split(String v) {
		// There is one element per comma plus one: "a,,b" gives {"a", "", "b"} and "" gives {""}.
		int n = 1;
		for (int i = 0; i < v.length(); i++) if (v.charAt(i) == ',') n++;
		String[] r = new String[n];
		int from = 0;
		for (int i = 0; i < n; i++) {
			int to = v.indexOf(',', from);
			if (to < 0) to = v.length();
			String s = v.substring(from, to).trim();
			r[i] = s.length() == 0 ? "" : s;
			from = to + 1;
		}
		return r;
	}

	/** Updates or adds the setting's record in the store, then reloads the settings. */
	public static synchronized void setParam(String name, String value) {
		try {
			RecordStore rs = RecordStore.openRecordStore(PrenosForm.IniParams[0], true);
			try {
				// The name is written as given, not lower-cased. reload lower-cases it when
				// reading.
				byte[] rec = (name + '\t' + value).getBytes("UTF-8");
				int next = rs.getNextRecordID();
				// The last record of that name is the one reload keeps, so that one is updated.
				int found = 0;
				for (int id = 1; id < next; id++) {
					try {
						String line = new String(rs.getRecord(id), "UTF-8");
						int tab = line.indexOf('\t');
						if (tab >= 0 && line.substring(0, tab).trim().equalsIgnoreCase(name)) found = id;
					} catch (Exception e) {
					}
				}
				if (found > 0) rs.setRecord(found, rec, 0, rec.length);
				else rs.addRecord(rec, 0, rec.length);
			} finally {
				rs.closeRecordStore();
			}
		} catch (Exception e) {
		}
		// The settings are reloaded even when writing failed.
		reload();
	}

	/**
	 * The access-code check for a GENDIR reply that begins with a code line. No code is known to be
	 * valid, so every code is refused.
	 */
	public static boolean OvereniKodu(String word, javax.microedition.lcdui.Form form) {
		return false;
	}
}
