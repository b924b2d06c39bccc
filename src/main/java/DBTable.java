/*
 * Wraps one MIDP record store named DBName, whose records are UTF-8 text with tab-separated
 * columns. Opens and closes are counted in OpenCount and CloseCount, because a record store opened
 * several times stays open until it is closed as often. isOpened compares the two counts, and
 * several methods open the store on demand through it. getRecord loads a record into the shared
 * recordBytes field and getField splits that buffer, so a read and its parsing must not interleave
 * with another read. Failures are returned as exception text, empty on success, and are logged
 * through dm when it is set.
 */
import java.io.UnsupportedEncodingException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class DBTable {
	/**
	 * Each entry starts with a table name followed by its column names, all separated by
	 * semicolons.
	 */
	public static String StrTables[] = { "IDX_Karty_Jmeno;Nazev;Index", 
			"IDX_Karty_Kod;Kod;Nazev;Index",
			"IDX_Adresy_Jmeno;Nazev;Index", 
			"IDX_Adresy_Kod;ICO;Index",
			"DataNedod;ICO;Index;Cena;Datum;Objednavka", 
			"DataOblib;ICO;Index;Cena", 
			"DataAkce;Index;Nazev" };

	public String DBName;
	public RecordStore db = null;
	public RecordFilter filter = null;
	public RecordComparator comparator = null;
	public boolean keepUpdated = true;
	/**
	 * Holds the last record read by getRecord, or null after a failed read; getField parses it.
	 */
	public byte[] recordBytes;
	/**
	 * Record ID returned by the last successful add, -1 until one succeeds.
	 */
	public int newRecNo = -1;
	// Počty (ne)zavřených databází
	public int OpenCount = 0;
	public int CloseCount = 0;

	public DataModul dm = null;

	/**
	 * The store is not opened here; the first openDB call or on-demand open does it.
	 */
	public DBTable(String Name) {
		DBName = Name;
	}

	public String openDB() {
		String Vysledek = "";
		try {
			// Creates the store when it does not exist yet; the counter is raised only after a
			// successful open, so failed opens do not unbalance it.
			db = RecordStore.openRecordStore(DBName, true, RecordStore.AUTHMODE_PRIVATE, true);
			OpenCount++;
		} catch (RecordStoreException e) {
			Vysledek = e.toString();
			if (dm != null)
				dm.AddToLog("DBTable: OpenDB " + DBName + "  " + e.toString());
		}
		return Vysledek;
	}

	public String closeDB() {
		String Vysledek = "";
		try {
			if (db != null) {
				db.closeRecordStore();
				// Counted only when the close succeeded.
				CloseCount++;
			}
		} catch (RecordStoreException e) {
			Vysledek = e.toString();
			if (dm != null)
				dm.AddToLog("DBTable: CloseDB " + DBName + "  " + e.toString());
		}

		return Vysledek;
	}

	public String closeAll() // Uzavře všechny otevřené instance db
	{
		String Vysledek = "";
		// Calls closeDB until every counted open has a matching close, appending each result on
		// its own line; afterwards the store is fully closed.
		while (CloseCount < OpenCount) {
			Vysledek += closeDB() + "\n";
		}

		return Vysledek;
	}

	public String deleteDB() {
		String Vysledek = "";

		return Vysledek;
	}

	public String emptyDB() {
		String Vysledek = "";

		try {
			// deleteRecordStore fails while the store is still open, so every counted open is
			// closed first; deleting the store removes all its records.
			closeAll();
			RecordStore.deleteRecordStore(DBName);
		} catch (Exception e) {
			Vysledek = e.toString();
			if (dm != null)
				dm.AddToLog("DBTable: EmptyDB " + DBName + "  " + e.toString());
		}

		return Vysledek;
	}

	public String getRecord(int ID) {
		String Vysledek = "";
		try {
			// Cleared first so that a failed read leaves null, which getField turns into an empty
			// field.
			recordBytes = null;
			if (!isOpened()) {
				openDB();
			}
			recordBytes = new byte[db.getRecordSize(ID)];
			recordBytes = db.getRecord(ID);
		} catch (Exception e) {
			Vysledek = e.toString();
			if (dm != null)
				dm.AddToLog("DBTable: getRecord " + String.valueOf(ID) + " " + DBName + "  " + e.toString());
		}

		return Vysledek;
	}

	public String deleteRecord(int recordID) {
		String Vysledek = "";
		try {
			if (!isOpened()) {
				openDB();
			}
			db.deleteRecord(recordID);
		} catch (Exception e) {
			Vysledek = e.toString();
			if (dm != null)
				dm.AddToLog("DBTable: DeleteRecord " + DBName + "  " + e.toString());
		}

		return Vysledek;
	}

	public String addRecord(byte[] recordBytes) {
		String Vysledek = "";
		try {
			if (!isOpened()) {
				openDB();
			}
			// Opens on demand; the store then stays open, counted, until closeDB is called.
			newRecNo = db.addRecord(recordBytes, 0, recordBytes.length);
		} catch (Exception e) {
			Vysledek = e.toString();
			if (dm != null)
				dm.AddToLog("DBTable: addRecord byte " + DBName + "  " + e.toString());
		}

		return Vysledek;
	}

	public String addRecordBytes(byte[] recordBytes, int len) {
		String Vysledek = "";
		try {
			// Unlike addRecord(byte[]), this does not open the store, so the caller must have it
			// open; only the first len bytes are stored.
			newRecNo = db.addRecord(recordBytes, 0, len);
		} catch (Exception e) {
			Vysledek = e.toString();
			if (dm != null)
				dm.AddToLog("DBTable: addRecordBytes " + DBName + "  " + e.toString());
		}

		return Vysledek;
	}

	public String addRecord(String recordString) {
		String Vysledek = "";
		try {
			// The text is stored as UTF-8, which getField decodes; this overload also expects the
			// store to be open.
			byte[] recordBytes= recordString.getBytes("UTF-8");
			newRecNo = db.addRecord(recordBytes, 0, recordBytes.length);
		} catch (Exception e) {
			Vysledek = e.toString();
			if (dm != null)
				dm.AddToLog("DBTable: addRecord String " + DBName + "  " + e.toString());
		}

		return Vysledek;
	}

	public String addRecord(StringBuffer recordString) {
		String Vysledek = "";
		try {
			// UTF-8, as addRecord(String) writes and getField reads.
			byte[] recordBytes = recordString.toString().getBytes("UTF-8");
			newRecNo = db.addRecord(recordBytes, 0, recordBytes.length);
		} catch (Exception e) {
			Vysledek = e.toString();
			if (dm != null)
				dm.AddToLog("DBTable: addRecord StringBuffer" + DBName + "  " + e.toString());
		}

		return Vysledek;
	}

	public int getNumRecords() {
		int numRec = 0;
		try {
			// Opens even when already open and closes in finally, so the counters end where they
			// started.
			openDB();
			numRec = db.getNumRecords();
		} catch (Exception e) {
			System.out.println("Chyba: " + e);
			if (dm != null)
				dm.AddToLog("DBTable: GetNumRecords " + DBName + "  " + e.toString());

		} finally {
			closeDB();
		}
		return numRec;
	}

	public String setRecord(int recordID, byte[] recordBytes) {
		String Vysledek = "";
		try {
			// The store must already be open; the whole array replaces the record's data.
			db.setRecord(recordID, recordBytes, 0, recordBytes.length);
		} catch (Exception e) {
			Vysledek = e.toString();
			if (dm != null)
				dm.AddToLog("DBTable: setRecord ID: " + String.valueOf(recordID) + " v tabulce " + DBName + "  "
						+ e.toString());
		}

		return Vysledek;
	}

	public RecordEnumeration enumerateRecords(RecordFilter filtr, RecordComparator razeni, boolean Aktual)
			throws InvalidRecordIDException, RecordStoreNotOpenException, RecordStoreException {
		// The arguments are kept so that filtered and compared can report them and the no-argument
		// enumerateRecords reuses them; the store must already be open.
		filter = filtr;
		comparator = razeni;
		keepUpdated = Aktual;

		return db.enumerateRecords(filter, comparator, keepUpdated);
	}

	public boolean filtered() {
		if (filter == null)
			return false;
		else
			return true;
	}

	public boolean compared() {
		if (comparator == null)
			return false;
		else
			return true;
	}

	public RecordEnumeration enumerateRecords() throws InvalidRecordIDException, RecordStoreNotOpenException,
			RecordStoreException {
		if (!isOpened()) {
			filter = null; // když se otvirá nové db, musím
							// vymazat predesle filtry
			comparator = null;
			keepUpdated = false;
			openDB();
		}
		// When the store was already open, the filter, comparator and keepUpdated set by the last
		// call are reused.
		return db.enumerateRecords(filter, comparator, keepUpdated);
	}

	final public String getField(int recordID, int field) {
		String hodnota = getRecord(recordID);
		// Numbers below 1000 select a stored column; 1000 and above name a value that
		// Table.VypocitanePole computes from the raw record bytes.
		if (field < 1000) {
			if (recordBytes != null) {
				byte[] bajty = new byte[recordBytes.length];
				int fieldNo = 0;
				int delka = 0;
				// Counts tabs while scanning and copies the bytes of the wanted column: for the
				// record A, tab, BC, tab, D and field 1, bajty gets BC. A field number past the
				// last column copies nothing.
				for (int i = 0; i <= recordBytes.length - 1; i++) {
					if (fieldNo == field) {
						if (recordBytes[i] != '\t') {
							bajty[delka] = recordBytes[i];
							delka++;
						}
					}

					if (recordBytes[i] == '\t') { // je-li to tabulátor,
														// zvyšujeme počet
														// oddělovačů
						fieldNo++;
					}
				}
				// bajty has the full record length, so its unused tail is zero bytes; they decode
				// as characters that the trim below removes.
				try {
					hodnota = new String(bajty, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					if (dm != null)
						dm.AddToLog("DBTable: getField " + DBName + "  " + e.toString());
					hodnota = new String(bajty);
				}
			} else
				hodnota = "";
			// A record that could not be read gives an empty field, as a computed field does.
			return hodnota.trim();
		} else {
			if (recordBytes != null) // jde o vypocitane pole - dopocitava se
										// ve tride Table
				hodnota = Table.VypocitanePole(recordBytes, field);
			else
				hodnota = "";
			return hodnota;
		}
	}

	/**
	 * Each accented letter found replaces every occurrence of that same letter in the whole string
	 * with its plain lowercase letter; replacements keep the length, so the index stays valid.
	 * Example: Čáp becomes cáp, then cap. Letters not listed pass through, and the result is
	 * lowercased.
	 */
	public static String zrusDiakritiku(String slovo) {
		for (int i = 0; i < slovo.length(); i++) {
			switch (slovo.charAt(i)) {
			case '\u00e1':
			case '\u00c1':
			case '\u00e4':
			case '\u00c4':
				slovo = slovo.replace(slovo.charAt(i), 'a');
				continue;
			case '\u011b':
			case '\u011a':
			case '\u00eb':
			case '\u00cb':
			case '\u00e9':
			case '\u00c9':
				slovo = slovo.replace(slovo.charAt(i), 'e');
				continue;
			case '\u00ed':
			case '\u00cd':
				slovo = slovo.replace(slovo.charAt(i), 'i');
				continue;
			case '\u00f3':
			case '\u00d3':
			case '\u00d6':
			case '\u00f6':
			case '\u00f4':
			case '\u00d4':
				slovo = slovo.replace(slovo.charAt(i), 'o');
				continue;
			case '\u016f':
			case '\u016e':
			case '\u00fa':
			case '\u00da':
			case '\u00fc':
			case '\u00dc':
				slovo = slovo.replace(slovo.charAt(i), 'u');
				continue;
			case '\u00fd':
			case '\u00dd':
				slovo = slovo.replace(slovo.charAt(i), 'y');
				continue;
			case '\u010d':
			case '\u010c':
				slovo = slovo.replace(slovo.charAt(i), 'c');
				continue;
			case '\u010e':
			case '\u010f':
				slovo = slovo.replace(slovo.charAt(i), 'd');
				continue;
			case '\u0139':
			case '\u013a':
			case '\u013d':
			case '\u013e':
				slovo = slovo.replace(slovo.charAt(i), 'l');
				continue;
			case '\u0147':
			case '\u0148':
				slovo = slovo.replace(slovo.charAt(i), 'n');
				continue;
			case '\u0158':
			case '\u0159':
			case '\u0154':
			case '\u0155':
				slovo = slovo.replace(slovo.charAt(i), 'r');
				continue;
			case '\u0160':
			case '\u0161':
				slovo = slovo.replace(slovo.charAt(i), 's');
				continue;
			case '\u0164':
			case '\u0165':
				slovo = slovo.replace(slovo.charAt(i), 't');
				continue;
			case '\u017e':
			case '\u017d':
				slovo = slovo.replace(slovo.charAt(i), 'z');
				continue;
			}
		}
		return slovo.toLowerCase();
	}

	/**
	 * Same mapping. With zachovejVelikostPismen true, case is kept except for the replaced accented
	 * capitals, which become lowercase letters.
	 */
	public static String zrusDiakritiku(String slovo, boolean zachovejVelikostPismen) {
		for (int i = 0; i < slovo.length(); i++) {
			switch (slovo.charAt(i)) {
			case '\u00e1':
			case '\u00c1':
			case '\u00e4':
			case '\u00c4':
				slovo = slovo.replace(slovo.charAt(i), 'a');
				continue;
			case '\u011b':
			case '\u011a':
			case '\u00eb':
			case '\u00cb':
			case '\u00e9':
			case '\u00c9':
				slovo = slovo.replace(slovo.charAt(i), 'e');
				continue;
			case '\u00ed':
			case '\u00cd':
				slovo = slovo.replace(slovo.charAt(i), 'i');
				continue;
			case '\u00f3':
			case '\u00d3':
			case '\u00d6':
			case '\u00f6':
			case '\u00f4':
			case '\u00d4':
				slovo = slovo.replace(slovo.charAt(i), 'o');
				continue;
			case '\u016f':
			case '\u016e':
			case '\u00fa':
			case '\u00da':
			case '\u00fc':
			case '\u00dc':
				slovo = slovo.replace(slovo.charAt(i), 'u');
				continue;
			case '\u00fd':
			case '\u00dd':
				slovo = slovo.replace(slovo.charAt(i), 'y');
				continue;
			case '\u010d':
			case '\u010c':
				slovo = slovo.replace(slovo.charAt(i), 'c');
				continue;
			case '\u010e':
			case '\u010f':
				slovo = slovo.replace(slovo.charAt(i), 'd');
				continue;
			case '\u0139':
			case '\u013a':
			case '\u013d':
			case '\u013e':
				slovo = slovo.replace(slovo.charAt(i), 'l');
				continue;
			case '\u0147':
			case '\u0148':
				slovo = slovo.replace(slovo.charAt(i), 'n');
				continue;
			case '\u0158':
			case '\u0159':
			case '\u0154':
			case '\u0155':
				slovo = slovo.replace(slovo.charAt(i), 'r');
				continue;
			case '\u0160':
			case '\u0161':
				slovo = slovo.replace(slovo.charAt(i), 's');
				continue;
			case '\u0164':
			case '\u0165':
				slovo = slovo.replace(slovo.charAt(i), 't');
				continue;
			case '\u017e':
			case '\u017d':
				slovo = slovo.replace(slovo.charAt(i), 'z');
				continue;
			}
		}
		// With false the result equals the one-argument version.
		if (zachovejVelikostPismen)
			return slovo;
		else
			return slovo.toLowerCase();
	}

	public boolean isOpened() {
		if (OpenCount > CloseCount)
			return true;
		else
			return false;
	}

	public int newRecID() {
		// Opens before and closes after reading, keeping the counters balanced; returns -1 when
		// the store cannot give the next ID.
		openDB();

		int i = -1;
		try {
			i = db.getNextRecordID();
		} catch (Exception e) {
			if (dm != null)
				dm.AddToLog("DBTable: newRecID " + DBName + "  " + e.toString());
		} finally {
			closeDB();
		}

		return i;
	}
}
