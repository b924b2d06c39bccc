/**
 * One goods card read from a DataSkl record (UTF-8, tab-separated columns of SKLADKAR.TXT).
 * Empty text fields hold the literal "" so that callers may compare them with ==.
 */
public class KartaClass {
	/**
	 * Text fields start as "" and numbers as 0, so a card not yet filled by setKarta reads as
	 * empty.
	 */
	public String Kod = "";
	public String Nazev = "";
	public String Skupina = "";
	public String Zarazeni = "";
	public String Skupina2 = "";
	public String Dodavatel = "";
	public double Cena1 = 0;
	public double Cena2 = 0;
	public double Cena3 = 0;
	public double Cena4 = 0;
	public double Cena5 = 0;
	public double Cena6 = 0;
	public double Cena7 = 0;
	public double Cena8 = 0;
	public double Cena9 = 0;
	public double Cena10 = 0;
	public double Cena11 = 0;
	public double Cena12 = 0;
	public double Cena13 = 0;
	public double Cena14 = 0;
	public double Cena15 = 0;
	public int SazbaDPH = 0;
	public double Baleni = 0;
	public double Zasoba = 0;
	public String Jednotka = "";
	public String Vyrobce = "";
	public int TypKarty = 0;
	public String Zaruka = "";
	public double NakupCena = 0;
	public double PevnaNC = 0;
	public double PrumerNC = 0;
	public double Rabat = 0;
	public double SpRabat = 0;
	public double Tydne = 0;
	public double Mesicne = 0;
	public double Ctvrtletne = 0;
	public String DatumDodani = "";
	public String ObjednaneMnozstvi = "";

	public KartaClass() {
	}

	/**
	 * Each field is read by its column index; columns 17, 19, 30 and 31 are not read.
	 */
	public void setKarta(byte[] record) {
		Kod = text(record, 0);
		Nazev = text(record, 1);
		Skupina = text(record, 2);
		Zarazeni = text(record, 3);
		Skupina2 = text(record, 4);
		Dodavatel = text(record, 5);
		// Price bands 1 to 15 are the columns named in PrenosForm.CenovaPasma.
		Cena1 = cena(record, 0);
		Cena2 = cena(record, 1);
		Cena3 = cena(record, 2);
		Cena4 = cena(record, 3);
		Cena5 = cena(record, 4);
		Cena6 = cena(record, 5);
		Cena7 = cena(record, 6);
		Cena8 = cena(record, 7);
		Cena9 = cena(record, 8);
		Cena10 = cena(record, 9);
		Cena11 = cena(record, 10);
		Cena12 = cena(record, 11);
		Cena13 = cena(record, 12);
		Cena14 = cena(record, 13);
		Cena15 = cena(record, 14);
		// The cast drops any fraction, so "21.5" gives 21; unreadable text gives 0 through number.
		SazbaDPH = (int) number(record, 13);
		Baleni = number(record, 14);
		Zasoba = number(record, 15);
		Jednotka = text(record, 16);
		Vyrobce = text(record, 18);
		TypKarty = (int) number(record, 20);
		Zaruka = text(record, 21);
		NakupCena = number(record, 22);
		PevnaNC = number(record, 23);
		PrumerNC = number(record, 24);
		Rabat = number(record, 25);
		SpRabat = number(record, 26);
		Tydne = number(record, 27);
		Mesicne = number(record, 28);
		Ctvrtletne = number(record, 29);
		DatumDodani = text(record, 32);
		ObjednaneMnozstvi = text(record, 33);
	}

	/**
	 * Returns column 22 as read; PevnaNC and PrumerNC play no part.
	 */
	public double DejNakupniCenu() {
		return NakupCena;
	}

	/**
	 * Replacing an empty result with the literal keeps an empty field identical to the "" the
	 * fields start with.
	 */
	private static String text(byte[] record, int column) {
		String s = Table.getField(record, column);
		if (s.length() == 0) return "";
		return s;
	}

	/**
	 * Any exception from reading or parsing the column gives 0, so a short or malformed record
	 * still yields a card.
	 */
	private static double number(byte[] record, int column) {
		try {
			return Table.StringToDouble(Table.getField(record, column));
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * band is zero-based (0 gives Cena1). The array lookup runs before number's try, so a band
	 * outside CenovaPasma throws instead of giving 0.
	 */
	private static double cena(byte[] record, int band) {
		return number(record, PrenosForm.CenovaPasma[band]);
	}
}
