/*
 * Shows one customer's invoice balance, selected by ICO, together with totals and the value of
 * that customer's stored orders, and can start a new order from it. The constructor installs an
 * ICO filter on the balance index, loads the matching rows into the table and sums their amounts
 * in computeTotals. sumOrders then adds up the order store. The totals are appended as text below
 * the table. When orders are allowed, OK opens the order header form, telling it whether the
 * credit limit is exceeded by debt plus ordered value.
 */
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Spacer;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;

public class SaldoForm extends MyForm implements CommandListener, ItemCommandListener {
	public Display display;
	public List mainList;
	public Form returnForm = null;
	private String icoFilter = null;
	private byte[] rowData;
	
	public Command okCommand = new Command("OK", Command.OK, 1);
	public Command backCommand = new Command("Zpět", Command.BACK, 1);
	
	public Table tableSaldo;
	public Spacer topSpacer;
	public Spacer bottomSpacer;
	private ZboziList zboziList;
	private HlavickaNoveObjForm newOrderForm = null;
	
	/**
	 * These totals are filled once during construction and read by the limit check when OK is
	 * pressed.
	 */
	public double Dluzi = 0;
	public double Zaplatil = 0;
	private double posplatnosti = 0;
	public double Objednano = 0;
	public double Limit = 0;

	private DataModul dataModul;
	
	private boolean allowOrders = false;
	
	public SaldoForm (Display display, List mainList, Form returnForm, String icoFilter, byte[] rowData, ZboziList zl, boolean vytvareniObjednavek, DataModul dataModul) {
		super("Seznam zákazníků");
		this.display = display;
		allowOrders = vytvareniObjednavek;		
		this.mainList = mainList;
		this.returnForm = returnForm;
		this.dataModul = dataModul;
		this.icoFilter = icoFilter;
		this.rowData = rowData;	
		// The credit limit is read from field 17 of the customer row; without a row it stays 0,
		// which the limit check treats as no limit.
		if (this.rowData != null) {
			Limit = Table.StringToDouble(Table.getField(this.rowData, 17));
		}
		zboziList = zl;
		
    // Nastavení vrchní odsazovací mezery:
    topSpacer = new Spacer(1, 1);
		append(topSpacer);
		
		int minSirka = IniParamsForm.getParam("minSirka", 250);
		 String[] tablePop = IniParamsForm.getParam("SaldoListPopisy",  new String[] {"Faktura",		"Prodlení",		"Celkem",	"Zaplaceno"} );
		 int[] tableSirka = IniParamsForm.getParam("SaldoListSirky",  new int[] {0, 150, 150, 150, 150} );
		 int[] tableZar = IniParamsForm.getParam("SaldoListSloupce",  new int[] {2,1005,5,6} );

		dataModul.openDB("DbSaldo");	
		 
		tableSaldo = new Table("", display, this, dataModul.DbSaldo, 10, tableZar, tableSirka, null, 0) {
	        public void DoEnter () {
	        	StisknutoEnter();
						}
	        
			public void Konec() {
			   ZavriForm();
			}
	      
	    };
		
		for (int i=0;i<tablePop.length;i++) {
			tableSaldo.setTextTo(tablePop[i], i, 0);
		}
		
		 RecordFilter f = new RecordFilter() {
			 private boolean groupBranches = false;
			 
			 {
				 // The instance initializer reads the grouping setting once, when the filter is
				 // created, not on every match.
				 groupBranches = IniParamsForm.getParam("SaldoPobockySeskupit", false);
			 }
			 
			 public boolean matches(byte[] bytes) {
	        	  
	          if (bytes.length > 0) {
	        	  String s = "";
	        	  try {
					s = new String(bytes, "UTF-8");
				} catch (UnsupportedEncodingException e) {
				}
	        	  // The record's ICO is the text before the first tab of the record decoded as
	        	  // UTF-8, so every record is expected to contain a tab.
	        	  String recordIco = s.substring(0, s.indexOf('\t'));
	        	  String filterIco = getIcoFilter();
	        	  // With grouping on, both sides are cut to 8 characters, so a record
	        	  // "12345678001" matches a filter "12345678" or "12345678002".
	        	  if (groupBranches && recordIco.length() > 8) {     // masterico jsou std ico (8 cifer)
	        		  recordIco = recordIco.substring(0, 8);	  
	        	  }
	        	  if (groupBranches && filterIco.length() > 8) {
	        		  filterIco = filterIco.substring(0, 8);	  
	        	  }
	 	 	      if (recordIco.equals(filterIco)) {
	 	    	    return true;
	 	          } else {
	 	    	    return false;
	 	          }
	          }
	          else {
	    	    return false;
	          }
			 }
		 };
		 
		 dataModul.setFilter(DataModul.IndexSaldo, f);			 
		 // The filter is set first, so GetIndex returns only this customer's rows.
		 if (dataModul.GetIndex(DataModul.IndexSaldo) != null) {
			 tableSaldo.setIndexArr(dataModul.GetIndex(DataModul.IndexSaldo), true);
			// Totals are computed only when an index exists; otherwise they stay 0.
			computeTotals();
		 } else {
			 IndexRec[] ir = new IndexRec[1];
			 ir[0] = new IndexRec();
			 ir[0].key = "";
			 ir[0].position = -1;
			 tableSaldo.setIndexArr(ir, true);
		 }
		 
		 // Order totals use the exact ICO even when branch grouping is on, so other branches'
		 // orders are not counted.
		 sumOrders(icoFilter);
		 
		 append(tableSaldo);
		 tableSaldo.refresh();

		bottomSpacer = new Spacer(1, 1);
    	append(bottomSpacer);		

	  // On a screen narrower than minSirka each total goes on its own line; otherwise they share a
	  // line, separated by semicolons and tabs.
	  if (minSirka > getWidth()) {
    	append("Dluží: " + Table.DoubleToString(Dluzi,2,false) + "  \n");
    	append("Zaplaceno: " + Table.DoubleToString(Zaplatil,2,false) + "  \n");
    	append("Prům. prodlení: " + Table.DoubleToString(posplatnosti,2, true));			  
    	append("\nObjednáno: " + Table.DoubleToString(Objednano,2,false));			  
	  } else {
    	append("Dluží: " + Table.DoubleToString(Dluzi,2,false) + ";   " + '\t');
    	append("Zaplaceno: " + Table.DoubleToString(Zaplatil,2,false) + ";   " + '\t');
    	append("Prům. prodlení: " + Table.DoubleToString(posplatnosti,2,true));			  
    	append("\nObjednáno: " + Table.DoubleToString(Objednano,2,false));			  
	  }

      // The OK button is added only when order creation is allowed, and the command handler checks
      // the same flag again.
      if (allowOrders) {
		addButton(okCommand, IniParamsForm.getParam("SaldoListBtnOK", 1));
      }

		addCommand(backCommand);
		setCommandListener(this);	
	}


	/**
	 * Walks the filtered index, reading each key as the record text, and adds fields 5 and 6 into
	 * Dluzi and Zaplatil and field 1005 into posplatnosti, then divides posplatnosti by the entry
	 * count to get an average. For example, three rows with 10, 20 and 30 in field 1005 give 20.
	 * The sums are added to the current field values, so calling it twice would count the rows
	 * twice.
	 */
	private void computeTotals() {	 	    	
        String s = null;
    	        
        IndexRec[] ir = dataModul.GetIndex(DataModul.IndexSaldo);
		 
           if (ir != null) {
		     for (int i = 0; i < ir.length; i++) {
	          try {
            	         byte[] bajty = null;
            	         
            	    	 try {
            	        	bajty = ir[i].key.getBytes("UTF-8");
                         } catch (Exception e) {
                	         dataModul.AddToLog("SaldoForm: vyscitej 1 " + e.toString());
                         }         
    	        	   
                     s = Table.getField(bajty, 5);
                     Dluzi += Table.StringToDouble(s);
                     s = Table.getField(bajty, 6);
                     Zaplatil += Table.StringToDouble(s);		        	 
                     s = Table.getField(bajty, 1005);
                     posplatnosti += Table.StringToDouble(s);			        	 
        	  } catch (Exception e) {
        		  append(e.toString());
        	      dataModul.AddToLog("SaldoForm: vyscitej 2 " + e.toString());        		  
        	  }
        }
		     // The divisor counts every index entry, including rows that failed.
		     if (ir.length > 0) posplatnosti /= ir.length;
           }
	}
	
	public void commandAction(Command command, javax.microedition.lcdui.Displayable nextDisplayable) {
		if (command == backCommand) {
			if (returnForm != null) {
				display.setCurrent(returnForm);
			} else {
				display.setCurrent(mainList);
			}
		} else if (command == okCommand) {
			if (allowOrders) { 
		      // The order header form is created once and reused; ObjInit reloads it with this
		      // customer's row on each OK.
		      if (newOrderForm == null) {
		        newOrderForm = new HlavickaNoveObjForm(dataModul);
		        newOrderForm.mainForm = this;
		        newOrderForm.mainList = mainList;
		        newOrderForm.display = display;        
		        newOrderForm.jeNovaObjednavka = true;
		     }
		     newOrderForm.ObjInit(rowData);
		     newOrderForm.PokracujObjednavkou = allowOrders;  
		     // The limit counts as exceeded when a limit is set and ordered plus owed reaches it;
		     // for example, limit 10000, debt 6000 and ordered 4500 give 10500 ≥ 10000, so it is
		     // true.
		     newOrderForm.PresvihnutyLimit = (Limit != 0) & (Objednano + Dluzi >= Limit); 
		     zboziList.ZobrazeniLimitu(newOrderForm.PresvihnutyLimit); 
		     newOrderForm.zl = zboziList;
		     display.setCurrent(newOrderForm);
			}
	    } else 
	    if (command == Alert.DISMISS_COMMAND) {
		   display.setCurrent(this);
	    }
	}
	
	public void commandAction (Command c, Item i) {
		commandAction(c, display.getCurrent());
	}
 	
	public void sizeChanged(int w, int h) {
		tableSaldo.Resize(w, h);
	}

	/**
	 * Resets Objednano and scans every record of the order store, adding the value of each order
	 * whose header ICO equals the given ICO exactly.
	 */
	private void sumOrders(String icoFilter) {
		Objednano = 0;

		// secte hodnotu objednavek zakaznika s danym ICO
		dataModul.openDB("DbObjednavky");
		DBTable objTable = dataModul.DbObjednavky;
		
		HlavickaObj OrderHead = new HlavickaObj();
		RecordEnumeration enumer = null;
		
		try {				
			enumer =  objTable.enumerateRecords(null, null, false);
	    } catch (Exception e) {
	    	dataModul.AddToLog("SaldoForm: VyscitejObjednavky 1 " + e.toString());
	    	append(e.toString());
	    }

	    while ((enumer != null) && enumer.hasNextElement()) {
			// If nextRecordId fails, the loop goes on with record id 1.
			int index = 1;
			try {
				index = enumer.nextRecordId();
			} catch (Exception e) {
		    	dataModul.AddToLog("SaldoForm: VyscitejObjednavky 2 " + e.toString());
		    	append(e.toString());
			}

			// getRecord leaves the bytes in objTable.recordBytes, which setValues then parses into
			// the reused header object.
			objTable.getRecord(index);
	        OrderHead.setValues(objTable.recordBytes);
	        
	        if (OrderHead.ICO.equals(icoFilter)) {
	        	Objednano += OrderHead.HodnotaSDPH;
	        }
		}
	    enumer.destroy();
	}
	
	/**
	 * Enter on a table row acts like OK, so it opens an order only when orders are allowed.
	 */
	public void StisknutoEnter() {
		commandAction(okCommand, display.getCurrent());
	}
	
	public void ZavriForm() {
		commandAction(backCommand, display.getCurrent());
	}

	private String getIcoFilter() {
		return icoFilter;
	} 
}
