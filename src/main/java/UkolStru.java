/*
 * Holds one task and converts it between fields and tab-separated UTF-8 text. getBytes writes the
 * local record layout, and setValues reads it back by field index through Table.getField, so both
 * must keep the same order, fields 0 to 29. getBytesRevo writes a separate layout without ID and
 * Odeslano, with dates passed through DataModul.GMTtoCET and the text length appended. The
 * constructor fills GUIDRandom with a random int and Zalozil from IniParamsForm, and every Date
 * field starts non-null so the writers can call getTime.
 */
import java.io.UnsupportedEncodingException;
import java.util.Random;

public class UkolStru {
    /**
     * -1 marks a task not yet stored; UkolyDBStru.SaveUkol then assigns a new record id, and
     * LoadUkolByID overwrites whatever field 0 held.
     */
    public int ID = -1;
    public boolean Odeslano = false;
    /**
     * GUIDDatum, Datum1 and Datum2 default to the creation time; both writers call getTime on
     * every Date, so none may be null when writing.
     */
    public java.util.Date GUIDDatum =  new java.util.Date( System.currentTimeMillis());
    public int GUIDKey = 2;
    public int GUIDRandom = 0;
    public int IDEEvidence = 0;

    public String IDObjektu = "";
    public byte TypZpracovani = 0;
    public byte Stav = 0;

    public java.util.Date Datum1 = new java.util.Date( System.currentTimeMillis());
    public java.util.Date Datum2 = new java.util.Date( System.currentTimeMillis());
    public int Priorita = 0;
    public String Spravce = "";
    public byte SpravceTyp = 0;

    public String Popis1 = "";
    public String Popis2 = "";
    public String Popis3 = "";
    public String Komentar = "";
    public String Zalozil = "";
    /**
     * Epoch 0 defaults; getBytes writes them as "0", which setValues reads back as epoch 0.
     */
    public java.util.Date DatumOpravy = new java.util.Date(0);
    public String Opravil = "";
    public java.util.Date HlavniZaznamGUIDDat = new java.util.Date(0);
    public int HlavniZaznamGUIDKey = 0;
    public int HlavniZaznamGUIDRan = 0;
    public byte AlarmStav = 0;
    public java.util.Date AlarmDatum = new java.util.Date(0);
    public int AlarmTyp = 0;
    public String Kategorie = "";
    public String SubKategorie = "";
    /**
     * -1 holds only until setValues runs: a missing or empty field 29 is read as 0, not -1.
     */
    public int PocetOprav = -1;

    public UkolStru() {
        // nextInt spans the full int range, so the value may be negative; even -2147483648 is 11
        // characters, within the 16-character field.
        this.GUIDRandom = (new Random()).nextInt();
        this.Zalozil = IniParamsForm.getParam("idDealeraUkoly", "");
        // Falls back to the idDealer parameter when the idDealeraUkoly lookup comes back null or
        // as the "" literal.
        if (Zalozil==null || Zalozil=="")
            this.Zalozil = IniParamsForm.getParam("idDealer", "");
    }

    /**
     * Stored layout, fields 0 to 29. Dates are written as epoch milliseconds. Popis1-3, Komentar,
     * Kategorie and SubKategorie are written unpadded; a TAB in Popis1-3 or Komentar becomes a
     * space, so it cannot split the field.
     */
    public byte[] getBytes() {
        // Fields are joined in the exact index order setValues reads, with a TAB between each and
        // none after the last; moving one field here shifts every later index for both methods.
        String sRec =  "" +
            Table.setLengthStr(String.valueOf(ID), 10, false) + '\t' +
            Table.setLengthStr(String.valueOf(Odeslano),5, false) + '\t' +
            Table.setLengthStr(String.valueOf(GUIDDatum.getTime()), 20, false) + '\t' +
            Table.setLengthStr(String.valueOf(GUIDKey),5, false) + '\t' +
            Table.setLengthStr(String.valueOf(GUIDRandom),16, false) + '\t' +
            Table.setLengthStr(String.valueOf(this.IDEEvidence),16, false) + '\t' +
            Table.setLengthStr(this.IDObjektu,30, false) + '\t' +
            Table.setLengthStr(String.valueOf(this.TypZpracovani),4, false) + '\t' +
            Table.setLengthStr(String.valueOf(this.Stav),4, false) + '\t' +
            Table.setLengthStr(String.valueOf(this.Datum1.getTime()),20, false) + '\t' +
            Table.setLengthStr(String.valueOf(this.Datum2.getTime()),20, false) + '\t' +
            Table.setLengthStr(String.valueOf(this.Priorita),16, false) + '\t' +
            Table.setLengthStr(this.Spravce,30, false) + '\t' +
            Table.setLengthStr(String.valueOf(this.SpravceTyp),4, false) + '\t' +
            this.Popis1.replace('\t', ' ')  + '\t' +
            this.Popis2.replace('\t', ' ')  + '\t' +
            this.Popis3.replace('\t', ' ')  + '\t' +
            this.Komentar.replace('\t', ' ')  + '\t' +
            Table.setLengthStr(this.Zalozil, 10, false) + '\t' +
            Table.setLengthStr(String.valueOf(this.DatumOpravy.getTime()), 20, false) + '\t' +
            Table.setLengthStr(this.Opravil, 10, false) + '\t' +
            Table.setLengthStr(String.valueOf(this.HlavniZaznamGUIDDat.getTime()), 20, false) + '\t' +
            Table.setLengthStr(String.valueOf(this.HlavniZaznamGUIDKey), 16, false) + '\t' +
            Table.setLengthStr(String.valueOf(this.HlavniZaznamGUIDRan), 16, false) + '\t' +
            Table.setLengthStr(String.valueOf(this.AlarmStav), 3, false) + '\t' +
            Table.setLengthStr(String.valueOf(this.AlarmDatum.getTime()), 20, false) + '\t' +
            Table.setLengthStr(String.valueOf(AlarmTyp), 16, false) + '\t' +
            this.Kategorie  + '\t' +
            this.SubKategorie  + '\t' +
            Table.setLengthStr(String.valueOf(this.PocetOprav), 16, false)
            ;

        // If UTF-8 is unsupported, the exception's text in the default encoding is returned in
        // place of the record, so callers always get a non-null array.
        try {
        return sRec.getBytes("UTF-8");
             } catch (UnsupportedEncodingException ex) {
             return ex.toString().getBytes();
             }
    }

    /**
     * Builds the transfer text: the literal "5" first, then the task fields from GUIDDatum to
     * PocetOprav in getBytes order, without ID and Odeslano and with no fixed widths.
     */
    public byte[] getBytesRevo() {
      // line breaks inside text fields are sent as the unit separator character, a TAB as a space
      String strPopis1 = Popis1.replace('\n', '\u001f').replace('\t', ' ');
      String strPopis2 = Popis2.replace('\n', '\u001f').replace('\t', ' ');
      String strPopis3 = Popis3.replace('\n', '\u001f').replace('\t', ' ');
      String strKomentar = Komentar.replace('\n', '\u001f').replace('\t', ' ');

      // Each date goes through DataModul.GMTtoCET before being written, while getBytes writes the
      // raw getTime value, so the two layouts differ in time base as well as in fields.
      String sRec = "5" +
          '\t' + String.valueOf(DataModul.GMTtoCET(GUIDDatum.getTime() )) +
          '\t' + String.valueOf(GUIDKey) +
          '\t' + String.valueOf(GUIDRandom) +
          '\t' + String.valueOf(IDEEvidence) +
          '\t' + IDObjektu +
          '\t' + String.valueOf(TypZpracovani) +
          '\t' + String.valueOf(Stav) +
          '\t' + String.valueOf(DataModul.GMTtoCET( Datum1.getTime())) +
          '\t' + String.valueOf(DataModul.GMTtoCET( Datum2.getTime())) +
          '\t' + String.valueOf(Priorita) +
          '\t' + Spravce +
          '\t' + String.valueOf(SpravceTyp) +
          '\t' + strPopis1 +
          '\t' + strPopis2 +
          '\t' + strPopis3 +
          '\t' + strKomentar +
          '\t' + Zalozil +
          '\t' + String.valueOf(DataModul.GMTtoCET(DatumOpravy.getTime())) +
          '\t' + Opravil +
          '\t' + String.valueOf(DataModul.GMTtoCET(HlavniZaznamGUIDDat.getTime())) +
          '\t' + String.valueOf(HlavniZaznamGUIDKey) +
          '\t' + String.valueOf(HlavniZaznamGUIDRan) +
          '\t' + String.valueOf(AlarmStav) +
          '\t' + String.valueOf(DataModul.GMTtoCET(AlarmDatum.getTime())) +
          '\t' + String.valueOf(AlarmTyp) +
          '\t' + Kategorie +
          '\t' + SubKategorie +
          '\t' + String.valueOf(PocetOprav);
         // the record ends with its own length
         sRec = sRec + '\t' + String.valueOf(sRec.length());
        // The suffix counts chars of the text before the suffix, measured before UTF-8 encoding,
        // so it differs from the byte count when non-ASCII letters are present; a 120-char text
        // ends with a TAB and "120".
        try {
        return sRec.getBytes("UTF-8");
             } catch (UnsupportedEncodingException ex) {
             return ex.toString().getBytes();
             }
    }

    /**
     * Parses a record written by getBytes; a null or empty array returns at once and leaves every
     * field unchanged.
     */
    public void setValues(byte[] p_bValues) {
        if ((p_bValues == null) || (p_bValues.length <= 0)) {
            return;
        }
        String strValue = null;
        // A field that is not a number makes Integer.valueOf throw NumberFormatException, leaving
        // the fields assigned before it already changed.
        ID = Integer.valueOf(Table.getField(p_bValues, 0)).intValue();
        // Only the exact text true after trimming sets Odeslano; anything else, including TRUE,
        // gives false.
        Odeslano = Table.getField(p_bValues, 1).trim().equals("true");

        // An existing Date is updated with setTime rather than replaced, so any other holder of
        // the same Date object sees the new time; an empty field keeps the current value.
        strValue = Table.getField(p_bValues, 2).trim();
        if ((strValue != null) && (strValue.length()>0)) {
            if (GUIDDatum == null)GUIDDatum = new java.util.Date(Long.parseLong(strValue));
            else GUIDDatum.setTime(Long.parseLong(strValue));
        } else if (GUIDDatum == null) GUIDDatum = new java.util.Date( System.currentTimeMillis());
        GUIDKey = Integer.valueOf(Table.getField(p_bValues, 3)).intValue();
        GUIDRandom = Integer.valueOf(Table.getField(p_bValues, 4)).intValue();
        this.IDEEvidence = Integer.valueOf(Table.getField(p_bValues, 5)).intValue();
        this.IDObjektu = Table.getField(p_bValues, 6);
        // byteValue keeps only the low 8 bits: a stored 300 reads back as 44, and 200 as -56.
        this.TypZpracovani = Integer.valueOf(Table.getField(p_bValues, 7)).byteValue();
        this.Stav = Integer.valueOf(Table.getField(p_bValues, 8)).byteValue();
        strValue = Table.getField(p_bValues, 9).trim();
        if ((strValue != null) && (strValue.length()>0)) {
            if (Datum1 == null)Datum1 = new java.util.Date(Long.parseLong(strValue));
            else Datum1.setTime(Long.parseLong(strValue));
        } else if (Datum1 == null) Datum1 = new java.util.Date( System.currentTimeMillis());
        strValue = Table.getField(p_bValues, 10).trim();
        if ((strValue != null) && (strValue.length()>0)) {
            if (Datum2 == null)Datum2 = new java.util.Date(Long.parseLong(strValue));
            else Datum2.setTime(Long.parseLong(strValue));
        } else if (Datum2 == null) Datum2 = new java.util.Date( System.currentTimeMillis());

        this.Priorita = Integer.valueOf(Table.getField(p_bValues, 11)).intValue();
        this.Spravce= Table.getField(p_bValues, 12);
        this.SpravceTyp = Integer.valueOf(Table.getField(p_bValues, 13)).byteValue();
        this.Popis1 = Table.getField(p_bValues, 14);
        this.Popis2 = Table.getField(p_bValues, 15);
        this.Popis3 = Table.getField(p_bValues, 16);
        this.Komentar = Table.getField(p_bValues, 17);
        this.Zalozil = Table.getField(p_bValues, 18);
        // An empty field 19 keeps the current DatumOpravy, which is epoch 0 on a newly built
        // object.
        strValue = Table.getField(p_bValues, 19).trim();
        if ((strValue == null)) strValue = "";
        if (strValue.length()>0) {
            if (DatumOpravy == null)DatumOpravy = new java.util.Date(Long.parseLong(strValue));
            else DatumOpravy.setTime(Long.parseLong(strValue));
        } else if (DatumOpravy == null) DatumOpravy = new java.util.Date( System.currentTimeMillis());

        this.Opravil = Table.getField(p_bValues, 20);
        strValue = Table.getField(p_bValues, 21).trim();
        // Fields 21 to 29 may be missing from records without them, or empty; the "0" defaults
        // cover both.
        if ((strValue == null)) strValue = "0";
        if (strValue.length()==0) strValue = "0";
        if (HlavniZaznamGUIDDat == null)HlavniZaznamGUIDDat = new java.util.Date( Long.parseLong(strValue));
        else HlavniZaznamGUIDDat.setTime( Long.parseLong(strValue) );
        strValue= Table.getField(p_bValues, 22);
        if ((strValue == null)) strValue = "0";
        if (strValue.length()==0) strValue = "0";
        HlavniZaznamGUIDKey = Integer.valueOf(strValue).intValue();
        strValue = Table.getField(p_bValues, 23);
        if ((strValue == null)) strValue = "0";
        if (strValue.length()==0) strValue = "0";
        HlavniZaznamGUIDRan = Integer.valueOf(strValue).intValue();
        strValue = Table.getField(p_bValues, 24);
        if ((strValue == null)) strValue = "0";
        if (strValue.length()==0) strValue = "0";
        // Same 8-bit narrowing as TypZpracovani; an empty field gives 0.
        AlarmStav = Integer.valueOf(strValue).byteValue();
        strValue = Table.getField(p_bValues, 25).trim();
        if ((strValue == null)) strValue = "0";
        if (strValue.length()==0) strValue = "0";

        // A missing or empty field 25 resets AlarmDatum to epoch 0 instead of keeping its old
        // value, unlike fields 2, 9 and 10.
        if (AlarmDatum == null) AlarmDatum = new java.util.Date(Long.parseLong(strValue));
        else AlarmDatum.setTime(Long.parseLong(strValue));

        strValue = Table.getField(p_bValues, 26);
        if ((strValue == null)) strValue = "0";
        if (strValue.length()==0) strValue = "0";
        this.AlarmTyp = Integer.valueOf(strValue).intValue();
        this.Kategorie = Table.getField(p_bValues, 27);
        this.SubKategorie = Table.getField(p_bValues, 28);
        strValue = Table.getField(p_bValues, 29);
        if ((strValue == null)) strValue = "0";
        if (strValue.length()==0) strValue = "0";
        this.PocetOprav = Integer.valueOf(strValue).intValue();
    }

}
