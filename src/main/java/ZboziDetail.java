/*
 * Builds a read-only form showing one goods card. The constructor decodes the record bytes into a
 * KartaClass, then appends text lines for code, name, VAT rate, warranty, stock, packaging and the
 * net/gross prices. It also appends the purchase price and sales figures only when the
 * PravoVidetNC setting from IniParamsForm is true. The Back command returns to previousForm when
 * one was given, otherwise to the list.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

/**
 * Zobrazení detailu zboží
 */
public class ZboziDetail extends Form implements CommandListener {

    /**
     * Display used to switch screens when Back is pressed.
     */
    public Display display;
    public List list;
    /**
     * When non-null, this form takes priority over list as the Back target.
     */
    public Form previousForm;

    public Command backCommand = new Command("Zpět", Command.BACK, 1);

    private KartaClass karta = new KartaClass();


    /**
     * bKarta must be a record in the layout that KartaClass.setKarta parses, because every
     * appended line reads the fields it fills.
     */
    public ZboziDetail(Display display, List list, Form formBack, byte[] bKarta) {
        super("Detail karty");

        this.addCommand(backCommand);

        this.display = display;
        this.list = list;
        this.previousForm = formBack;

        karta.setKarta(bKarta);

        this.append("Kód: "+ karta.Kod + "\n");
        this.append("Název: "+ karta.Nazev + "\n");
        // The VAT percentage is looked up under the key "DPH" plus the rate code, so SazbaDPH 2
        // reads "DPH2". It defaults to 0, in which case gross prices equal net prices.
        int procentoDphZiskane = IniParamsForm.getParam("DPH" + String.valueOf(karta.SazbaDPH), 0);
        // The displayed rate uses the same key, but falls back to the raw SazbaDPH value instead
        // of 0 when no setting exists.
        this.append("Sazba DPH: " + IniParamsForm.getParam("DPH" + String.valueOf(karta.SazbaDPH), karta.SazbaDPH) + " %" +"\n");
        this.append("Záruka: "+ karta.Zaruka + "\n");
        this.append("Zásoba: " + Table.DoubleToString(karta.Zasoba, 3,true) + " " + karta.Jednotka + "\n");
        this.append("Balení: " + Table.DoubleToString(karta.Baleni, 3,true) + " " + karta.Jednotka + "\n");
        // Each of the fifteen price levels appears only when it is positive, as net / gross, with
        // gross = net * (100 + percent) / 100. For example, 100 at 21 % shows 100 / 121.
        if (karta.Cena1 > 0) this.append("Prod. cena 1: "+ Table.DoubleToString(karta.Cena1, 2, false) + " / "+ Table.DoubleToString(karta.Cena1 * (100+procentoDphZiskane) / 100 , 2, false) +"\n");
        if (karta.Cena2 > 0) this.append("Prod. cena 2: "+ Table.DoubleToString(karta.Cena2, 2,false) + " / "+ Table.DoubleToString(karta.Cena2 * (100+procentoDphZiskane) / 100 , 2, false) +"\n");
        if (karta.Cena3 > 0) this.append("Prod. cena 3: "+ Table.DoubleToString(karta.Cena3, 2,false) + " / "+ Table.DoubleToString(karta.Cena3 * (100+procentoDphZiskane) / 100 , 2, false) +"\n");
        if (karta.Cena4 > 0) this.append("Prod. cena 4: "+ Table.DoubleToString(karta.Cena4, 2,false) + " / "+ Table.DoubleToString(karta.Cena4 * (100+procentoDphZiskane) / 100 , 2, false) +"\n");
        if (karta.Cena5 > 0) this.append("Prod. cena 5: "+ Table.DoubleToString(karta.Cena5, 2,false) + " / "+ Table.DoubleToString(karta.Cena5 * (100+procentoDphZiskane) / 100 , 2, false) +"\n");
        if (karta.Cena6 > 0) this.append("Prod. cena 6: "+ Table.DoubleToString(karta.Cena6, 2,false) + " / "+ Table.DoubleToString(karta.Cena6 * (100+procentoDphZiskane) / 100 , 2, false) +"\n");
        if (karta.Cena7 > 0) this.append("Prod. cena 7: "+ Table.DoubleToString(karta.Cena7, 2,false) + " / "+ Table.DoubleToString(karta.Cena7 * (100+procentoDphZiskane) / 100 , 2, false) +"\n");
        if (karta.Cena8 > 0) this.append("Prod. cena 8: "+ Table.DoubleToString(karta.Cena8, 2,false) + " / "+ Table.DoubleToString(karta.Cena8 * (100+procentoDphZiskane) / 100 , 2, false) +"\n");
        if (karta.Cena9 > 0) this.append("Prod. cena 9: "+ Table.DoubleToString(karta.Cena9, 2,false) + " / "+ Table.DoubleToString(karta.Cena9 * (100+procentoDphZiskane) / 100 , 2, false) +"\n");
        if (karta.Cena10 > 0) this.append("Prod. cena 10: "+ Table.DoubleToString(karta.Cena10, 2,false) + " / "+ Table.DoubleToString(karta.Cena10 * (100+procentoDphZiskane) / 100 , 2, false) +"\n");
        if (karta.Cena11 > 0) this.append("Prod. cena 11: "+ Table.DoubleToString(karta.Cena11, 2,false) + " / "+ Table.DoubleToString(karta.Cena11 * (100+procentoDphZiskane) / 100 , 2, false) +"\n");
        if (karta.Cena12 > 0) this.append("Prod. cena 12: "+ Table.DoubleToString(karta.Cena12, 2,false) + " / "+ Table.DoubleToString(karta.Cena12 * (100+procentoDphZiskane) / 100 , 2, false) +"\n");
        if (karta.Cena13 > 0) this.append("Prod. cena 13: "+ Table.DoubleToString(karta.Cena13, 2,false) + " / "+ Table.DoubleToString(karta.Cena13 * (100+procentoDphZiskane) / 100 , 2, false) +"\n");
        if (karta.Cena14 > 0) this.append("Prod. cena 14: "+ Table.DoubleToString(karta.Cena14, 2,false) + " / "+ Table.DoubleToString(karta.Cena14 * (100+procentoDphZiskane) / 100 , 2, false) +"\n");
        if (karta.Cena15 > 0) this.append("Prod. cena 15: "+ Table.DoubleToString(karta.Cena15, 2,false) + " / "+ Table.DoubleToString(karta.Cena15 * (100+procentoDphZiskane) / 100 , 2, false) +"\n");
        // The purchase price is shown only to users whose PravoVidetNC setting is true, and only
        // when it is positive.
        if (IniParamsForm.getParam("PravoVidetNC", false)) {
            if (karta.DejNakupniCenu() > 0) this.append("Nákup. cena: "+ Table.DoubleToString(karta.DejNakupniCenu(), 2,false) + " / "+ Table.DoubleToString(karta.DejNakupniCenu() * (100+procentoDphZiskane) / 100 , 2, false) +"\n");
        }
        // A missing or empty ordered quantity becomes "0", so the Integer.valueOf below gets a
        // parsable value; a non-numeric string would still throw NumberFormatException.
        if (karta.ObjednaneMnozstvi == null || karta.ObjednaneMnozstvi == "" || karta.ObjednaneMnozstvi.length() == 0) karta.ObjednaneMnozstvi = "0" ;
        // The order line appears only when the quantity parses to a non-zero number, e.g. "5"
        // gives "Objednáno: <DatumDodani> množství: 5".
        if (( karta.DatumDodani != "" || karta.ObjednaneMnozstvi != "" ) &&  (Integer.valueOf(karta.ObjednaneMnozstvi).intValue() != 0)) this.append( "Objednáno: "+ karta.DatumDodani +" množství: "+ karta.ObjednaneMnozstvi);
        // The three sales figures share the PravoVidetNC gate, and each appears only when
        // positive, with three decimals and the unit.
        if (IniParamsForm.getParam("PravoVidetNC", false)) {
            if (karta.Tydne > 0) this.append("Prodej 1: "+ Table.DoubleToString(karta.Tydne, 3,true) + " " + karta.Jednotka + "\n");
            if (karta.Mesicne > 0) this.append("Prodej 2: "+ Table.DoubleToString(karta.Mesicne, 3,true) + " " + karta.Jednotka + "\n");
            if (karta.Ctvrtletne > 0) this.append("Prodej 3: "+ Table.DoubleToString(karta.Ctvrtletne, 3,true) + " " + karta.Jednotka + "\n");
        }
        // The form handles its own Back command.
        this.setCommandListener(this);
    }

    /**
     * Only backCommand is acted on; any other command leaves the display unchanged.
     */
    public void commandAction(Command c, Displayable s) {
        if (c == backCommand) {
            if(previousForm != null) {
                display.setCurrent(previousForm);
            }
            else {
                display.setCurrent(list);
            }
        }
    }
}
