/*
 * Holds one order line and converts it to and from a tab-separated UTF-8 record. getBytes writes
 * thirteen fields in exactly the order setValues reads them back, so the two must change together.
 * ID and Oprava are not part of that record. getBytesRevo builds a shorter export record with a
 * leading type marker and a trailing length field.
 */
import java.io.UnsupportedEncodingException;
import java.util.Date;

public class RadekObj{
  /**
   * Starts at -1 and is not stored in the byte record, so copies must set it separately.
   */
  public int            ID   = -1;

  public int  CisloObjednavky = 0;
  public String        Kod  = "";
  public String        Nazev= "";
  public double        vBaleni     = 0;
  public double objJedn   = 0;
  public double objBaleni = 0;
  public double        prodCenaKs   = 0;
  public double        nakCenaKs   = 0;
  public double prodCenaBal   = 0;
  public double prodCenaObal   = 0;
  public double        sazbaDPH     = 0;
  /**
   * Creation time; written as milliseconds and restored by setValues.
   */
  private Date created;
  public String        MJ   = "";
  public boolean       Oprava       = false; //Bylo vytvořeno z opravy položky

  //Konstruktor RadekObj
  public RadekObj()
  {
      created = new Date(System.currentTimeMillis());
  } //ENDconstructor

  /** Vrací pole bytů s tabulátory, které zapíší do DB. */
  public byte[] getBytes()
  {
      // Each field passes through setLengthStr with its own width: 9 for the order number, 10 for
      // Kod, 30 for Nazev, 12 for prices, 5 for VAT, 20 for the timestamp.
      String str =
           Table.setLengthStr(String.valueOf(CisloObjednavky),9, false) + '\t'   +
           Table.setLengthStr(Kod,10,false) + '\t' +
           Table.setLengthStr(Nazev,30,false) + '\t'  +
           Table.setLengthStr(Table.DoubleToString(vBaleni,2,true),10,false) + '\t'  +
           Table.setLengthStr(Table.DoubleToString(objJedn,2,true),10,false) + '\t'  +
           Table.setLengthStr(Table.DoubleToString(objBaleni,2,true),10,false) + '\t'  +
           Table.setLengthStr(Table.DoubleToString(prodCenaKs,2,false),12,false) + '\t'  +
           Table.setLengthStr(Table.DoubleToString(nakCenaKs,2,false),12,false) + '\t'  +
           Table.setLengthStr(Table.DoubleToString(prodCenaBal,2,false),12,false) + '\t'  +
           Table.setLengthStr(Table.DoubleToString(prodCenaObal,2,false),12,false) + '\t'  +
           Table.setLengthStr(Table.DoubleToString(sazbaDPH,2,true),5,false) + '\t'  +
           Table.setLengthStr(String.valueOf(created.getTime()),20,false) + '\t'  +
           Table.setLengthStr(MJ,10,false);
      try
      {
          return str.getBytes("UTF-8");
      }
      catch (UnsupportedEncodingException e)
      {
          return e.toString().getBytes();
      } //endtry
  } //ENDgetbytes

  public byte[] getBytesRevo()
  {
      // Record type 2, then order number, code, name, packages, quantity, unit price and creation
      // time; packages come before quantity here, unlike in getBytes.
      String zaznam = "2\t";
      zaznam += Table.setLengthStr(String.valueOf(CisloObjednavky),9, true) + '\t'   +
          Kod + '\t' + Nazev + '\t' +
          Table.DoubleToString(objBaleni,2,true) + '\t' +
          Table.DoubleToString(objJedn,2,true) + '\t' +
          Table.DoubleToString(prodCenaKs,2,true) + '\t' +
          DataModul.GMTtoCET(created.getTime());

      // The character count of the record built so far is appended as the last field; a
      // 40-character record ends with a tab and "40".
      int delka = zaznam.length();
      zaznam += '\t' + String.valueOf(delka);
      try
      {
          return zaznam.getBytes("UTF-8");
      }
      catch (UnsupportedEncodingException e)
      {
          return e.toString().getBytes();
      } //endtry
  } //ENDgetbytes

  public void setValues(byte[] row)
  {
    // Null or empty input leaves every field unchanged.
    if (row == null || row.length <= 0) return;
    int i = 0;
    // i advances once per field; a non-numeric order number or timestamp makes the parse throw
    // NumberFormatException.
    CisloObjednavky = Integer.valueOf(Table.getField(row,i++)).intValue();
    Kod = Table.getField(row,i++);
    Nazev = Table.getField(row,i++);
    vBaleni = Table.StringToDouble(Table.getField(row,i++));
    objJedn = Table.StringToDouble(Table.getField(row,i++));
    objBaleni = Table.StringToDouble(Table.getField(row,i++));
    prodCenaKs = Table.StringToDouble(Table.getField(row,i++));
    nakCenaKs = Table.StringToDouble(Table.getField(row,i++));
    prodCenaBal = Table.StringToDouble(Table.getField(row,i++));
    prodCenaObal = Table.StringToDouble(Table.getField(row,i++));
    sazbaDPH = Table.StringToDouble(Table.getField(row,i++));
    String strDatum = "";
    strDatum = Table.getField(row,i++);
    strDatum = strDatum.trim();
    // Reuses the existing Date object when there is one.
    if(created == null)
        created = new Date(Long.parseLong(strDatum));
    else
        created.setTime(Long.parseLong(strDatum));
    MJ = Table.getField(row,i++);
    // MJ and the timestamp are trimmed after reading, while Kod and Nazev are kept exactly as
    // read.
    MJ = MJ.trim(); //Odstranění bílých znaků
  } //ENDsetvalues
} //ENDclass
