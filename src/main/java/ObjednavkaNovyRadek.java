/*
 * Shows a form for entering the quantity of one goods item on an order, recalculating its price
 * and saving the line. Before showForm is called, the caller sets ObjTab, radek, zboziForm,
 * NaSklade and, for a new order, jeNovaObjednavka and zboziList. For an edit, it also calls
 * OpravaInit first. showForm reprices a new line through up to four IndivCeny passes, fills the
 * inputs and moves focus. OK, or Enter in a small input, reads both inputs, saves radek (and the
 * correction row when editing), refreshes the order totals on the goods form and returns there.
 * Quick order commands built from ini lists ask for confirmation and save through
 * UlozitNakupTlacitkem.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class ObjednavkaNovyRadek extends MyForm implements CommandListener, ItemStateListener, ItemCommandListener {

    /**
     * BACK type; it drops edit mode and returns to the goods form without saving.
     */
    private Command cancelCommand = new Command("Zpět", Command.BACK, 0); //vzdycky 0
    private Command okCommand = new Command("OK", Command.SCREEN, 0); //vzdycky 0
    /**
     * Added as a button only when the PravoVidetNC ini right is set; it toggles nakupniCenaItem.
     */
    private Command toggleNakCenaCommand = new Command("Zobrazit/Skrýt nákup. cenu", Command.ITEM, 1);
    /**
     * Added only when PovolenaZmenaProdCeny is true; it opens prodCenaForm for the current line.
     */
    private Command changePriceCommand = new Command("Změna PC", Command.SCREEN, 2);
    /**
     * Created on the first price change and reused afterwards; its price field is refreshed on
     * every later open.
     */
    private ProdCenaForm prodCenaForm = null;

    /**
     * Shared with the goods list: showForm takes it from the list's indivCena, and cancel and OK
     * hand it back.
     */
    public IndivCeny ic = null;
    public Display display;
    public Form zboziForm = null;

    /**
     * Of each pair (baleniField/baleniTable, mnozstviField/mnozstviTable), only one is created,
     * chosen by ObjNovyRadekBaleniMaly and ObjNovyRadekMnozstviMaly. Every later access re-reads
     * the same parameter, so these must not change after construction.
     */
    private TextField baleniField = null;
    private TextField mnozstviField = null;
    private TableText baleniTable = null;
    private TableText mnozstviTable = null;

    private StringItem kodItem = null;
    private StringItem nazevItem = null;
    private StringItem vBaleniItem = null;
    private StringItem zakladniCenaItem = null;
    private StringItem cenaItem = null;
    private StringItem objednanoItem = null;
    /**
     * Non-null only while the purchase-price row is appended to the form.
     */
    private StringItem nakupniCenaItem = null;

    public ObjednavkaDBTable ObjTab = null;
    /**
     * The line being entered; showForm reprices it and OK or a quick command saves it through
     * ObjTab.
     */
    public RadekObj radek = new RadekObj();
    /**
     * Non-null only in edit mode, set by OpravaInit. Cancel, OK and UlozitNakupTlacitkem reset it
     * to null.
     */
    public RadekObj oldRadek = null;

    public ZboziList zboziList = null;
    public boolean jeNovaObjednavka = false;
    /**
     * Free text appended after the units per package in the vBaleniItem label.
     */
    public String NaSklade = "";

    /**
     * Quick order commands; each carries its count and whether it counts packages or units.
     */
    private MyCommand orderCommands[] = null;
    /**
     * Count and kind of the last chosen quick command, held while confirmation is shown and used
     * by UlozitNakupTlacitkem.
     */
    private int pendingPocet = 0;
    private boolean pendingBaleni = false;
    /**
     * Card record from the last showForm; the price-change command parses it again, so showForm
     * must run before that command.
     */
    private byte[] kartaBytes = null;
    private DataModul dataModul;
    /**
     * Set to a newline on screens wider than minSirka so each row starts on its own line;
     * otherwise it is empty and appending it adds nothing visible.
     */
    private String separator = "";

    /**
     * Builds the whole layout once; showForm only refills the values for each item.
     */
    public ObjednavkaNovyRadek(Display dsp, DataModul dm) {
        super("Výběr zboží");
        dataModul = dm;

        display = dsp;

        if (IniParamsForm.getParam("ObjNovyRadekBaleniMaly", true) == true) {
            // The small input's DoEnter calls StisknutoEnter, so Enter confirms the line like OK.
            baleniTable = new TableText("Balení:", "", 7, true, this.getWidth(), 67) {
                public void DoEnter() {
                    StisknutoEnter();
                }
            };
        } else {
            // Packages are whole numbers, hence NUMERIC. The quantity field below is DECIMAL until
            // showForm adjusts it for the unit.
            baleniField = new TextField("Balení:", "", 7, TextField.NUMERIC);
        }

        if (IniParamsForm.getParam("ObjNovyRadekMnozstviMaly", true) == true) {
            mnozstviTable = new TableText("Množství:", "", 7, true, this.getWidth(), 67) {
                public void DoEnter() {
                    StisknutoEnter();
                }
            };
        } else {
            mnozstviField = new TextField("Množství:", "", 7, TextField.DECIMAL);
        }

        kodItem = new StringItem("Kód:", "");
        nazevItem = new StringItem("Název:", "");
        objednanoItem = new StringItem("Datum dodání:", "");
        vBaleniItem = new StringItem("V balení:", "");
        zakladniCenaItem = new StringItem("Základní cena:", "");
        cenaItem = new StringItem("Cena:", "");


        int minWidth = IniParamsForm.getParam("minSirka", 250); //standard 250
        if (getWidth() > minWidth) {
            separator = "\n";
        }

        this.append(kodItem);
        this.append(nazevItem);
        this.append(separator);
        this.append(vBaleniItem);
        this.append(separator);

        if (IniParamsForm.getParam("ObjNovyRadekBaleniMaly", true) == true) {
            baleniTable.setString("");
            this.append(baleniTable);
        } else {
            baleniField.setString("");
            this.append(baleniField);
        }
        this.append(separator);
        if (IniParamsForm.getParam("ObjNovyRadekMnozstviMaly", true) == true) {
            mnozstviTable.setString("");
            this.append(mnozstviTable);
        } else {
            mnozstviField.setString("");
            this.append(mnozstviField);
        }
        this.append(separator);
        this.append(zakladniCenaItem);
        this.append(separator);
        this.append(cenaItem);
        this.append(separator);
        this.append(objednanoItem);
        this.append(separator);

        // With both lists empty (the default), no quick commands are added.
        int kusu[] = IniParamsForm.getParam("ObjednatKusu", new int[0]);
        int baleni[] = IniParamsForm.getParam("ObjednatBaleni", new int[0]);

        // Unit commands fill slots 0..pocetKusu-1 and package commands follow. Priorities start at
        // 5, so they sort after the fixed commands (priorities 0..2). For example, two unit and
        // one package entry give priorities 5, 6 and 7.
        int pocetKusu = kusu.length;
        int delka = kusu.length + baleni.length;
        orderCommands = new MyCommand[delka];

        for (int i = 0; i < pocetKusu; i++) {
            orderCommands[i] = new MyCommand("Objednej kusů " + String.valueOf(kusu[i]), Command.ITEM, i + 5);
            orderCommands[i].pocet = kusu[i];
            orderCommands[i].baleni = false;
        }


        for (int i = 0; i < baleni.length; i++) {
            orderCommands[i + pocetKusu] = new MyCommand("Objednej balení " + String.valueOf(baleni[i]), Command.ITEM, i + pocetKusu + 5);
            orderCommands[i + pocetKusu].pocet = baleni[i];
            orderCommands[i + pocetKusu].baleni = true;
        }

        for (int i = 0; i < orderCommands.length; i++) {
            this.addCommand(orderCommands[i]);
        }

        this.addCommand(cancelCommand);
        // On wide screens an extra newline puts the buttons below the data rows.
        if (this.getWidth() > IniParamsForm.getParam("minSirka", 250)) {
            this.append("\n");
        }

        // The purchase-price toggle button exists only for users with the PravoVidetNC right.
        if (IniParamsForm.getParam("PravoVidetNC", false) == true) {
            addButton(toggleNakCenaCommand, IniParamsForm.getParam("RadekObjBtnNakCena", 1));
        }
        if (this.getWidth() > IniParamsForm.getParam("minSirka", 250)) {
            this.append("\n"); //enter
        }
        if (IniParamsForm.getParam("PovolenaZmenaProdCeny", true) == true) {
            addButton(changePriceCommand, IniParamsForm.getParam("RadekObjBtnProdCena", 1));
        }
        addButton(okCommand, IniParamsForm.getParam("RadekObjBtnOK", 1));

        // Enter in a small input and item buttons both end in commandAction(Command, Displayable).
        this.setItemStateListener(this);
        this.setCommandListener(this);
    }

    /**
     * Commands are matched by identity; anything not fixed is looked up among orderCommands.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == cancelCommand) {
            oldRadek = null;
            FormZbozi forml;
            // Assumes zboziForm is a FormZbozi; the cast fails for any other form.
            forml = (FormZbozi) zboziForm;
            forml.zboziList.indivCena = ic; //vratim indiv.ceny
            forml.FokusEdit();
            display.setCurrent(forml);
        } else if (c == okCommand) {
            String objednano;

            // Reads whichever quantity input the constructor created, matching the same ini
            // parameter.
            if (IniParamsForm.getParam("ObjNovyRadekMnozstviMaly", true) == true) {
                objednano = mnozstviTable.getString();
            } else {
                objednano = mnozstviField.getString();
            }
            // An empty input counts as zero.
            if (objednano == null || objednano.length() == 0) {
                objednano = "0";
            }
            // A decimal comma is accepted, e.g. "1,5" becomes "1.5" and parses to 1.5.
            objednano = objednano.replace(',', '.');
            radek.objJedn = Table.StringToDouble(objednano);

            String objednanobal;
            if (IniParamsForm.getParam("ObjNovyRadekBaleniMaly", true) == true) {
                objednanobal = baleniTable.getString();
            } else {
                objednanobal = baleniField.getString();
            }
            objednanobal = objednanobal.replace(',', '.');
            if (objednanobal == null || objednanobal.length() == 0) {
                objednanobal = "0";
            }
            radek.objBaleni = Table.StringToDouble(objednanobal);

            // A line is saved only if either amount differs from zero by more than 0.0001;
            // negative amounts count. With both zero, nothing is saved, but the form still closes
            // below.
            if (radek.objJedn > 0.0001 || radek.objBaleni > 0.0001 || radek.objJedn < -0.0001 || radek.objBaleni < -0.0001) //tolerancia
            {
                ObjTab.SaveRowObj(radek);

                if (oldRadek != null) {
                    // The correction row is saved after the new line, with Oprava set by
                    // OpravaInit.
                    ObjTab.SaveRowObj(oldRadek);
                }

                if (jeNovaObjednavka) {
                    // For a new order, the goods list switches to the order header ID.
                    zboziList.setMainList(ObjTab.Hlavicka.ID);
                }

                FormZbozi forml;
                forml = (FormZbozi) zboziForm;

                forml.zboziList.indivCena = ic; //vratim indiv.ceny
                forml.FokusEdit();
                // Margin is added to the totals only with the PovoleniKProhlizeniMarze right. Both
                // variants show value without and with VAT, and both again minus Obaly.
                if (IniParamsForm.getParam("PovoleniKProhlizeniMarze", false) == true) {
                    forml.zboziList.siCenaCelkem.setLabel("Objednáno: " + Table.DoubleToString(ObjTab.Hlavicka.Hodnota, 2, false) + " / " + Table.DoubleToString(ObjTab.Hlavicka.HodnotaSDPH, 2, false) + " s DPH" + "\n" +
                            "(bez obalu: " + Table.DoubleToString(ObjTab.Hlavicka.Hodnota - ObjTab.Hlavicka.Obaly, 2, false) + " / " + Table.DoubleToString(ObjTab.Hlavicka.HodnotaSDPH - ObjTab.Hlavicka.Obaly, 2, false) + ")" + "\n" +
                            "Marže: " + Table.DoubleToString(ObjTab.Hlavicka.Marze, 2, false));
                } else {
                    forml.zboziList.siCenaCelkem.setLabel("Objednáno: " + Table.DoubleToString(ObjTab.Hlavicka.Hodnota, 2, false) + " / " + Table.DoubleToString(ObjTab.Hlavicka.HodnotaSDPH, 2, false) + " s DPH" + "\n" + "(bez obalu: " + Table.DoubleToString(ObjTab.Hlavicka.Hodnota - ObjTab.Hlavicka.Obaly, 2, false) + " / " + Table.DoubleToString(ObjTab.Hlavicka.HodnotaSDPH - ObjTab.Hlavicka.Obaly, 2, false) + ")");
                }

                // Mirrors the list's totals label onto the goods form's own label.
                forml.siCenaCelkem.setLabel(forml.zboziList.siCenaCelkem.getLabel());

                forml.PridejTestovaciText(radek.Kod);

                // Checks the class name before the cast, so other header forms are left untouched.
                if (forml.zboziList != null && forml.zboziList.headerForm != null && forml.zboziList.headerForm.getClass().getName().endsWith("HlavickaNoveObjForm")) {
                    HlavickaNoveObjForm hlavickaForm = (HlavickaNoveObjForm) forml.zboziList.headerForm;
                    hlavickaForm.PokracujObjednavkou = false;
                }
            }
            // Edit mode ends here whether or not a line was saved.
            oldRadek = null;
            // Returns to the goods list when the search field is hidden, otherwise to the goods
            // form itself.
            if (IniParamsForm.getParam("ZboziListZobrazitPoleHledej", false) == false) {
                FormZbozi forml;
                forml = (FormZbozi) zboziForm;
                forml.FokusEdit();
                display.setCurrent(forml.zboziList); //navrat na seznam zbozi
            } else {
                display.setCurrent(zboziForm); // navrat na form.zbozi
            }

        } else if (c == toggleNakCenaCommand) {
            // First use appends the row with the current purchase price per unit; the next use
            // finds and removes it.
            if (nakupniCenaItem == null) {
                nakupniCenaItem = new StringItem("Nákupní cena:", Table.DoubleToString(radek.nakCenaKs, 2, false));
                this.append(nakupniCenaItem);
            } else {
                // Walks from the end so deleting an item does not shift the indices still to be
                // checked.
                for (int i = this.size() - 1; i >= 0; i--) {
                    if (this.get(i).equals(nakupniCenaItem)) {
                        this.delete(i);
                        nakupniCenaItem = null;
                    }
                }
            }

        } else if (c == changePriceCommand) {
            // A fresh card is parsed from kartaBytes on every open so the name and purchase price
            // match the current item.
            KartaClass lkc = new KartaClass();
            lkc.setKarta(kartaBytes);
            if (prodCenaForm == null) {
                prodCenaForm = new ProdCenaForm(this, display, Table.DoubleToString(radek.prodCenaKs, 2, true), lkc);
            }
            if (IniParamsForm.getParam("ProdejniCenaEditMaly", false) == true) {
                prodCenaForm.ttProdCena.setString(Table.DoubleToString(radek.prodCenaKs, 2, true));
            } else {
                prodCenaForm.tfProdCena.setString(Table.DoubleToString(radek.prodCenaKs, 2, true));
            }
            prodCenaForm.tfNazevKarty.setText(lkc.Nazev);
            // Reuses the base price text built by showForm.
            prodCenaForm.siProdCena.setText("Základní cena: " + zakladniCenaItem.getText());

            if (IniParamsForm.getParam("PravoVidetNC", false) == true) {
                prodCenaForm.siNakupCena.setText("Nákupní cena: " + Table.DoubleToString(lkc.DejNakupniCenu(), 2, false));
            } else {
                prodCenaForm.siNakupCena.setText("");
            }

            // Passes the order's price group so the price form can work with it.
            prodCenaForm.CenSkupina = ObjTab.Hlavicka.CenSkupina;
            display.setCurrent(prodCenaForm);
        } else {
            // Each quick command carries its own count and kind, so no index arithmetic is needed.
            for (int i = 0; i < orderCommands.length; i++) {
                if (c == orderCommands[i]) {
                    ObjednejBaleniKusy(orderCommands[i].pocet, orderCommands[i].baleni);
                }
            }
        }
    }

    /**
     * Item commands from buttons are forwarded with the current displayable; the other overload
     * does not read that argument.
     */
    public void commandAction(Command c, Item item) {
        commandAction(c, display.getCurrent());
    }

    /**
     * No reaction to edits; values are read only when a line is confirmed.
     */
    public void itemStateChanged(Item item) {
    }

    /**
     * Call after radek has been loaded and before showForm. A non-null oldRadek makes showForm
     * keep the stored price and prefill the old amounts.
     */
    public void OpravaInit() {
        oldRadek = new RadekObj();
        // Copies through the byte form; ID is copied separately after setValues.
        oldRadek.setValues(radek.getBytes());
        oldRadek.ID = radek.ID;
        oldRadek.Oprava = true;
    }

    /**
     * Stores the choice so UlozitNakupTlacitkem can apply it after confirmation. Nothing happens
     * without ObjTab.
     */
    public void ObjednejBaleniKusy(int pocet, boolean zaBaleni) {
        pendingPocet = pocet;
        pendingBaleni = zaBaleni;


        YesNoForm yesnoform;
        if (ObjTab != null) {
            if (zaBaleni) {
                // For example, a package command with count 2 asks "Objednat 2 balení <name>?".
                yesnoform = new YesNoForm(null, display, "Objednat " + String.valueOf(pocet) + " balení " + radek.Nazev + "?", 5, dataModul);
            } else {
                yesnoform = new YesNoForm(null, display, "Objednat " + String.valueOf(pocet) + " kusů " + radek.Nazev + "?", 5, dataModul);
            }
            // Gives the confirmation form a link back to this form.
            yesnoform.ONR = this;
            yesnoform.setParamZrusitObjednavku(zboziForm, false, ObjTab.Hlavicka.ID);
            display.setCurrent(yesnoform);
        }
    }

    /**
     * Only the chosen amount is overwritten. For example, after a 3-unit command objJedn becomes
     * 3, while objBaleni keeps its current value.
     */
    public void UlozitNakupTlacitkem() {
        if (pendingBaleni) {
            radek.objBaleni = pendingPocet;
        } else {
            radek.objJedn = pendingPocet;
        }

        // Uses the same 0.0001 tolerance as OK; a zero count saves nothing.
        if (radek.objJedn > 0.0001 || radek.objBaleni > 0.0001 || radek.objJedn < -0.0001 || radek.objBaleni < -0.0001) //tolerancia
        {
            ObjTab.SaveRowObj(radek);
            // When editing, the old row is saved as its correction, as on OK.
            if (oldRadek != null) {
                ObjTab.SaveRowObj(oldRadek);
            }

            if (jeNovaObjednavka) {
                zboziList.setMainList(ObjTab.Hlavicka.ID);
            }

            FormZbozi forml;
            forml = (FormZbozi) zboziForm;
            forml.PridejTestovaciText(radek.Kod);
            forml.FokusEdit();
            // Unlike OK, the totals here never include margin and end with an extra newline.
            forml.zboziList.siCenaCelkem.setLabel("Objednáno: " + Table.DoubleToString(
                    ObjTab.Hlavicka.Hodnota, 2, false) + " / " + Table.DoubleToString(
                    ObjTab.Hlavicka.HodnotaSDPH, 2, false) + " s DPH" + "\n" + "(bez obalu: "
                    + Table.DoubleToString(ObjTab.Hlavicka.Hodnota - ObjTab.Hlavicka.Obaly, 2, false) + " / " + Table.DoubleToString(ObjTab.Hlavicka.HodnotaSDPH - ObjTab.Hlavicka.Obaly, 2, false) + ")" + "\n");
            forml.siCenaCelkem.setLabel(forml.zboziList.siCenaCelkem.getLabel());
            if (forml.zboziList != null && forml.zboziList.headerForm != null && forml.zboziList.headerForm.getClass().getName().endsWith("HlavickaNoveObjForm")) {
                HlavickaNoveObjForm hlavickaForm = (HlavickaNoveObjForm) forml.zboziList.headerForm;
                hlavickaForm.PokracujObjednavkou = false;
            }
        }
        // Edit mode ends whether or not a line was saved.
        oldRadek = null;

        // Always returns to zboziForm, regardless of ZboziListZobrazitPoleHledej.
        display.setCurrent(zboziForm); // navrat na form.zbozi
    }

    /**
     * The price of a new line is recalculated here before display. ic is taken from the goods form
     * when one is set, otherwise a new one is created; ObjTab must be set.
     */
    public void showForm(byte[] kartaByte, String cenovaSkupina, int typDokladu, Form form) {
        KartaClass lkc = new KartaClass();

        // Prefers the goods list's instance so its state carries over; a new one is created only
        // when none exists.
        if (zboziForm != null) {
            ic = ((FormZbozi) zboziForm).zboziList.indivCena;
        }
        if (ic == null) {
            ic = new IndivCeny(dataModul, this);
        }
        // Clears IndivCeny's per-item state before repricing.
        ic.NulujAkce();
        kartaBytes = kartaByte;
        lkc.setKarta(kartaBytes);

        // An edited line keeps its stored price; the steps are for a new line.
        if (oldRadek == null) {
            // Four passes run in order, each only while ic.discountApplied is still false after
            // the previous pass. Each pass takes the price from the previous pass. The passes use
            // the order's price group with the card group, then with the card code, then "IND*"
            // with the card group, then "IND*" with the card code.
            ic.matched = false;
            //Aplikuji IND po SKUP
            double cenaSlevy = 0.0;
            cenaSlevy = ic.vypocitejIndCenu(lkc, ObjTab.Hlavicka.CenSkupina, lkc.Skupina, typDokladu, ObjTab.Hlavicka.CenPasmo, radek.prodCenaKs, this);
            // A negative result is stored as positive, e.g. -12.5 becomes 12.5.
            cenaSlevy = Math.abs(cenaSlevy); //dame do absolutni hodnoty

            radek.prodCenaKs = cenaSlevy;
            ic.NulujAkce();
            cenaSlevy = 0;
            if (ic.discountApplied == false) {
                //Aplikuji IND po KART
                cenaSlevy = ic.vypocitejIndCenu(lkc, ObjTab.Hlavicka.CenSkupina, lkc.Kod, typDokladu, ObjTab.Hlavicka.CenPasmo, radek.prodCenaKs, this);

                cenaSlevy = Math.abs(cenaSlevy); //dame do absolutni hodnoty
                radek.prodCenaKs = cenaSlevy;
                ic.NulujAkce();
                cenaSlevy = 0;
                if (ic.discountApplied == false) {
                    cenaSlevy = ic.vypocitejIndCenu(lkc, "IND*", lkc.Skupina, typDokladu, ObjTab.Hlavicka.CenPasmo, radek.prodCenaKs, this);

                    cenaSlevy = Math.abs(cenaSlevy); //dame do absolutni hodnoty

                    radek.prodCenaKs = cenaSlevy;
                    ic.NulujAkce();
                    if (ic.discountApplied == false) {
                        cenaSlevy = ic.vypocitejIndCenu(lkc, "IND*", lkc.Kod, typDokladu, ObjTab.Hlavicka.CenPasmo, radek.prodCenaKs, this);

                        cenaSlevy = Math.abs(cenaSlevy); //dame do absolutni hodnoty

                        radek.prodCenaKs = cenaSlevy;
                        ic.NulujAkce();
                    }
                }
            }
        }



        kodItem.setLabel("Kód: " + radek.Kod);
        nazevItem.setLabel("Název: " + radek.Nazev);
        // Shows units per package with the unit, then NaSklade as the stock text.
        vBaleniItem.setLabel("V balení: " + Table.DoubleToString(radek.vBaleni, 2, true) + " " + radek.MJ + "   /   Na skladě: " + NaSklade);
        if (IniParamsForm.getParam("ObjNovyRadekBaleniMaly", true) == true) {
            // Both inputs are cleared first so values from the previous item never remain.
            baleniTable.setString("");
        } else {
            baleniField.setString("");
        }
        if (IniParamsForm.getParam("ObjNovyRadekMnozstviMaly", true) == true) {
            // The whole-number setting follows DataModul.JeMJvSeznamu for the item's unit. In the
            // TextField branch, true gives NUMERIC and false gives DECIMAL.
            mnozstviTable.PouzeCelaCisla = DataModul.JeMJvSeznamu(lkc.Jednotka);
            mnozstviTable.setString("");
        } else {
            mnozstviField.setString("");
            if (DataModul.JeMJvSeznamu(lkc.Jednotka)) {
                mnozstviField.setConstraints(TextField.NUMERIC);
            } else {
                mnozstviField.setConstraints(TextField.DECIMAL);
            }
        }
        // Prefill order: an edited row shows its old quantities, with the package input enabled
        // only for more than one unit per package; otherwise a row with more than one unit per
        // package shows packages, with the ini default when zero; otherwise the package input is
        // disabled and quantity is prefilled.
        if (oldRadek != null) {
            if (IniParamsForm.getParam("ObjNovyRadekBaleniMaly", true) == true) {
                baleniTable.setString(Table.DoubleToString(oldRadek.objBaleni, 2, true));
                // Packages can be entered only when a package holds more than one unit.
                baleniTable.Enabled = radek.vBaleni > 1.0;
            } else {
                // Package input stays editable only for more than one unit per package; otherwise
                // it is UNEDITABLE.
                baleniField.setConstraints(radek.vBaleni > 1.0 ? TextField.NUMERIC : TextField.NUMERIC | TextField.UNEDITABLE);
                baleniField.setString(Table.DoubleToString(oldRadek.objBaleni, 2, true));

            }
            if (IniParamsForm.getParam("ObjNovyRadekMnozstviMaly", true) == true) {
                mnozstviTable.setString(Table.DoubleToString(oldRadek.objJedn, 2, true));
            } else {
                mnozstviField.setString(Table.DoubleToString(oldRadek.objJedn, 2, true));
            }
        } else if (radek.vBaleni > 1.0) {
            if (IniParamsForm.getParam("ObjNovyRadekBaleniMaly", true) == true) {
                if (radek.objBaleni != 0) {
                    baleniTable.setString(Table.DoubleToString(radek.objBaleni, 2, true));
                } else {
                    // With no stored package count, the RadekObjDefaultBaleni ini string is shown
                    // as it stands.
                    baleniTable.setString(IniParamsForm.getParam("RadekObjDefaultBaleni", ""));
                }
                baleniTable.Enabled = true;
            } else {
                if (radek.objBaleni != 0) {
                    baleniField.setString(Table.DoubleToString(radek.objBaleni, 2, true));
                } else {
                    baleniField.setString(IniParamsForm.getParam("RadekObjDefaultBaleni", ""));
                }
                baleniField.setConstraints(TextField.NUMERIC);
            }
        } else {
            if (IniParamsForm.getParam("ObjNovyRadekBaleniMaly", true) == true) {
                // One unit per package: packages are disabled and only quantity is prefilled.
                baleniTable.Enabled = false;
            } else {
                baleniField.setConstraints(TextField.NUMERIC | TextField.UNEDITABLE);
            }

            if (IniParamsForm.getParam("ObjNovyRadekMnozstviMaly", true) == true) {
                if (radek.objJedn != 0) {
                    mnozstviTable.setString(Table.DoubleToString(radek.objJedn, 2, true));
                } else {
                    mnozstviTable.setString(IniParamsForm.getParam("RadekObjDefaultMnozstvi", ""));
                }
            } else {
                if (radek.objJedn != 0) {
                    mnozstviField.setString(Table.DoubleToString(radek.objJedn, 2, true));
                } else {
                    mnozstviField.setString(IniParamsForm.getParam("RadekObjDefaultMnozstvi", ""));
                }
            }
        }
        // Card field 1004 is shown as the base price and grossed up by the VAT rate. For example,
        // 100 at 21 % gives 100 * 121 / 100 = 121.00.
        double zakladniCena = Table.StringToDouble(Table.getField(kartaBytes, 1004));
        double zakladniCenaSDPH = (zakladniCena * (100 + radek.sazbaDPH)) / 100.0;

        // Shows "not available" when there is no delivery date and no positive ordered quantity;
        // otherwise both values.
        if (lkc.DatumDodani == "" && (lkc.ObjednaneMnozstvi == "" || Integer.valueOf(lkc.ObjednaneMnozstvi).intValue() <= 0)) {
            objednanoItem.setLabel("Objednáno: není k dispozici");
        } else {
            objednanoItem.setLabel("Objednáno: " + lkc.DatumDodani + " množství: " + lkc.ObjednaneMnozstvi);
        }
        // The first figure is field 1004's string as stored, not reformatted.
        zakladniCenaItem.setText(Table.getField(kartaBytes, 1004) + "+" + Table.DoubleToString(radek.sazbaDPH, 2, false) + "%=" + Table.DoubleToString(zakladniCenaSDPH, 2, false));

        // The shown price is the repriced prodCenaKs, grossed up the same way as the base price.
        double cena = radek.prodCenaKs;
        double cenaSDPH = (cena * (100 + radek.sazbaDPH)) / 100.0;
        cenaItem.setLabel("Cena: " + Table.DoubleToString(cena, 2, true) + "+" + Table.DoubleToString(radek.sazbaDPH, 2, false) + "%=" + Table.DoubleToString(cenaSDPH, 2, false));
        // The form becomes current first, then the focus item below is chosen within it.
        display.setCurrent(this);

        // Focus goes to packages for an edit with an old package count above 0.00001. For a new
        // line with more than one unit per package, it goes to packages if RadekObjVyberBaleni is
        // set. In all other cases it goes to quantity.
        if (oldRadek != null) {
            if (oldRadek.objBaleni > 0.00001) {
                if (IniParamsForm.getParam("ObjNovyRadekBaleniMaly", true) == true) {
                    display.setCurrentItem(baleniTable);
                } else {
                    display.setCurrentItem(baleniField);
                }
            } else if (IniParamsForm.getParam("ObjNovyRadekMnozstviMaly", true) == true) {
                display.setCurrentItem(mnozstviTable);
            } else {
                display.setCurrentItem(mnozstviField);
            }
        } else if (radek.vBaleni > 1.0) {
            if (IniParamsForm.getParam("RadekObjVyberBaleni", true) == true) {
                if (IniParamsForm.getParam("ObjNovyRadekBaleniMaly", true) == true) {
                    display.setCurrentItem(baleniTable);
                } else {
                    display.setCurrentItem(baleniField);
                }
            } else if (IniParamsForm.getParam("ObjNovyRadekMnozstviMaly", true) == true) {
                display.setCurrentItem(mnozstviTable);
            } else {
                display.setCurrentItem(mnozstviField);
            }
        } else {
            if (IniParamsForm.getParam("ObjNovyRadekMnozstviMaly", true) == true) {
                display.setCurrentItem(mnozstviTable);
            } else {
                display.setCurrentItem(mnozstviField);
            }
        }
        // Refreshes the purchase-price row, if it is shown, for the new item.
        if (nakupniCenaItem != null) {
            nakupniCenaItem.setText(Table.DoubleToString(radek.nakCenaKs, 2, false));
        }
    }

    /**
     * An empty string leaves the price unchanged. Otherwise the price label is rebuilt, e.g. 50 at
     * 21 % shows 50.00+21%=60.50.
     */
    public void ZmenProdejniCenu(String prodCena) {
        if (prodCena.length() > 0) {
            radek.prodCenaKs = Table.StringToDouble(prodCena);
            double cenaSDPH = (radek.prodCenaKs * (100 + radek.sazbaDPH)) / 100.0;
            cenaItem.setLabel("Cena: " + Table.DoubleToString(radek.prodCenaKs, 2, true) + "+" + Table.DoubleToString(radek.sazbaDPH, 2, false) + "%=" + Table.DoubleToString(cenaSDPH, 2, false));
        }
    }

    /**
     * Enter in a small input behaves exactly like the OK command.
     */
    public void StisknutoEnter() {
        commandAction(okCommand, display.getCurrent());
    }
}
