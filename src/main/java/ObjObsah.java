/*
 * Shows the rows of one order as a table screen and lets the user go back, edit a row or delete
 * it. Both constructors install a filter on the row index that keeps only rows whose first field
 * equals the order number, build the table from that index and label its columns. commandAction
 * handles every action: Back clears the filter and returns to the calling Form or List, Delete
 * takes the row's amounts off the order header before removing the record, and Edit passes the row
 * and its header to an OpravaRadku screen. Enter in the table leads to Edit, and leaving the table
 * leads to Back.
 */
import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Spacer;
import javax.microedition.rms.RecordFilter;

public class ObjObsah
  extends MyForm
  implements CommandListener
{
  public Command btnBack = new Command("Zpět", Command.BACK, 1);
  public Command btnEdit = new Command("Opravit řádek", Command.ITEM, 1);
  public Command btnDelete = new Command("Smazat řádek", Command.ITEM, 1);

  public Display display;
  public Form form;
  public List list;
  public boolean PokracujObjednavkou = false;
  public Table tableRadkyObj;
  public Spacer spacerTop, spacerBottom;
  /**
   * Record ID of the order header in DbObjednavky, used with LoadHlavByID; orderNumber is the
   * value matched against the first field of each row.
   */
  private int orderId;
  private int orderNumber;
  public ZboziList zl = null;
  private DataModul dataModule;

  /**
   * Used when the caller is a Form; Back returns to f.
   */
  public ObjObsah(Display disp, Form f, int objId, int orderNum, DataModul dataModul)
  {
    super("Řádky objednávky");

    this.addButton(btnBack, IniParamsForm.getParam("ObjObsahBtnZpet", 1));
    this.addButton(btnEdit, IniParamsForm.getParam("ObjObsahBtnOprav", 1));
    this.addButton(btnDelete, IniParamsForm.getParam("ObjObsahBtnSmazat", 1));

    this.display = disp;
    this.form = f;
    this.list = null;
    this.orderId = objId;
    this.orderNumber = orderNum;
    this.dataModule = dataModul;
    this.spacerTop = new Spacer(1, 1);
    super.append(spacerTop);
    
    final int minSirka = IniParamsForm.getParam("minSirka", 250);
    final String[] pomNazvySloupcu = IniParamsForm.getParam("ObjObsahPopisy", new String[] { "Kód", "Název", "Počet" });
    final int[] pomSloupce = IniParamsForm.getParam("ObjObsahSloupce", new int[] { 1, 2, 4 });
    final int[] pomSirkySloupcu = IniParamsForm.getParam("ObjObsahSirky", new int[] { 0, 50, 120, 50 });

    ObjObsah.FilterObjednavky filtrRecord = new ObjObsah.FilterObjednavky();

    // The filter is set before nastavIndexRadku reads IndexRadky.
    dataModul.openDB("DbRadky");
    dataModul.setFilter(dataModul.IndexRadky, filtrRecord);
    
    // The anonymous subclass sends Enter to StisknutoEnter (edit) and leaving the table to
    // ZavriForm (back).
    tableRadkyObj = new Table("", disp, this, dataModul.DbRadky, 10, pomSloupce, pomSirkySloupcu, null, 0)
    {
      public void DoEnter()
      {
        ObjObsah.this.StisknutoEnter();
      }

      public void Konec()
      {
        ObjObsah.this.ZavriForm();
      }
    };

    // Must follow the table's construction, because nastavIndexRadku calls setIndexArr on
    // tableRadkyObj.
    nastavIndexRadku();
    int i = 0;
    while (i < pomNazvySloupcu.length)
    {
      // Puts caption i at position (i, 0) of the table, one for each configured caption.
      tableRadkyObj.setTextTo(pomNazvySloupcu[i], i, 0);
      i++;
    }
    super.append(tableRadkyObj);
    this.spacerBottom = new Spacer(1, 1);
    super.append(spacerBottom);
    this.setCommandListener(this);
  }
  
  /**
   * Same setup as the Form constructor, but form stays null, so Back returns to the list l.
   */
  public ObjObsah(Display disp, List l, int objId, int orderNum, DataModul dataModul)
  {
    super("Řádky objednávky");

    this.addButton(btnBack, IniParamsForm.getParam("ObjObsahBtnZpet", 1));
    this.addButton(this.btnEdit, IniParamsForm.getParam("ObjObsahBtnOprav", 1));
    this.addButton(this.btnDelete, IniParamsForm.getParam("ObjObsahBtnSmazat", 1));

    this.display = disp;
    this.list = l;
    this.orderNumber = orderNum;
    this.form = null;
    this.orderId = objId;
    this.dataModule = dataModul;
    this.spacerTop = new Spacer(1, 1);
    super.append(spacerTop);
    
    final int minSirka = IniParamsForm.getParam("minSirka", 0);
    final String[] pomNazvySloupcu = IniParamsForm.getParam("ObjObsahPopisy", new String[] { "Kód", "Název", "Počet" });
    final int[] pomSloupce = IniParamsForm.getParam("ObjObsahSloupce", new int[] { 1, 2, 4 });
    final int[] pomSirkySloupcu = IniParamsForm.getParam("ObjObsahSirky", new int[] { 0, 50, 120, 50 });

    ObjObsah.FilterObjednavky filtrRecord = new ObjObsah.FilterObjednavky();
    
    dataModul.openDB("DbRadky");
    dataModul.setFilter(dataModul.IndexRadky, filtrRecord);

    tableRadkyObj = new Table("", disp, this, dataModul.DbRadky, 10, pomSloupce, pomSirkySloupcu, null, 0)
    {
      public void DoEnter()
      {
        ObjObsah.this.StisknutoEnter();
      }

      public void Konec()
      {
        ObjObsah.this.ZavriForm();
      }
    };

    nastavIndexRadku();
    int i = 0;
    while (i < pomNazvySloupcu.length)
    {
      tableRadkyObj.setTextTo(pomNazvySloupcu[i], i, 0);
      i++;
    }
    super.append(tableRadkyObj);
    this.spacerBottom = new Spacer(1, 1);
    super.append(spacerBottom);
    this.setCommandListener(this);
  }

  /** Hands the table the filtered row index, or a placeholder entry when there is none. */
  private void nastavIndexRadku()
  {
    IndexRec[] IA = dataModule.GetIndex(dataModule.IndexRadky);
    // When GetIndex returns null, one entry with position -1 and an empty key takes its place, so
    // setIndexArr gets an array even then.
    if (IA == null)
    {
      IA = new IndexRec[1];
      IA[0] = new IndexRec();
      IA[0].position = -1;
      IA[0].key = "";
    }

    tableRadkyObj.setIndexArr(IA, true);
  }

  public void commandAction(Command c, Displayable d)
  {
    // Focus goes back to the table before any branch runs.
    this.display.setCurrentItem(this.tableRadkyObj);

    if (c == this.btnBack)
    {
      // Other orders look for their goods in the same row index, so this order's filter goes.
      this.dataModule.setFilter(this.dataModule.IndexRadky, null);
      // form is null only when the List constructor was used.
      if (this.form != null)
      {
        this.display.setCurrent(this.form);
        return;
      }

      this.display.setCurrent(this.list);
      return;
    }

    if (c == this.btnDelete)
    {
      ObjednavkaDBTable objTab = new ObjednavkaDBTable(this.display, this, this.dataModule);
      objTab.LoadHlavByID(this.orderId);
      // With no valid current row (id below zero), nothing is changed or saved, although the
      // header has already been loaded.
      if (this.tableRadkyObj.currentRowId() < 0)
        return;
      super.append(this.dataModule.DbRadky.getRecord(this.tableRadkyObj.currentRowId()));
      RadekObj radek = new RadekObj();
      // getRecord fills DbRadky.recordBytes, which setValues parses, so these calls must stay in
      // this order.
      radek.setValues(this.dataModule.DbRadky.recordBytes);

      objTab.Hlavicka.TimeStampEnd = new Date(System.currentTimeMillis());
      
      // The header totals and line count drop by exactly what SaveRowObj added for this row, so
      // they stay consistent with the stored rows. For example, prodCenaKs 10, objJedn 2,
      // objBaleni 1 and vBaleni 6 with no deposit prices remove 10*2 + 10*1*6 = 80.
      objTab.Hlavicka.Hodnota -= radek.prodCenaKs * radek.objJedn + radek.prodCenaObal * radek.objJedn + radek.prodCenaKs * radek.objBaleni * radek.vBaleni + radek.prodCenaObal * radek.objBaleni * radek.vBaleni + radek.prodCenaBal * radek.objBaleni;
      // VAT at sazbaDPH applies only to the goods part, and deposit parts are removed without VAT;
      // for goods worth 80 at a rate of 21 this takes 80*121/100 = 96.8.
      objTab.Hlavicka.HodnotaSDPH -= (radek.prodCenaKs * radek.objJedn + radek.prodCenaKs * radek.objBaleni * radek.vBaleni) * (100.0D + radek.sazbaDPH) / 100.0D + radek.prodCenaObal * radek.objJedn + radek.prodCenaObal * radek.objBaleni * radek.vBaleni + radek.prodCenaBal * radek.objBaleni;
      objTab.Hlavicka.Obaly -= radek.prodCenaObal * radek.objJedn + radek.prodCenaObal * radek.objBaleni * radek.vBaleni + radek.prodCenaBal * radek.objBaleni;
      // Margin per piece times all pieces; for prodCenaKs 10, nakCenaKs 7, objJedn 2, objBaleni 1
      // and vBaleni 6 this removes 3*8 = 24.
      objTab.Hlavicka.Marze -= (radek.prodCenaKs - radek.nakCenaKs) * (radek.objJedn + radek.objBaleni * radek.vBaleni);
      objTab.Hlavicka.Radku -= 1;
      // The header is saved before the row record is deleted.
      objTab.SaveHeadObj();
      super.append(this.tableRadkyObj.db.deleteRecord(this.tableRadkyObj.currentRowId()));
      // After the deletion the row index is rebuilt, then handed to the table again together with
      // the store, so the refreshed view drops the row.
      this.dataModule.NaplnitIndex(this.dataModule.DbRadky, this.dataModule.IndexRadky, -1, false);
      this.tableRadkyObj.db = this.dataModule.DbRadky;
      IndexRec[] IA = this.dataModule.GetIndex(this.dataModule.IndexRadky);
      this.tableRadkyObj.setIndexArr(IA, true);
      this.tableRadkyObj.refresh();
      return;
    }
    if (c == this.btnEdit)
    {
      if (this.tableRadkyObj.currentRowId() < 0)
        return;
      super.append(this.dataModule.DbRadky.getRecord(this.tableRadkyObj.currentRowId()));
      RadekObj radek = new RadekObj();
      radek.setValues(this.dataModule.DbRadky.recordBytes);

      ObjednavkaDBTable objTab = new ObjednavkaDBTable(this.display, this, this.dataModule);
      objTab.LoadHlavByID(this.orderId);

      OpravaRadku oprava = new OpravaRadku(this.display, this.dataModule);
      oprava.radek = radek;
      // radek.ID holds the row's record ID; SaveRowObj deletes that record when radek.Oprava is
      // set.
      radek.ID = this.tableRadkyObj.currentRowId();
      oprava.ObjTab = objTab;
      oprava.OpravaInit();
      oprava.objednavkaForm = this;
      oprava.showForm();
    }
  }

  public void StisknutoEnter()
  {
    // Enter in the table works like the Edit command.
    commandAction(this.btnEdit, this.display.getCurrent());
  }

  public void ZavriForm()
  {
    // Leaving the table works like the Back command.
    commandAction(this.btnBack, this.display.getCurrent());
  }

  public void sizeChanged(int w, int h)
  {
    this.tableRadkyObj.Resize(w, h);
  }
  
  // Accepts only the rows whose first field is this order's number
  private class FilterObjednavky
    implements RecordFilter
  {
    /**
     * Empty records are rejected. Field 0 must equal the order number as a string exactly, so
     * orderNumber 42 accepts "42" but not "042" or " 42".
     */
    public boolean matches(byte[] b)
    {
      if (b.length > 0)
      {
        String val = Table.getField(b, 0);
        if (val.equals(String.valueOf(orderNumber)))
          return true;
      }
      return false;
    }
  }

}
