import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.rms.RecordFilter;

/**
 * The goods list: chooses which goods the grid (fmZbozi) shows – all goods, a group, or this
 * customer's favourites, promotions, special cards, clearance or undelivered goods – searches them
 * by name or full text, and shows the order's totals, the last goods entered and the credit-limit
 * warning. Without an order (ObjTab null) it only browses the cards and shows their detail.
 */
public class ZboziList extends MyForm {
	/**
	 * These values index IndexyFiltru and NazvyFiltru, so a new type needs an entry at the same
	 * position in both.
	 */
	public static int Vse = 0;
	public static int Skupiny = 1;
	public static int Oblibene = 2;
	public static int Akce = 3;
	public static int Special = 4;
	public static int Vyprodej = 5;
	public static int Nedodane = 6;

	// Index and caption of each filter type, in the order of the constants above.
	private static int[] IndexyFiltru = {DataModul.IndexNazevZb, DataModul.IndexKodZb, DataModul.IndexOblibene,
		DataModul.IndexAkce, DataModul.IndexSpecKar, DataModul.IndexVyprodej, DataModul.IndexNedodano};
	private static String[] NazvyFiltru = {"Zboží", "Skupina", "Oblíbené", "Akční nabídka", "Spec. karty",
		"Výprodej", "Nedodané zboží"};

	public Command showCommand = new Command("Zobrazit", Command.OK, 1);
	public Command searchTextCommand = new Command("Hledej text", Command.ITEM, 2);
	public Command backCommand = new Command("Zpět", Command.BACK, 1);
	public FormZbozi fmZbozi;
	public StringItem siCenaCelkem = new StringItem("", "");
	public ObjednavkaDBTable ObjTab = null;
	public String ICO = null;
	public boolean jeNovaObjednavka = false;
	public boolean UkazDetail = false;
	public Form headerForm = null;
	public Object orderRef = null;
	public List mainListObj = null;
	public List ownerList = null;
	public List parentList = null;
	public List sourceList = null;
	public Table activeTable = null;
	public IndivCeny indivCena = null;
	public Thread openCards = null;
	public Thread pendingCards = null;
	public String HledanyNazev = null;
	public String PosledniFull = "";
	public boolean FullPokracuj = false;
	public String Skupina = null;
	public boolean HledaniUkoncenoNeuspesne = false;
	public long CasZpet = 0;

	private Display display;
	private DataModul dataModul;
	private int typFiltru = Vse;
	private TextField tfHledej = new TextField("Hledaný název", "", 30, TextField.ANY);
	private ChoiceGroup cgSkupiny = new ChoiceGroup("Skupina zboží:", Choice.POPUP);
	private String[] kodySkupin = new String[0];
	private StringItem siLimit = new StringItem("", "");
	private StringItem siPosledni = new StringItem("", "");

	public ZboziList(Display display, List parentList, DataModul dataModul) {
		super("Výběr zboží");
		this.display = display;
		this.parentList = parentList;
		this.dataModul = dataModul;
		fmZbozi = new FormZbozi(dataModul, "", 0, display, 0);
		fmZbozi.zboziList = this;
		append(tfHledej);
		append(siLimit);
		append(siPosledni);
		append(siCenaCelkem);
		addCommand(showCommand);
		addCommand(backCommand);
	}

	/**
	 * Binds the list to the order in ObjTab (or to browsing when it is null) and shows the order's
	 * totals; the display and the grid's row stay as they are.
	 */
	public void setMainList(int orderId) {
		// UkazDetail always follows ObjTab, so a value set by a caller is overwritten here.
		UkazDetail = ObjTab == null;
		fmZbozi.ObjTab = ObjTab;
		fmZbozi.jeNovaObjednavka = jeNovaObjednavka;
		fmZbozi.UkazDetail = UkazDetail;
		if (ObjTab == null) {
			fmZbozi.CenPasmoZakaznika = 0;
			fmZbozi.NastavTestovaciString("", -1);
			siCenaCelkem.setLabel("");
			ZobrazeniLimitu(false);
		}
		else {
			fmZbozi.CenPasmoZakaznika = ObjTab.Hlavicka.CenPasmo;
			fmZbozi.NastavTestovaciString(ObjTab.getTestovaciString(), 0);
			HlavickaObj h = ObjTab.Hlavicka;
			// The second pair is without packaging: a value of 100 with Obaly 10 shows 90.
			siCenaCelkem.setLabel("Objednáno: " + Table.DoubleToString(h.Hodnota, 2, false) + " / "
				+ Table.DoubleToString(h.HodnotaSDPH, 2, false) + " s DPH\n(bez obalu: "
				+ Table.DoubleToString(h.Hodnota - h.Obaly, 2, false) + " / "
				+ Table.DoubleToString(h.HodnotaSDPH - h.Obaly, 2, false) + ")"
				+ (IniParamsForm.getParam("PovoleniKProhlizeniMarze", false) ? "\nMarže: " + Table.DoubleToString(h.Marze, 2, false) : ""));
		}
		fmZbozi.NastavSloupce();
		fmZbozi.ZrusMenuObjednavek();
		// Quick orders need an order.
		fmZbozi.DoplnitMenu(ObjTab != null);
	}

	/**
	 * Chooses which goods the grid shows; showCommand then shows them. The groups are offered on this
	 * screen.
	 */
	public void setTypFiltru(int typ) {
		typFiltru = typ;
		// Any earlier group and search text are dropped so they do not carry over to the new type.
		Skupina = null;
		HledanyNazev = null;
		dataModul.openDB("DbKarty");
		fmZbozi.tableZbozi.db = dataModul.DbKarty;
		fmZbozi.tableZbozi.setLabel("");
		// Deleting from the end keeps the indices not yet visited valid. The group choice is
		// therefore on the form at most once.
		for (int i = size() - 1; i >= 0; i--)
			if (get(i) == cgSkupiny) delete(i);
		if (typ == Skupiny) {
			cgSkupiny.deleteAll();
			try {
				IndexRec[] skupiny = dataModul.GetIndex(DataModul.IndexSkupiny);
				kodySkupin = new String[skupiny.length];
				for (int i = 0; i < skupiny.length; i++) {
					byte[] zaznam = skupiny[i].key.getBytes("UTF-8");
					// kodySkupin[i] is the code of choice item i. The show command looks it up by
					// the selected index.
					kodySkupin[i] = Table.getField(zaznam, 0);
					cgSkupiny.append(kodySkupin[i] + " - " + Table.getField(zaznam, 1), null);
				}
			} catch (Exception e) {
				dataModul.AddToLog("ZboziList: setTypFiltru " + e.toString());
			}
			insert(0, cgSkupiny);
		}
		else if (typ == Vse)
			ukazVysledek(filtruj(DataModul.IndexNazevZb, null));
		else
			ukazVysledek(typovyIndex());
	}

	public void ZobrazeniLimitu(boolean over) {
		siLimit.setText(over ? "Překročen finanční limit!\n" : "");
	}

	/**
	 * Runs the command on a background thread behind a ticker; the goods form ignores commands
	 * while the ticker is shown.
	 */
	public void zobrazTicker1(final Command cmd) {
		setTicker(new Ticker("Prosím čekejte, připravuje se seznam zboží."));
		display.setCurrent(this);
		pendingCards = new Thread() {
			public void run() {
				try {
					// The Item overload is called directly. The Displayable overload would start
					// yet another thread for showCommand.
					commandAction(cmd, (Item) null);
				} catch (Exception e) {
					dataModul.AddToLog("ZboziList: zobrazTicker1 " + e.toString());
				} finally {
					setTicker(null);
					openCards = null;
					pendingCards = null;
				}
			}
		};
		// openCards points at the running thread, and both references are cleared in the finally
		// block.
		openCards = pendingCards;
		pendingCards.start();
	}

	public void setTextField(String text) {
		tfHledej.setString(text);
	}

	public void setTextPosledniZadane(String name) {
		siPosledni.setText("Naposledy zadáno: " + name + "\n");
	}

	public void commandAction(Command c, Displayable d) {
		if (c == showCommand) zobrazTicker1(c);
		else commandAction(c, (Item) null);
	}

	public void commandAction(Command c, Item item) {
		if (c == backCommand) {
			display.setCurrent(mainListObj != null ? mainListObj : parentList);
		}
		else if (c == searchTextCommand || (c == showCommand && tfHledej.getString().startsWith(" "))) {
			hledejText();
		}
		else if (c == showCommand) {
			String text = tfHledej.getString();
			tfHledej.setString("");
			HledanyNazev = text.length() > 0 ? text : null;
			String hledany = HledanyNazev == null ? null : DBTable.zrusDiakritiku(HledanyNazev);
			// The flag is set before filtering, and the filters clear it on their first hit.
			HledaniUkoncenoNeuspesne = true;
			if (typFiltru == Skupiny) {
				// With no groups listed Skupina stays null, and then every non-empty record
				// matches.
				if (cgSkupiny.size() > 0) Skupina = kodySkupin[cgSkupiny.getSelectedIndex()];
				ukazVysledek(filtruj(DataModul.IndexKodZb, new FilterZboziSkupiny(this, hledany)));
			}
			else if (typFiltru == Vse)
				ukazVysledek(filtruj(DataModul.IndexNazevZb, hledany == null ? null : new FilterNazevZbozi(this, hledany)));
			else {
				IndexRec[] vysledek = typovyIndex();
				// Name words are tested here because typovyIndex's filter only tests the customer.
				if (hledany != null && vysledek != null) {
					// only the listed goods whose name has all the words
					String[] slova = DataModul.RozlozText(hledany);
					Vector nalezene = new Vector();
					for (int i = 0; i < vysledek.length; i++)
						if (DataModul.TextTamJe(DBTable.zrusDiakritiku(fmZbozi.tableZbozi.db.getField(vysledek[i].position, 1)), slova))
							nalezene.addElement(vysledek[i]);
					vysledek = new IndexRec[nalezene.size()];
					nalezene.copyInto(vysledek);
				}
				ukazVysledek(vysledek);
			}
			// The grid is shown even when nothing was found. Its label then says so.
			ukazGrid();
		}
	}

	// Shows the grid with the order's totals and quick orders (the grid's Back removes both).
	private void ukazGrid() {
		// The menus are removed before being added again so they are not duplicated.
		fmZbozi.ZrusMenuObjednavek();
		fmZbozi.DoplnitMenu(ObjTab != null);
		fmZbozi.siCenaCelkem.setLabel(siCenaCelkem.getLabel());
		display.setCurrent(fmZbozi);
	}

	/**
	 * Full-text search over whole cards of the grid, from its start or, with FullPokracuj, after
	 * the current row; a hit becomes the grid's first row.
	 */
	private void hledejText() {
		Table grid = fmZbozi.tableZbozi;
		PosledniFull = tfHledej.getString();
		tfHledej.setString("");
		String[] slova = DataModul.RozlozText(DBTable.zrusDiakritiku(PosledniFull));
		IndexRec[] radky = grid.getIndexArr();
		HledaniUkoncenoNeuspesne = true;
		try {
			// With FullPokracuj the search starts at FirstDBRecNo + currentY instead of 0.
			for (int i = FullPokracuj ? grid.FirstDBRecNo + grid.currentY : 0; radky != null && i < radky.length; i++) {
				grid.db.getRecord(radky[i].position);
				// The whole record is decoded and stripped of diacritics, so a word in any column
				// matches.
				if (DataModul.TextTamJe(DBTable.zrusDiakritiku(new String(grid.db.recordBytes, "UTF-8")), slova)) {
					grid.setRecordNum(i);
					HledaniUkoncenoNeuspesne = false;
					break;
				}
			}
		} catch (Exception e) {
			dataModul.AddToLog("ZboziList: hledejText " + e.toString());
		}
		// The label shows the search text trimmed, without the leading space that started the
		// search.
		grid.setLabel(HledaniUkoncenoNeuspesne ? "Nenalezeno: " + PosledniFull.trim() : "");
		ukazGrid();
	}

	// The index with the filter applied (null when nothing matches); the filter is removed again.
	private IndexRec[] filtruj(int index, RecordFilter filtr) {
		// The filter is set only for this read and then removed, so later reads of the index are
		// unfiltered.
		dataModul.setFilter(index, filtr);
		IndexRec[] vysledek = dataModul.GetIndex(index);
		dataModul.setFilter(index, null);
		return vysledek;
	}

	// Cards of the current type; favourites and undelivered goods of this customer only.
	private IndexRec[] typovyIndex() {
		RecordFilter filtr = null;
		if (typFiltru == Oblibene || typFiltru == Nedodane) {
			filtr = new RecordFilter() {
				public boolean matches(byte[] zaznam) {
					// Field 0 is compared with ICO ignoring case. With ICO null, equalsIgnoreCase
					// returns false and no card matches.
					return Table.getField(zaznam, 0).equalsIgnoreCase(ICO);
				}
			};
		}
		return filtruj(IndexyFiltru[typFiltru], filtr);
	}

	// Puts the cards into the grid from its first row; an empty result is said in its label.
	private void ukazVysledek(IndexRec[] vysledek) {
		// An empty result becomes null, so the grid, the flag and the label see a single "nothing
		// found" value.
		if (vysledek != null && vysledek.length == 0) vysledek = null;
		HledaniUkoncenoNeuspesne = vysledek == null;
		fmZbozi.tableZbozi.setIndexArr(vysledek, false);
		fmZbozi.tableZbozi.setRecordNum(0);
		// The label reads, for example, Zboží "abc": nic nenalezeno.
		fmZbozi.tableZbozi.setLabel(vysledek != null ? "" : NazvyFiltru[typFiltru]
			+ (HledanyNazev != null ? " \"" + HledanyNazev + "\"" : "") + ": nic nenalezeno");
	}
}
