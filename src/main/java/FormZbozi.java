/*
 * Shows a searchable grid of goods cards and turns the chosen row into an order line. The
 * constructor lays out the grid with a search field above or below it, as configuration decides.
 * It also routes Enter, Back and focus moves from the grid and the compact search field back into
 * this form. Menu, item, key and alert commands reach StisknutoHledejFiltruj unless zboziList
 * shows a ticker; it searches through the shared zboziList, returns to the previous screen, opens
 * a goods detail, or builds a RadekObj from the current row for an ObjednavkaNovyRadek form.
 * Whether the goods are already in the order decides between adding, editing after a question or
 * warning, and a duplicate warning; alertAction carries that choice from the warning to its
 * dismissal. zboziList, ObjTab and display must be set before order commands arrive.
 */
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class FormZbozi extends MyForm implements CommandListener, ItemCommandListener {

	public Command closeCommand = new Command("Zpět", Command.BACK, 1);
	public Command selectCommand = new Command("Vybrat", Command.ITEM, 1);
	public Command searchCommand = new Command("Hledej", Command.ITEM, 2);
	
	public Display display;
	/**
	 * The list screen that runs the actual searches. commandAction reads its ticker, and searches
	 * set its HledanyNazev, PosledniFull and FullPokracuj before sending it showCommand or
	 * searchTextCommand. It must be set before the first command, since nothing here checks it for
	 * null.
	 */
	public ZboziList zboziList = null;
	public ObjMenu ownerMenu = null;
	/**
	 * One-shot return target for Back: when set, Back shows it and clears it. The method then
	 * returns before the search field is cleared and FullPokracuj reset.
	 */
	public List previousList = null;
	public Table tableZbozi;
	
	public Spacer topSpacer;
	public Spacer bottomSpacer;
	private TextField searchField = null;
	private TableText searchTableText = null;
	public StringItem siCenaCelkem = null;
	/**
	 * The order that new or edited lines go to. Its Hlavicka supplies order number, ID, price
	 * band, price group and document type, and jeZboziVObj tells whether goods are already in it.
	 */
	public ObjednavkaDBTable ObjTab=null;
	public boolean jeNovaObjednavka=false;

	/**
	 * Price band used for a line added after a duplicate warning and when NastavSloupce rebuilds
	 * columns; the select and quick-order paths take the band from ObjTab.Hlavicka.CenPasmo
	 * instead.
	 */
	public int CenPasmoZakaznika=0;

	
	/**
	 * When true, selecting a row opens ZboziDetail for it instead of searching or ordering.
	 */
	public boolean UkazDetail=false;

	private DataModul dataModul;
	
	/**
	 * Created on first need and reused for later lines; each use overwrites radek, ObjTab and the
	 * other fields it reads. The dismiss path for a new line builds its own form instead.
	 */
	private ObjednavkaNovyRadek newRowForm = null;
	/**
	 * Quick-order commands built by DoplnitMenu; each holds a count and whether that count is
	 * packages.
	 */
	private MyCommand[] orderCommands = null;
	/**
	 * What dismissing the current warning alert does: 1 opens the existing order line for editing
	 * via PripravOpravu, any other value adds the row as a new line. It is set just before each
	 * alert is shown and not reset afterwards.
	 */
	private int alertAction = 0;


	/**
	 * Items are appended in display order: top spacer, search field if it goes on top, grid,
	 * bottom spacer, search field if it goes below, total price text, then padding. razeni and
	 * cenovePasmo go to the Table; pasmoZakaznika is kept in CenPasmoZakaznika.
	 */
	public FormZbozi (DataModul db, String razeni, int cenovePasmo, Display disp, int pasmoZakaznika) {
		super("Evidence objednávek");
		this.display = disp;

		addCommand(closeCommand);
		dataModul=db;

		topSpacer = new Spacer(1, 1);
		append(topSpacer);
		// A search field appears only when ZboziListZobrazitPoleHledej is on, and
		// ZboziListPoleHledejNahoru picks this top slot or the matching block after the grid, so
		// at most one field is created. ZboziListEditNazevMaly picks the compact TableText over a
		// standard TextField, leaving the other one null.
		if (IniParamsForm.getParam("ZboziListPoleHledejNahoru", true) && IniParamsForm.getParam("ZboziListZobrazitPoleHledej", true)) {
			if (IniParamsForm.getParam("ZboziListEditNazevMaly", false)) {
				// The compact field moves focus to the grid on its next-item key and runs the
				// search on Enter; its up key does nothing.
				searchTableText = new TableText("Hledaný název", "", 30, false, getWidth(),67) {
					public void NextItem() {
						FokusGrid();
						repaint();
					}
					public void PosunNahoru() {}
					public void DoEnter() {
						StisknutoEnter2();
					}
				};
				append(searchTableText);
			}
			else {
				searchField = new TextField("Hledaný název", "", 30, TextField.ANY);
				append(searchField);
			}
		}

		
		CenPasmoZakaznika=pasmoZakaznika;
		
		String[] sTextDefinice=new String[]{"Název","Cena","s DPH","Na skladě"};
		// Default columns, widths and headings; ZboziListSloupce, ZboziListSirky and
		// ZboziListPopisy replace them, and NastavSloupce repeats the same lookup when columns are
		// rebuilt.
		int[] ncolzobrazeni={1,6,1002,15};
		int[] nsirka={0,575,200,200,350};
		
		ncolzobrazeni=IniParamsForm.getParam("ZboziListSloupce", ncolzobrazeni);
		nsirka=IniParamsForm.getParam("ZboziListSirky", nsirka);
		sTextDefinice=IniParamsForm.getParam("ZboziListPopisy", sTextDefinice);

		// The goods card store is opened before the Table that reads db.DbKarty is built.
		db.openDB("DbKarty");
		
		// The grid routes Enter to selection, its exit key to Back and its next-item key to the
		// search field, all through commandAction, so they obey the same ticker check as menu
		// commands.
		tableZbozi = new Table("", disp, this, db.DbKarty, 10, ncolzobrazeni, nsirka, razeni, cenovePasmo) {
			public void DoEnter() {
				StisknutoEnter();
			}
			public void Konec() {
				ZavriForm();
			}
			public void NextItem() {
				FokusEdit();
				repaint();
			}
		};
		
		tableZbozi.setTextTo(sTextDefinice[0],0,0);
		// Each configured heading is written to row 0 of the column with the same index.
		for (int i=0; i<sTextDefinice.length; i++) 
			tableZbozi.setTextTo(sTextDefinice[i],i,0);
		append(tableZbozi);
		

		bottomSpacer = new Spacer(1, 1);
		append(bottomSpacer);
		if (!IniParamsForm.getParam("ZboziListPoleHledejNahoru", true) && IniParamsForm.getParam("ZboziListZobrazitPoleHledej", true)) {
			if (IniParamsForm.getParam("ZboziListEditNazevMaly", false)) {
				searchTableText = new TableText("Hledaný název", "", 30, false, getWidth(),67) {
					public void NextItem() {
						FokusGrid();
						repaint();
					}
					public void PosunNahoru() {}
					public void DoEnter() {
						StisknutoEnter2();
					}
				};
				append(searchTableText);
			}
			else {
				searchField = new TextField("Hledaný název", "", 30, TextField.ANY);
				append(searchField);
			}
		}
		siCenaCelkem = new StringItem("", "");
		append(siCenaCelkem);

		
		// Select and search are added as buttons whose placement values come from
		// ZboziListBtnVyber and ZboziListBtnHledej.
		addButton(selectCommand, IniParamsForm.getParam("ZboziListBtnVyber", 1));
		if (IniParamsForm.getParam("ZboziListEditNazevMaly", false)) {
			addButton(searchCommand, IniParamsForm.getParam("ZboziListBtnHledej", 1));
		}
		else {
			addButton(searchCommand, IniParamsForm.getParam("ZboziListBtnHledej", 1));
			// Pads below a bottom search field, when it is shown, to its own height.
			if (!IniParamsForm.getParam("ZboziListPoleHledejNahoru", true) && searchField != null)
				append(new Spacer(1, searchField.getMinimumHeight()));
		}
		
		setCommandListener(this);
	}

	/**
	 * Commands are ignored while zboziList shows a ticker; otherwise every command goes to
	 * StisknutoHledejFiltruj whatever the displayable.
	 */
	public void commandAction(Command c, Displayable d){
		if (zboziList.getTicker() == null) {
			StisknutoHledejFiltruj(c);
		}
	}

	/**
	 * Item commands are handled as commands of the current displayable.
	 */
	public void commandAction(Command c, Item item) {
		commandAction(c, this.display.getCurrent());
	}

	/**
	 * Acts as if the warning alert had been dismissed, so the row is added or edited as
	 * alertAction says.
	 */
	public void ZobrazPridaniRadku() {
		commandAction(Alert.DISMISS_COMMAND, this.display.getCurrent());
	}

	public IndexRec[] getIndexArr() {
		return tableZbozi.getIndexArr();
	}
	
	public void setIndexArr(IndexRec[] index) {
		tableZbozi.setIndexArr(index, true);
	}
	
	/**
	 * Dispatches one command by identity: Back, search, alert dismissal, select, or one of the
	 * quick-order commands. Focus goes to the grid first; each branch may move it or switch
	 * screens. After every branch except Back with previousList set, the search field is cleared
	 * and zboziList.FullPokracuj reset.
	 */
	public final void StisknutoHledejFiltruj(Command c){
		display.setCurrentItem(tableZbozi);
		if (c == closeCommand) {
			ZrusMenuObjednavek();
			siCenaCelkem.setLabel("");
			siCenaCelkem.setText("");
			tableZbozi.setLabel("");

			if (IniParamsForm.getParam("ZboziListEditNazevMaly", false)){
				if (searchTableText != null)
					searchTableText.setString("");
			}
			else if (searchField != null) {
				searchField.setString("");
			}
			// Back removes the name filter and shows the full index again before returning to the
			// previous screen.
			dataModul.setFilter(DataModul.IndexNazevZb, null);
			tableZbozi.setIndexArr(dataModul.GetIndex(DataModul.IndexNazevZb), false);
			if (previousList != null) {
				display.setCurrent(previousList);
				previousList = null;
				return;
			}
			else if (zboziList.getClass().getName().endsWith("ZboziList")){
				ZboziList list = zboziList;
				list.CasZpet = System.currentTimeMillis();
				display.setCurrent(list);
			}
			else 
				display.setCurrent(zboziList);

		} else if (c == searchCommand) {
			// cist starts empty for a new search, or as the last full-text query when the field is
			// empty.
			String cist = "";
			String aktualLabel = "";
			
			if (IniParamsForm.getParam("ZboziListEditNazevMaly", false)) {
				if (searchTableText != null) 
					aktualLabel = searchTableText.getString();
			}
			else {
				if (searchField != null)
					aktualLabel = searchField.getString();
			}

			// A typed label starts a fresh search and forgets the last full-text query; an empty
			// field sets FullPokracuj so zboziList continues the previous one.
			if (aktualLabel.length() > 0) {
				zboziList.PosledniFull = "";
				zboziList.HledanyNazev = aktualLabel;
			}
			else {
				// continue with the last full-text search
				cist = zboziList.PosledniFull;
				zboziList.FullPokracuj = true;
			}

			// drop control characters
			for (int i=0; i<aktualLabel.length(); i++) {
				// Characters are appended after any carried-over query: with PosledniFull " abc"
				// and an empty field the result is " abc", and a typed "ab" followed by a tab
				// gives "ab".
				if (aktualLabel.charAt(i) >= ' ')
					cist = cist + aktualLabel.charAt(i);
			}
			
			aktualLabel = cist;
			
			// An empty result leaves the lists untouched and puts focus back on whichever search
			// field exists.
			if ((aktualLabel != "") && (aktualLabel.length() != 0) && (aktualLabel != null)) {
				zboziList.setTextField(aktualLabel);
				// A label with a leading space goes to searchTextCommand and keeps the current
				// filter; any other text resets the name filter and the table index first, then
				// searches by name through showCommand.
				if (aktualLabel.startsWith(" ")) {
					zboziList.commandAction(zboziList.searchTextCommand, (Item) null);
				}
				else {
					dataModul.setFilter(DataModul.IndexNazevZb, null);
					tableZbozi.setIndexArr(dataModul.GetIndex(DataModul.IndexNazevZb), false);
					
					zboziList.PosledniFull = "";
					zboziList.HledanyNazev = aktualLabel;
					zboziList.commandAction(zboziList.showCommand, (Item) null);
				}
				if (IniParamsForm.getParam("ZboziListEditNazevMaly", false)) {
					if (searchTableText != null)
						searchTableText.setString("");
				}
				else if (searchField != null) {
  				searchField.setString("");
				}
				display.setCurrentItem(tableZbozi);
			}
			else {
				if (IniParamsForm.getParam("ZboziListEditNazevMaly", false)) {
					if (searchTableText != null)
						display.setCurrentItem(searchTableText);
				}
				else if (searchField != null) {
					display.setCurrentItem(searchField);
				}
			}
			
		} else if (c == Alert.DISMISS_COMMAND) {
			
			// Dismissing the warning either edits the existing line (alertAction 1) or adds the
			// current row as a new line.
			if (alertAction == 1){
				PripravOpravu(null);
			}
			else {
				// The new line takes its price from the customer's band CenPasmoZakaznika, mapped
				// to a grid column through PrenosForm.CenovaPasma; columns 0, 1, 14, 16, 17 and 19
				// fill Kod, Nazev, vBaleni, MJ, prodCenaObal and prodCenaBal.
				RadekObj pridejOrder = new RadekObj();
				pridejOrder.CisloObjednavky = ObjTab.Hlavicka.CisloObjednavky;
				pridejOrder.ID = ObjTab.Hlavicka.ID;
				pridejOrder.Kod = tableZbozi.cellText(tableZbozi.currentRowId(), 0);
				pridejOrder.Nazev =  tableZbozi.cellText(tableZbozi.currentRowId(), 1);
				pridejOrder.vBaleni = tableZbozi.StringToDouble(tableZbozi.cellText(tableZbozi.currentRowId(), 14));
				pridejOrder.prodCenaKs = tableZbozi.StringToDouble(tableZbozi.cellText(tableZbozi.currentRowId(), PrenosForm.CenovaPasma[CenPasmoZakaznika]));
				KartaClass karta = new KartaClass();
				// The purchase price comes from the raw record bytes held by the table's db, not
				// from a grid cell.
				karta.setKarta(tableZbozi.db.recordBytes);
				pridejOrder.nakCenaKs = karta.DejNakupniCenu();	
				pridejOrder.prodCenaObal = tableZbozi.StringToDouble(tableZbozi.cellText(tableZbozi.currentRowId(), 17));
				pridejOrder.prodCenaBal = tableZbozi.StringToDouble(tableZbozi.cellText(tableZbozi.currentRowId(), 19));
				pridejOrder.MJ = tableZbozi.cellText(tableZbozi.currentRowId(), 16);
				
				String ssazbaDPH = tableZbozi.cellText(tableZbozi.currentRowId(), 13);
				// Column 13 holds a numeric VAT code; a non-numeric cell makes Integer.valueOf
				// throw NumberFormatException. Here SazbaDPH, if configured, replaces the code,
				// and the rate is then read as DPH plus the code, defaulting to the code itself:
				// code 2 with no DPH2 entry gives rate 2.
				int kodSazby = (Integer.valueOf(ssazbaDPH)).intValue();
				kodSazby = IniParamsForm.getParam("SazbaDPH", kodSazby);
				int sazba = IniParamsForm.getParam("DPH"+String.valueOf(kodSazby), kodSazby);
				pridejOrder.sazbaDPH = sazba;
				
				ObjednavkaNovyRadek form= new ObjednavkaNovyRadek(display, dataModul);
				form.jeNovaObjednavka=jeNovaObjednavka;
				form.zboziForm = this;
				form.ObjTab = ObjTab;
				form.radek = pridejOrder;
				form.zboziList=zboziList;
				// Stock text is column 15 and the unit joined by a space, so 12 and kg give "12
				// kg".
				form.NaSklade = (tableZbozi.cellText(tableZbozi.currentRowId(), 15) + ' ' +
					pridejOrder.MJ);

				// The current record is loaded so that tableZbozi.db.recordBytes holds this goods card when
				// it is passed to showForm.
				tableZbozi.db.getRecord(tableZbozi.currentRowId());
				form.showForm(tableZbozi.db.recordBytes, ObjTab.Hlavicka.CenSkupina, ObjTab.Hlavicka.getTypDoklAsNum(), this);
			}
		}
		else if (c == selectCommand) {
			// Without detail mode, text in the search field means a name search; an empty field
			// means the current row is ordered.
			if (!UkazDetail){
				String cist = "";
				String aktualLabel = "";
				if (IniParamsForm.getParam("ZboziListEditNazevMaly", false)) {
					if (searchTableText != null) 
						aktualLabel = searchTableText.getString();
				}
				else {
					if (searchField != null)
						aktualLabel = searchField.getString();
				}
			
				// Diacritics are removed and only characters 32 to 126 are kept, so the name
				// search never carries control or accented characters.
				aktualLabel = tableZbozi.zrusDiakritiku(aktualLabel);

				for (int i=0; i<aktualLabel.length(); i++) {
					if ((aktualLabel.charAt(i) >= ' ') && (aktualLabel.charAt(i) < 127))
						cist = cist + aktualLabel.charAt(i);
				}
				aktualLabel = cist;

			
				if (aktualLabel == null){
					aktualLabel = "";
				}
				if ((aktualLabel != "") && (aktualLabel.length() != 0)) {
					
					// Unlike the search command, this path neither resets the name filter nor
					// treats a leading space specially; it only sets the text and sends
					// showCommand.
					zboziList.setTextField(aktualLabel);
					zboziList.commandAction(zboziList.showCommand, (Item) null);
					if (IniParamsForm.getParam("ZboziListEditNazevMaly", false)) {
						searchTableText.setString("");
					}
					else {
						searchField.setString("");
					}
					display.setCurrentItem(tableZbozi);
				}
				// An empty grid (nothing found) has no goods to add.
				else if (ObjTab != null && tableZbozi.currentRowId() > 0){
					RadekObj pridejOrder = new RadekObj();
					pridejOrder.CisloObjednavky = ObjTab.Hlavicka.CisloObjednavky;
					pridejOrder.ID = ObjTab.Hlavicka.ID;
					pridejOrder.Kod = tableZbozi.cellText(tableZbozi.currentRowId(), 0);
					pridejOrder.Nazev =  tableZbozi.cellText(tableZbozi.currentRowId(), 1);
					pridejOrder.vBaleni = tableZbozi.StringToDouble(tableZbozi.cellText(tableZbozi.currentRowId(), 14));
					// Price and VAT come from the order's own band, ObjTab.Hlavicka.CenPasmo,
					// without the SazbaDPH override used after a warning; prodCenaBal is first
					// read from column 7 and then replaced by column 19.
					pridejOrder.prodCenaKs = tableZbozi.StringToDouble(tableZbozi.cellText(tableZbozi.currentRowId(), PrenosForm.CenovaPasma[ObjTab.Hlavicka.CenPasmo]));
					pridejOrder.prodCenaBal = tableZbozi.StringToDouble(tableZbozi.cellText(tableZbozi.currentRowId(), 7));
					KartaClass karta = new KartaClass();
					karta.setKarta(tableZbozi.db.recordBytes);
					pridejOrder.nakCenaKs = karta.DejNakupniCenu();	
					pridejOrder.prodCenaObal = tableZbozi.StringToDouble(tableZbozi.cellText(tableZbozi.currentRowId(), 17));
					pridejOrder.prodCenaBal = tableZbozi.StringToDouble(tableZbozi.cellText(tableZbozi.currentRowId(), 19));
					pridejOrder.MJ = tableZbozi.cellText(tableZbozi.currentRowId(), 16);
					String ssazbaDPH = tableZbozi.cellText(tableZbozi.currentRowId(), 13);
					int kodSazby = (Integer.valueOf(ssazbaDPH)).intValue();
					pridejOrder.sazbaDPH = IniParamsForm.getParam("DPH"+String.valueOf(kodSazby), kodSazby);
				
					// Ordered packages and units start at zero before the order is searched for
					// the goods.
					pridejOrder.objBaleni = 0;
					pridejOrder.objJedn = 0;
					// index of the goods in the current order, negative if not there
					int zaznam = ObjTab.jeZboziVObj(pridejOrder);
					if (zaznam >= 0){
						try {
							// When the goods are in the order, the stored line's values are loaded
							// from the key of its IndexRadky entry and its ID set to that entry's
							// position, so an edit changes that line.
							IndexRec[] indexP = dataModul.GetIndex(DataModul.IndexRadky);
							pridejOrder.setValues(indexP[zaznam].key.getBytes("UTF-8"));
						} catch (UnsupportedEncodingException e) {
						}
						pridejOrder.ID = dataModul.GetIndex(DataModul.IndexRadky)[zaznam].position;
						
						// Three outcomes by configuration: ask with a YesNoForm; warn and then
						// edit (alertAction 1), or edit at once when edits are allowed; or warn
						// that continuing adds a duplicate (alertAction 2).
						if (IniParamsForm.getParam("DotazOpravitPrepsatRadekObjednavky", true)) {
							YesNoForm yn= new YesNoForm(null, display, "Zvolené zboží "+pridejOrder.Nazev+" je již v objednávce uvedeno.\n\nChcete položku opravit?\n Pokud NE bude položka přidána a může dojít k jejich duplicitě.", 8, dataModul);
							yn.radek = pridejOrder;
							yn.mainForm = this;
							display.setCurrent(yn);
						}
						else {
							if (IniParamsForm.getParam("PovolitOpravyRadkuObjednavky", true)){
								if (IniParamsForm.getParam("UpozornitNaOpravuRadkuObjednavky", false)){
									Alert alert = new Alert("Nový řádek", "Položka "+pridejOrder.Nazev+" je již v objednávce uvedena. Nyní máte možnost ji opravit.", null, AlertType.WARNING);
									alert.setTimeout(Alert.FOREVER);
									alert.setCommandListener(this);
									alertAction = 1;
									display.setCurrent(alert);
								}
								else 
									PripravOpravu(pridejOrder);
							}
							else {
								Alert alert = new Alert("Nový řádek", "Položka "+pridejOrder.Nazev+" je již v objednávce uvedena. Pokud budete pokračovat v zadání může dojít k duplicitnímu objednání tohoto zboží!", null, AlertType.WARNING);
								alert.setTimeout(Alert.FOREVER);
								alert.setCommandListener(this);
								alertAction = 2;
								display.setCurrent(alert);
							}
						}
					}
					else {
						if (newRowForm == null)
							newRowForm = new ObjednavkaNovyRadek(display, dataModul);
						newRowForm.jeNovaObjednavka=jeNovaObjednavka;
						newRowForm.zboziForm = this;
						newRowForm.ObjTab = ObjTab;
						newRowForm.radek = pridejOrder;
						newRowForm.zboziList=zboziList;
						newRowForm.NaSklade = (tableZbozi.cellText(tableZbozi.currentRowId(), 15) + ' ' +
							pridejOrder.MJ);
						// A failing read is logged and also appended to zboziList, and the form is
						// still attempted.
						try {
							tableZbozi.db.getRecord(tableZbozi.currentRowId());
						} catch (Exception e) {dataModul.AddToLog("FormZbozi: StisknutoHledejFiltruj 1 "+e.toString());zboziList.append("1  " + e.toString());}
						
						// The code is read from db.recordBytes before the record is reloaded; the reload
						// then makes sure showForm gets the bytes of the current row.
						try {
							byte[] appRadek = tableZbozi.db.recordBytes;
							String kod = Table.getField(appRadek, 1);
							zboziList.setTextPosledniZadane(kod);
							tableZbozi.db.getRecord(tableZbozi.currentRowId());
							appRadek = tableZbozi.db.recordBytes;
							newRowForm.showForm(appRadek, ObjTab.Hlavicka.CenSkupina, ObjTab.Hlavicka.getTypDoklAsNum(), this);
						} catch (Exception e) {dataModul.AddToLog("FormZbozi: StisknutoHledejFiltruj 2 "+e.toString());zboziList.append("2  " + e.toString());}
					}
				}
			}
			else if (tableZbozi.currentRowId() > 0) {
				// Detail mode loads the current row's record and opens ZboziDetail on its bytes,
				// with this form as its return point.
				byte[] appRadek = null;
				tableZbozi.db.getRecord(tableZbozi.currentRowId());
				appRadek = tableZbozi.db.recordBytes;
				ZboziDetail detaluj = new ZboziDetail(display, null, this, appRadek);
				display.setCurrent(detaluj);
			}
		}
		else if (orderCommands != null) {
			// Only the matching command builds a line, and only when a row is selected; a new line
			// passes the command's count and package flag straight to ObjednejBaleniKusy.
			for (int i=0; i<orderCommands.length; i++){
				if (c == orderCommands[i] && tableZbozi.currentRowId() > 0) {
					RadekObj pridejOrder = new RadekObj();
					pridejOrder.CisloObjednavky = ObjTab.Hlavicka.CisloObjednavky;
					pridejOrder.ID = ObjTab.Hlavicka.ID;
					pridejOrder.Kod = tableZbozi.cellText(tableZbozi.currentRowId(), 0);
					pridejOrder.Nazev =  tableZbozi.cellText(tableZbozi.currentRowId(), 1);
					pridejOrder.vBaleni = tableZbozi.StringToDouble(tableZbozi.cellText(tableZbozi.currentRowId(), 14));
					pridejOrder.prodCenaKs = tableZbozi.StringToDouble(tableZbozi.cellText(tableZbozi.currentRowId(), PrenosForm.CenovaPasma[ObjTab.Hlavicka.CenPasmo]));
					pridejOrder.prodCenaBal = tableZbozi.StringToDouble(tableZbozi.cellText(tableZbozi.currentRowId(), 7));
					KartaClass karta = new KartaClass();
					karta.setKarta(tableZbozi.db.recordBytes);
					pridejOrder.nakCenaKs = karta.DejNakupniCenu();	
					pridejOrder.prodCenaObal = tableZbozi.StringToDouble(tableZbozi.cellText(tableZbozi.currentRowId(), 17));
					pridejOrder.prodCenaBal = tableZbozi.StringToDouble(tableZbozi.cellText(tableZbozi.currentRowId(), 19));
					pridejOrder.MJ = tableZbozi.cellText(tableZbozi.currentRowId(), 16);
					
					String ssazbaDPH = tableZbozi.cellText(tableZbozi.currentRowId(), 13);
					int kodSazby = (Integer.valueOf(ssazbaDPH)).intValue();
					pridejOrder.sazbaDPH = IniParamsForm.getParam("DPH"+String.valueOf(kodSazby), kodSazby);
				
					if (newRowForm == null)
						newRowForm = new ObjednavkaNovyRadek(display, dataModul);
					newRowForm.jeNovaObjednavka=jeNovaObjednavka;
					newRowForm.zboziForm = this;
					newRowForm.ObjTab = ObjTab;
					newRowForm.radek = pridejOrder;
					newRowForm.zboziList=zboziList;
					newRowForm.NaSklade = (tableZbozi.cellText(tableZbozi.currentRowId(), 15) + ' ' +
						pridejOrder.MJ);
					
					int zaznam = ObjTab.jeZboziVObj(pridejOrder);
					// Goods already in the order get the duplicate warning with alertAction 2, so
					// dismissing it adds them through the dismiss branch instead of ordering the
					// quick amount.
					if (zaznam >= 0){
						Alert alert = new Alert("Nový řádek", "Položka "+pridejOrder.Nazev+" je již v objednávce uvedena. Pokud budete pokračovat v zadání může dojít k duplicitnímu objednání tohoto zboží!", null, AlertType.WARNING);
						alert.setTimeout(Alert.FOREVER);
						alert.setCommandListener(this);
						alertAction = 2;
						display.setCurrent(alert);
					}
					else 
						newRowForm.ObjednejBaleniKusy(orderCommands[i].pocet, orderCommands[i].baleni);
				}
			}
		}
		
		// Runs after every command, including Back, so the search field, when it is shown, is
		// always cleared afterwards.
		if (IniParamsForm.getParam("ZboziListEditNazevMaly", false)) {
			if (searchTableText != null)
				searchTableText.setString("");
		}
		else if (searchField != null) {
			searchField.setString("");
		}
		// FullPokracuj lasts only while this one command runs, so a later search starts fresh
		// unless the field is again empty.
		zboziList.FullPokracuj = false;
	}

	/**
	 * Stores the two values in the grid's SeznamKTestu and TestovanePole, which the Table reads.
	 */
	public void NastavTestovaciString(String seznamKTestu, int odExistujiciPolozky) {
		tableZbozi.SeznamKTestu = seznamKTestu;
		tableZbozi.TestovanePole = odExistujiciPolozky;
	}
	
	/**
	 * Rebuilds the grid columns from the same defaults and configuration keys as the constructor,
	 * using CenPasmoZakaznika for prices.
	 */
	public void NastavSloupce() {
		String[] sTextDefinice=new String[]{"Název","Cena","s DPH","Na skladě"};

		int[] ncolzobrazeni={1,6,1002,15};
		int[] nsirka={0,575,200,200,350};
		
		ncolzobrazeni=IniParamsForm.getParam("ZboziListSloupce", ncolzobrazeni);
		nsirka=IniParamsForm.getParam("ZboziListSirky", nsirka);
		sTextDefinice=IniParamsForm.getParam("ZboziListPopisy", sTextDefinice);

		tableZbozi.SetColumns(display, ncolzobrazeni, nsirka, sTextDefinice, CenPasmoZakaznika);
	}

	
	/**
	 * SeznamKTestu holds tab-delimited entries with tabs on both ends, so only a whole entry
	 * matches and each is added once: "\tA\t" plus B gives "\tA\tB\t", and adding A again changes
	 * nothing.
	 */
	public void PridejTestovaciText(String hledatLabel){
		if (tableZbozi.SeznamKTestu == ""){
			tableZbozi.SeznamKTestu = tableZbozi.SeznamKTestu + '\t';
		}
			
		if (tableZbozi.SeznamKTestu.indexOf('\t'+hledatLabel+'\t') < 0){
			tableZbozi.SeznamKTestu = tableZbozi.SeznamKTestu + (hledatLabel + '\t');
		}
	}

	/**
	 * Removes the quick-order commands from the menu but keeps the array, so the command handling
	 * still compares against them.
	 */
	public void ZrusMenuObjednavek() {
		if (orderCommands != null) {
			for (int i=0; i<orderCommands.length; i++)
				removeCommand(orderCommands[i]);
		}
	}
	
	/**
	 * Builds one command per configured piece count, then one per package count, with priorities
	 * from 5 upward: kusu {1,5} and baleni {2} give pieces 1 at 5, pieces 5 at 6 and packages 2 at
	 * 7. With pridej false nothing changes; with both lists empty the array is empty and nothing
	 * is added.
	 */
	public void DoplnitMenu(boolean pridej) {
		if (pridej) {
			int[] kusu = IniParamsForm.getParam("ZboziListObjednatKusu", new int[]{});
			int[] baleni = IniParamsForm.getParam("ZboziListObjednatBaleni", new int[]{});
			int kusuConst = kusu.length;
			orderCommands = new MyCommand[kusu.length + baleni.length];
			
			if (kusu.length + baleni.length > 0) {
				for (int i=0; i<kusuConst; i++) {
					orderCommands[i] = new MyCommand("Objednej kusů "+String.valueOf(kusu[i]), Command.ITEM, i + 5);
					orderCommands[i].pocet = kusu[i];
					orderCommands[i].baleni = false;
				}
				for (int i=0; i<baleni.length; i++) {
					orderCommands[i + kusuConst] = new MyCommand("Objednej balení "+String.valueOf(baleni[i]), Command.ITEM, i + kusuConst + 5);
					orderCommands[i + kusuConst].pocet = baleni[i];
					orderCommands[i + kusuConst].baleni = true;
				}
			}
			
			if (kusu.length + baleni.length > 0) {
				for (int i=0; i<orderCommands.length; i++) {
					addCommand(orderCommands[i]);
				}
			}
		}
	}
	
	/**
	 * Opens the line form in edit mode for goods already in the order. Given null, it rebuilds the
	 * line from the current row, finds its position with jeZboziVObj and loads the stored values
	 * and ID from IndexRadky, so the goods must be in the order. OpravaInit runs after radek is
	 * set.
	 */
	public void PripravOpravu(RadekObj opravOrder) {
		int index=0;
		
		if (opravOrder == null) {
			opravOrder = new RadekObj();
			opravOrder.CisloObjednavky = ObjTab.Hlavicka.CisloObjednavky;
			opravOrder.Kod = tableZbozi.cellText(tableZbozi.currentRowId(), 0);
			opravOrder.Nazev =  tableZbozi.cellText(tableZbozi.currentRowId(), 1);
			opravOrder.vBaleni = tableZbozi.StringToDouble(tableZbozi.cellText(tableZbozi.currentRowId(), 14));
			opravOrder.prodCenaKs = tableZbozi.StringToDouble(tableZbozi.cellText(tableZbozi.currentRowId(), PrenosForm.CenovaPasma[ObjTab.Hlavicka.CenPasmo]));
			opravOrder.prodCenaBal = tableZbozi.StringToDouble(tableZbozi.cellText(tableZbozi.currentRowId(), 7));
			KartaClass karta = new KartaClass();
			karta.setKarta(tableZbozi.db.recordBytes);
			opravOrder.nakCenaKs = karta.DejNakupniCenu();	
			opravOrder.prodCenaObal = tableZbozi.StringToDouble(tableZbozi.cellText(tableZbozi.currentRowId(), 17));
			opravOrder.prodCenaBal = tableZbozi.StringToDouble(tableZbozi.cellText(tableZbozi.currentRowId(), 19));
			opravOrder.MJ = tableZbozi.cellText(tableZbozi.currentRowId(), 16);
			String ssazbaDPH = tableZbozi.cellText(tableZbozi.currentRowId(), 13);
			int kodSazby = (Integer.valueOf(ssazbaDPH)).intValue();
			opravOrder.sazbaDPH = IniParamsForm.getParam("DPH"+String.valueOf(kodSazby), kodSazby);
			
			opravOrder.objBaleni = 0;
			opravOrder.objJedn = 0;
			index = ObjTab.jeZboziVObj(opravOrder);
			
			try {
				IndexRec[] indexP = dataModul.GetIndex(DataModul.IndexRadky);
				opravOrder.setValues(indexP[index].key.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
			}
			opravOrder.ID = dataModul.GetIndex(DataModul.IndexRadky)[index].position;
		}
		
		if (newRowForm == null)
			newRowForm = new ObjednavkaNovyRadek(display, dataModul);
		newRowForm.jeNovaObjednavka=jeNovaObjednavka;
		newRowForm.zboziForm = this;
		newRowForm.ObjTab = ObjTab;
		newRowForm.radek = opravOrder;
		newRowForm.OpravaInit();
		newRowForm.zboziList=zboziList;
		newRowForm.NaSklade = (tableZbozi.cellText(tableZbozi.currentRowId(), 15) + ' ' +
			opravOrder.MJ);

		try {
			tableZbozi.db.getRecord(tableZbozi.currentRowId());
		} catch (Exception e) {dataModul.AddToLog("FormZbozi: StisknutoHledejFiltruj 1 "+e.toString());zboziList.append("1  " + e.toString());}
		
		// The code in field 1 of the record bytes is passed to zboziList as the last entered value
		// before the form opens.
		try {
			byte[] appRadek = tableZbozi.db.recordBytes;
			String kod = Table.getField(appRadek, 1);
			zboziList.setTextPosledniZadane(kod);
			tableZbozi.db.getRecord(tableZbozi.currentRowId());
			appRadek = tableZbozi.db.recordBytes;
			newRowForm.showForm(appRadek, ObjTab.Hlavicka.CenSkupina, ObjTab.Hlavicka.getTypDoklAsNum(), this);
		} catch (Exception e) {dataModul.AddToLog("FormZbozi: StisknutoHledejFiltruj 2 "+e.toString());zboziList.append("2  " + e.toString());}
	}

	//zpracovani po zmene rozmeru
	public void sizeChanged(int width, int height) {
		tableZbozi.Resize(width, height);
	}

	/**
	 * Enter in the grid acts as the select command.
	 */
	public void StisknutoEnter() {
		commandAction(selectCommand, this.display.getCurrent());
	}

	/**
	 * Enter in the compact search field runs the search command.
	 */
	public void StisknutoEnter2() {
		commandAction(searchCommand, this.display.getCurrent());
	}

	/**
	 * The grid's exit key acts as Back.
	 */
	public void ZavriForm() {
		commandAction(closeCommand, this.display.getCurrent());
	}

	/**
	 * Moves focus to whichever search field the configuration created.
	 */
	public void FokusEdit() {
		if (IniParamsForm.getParam("ZboziListEditNazevMaly", false)) {
			if (searchTableText != null) 
				display.setCurrentItem(searchTableText);
		}
		else {
			display.setCurrentItem(searchField);
		}
	}

	public void FokusGrid() {
		display.setCurrentItem(tableZbozi);
	}

}
