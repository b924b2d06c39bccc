/*
 * Shows the customer address table under a search field and lets the user open a customer or
 * search the list. The constructor builds the search item, the Table over DbAdresy with the index
 * array from IndexAdrJmeno, and the buttons. Enter, the table's next-item and close hooks, and
 * item commands all route into commandAction(Command, Displayable). A search text starting with a
 * space sets a RecordFilter on the name index and refills the table; other text goes to
 * searchFrom, which moves the cursor to the first matching row. The filter stored in dataModul and
 * lastSearch carry state from one command to the next.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordFilter;

public class ZakaznikListForm 
extends MyForm
implements CommandListener, ItemCommandListener, ItemStateListener
{
public Command backCommand = new Command("Zp\u011bt", Command.BACK, 1);
public Command selectCommand = new Command("Vybrat", Command.ITEM, 1);
public Command searchCommand = new Command("Hledat", Command.ITEM, 2);
public Command nextCommand = new Command("Dal\u0161\u00ed", Command.ITEM, 3);

public Display display;
public Table tableZakaznik;
public List list;
/**
 * When true, choosing a row opens SaldoForm with this flag; when false it opens MenuZakaznik.
 */
public boolean PokracujObjednavkou=false;
public ZboziList zl;
private Spacer topSpacer;
private Spacer bottomSpacer;
/**
 * Only one of searchField and searchTextField is created, chosen by ZakaznikListEditNazevMaly.
 * Every read checks that parameter again instead of testing for null, so it must not change while
 * the form exists.
 */
private TextField searchField=null;
private TableText searchTextField = null;
/**
 * Last non-empty cleaned search text, reused when next runs with an empty field. It starts empty,
 * and an empty text matches the first row scanned in either search mode.
 */
private String lastSearch = "";
public SaldoForm sf=null;
public MenuZakaznik mz;
private DataModul dataModul;
public MainCl mcl=null;

public ZakaznikListForm(Display display, List list, DataModul dataModul)
{
  super("Seznam z\u00e1kazn\u00edk\u016f");
  new Command("Saldo", Command.ITEM, 3);
  this.dataModul = dataModul;
  addCommand(backCommand);
  this.display = display;
  this.list = list;
  if (IniParamsForm.getParam("ZakaznikListEditNazevMaly", false))
  {
    // Enter in this field is forwarded to StisknutoEnter, so it acts like the select command.
    searchTextField = new TableText("Hledan\u00fd n\u00e1zev", "", 30, false, getWidth(), 67)
    {
      public void DoEnter()
      {
        StisknutoEnter();
      }
    };
    this.append(searchTextField);
  }
  else
  {
    searchField = new TextField("Hledan\u00fd n\u00e1zev","",30,TextField.ANY);
    this.append(searchField);
  }
  topSpacer = new Spacer(1, 1);
  this.append(topSpacer);
  IniParamsForm.getParam("minSirka", 250);
  String[] popisy = IniParamsForm.getParam("ZakaznikListPopisy", new String[]{"N\u00e1zev","Faktur. m\u00edsto"});
  int[] sirky = IniParamsForm.getParam("ZakaznikListSirky", new int[]{0, 125, 100});
  int[] sloupce = IniParamsForm.getParam("ZakaznikListSloupce", new int[]{1, 4});
  dataModul.openDB("DbAdresy");
  // The table's hooks send next-item to DoNextItem, Enter to select and close to the back command.
  tableZakaznik = new Table("", display, this, dataModul.DbAdresy, 10, sloupce, sirky, "IDX_Adresy_Jmeno", 1)
  {
    public void NextItem()
    {
      DoNextItem();
    }
    public void DoEnter()
    {
      StisknutoEnter();
    }
    public void Konec()
    {
      ZavriForm();
    }
  };
  // Starts with the unfiltered name index array; back and the filter searches set it again after
  // changing the filter.
  tableZakaznik.setIndexArr(dataModul.GetIndex(dataModul.IndexAdrJmeno), true);
  // Writes each configured caption with its position i into the table.
  for (int i = 0; i < popisy.length; i++) tableZakaznik.setTextTo(popisy[i], i, 0);
  this.append(tableZakaznik);
  bottomSpacer = new Spacer(1, 1);
  this.append(bottomSpacer);
  // Each button's placement value comes from its own ini parameter, with 1 as the default.
  addButton(selectCommand, IniParamsForm.getParam("ZakaznikListBtnVyber", 1));
  addButton(searchCommand, IniParamsForm.getParam("ZakaznikListBtnHledej", 1));
  addButton(nextCommand, IniParamsForm.getParam("ZakaznikListBtnDalsi", 1));
  setItemStateListener(this);
  setCommandListener(this);
}

/**
 * Item commands are handled as form commands against the displayable now shown.
 */
public void commandAction(Command c, Item item)
{
  commandAction(c,display.getCurrent());
}

public void commandAction(Command c, Displayable d)
{
  // Focus moves to the table before any command is handled, so the branches below only need to
  // move it when it should end up elsewhere.
  display.setCurrentItem(tableZakaznik);
  if (c == backCommand)
  {
    // Back drops any search filter and refills the table before showing the list again, so a later
    // visit starts with every address.
    dataModul.setFilter(dataModul.IndexAdrJmeno, null);
    tableZakaznik.setIndexArr(dataModul.GetIndex(dataModul.IndexAdrJmeno), true);
    tableZakaznik.NaplnitTabulku();
    display.setCurrent(list);
    return;
  } else 

  if (c == selectCommand)
  {
    String searchStr = null;

    if (IniParamsForm.getParam("ZakaznikListEditNazevMaly", false)) searchStr = searchTextField.getString();
    else searchStr = searchField.getString();
    // Diacritics are removed first, then every character outside codes 32 to 126 is dropped. For
    // example, a tab (code 9) is dropped, so a field holding only such characters counts as empty.
    searchStr = tableZakaznik.zrusDiakritiku(searchStr);
    String printable = "";
    // keep printable ASCII characters only
    for (int x = 0; x < searchStr.length(); x++)
    {
      if ((searchStr.charAt(x) > 31) && (searchStr.charAt(x) < 127)) printable = printable + searchStr.charAt(x);
    }
    searchStr = printable;
    if (searchStr == "" || searchStr == null || searchStr.length()==0)
    {
      // getRecord loads the row into db.recordBytes, which is read straight away as pole before another
      // record read can replace it.
      tableZakaznik.db.getRecord(tableZakaznik.currentRowId());

      byte[] pole = tableZakaznik.db.recordBytes;
      // Field 0 of the current row's record is passed on together with the whole record bytes.
      String nazev = Table.getField(pole, 0);
      // An empty field means select opens the highlighted row; the flag decides which form
      // receives it.
      if (!PokracujObjednavkou)
      {
        mz = new MenuZakaznik(display, list, this, nazev, pole, zl,dataModul);
        mz.mcl=mcl;
        display.setCurrent(mz);
        return;
      }
      else
      {
        sf = new SaldoForm(display,list,this,nazev,pole,zl,PokracujObjednavkou,dataModul);
        display.setCurrent(sf);
        return;
      }
    }
    else
    {
      RecordFilter filtrZakHled = null;
      // a leading space filters the addresses by words over all address fields
      if (searchStr.charAt(0)==' ')
      {
        // A lone space clears the filter and shows all addresses again; " nov" builds a filter
        // from the text after cleaning, leading space included.
        if (searchStr.length()>1)
        {
          final String filterText = searchStr;
          filtrZakHled=new RecordFilter()
           { 
            public String tfText=null;
            public String[] words=null;
            public boolean matches(byte[] pole)
            {
              // Field 1 of the filtered record is parsed as the DbAdresy record number whose
              // fields are then tested; text that is not an integer makes Integer.valueOf throw
              // NumberFormatException.
              int adres = Integer.valueOf(DBTable.zrusDiakritiku(Table.getField(pole,1)));
              String CellJmeno      = DBTable.zrusDiakritiku(dataModul.DbAdresy.getField(adres,1));
              String CellZkratka    = DBTable.zrusDiakritiku(dataModul.DbAdresy.getField(adres,0));
              String CellMisto      = DBTable.zrusDiakritiku(dataModul.DbAdresy.getField(adres,6));
              String CellUlice      = DBTable.zrusDiakritiku(dataModul.DbAdresy.getField(adres,2));
              String CellCtvrt      = DBTable.zrusDiakritiku(dataModul.DbAdresy.getField(adres,3));
              String CellTel        = DBTable.zrusDiakritiku(dataModul.DbAdresy.getField(adres,4));
              String CellObecPsc    = DBTable.zrusDiakritiku(dataModul.DbAdresy.getField(adres,7));
              String CellKontaktSMS = DBTable.zrusDiakritiku(dataModul.DbAdresy.getField(adres,8));
              String CellCmmnt      = DBTable.zrusDiakritiku(dataModul.DbAdresy.getField(adres,9));
              // The record passes as soon as TextTamJe reports a hit in any of the nine fields,
              // tried in this order.
              if (
                 DataModul.TextTamJe(CellJmeno     ,words)||
                 DataModul.TextTamJe(CellZkratka   ,words)||
                 DataModul.TextTamJe(CellMisto     ,words)||
                 DataModul.TextTamJe(CellUlice     ,words)||
                 DataModul.TextTamJe(CellCtvrt     ,words)||
                 DataModul.TextTamJe(CellTel       ,words)||
                 DataModul.TextTamJe(CellObecPsc   ,words)||
                 DataModul.TextTamJe(CellKontaktSMS,words)||
                 DataModul.TextTamJe(CellCmmnt     ,words)
              ) return true;
              else return false;
            }
             {tfText=filterText;words=DataModul.RozlozText(tfText);}
           };
        dataModul.setFilter(dataModul.IndexAdrJmeno, filtrZakHled);
        } else
        {
          dataModul.setFilter(dataModul.IndexAdrJmeno, null);
        }
        // GetIndex is read again after setFilter so the table takes the filtered or unfiltered
        // index; NaplnitTabulku then redraws the rows.
        tableZakaznik.setIndexArr(dataModul.GetIndex(dataModul.IndexAdrJmeno), true);
        tableZakaznik.NaplnitTabulku();
      } else
      {
        searchFrom(0);
      }
      // The field is cleared after every text search, so the next select with an empty field opens
      // the highlighted row instead of searching again.
      if (IniParamsForm.getParam("ZakaznikListEditNazevMaly", false))
      {
        searchTextField.setString("");
        return;
      }
      else
      {
        searchField.setString("");
        return;
      }
    }
  }

  if (c == searchCommand)
  {
    String searchStr = null;
    if (IniParamsForm.getParam("ZakaznikListEditNazevMaly", false)) searchStr = searchTextField.getString();
    else searchStr = searchField.getString();
    searchStr = tableZakaznik.zrusDiakritiku(searchStr);
    String printable = "";
    // keep printable ASCII characters only
    for (int x = 0; x < searchStr.length(); x++)
    {
      if ((searchStr.charAt(x) > 31) && (searchStr.charAt(x) < 127)) printable = printable + searchStr.charAt(x);
    }
    searchStr = printable;
    // Search with an empty field does nothing but put focus in the search field.
    if (searchStr == "" || searchStr == null || searchStr.length()==0)
    {
      if (IniParamsForm.getParam("ZakaznikListEditNazevMaly", false))
      {
        display.setCurrentItem(searchTextField);
        return;
      }
      else
      {
        display.setCurrentItem(searchField);
        return;
      }
    }
    else
    {
      RecordFilter filtrZakHled = null;
      // a leading space filters the addresses by words over all address fields
      if (searchStr.charAt(0)==' ')
      {
        if (searchStr.length()>1)
        {
          final String filterText = searchStr;
          filtrZakHled=new RecordFilter()
           { 
            public String tfText=null;
            public String[] words=null;
            public boolean matches(byte[] pole)
            {
              int adres = Integer.valueOf(DBTable.zrusDiakritiku(Table.getField(pole,1)));
              String CellJmeno      = DBTable.zrusDiakritiku(dataModul.DbAdresy.getField(adres,1));
              String CellZkratka    = DBTable.zrusDiakritiku(dataModul.DbAdresy.getField(adres,0));
              String CellMisto      = DBTable.zrusDiakritiku(dataModul.DbAdresy.getField(adres,6));
              String CellUlice      = DBTable.zrusDiakritiku(dataModul.DbAdresy.getField(adres,2));
              String CellCtvrt      = DBTable.zrusDiakritiku(dataModul.DbAdresy.getField(adres,3));
              String CellTel        = DBTable.zrusDiakritiku(dataModul.DbAdresy.getField(adres,4));
              String CellObecPsc    = DBTable.zrusDiakritiku(dataModul.DbAdresy.getField(adres,7));
              String CellKontaktSMS = DBTable.zrusDiakritiku(dataModul.DbAdresy.getField(adres,8));
              String CellCmmnt      = DBTable.zrusDiakritiku(dataModul.DbAdresy.getField(adres,9));
              if (
                 DataModul.TextTamJe(CellJmeno     ,words)||
                 DataModul.TextTamJe(CellZkratka   ,words)||
                 DataModul.TextTamJe(CellMisto     ,words)||
                 DataModul.TextTamJe(CellUlice     ,words)||
                 DataModul.TextTamJe(CellCtvrt     ,words)||
                 DataModul.TextTamJe(CellTel       ,words)||
                 DataModul.TextTamJe(CellObecPsc   ,words)||
                 DataModul.TextTamJe(CellKontaktSMS,words)||
                 DataModul.TextTamJe(CellCmmnt     ,words)
              ) return true;
              else return false;
            }
             {tfText=filterText;words=DataModul.RozlozText(tfText);}
           };
        dataModul.setFilter(dataModul.IndexAdrJmeno, filtrZakHled);
        } else
        {
          dataModul.setFilter(dataModul.IndexAdrJmeno, null);
        }
        tableZakaznik.setIndexArr(dataModul.GetIndex(dataModul.IndexAdrJmeno), true);
        tableZakaznik.NaplnitTabulku();
        // Unlike select, search also moves the cursor to the first row of the new filtered list.
        tableZakaznik.GotoFirstRec();
      } else
      {
        searchFrom(0);
      }
      if (IniParamsForm.getParam("ZakaznikListEditNazevMaly", false))
      {
        searchTextField.setString("");
        return;
      }
      else
      {
        searchField.setString("");
        return;
      }
    }
  }
  else if (dataModul.getFilter(dataModul.IndexAdrJmeno)==null)
  {
    // Next and alert dismissal are acted on only while no filter is set on the name index.
    if (c == nextCommand)
    {
      // Scanning resumes past the first visible row: with FirstDBRecNo 4, searchFrom(5) starts at
      // x = 6 and a hit there selects record 5.
      searchFrom(tableZakaznik.FirstDBRecNo + 1);
      return;
    }
    else

    if (c == Alert.DISMISS_COMMAND) display.setCurrent(this);
  }
}

/**
 * Finds the first row after startFrom whose fields match the current or last search text and moves
 * the table cursor to it, or shows an alert when none matches.
 */
private void searchFrom(int startFrom)
{
  String searchStr = null;
  if (IniParamsForm.getParam("ZakaznikListEditNazevMaly", false)) searchStr = searchTextField.getString();
  else searchStr = searchField.getString();
  searchStr = tableZakaznik.zrusDiakritiku(searchStr);
  String printable = "";
  for (int x = 0; x < searchStr.length(); x++)
  {
    if ((searchStr.charAt(x) > 31) && (searchStr.charAt(x) < 127)) printable = printable + searchStr.charAt(x);
  }
  searchStr = printable;
  // With an empty field only the first search (startFrom 0) gives up and focuses the field; next
  // goes on with lastSearch.
  if ((searchStr == "" || searchStr == null || searchStr.length()==0) && startFrom == 0)
  {
    if (IniParamsForm.getParam("ZakaznikListEditNazevMaly", false))
    {
      display.setCurrentItem(searchTextField);
    }
    else
    {
      display.setCurrentItem(searchField);
    }
  }
  else
  {
    // an empty field keeps the previous search text (used by the "next" command)
    if (searchStr.length() != 0) {lastSearch = searchStr;if (IniParamsForm.getParam("ZakaznikListEditNazevMaly", false)) searchTextField.setString("");else searchField.setString("");}
  
  boolean NenalezenZaznam = true;
  // ZakaznikHledejFullText chooses a substring match over nine columns; otherwise only column 1 is
  // compared by prefix or order.
  if (IniParamsForm.getParam("ZakaznikHledejFullText", false))
  {
  // x runs from startFrom + 1 up to getNumRecords() inclusive, and a hit at x selects record
  // number x - 1.
  for (int x = startFrom + 1; x < tableZakaznik.db.getNumRecords() + 1; x++)
  {
    // Cells are lowercased before diacritics are removed, and the search text was stripped of
    // diacritics when it was read, so both sides compare in the same form.
    String sLCSearchStr = lastSearch.toLowerCase();
    String sLCCellJmeno = tableZakaznik.zrusDiakritiku(tableZakaznik.cellText(x,1).toLowerCase());
    String sLCCellZkratka = tableZakaznik.zrusDiakritiku(tableZakaznik.cellText(x,0).toLowerCase());
    String sLCCellUlice = tableZakaznik.zrusDiakritiku(tableZakaznik.cellText(x,6).toLowerCase());
    String sLCCellMisto = tableZakaznik.zrusDiakritiku(tableZakaznik.cellText(x,2).toLowerCase());
    String sLCCellCtvrt = tableZakaznik.zrusDiakritiku(tableZakaznik.cellText(x,3).toLowerCase());
    String sLCCellTel = tableZakaznik.zrusDiakritiku(tableZakaznik.cellText(x,4).toLowerCase());
    String sLCCellObecPsc = tableZakaznik.zrusDiakritiku(tableZakaznik.cellText(x,7).toLowerCase());
    String sLCCellKontaktSMS = tableZakaznik.zrusDiakritiku(tableZakaznik.cellText(x,8).toLowerCase());
    String sLCCellCmmnt = tableZakaznik.zrusDiakritiku(tableZakaznik.cellText(x,9).toLowerCase());
    if(sLCCellJmeno.indexOf(sLCSearchStr)>=0 ||
       sLCCellZkratka.indexOf(sLCSearchStr)>=0 ||
       sLCCellUlice.indexOf(sLCSearchStr)>=0 ||
       sLCCellMisto.indexOf(sLCSearchStr)>=0 ||
       sLCCellCtvrt.indexOf(sLCSearchStr)>=0 ||
       sLCCellTel.indexOf(sLCSearchStr)>=0 ||
       sLCCellObecPsc.indexOf(sLCSearchStr)>=0 ||
       sLCCellKontaktSMS.indexOf(sLCSearchStr)>=0 ||
       sLCCellCmmnt.indexOf(sLCSearchStr)>=0) 
    {
      NenalezenZaznam = false;
      // Full-text hits put focus on the table, while prefix hits below leave focus in the search
      // field for more typing.
      tableZakaznik.setRecordNum(x-1);
      tableZakaznik.myRepaint();
      display.setCurrentItem(tableZakaznik);
      break;
    }
  }
  }
  else
  {
  for (int x = startFrom + 1; x < tableZakaznik.db.getNumRecords() + 1; x++)
  {
      String cellText = tableZakaznik.zrusDiakritiku(tableZakaznik.cellText(x,1));
      // first name that starts with the text or sorts after it
      boolean nalezeno = cellText.toLowerCase().startsWith(lastSearch.toLowerCase());
      // The first row at or after the text in compareTo order is taken. With lastSearch "nox",
      // "Novak" fails because 'v' sorts before 'x', and the next row "Ondra" passes because 'o'
      // sorts after 'n'.
      if(!nalezeno)
        if(cellText.toLowerCase().compareTo(lastSearch.toLowerCase())>=0) nalezeno=true;
      if (nalezeno)
      {
        NenalezenZaznam = false;
        tableZakaznik.setRecordNum(x-1);
        tableZakaznik.myRepaint();
        if (IniParamsForm.getParam("ZakaznikListEditNazevMaly", false))display.setCurrentItem(searchTextField);
        else display.setCurrentItem(searchField);
        break;
      }
  }
  }
  // NenalezenZaznam stays true only when the loop ends without a hit, including when startFrom is
  // already at or past the last record.
  if (NenalezenZaznam)
  {
    // The alert shows lastSearch, which is the text actually searched even when the field was
    // empty.
    Alert alert = new Alert("Hled\u00e1n\u00ed","Hledan\u00fd text >"+lastSearch+"< nebyl nalezen.",null,AlertType.INFO);
    // Alert.FOREVER keeps the alert until dismissed. Dismissing it comes
    // back through this listener and shows the form again.
    alert.setTimeout(Alert.FOREVER);
    alert.setCommandListener(this);
    display.setCurrent(alert);
  }
  }
  // The title is reset on every call, including after an alert.
  setTitle("");
  setTitle("Seznam z\u00e1kazn\u00edk\u016f");
}

/**
 * Puts focus on whichever search item exists; appending and at once deleting the last item leaves
 * the form's items as they were.
 */
public void DoNextItem()
{
   if (searchTextField != null) display.setCurrentItem(searchTextField);
   if (searchField != null) display.setCurrentItem(searchField);
   append(".");
   delete(size() - 1);
}

/**
 * Closing the table runs the same steps as back: clear the filter, refill and show the list.
 */
public void ZavriForm()
{
  commandAction(backCommand,display.getCurrent());
}

/**
 * Passes the new form size on to the table.
 */
public void sizeChanged(int w, int h)
{
  tableZakaznik.Resize(w,h);
}

/**
 * Enter runs select: an empty field opens the highlighted customer, text runs a search.
 */
public void StisknutoEnter()
{
  commandAction(selectCommand,display.getCurrent());
}

}
