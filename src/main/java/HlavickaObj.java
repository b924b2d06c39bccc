/*
 * Holds one order header and converts it to and from text records. getBytes and setValues form a
 * pair: both use 19 tab-separated, fixed-width fields in the same order, encoded as UTF-8, so a
 * field added to one must go at the same position in the other. getBytesRevo builds a separate
 * export line with codes cut from the list entries, CET times and a trailing length.
 */
import java.io.UnsupportedEncodingException;
import java.util.Date;

public class HlavickaObj
{
	/**
	 * -1 until the header is saved.
	 */
	public int ID = -1;
	public boolean Odeslano = false;
	public int CisloObjednavky = 0;
	public java.util.Date DatumObjedn;
	public java.util.Date DatumDodani;
	public String ICO = "";
	public String OdbMisto = "";
	public String typDokl = "";
	public String zpUhrady = "";
	public String Poznamka = "";
	public double Hodnota = 0D;
	public double HodnotaSDPH = 0D;
	public double Obaly = 0D;
	public double ObalySDPH = 0D;
	public int Radku = 0;
	public int CenPasmo = 0;
	public String CenSkupina = "";
	/**
	 * Set when the object is built, and replaced by setValues when the record holds a value.
	 */
	private Date createdStamp = null;
	public Date TimeStampEnd = null;
	public double Marze = 0D;

	public HlavickaObj()
	{
		super();
		createdStamp = new Date(System.currentTimeMillis());
		TimeStampEnd = new Date(System.currentTimeMillis());
	}

	/**
	 * Field index as read by setValues: 0 number, 1 ICO, 2 lines, 3 and 4 dates in ms, 5 to 8
	 * amounts with 2 decimals, 9 to 12 texts, 13 price band, 14 created stamp, 15 sent flag, 16
	 * price group, 17 end stamp, 18 margin.
	 */
	public byte[] getBytes()
	{
		String zaznam = Table
				.setLengthStr(String.valueOf(CisloObjednavky), 10, false)
				+ '\t'
				+ Table.setLengthStr(ICO, 10, false)
				+ '\t'
				+ Table.setLengthStr(String.valueOf(Radku), 5, false)
				+ '\t'
				+ Table.setLengthStr(String.valueOf(DatumObjedn.getTime()), 20,
						false)
				+ '\t'
				+ Table.setLengthStr(String.valueOf(DatumDodani.getTime()), 20,
						false)
				+ '\t'
				+ Table.setLengthStr(Table.DoubleToString(Hodnota, 2, false),
						20, false)
				+ '\t'
				+ Table.setLengthStr(Table
						.DoubleToString(HodnotaSDPH, 2, false), 20, false)
				+ '\t'
				+ Table.setLengthStr(Table.DoubleToString(Obaly, 2, false), 20,
						false)
				+ '\t'
				+ Table.setLengthStr(Table
						.DoubleToString(ObalySDPH, 2, false), 20, false)
				+ '\t'
				+ Table.setLengthStr(OdbMisto, 50, false)
				+ '\t'
				+ Table.setLengthStr(typDokl, 30, false)
				+ '\t'
				+ Table.setLengthStr(zpUhrady, 30, false)
				+ '\t'
				+ Table.setLengthStr(Poznamka, 100, false)
				+ '\t'
				+ Table.setLengthStr(String.valueOf(CenPasmo), 2, false)
				+ '\t'
				+ Table.setLengthStr(String.valueOf(createdStamp.getTime()),
						20, false)
				+ '\t'
				+ Table.setLengthStr(String.valueOf(Odeslano), 5, false)
				+ '\t'
				+ Table.setLengthStr(CenSkupina, 10, false)
				+ '\t'
				+ Table.setLengthStr(String.valueOf(TimeStampEnd.getTime()), 20,
						false) + '\t'
				+ Table.setLengthStr(Table.DoubleToString(Marze, 2, false), 20,
						false);
		byte[] dataRadku;
		try
		{
			dataRadku = zaznam.getBytes("UTF-8");
		} catch (UnsupportedEncodingException uee)
		{
			dataRadku = uee.toString().getBytes();
		}
		return dataRadku;
	}

	// vrací kód před pomlčkou (např. "1" z "1 - Hotově")
	private String extractCode(String src)
	{
		// Without a dash the code is "-" itself.
		if (src.indexOf("-") < 0)
			return ("-");
		return src.substring(0, src.indexOf("-")).trim();
	}

	public byte[] getBytesRevo()
	{
		// Days to milliseconds, e.g. 1 gives 86,400,000; the result is added to both the order
		// date and the delivery date.
		long offsDate = (IniParamsForm.getParam("PosunoutDatumODni",
				0L) * 3600L * 1000L) * 24L;
		// Line breaks in the note become spaces, so the record stays on one line.
		Poznamka = Poznamka.replace('\r', ' ');
		Poznamka = Poznamka.replace('\n', ' ');
		// Delivery place parts separated by ';' become separate tab fields. If the stored place
		// does not end with a tab, one more tab is added before the normal separator.
		String zaznam = "1" + '\t'
				+ Table.setLengthStr(String.valueOf(CisloObjednavky), 9, true)
				+ '\t' + ICO + '\t' + OdbMisto.replace(';', '\t')
				+ (OdbMisto.endsWith("\t") ? "" : "\t") + '\t'
				+ String.valueOf(DataModul
						.GMTtoCET(DatumObjedn.getTime() + offsDate)) + '\t'
				+ String.valueOf(DataModul
						.GMTtoCET(DatumDodani.getTime() + offsDate))
				+ '\t' + Poznamka + '\t' + extractCode(zpUhrady)
				+ '\t' + '\t'
				+ extractCode(typDokl) + '\t'
				+ IniParamsForm.getParam("DealerKod", "") + '\t'
				+ String.valueOf(DataModul.GMTtoCET(createdStamp.getTime())) + '\t'
				+ IniParamsForm.VerzeObjednavek + '\t'
				+ String.valueOf(DataModul.GMTtoCET(TimeStampEnd.getTime()))
				+ '\t' + IniParamsForm.getParam("PobockaMisto", "");
		byte[] dataRadku;
		try
		{
			// na konec se připojí délka záznamu
			zaznam += '\t' + String.valueOf(zaznam.length());
			dataRadku = zaznam.getBytes("UTF-8");
		} catch (UnsupportedEncodingException uee)
		{
			dataRadku = uee.toString().getBytes();
		}
		return dataRadku;
	}

	public void setValues(byte[] tabRadek)
	{
		// Null or empty input leaves every field unchanged.
		if ((tabRadek == null) || (tabRadek.length <= 0))
			return;
		// Field positions match getBytes; numeric fields throw NumberFormatException on bad text.
		CisloObjednavky = Integer.valueOf(Table.getField(tabRadek, 0));
		ICO = Table.getField(tabRadek, 1);
		Radku = Integer.valueOf(Table.getField(tabRadek, 2));
		String dateStr = Table.getField(tabRadek, 3).trim();
		if (DatumObjedn == null)
			DatumObjedn = new Date(Long.parseLong(dateStr));
		else
			DatumObjedn.setTime(Long.parseLong(dateStr));
		dateStr = Table.getField(tabRadek, 4).trim();
		if (DatumDodani == null)
			DatumDodani = new Date(Long.parseLong(dateStr));
		else
			DatumDodani.setTime(Long.parseLong(dateStr));
		Hodnota = Table.StringToDouble(Table.getField(tabRadek, 5));
		HodnotaSDPH = Table.StringToDouble(Table.getField(tabRadek, 6));
		Obaly = Table.StringToDouble(Table.getField(tabRadek, 7));
		ObalySDPH = Table.StringToDouble(Table.getField(tabRadek, 8));
		OdbMisto = Table.getField(tabRadek, 9);
		typDokl = Table.getField(tabRadek, 10);
		zpUhrady = Table.getField(tabRadek, 11);
		Poznamka = Table.getField(tabRadek, 12);
		CenPasmo = Integer.valueOf(Table.getField(tabRadek, 13));
		dateStr = Table.getField(tabRadek, 14).trim();
		// An empty stamp keeps the current Date, or uses now if there is none, so records with an
		// empty field still load.
		if (dateStr.length() > 0)
		{
			if (createdStamp == null)
				createdStamp = new Date(Long.parseLong(dateStr));
			else
				createdStamp.setTime(Long.parseLong(dateStr));
		} else if (createdStamp == null)
			createdStamp = new Date(System.currentTimeMillis());
		// Only the exact text "true", after trimming, counts as sent.
		Odeslano = Table.getField(tabRadek, 15).trim().equals("true");
		CenSkupina = Table.getField(tabRadek, 16).trim();
		dateStr = Table.getField(tabRadek, 17).trim();
		if (dateStr.length() > 0)
		{
			if (TimeStampEnd == null)
				TimeStampEnd = new Date(Long.parseLong(dateStr));
			else
				TimeStampEnd.setTime(Long.parseLong(dateStr));
		} else if (TimeStampEnd == null)
			TimeStampEnd = new Date(System.currentTimeMillis());
		Marze = Table.StringToDouble(Table.getField(tabRadek, 18));
	}

	/**
	 * Returns the code before the first space, e.g. 1 for "1 - Hotově"; -1 if that part is not a
	 * number, 0 if there is no space.
	 */
	public int getTypDoklAsNum()
	{
		int typDokl = 0;
		try
		{
			typDokl = Integer.valueOf(this.typDokl.substring(0, this.typDokl
					.indexOf(" ")));
		} catch (NumberFormatException e)
		{
			typDokl = -1;
		} catch (Exception e)
		{
			typDokl = 0;
		}
		return typDokl;
	}
}
