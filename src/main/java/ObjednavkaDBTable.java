/*
 * Reads and writes order headers and order rows through DataModul's DbObjednavky and DbRadky
 * stores. Adding a row through SaveRowObj, or correcting one, adds its amounts to or takes them
 * from the header's totals and line count before the header is saved. Hlavicka must be set, for
 * example by LoadHlavByID, before SaveHeadObj, SaveRowObj or getTestovaciString runs. The two
 * lookups scan the row index keys, reading field 0 as the order number and field 1 as the goods
 * code.
 */
import java.util.Date;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

public class ObjednavkaDBTable
{
    private DataModul dataModule;
	private Form form;
	/**
	 * Holds the header data of the selected Order
	 */
	public HlavickaObj Hlavicka;
		
  /**
   * Both stores are opened here so the methods below can use DbObjednavky and DbRadky directly.
   */
  public ObjednavkaDBTable(Display disp, Form frm,DataModul dataModul)
  { 
    
    form = frm;
    dataModule = dataModul;
    dataModule.openDB("DbObjednavky");
    dataModule.openDB("DbRadky");
  }  

  /**
   * The next number is one above the highest existing number, but never below CisloNoveObjednavky.
   * For example, with highest 7 and cisloNove 1 it returns 8; with highest 3 and cisloNove 100 it returns
   * 100.
   */
  public int getNewNumObj()
  {
    int cisloNove = IniParamsForm.getParam("CisloNoveObjednavky",1);
    int numObj = dataModule.NejvyssiCObjednavky();
    if (numObj >= cisloNove) 
    {
      numObj += 1;
    }else{
      numObj = cisloNove;
    }
    return numObj;
  }
  
  /**
   * The function loads the Order Header record from the db in RecordStore to
   * a temporary structure HlavickaObj 
   * @param ID - Record ID in the DbObjednavky RecordStore
   */
  public void LoadHlavByID(int ID)
  {
    // getRecord fills recordBytes, which setValues parses. An existing Hlavicka object is reused.
    dataModule.DbObjednavky.getRecord(ID);
	if(Hlavicka==null) Hlavicka= new HlavickaObj();
    Hlavicka.setValues(dataModule.DbObjednavky.recordBytes);
    // Keeping the record ID makes SaveHeadObj overwrite this record instead of adding a new one.
    Hlavicka.ID = ID;
  }

  public void SaveHeadObj()
  {
    
    // ID -1 marks a header not yet stored. Its new ID is taken before addRecord, so Hlavicka.ID
    // and the index entry refer to the added record.
    if (Hlavicka.ID == -1)
    {
      Hlavicka.ID = dataModule.DbObjednavky.newRecID();
      dataModule.DbObjednavky.addRecord(Hlavicka.getBytes());
      dataModule.AddToIndex(dataModule.IndexObjednavky,Hlavicka.getBytes(), Hlavicka.ID);
    }
    else
    {
      dataModule.DbObjednavky.setRecord(Hlavicka.ID, Hlavicka.getBytes());
    }
  }

  public void SaveRowObj(RadekObj radek)
  {
    // For a correction the quantities are negated, so the same sums below take off the row's old
    // amounts; for example objJedn 2 becomes -2 and removes 2*prodCenaKs from Hodnota. radek keeps
    // the negated values after the call.
    if (radek.Oprava)
    {
      radek.objBaleni = -radek.objBaleni;
      radek.objJedn = -radek.objJedn;
      Hlavicka.Radku -= 1;
    }
    else {
      Hlavicka.Radku += 1;
    }
    Hlavicka.Hodnota += radek.prodCenaKs * radek.objJedn + radek.prodCenaObal * radek.objJedn + radek.prodCenaKs * radek.objBaleni * radek.vBaleni + radek.prodCenaObal * radek.objBaleni * radek.vBaleni + radek.prodCenaBal * radek.objBaleni;
    Hlavicka.TimeStampEnd = new Date(System.currentTimeMillis());
    Hlavicka.HodnotaSDPH += (radek.prodCenaKs * radek.objJedn + radek.prodCenaKs * radek.objBaleni * radek.vBaleni) * (100.0 + radek.sazbaDPH) / 100.0 + radek.prodCenaObal * radek.objJedn + radek.prodCenaObal * radek.objBaleni * radek.vBaleni + radek.prodCenaBal * radek.objBaleni;

    Hlavicka.Obaly += radek.prodCenaObal * radek.objJedn + radek.prodCenaObal * radek.objBaleni * radek.vBaleni + radek.prodCenaBal * radek.objBaleni;
    Hlavicka.Marze += (radek.objBaleni * radek.vBaleni + radek.objJedn) * (radek.prodCenaKs - radek.nakCenaKs);
    SaveHeadObj();

    int id = -1;
    if (!dataModule.DbRadky.isOpened())
    {
      dataModule.DbRadky.openDB();
    }
    if (radek.Oprava)
    {
      // A corrected row only has its old record deleted and the row index rebuilt; this branch
      // adds no record.
      dataModule.DbRadky.deleteRecord(radek.ID);
      dataModule.NaplnitIndex(dataModule.DbRadky, dataModule.IndexRadky, -1, false);
    }
    else
    {
      // The ID is read before addRecord so the index entry gets the new record's ID.
      id = dataModule.DbRadky.newRecID();

      dataModule.DbRadky.addRecord(radek.getBytes());
      dataModule.AddToIndex(dataModule.IndexRadky, radek.getBytes(), id);
    }

  }

  /**
   * Returns a tab, then each goods code of the indexed rows whose order number equals
   * Hlavicka.CisloObjednavky, each followed by a tab; codes A and B give "\tA\tB\t". A null index
   * gives "". On an Exception the error is shown and logged, other Throwables are ignored, and in
   * both cases the text built so far is returned.
   */
  public String getTestovaciString()
  {
    int i = 0;
    String utfstring;
    byte bytarr[];
    IndexRec indexArr[];
    String popis = "";

    try
    {
      indexArr = dataModule.GetIndex(dataModule.IndexRadky);

      if (indexArr != null)
      {
        popis = popis + '\t';
        for (i = 0; i < indexArr.length; i++)
        {
          utfstring = indexArr[i].key;
          // The string key becomes UTF-8 bytes because Table.getField reads fields from a byte
          // array.
          bytarr = utfstring.getBytes("UTF-8");

          if (bytarr != null)
          {
            String CisloObj = Table.getField(bytarr, 0);
            String OznacKod = Table.getField(bytarr, 1);
            if (String.valueOf(Hlavicka.CisloObjednavky).equals(CisloObj))
              popis = popis +OznacKod + '\t';
          }
        }
      }
      return popis;
    }
    catch (java.lang.Exception e)
    {
      form.append(e.toString());
      dataModule.AddToLog("ObjednavkaDBTable: getTestovaciString " + e.toString());
    }
    catch (java.lang.Throwable e)
    {

    }
    return popis;
  }
  
  /**
   * Returns the position in the row index of the first key whose order number matches radek's
   * after trimming and whose code equals radek.Kod exactly; order number 5 matches a field of "
   * 5". Returns -1 when nothing matches, when the index is null, or after a logged exception.
   */
  public int jeZboziVObj(RadekObj radek)
  {
    int i;
    String utfstring;
    byte bytarr[];
    IndexRec indexArr[];
    int jeTam = -1;

    try
    {
      indexArr = dataModule.GetIndex(dataModule.IndexRadky);

      if (indexArr == null)
        return -1;
      for (i = 0; i < indexArr.length; i++)
      {
        utfstring = indexArr[i].key;
        bytarr = utfstring.getBytes("UTF-8");

        if (bytarr != null)
        {
          String CisloObj = Table.getField(bytarr, 0);
          String OznacKod = Table.getField(bytarr, 1);
          if (String.valueOf(radek.CisloObjednavky).trim().equals(CisloObj.trim()) && radek.Kod.equals(OznacKod))
            return i;
        }
      }
      return jeTam;
    }
    catch (java.lang.Exception e)
    {
      form.append(e.toString());
      dataModule.AddToLog("ObjednavkaDBTable: JeZboziVObj " + e.toString());
    }
    return jeTam;
  }
}
