/*
 * Builds an editing form for one record decoded from a byte array, then writes the edited record
 * back to the DbUkoly store. The constructor reads configuration arrays from IniParamsForm at
 * position index to decide which values appear. Each value appears as a read-only StringItem, a
 * TableText or a standard LCDUI editor, and only the editable items are kept in fields. loadFields
 * copies the record into those items, and commandAction reads them back on save, stamps edit data,
 * replaces the stored record and refreshes the owning list. Both commands end by showing listForm
 * if set, otherwise previousList.
 */
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Acts as its own CommandListener, so the back and save buttons are both handled in commandAction.
 */
public class UkolDetail extends MyForm implements CommandListener{
  public Command saveCommand;
  public Command backCommand;
  public Display display;
  /**
   * Screen shown when the form closes and no listForm was given.
   */
  public List    previousList;
  /**
   * When non-null it must be a UkolyList, because saving casts it to refresh its table; it is also
   * the screen shown on close.
   */
  public Form listForm;
  /**
   * Working copy decoded from ukolB; loadFields reads from it and commandAction writes into it
   * before it is serialized again.
   */
  private UkolStru ukol;
  private DataModul dataModul;

  /**
   * For each value at most one editor reference is set, depending on the configuration flags; the
   * others stay null, and every null check in loadFields and commandAction relies on this.
   */
  private DateField Datum2Field = null;
  private DateField Datum1Field = null;
  private TableText Datum2Text = null;
  private TableText Datum1Text = null;
  private TextField Popis1Field = null;
  private TextField Popis2Field = null;
  private TextField Popis3Field = null;
  private TextField KomentarField = null;
  private TableText Popis1Area = null;
  private TableText Popis2Area = null;
  private TableText Popis3Area = null;
  private TableText KomentarArea = null;
  /**
   * Non-null only when the choice is editable; unconfigured or read-only choices are reset to
   * null, so saving leaves Priorita and Stav as they were.
   */
  private ChoiceGroup StavChoice = null;
  private ChoiceGroup PrioritaChoice = null;



  /**
   * index picks the same position in every configuration array read below, so each of those arrays
   * needs at least index+1 entries.
   */
  public UkolDetail(Display d, List previous, Form ukolyList, int index, byte[] ukolB, DataModul dM, int idZaznamu) {
    super("Úpravy úkolu");
    saveCommand = new Command("Ulož", Command.ITEM, 1);
    backCommand = new Command("Zpět", Command.BACK, 0);

    display = d;
    previousList = previous;
    listForm = ukolyList;
    ukol = new UkolStru();
    ukol.setValues(ukolB);
    dataModul = dM;

    // step marker reported in the log when building the form fails
    String curr_krok = "1";
    try{
      Item itemInfo;

      // pocet is the text before " - " in the list entry; for "3 - text" it is "3", which later
      // selects the keys UkolyListPriorita3 and UkolyListStav3. An entry without " - " makes
      // substring throw, which the catch below logs.
      String[]polozky = IniParamsForm.getParam("UkolySeznam", (String[]) null);
      int pozice = polozky[index].indexOf(" - ");
      String pocet = polozky[index].substring(0, pozice);


      // The entry at index is also used as the item label.
      String[]hodnota = IniParamsForm.getParam("UkolyDetailDatum1", (String[]) null);
      if (hodnota[index] != "") {
        if (IniParamsForm.getParam("UkolDetailDatum1ReadOnly", false)){
          // The read-only variant shows the value taken directly from the raw bytes through
          // Table.getField, not from the decoded record.
          itemInfo = new StringItem(hodnota[index], Table.getField(ukolB, 1008));
          this.append(itemInfo);
        }
        else
          if (IniParamsForm.getParam("DateFieldJakoMalyEdit", false))
          {
            // DateFieldJakoMalyEdit switches both dates to text entry; commandAction and
            // loadFields read the same flag to know which reference holds the date.
            Datum1Text = new TableText(hodnota[index], DataModul.DateToString(ukol.Datum1), 10, false,  this.getWidth(),  60);
            this.append(Datum1Text);
          }
        else
        {
            // DATE_TIME mode with the Europe/Prague zone, so both date and time can be edited.
            Datum1Field = new DateField(hodnota[index], DateField.DATE_TIME, TimeZone.getTimeZone("Europe/Prague"));
            Datum1Field.setDate(ukol.Datum1);
            this.append(Datum1Field);
        }
      }
      
      // curr_krok is advanced before each section so the log entry names the section that threw.
      curr_krok = "2";
      hodnota = IniParamsForm.getParam("UkolyDetailDatum2", (String[]) null);
      if (hodnota[index] != "") {
        if (IniParamsForm.getParam("UkolDetailDatum2ReadOnly", false))
          {
          itemInfo = new StringItem(hodnota[index], Table.getField(ukolB, 1009));
          this.append(itemInfo);
          }
        else
          if (IniParamsForm.getParam("DateFieldJakoMalyEdit", false))
          {
            Datum2Text = new TableText(hodnota[index], DataModul.DateToString(ukol.Datum2), 10, false,  this.getWidth(),  60);
            this.append(Datum2Text);
          }
          else
          {
            Datum2Field = new DateField(hodnota[index], DateField.DATE_TIME, TimeZone.getTimeZone("Europe/Prague"));
            Datum2Field.setDate(ukol.Datum2);
          this.append(Datum2Field);
          }
      }

      curr_krok = "3";
      hodnota = IniParamsForm.getParam("UkolyDetailPopis1", (String[]) null);
      if (hodnota[index] != "") {
        if (IniParamsForm.getParam("UkolDetailPopis1ReadOnly", false))
        {
          itemInfo = new StringItem(hodnota[index], ukol.Popis1);
          this.append(itemInfo);
        }
        else
          if (IniParamsForm.getParam("UkolDetailPopis1Maly", false))
          {
            Popis1Area = new TableText(hodnota[index], ukol.Popis1, 128,  false, this.getWidth(),  97) {
            };
            Popis1Area.ZachovejVelikostPismen = true;
            Popis1Area.ZrusitDiakritiku = false;
            this.append(Popis1Area);

          }
        else
        {
          Popis1Field = new TextField(hodnota[index], ukol.Popis1, 128,  TextField.ANY);
          this.append(Popis1Field);
        }
      }

      curr_krok = "4";
      hodnota = IniParamsForm.getParam("UkolyDetailPopis2", (String[]) null);
      // From here on a missing configuration key yields null and the value is skipped instead of
      // causing an exception.
      if ((hodnota != null) &&
          (hodnota[index] != "")) {
        if (IniParamsForm.getParam("UkolDetailPopis2ReadOnly", false))
          {
          itemInfo = new StringItem(hodnota[index], ukol.Popis2);
          this.append(itemInfo);
        }
        else
          if (IniParamsForm.getParam("UkolDetailPopis2Maly", false))
          {
            Popis2Area = new TableText(hodnota[index], ukol.Popis2, 128, false,   this.getWidth(),  97) {
            };
            Popis2Area.ZachovejVelikostPismen = true;
            Popis2Area.ZrusitDiakritiku = false;
            this.append(Popis2Area);

          }
        else
        {
          Popis2Field = new TextField(hodnota[index], ukol.Popis2, 128,  TextField.ANY);
          this.append(Popis2Field);
        }
      }

      curr_krok = "5";
      hodnota = IniParamsForm.getParam("UkolyDetailPopis3", (String[]) null);
      if ((hodnota != null) && (hodnota[index] != "")) {
        {
          if (IniParamsForm.getParam("UkolDetailPopis3ReadOnly", false)) {
            itemInfo = new StringItem(hodnota[index], ukol.Popis3);
            this.append(itemInfo);
          } else {
        if (IniParamsForm.getParam("UkolDetailPopis3Maly", false))
        {
          Popis3Area = new TableText(hodnota[index],
                                     ukol.Popis3, 128, false,
                                      this.getWidth(),  97) {
          };
          Popis3Area.ZachovejVelikostPismen = true;
          Popis3Area.ZrusitDiakritiku = false;
          this.append(Popis3Area);

        }
        else
        {
          Popis3Field = new TextField(hodnota[index],
                                   ukol.Popis3, 128,  TextField.ANY);
          this.append(Popis3Field);
        }
        }
        }
      }

      curr_krok = "6";
      hodnota = IniParamsForm.getParam("UkolyDetailKomentar", (String[]) null);
      if ((hodnota != null) && (hodnota[index] != "")) {
        {
          if (IniParamsForm.getParam("UkolDetailKomentarReadOnly", false)) {
            itemInfo = new StringItem(hodnota[index], ukol.Komentar);
            this.append(itemInfo);
          } else {

        if (IniParamsForm.getParam("UkolDetailKomentarMaly", false))
        {
          KomentarArea = new TableText(hodnota[index],
                                   ukol.Komentar, 254, false,
                                    this.getWidth(),  97) {
          };
          KomentarArea.ZachovejVelikostPismen = true;
          KomentarArea.ZrusitDiakritiku = false;
          this.append(KomentarArea);

        }
        else
        {
          KomentarField = new TextField(hodnota[index],
                                   ukol.Komentar, 254,  TextField.ANY);
          this.append(KomentarField);
        }
        }
        }
      }

      curr_krok = "7";
      hodnota = IniParamsForm.getParam("UkolyDetailPriorita", (String[]) null);
      if ((hodnota != null) && (hodnota[index] != "")) {
        {
        PrioritaChoice = new ChoiceGroup(hodnota[index], ChoiceGroup.POPUP);
        // The option list comes from the key built with pocet; each option is expected to start
        // with "<number> - ". Without that key no priority item is shown at all.
        String []hodnotaP = IniParamsForm.getParam("UkolyListPriorita"+pocet, (String[]) null);
        if (hodnotaP == null)
          PrioritaChoice = null;
        else {
          if (IniParamsForm.getParam("UkolDetailPrioritaReadOnly", false))
          {
            if (hodnotaP != null)
            {
              String volba = "";
              // Read-only priority: the option whose text starts with the current value plus " - "
              // is shown, so Priorita 2 matches "2 - text" but not "12 - text"; if none matches an
              // empty string is shown.
              for (int i = 0; i < hodnotaP.length; i++)
              {
                if (hodnotaP[i].startsWith(String.valueOf(ukol.Priorita) + " - "))
                {
              volba = hodnotaP[i];
              break;
            }
              }
              itemInfo = new StringItem(PrioritaChoice.getLabel(), volba);
              this.append(itemInfo);
              PrioritaChoice = null;
            }
          }
            else
          {
            // Options are appended in configuration order; the selection matching the record is
            // set later by loadFields.
            for (int i = 0; i < hodnotaP.length; i++) {
              PrioritaChoice.append(hodnotaP[i], null);
            }
            this.append(PrioritaChoice);
          }
        }
      }
      }

      curr_krok = "8";
      hodnota = IniParamsForm.getParam("UkolyDetailStav", (String[]) null);
      if ((hodnota != null) && (hodnota[index] != "")) {
        {
        StavChoice = new ChoiceGroup(hodnota[index], ChoiceGroup.POPUP);
        // Same scheme as priority: no option list means no item, and read-only shows the matching
        // option text.
        String []hodnotaP = IniParamsForm.getParam("UkolyListStav"+pocet, (String[]) null);
        if (hodnotaP == null)
          StavChoice = null;
        else
        if (IniParamsForm.getParam("UkolDetailStavReadOnly", false))
        {
          if (hodnotaP != null)
          {
            String volba = "";
            for (int i = 0; i < hodnotaP.length; i++)
            {
                if (hodnotaP[i].startsWith(String.valueOf(ukol.Stav) + " - "))
                {
              volba = hodnotaP[i];
              break;
            }
              }
            itemInfo = new StringItem(StavChoice.getLabel(), volba);
            this.append(itemInfo);
            StavChoice = null;
            }
          }
            else
          {
            for (int i = 0; i < hodnotaP.length; i++) {
              StavChoice.append(hodnotaP[i], null);
            }
            this.append(StavChoice);
          }
        }
      }

      curr_krok = "9";
      // Runs after every item exists and writes the record values into the editable ones.
      loadFields();
    }
    catch(Exception ex) {
      // Failures are only logged; the form keeps the items appended so far and still gets its
      // buttons below.
      dataModul.AddToLog("UkolDetail constructor "+curr_krok+": "+ex.toString());
    }
    // Back is always offered; save is added only when UkolyListPravoZaznamy is at least
    // DataModul.ZaznamyPravoPridavat.
    addButton(backCommand, IniParamsForm.getParam("UkolDetailBtnZpetText",  3));

    if (IniParamsForm.getParam("UkolyListPravoZaznamy", 0) >= DataModul.ZaznamyPravoPridavat)
      addButton(saveCommand, IniParamsForm.getParam("UkolDetailBtnOKText",  1));

    this.setCommandListener(this);
  }

  /**
   * Any command other than save skips straight to the navigation at the end.
   */
  public void commandAction(Command c, Displayable d) {
    if ( c == saveCommand) {
      if (IniParamsForm.getParam("DateFieldJakoMalyEdit", false))
      {
        if (Datum1Text != null)
          ukol.Datum1 = DataModul.LongToDate(Table.DatumToLong(Datum1Text.getString(), java.lang.System.currentTimeMillis()));
        if (Datum2Text != null)
          ukol.Datum2 = DataModul.LongToDate(Table.DatumToLong(Datum2Text.getString(), java.lang.System.currentTimeMillis()));
      }
      else
      {
        if (Datum1Field != null)
          ukol.Datum1 = Datum1Field.getDate();
        if (Datum2Field != null)
          ukol.Datum2 = Datum2Field.getDate();
      }
      // Only one of the Area and Field references per value is non-null, so these two groups never
      // overwrite each other.
      if (Popis1Area != null)
        ukol.Popis1 = Popis1Area.getString();
      if (Popis2Area != null)
        ukol.Popis2 = Popis2Area.getString();
      if (Popis3Area != null)
        ukol.Popis3 = Popis3Area.getString();
      if (KomentarArea != null)
        ukol.Komentar = KomentarArea.getString();
      if (Popis1Field != null)
        ukol.Popis1 = Popis1Field.getString();
      if (Popis2Field != null)
        ukol.Popis2 = Popis2Field.getString();
      if (Popis3Field != null)
        ukol.Popis3 = Popis3Field.getString();
      if (KomentarField != null)
        ukol.Komentar = KomentarField.getString();
      if (PrioritaChoice != null)
      {
        // The number before " - " becomes the priority: "2 - text" gives 2, and an empty prefix
        // gives 0. Every option must contain " - ", or substring throws.
        String prio = PrioritaChoice.getString(PrioritaChoice.getSelectedIndex());
        int pozice = prio.indexOf(" - ");

        prio = prio.substring(0,pozice);
        if (prio.length() > 0)
          ukol.Priorita = Integer.valueOf(prio).intValue();
        else
          ukol.Priorita = 0;
      }
      if (StavChoice != null)
      {
        String stav = StavChoice.getString(StavChoice.getSelectedIndex());
        int pozice = stav.indexOf(" - ");

        stav = stav.substring(0,pozice);
        // The parsed state is narrowed to a byte before it is stored.
        if (stav.length() > 0)
          ukol.Stav = Integer.valueOf(stav).byteValue();
        else
          ukol.Stav = 0;
      }
      {

      // Every save stamps the current time, the editor id (idDealeraUkoly, falling back to
      // idDealer when that is empty) and increments the edit counter.
      ukol.DatumOpravy = new Date(java.lang.System.currentTimeMillis());
        ukol.Opravil = IniParamsForm.getParam("idDealeraUkoly","");
        if ((ukol.Opravil == null) || (ukol.Opravil == ""))
          ukol.Opravil = IniParamsForm.getParam("idDealer","");
        ukol.PocetOprav++;
      }

      ukol.Odeslano = false;
      // An ID of -1 is treated as never stored; otherwise the old record is deleted. The record is
      // then added under a fresh ID from newRecID, so its ID changes on each save.
      if (ukol.ID != -1)
        dataModul.DbUkoly.deleteRecord(ukol.ID);
      ukol.ID = dataModul.DbUkoly.newRecID();
        this.append(dataModul.DbUkoly.addRecord(ukol.getBytes()));
      // The store is closed and reopened before the index is rebuilt, so the list reads the
      // rewritten data. The cast requires listForm, when there is one, to be a UkolyList.
      dataModul.closeDB("DbUkoly");
      dataModul.openDB("DbUkoly");
      if (listForm != null) {
        UkolyList ul = (UkolyList) listForm;
        // The list rebuilds its index from the reopened store and refills its table so the saved
        // change is visible when it is shown.
        ul.tableUkolyAll.setIndexArr(dataModul.GetIndex(DataModul.IndexUkol), true);
        ul.tableUkolyAll.NaplnitTabulku();
      }

        }
    // Reached by both commands; listForm takes precedence over previousList.
    if (listForm != null)
      display.setCurrent(listForm);
    else
      display.setCurrent(previousList);
    return;
  }

  /**
   * Copies the record into whichever editors exist, choosing text or DateField dates by the same
   * flag the constructor used.
   */
  private void loadFields() {
    if (IniParamsForm.getParam("DateFieldJakoMalyEdit", false))
    {
      if (Datum1Text != null)
        Datum1Text.setString(DataModul.DateToString(ukol.Datum1));
      if (Datum2Text != null)
        Datum2Text.setString(DataModul.DateToString(ukol.Datum2));
    }
    else
    {
        if (Datum1Field != null)
        Datum1Field.setDate(ukol.Datum1);
        if (Datum2Field != null)
        Datum2Field.setDate(ukol.Datum2);
      }

      if (Popis1Field != null)
      Popis1Field.setString(ukol.Popis1);
      if (Popis2Field != null)
      Popis2Field.setString(ukol.Popis2);
      if (Popis3Field != null)
      Popis3Field.setString(ukol.Popis3);
      if (KomentarField != null)
      KomentarField.setString(ukol.Komentar);
      if (Popis1Area != null)
        Popis1Area.setString(ukol.Popis1);
      if (Popis2Area != null)
        Popis2Area.setString(ukol.Popis2);
      if (Popis3Area != null)
        Popis3Area.setString(ukol.Popis3);
      if (KomentarArea != null)
        KomentarArea.setString(ukol.Komentar);

      if (PrioritaChoice != null) {
        // Selects the first option starting with "<value> - "; for Priorita 4 that is "4 - text".
        // If none matches, the choice keeps its current selection.
        String prio = String.valueOf(ukol.Priorita) + " - ";
        int pocet = PrioritaChoice.size();
        for (int i=0;i<pocet;i++)
        {
          if (PrioritaChoice.getString(i).startsWith(prio)) {
            PrioritaChoice.setSelectedIndex(i, true);
            break;
          }
        }
      }

      if (StavChoice != null) {
        // Same matching as priority, using the stored state value.
        String stav = String.valueOf(ukol.Stav) + " - ";
        int pocet = StavChoice.size();
        for (int i=0;i<pocet;i++)
        {
          if (StavChoice.getString(i).startsWith(stav)) {
            StavChoice.setSelectedIndex(i, true);
            break;
          }
        }
      }

  }
}
