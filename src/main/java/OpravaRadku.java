/*
 * Lets the user edit one order line: the ordered quantity, the number of packages and optionally
 * the sales price. The caller fills radek, ObjTab, objednavkaForm and NaSklade, may call
 * OpravaInit to keep a copy of the line, and then calls showForm. OK parses both fields into
 * radek. When either amount is nonzero it saves radek, and the copy if there is one, through
 * ObjTab. It then rebuilds the row index and returns to the order screen. Price changes go through
 * ProdCenaForm, which calls back ZmenProdejniCenu. Enter in either amount field runs the same
 * handling as OK.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

public class OpravaRadku extends MyForm implements CommandListener, ItemStateListener, ItemCommandListener
{
    private Command backCommand = new Command("Zpět", Command.BACK, 0);
    private Command okCommand = new Command("OK", Command.SCREEN, 0);
    /**
     * Added only when PravoVidetNC allows it; it shows or hides a purchase-price item appended at
     * the end of the form.
     */
    private Command toggleNakCenaCommand = new Command("Zobrazit/Skrýt nákup. cenu", Command.ITEM, 1);
    private Command changePriceCommand = new Command("Změna PC", Command.SCREEN, 2);

    /**
     * Created lazily on the first price change and reused afterwards; its fields are refreshed
     * from radek each time it is opened.
     */
    private ProdCenaForm prodCenaForm = null;
    public IndivCeny ic = null;

    public Display display;
    /**
     * Screen shown on back and after a save; the save path casts it to ObjObsah, so it must be of
     * that type.
     */
    public Form objednavkaForm = null;
    
    private TableText balenyText = null;
    private TableText mnozstviText = null;
    private StringItem kodItem = null;
    private StringItem nazevItem = null;
    private StringItem vBaleniItem = null;
    private StringItem datumDodaniItem = null;
    private StringItem zakladniCenaItem = null;
    private StringItem cenaItem = null;
    /**
     * Non-null exactly while the purchase-price item is on the form, so the toggle command uses it
     * as its shown/hidden flag.
     */
    private StringItem nakCenaItem = null;

    public ObjednavkaDBTable ObjTab = null;
    /**
     * The line being edited; showForm reads it and OK writes the parsed amounts into it before
     * saving.
     */
    public RadekObj radek = new RadekObj();
    /**
     * Copy of the line made by OpravaInit and flagged Oprava; saved together with radek on OK and
     * cleared on back or after a save.
     */
    public RadekObj oldRadek = null;
    public boolean jeNovaObjednavka = false;
    /**
     * Stock text shown as given after the package size in showForm.
     */
    public String NaSklade = "";

    private DataModul dataModul;

    /**
     * Either empty or a newline; appended between items so that on wide displays each field starts
     * on its own line.
     */
    private String lineBreak = "";
    private Spacer spacer;

    public OpravaRadku(Display display, DataModul dataModul)
    {
        super("Výběr zboží");

        // Captured so the anonymous TableText subclasses can forward Enter to this form.
        final OpravaRadku outer = this;
        this.dataModul = dataModul;
        this.display = display;

        // Enter in the package field submits the form the same way as OK.
        balenyText = new TableText("Baleni:", "", 7, true, getWidth(), 67)
        {
            public void DoEnter()
            {
                outer.StisknutoEnter();
            }
        };
        mnozstviText = new TableText("Množství:", "", 7, true, getWidth(), 67)
        {
            public void DoEnter()
            {
                outer.StisknutoEnter();
            }
        };

        kodItem = new StringItem("Kód:", "");
        nazevItem = new StringItem("Název:", "");
        datumDodaniItem = new StringItem("Datum dodání:", "");
        vBaleniItem = new StringItem("V balení:", "");
        zakladniCenaItem = new StringItem("Základní cena:", "");
        cenaItem = new StringItem("Cena:", "");

        //Pokud je šířka displeje větší než nastavená mez, položky se oddělují novými řádky
        if (getWidth() > IniParamsForm.getParam("minSirka", 250)) lineBreak = "\n";

        append(kodItem);
        append(nazevItem);
        append(lineBreak);
        append(vBaleniItem);

        // Both fields start empty; showForm fills them before the form is shown.
        balenyText.setString("");
        append(lineBreak);
        mnozstviText.setString("");
        append(balenyText);
        append(lineBreak);
        append(mnozstviText);
        append(lineBreak);
        append(zakladniCenaItem);
        append(lineBreak);
        append(cenaItem);
        append(lineBreak);
        append(datumDodaniItem);
        append(lineBreak);

        addCommand(backCommand);

        if (getWidth() > IniParamsForm.getParam("minSirka", 250)) append("\n");
        //Jestli je povoleno zobrazit náku. cenu,
        //zobrazíme tlačítko pro zobrazení/skrytí náku. ceny
        if (IniParamsForm.getParam("PravoVidetNC", false))
            addButton(toggleNakCenaCommand, IniParamsForm.getParam("OpravaObjBtnNakCena", 1));

        if (getWidth() > IniParamsForm.getParam("minSirka", 250)) append("\n");
        //Jestli je povolena změna prod. ceny zobrazíme tlačítko pro její zobrazení
        if (IniParamsForm.getParam("PovolenaZmenaProdCeny", true))
            addButton(changePriceCommand, IniParamsForm.getParam("OpravaObjBtnProdCena", 1));
        addButton(okCommand, IniParamsForm.getParam("OpravaObjBtnOK", 1));

        spacer = new Spacer(1,1);
        append(spacer);

        setItemStateListener(this);
        setCommandListener(this);
    } //ENDconstructor

    public void commandAction(Command c, Displayable d)
    {
        String jedn;
        String baleni;

        if (c == backCommand)
        {
            oldRadek = null;
            display.setCurrent(objednavkaForm);
        }
        else if (c == okCommand)
        {
            // An empty or null quantity counts as 0, and a comma separator becomes a dot before
            // parsing, so "1,5" is read as 1.5.
            jedn = mnozstviText.getString();
            if (jedn != "" && jedn != null && jedn.length() != 0)
            {
                jedn = jedn.replace(',', '.');
            }
            else
            {
                jedn = "0";
            }
            radek.objJedn = Table.StringToDouble(jedn);

            baleni = balenyText.getString();
            // The same conversion for the package count; empty input becomes 0.
            baleni = baleni.replace(',', '.');
            if (baleni == "" || baleni == null || baleni.length() == 0)
                baleni = "0";
            radek.objBaleni = Table.StringToDouble(baleni);

            //Pokud je množství nebo počet balení nenulový,
            //uložíme řádek do db
            if (radek.objJedn > 0.0001 || radek.objBaleni > 0.0001 || radek.objJedn < -0.0001 || radek.objBaleni < -0.0001)
            {
                // Reached only when one of the amounts differs from zero by more than 0.0001.
                // Otherwise nothing is saved and the form stays on screen. For example, a quantity
                // of 0.00005 with 0 packages leaves the form open. Negative amounts are accepted.
                ObjTab.SaveRowObj(radek);
                // The copy from OpravaInit is saved after the edited line; it carries the same ID
                // as radek.
                if (oldRadek != null)
                    ObjTab.SaveRowObj(oldRadek);
                oldRadek = null;

                ObjObsah obsah = (ObjObsah) objednavkaForm;
                // Rebuilds the row index of DbRadky and hands it to the order table, so the saved
                // change is visible once the order screen is shown again.
                dataModul.NaplnitIndex(dataModul.DbRadky, DataModul.IndexRadky, -1, false);
                IndexRec[] recsRadky = dataModul.GetIndex(DataModul.IndexRadky);
                obsah.tableRadkyObj.db = dataModul.DbRadky;
                obsah.tableRadkyObj.setIndexArr(recsRadky, true);
                obsah.tableRadkyObj.refresh();

                display.setCurrent(objednavkaForm);
            }
        }
        else if (c == toggleNakCenaCommand)
        {
            if (nakCenaItem == null)
            {
                // Shows nakCenaKs as it is at the moment of toggling; showForm updates the text
                // later if the item is still on the form.
                nakCenaItem = new StringItem("Nákupní cena:", Table.DoubleToString(radek.nakCenaKs, 2, false));
                append(nakCenaItem);
            }
            else
            {
                // Walks the form backwards to find this item instance and removes it.
                for (int i = size() - 1; i >= 0; i--)
                {
                    if (get(i).equals(nakCenaItem))
                    {
                        delete(i);
                        nakCenaItem = null;
                    }
                }
            }
        }
        else if (c == changePriceCommand)
        {
            if (prodCenaForm == null)
            {
                // Built once with the current price; later openings only overwrite the edit field
                // below.
                prodCenaForm = new ProdCenaForm(this, display, Table.DoubleToString(radek.prodCenaKs, 2, true), null);
            }
            // ProdCenaForm creates either ttProdCena or tfProdCena based on this same parameter,
            // so both places must read it the same way.
            if (IniParamsForm.getParam("ProdejniCenaEditMaly", false))
            {
                prodCenaForm.ttProdCena.setString(Table.DoubleToString(radek.prodCenaKs, 2, true));
            }
            else
            {
                prodCenaForm.tfProdCena.setString(Table.DoubleToString(radek.prodCenaKs, 2, true));
            }
            prodCenaForm.tfNazevKarty.setText(radek.Nazev);
            // Reuses the base-price text that showForm already computed.
            prodCenaForm.siProdCena.setText("Základní cena: " + zakladniCenaItem.getText());
            if (IniParamsForm.getParam("PravoVidetNC", false))
                prodCenaForm.siNakupCena.setText("Nákupní cena: " + Table.DoubleToString(radek.nakCenaKs, 2, false));
            else
                prodCenaForm.siNakupCena.setText("");

            prodCenaForm.CenSkupina = ObjTab.Hlavicka.CenSkupina;

            display.setCurrent(prodCenaForm);
        }
    } //ENDcommandAction

    /**
     * Metoda pro řešení a zpracování akcí tlačítek na formuláři.
     * @param c Objekt command - akce tlačítka.
     * @param item
     */
    public void commandAction(Command c, Item item)
    {
        this.commandAction(c, display.getCurrent()); //Tam a nazpět proto, abych zabránil duplikaci
    } //ENDcommandAction

    /**
     * Řešení událostí s políčky na formuláři.
     * @param item
     */
    public void itemStateChanged(Item item)
    {} //ENDchangeItems

    /**
     * Call after radek is set and before showForm. It copies radek by writing it with getBytes and
     * parsing the bytes back with setValues. The ID is copied separately because the byte record
     * does not hold it, and the copy is marked as a correction.
     */
    public void OpravaInit()
    {
        oldRadek = new RadekObj();
        oldRadek.setValues(radek.getBytes());
        oldRadek.ID = radek.ID;
        oldRadek.Oprava = true;
    } ////ENDopravainit

    /**
     * Asks to confirm ordering n packages when bal is true, else n pieces, naming the current
     * line; does nothing while ObjTab is null.
     */
    public void ObjednejBaleniKusy(int n, boolean bal)
    {
        if (ObjTab != null)
        {
            YesNoForm yes;
            if (bal)
                yes = new YesNoForm(null, display, "Objednat " + String.valueOf(n) + " balení " + radek.Nazev + "?", 5, dataModul);
            else
                yes = new YesNoForm(null, display, "Objednat " + String.valueOf(n) + " kusů " + radek.Nazev + "?", 5, dataModul);
            yes.setParamZrusitObjednavku(this, false, ObjTab.Hlavicka.ID);
            //Zobraz dotaz na potvrzení
            display.setCurrent(yes);
        }
    } //ENDobjednatbaleni

    /**
     * Fills every item from radek and shows this form. Each amount field takes radek's value if
     * nonzero, else the OpravaInit copy, else the ini default.
     */
    public final void showForm()
    {
        //Nadpis položky
        kodItem.setLabel("Kód: " + radek.Kod);
        nazevItem.setLabel("Název: " + radek.Nazev);
        vBaleniItem.setLabel("V balení: " + Table.DoubleToString(radek.vBaleni, 2, true) + " " +
                                      radek.MJ + "   /   Na skladě: " + NaSklade);
        // Whether the quantity field accepts only whole numbers depends on the line's unit of
        // measure.
        mnozstviText.PouzeCelaCisla = DataModul.JeMJvSeznamu(radek.MJ);

        //Jestliže má objednané balení, nastavíme ho v balení, jinak staré objednané
        if (radek.objBaleni != 0)
        {
            balenyText.setString(Table.DoubleToString(radek.objBaleni, 2, true));
        }
        else if (oldRadek != null)
        {
            balenyText.setString(Table.DoubleToString(oldRadek.objBaleni, 2, true));
        }
        else
        {
            balenyText.setString(IniParamsForm.getParam("OpravaObjDefaultBaleni", ""));
        }

        //Jestliže má objednané množství, nastavíme ho v množství, jinak staré objednané
        if (radek.objJedn != 0)
        {
            mnozstviText.setString(Table.DoubleToString(radek.objJedn, 2, true));
        }
        else if (oldRadek != null)
        {
            mnozstviText.setString(Table.DoubleToString(oldRadek.objJedn, 2, true));
        }
        else
        {
            mnozstviText.setString(IniParamsForm.getParam("OpravaObjDefaultMnozstvi", ""));
        }

        //Jestliže je vBaleni větší než 1, nechej políčko vBaleni povolené
        if (radek.vBaleni > 1)
            balenyText.Enabled = true;
        else
            balenyText.Enabled = false;

        // VAT-inclusive unit price is price × (100 + rate) / 100; for example 100 at 21 % gives
        // 100 × 121 / 100 = 121, shown as price+rate%=total.
        double cenahod;
        cenahod = radek.prodCenaKs;
        cenahod = cenahod * (100 + radek.sazbaDPH) / 100;
        zakladniCenaItem.setText(Table.DoubleToString(radek.prodCenaKs, 2, false) + "+" +
                                         Table.DoubleToString(radek.sazbaDPH, 2, false) + "%=" +
                                         Table.DoubleToString(cenahod, 2, false));

        //Vypočítej cenu s DPH a vypiš rovnici
        double Cena;
        // The same calculation goes into the label of cenaItem. ZmenProdejniCenu later rewrites
        // this label after a price change, while the base-price item keeps the original price.
        Cena = radek.prodCenaKs;
        Cena = Cena * (100 + radek.sazbaDPH) / 100;
        cenaItem.setLabel("Cena: " + Table.DoubleToString(radek.prodCenaKs, 2, true) + "+" +
                                  Table.DoubleToString(radek.sazbaDPH, 2, false) + "%=" +
                                  Table.DoubleToString(Cena, 2, false));

        // The form is shown first; focus goes to the package field only when a package holds more
        // than one unit and OpravaObjVyberBaleni is set, otherwise to quantity.
        display.setCurrent(this);
        if (radek.vBaleni > 1)
        {
            if (IniParamsForm.getParam("OpravaObjVyberBaleni", true))
            {
                display.setCurrentItem(balenyText);
            }
            else
            {
                display.setCurrentItem(mnozstviText);
            }
        }
        else
        {
            display.setCurrentItem(mnozstviText);
        }

        // Keeps an open purchase-price item in step with the current line.
        if (nakCenaItem != null)
            nakCenaItem.setText(Table.DoubleToString(radek.nakCenaKs, 2, false));
    } //ENDshowform

    /**
     * Called by ProdCenaForm on its OK with the typed text. Only radek's price and the Cena label
     * change. The base-price item is not recomputed, and the price is stored only when OK later
     * saves radek.
     */
    public void ZmenProdejniCenu(String cenaText)
    {
        //Prázdný text cenu nemění
        if (cenaText.length() > 0)
        {
            radek.prodCenaKs = Table.StringToDouble(cenaText);

            //Vypočítej cenu s DPH a vypiš rovnici
            double Cena;
            Cena = radek.prodCenaKs;
            Cena = Cena * (100 + radek.sazbaDPH) / 100;
            cenaItem.setLabel("Cena: " + Table.DoubleToString(radek.prodCenaKs, 2, true) + "+" +
                                      Table.DoubleToString(radek.sazbaDPH, 2, false) + "%=" +
                                      Table.DoubleToString(Cena, 2, false));
        }
    } //ENDzmenprodcenu

    /**
     * Called from either amount field on Enter; it runs the OK handling, so the form saves and
     * closes only when an amount is nonzero.
     */
    public void StisknutoEnter()
    {
        this.commandAction(okCommand, display.getCurrent());
    }  //konec stisknuto enter
} //ENDclass
