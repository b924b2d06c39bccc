/*
 * Runs a socket session with a server at host and the Port setting, for one of two jobs.
 * NactiPLXzMOS downloads a file of a size the server announces into plxData, one unsigned byte per
 * short. PosliObjednavky sends each unsent order header with its matching line records, then
 * optionally task records, and marks accepted records as sent. Both first send the User and Pass
 * settings and treat a nonzero numeric reply as a login failure. The input, output, connection and
 * sender fields are shared with stop, which closes them and sets aborted. orderNumber is shared
 * with FilterObjCislo, which selects the line records of the current order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.SocketConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;

public class Client
	implements Runnable, CommandListener {
     /**
      * Transfer kinds compared with DruhPrenosu; run acts on ODESLI_OBJEDNAVKY alone, and
      * commandAction stays on the current screen for NACTI_PLX_Z_MOS.
      */
     public static int ODESLI_OBJEDNAVKY=0;
	public static int ODESLI_UKOLY=1;
	public static int NACTI_PLX_Z_MOS=2;

	private MainCl midlet;
    private Display display;
     public Form f;
	private StringItem statusItem;
     public int DruhPrenosu=ODESLI_OBJEDNAVKY;
	/**
	 * Set by stop so that an IOException caused by closing the streams is not appended to the form
	 * by PosliObjednavky.
	 */
	private boolean aborted;
	private Command backCommand = new Command("Zpět", Command.BACK, 1);
	public DataInputStream input;
	public DataOutputStream output;
	public SocketConnection connection;
	public Sender  sender;
     public String host;
	/**
	 * Holds the bytes last handed to the sender; after a header is sent, PosliObjednavky parses
	 * the order number out of it.
	 */
	public byte [] sentBytes=null;
	public String orderNumber=null;
     public DataModul dataModul;
	public int bytesReceived=0;
	public byte[] readBuffer=null;
    	/**
    	 * Reused when already at least as long as the announced size, so it can be longer than the
    	 * data just read.
    	 */
    	public  short[] plxData=null;
     
	/**
	 * Shows the given form, or a new one, with a status item and this object's back command. If
	 * the form is given and the condition below holds, it must be a PrenosForm, because it is cast
	 * to read its back command.
	 */
	public Client(MainCl midlet, PrenosForm ctrl, DataModul dataModul, Form form, int druh) {

        this.midlet = midlet;
	 this.dataModul = dataModul;
	 DruhPrenosu=druh;
        display = Display.getDisplay(midlet);
        if (form==null)
        f = new Form("Odeslání objednávek");
        else
        f =form;
	 statusItem = new StringItem("Stav připojení:", " ");
        f.append(statusItem);
	 if (DruhPrenosu==ODESLI_OBJEDNAVKY || IniParamsForm.getParam("OdeslatUkoly",0)==1 )
	 {
	 if (form!=null) form.removeCommand(((PrenosForm)form).backCommand);
	 }
        f.addCommand(backCommand);
        f.setCommandListener(this);
			
        display.setCurrent(f);
	 
    }

    /**
     * Leaves midlet and display null and adds no command listener; PosliObjednavky and
     * commandAction call midlet.isPaused(), so they need an instance from the first constructor.
     */
    public Client(PrenosForm ctrl, DataModul dataModul) {

        midlet = null;
	 this.dataModul = dataModul;
        display = null;
        f = ctrl;
	
	 statusItem = new StringItem("Stav připojení:", " ");

        f.append(statusItem);
    }
	
    /**
     * Runs the transfer on its own thread, so the caller returns before any network I/O.
     */
    public void start() {
        Thread t = new Thread(this);
        t.start();
    }
    /**
     * Any other DruhPrenosu ends the thread without connecting.
     */
    public void run() {
        if (DruhPrenosu==ODESLI_OBJEDNAVKY)
        {
        PosliObjednavky();
        }
        
    }
      /**
       * Order of steps: connect, send user, read reply, send password, read reply, optionally send
       * GENDIR to learn a file name, send GETPLXFILE, read the size, then read exactly that many
       * raw bytes.
       */
      public void NactiPLXzMOS() {
        String gendirFile="";

	 String port;
               String user;
               String pass;
		 int error;
	 try {
	 		   f.setTitle("Načítání dat");
               port = IniParamsForm.getParam("Port", "4567");

	         connection = (SocketConnection) Connector.open("socket://"+host+":"+port);
		  statusItem.setText("Připojeno k serveru, identifikace.");

				 input = connection.openDataInputStream();
				 output = connection.openDataOutputStream();
				 sender = new Sender(output);

                        user = IniParamsForm.getParam("User", "");
				 sender.send(user.getBytes());
		   reakce:
				 while (true)
				 {
				String result3 = "";
				error=0;
				int c;
				StringBuffer buffer3=new StringBuffer();
				// Lines ending in a newline are discarded; reading stops at a zero byte or end of
				// stream. Non-numeric text makes Integer.valueOf throw, which lands in the outer
				// catch.
				while (((c = input.read()) != '\n') && (c != 0) && (c != -1))
				{  
				        buffer3.append((char) c);
				}
				if ((c == 0) || (c == -1))
				{
					// only the last line of the reply is evaluated
					if ((result3 = buffer3.toString()) != null)
					{
						if (result3!="" && result3.length()>0)
						{
						error=Integer.valueOf(result3).intValue();
						}
					}
					break reakce;
				}
				
				 }
                            pass = IniParamsForm.getParam("Pass", "");
				 sender.send(pass.getBytes());
    				error=0; // dejem na nulu muze to tam zistat z drivejska
				reakce2:
				 while (true)
				 {
				String result2 = "";
				int c;
				StringBuffer buffer2=new StringBuffer();
				while (((c = input.read()) != '\n') && (c != 0) && (c != -1))
				{  
				        buffer2.append((char) c);
				}
				if ((c == 0) || (c == -1))
				{
					if ((result2 = buffer2.toString()) != null)
					{
						if (result2!="" && result2.length()>0)
						{
						error=error+Integer.valueOf(result2).intValue();
						}
					}
					break reakce2;
				}
				
				 }
				 // error holds only the password reply here, since it was reset before that reply
				 // was read.
				 if (error!=0)
				 {
				 	f.append("Chybne jmeno nebo heslo. "+String.valueOf(error)+"\n");
					stop();
					// The return still runs the finally block, so stop is called again and the
					// processing message is appended.
					return;
				 }
				
					String result = "";
					// The directory is PLXAdresar, or DealerKod when PLXAdresar is not set; the
					// GENDIR step runs only when that text is not empty.
					if (IniParamsForm.getParam("PLXAdresar", IniParamsForm.getParam("DealerKod", "")).length()>0){
				String command=null;
				command = "GENDIR: "+ IniParamsForm.getParam("PLXAdresar", IniParamsForm.getParam("DealerKod", ""));
				// A trailing backslash lets a file name be appended directly to the directory.
				if (! command.endsWith("\\"))
				{
				command=command+"\\";	
				}
				sender.send(command.getBytes());
				error=0;
				statusItem.setText("Připojeno k serveru, začíná načítání.");
				 
				int c;
				// Unlike the login replies, this keeps every character, newlines included, until a
				// zero byte or end of stream.
				while (true)
				{
				if ((c = input.read()) != 0 && (c != -1))
				{  
                   		 result = result + (char) c;
				}
				else 
				{break;} 
				}
				if ((result!=null) && (result!="") && result.length()>0)
				{
				 // For a reply "GENDIR: abc" the text after the first space, "abc", goes to
				 // PrenosForm.ZjistiGendir, whose result becomes the file name in GETPLXFILE; any
				 // other reply is parsed as an error number.
				 if (result.startsWith("GENDIR: "))
				 {String GendirParam=result.substring(result.indexOf(" ")+1);
				 gendirFile=PrenosForm.ZjistiGendir(GendirParam, this.f);
				 error=0;
				 }
				 else
				 {
				 	error=error+Integer.valueOf(result).intValue();
				 }
				}
				if (error!=0)
				{
				 	f.append("Chybny prikaz. "+String.valueOf(error)+"\n");
					stop();
				 }
	
				}
			
			// pak vlastni posilani getplxfile a gendir a dalsi	
			
				String command;
	
				// With an empty directory and no GENDIR step the command is "GETPLXFILE: \" with
				// no file name, since gendirFile stays empty.
				command = "GETPLXFILE: "+IniParamsForm.getParam("PLXAdresar", IniParamsForm.getParam("DealerKod", ""));
				if (! command.endsWith("\\"))
				{
				command=command+"\\";	
				}
				command=command+gendirFile;
				sender.send(command.getBytes());
				int vel=0;
				statusItem.setText("Připojeno k serveru. Načítá se.");
				// The last line before a zero byte or end of stream is the byte count; an empty
				// reply leaves vel at 0, so no data is read.
				tady_cekam_na_velikost_souboru: 
				while (true)
				{
				String result1 = "";
				int c;
				StringBuffer buffer=new StringBuffer();
				while (((c = input.read()) != '\n') && (c != 0) && (c != -1))
				{  
				        buffer.append((char) c);
				}
				if ((c == 0) || (c == -1))
				{
					if ((result1 = buffer.toString()) != null)
					{
						if (result1!="" && result1.length()>0)
						{
						vel=Integer.valueOf(result1).intValue();
						}
					}
					break tady_cekam_na_velikost_souboru;
				}
				
				}
				if (readBuffer==null) readBuffer=new byte[8*1024];
				int bytestot=0;
				int read=0;
				int predchoziKB=-1;
				int nactenoKB=0;
				if (plxData==null || plxData.length<vel) plxData=new short[vel];
	
						
				// Each read asks for at most the bytes still missing, so nothing past vel is
				// consumed; the loop also ends when read returns -1 at end of stream.
				while ((bytestot<vel && (read=input.read(readBuffer, 0, Math.min(readBuffer.length, vel-bytestot)))>0))
				{   
					// 16bit k tomu, cisla >127
					for (int i=0; i < read; i++)
					{
							int cislo=readBuffer[i];
							// Java bytes are signed: -1 becomes 255 and -128 becomes 128, so
							// plxData holds 0..255.
							if (cislo<0) {cislo=256+cislo;}
							plxData[bytestot+i]=(short)cislo;
							
					}
					
					bytestot=bytestot+read;	
					// The title changes only when the whole-kilobyte count changes; with vel 3000
					// it shows 0, 1 and 2 kB out of 2 kB.
					nactenoKB=bytestot/(1024);
					if (predchoziKB!=nactenoKB)
					{
						f.setTitle("Stáhnuto: "+String.valueOf(nactenoKB)+"kB/ "+String.valueOf(vel/(1024))+" kB");
						predchoziKB=nactenoKB;
					}
	
				}
					bytesReceived=bytestot;
	
                           
                    if(bytestot>=vel)
    				{
    						// error here can only come from the GENDIR reply.
    						if (error!=0)
				 		{
			 			f.append("Chybny prikaz. "+String.valueOf(error)+"\n");
						}
					}
					else
					{
						// the connection ended before the announced size: nothing is processed
						f.append("Chybí "+String.valueOf(vel-bytestot)+" bajtů!\n");
						plxData=null;
					}
	 }
		catch( Exception e )
		{
			// Reply parsing errors and I/O errors both end here; the finally block still closes
			// the connection and reports bytesReceived.
			dataModul.AddToLog("Client: pripojovani pri nacitani PLX z MOS "+e.toString());
			f.append(e.toString()+"\n");
		}
		finally
		{
			stop();
            statusItem.setText("Spojení ukončeno. Celkem načteno: " +String.valueOf(bytesReceived)+"bytů"+ "\n");
			f.append("Data se zpracovávají"+ " \n");
			dataModul.AddToLog("Načítání ukonceno.");
			System.gc();

		}
	}
    /**
     * Connects, logs in, optionally sends an e-mail or PrikazMOS command, then sends each order
     * and its lines with a reply after every record. If OdeslatUkoly is 2 it also sends the tasks.
     */
    public void PosliObjednavky() {
        
		  String  port;
		  RadekObj r;
		  HlavickaObj ho;
		  ObjednavkaDBTable ot;
		  RecordEnumeration re;
		  int error;
		  try {
	
	        	port = IniParamsForm.getParam("Port", "4567");
	
		         connection = (SocketConnection) Connector.open("socket://"+host+":"+port);
			  statusItem.setText("Připojeno k serveru.");
	
					 input = connection.openDataInputStream();
					 output = connection.openDataOutputStream();
					 sender = new Sender(output);
					 
					 // With no filter and no comparator the enumeration order of header records is
					 // the order the record store gives.
					 ot=new ObjednavkaDBTable(this.display, this.f, this.dataModul);
					 re=dataModul.DbObjednavky.enumerateRecords(null, null, false);
					 ho=new HlavickaObj();
					 r=new RadekObj();
					 int poradi=1;
	
                     String user = IniParamsForm.getParam("User", "");
				 sender.send(user.getBytes());
				 
				 error=0;
				 reakce:
				 while (true)
				 {
				String result2 = "";
				int c;
				StringBuffer buffer=new StringBuffer();
				while (((c = input.read()) != '\n') && (c != 0) && (c != -1))
				{  
				        buffer.append((char) c);
				}
				if ((c == 0) || (c == -1))
				{
					if ((result2 = buffer.toString()) != null)
					{
						if (result2!="" && result2.length()>0)
						{
						error=error+Integer.valueOf(result2).intValue();
						}
					}
					break reakce;
				}
				
				 }
                 
                 String pass = IniParamsForm.getParam("Pass", "");
				 sender.send(pass.getBytes());
				 
				 // Resetting here means the user reply's value does not affect the check below.
				 error=0;
				 reakce2:
				 while (true)
				 {
				String result2 = "";
				int c;
				StringBuffer buffer=new StringBuffer();
				while (((c = input.read()) != '\n') && (c != 0) && (c != -1))
				{  
				        buffer.append((char) c);
				}
				if ((c == 0) || (c == -1))
				{
					if ((result2 = buffer.toString()) != null)
					{
						if (result2!="" && result2.length()>0)
						{
						error=error+Integer.valueOf(result2).intValue();
						}
					}
					break reakce2;
				}
				
				 }
                 if (error!=0)
                 {
				 	f.append("Chybne jmeno nebo heslo. "+String.valueOf(error)+"\n");
					stop();
					return;
				 }
				 
                 
                 statusItem.setText("Ověřena identita, začínám odesílat.");
                 
				 // email nebo mos
				if (IniParamsForm.getParam("EmailTo", "").length()>0 || IniParamsForm.getParam("PrikazMOS", "").length()>0)
				{
					String command="";
					// PrikazMOS wins over EmailTo; the command is "<PrikazMOS> ObjX.rve" or
					// "EMAIL: <address>".
					if (IniParamsForm.getParam("PrikazMOS", "")!="")
					{
						command=IniParamsForm.getParam("PrikazMOS","")+" ObjX.rve";
					}
					else
					{
					command="EMAIL: "+IniParamsForm.getParam("EmailTo", "");
					}
					sender.send(command.getBytes());
					error=0;
					reakce3:
					while (true)
					{
							String result2 = "";
							int c;
							StringBuffer buffer=new StringBuffer();
							while (((c = input.read()) != '\n') && (c != 0) && (c != -1))
							{
								        buffer.append((char) c);
							}
							if ((c == 0) || (c == -1))
							{
								if ((result2 = buffer.toString()) != null)
								{
									if (result2!="" && result2.length()>0)
									{
										error=error+Integer.valueOf(result2).intValue();
									}
								}
								break reakce3;
							}
										
					}
					if (error!=0)
					 {
							f.append("Chybny prikaz. "+String.valueOf(error)+"\n");
							stop();
					 }
				}
	
				  while (re.hasNextElement())
					{
					int error_lines=0;
					String far_step="0";
					int re_id=re.nextRecordId();
					try
					{
	
						// while the application is paused nothing is sent; sending goes on when it resumes
						while (midlet.isPaused())
						{
						Thread.sleep(500);
						}
					{
					// far_step records the last step reached, so the catch message shows where
					// sending the header failed.
					far_step="1";
					ot.LoadHlavByID(re_id);
					far_step="2";
					ho=ot.Hlavicka;
					far_step="3";
					this.f.setTitle("Objed. "+String.valueOf(poradi)+"/"+String.valueOf( re.numRecords()) );
					far_step="4";
					// poradi grows before the skip checks, so the title counts every record, sent
					// or not.
					poradi=poradi+1;
					far_step="5";
					// Skipped headers send nothing and wait for no reply; continue moves to the
					// next record.
					if (ho.Odeslano) continue;
					if ( ho.Radku==0)
					{
					continue;
					}
					far_step="6";
					sentBytes=ho.getBytesRevo();
					far_step="7";
					f.append("\n");
	
	
					if (sentBytes!=null)
					{
						far_step="8";
						sender.send(sentBytes);
					}
					}
	
					far_step="9";
					StringBuffer buffer3=new StringBuffer();
					far_step="10";
					int c;
					while (((c = input.read()) != '\n') && (c != 0) && (c != -1))
					{
							buffer3.append((char) c);
					}
					far_step="11";
					// A reply other than "0" or "1" is reported; a "1" anywhere in it, for example
					// "1" or "10", counts as a failed line.
					if (  (c == 0) || (c == -1))
					{
					  String result3=buffer3.toString();
					if ( !result3.equals("0") && !result3.equals("1"))
					{
						f.append("Nespravne potrvrzeni prijmu hlavicky: >"+result3 +"<");
						this.dataModul.AddToLog("Client: Nespravne potrvrzeni prijmu hlavicky: >"+result3 +"<");
					}
					if ((result3!=null) && (result3!="") && result3.length()>0)
					{
						far_step="11a";
						if (result3.indexOf("1")>=0)
						{
							far_step="11b";
							f.append("Nespravne potrvrzeni prijmu hlavicky: >"+result3 +"<");
							error_lines=error_lines+1;
						}
	
					}
				 
					}
					}
					catch(Exception e)
					{		
						this.dataModul.AddToLog("Client: Odeslani hlavicky "+e.toString());
						f.append("Chyba "+far_step+" při odesílání hlavičky objednávky č: "+String.valueOf(ho.CisloObjednavky)+"\n"+e.toString()+"\n");
	
						// Any exception ends the loop over all remaining orders, not just this
						// one.
						break;
	
					}
					far_step="12";
					
					 // the order number is the second tab-separated field of the header record
					 String hlavicka = new String(sentBytes);
					 // For a header "A\t123 \tB", zbytek is "123 \tB" and the order number becomes
					 // "123".
					 String zbytek=hlavicka.substring(hlavicka.indexOf('\t')+1, hlavicka.length());
					 orderNumber=zbytek.substring(0,zbytek.indexOf('\t'));
                     orderNumber=orderNumber.trim();
	
					 Client.FilterObjCislo filtr=new Client.FilterObjCislo();
					 int ok_lines=0;
					 // The filter reads orderNumber as it matches, so orderNumber must be set
					 // before this enumeration.
					 RecordEnumeration radky_objednavky=this.dataModul.DbRadky.enumerateRecords(filtr, null, false);
					 while (radky_objednavky.hasNextElement())
					 {
					 int part=0;
					 int c=0;
					 try
					 {
					 part=1;
					while (midlet.isPaused())
					{
					Thread.sleep(500);
					}
					{
					part=2;					
					
					r.setValues(radky_objednavky.nextRecord());
	
					part=3;
					sentBytes=r.getBytesRevo();
					part=4;
					if (sentBytes!=null)
					{
					part=41;
					if (sentBytes.length>0)
					{
						part=5;
					}
					sender.send(sentBytes);
					part=6;
	
					}
					part=7;
					}
					StringBuffer buffer7;
					// Several reply lines may arrive; only the text after the last newline is kept
					// in buffer7.
					while (true)
					{
						part=8;
						buffer7=new StringBuffer();
						part=9;
						while (((c = input.read()) != '\n') && (c != 0) && (c != -1))
						{
						       part=91; buffer7.append((char) c);
						}
						part=10;
						if (  (c == 0) || (c == -1))
						{
							break;
						}
						part=14;
					}
						part=11;
						// "0" is counted in ok_lines below; "1" is just left uncounted; other text
						// is reported and logged.
						if (buffer7.toString().equals("0") || buffer7.toString().equals("1"))
						{
						}
						else
						{	part=12;
						String result3=buffer7.toString();
						if ( !result3.equals("0") && !result3.equals("1"))
						{
							f.append("Nespravne potrvrzeni prijmu radku: >"+result3 +"<");
							part=121;
							this.dataModul.AddToLog("Client: Nespravne potrvrzeni prijmu radku: >"+result3 +"<");
						}
						if ((result3!=null) && (result3!="") && result3.length()>0)
						{
	
							part=122;
							 if (result3.indexOf("1")>=0)
							 {
							 	part=123;
								error_lines=error_lines+1;
								error_lines=0;
							 }
	
						}
	
						}
						if (buffer7.toString().equals("0"))
						{
							ok_lines=ok_lines+1;
						}
						part=13;
					}
					catch(Exception e)
					{
						this.dataModul.AddToLog("Client: Odeslani radku objednavky c. "+this.orderNumber+" Chyba: "+String.valueOf(part)+" "+e.toString());
						f.append("Chyba při odesílání řádků objednávky č.: "+this.orderNumber+"\n"+e.toString()+"\n");
						// An exception ends the line loop for this order, so the count check below
						// marks the order as failed.
						break;
	
					}
					}
					// Every line must be answered "0"; three lines answered 0, 1, 0 give ok_lines
					// 2, not 3, so the order fails.
					if (ok_lines!=radky_objednavky.numRecords())
					{
						error_lines=error_lines+1;
					}
					radky_objednavky.destroy();
	
					if (error_lines>0)
					{
	
						// With PotvrdSpravnostObjednavky set, the server gets one byte after the
						// lines: 2 for a failed order, 1 for an accepted one.
						if (IniParamsForm.getParam("PotvrdSpravnostObjednavky",false))
						{
							byte [] potvrzeni=new byte[1];
							potvrzeni[0]=2;
							sender.send(potvrzeni);
						}
						f.append("Objednávka "+this.orderNumber+": Chyba přenosu.\n");
					}
					else
					{
	
						try
						{	
							if (IniParamsForm.getParam("PotvrdSpravnostObjednavky",false))
							{
								byte [] potvrzeni=new byte[1];
								potvrzeni[0]=1;
								sender.send(potvrzeni);
							}
							// The header is marked sent by deleting its record and adding it again
							// with Odeslano set, so it gets a new record ID.
							ho.Odeslano=true;
							ot.Hlavicka=ho;
							f.append(dataModul.DbObjednavky.deleteRecord(re_id));
							f.append(dataModul.DbObjednavky.addRecord(ot.Hlavicka.getBytes()));
							f.append("Objednávka "+this.orderNumber+": OK.\n");
						}
						catch(Exception e)
						{
							this.dataModul.AddToLog("Client: Ukladani hlavicky - Odeslano "+this.orderNumber+"  "+e.toString());
							f.append("Objednávka "+this.orderNumber+": byla odeslána, ale při jejím označení jako \"Odeslaná\" došlo k chybě.\nJe potřeba ji označit ručně.");
						}
					}
	
				}
				re.destroy();
	
				// Task transfer runs only when OdeslatUkoly is 2; afterwards the flag is reloaded
				// from the OdeslatUkoly setting.
				if (this.dataModul.OdeslatUkoly==2)
				{
					f.append("Přenos úkolů.\n");
					UkolStru us=new UkolStru();
					byte [] zaznam=null;
					if (dataModul.DbUkoly==null)
					{dataModul.openDB("DbUkoly");}
					RecordEnumeration enu=dataModul.DbUkoly.enumerateRecords(null, null, false);
					int poc_ukc=enu.numRecords();
					int poradi1=1;
					while (enu.hasNextElement())
					{		
					 String far_step="0";
					 try
					 {
						 while (midlet.isPaused())
						{
						Thread.sleep(500);
						}
						{
	                                        far_step="1";
					    // Null and already-sent tasks are skipped without waiting for a reply.
					    if ((zaznam=enu.nextRecord())==null) continue;
					if (zaznam!=null)
					{
						us.setValues(zaznam);
						zaznam=null;
						if (us.Odeslano) continue;
						far_step="2";
	                                        sentBytes = us.getBytesRevo();
	                                        this.f.setTitle("Jedn. "+String.valueOf(poradi1)+"/"+String.valueOf( poc_ukc) );
						poradi1=poradi1+1;
	
	
						far_step="3";
					if (sentBytes!=null)
					{
	
						far_step="8";
					sender.send(sentBytes);
	
					}
					}
					}
					far_step="9";
					 StringBuffer buffer7=new StringBuffer();
					 far_step="10";
					 int c;
						while (((c = input.read()) != '\n') && (c != 0) && (c != -1))
						{
								buffer7.append((char) c);
						}
						far_step="11";
						if (  (c == 0) || (c == -1))
						{
						String result3=buffer7.toString();
						// A reply such as "2" is reported but contains no "1", so the task is
						// still marked sent below.
						if ( !result3.equals("0") && !result3.equals("1"))
						{
							f.append("Nespravne potrvrzeni prijmu úkolu: >"+result3 +"<");
							this.dataModul.AddToLog("Client: Nespravne potrvrzeni prijmu úkolu: >"+result3 +"<");
						}
						if ((result3!=null) && (result3!="") && result3.length()>0)
						{
	
							far_step="11a";
							 if (result3.indexOf("1")>=0)
							 {
							 	far_step="11b";
								f.append("Nespravne potrvrzeni prijmu úkolu: >"+result3 +"<");
								// a refused task is not marked as sent, so it goes again next time
								continue;
							 }
	
						}
	
						}
					}
					catch(Exception e)
					{
						this.dataModul.AddToLog("Client: Odeslani ukolu "+e.toString());
						f.append("Chyba " +far_step+ " při odesílání úkolu.\n"+e.toString()+"\n");
						// Any exception ends the loop over the remaining tasks.
						break;
					}
						far_step="12";
						us.Odeslano=true;
						// The task is stored again under a new ID from newRecID, with Odeslano
						// set.
						f.append(dataModul.DbUkoly.deleteRecord(us.ID));
						us.ID=dataModul.DbUkoly.newRecID();
						f.append(dataModul.DbUkoly.addRecord(us.getBytes()));
					}
	
				}
				this.dataModul.OdeslatUkoly=IniParamsForm.getParam("OdeslatUkoly", 0);
				this.dataModul.closeDB("DbUkoly");
				this.dataModul.openDB("DbUkoly");
		 } catch (ConnectionNotFoundException e) {
				dataModul.AddToLog("Client: Nenalezen server "+e.toString());
	            
				// The alert uses this object as listener, so its dismiss command reaches
				// commandAction.
				Alert alert = new Alert("Klient", "Nenalezen server",
						null, AlertType.ERROR);
				alert.setTimeout(Alert.FOREVER);
				alert.setCommandListener(this);
				display.setCurrent(alert);
			} catch( IOException e ) {
				dataModul.AddToLog("Client: pripojovani "+e.toString());
				// After stop, reads on the closed streams fail; aborted keeps those errors off the
				// form while still logging them.
				if (!aborted)
				f.append(e.toString()+"\n");
			} catch( Exception e ) {
				dataModul.AddToLog("Client: pripojovani "+e.toString());
				f.append(e.toString()+"\n");
			} 
			finally {
				// Runs after success, failure or the early return on a bad login.
				stop();				
				f.append("Spojení ukončeno"+ "\n");
				dataModul.closeDB("DbObjednavky");
				dataModul.openDB("DbObjednavky");
				dataModul.AddToLog("Odeslani ukonceno.");
			}
    }

    /**
     * Both branches stop the transfer; the first handles back while the midlet is not paused, the
     * second handles alert dismissal or back while paused. The main list is shown except for
     * NACTI_PLX_Z_MOS.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command == backCommand && !midlet.isPaused()) {
            stop();
	   if (DruhPrenosu==NACTI_PLX_Z_MOS)	return;
	    display.setCurrent(midlet.mainList);

        } else if( command == Alert.DISMISS_COMMAND ||
		   command == backCommand ) {
            stop();
	   if (DruhPrenosu==NACTI_PLX_Z_MOS)	return;
	   display.setCurrent(midlet.mainList);
        }
    }

    public void stop() {
		String far_place ="Sender.Stop";
		try {
	      // aborted is set before anything is closed, so a read failing on the other thread
	      // already sees it.
	      aborted = true;
	      if (sender != null)
		sender.stopSending();
		far_place ="is.close()";
		if (input != null)
			  input.close();
		far_place ="os.close()";
		// A failure closing the output is ignored so the connection close still runs; a failure
		// closing the sender or input skips the later closes and is logged with far_place.
		try
		{
		if (output != null)
			  output.close();
		}
		catch(Exception e)
		{
			
		}
		far_place ="sc.close()";
			if (connection!=null)
				connection.close();
			
		} catch( Exception e ) {
		dataModul.AddToLog("Client: Stop "+far_place+" - "+e.toString());
	}
    }
	/**
	 * Matches a line record when the text before its first tab, with the character just before the
	 * tab dropped and then trimmed, equals orderNumber; "123 \tx" gives "123". A non-empty record
	 * with no tab makes substring throw.
	 */
	class FilterObjCislo implements RecordFilter 
	{
			
			public boolean matches(byte[] oneData) 
			{
			if (oneData.length > 0 )
			{ 
				String zaznam=new String
				( oneData );
				String cislo=zaznam.substring(0, zaznam.indexOf('\t')-1).trim();
				if (cislo.equals(orderNumber))
				{return true;}
				else
				{return false;}
			}
			
			else
			 return false;
			
			}

	}
	

}
