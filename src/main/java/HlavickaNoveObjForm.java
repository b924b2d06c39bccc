/*
 * Builds the order-header screen used both to start a new order for a customer and to edit an
 * existing header. One of the two ObjInit methods must run first, because they clear and refill
 * the form, create the note item and load dates, document type and payment into the controls. On
 * OK, fillHeaderFromForm copies the controls back into HlavObj, and an ObjednavkaDBTable then
 * saves it. In continue-order mode the goods list zl is also wired to that header and an ObjMenu
 * is shown. The DateFieldJakoMalyEdit and HlavickaObjPoznEditMaly settings decide which kind of
 * date and note items exist, so every use reads the same setting again.
 */
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

public class HlavickaNoveObjForm extends Form implements
		CommandListener, ItemStateListener
{
	public Command okCommand = new Command("OK", Command.BACK, 0);
	public Command backCommand = new Command("Zpět", Command.BACK, 1);
	/**
	 * Assigned from outside; commandAction, ObjInit and fillHeaderFromForm all use it without
	 * checking for null.
	 */
	public Display display;
	public Form mainForm;
	public List mainList;
	/**
	 * When true, OK saves the header and moves on to the order menu with the goods list; when
	 * false, OK only saves and returns to mainList or mainForm.
	 */
	public boolean PokracujObjednavkou = false;
	private ChoiceGroup docTypeGroup;
	private ChoiceGroup paymentGroup;
	/**
	 * Must be set before OK in continue-order mode, where its fields are written without a null
	 * check.
	 */
	public ZboziList zl = null;
	/**
	 * -1 for a header not yet stored; in edit mode it is copied into HlavObj.ID before the save.
	 */
	private int orderId = -1;
	/**
	 * Customer ID taken from the customer row or the edited header; fillHeaderFromForm copies it
	 * into HlavObj.ICO.
	 */
	private String ico = "";
	public HlavickaObj HlavObj;
	private DateField orderDateField;
	// je tvořena nová objednávka
	public boolean jeNovaObjednavka = false;
	private DateField deliveryDateField;
	private TextField noteField;
	private TableText noteTable;
	/**
	 * Checked only in continue-order mode, in the limit test in commandAction.
	 */
	public boolean PresvihnutyLimit = false;
	private DataModul dataModul;
	private TableText orderDateTable;
	private TableText deliveryDateTable;

	public HlavickaNoveObjForm(DataModul pDataModul)
	{
		super("Objednávka");
		dataModul = pDataModul;
		this.addCommand(backCommand);
		this.addCommand(okCommand);
		HlavObj = new HlavickaObj();
		// Only one item of each date pair is created, either a TableText or a DateField, chosen by
		// this setting. Every later use must read the same setting, or it reaches a null field.
		if (IniParamsForm.getParam("DateFieldJakoMalyEdit", false))
		{
			orderDateTable = new TableText(" Datum vystavení objednávky:",
					DataModul.DateToString(DataModul.LongToDate(System
							.currentTimeMillis())), 10, false, this.getWidth(),
					60);
		} else
		{
			orderDateField = new DateField(" Datum vystavení objednávky:",
					DateField.DATE);
		}
		if (IniParamsForm.getParam("DateFieldJakoMalyEdit", false))
		{
			deliveryDateTable = new TableText(" Datum dodání zboží:",
					DataModul.DateToString(DataModul.LongToDate(System
							.currentTimeMillis())), 10, false, this.getWidth(),
					60);
		} else
			deliveryDateField = new DateField(" Datum dodání zboží:",
					DateField.DATE);
		docTypeGroup = new ChoiceGroup("Typ dokladu:", Choice.POPUP);
		// Each entry must start with its numeric code followed by a space, because
		// itemStateChanged cuts the code at the first space to build the ZpUhrady key.
		String[] ductypes = IniParamsForm.getParam("DruhyDokladu", new String[]
		{ "0 - Faktura", "1 - DruhyDokladu" });
		for (int i = 0; i < ductypes.length; i++)
			docTypeGroup.append(ductypes[i], null);
		paymentGroup = new ChoiceGroup("Zp. úhrady:", Choice.POPUP);
		// Initial list for code 0; the itemStateChanged call below replaces it at once for
		// whichever type is selected.
		String[] typesUhrad = IniParamsForm.getParam("ZpUhrady0", new String[]
		{ "0 - Příkazem", "1 - Hotově", "2 - šekem", "3 - Směnkou",
				"4 - Pokl. dokladem", "5 - Dobírkou", "6 - Plat. kartou" });
		for (int i = 0; i < typesUhrad.length; i++)
			paymentGroup.append(typesUhrad[i], null);
		this.setCommandListener(this);
		this.setItemStateListener(this);
		// Syncs the payment list with the selected document type; e.g. "0 - Faktura" loads the
		// ZpUhrady0 list.
		if (docTypeGroup != null)
			this.itemStateChanged(docTypeGroup);

	}

	public void commandAction(Command cmd, Displayable dsp)
	{
		if (cmd == backCommand)
		{
			if (this.mainForm != null)
				display.setCurrent(this.mainForm);
			else
				display.setCurrent(this.mainList);
		} else if (cmd == okCommand)
		{
			if (PokracujObjednavkou)
			{
				// pokud je přesvihnutý finanční limit
				if (PresvihnutyLimit
						&& (!PresvihnutyLimit || !paymentGroup
								.getString(paymentGroup.getSelectedIndex())
								.startsWith("1 - ")))
					if (!IniParamsForm.getParam("PravoPrekrocitLimit", false))
					{
						Alert al = new Alert("Nová objednávka",
								"\nByl překročen finanční limit.\n\nObjednávat je možné pouze za platbu v hotovosti.",
								null, AlertType.WARNING);
						al.setTimeout(Alert.FOREVER);
						// Its dismiss command comes back to commandAction, whose DISMISS_COMMAND
						// branch returns to this form with the entries kept.
						al.setCommandListener(this);
						display.setCurrent(al);
						return;
					}

				// Must run before the table gets HlavObj, so the saved header holds what the user
				// entered.
				fillHeaderFromForm();
				ObjednavkaDBTable tabObj = new ObjednavkaDBTable(display, this,
						dataModul);
				tabObj.Hlavicka = this.HlavObj;
				// The goods list gets this form, the list to return to, the table, the customer ID
				// and the customer's price band.
				zl.headerForm = this;
				zl.jeNovaObjednavka = this.jeNovaObjednavka;
				zl.mainListObj = mainList;
				zl.orderRef = null;
				zl.ObjTab = tabObj;
				zl.ICO = HlavObj.ICO;
				zl.fmZbozi.CenPasmoZakaznika = HlavObj.CenPasmo;

				dataModul.AddToLog("Ulozena hlavicka objednavky.");
				// Saving gives a new header its record ID. ObjMenu below is built with
				// tabObj.Hlavicka.ID, so this save must come first.
				tabObj.SaveHeadObj();
				tabObj.Hlavicka.ID = zl.ObjTab.Hlavicka.ID;
				tabObj.Hlavicka = zl.ObjTab.Hlavicka;
				ObjMenu om = new ObjMenu(display, this, mainList,
						tabObj.Hlavicka.ID, dataModul);
				om.zl = zl;
				if (jeNovaObjednavka)
				{
					// Only a new order gets this extra first entry, preselected, so the user can
					// go straight on.
					om.insert(0, "Pokračuj", null);
					om.setSelectedIndex(0, true);
				}
				// pokud číslo nové objednávky není větší než číslo této,
				// posuň ho za ni
				if (IniParamsForm.getParam("CisloNoveObjednavky", 1) <= tabObj.Hlavicka.CisloObjednavky)
					IniParamsForm.setParam("CisloNoveObjednavky",
							String.valueOf(tabObj.Hlavicka.CisloObjednavky + 1));
				display.setCurrent(om);
			} else
			{
				this.fillHeaderFromForm();
				ObjednavkaDBTable tabObj = new ObjednavkaDBTable(display, this,
						dataModul);
				tabObj.Hlavicka = this.HlavObj;
				// orderId is -1 for a header begun by ObjInit(byte[]) and the stored ID for one
				// loaded by ObjInit(HlavickaObj), so the save gets the ID that matches the case.
				HlavObj.ID = orderId;
				dataModul.AddToLog("Ulozena hlavicka objednavky.");
				tabObj.SaveHeadObj();
				// Keeps the ID the save leaves in HlavObj, so a second OK on the same form passes
				// that ID again.
				orderId = HlavObj.ID;
				if (mainList == null)
					display.setCurrent(mainForm);
				else
					display.setCurrent(mainList);
			}
		} else if (cmd == Alert.DISMISS_COMMAND)
		{
			// Reached after the limit alert is dismissed.
			display.setCurrent(this);
		}
	}

	public void itemStateChanged(Item item)
	{
		// Only the document type triggers a refresh; changes to other items are ignored.
		if (item == docTypeGroup)
		{
			// obnov pole Zp. úhrady
			String typDokl = docTypeGroup.getString(docTypeGroup
					.getSelectedIndex());
			// Throws if the selected entry has no space, since indexOf then returns -1.
			typDokl = typDokl.substring(0, typDokl.indexOf(" "));
			// The previous payment choice is lost, because the list is rebuilt for the new type.
			paymentGroup.deleteAll();
			String[] typesUhrad = IniParamsForm.getParam("ZpUhrady"
					+ typDokl, new String[]
			{ "0 - Příkazem", "1 - Hotově", "2 - šekem", "3 - Směnkou",
					"4 - Pokl. dokladem", "5 - Dobírkou", "6 - Plat. kartou" });
			for (int i = 0; i < typesUhrad.length; i++)
				paymentGroup.append(typesUhrad[i], null);
		}
	}

	// zde se přenáší data z formuláře do objektu hlavičky
	private void fillHeaderFromForm()
	{
		// Needs an ObjInit call first, since that creates the note item read below. In small-edit
		// mode the typed date text is converted by Table.DatumToLong.
		if (IniParamsForm.getParam("DateFieldJakoMalyEdit", false))
			HlavObj.DatumDodani.setTime(Table
					.DatumToLong(deliveryDateTable.getString(), System
							.currentTimeMillis()));
		else
			HlavObj.DatumDodani.setTime(deliveryDateField.getDate().getTime());
		if (IniParamsForm.getParam("DateFieldJakoMalyEdit", false))
			HlavObj.DatumObjedn.setTime(Table.DatumToLong(orderDateTable
					.getString(), System.currentTimeMillis()));
		else
			HlavObj.DatumObjedn.setTime(orderDateField.getDate().getTime());
		// Stored so that ObjInit(byte[]) starts the next new order no earlier than this date.
		IniParamsForm.setParam("PosledniDatumObjednavky", String
				.valueOf(HlavObj.DatumObjedn.getTime()));
		// Keeps the full entry text, e.g. "1 - Hotově"; HlavickaObj cuts the code out of it when
		// it exports.
		HlavObj.typDokl = docTypeGroup.getString(docTypeGroup
				.getSelectedIndex());
		HlavObj.zpUhrady = paymentGroup.getString(paymentGroup
				.getSelectedIndex());
		HlavObj.ICO = ico;
		if (IniParamsForm.getParam("HlavickaObjPoznEditMaly", false))
			HlavObj.Poznamka = noteTable.getString();
		else
			HlavObj.Poznamka = noteField.getString();
		// Moves the focus back to the note item after the form is read.
		if (IniParamsForm.getParam("HlavickaObjPoznEditMaly", false))
			display.setCurrentItem(noteTable);
		else
			display.setCurrentItem(noteField);
	}

	/**
	 * Prepares the form for a new order from a customer record whose tab fields are read by
	 * position: 0 ID, 1 to 4 delivery place, 13 and 16 payment, 14 price band and 15 price group.
	 */
	public void ObjInit(byte[] radekZakaznika)
	{
		// odstraň všechny položky z formuláře
		for (int i = this.size() - 1; i >= 0; i--)
			this.delete(i);
		// a new order gets a new header, stored as a new record
		HlavObj = new HlavickaObj();
		// -1 makes the first save store a new record.
		orderId = -1;
		ObjednavkaDBTable objTable = new ObjednavkaDBTable(display, mainForm,
				dataModul);
		// Number proposed by the table; commandAction later raises CisloNoveObjednavky past it.
		HlavObj.CisloObjednavky = objTable.getNewNumObj();
		ico = Table.getField(radekZakaznika, 0);
		// Hours to milliseconds; the default of 1 gives 3,600,000.
		long posunGMT = IniParamsForm.getParam("PosunGMT", 1) * 3600L * 1000L;
		long posledniDatumObjednavky = IniParamsForm.getParam(
				"PosledniDatumObjednavky", 0L);
		// The order date is the later of the stored last order date and now plus the offset, so
		// dates never go backward from one order to the next.
		if (posledniDatumObjednavky < System.currentTimeMillis() + posunGMT)
			posledniDatumObjednavky = System.currentTimeMillis() + posunGMT;
		HlavObj.DatumObjedn = new Date(posledniDatumObjednavky);
		long pocetDniRozvozu = IniParamsForm.getParam("DniProExpedici", 0);
		// Days to milliseconds; pocetDniRozvozu is a long, so the product is computed in long. For
		// example, 2 days adds 172,800,000.
		HlavObj.DatumDodani = new Date(posledniDatumObjednavky + pocetDniRozvozu*3600*24*1000);
		// připadne-li dodání na konec týdne, posuň ho dál
		if (dataModul.DayOfWeek(HlavObj.DatumDodani) > 4)
			HlavObj.DatumDodani.setTime(HlavObj.DatumDodani.getTime()
					+ 24 * 3600 * 1000);
		// The same step is repeated, so at most three days in total are added while DayOfWeek
		// stays above 4.
		if (dataModul.DayOfWeek(HlavObj.DatumDodani) > 4)
			HlavObj.DatumDodani.setTime(HlavObj.DatumDodani.getTime() + 24 * 3600 * 1000);
		if (dataModul.DayOfWeek(HlavObj.DatumDodani) > 4)
			HlavObj.DatumDodani.setTime(HlavObj.DatumDodani.getTime() + 24 * 3600 * 1000);
		HlavObj.ICO = Table.getField(radekZakaznika, 0);
		HlavObj.OdbMisto = Table.getField(radekZakaznika, 1) + ";"
				+ Table.getField(radekZakaznika, 2) + ";"
				+ Table.getField(radekZakaznika, 3) + ";"
				+ Table.getField(radekZakaznika, 4);
		// Customer default, kept until fillHeaderFromForm replaces it with the chosen list entry.
		HlavObj.zpUhrady = Table.getField(radekZakaznika, 16);
		HlavObj.Poznamka = "";
		// Throws NumberFormatException if field 14 is not a number.
		HlavObj.CenPasmo = Integer.valueOf(Table.getField(radekZakaznika, 14));
		HlavObj.CenSkupina = Table.getField(radekZakaznika, 15);
		if (IniParamsForm.getParam("DateFieldJakoMalyEdit", false))
			orderDateTable.setString(DataModul
					.DateToString(HlavObj.DatumObjedn));
		else
			orderDateField.setDate(HlavObj.DatumObjedn);
		if (IniParamsForm.getParam("DateFieldJakoMalyEdit", false))
			deliveryDateTable.setString(DataModul
					.DateToString(HlavObj.DatumDodani));
		else
			deliveryDateField.setDate(HlavObj.DatumDodani);
		// Items are appended in display order: type, payment, note, delivery date, order date,
		// then the read-only lines.
		this.append(docTypeGroup);
		this.append(paymentGroup);
		if (IniParamsForm.getParam("HlavickaObjPoznEditMaly", false))
		{
			noteTable = new TableText("Poznámka", "", 80, false, this
					.getWidth(), 67)
			{
				// Enter in the note field acts like pressing OK.
				public void DoEnter()
				{
					StisknutoEnter();
				}
			};
			noteTable.ZrusitDiakritiku = false;
			this.append(noteTable);
			display.setCurrentItem(noteTable);
		} else
		{
			noteField = new TextField("Poznámka", "", 80, TextField.ANY);
			this.append(noteField);
			display.setCurrentItem(noteField);
		}
		if (IniParamsForm.getParam("DateFieldJakoMalyEdit", false))
		{
			this.append(deliveryDateTable);
			this.append(orderDateTable);
		} else
		{
			this.append(deliveryDateField);
			this.append(orderDateField);
		}
		this.append("Objedn. číslo: " + String.valueOf(HlavObj.CisloObjednavky)
				+ "\n");
		this.append("Odb. místo: " + HlavObj.OdbMisto + "\n");
		this.append("IČO: " + HlavObj.ICO + '-'
				+ Table.getField(radekZakaznika, 1) + "\n");
		// Selects the first entry that starts with the customer's code, e.g. code 5 matches "5 -
		// Dobírkou". The list searched is the one loaded for the currently selected document type.
		String selPaymentGroup = Table.getField(radekZakaznika, 13) + " - ";
		for (int i = 0; i < paymentGroup.size(); i++)
			if (paymentGroup.getString(i).startsWith(selPaymentGroup))
			{
				paymentGroup.setSelectedIndex(i, true);
				break;
			} else
				paymentGroup.setSelectedIndex(i, false);
	}

	// inicializuje formulář pro editaci existující hlavičky objednávky
	public void ObjInit(HlavickaObj pHlavObj)
	{
		// odstraň všechny položky z formuláře
		for (int i = this.size() - 1; i >= 0; i--)
			this.delete(i);
		// The header object is used as given, so fillHeaderFromForm later writes the form values
		// into the caller's object.
		HlavObj = pHlavObj;
		ico = HlavObj.ICO;
		if (IniParamsForm.getParam("DateFieldJakoMalyEdit", false))
			orderDateTable.setString(DataModul
					.DateToString(HlavObj.DatumObjedn));
		else
			orderDateField.setDate(HlavObj.DatumObjedn);
		if (IniParamsForm.getParam("DateFieldJakoMalyEdit", false))
			deliveryDateTable.setString(DataModul
					.DateToString(HlavObj.DatumDodani));
		else
			deliveryDateField.setDate(HlavObj.DatumDodani);
		// Carries the stored ID, so OK updates this header instead of adding another.
		orderId = HlavObj.ID;
		this.append(docTypeGroup);
		// vyber příslušný doklad
		for (int i = 0; i < docTypeGroup.size(); i++)
			if (docTypeGroup.getString(i).equals(HlavObj.typDokl))
				docTypeGroup.setSelectedIndex(i, true);
			else
				docTypeGroup.setSelectedIndex(i, false);
		// naplň a vyber příslušné ZpUhrady
		String typDokl = docTypeGroup.getString(docTypeGroup.getSelectedIndex());
		// Reloads the payment list for the matched type's code, as itemStateChanged does; the
		// stored payment text is then matched to an entry by exact equality.
		String[] typesUhrad = IniParamsForm.getParam("ZpUhrady" + typDokl.substring(0, typDokl.indexOf(" ")), new String[]
		{ "0 - Příkazem", "1 - Hotově", "2 - šekem", "3 - Směnkou",
				"4 - Pokl. dokladem", "5 - Dobírkou", "6 - Plat. kartou" });
		paymentGroup.deleteAll();
		for (int i = 0; i < typesUhrad.length; i++)
			paymentGroup.append(typesUhrad[i], null);
		this.append(paymentGroup);
		for (int i = 0; i < paymentGroup.size(); i++)
			if (paymentGroup.getString(i).equals(HlavObj.zpUhrady))
				paymentGroup.setSelectedIndex(i, true);
			else
				paymentGroup.setSelectedIndex(i, false);
		if (IniParamsForm.getParam("HlavickaObjPoznEditMaly", false))
		{
			noteTable = new TableText("Poznámka", HlavObj.Poznamka, 80, false,
					this.getWidth(), 67)
			{
				public void DoEnter()
				{
					StisknutoEnter();
				}
			};
			noteTable.ZrusitDiakritiku = false;
			this.append(noteTable);
			display.setCurrentItem(noteTable);
		} else
		{
			noteField = new TextField("Poznámka", HlavObj.Poznamka, 80,
					TextField.ANY);
			this.append(noteField);
			display.setCurrentItem(noteField);
		}
		if (IniParamsForm.getParam("DateFieldJakoMalyEdit", false))
		{
			this.append(deliveryDateTable);
			this.append(orderDateTable);
		} else
		{
			this.append(deliveryDateField);
			this.append(orderDateField);
		}
		// Unlike a new order, no customer ID line is shown.
		this.append("Objedn. číslo: " + String.valueOf(HlavObj.CisloObjednavky)
				+ "\n");
		this.append("Odb. místo: " + HlavObj.OdbMisto + "\n");
	}

	// zachycený enter z TableText
	public void StisknutoEnter()
	{
		// Passes the current screen, which commandAction does not use.
		commandAction(okCommand, display.getCurrent());
	}

}
