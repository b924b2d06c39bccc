/*
 * Form that lists tasks from DbUkoly for one caption index of DataModul.ukolyCaptions. The
 * constructor adds the company name, builds an UkolyAllTable filtered by ICO and evidence id, and
 * adds buttons according to the UkolyListPravoZaznamy rights level. commandAction routes the
 * buttons: select opens UkolDetail for the current row, add opens it on a new prefilled task,
 * delete removes the row and rebuilds the table, and any other command closes DbUkoly and returns
 * to the parent screen. Enter and Konec in the table map onto select and back.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

public class UkolyList extends MyForm 
implements  javax.microedition.lcdui.CommandListener
	,ItemCommandListener
{
    public javax.microedition.lcdui.Command backCommand = new javax.microedition.lcdui.Command("Zpět", javax.microedition.lcdui.Command.BACK, 0);
    public javax.microedition.lcdui.Command selectCommand = new javax.microedition.lcdui.Command("Vyber", javax.microedition.lcdui.Command.ITEM, 1);
    public javax.microedition.lcdui.Command addCommand = new javax.microedition.lcdui.Command("Přidat záznam", javax.microedition.lcdui.Command.ITEM, 2);
    public javax.microedition.lcdui.Command deleteCommand = new javax.microedition.lcdui.Command("Smaž záznam", javax.microedition.lcdui.Command.ITEM, 3);
    public javax.microedition.lcdui.Display display;
    public javax.microedition.lcdui.Spacer spacer;
    public javax.microedition.lcdui.List parentList;
    public javax.microedition.lcdui.Form parentForm;

    public UkolyAllTable tableUkolyAll;
 private DateField dateField;
 private TableText tableText;
  private DataModul dataModul;
   private String ico;
   private byte[] headerRecord  ;
 private int evidenceId = 0;
 private int captionIndex  = 0;

 public UkolyList(javax.microedition.lcdui.Display display, javax.microedition.lcdui.List parentList, javax.microedition.lcdui.Form parentForm, String ico1,
byte[] headerRecord1, int captionIndex1 , DataModul dataModul1) {
    // captionIndex1 must be a valid index into ukolyCaptions, or the constructor fails before any
    // field is set.
    super(dataModul1.ukolyCaptions[captionIndex1].title);
    headerRecord  = headerRecord1;
    captionIndex  = captionIndex1;
   String firmaName ="";

    // The company name comes from field 1 of the header record and is shown only when non-empty.
    if (headerRecord != null )firmaName = Table.getField(headerRecord,1);

    if (firmaName==null || firmaName=="" || firmaName.length()<=0) {
    } else {
        append(firmaName);
    }

  this.display = display;
  this.parentList = parentList;
  this.parentForm = parentForm;
  this.dataModul = dataModul1;
  this.evidenceId = dataModul.ukolyCaptions[captionIndex].evidenceId  ;
  this.ico = ico1;

  new javax.microedition.lcdui.Spacer(1, 1);
  int minSirka = IniParamsForm.getParam("minSirka", 250);
  String[] headers = dataModul.ukolyCaptions[captionIndex].headers  ;
  int[] columnWidths= dataModul.ukolyCaptions[captionIndex].columnWidths  ;
  int[] alignments= dataModul.ukolyCaptions[captionIndex].columnAlignments  ;

  // DbUkoly is opened before the table is built, because the table receives DataModul.DbUkoly as
  // its store.
  this.dataModul.openDB("DbUkoly");
  // Enter opens the selected task and Konec closes the form. NextItem moves focus to tableText or
  // dateField depending on "DateFieldJakoMalyEdit"; this form has neither, so the focus stays.
  tableUkolyAll = new UkolyAllTable("", display, this, this.dataModul.DbUkoly, 6, alignments, columnWidths, null, 1)
  {
      private final UkolyList list = UkolyList.this;

      public void DoEnter() {
          this.list.StisknutoEnter();
      }
      public void NextItem()
      {
        if (IniParamsForm.getParam("DateFieldJakoMalyEdit", false)) {
          if (list.tableText != null) list.display.setCurrentItem(list.tableText);
        } else {
          if (list.dateField != null) list.display.setCurrentItem(list.dateField);
        }
      }
      public void Konec()
      {
          this.list.ZavriForm();
      }

  };
  tableUkolyAll.setIndexArr(this.dataModul.GetIndex(DataModul.IndexUkol), true);

  // Header texts go into row 0, one column per entry.
  for (int i = 0; i < headers.length; i++) {
      tableUkolyAll.setTextTo(headers[i], i, 0);
  }

  // With ico null the filter checks only the evidence id, and an evidence id of 0 admits every
  // record.
  FilterUkolyAll filterTableAll = new FilterUkolyAll(this,null);
  filterTableAll.ICO = ico;
  filterTableAll.IDEEvidence = evidenceId;
  this.dataModul.setFilter(DataModul.IndexUkol, filterTableAll);
    // The index is read again after setFilter; if GetIndex returns null, the table gets a single
    // placeholder row with an empty key and position -1.
    if (this.dataModul.GetIndex(DataModul.IndexUkol)  != null) {
    tableUkolyAll.setIndexArr(this.dataModul.GetIndex(DataModul.IndexUkol), true);
    } else {
        IndexRec[] listIndexRec= new  IndexRec[1] ;
        listIndexRec[0] = new IndexRec();
        listIndexRec[0].key = "";
        listIndexRec[0].position = -1;
       tableUkolyAll.setIndexArr(listIndexRec, true);
     }

    this.append(tableUkolyAll);
    tableUkolyAll.refresh();

    spacer = new javax.microedition.lcdui.Spacer(1, 1);
    this.append(spacer);

  this.addButton(backCommand, IniParamsForm.getParam("UkolyListBtnZpetText", 3));
    // Back is always added; select needs ZaznamyPravoCist, add also needs ico and a header record,
    // and delete needs ZaznamyPravoMazat.
    if (IniParamsForm.getParam("UkolyListPravoZaznamy", 0)>= DataModul.ZaznamyPravoCist)
     this.addButton(selectCommand, IniParamsForm.getParam("UkolyListBtnOKText", 2));
    if ((ico!=null)  && (headerRecord != null)  && (IniParamsForm.getParam("UkolyListPravoZaznamy", 0)>= DataModul.ZaznamyPravoPridavat) ) this.addButton(addCommand, IniParamsForm.getParam("UkolyListBtnPridatText", 2));
    if (IniParamsForm.getParam("UkolyListPravoZaznamy", 0)>= DataModul.ZaznamyPravoMazat) this.addButton(deleteCommand, IniParamsForm.getParam("UkolyListBtnSmazatText", 2));
    this.setCommandListener(this);
  }


  public void commandAction(javax.microedition.lcdui.Command command, javax.microedition.lcdui.Displayable displayable) {
    if ((command == selectCommand)||(command == addCommand))  {
     byte[] sData = null;
    // currentRowId of -1 means no row is selected, and sData then stays null.
    if (tableUkolyAll.currentRowId() != -1) {
     tableUkolyAll.db.getRecord(tableUkolyAll.currentRowId());
     sData = tableUkolyAll.db.recordBytes;
     }
     UkolStru wUkol = null;
      // Select without a selected row falls through to the add branch, which repeats the add
      // button's conditions; when they fail, the command does nothing.
      if ((sData != null) && (command != addCommand)  ) {
         wUkol = new UkolStru();
         wUkol.setValues(sData);

         UkolDetail form = new UkolDetail(display , null,  this, captionIndex, sData , dataModul , tableUkolyAll.currentRowId() );
         display.setCurrent(form);
       } else

       if ((ico!=null)  && (headerRecord != null)  && (IniParamsForm.getParam("UkolyListPravoZaznamy", 0)>= DataModul.ZaznamyPravoPridavat) ) {
                wUkol = new UkolStru();
                wUkol.IDEEvidence  = evidenceId;
                wUkol.IDObjektu    = "ADR"+ico;
                // UkolyTypZpracovani must be a byte array at least captionIndex+1 long, or this
                // line throws.
                wUkol.TypZpracovani= IniParamsForm.getParam("UkolyTypZpracovani", (byte[]) null)[captionIndex];
                 sData =  wUkol.getBytes();
                 // Row id -1 tells UkolDetail the task is new.
                 UkolDetail form = new UkolDetail(display , null,  this , this.captionIndex, sData , dataModul, -1);
                 display.setCurrent(form);
         }
    }
    else
      if (command == deleteCommand) {
       if (tableUkolyAll.currentRowId() != -1) {
            // After the deletion DbUkoly is closed and reopened, then the index is read again and
            // the table refilled, so the removed row disappears.
            dataModul.DbUkoly.deleteRecord(tableUkolyAll.currentRowId());
            dataModul.closeDB("DbUkoly");
            dataModul.openDB("DbUkoly");
            tableUkolyAll.setIndexArr(dataModul.GetIndex(DataModul.IndexUkol), false);
            tableUkolyAll.NaplnitTabulku();
            tableUkolyAll.refresh();

        }
      } else {
       // Back and every other command land here: DbUkoly is closed and the display returns to
       // parentForm if set, otherwise to parentList.
       dataModul.closeDB("DbUkoly");
          if (parentForm != null)  {
         display.setCurrent(parentForm);
          } else {
         display.setCurrent(parentList);
            }
       }
    }

  public void commandAction(Command c, Item item) {
        // Item commands reuse the screen handler with the current displayable.
        commandAction(c, display.getCurrent());
    }

    public void sizeChanged(int w, int h) {
        tableUkolyAll.Resize(w, h);
    }


    /**
     * Enter in the table acts as the select button.
     */
    public void StisknutoEnter() {
        commandAction(selectCommand, display.getCurrent());
    }

    /**
     * Konec in the table acts as the back button, closing DbUkoly.
     */
    public void ZavriForm() {
        commandAction(backCommand, display.getCurrent());
    }




}
