/*
 * Shows one customer's address card. The constructor opens the address table and enumerates it
 * with a filter that compares the first tab-separated column of each record with the given ico. It
 * then appends the first match's fields as text items. Fields are fetched by column number through
 * DBTable.getField, which re-reads the record for every call. The back command returns to the
 * previous form, or to the menu list when none was given.
 */
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;

public class AdresaForm extends Form implements CommandListener {
	public Display display;
	public List menuList;
	public Form previousForm;

	private String ico;

	private DataModul dataModul;
	public StringItem addressItem;
	public StringItem deliveryPlaceItem;

	public Command cancelCommand = new Command("Zpět", Command.BACK, 1);
	public Command queryCommand = new Command("Dotaz", Command.BACK, 2);

	public AdresaForm(Display display, List menuList, Form previousForm, String ico, DataModul dm) {
		super("Adresa");
		this.addCommand(cancelCommand);
		this.addCommand(queryCommand);

		this.display = display;
		this.menuList = menuList;
		this.previousForm = previousForm;

		this.ico = ico;
		dataModul = dm;

		this.setCommandListener(this);

		// A download closes the address table; the order menu opens this form without opening it.
		dataModul.openDB("DbAdresy");
		DBTable dbAdresy = dataModul.DbAdresy;

		// The filter keeps a reference to this form and reads ico through getIco on each match, so
		// ico must already be set, as it is above.
		RecordFilter filter = new FilterICO(this);

		RecordEnumeration re = null;

		try {
			re = dbAdresy.enumerateRecords(filter, null, false);
		} catch (Exception e) {
			dataModul.AddToLog("AdresaForm: constructor 1 " + e.toString());
			this.append(e.toString());
		}

		// When several records match, only the first one the enumeration returns is shown; with
		// none, the form keeps just its commands, and without an enumeration, the error text.
		if ((re != null) && re.hasNextElement()) {
			int i = -1;

			try {
				i = re.nextRecordId();
			} catch (Exception e) {
				dataModul.AddToLog("AdresaForm: constructor 2 " + e.toString());
				this.append(e.toString());
			}

			// Column numbers are zero-based positions between tabs in the record; each getField
			// call reads the record again from the store.
			this.addressItem = new StringItem("Adresa:", "IČO: " + dbAdresy.getField(i, 0).trim() + "\n"
					+ dbAdresy.getField(i, 1).trim() + "\n" + dbAdresy.getField(i, 3).trim() + "\n"
					+ dbAdresy.getField(i, 4).trim() + "\n" + dbAdresy.getField(i, 5).trim() + "\n");
			// The phone line is added only when column 24 is not blank.
			if (dbAdresy.getField(i, 24).trim().length() > 0)
				addressItem.setText(addressItem.getText() + "Tel.:" + dbAdresy.getField(i, 24).trim() + "\n");
			this.append(addressItem);

			this.deliveryPlaceItem = new StringItem("Místo dodání:", dbAdresy.getField(i, 6).trim() + "\n"
					+ dbAdresy.getField(i, 8).trim() + "\n" + dbAdresy.getField(i, 9).trim() + "\n"
					+ dbAdresy.getField(i, 10).trim() + "\n");
			this.append(deliveryPlaceItem);

			this.append(" \n");

			this.append("Den návštěvy: " + dbAdresy.getField(i, 26) + "\n");
			this.append("Den dodávky: " + dbAdresy.getField(i, 27) + "\n");

			// Price bands above 8 are shown two lower: a stored 9 shows as 7 and 10 as 8, while 8
			// and below are shown unchanged.
			int kod = Integer.valueOf(dbAdresy.getField(i, 14));
			if (kod > 8)
				kod = kod - 2;

			this.append("Cenové pásmo: " + String.valueOf(kod) + "\n");
			this.append("Sleva: " + dbAdresy.getField(i, 11) + "\n");
			this.append("Splatnost: " + dbAdresy.getField(i, 12) + "\n");
			this.append("Indiv. ceny: " + dbAdresy.getField(i, 15) + "\n");
			this.append("Limit salda: " + dbAdresy.getField(i, 17) + "\n");
		}

		// The enumeration is released here whether or not a record matched.
		if (re != null)
			re.destroy();
	}

	public static String getIco(AdresaForm a) {
		return a.ico;
	}

	/**
	 * Back goes to previousForm when one was given and otherwise to menuList.
	 */
	public void commandAction(Command command, Displayable displayable) {
		if (command == cancelCommand) {
			if (previousForm != null)
				display.setCurrent(previousForm);
			else
				display.setCurrent(menuList);
		}
	}
	
	private static class FilterICO implements RecordFilter {
		
		private final AdresaForm adresaForm;

		private FilterICO(AdresaForm adresaForm) {
			this.adresaForm = adresaForm;
		}

		@Override
		public boolean matches(byte[] kandidat) {
			// Empty records never match.
			if (kandidat.length > 0) {
				String rec = "";
				try {
					rec = new String(kandidat, "UTF-8");
				} catch (UnsupportedEncodingException e) {
				}
				String kod = rec.substring(0, rec.indexOf('\t')); // substring do prvního tabelátoru

				// A prefix test: with ico 123, a record whose first column is 12345 also matches.
				if (kod.startsWith(AdresaForm.getIco(adresaForm))) {
					return true;
				} else
					return false;
			} else
				return false;
		}
	}
}
