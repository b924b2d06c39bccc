/*
 * Shows the order records from the order database in a scrollable table and lets the user open one
 * order in a menu or go back to the previous list. The constructor opens the database, builds the
 * table with its header captions and column settings from ini parameters, and binds it to the
 * order index. An optional filter on field 1 of each record narrows the rows. Enter and close
 * events from the table go through the same handler as the commands, and the cancel path clears
 * the filter before returning.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Spacer;
import javax.microedition.rms.RecordFilter;

public class ObjHlavickaListForm extends Form
    implements CommandListener, ItemCommandListener {
  public Command cancelCommand = new Command("Zpět", Command.BACK, 1), orderCommand = new Command("Práce s objednávkou", Command.ITEM, 1);
  public Display display;
  public List previousList;
  public DataModul dataModul;
  public boolean PokracujObjednavkou = false;
  public ObjListTable tableObjednavka;
  public Spacer topSpacer, bottomSpacer;
  /**
   * Passed on unchanged to each ObjMenu this form opens; stays null unless a caller sets it.
   */
  public ZboziList zl = null;

  public ObjHlavickaListForm(Display d, List prev, DataModul _dataModul) {
    super("Seznam objednávek");
    this.addCommand(cancelCommand);
    this.addCommand(orderCommand);

    display = d;
    previousList = prev;
    dataModul = _dataModul;

    topSpacer = new Spacer(1, 1);
    append(topSpacer);

    String[] Popisy = IniParamsForm.getParam("ObjHlavickaListPopisy", new String[] {"č obj.", "Jméno", "Částka"});

    int[] PoziceSloupcu = IniParamsForm.getParam("ObjHlavickaListSloupce", new int[] {0 , 9, 5});
    int[] VelikostSloupcu = IniParamsForm.getParam("ObjHlavickaListSirky", new int[] {0, 50, 100, 75});

    // Must run before the table is built, because the table reads dataModul.DbObjednavky.
    dataModul.openDB("DbObjednavky");

    tableObjednavka = new ObjListTable("", display, this,
                              dataModul.DbObjednavky, 10,
                              PoziceSloupcu,
                              VelikostSloupcu,
                              null,
                              0) {
      public void DoEnter() {
        StisknutoEnter();
      }

      public void Konec() {
        ZavriForm();
      }
    };

    // Loads the row order from the order index; VytvorFilter repeats this after changing the
    // filter so the table shows only the filtered rows.
    tableObjednavka.setIndexArr(dataModul.GetIndex(dataModul.IndexObjednavky), true);
    // Each caption goes into row 0 of its column, so the captions form the header.
    for (int i=0; i < Popisy.length; i++)
      tableObjednavka.setTextTo(Popisy[i], i, 0);

    append(tableObjednavka);

    bottomSpacer = new Spacer(1, 1);
    append(bottomSpacer);

    setCommandListener(this);
  }

  public void commandAction(Command c, Displayable s) {
    if (c == cancelCommand) {
      // Clears any order filter so later uses of the order index see all orders again.
      dataModul.setFilter(dataModul.IndexObjednavky, null); // nastavení filtru
      display.setCurrent(previousList);
    }
    else
    if (c == orderCommand) {
      // A row id of 0 or less opens nothing, so the command is ignored when no order row is
      // selected.
      if (tableObjednavka.currentRowId() > 0) {
        ObjMenu om = new ObjMenu(display, this, null, tableObjednavka.currentRowId(), dataModul);

        // předej to s čím pracuji dál
        om.zl = zl;

        // Preselects entry 2 of the new order menu.
        om.setSelectedIndex(2, true);
        display.setCurrent(om);
      }
    }
  }

   private class FilterObjICO implements RecordFilter {
     public String ico = "";

     public boolean matches(byte[] rawdata) {
       // Empty records never match.
       if (rawdata.length > 0) {
         String hico;

         hico = Table.getField(rawdata, 1);

         if (hico.equals(ico))
            return true;

         return false;
       }
       return false;
     }
   }

   public void VytvorFilter(String ico) {

    // filtr podle ICO
    if (ico != null && ico.length() > 0) {
      FilterObjICO f = new FilterObjICO();
      f.ico = ico;
      dataModul.setFilter(dataModul.IndexObjednavky, f);

      tableObjednavka.setIndexArr(dataModul.GetIndex(dataModul.IndexObjednavky), true);
    }
   }

   public void commandAction(Command c, Item i) {
      // The displayable is ignored by the handler, so item commands act like the form's own
      // commands.
      commandAction(c, display.getCurrent());
   }

   public void GotoLastRec() {
     tableObjednavka.GotoLastRec();
   }

  public void sizeChanged(int w, int h) {
      tableObjednavka.Resize(w, h);
  }

  public void StisknutoEnter() {
    commandAction(orderCommand, display.getCurrent());
  }

  public void ZavriForm() {
      commandAction(cancelCommand, display.getCurrent());
  }
}
