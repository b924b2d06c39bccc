/*
 * Shows a customer balance table limited to invoices whose due date is before a chosen cutoff, and
 * lets the user move that cutoff and reload. The constructor computes a default cutoff from the
 * configured number of days and shows it in the date input. It opens the balance store, builds the
 * table with column settings from IniParamsForm, installs a FilterSaldoAll on the balance index
 * and loads the filtered rows. Pressing OK builds a new filter from the entered date and reloads
 * the table. Back goes to returnForm, or to mainList when there is none.
 */
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Spacer;
import javax.microedition.rms.RecordFilter;

public class SaldoAllForm extends MyForm implements CommandListener, ItemCommandListener {
	public Display display;
	public List mainList;
	public Form returnForm = null;
	
	public Command okCommand = new Command("OK", Command.BACK, 0);
	public Command backCommand = new Command("Zpět", Command.BACK, 1);
		
	public Table tableSaldoAll;
	public Spacer bottomSpacer;
	
	// datum splatnosti se zadava bud pres DateField, nebo jako text (DateFieldJakoMalyEdit)
	private DateField dueDateField;
	private TableText dueDateText;
	
	private DataModul dataModul;
	
	public SaldoAllForm(Display display, List mainList, Form returnForm, DataModul dataModul) {
		super("Saldo zákazníků");
		this.display = display;
		this.mainList = mainList;
		this.returnForm = returnForm;
		this.dataModul = dataModul;
		
    	@SuppressWarnings("unused")
		Spacer topSpacer = new Spacer(1, 1);
    	
		// One day is 86,400,000 ms; with PocetDniPoSplatnosti = 30 the cutoff is now minus
		// 2,592,000,000 ms, and with the default 0 it is the current moment.
		long dayMiliseconds = 24 * 3600 * 1000;
		long daysSplat = IniParamsForm.getParam("PocetDniPoSplatnosti", 0L);
		
		Date cutoff = new Date(System.currentTimeMillis() - (daysSplat * dayMiliseconds));
		
    	// Only one of the two date inputs is ever created, so the other stays null and every later
    	// use must test the same DateFieldJakoMalyEdit parameter before touching it.
    	if (IniParamsForm.getParam("DateFieldJakoMalyEdit", false)) {
    		dueDateText = new TableText("Vybrat faktrury splatné:", DataModul.DateToString(cutoff), 10, false, this.getWidth(), 60);
    	} else {
    		dueDateField = new DateField("Vybrat faktrury splatné:", DateField.DATE);
    	}

    	if (IniParamsForm.getParam("DateFieldJakoMalyEdit", false)) {
    		append(dueDateText);    		
    	} else {
    		dueDateField.setDate(cutoff);
    		append(dueDateField);
    	}
    	
		addButton(okCommand, IniParamsForm.getParam("SaldoAllBtnHledejText", 2));
		
		int minSirka = IniParamsForm.getParam("minSirka", 250);
		String[] tablePop;
		int[] tableSirka;
		int[] tableZar;
		if (minSirka > this.getWidth()) {
			 tablePop = IniParamsForm.getParam("SaldoAllListPopisy",  new String[] {"Jméno",		"Splatnost",	"Dluží",	"Zaplaceno"} );
			 tableSirka = IniParamsForm.getParam("SaldoAllListSirky",    new int[] {0,300,150,100,100} );
			 tableZar = IniParamsForm.getParam("SaldoAllListSloupce",   new int[] {1,4,5,6} );			
		} else {
			 tablePop = IniParamsForm.getParam("SaldoAllListPopisy",  new String[] {"Jméno",		"Splatnost",	"Dluží",	"Zaplaceno"} );
			 tableSirka = IniParamsForm.getParam("SaldoAllListSirky",    new int[] {0,300,150,100,100} );
			 tableZar = IniParamsForm.getParam("SaldoAllListSloupce",   new int[] {1,4,5,6} );
		}
		
		// The store must be open before the table is built, because the table is handed
		// dataModul.DbSaldo directly.
		dataModul.openDB("DbSaldo");
		tableSaldoAll = new Table("", display, this, dataModul.DbSaldo, 10, tableZar, tableSirka, null, 0) {
	        public void DoEnter () {
	        	StisknutoEnter();
			}
	        
			// Moves focus from the table back to whichever date input this form created.
			public void NextItem() {
			    	if (IniParamsForm.getParam("DateFieldJakoMalyEdit", false)) {
	            SaldoAllForm.this.display.setCurrentItem(SaldoAllForm.this.dueDateText);
			    	} else {
	        	  SaldoAllForm.this.display.setCurrentItem(SaldoAllForm.this.dueDateField);
            }
			}
	        
			public void Konec() {
			   ZavriForm();
			}
	    };
		
		// Writes the configured column captions into row 0 of the table.
		for (int i=0;i<tablePop.length;i++) {
			tableSaldoAll.setTextTo(tablePop[i], i, 0);
		}
		 
		// Uses the same cutoff as the one shown in the date input, so the first load matches what
		// the user sees.
		FilterSaldoAll f = new FilterSaldoAll();
		f.Datum = System.currentTimeMillis() - (daysSplat * dayMiliseconds);
		
		// The filter has to be set before GetIndex is read, because the index returned depends on
		// it.
		dataModul.setFilter(DataModul.IndexSaldo, f);
		if (dataModul.GetIndex(DataModul.IndexSaldo) != null) {
			tableSaldoAll.setIndexArr(dataModul.GetIndex(DataModul.IndexSaldo), true);
		} else {
			// With no index, the table gets a single placeholder entry with an empty key and
			// position -1 instead of a null array.
			IndexRec[] ir = new IndexRec[1];
			ir[0] = new IndexRec();
			ir[0].key = "";
			ir[0].position = -1;
			tableSaldoAll.setIndexArr(ir, true);			
		}
		append(tableSaldoAll);
		tableSaldoAll.refresh();
		
		bottomSpacer = new Spacer(1, 1);
		append(bottomSpacer);
		
		addCommand(backCommand);
		setCommandListener(this);
	}
	
	/**
	 * OK rebuilds the filter from the entered date and reloads the table in place; Back leaves the
	 * form; dismissing an alert returns to this form.
	 */
	public void commandAction(Command command, javax.microedition.lcdui.Displayable nextDisplayable) {
		if (command == okCommand) {  // obnovit seznam splatnosti
			FilterSaldoAll f = new FilterSaldoAll();

			if (IniParamsForm.getParam("DateFieldJakoMalyEdit", false)) {
				// Text input is parsed by Table.DatumToLong, with the current time passed as the
				// second argument.
				f.Datum = Table.DatumToLong(dueDateText.getString(), System.currentTimeMillis());
			} else {
				f.Datum = dueDateField.getDate().getTime();
			}

			dataModul.setFilter(DataModul.IndexSaldo, f);
			IndexRec[] ir = dataModul.GetIndex(DataModul.IndexSaldo);

			// Unlike the constructor, this passes false to setIndexArr when it installs the new
			// index.
			tableSaldoAll.setIndexArr(ir, false);
			tableSaldoAll.refresh();			
       } else if (command == backCommand) {
		   if (returnForm != null) {
		   	display.setCurrent(returnForm);
		   } else {
		   	display.setCurrent(mainList);
			}
	    } else 
       if (command == Alert.DISMISS_COMMAND) {
		   display.setCurrent(this);
	    }
	}
	
	/**
	 * Item commands, such as the OK button, go through the same handler as screen commands, using
	 * the screen currently shown.
	 */
	public void commandAction (Command c, Item i) {
		commandAction(c, display.getCurrent());
	}
 	
	public void sizeChanged(int w, int h) {
		tableSaldoAll.Resize(w, h);
	}
	
	/**
	 * Enter on a table row does nothing on this form.
	 */
	public void StisknutoEnter() {		
	}
	
	public void ZavriForm() {
		commandAction(backCommand, display.getCurrent());		
	}
	
	/**
	 * Accepts a balance record only when its date field, field 4 with spaces trimmed, converts to
	 * a time earlier than Datum; empty records are rejected.
	 */
	private class FilterSaldoAll implements RecordFilter {
		 public long Datum;

	    FilterSaldoAll() {
	    	Datum = System.currentTimeMillis();
	    }

		public boolean matches(byte[] bytes) {
	      if (bytes.length > 0) {
	    	  String s = Table.getField(bytes, 4).trim();
	    	  
	    	  // The comparison is strict, so a due date exactly equal to the cutoff is excluded.
	    	  if (Table.DatumToLong(s, 0L) < Datum) { 
	    		  return true;
	    	  }
	    	  return false;
	      } else {
	    	  return false;
	      }
		}
    }
}
