/*
 * A single-row editable cell for an LCDUI form, drawn as a bordered box and driven by raw key
 * codes. The value is kept in one string that, while the cell is focused, ends with a "|" cursor
 * marker: traverse adds it, traverseOut strips it, and every edit in keyPressed cuts it off,
 * changes the text and puts it back at the end. In keypad mode keyPressed maps keys onto digits, a
 * decimal point, minus and backspace. Otherwise it appends any printable ASCII char. Both modes
 * are capped by maxLength. getString hands out the value without the marker and reduced to
 * printable ASCII, while Enter, tab and upward traversal call the empty hooks DoEnter, NextItem
 * and PosunNahoru.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TableText extends CustomItem
{

    private int contentWidth = 200;
    /**
     * Row height comes from the IniParamsForm setting GridVyskaRadku, with 20 passed as the second
     * argument; it serves as both the minimum and the preferred content height.
     */
    private int rowHeight = IniParamsForm.getParam("GridVyskaRadku",20);

    /**
     * Holds the value plus, while focused, the trailing "|" marker; edits assume the last char is
     * that marker and replace it.
     */
    private String text = "";
    private boolean focused = false;
    private boolean freshInput = false; //zda bylo nedavno vstupeno
    private int maxLength = 6; //maximalni povoleny pocet znaku
    private boolean keypadMode = true;
    //editovatelnost
    public boolean Enabled = true;
    public boolean ZrusitDiakritiku = true;
    public boolean ZachovejVelikostPismen=false;
    public boolean PouzeCelaCisla=false; //odrazka neni povolena
    //offset v ramci tabulky
    private int offsetX=0;

    //muj aktualni cas pro osetreni stavu, kdy se pri dlouhem stisku otaci dokola stejne znaky.
    private long lastBackspaceTime=0;
    private long lastEnterTime=0;

    /**
     * Keypad mode fixes the width at 100 px; otherwise the width is a share of the table width,
     * e.g. 50 percent of 240 gives 50*240/100 = 120. Going through setString marks the preset
     * value as fresh, so the first typed key replaces it instead of extending it.
     */
    public TableText(String title,
                     String sText,int iEditDelka,boolean zpusobZadavani,
                     int procentoidealniSirky,
                     int sirkaTabulky)
    {
        super(title);

        keypadMode=zpusobZadavani;
        if (keypadMode){
            contentWidth=100;
        }else{
            contentWidth = procentoidealniSirky*sirkaTabulky/100;
        }


        setString(sText);
        maxLength=iEditDelka;

        }


    public void paint(Graphics g, int w, int h)
    {


        // The caller's colour is saved here and restored once both rectangles are drawn.
        int puvodniBarva = g.getColor();
        if (focused)
        {
            if ( Enabled ){
                g.setColor(0x00FF0000);
            }else{
                g.setColor(0x00888888);
            }

        } else
        {
            g.setColor(0x00000000);
        }
        // The outer rectangle paints the frame colour (red when focused and enabled, grey when
        // focused and disabled, black otherwise); the inner fill below is inset by one pixel,
        // leaving a 1 px border.
        g.fillRect(offsetX,0,w+offsetX,h);


        //vykresleni vyplne
        if ( Enabled ){
            g.setColor(0x00FFFFFF);
        }else{
            g.setColor(0x00CCCCCC);
        }
        g.fillRect(1+offsetX, 1, contentWidth+offsetX - 2, rowHeight - 2);
        g.setColor(puvodniBarva);



        int clipX, clipY, clipW, clipH;
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipW = g.getClipWidth();
        clipH = g.getClipHeight();

        //vybereme ortez pro promenliva delku textu
        g.setClip(offsetX, 0, contentWidth+offsetX, rowHeight);

        // Text that fits is left-aligned with 3 px padding; wider text is right-aligned, so its
        // end, including the cursor marker, stays visible and the start is clipped.
        if (measureTextWidth(text, g.getFont()) < contentWidth
            )
        {
            g.drawString(text, 3+offsetX, 2, Graphics.LEFT | Graphics.TOP);
        } else
        {
            g.drawString(text, contentWidth-3+offsetX, 2, Graphics.RIGHT | Graphics.TOP);
        }


        //vratime nastaveni ortezu
        g.setClip(clipX, clipY, clipW, clipH);


    }


    public int getMinContentHeight()
    {
        return rowHeight;
    }

    public int getMinContentWidth()
    {
        return contentWidth;
    }

    public int getPrefContentHeight(int width)
    {
        return rowHeight;
    }

    public int getPrefContentWidth(int height)
    {
        return contentWidth;
    }


    public void setString(String s)
    {
        // The new value is stored as given, without a marker, and the next key in keypad mode will
        // overwrite it.
        text=s;
        freshInput=true;

    }

    public String getString()
    {

        String hodnota = null;
        // The marker is removed only when it is the last char, so a value read while unfocused is
        // returned whole.
        if (text.endsWith("|")){
            hodnota = text.substring(0,text.length()-1);
        }else{
            hodnota = text;
        }

        // Diacritics are removed before the ASCII filter, so the filter works on the converted
        // string.
        if (ZrusitDiakritiku){
            hodnota= DBTable.zrusDiakritiku(hodnota);
        }

        //z celeho stringu vyhazeme vsechny znaky mimo ASCII
        String ret = "";
        for (int i=0;i<hodnota.length();i++){
            // Only chars 32..127 survive, e.g. "1\t2" becomes "12"; a string with none of them
            // yields "".
            if (hodnota.charAt(i) > 31 && hodnota.charAt(i)<=127){
                ret = ret+hodnota.charAt(i);
            }
        }
        return ret;
    }






   /**
    * Focus entry appends the "|" cursor marker, but only if it is not already there, so repeated
    * traversals never stack markers. Returning false tells the framework the item does no internal
    * traversal; Canvas.UP is passed on to PosunNahoru.
    */
   public boolean traverse(int dir,int viewportWidth,int viewportHeight,int[] visRect_inout){
       focused = true;

       //abychom poznali ze mame jeste tam pridat "|" , jen kdyz neni
       if ( !text.endsWith("|")){
           text = text+"|";
       }

       repaint();

       if (dir==Canvas.UP){
           PosunNahoru();
       }
       return false;
   }


   /**
    * Drops the last char, taken to be the marker added in traverse, then repaints unfocused.
    */
   public void traverseOut(){
       text = text.substring(0,text.length()-1);
       focused=false;
       repaint();
   }


    /**
     * Empty here; keyPressed calls it on Enter, PosunNahoru is called from traverse on UP, and
     * NextItem on tab, so they act only when a subclass overrides them.
     */
    public void DoEnter(){}

    public void PosunNahoru(){}

    public void NextItem(){}

    public void keyPressed(int c)
    {
        if (!Enabled){
            return;
        }

        // The key code is turned into a one-char string; negative codes wrap to high char values
        // and match no case.
        String cs = ((char) c) + "";
        // Key codes 13 and 10 are CR and LF; -5 is taken as Enter too.
        boolean isEnter = c == 13 | c == 10 | c == -5;
        if (isEnter)
        {
            // Presses of Enter within 150 ms of the last accepted one are ignored, so a held key
            // fires DoEnter once.
            if (System.currentTimeMillis() - lastEnterTime > 150)
            {
                lastEnterTime = System.currentTimeMillis();
                DoEnter();
            }

        } else if (keypadMode)
        {

            //vyberem, ktera tlacitka vubec budeme reagovat a jejich zpracovani
            switch (cs.toLowerCase().charAt(0))
            {
                // The switch tests the lowercased char, so 'Q' works like 'q'. Each digit also
                // answers to a letter of the top keyboard row and to other char codes, and all of
                // them enter the same digit.
                case '!':
                case '1':
                case 'q':

                    // The first key after setString (freshInput true) replaces the preset value
                    // instead of appending to it; a digit is added only while the text is under
                    // maxLength.
                    if (freshInput){
                        text="|";
                    }
                    freshInput=false;
                    //smaznu '|'
                    if (text.length() - 1 < maxLength){
                        // The length includes the marker, hence the -1: with maxLength 6, "12345|"
                        // passes (5 < 6) and becomes "123456|", after which 6 < 6 fails and
                        // further digits are ignored.
                        text=text.substring(0,text.length()-1)+"1|";
                    }
                    break;


                    case '2':
                    case 'w':
                    case (char)(283):
                    if (freshInput){
                        text="|";
                    }
                    freshInput=false;
                    //smaznu '|'
                    if (text.length() - 1 < maxLength){
                        text=text.substring(0,text.length()-1)+"2|";
                    }
                    break;


                    case '3':
                    case 'e':
                    case (char)(353):

                    if (freshInput){
                        text="|";
                    }
                    freshInput=false;
                    //smaznu '|'
                    if (text.length() - 1 < maxLength){
                        text=text.substring(0,text.length()-1)+"3|";
                    }
                    break;


                case '4':
                case 'r':
                    case (char)(269):
                    if (freshInput){
                        text="|";
                    }
                    freshInput=false;
                    //smaznu '|'
                    if (text.length() - 1 < maxLength){
                        text=text.substring(0,text.length()-1)+"4|";
                    }
                    break;

                case '5':
                case 't':
                case (char)(345):
                    if (freshInput){
                        text="|";
                    }
                    freshInput=false;
                    //smaznu '|'
                    if (text.length() - 1 < maxLength){
                        text=text.substring(0,text.length()-1)+"5|";
                    }
                    break;

                case '6':
                case 'y':
                    case (char)(382):
                    case 'z':
                    if (freshInput){
                        text="|";
                    }
                    freshInput=false;
                    //smaznu '|'
                    if (text.length() - 1 < maxLength){
                        text=text.substring(0,text.length()-1)+"6|";
                    }
                    break;

                case '7':
                case 'u':
                case (char)(253):
                    if (freshInput){
                        text="|";
                    }
                    freshInput=false;
                    //smaznu '|'
                    if (text.length() - 1 < maxLength){
                        text=text.substring(0,text.length()-1)+"7|";
                    }
                    break;

                case '8':
                case 'i':
                    case (char)(225):
                    if (freshInput){
                        text="|";
                    }
                    freshInput=false;
                    //smaznu '|'
                    if (text.length() - 1 < maxLength){
                        text=text.substring(0,text.length()-1)+"8|";
                    }
                    break;

                case '9':
                case 'o':
                case (char)(237):
                    if (freshInput){
                        text="|";
                    }
                    freshInput=false;
                    //smaznu '|'
                    if (text.length() - 1 < maxLength){
                        text=text.substring(0,text.length()-1)+"9|";
                    }
                    break;

                case '0':
                case 'p':
                case (char)(233): //e nad čárkou
                    if (freshInput){
                        text="|";
                    }
                    freshInput=false;
                    //smaznu '|'
                    if (text.length() - 1 < maxLength){
                        text=text.substring(0,text.length()-1)+"0|";
                    }
                    break;

                case '*':
                case ',':
                case '.':
                    // When PouzeCelaCisla is set, this key does nothing at all.
                    if ( !PouzeCelaCisla ){
                        //toto tlacitko ma tady funkci odrazky
                        if (freshInput){
                            text="|";
                        }
                        freshInput=false;
                        //pridame carku pokud je misto
                        if (text.length() - 1 < maxLength && text.indexOf(".")<0){
                            //je to prvni znak v poli, takze dame minus
                            if (text.length() > 1){
                                text=text.substring(0,text.length()-1)+".|";
                            }else{
                                // In an empty field (text is just "|") the key enters "-" instead,
                                // so a negative number can be started from a keypad without a
                                // minus key.
                                text=text.substring(0,text.length()-1)+"-|";
                            }

                        }
                    }

                    break;

                case '-':
                    //moznost zadani pouze minusu
                    if (freshInput){
                            text="|";
                        }
                        freshInput=false;
                        // The minus is appended at the cursor with no maxLength or position check,
                        // unlike digits and the decimal key.
                        text=text.substring(0,text.length()-1)+"-|";
                    break;

                case '#':
                case '\b':
                case (char)127:
                    // Code 127 counts as backspace only when the MazatZnakem127 setting is true;
                    // otherwise it is dropped here.
                    if (cs.charAt(0)==127 && !IniParamsForm.getParam("MazatZnakem127",false)){
                        break;
                    }
                    //plny backspace, chceme maz dva znaky

                    if (  (System.currentTimeMillis() - lastBackspaceTime >= 150)
                        ){
                            // A 150 ms gap is needed between deletions so auto-repeat on a held
                            // key does not wipe the whole field.
                            lastBackspaceTime = System.currentTimeMillis();
                            freshInput=false;
                            // Two chars are cut, the marker and the one before it, then the marker
                            // is restored: "123|" becomes "12|"; a lone "|" stays "|".
                            if (text.length() >= 2){
                                //smazu tusku a pak jeste dalsi znak
                                text =  text.substring(0,text.length()-2)+"|";
                            }else{
                                //smaze se cele, jen | tam nechame
                                text =  "|";
                            }
                    }
                        break;

                    case   '\t':
                    // Tab is passed to NextItem and leaves the text unchanged.
                    NextItem();
                    break;
                

                default:
                    break;
            }


        } else
        {
            // In free-text mode only '\b' and, when MazatZnakem127 is true, code 127 delete; the
            // rule matches keypad mode.
            if ((cs.charAt(0) == '\b' || (cs.charAt(0) == 127 && IniParamsForm.getParam("MazatZnakem127",false)) ))
            {

                // Here the gap must exceed 150 ms, while keypad mode accepts exactly 150 ms.
                if (System.currentTimeMillis() - lastBackspaceTime > 150)
                {
                    if (text.length() >= 2){
                        //smazu tusku a pak jeste dalsi znak
                        text =  text.substring(0,text.length()-2)+"|";
                    }else{
                        //smaze se cele, jen | tam nechame
                        text =  "|";
                    }
                    lastBackspaceTime = System.currentTimeMillis();
                }
                // Any backspace, even one swallowed by the time check, ends the fresh state, so
                // later chars append rather than replace.
                freshInput=false;

            }else if (cs.charAt(0) == '\t'){
                NextItem();
            } else
            {

                // In free-text mode the first key after setString appends to the preset value;
                // only keypad mode replaces it.
                freshInput=false;

                if (ZrusitDiakritiku){
                    // The converted string is used, so only its first char is tested and stored
                    // below.
                    cs = DBTable.zrusDiakritiku(cs,ZachovejVelikostPismen);
                }

                // The char is appended only if the text is under maxLength (marker excluded) and
                // the char lies in 32..127; anything else is dropped silently.
                if (text.length() - 1 < maxLength && cs.charAt(0) >= 32 && cs.charAt(0) <= 127)
                {
                    //smazu tusku a na konec dam tu novou
                    text = text.substring(0, text.length() - 1) + cs + "|";
                }
            }

        }


        // Repaints after every key, including ignored ones, so the cell always shows the current
        // text.
        repaint();
    }



    /**
     * Width in pixels of the string in the given font; paint uses it to pick left or right
     * alignment.
     */
    private static int measureTextWidth(String text, Font font)
    {
        return font.stringWidth(text);
    }


}
