/*
 * Keeps nineteen DBTable record stores, each with an in-memory index, and opens a table and builds
 * its index the first time the table is asked for. Each index entry holds a whole record decoded
 * as UTF-8 as its key, plus a position. GetIndex opens tables on demand and narrows the result
 * through a per-index RecordFilter set with setFilter. The order-header index is sorted by order
 * number when it is built. Opening the line or task table adds placeholder headers for lines whose
 * order has no header. AddToLog writes to the log table, which the constructor opens first, and
 * static helpers format Prague-time dates, shift hours, split and match words and normalise phone
 * numbers.
 */
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;

public class DataModul 
{
public static int ZaznamyPravoBezOpravneni=0;
public static int ZaznamyPravoCist=1;
public static int ZaznamyPravoPridavat=2;
public static int ZaznamyPravoMazat=3;

/**
 * Slot numbers into Indexy and filters, both sized 19; GetIndex(int) maps each slot to the table
 * name that openDB opens, so a new slot needs matching cases in openDB, closeDB, GetIndex and the
 * name-based lookups.
 */
public static int IndexKarta=0;
public static int IndexNazevZb=1;
public static int IndexKodZb=2;
public static int IndexAdresy=3;
public static int IndexAdrJmeno=4;
public static int IndexAdrIco=5;
public static int IndexSkupiny=6;
public static int IndexNedodano=7;
public static int IndexOblibene=8;
public static int IndexAkce=9;
public static int IndexSaldo=10;
public static int IndexSlevy=11;
public static int IndexSlBal=12;
public static int IndexSpecKar=13;
public static int IndexVyprodej=14;
public static int IndexObjednavky=15;
public static int IndexRadky=16;
public static int IndexLog=17;
public static int IndexUkol=18;

/**
 * Each table field stays null until openDB creates it and returns to null in closeDB; openDB only
 * builds a table whose field is null, so a null check is how the class tells an open table from a
 * closed one.
 */
public DBTable DbKarty=null;
public DBTable DxKarJmeno=null;
public DBTable DxKarKod=null;
public DBTable DbAdresy=null;
public DBTable DxAdrJmeno=null;
public DBTable DxAdrIco=null;
public DBTable DbSkupiny=null;
public DBTable DbNedodano=null;
public DBTable DbOblibene=null;
public DBTable DbAkce=null;
public DBTable DbSaldo=null;
public DBTable DbSlevy=null;
public DBTable DbSlBal=null;
public DBTable DbSpecKar=null;
public DBTable DbVyprodej=null;
public DBTable DbObjednavky=null;
public DBTable DbRadky=null;
public DBTable DbLog=null;
public DBTable DbUkoly=null;

/**
 * One array per index code, null until its table is opened and again after closeDB; each entry's
 * key is the full record text.
 */
public IndexRec[][] Indexy=new IndexRec[19][];
/**
 * Per-index record filters that GetIndex applies to the keys before returning an index.
 */
private RecordFilter[] filters=new RecordFilter[19];
private List list;
/**
 * Filled by loadUkolyCaptions; stays null when the UkolySeznam parameter is missing.
 */
public UkolyCaption[] ukolyCaptions=null;
/**
 * Set as a side effect of KontrolaTelefonu, so it is only meaningful right after that call.
 */
public boolean  TelefonJeOK=false;
public int OdeslatUkoly=0;

/**
 * The log table is opened before anything else because AddToLog writes to DbLog without a null
 * check, and index building reports its errors through it.
 */
public DataModul(List list, MainCl midlet){
	this.list=list;
	openDB("DbLog");
	loadUkolyCaptions();
}

/**
 * Opens the named table once, links it back to this module through dm, and builds its index. A
 * table that is already open and an unknown name both do nothing and return "". Otherwise the
 * result is the table's own openDB string.
 */
public String openDB(String DB_name){
	String Ret="";
	if(DB_name.equals("DbKarty")){
		if(DbKarty==null){
			DbKarty= new DBTable("DataSkl");
			DbKarty.dm=this;
			Ret=DbKarty.openDB();
		}	
	}else
	if(DB_name.equals("DxKarJmeno")){
		if(DxKarJmeno==null){
			DxKarJmeno = new DBTable("IDX_Karty_Jmeno");
			DxKarJmeno.dm=this;			
			Ret=DxKarJmeno.openDB();
			// Index tables keep their own record IDs as positions, through the four-argument
			// NaplnitIndex.
			NaplnitIndex(DxKarJmeno,IndexNazevZb,0,false);
		}		
	}else
	if(DB_name.equals("DxKarKod")){
		if(DxKarKod==null){
			DxKarKod = new DBTable("IDX_Karty_Kod");
			DxKarKod.dm=this;			
			Ret=DxKarKod.openDB();
			NaplnitIndex(DxKarKod,IndexKodZb,-1,false);
		}		
	}else
	if(DB_name.equals("DbAdresy")){
		if(DbAdresy==null){
			DbAdresy = new DBTable("DataAdr");
			DbAdresy.dm=this;			
			Ret=DbAdresy.openDB();
			NaplnitIndex(DbAdresy,IndexAdresy,-1,false);
		}		
	}else
	if(DB_name.equals("DxAdrJmeno")){
		if(DxAdrJmeno==null){
			DxAdrJmeno = new DBTable("IDX_Adresy_Jmeno");
			DxAdrJmeno.dm=this;			
			Ret=DxAdrJmeno.openDB();
			NaplnitIndex(DxAdrJmeno,IndexAdrJmeno,-1,false);
		}		
	}else
	if(DB_name.equals("DxAdrIco")){
		if(DxAdrIco==null){
			DxAdrIco = new DBTable("IDX_Adresy_ICO");
			DxAdrIco.dm=this;			
			Ret=DxAdrIco.openDB();
			NaplnitIndex(DxAdrIco,IndexAdrIco,-1,false);
		}		
	}else
	if(DB_name.equals("DbSkupiny")){
		if(DbSkupiny==null){
			DbSkupiny = new DBTable("DataSkupiny");
			DbSkupiny.dm=this;			
			Ret=DbSkupiny.openDB();
			NaplnitIndex(DbSkupiny,IndexSkupiny,-1,false);
		}		
	}else
	if(DB_name.equals("DbNedodano")){
		if(DbNedodano==null){
			DbNedodano = new DBTable("DataNedod");
			DbNedodano.dm=this;			
			Ret=DbNedodano.openDB();
			// The five-argument NaplnitIndex takes each entry's position from field 1 of the
			// record instead of its record ID.
			NaplnitIndex(DbNedodano,IndexNedodano,1,true,1);
		}		
	}else
	if(DB_name.equals("DbOblibene")){
		if(DbOblibene==null){
			DbOblibene = new DBTable("DataOblib");
			DbOblibene.dm=this;			
			Ret=DbOblibene.openDB();
			NaplnitIndex(DbOblibene,IndexOblibene,1,true,1);
		}		
	}else
	if(DB_name.equals("DbAkce")){
		if(DbAkce==null){
			DbAkce = new DBTable("DataAkce");
			DbAkce.dm=this;			
			Ret=DbAkce.openDB();
			NaplnitIndex(DbAkce,IndexAkce,0,true,0);
		}		
	}else
	if(DB_name.equals("DbSaldo")){
		if(DbSaldo==null){
			DbSaldo = new DBTable("DataSaldo");
			DbSaldo.dm=this;			
			Ret=DbSaldo.openDB();
			NaplnitIndex(DbSaldo,IndexSaldo,1,false); 
		}		
	}else
	if(DB_name.equals("DbSlevy")){
		if(DbSlevy==null){
			DbSlevy = new DBTable("DataSlevy");
			DbSlevy.dm=this;			
			Ret=DbSlevy.openDB();
			NaplnitIndex(DbSlevy,IndexSlevy,-1,false); 
		}		
	}else
	if(DB_name.equals("DbSlBal")){
		if(DbSlBal==null){
			DbSlBal = new DBTable("DataSlBal");
			DbSlBal.dm=this;			
			Ret=DbSlBal.openDB();
			NaplnitIndex(DbSlBal,IndexSlBal,0,true,0); 
		}		
	}else
	if(DB_name.equals("DbSpecKar")){
		if(DbSpecKar==null){
			DbSpecKar = new DBTable("DataSpecKar");
			DbSpecKar.dm=this;			
			Ret=DbSpecKar.openDB();
			NaplnitIndex(DbSpecKar,IndexSpecKar,0,true,0); 
		}		
	}else
	if(DB_name.equals("DbVyprodej")){
		if(DbVyprodej==null){
			DbVyprodej = new DBTable("DataVyprodej");
			DbVyprodej.dm=this;			
			Ret=DbVyprodej.openDB();
			NaplnitIndex(DbVyprodej,IndexVyprodej,0,true,0); 
		}		
	}else
	if(DB_name.equals("DbObjednavky")){
		if(DbObjednavky==null){
			DbObjednavky = new DBTable("Data_ObjHlav");
			DbObjednavky.dm=this;			
			Ret=DbObjednavky.openDB();
			NaplnitIndex(DbObjednavky,IndexObjednavky,-1,false);
			// Sorted straight after building, so the order index is ascending by order number from
			// the moment it is opened.
			SeraditObjednavky();
		}		
	}else
	if(DB_name.equals("DbRadky")){
		if(DbRadky==null){
			DbRadky = new DBTable("Data_ObjRadky");
			DbRadky.dm=this;			
			Ret=DbRadky.openDB();
			NaplnitIndex(DbRadky,IndexRadky,-1,false);
			// Lines are checked against the headers right after their index exists, so each line
			// without a header gets a placeholder header.
			checkOrderLines();
		}		
	}else
	if(DB_name.equals("DbLog")){
		if(DbLog==null){
			DbLog = new DBTable("DBLog");
			// The log table gets no dm link, unlike every other table.
			Ret=DbLog.openDB();
			NaplnitIndex(DbLog,IndexLog,-1,false);
		}		
	}else
	if(DB_name.equals("DbUkoly")){
		if(DbUkoly==null){
			DbUkoly = new DBTable("Data_Ukoly");
			DbUkoly.dm = this;
			Ret=DbUkoly.openDB();
			NaplnitIndex(DbUkoly,IndexUkol,3,true);
			// Opening the task table also runs the orphan-line check, which may in turn open the
			// order header and line tables.
			checkOrderLines();
		}
	}
	return Ret;
}

/**
 * Closes the named table, drops its index and nulls the field, so the next openDB reopens the
 * table and rebuilds the index from storage. Returns closeAll's result, or "" when the table was
 * not open.
 */
public String closeDB(String DB_name){
	String Ret="";
	if(DB_name.equals("DbKarty")){
		if(DbKarty!=null){
			Ret=DbKarty.closeAll();
			clearIndex(IndexKarta);
			DbKarty=null;			
		}
	}else if(DB_name.equals("DxKarJmeno")){
		if(DxKarJmeno!=null){
			Ret=DxKarJmeno.closeAll();
			clearIndex(IndexNazevZb);
			DxKarJmeno=null;			
		}
	}else if(DB_name.equals("DxKarKod")){
		if(DxKarKod!=null){
			Ret=DxKarKod.closeAll();
			clearIndex(IndexKodZb);
			DxKarKod=null;			
		}	
	}else if(DB_name.equals("DbAdresy")){
		if(DbAdresy!=null){
			Ret=DbAdresy.closeAll();
			clearIndex(IndexAdresy);
			DbAdresy=null;			
		}	
	}else if(DB_name.equals("DxAdrJmeno")){
		if(DxAdrJmeno!=null){
			Ret=DxAdrJmeno.closeAll();
			clearIndex(IndexAdrJmeno);
			DxAdrJmeno=null;			
		}	
	}else if(DB_name.equals("DxAdrIco")){
		if(DxAdrIco!=null){
			Ret=DxAdrIco.closeAll();
			clearIndex(IndexAdrIco);
			DxAdrIco=null;			
		}	
	}else if(DB_name.equals("DbSkupiny")){
		if(DbSkupiny!=null){
			Ret=DbSkupiny.closeAll();
			clearIndex(IndexSkupiny);
			DbSkupiny=null;			
		}	
	}else if(DB_name.equals("DbNedodano")){
		if(DbNedodano!=null){
			Ret=DbNedodano.closeAll();
			clearIndex(IndexNedodano);
			DbNedodano=null;			
		}	
	}else if(DB_name.equals("DbOblibene")){
		if(DbOblibene!=null){
			Ret=DbOblibene.closeAll();
			clearIndex(IndexOblibene);
			DbOblibene=null;			
		}	
	}else if(DB_name.equals("DbAkce")){
		if(DbAkce!=null){
			Ret=DbAkce.closeAll();
			clearIndex(IndexAkce);
			DbAkce=null;			
		}	
	}else if(DB_name.equals("DbSaldo")){
		if(DbSaldo!=null){
			Ret=DbSaldo.closeAll();
			clearIndex(IndexSaldo);
			DbSaldo=null;			
		}	
	}else if(DB_name.equals("DbSlevy")){
		if(DbSlevy!=null){
			Ret=DbSlevy.closeAll();
			clearIndex(IndexSlevy);
			DbSlevy=null;			
		}	
	}else if(DB_name.equals("DbSlBal")){
		if(DbSlBal!=null){
			Ret=DbSlBal.closeAll();
			clearIndex(IndexSlBal);
			DbSlBal=null;			
		}	
	}else if(DB_name.equals("DbSpecKar")){
		if(DbSpecKar!=null){
			Ret=DbSpecKar.closeAll();
			clearIndex(IndexSpecKar);
			DbSpecKar=null;			
		}	
	}else if(DB_name.equals("DbVyprodej")){
		if(DbVyprodej!=null){
			Ret=DbVyprodej.closeAll();
			clearIndex(IndexVyprodej);
			DbVyprodej=null;			
		}	
	}else if(DB_name.equals("DbObjednavky")){
		if(DbObjednavky!=null){
			Ret=DbObjednavky.closeAll();
			clearIndex(IndexObjednavky);
			DbObjednavky=null;			
		}	
	}else if(DB_name.equals("DbRadky")){
		if(DbRadky!=null){
			Ret=DbRadky.closeAll();
			clearIndex(IndexRadky);
			DbRadky=null;			
		}	
	}else if(DB_name.equals("DbLog")){
		if(DbLog!=null){
			Ret=DbLog.closeAll();
			clearIndex(IndexLog);
			DbLog=null;			
		}	
	}else if(DB_name.equals("DbUkoly")){
		if(DbUkoly!=null){
			Ret=DbUkoly.closeAll();
			clearIndex(IndexUkol);
			DbUkoly=null;			
		}	
	}
	return Ret;
}

/**
 * Builds an index from every record, with the record ID as position and the record decoded as
 * UTF-8 as key. The method returns the text of the last exception it caught, or null. A failure on
 * one record is logged and the scan moves on to the next.
 */
public String NaplnitIndex(DBTable db, int idx, int IndexFieldNo, boolean ciselny){
	String ret=null;
	// The slot is nulled while the array is built, and the new array is stored at the end even
	// when an exception cut the scan short.
	Indexy[idx]=null;
	// Sized from getNumRecords up front. Slots left after a break stay null, so code that reads a
	// partly built index can meet null entries.
	IndexRec[] novyIndex=new IndexRec[db.getNumRecords()];
	try{
		String val;
		byte data[]=null;
		RecordEnumeration recEnum = db.enumerateRecords(null, null, false);
		int p=0;
		if (recEnum.numRecords() > 0) {
			while (recEnum.hasNextElement()) {
				// val records the last step reached, 1 to 4, so the log line shows where a record
				// failed. p still advances, leaving that slot only partly filled.
				val="1";;
				try{
					novyIndex[p]=new IndexRec();
					val="2";
					novyIndex[p].position=recEnum.nextRecordId();
					val="3";
					db.getRecord(novyIndex[p].position);
					val="4";
					// A null record buffer ends the whole scan instead of skipping the record.
					if(db.recordBytes==null)break;
					novyIndex[p].key=new String(db.recordBytes, "UTF-8");
				}catch(Exception e){
					ret=e.toString();
					AddToLog("DataModul: NaplnitIndex 1 "+val+"   "+db.DBName+"  "+e.toString());
				}
				p++;
			}
		}
		recEnum.destroy();
	}catch(Exception e){
		ret=e.toString();
		AddToLog("DataModul: NaplnitIndex 2 "+db.DBName+"  "+e.toString());
	}
	Indexy[idx]=novyIndex;
	return ret;
}

/**
 * Same scan as the four-argument version, but each entry's position is the integer read from field
 * fieldNo of the record, so for these tables a position is a data value and not a record ID.
 */
public String NaplnitIndex(DBTable db, int idx, int IndexFieldNo, boolean ciselny, int fieldNo)
{
	String ret=null;
	Indexy[idx]=null;
	IndexRec[] novyIndex=new IndexRec[db.getNumRecords()];
	try
	{
		String val;
		byte data[]=null;
		RecordEnumeration recEnum = db.enumerateRecords(null, null, false);
		int p=0;
		if (recEnum.numRecords() > 0) 
		{
			while (recEnum.hasNextElement()) 
			{
				val="1";;
				try
				{
					novyIndex[p]=new IndexRec();;
					val="2";
					int position=recEnum.nextRecordId();
					val="3";
					db.getRecord(position);
					val="4";
					if(db.recordBytes==null)break;
					novyIndex[p].key=new String(db.recordBytes, "UTF-8");
					// val also carries the field text into the log, so a parse failure shows the
					// value that failed.
					val="5>"+db.getField(position,fieldNo)+ "<";
					// A missing field ends the whole scan. The current entry keeps its key but
					// gets no position from the field, and later slots stay null.
					if (db.getField(position,fieldNo)==null || db.getField(position,fieldNo)=="")
						break;
					// Text that is not a number throws here and is caught by the inner catch,
					// which logs it and moves on to the next record.
					novyIndex[p].position=Integer.valueOf(db.getField(position,fieldNo));
				}
				catch(Exception e)
				{
					ret=e.toString();
					AddToLog("DataModul: NaplnitIndex 3 "+val+"  "+db.DBName+"  "+e.toString());
				}
				p++;
			}
		}	
		recEnum.destroy();
	}
	catch(Exception e)
	{
		ret=e.toString();
		AddToLog("DataModul: NaplnitIndex 4 "+db.DBName+"  "+e.toString());
	}
	Indexy[idx]=novyIndex;
	return ret;
}

private void clearIndex(int IndexCode){
	Indexy[IndexCode]=null;
}

/**
 * Returns the index for a code, opening its table first when the index is missing, and applies any
 * filter set for that code.
 */
public IndexRec[] GetIndex(int IndexCode)
{
	if(Indexy[IndexCode]==null){
		switch(IndexCode){
		// Code 0 opens the item table, but openDB builds no index for it, so this path leaves
		// Indexy[0] as it was.
		case 0: openDB("DbKarty");break;
		case 1: openDB("DxKarJmeno");break;
		case 2: openDB("DxKarKod");break;
		case 3: openDB("DbAdresy");break;
		case 4: openDB("DxAdrJmeno");break;
		case 5: openDB("DxAdrIco");break;
		case 6: openDB("DbSkupiny");break;
		case 7: openDB("DbNedodano");break;
		case 8: openDB("DbOblibene");break;
		case 9: openDB("DbAkce");break;
		case 10: openDB("DbSaldo");break;
		case 11: openDB("DbSlevy");break;
		case 12: openDB("DbSlBal");break;
		case 13: openDB("DbSpecKar");break;
		case 14: openDB("DbVyprodej");break;
		case 15: openDB("DbObjednavky");break;
		case 16: openDB("DbRadky");break;
		case 17: openDB("DbLog");break;
		case 18: openDB("DbUkoly");break;
		}
	}
	if(filters[IndexCode]!=null && Indexy[IndexCode]!=null){
		IndexRec indexrec[] = new IndexRec[Indexy[IndexCode].length];
		int delka=0;
		byte[] klic = null;
		for(int i=0;i<Indexy[IndexCode].length;i++){
			try{
				// The filter sees the key encoded back to UTF-8 bytes, the same form the record
				// was decoded from. When encoding fails it gets null.
				klic = Indexy[IndexCode][i].key.getBytes("UTF-8");
			}catch(Exception e){
				AddToLog("DataModul: UvolnitIndex "+e.toString());
				klic=null;
			}
			if(filters[IndexCode]!=null && Indexy[IndexCode]!=null && filters[IndexCode].matches(klic)){
				indexrec[delka]=Indexy[IndexCode][i];
				delka++;
			}
		}
		// No matches give null, not an empty array, so callers must treat null as nothing to show.
		if(delka==0)return null;
		IndexRec indexrec2[] = new IndexRec[delka];
		for(int x=0;x<delka;x++){
			indexrec2[x]=indexrec[x];
		}
		return indexrec2;
	}
	// Without a filter the live index array is returned, so a change a caller makes to it alters
	// the shared index.
	return Indexy[IndexCode];
}

/**
 * Also closes the log table. AddToLog writes to DbLog without checking, so openDB("DbLog") must
 * run again before anything logs.
 */
public void closeAllDB(){
	closeDB("DbKarty");
	closeDB("DxKarJmeno");
	closeDB("DxKarKod");
	closeDB("DbAdresy");
	closeDB("DxAdrJmeno");
	closeDB("DxAdrIco");
	closeDB("DbSkupiny");
	closeDB("DbNedodano");
	closeDB("DbOblibene");
	closeDB("DbAkce");
	closeDB("DbSaldo");
	closeDB("DbSlevy");
	closeDB("DbSlBal");
	closeDB("DbSpecKar");
	closeDB("DbVyprodej");
	closeDB("DbObjednavky");
	closeDB("DbRadky");
	closeDB("DbLog");
	closeDB("DbUkoly");
}

/**
 * Only returns the current field; it never opens a table, so it gives null for an unopened table
 * or an unknown name.
 */
public DBTable getDBTable(String db_name){
	DBTable Ret=null;
	if(db_name.equals("DbKarty")){			
			Ret=DbKarty;
	}else if(db_name.equals("DxKarJmeno")){			
			Ret=DxKarJmeno;
	}else if(db_name.equals("DxKarKod")){			
			Ret=DxKarKod;
	}else if(db_name.equals("DbAdresy")){			
			Ret=DbAdresy;
	}else if(db_name.equals("DxAdrJmeno")){			
			Ret=DxAdrJmeno;
	}else if(db_name.equals("DxAdrIco")){			
			Ret=DxAdrIco;
	}else if(db_name.equals("DbSkupiny")){			
			Ret=DbSkupiny;
	}else if(db_name.equals("DbNedodano")){			
			Ret=DbNedodano;
	}else if(db_name.equals("DbOblibene")){			
			Ret=DbOblibene;
	}else if(db_name.equals("DbAkce")){			
			Ret=DbAkce;
	}else if(db_name.equals("DbSaldo")){			
			Ret=DbSaldo;
	}else if(db_name.equals("DbSlevy")){			
			Ret=DbSlevy;
	}else if(db_name.equals("DbSlBal")){			
			Ret=DbSlBal;
	}else if(db_name.equals("DbSpecKar")){			
			Ret=DbSpecKar;
	}else if(db_name.equals("DbVyprodej")){			
			Ret=DbVyprodej;
	}else if(db_name.equals("DbObjednavky")){			
			Ret=DbObjednavky;
	}else if(db_name.equals("DbRadky")){			
			Ret=DbRadky;
	}else if(db_name.equals("DbLog")){			
			Ret=DbLog;
	}else if(db_name.equals("DbUkoly")){			
			Ret=DbUkoly;
	}
	return Ret;
}

/**
 * Maps a table name to its index code; an unknown name gives null.
 */
public IndexRec[] GetIndex(String IndexName){
	IndexRec[] Ret=null; 
	if(IndexName.equals("DbKarty")){			
			Ret=GetIndex(IndexKarta);
	}else if(IndexName.equals("DxKarJmeno")){			
			Ret=GetIndex(IndexNazevZb);
	}else if(IndexName.equals("DxKarKod")){			
			Ret=GetIndex(IndexKodZb);
	}else if(IndexName.equals("DbAdresy")){			
			Ret=GetIndex(IndexAdresy);
	}else if(IndexName.equals("DxAdrJmeno")){			
			Ret=GetIndex(IndexAdrJmeno);
	}else if(IndexName.equals("DxAdrIco")){			
			Ret=GetIndex(IndexAdrIco);
	}else if(IndexName.equals("DbSkupiny")){			
			Ret=GetIndex(IndexSkupiny);
	}else if(IndexName.equals("DbNedodano")){			
			Ret=GetIndex(IndexNedodano);
	}else if(IndexName.equals("DbOblibene")){			
			Ret=GetIndex(IndexOblibene);
	}else if(IndexName.equals("DbAkce")){			
			Ret=GetIndex(IndexAkce);
	}else if(IndexName.equals("DbSaldo")){			
			Ret=GetIndex(IndexSaldo);
	}else if(IndexName.equals("DbSlevy")){			
			Ret=GetIndex(IndexSlevy);
	}else if(IndexName.equals("DbSlBal")){			
			Ret=GetIndex(IndexSlBal);
	}else if(IndexName.equals("DbSpecKar")){			
			Ret=GetIndex(IndexSpecKar);
	}else if(IndexName.equals("DbVyprodej")){			
			Ret=GetIndex(IndexVyprodej);
	}else if(IndexName.equals("DbObjednavky")){			
			Ret=GetIndex(IndexObjednavky);
	}else if(IndexName.equals("DbRadky")){			
			Ret=GetIndex(IndexRadky);
	}else if(IndexName.equals("DbLog")){			
			Ret=GetIndex(IndexLog);
	}else if(IndexName.equals("DbUkoly")){			
			Ret=GetIndex(IndexUkol);
	}
	return Ret;
}

public void SmazOdeslaneUkoly(){
	
}

public DBTable getDbAdresy(){
	return DbAdresy;
}

/**
 * Stores a received task. A len of 0 means the whole array is used. A task is matched to an
 * existing one by the GUIDDatum, GUIDKey and GUIDRandom triple. A match replaces the stored task
 * only when its DatumOpravy is later, and an older or equal one is dropped. The in-memory task index
 * follows what is stored, so a task received again later in the same download finds the new copy.
 */
public void PridejNactenyUkol(byte[] data, int len){
	if(data==null)return;
	if(DbUkoly==null){
		openDB("DbUkoly");
	}
	if(len==0)len=data.length;
	byte[] data2=new byte[len];
	// Only the first len bytes are copied, so a larger buffer can be passed together with the real
	// task length.
	System.arraycopy(data,0, data2, 0, len);
	UkolStru ukol=new UkolStru();
	ukol.setValues(data2);
	boolean nalezen=false;
	UkolStru ukol2;
	byte data1[]=null;
	// Linear search: each stored key is parsed back into a UkolStru to compare the identity
	// triple.
	if(Indexy[IndexUkol]!=null){
		for(int i=0;i<Indexy[IndexUkol].length;i++){
			try{
				ukol2=new UkolStru();
				data1=Indexy[IndexUkol][i].key.getBytes("UTF-8");
				if(data1!=null)ukol2.setValues(data1);
				if(ukol2.GUIDDatum.getTime()==ukol.GUIDDatum.getTime() && ukol2.GUIDKey==ukol.GUIDKey && ukol2.GUIDRandom==ukol.GUIDRandom){
					nalezen=true;
				}
				if(nalezen){
					if(ukol2.DatumOpravy.getTime()<ukol.DatumOpravy.getTime()){
						// Replacement means deleting the record and adding a new one under a fresh
						// record ID. The index slot is then pointed at the new record, so it never
						// names the deleted one.
						DbUkoly.deleteRecord(Indexy[IndexUkol][i].position);
						ukol.ID=DbUkoly.newRecID();
						byte zaznam[]=ukol.getBytes();
						DbUkoly.addRecord(zaznam);
						Indexy[IndexUkol][i].position=ukol.ID;
						Indexy[IndexUkol][i].key=new String(zaznam,"UTF-8");
					}
					break;
				}
			}catch(UnsupportedEncodingException e){
				AddToLog("Pridej nacteny ukol: "+e.toString());
			}
		}
	}
	if(!nalezen){
			ukol.ID=DbUkoly.newRecID();
			byte zaznam[]=ukol.getBytes();
			DbUkoly.addRecord(zaznam);
			AddToIndex(IndexUkol, zaznam, ukol.ID);
	}
}

/**
 * Adds two hours only when Datum falls between the last Sunday of March and the last Sunday of
 * October in its Prague calendar year, and one hour outside that window. Zero or negative values
 * are returned as they are.
 */
public static long GMTtoCET(long Datum){
	if(Datum<=0)return Datum;
	Calendar cl =Calendar.getInstance(TimeZone.getTimeZone("Europe/Prague"));
	// Only day and month are changed below, so the calendar keeps Datum's Prague time of day and
	// both boundaries fall at that time, not at a fixed hour.
	cl.setTime(new Date(Datum));
	int Rok=cl.get(Calendar.YEAR);
	// The loops step back from day 31 until they reach a Sunday.
	int nedele=Calendar.SUNDAY;
	int tyden=0;
	long cestart=0;
	long ceend=0;
	//posledni nedele v breznu
	cl.set(Calendar.DAY_OF_MONTH, 31);
	cl.set(Calendar.MONTH, Calendar.MARCH);
	while(tyden!=nedele){
		tyden=cl.get(Calendar.DAY_OF_WEEK);
		if(tyden!=nedele){
			cl.set(Calendar.DAY_OF_MONTH, cl.get(Calendar.DAY_OF_MONTH)-1);
		}
	}
	cestart=cl.getTime().getTime();
	//posledni nedele v rijnu
	cl.set(Calendar.DAY_OF_MONTH, 31);
	cl.set(Calendar.MONTH, Calendar.OCTOBER);
	tyden=0;
	while(tyden!=nedele){
		tyden=cl.get(Calendar.DAY_OF_WEEK);
		if(tyden!=nedele){
			cl.set(Calendar.DAY_OF_MONTH, cl.get(Calendar.DAY_OF_MONTH)-1);
		}
	}
	ceend=cl.getTime().getTime();
	// The start boundary counts as summer and the end boundary as winter. Inside the window 7 200
	// 000 ms (two hours) are added, outside it 3 600 000 ms (one hour).
	if(Datum>=cestart && Datum<ceend){
		//letni cas - posun o dve hodiny
		Datum=Datum+7200000;
	}else{
		//zimni cas - posun o hodinu
		Datum=Datum+3600000;
	}
	return Datum;
}

/**
 * Grows the index by one slot by copying into a new array, so each call costs time in proportion
 * to the index size, and Indexy[IndexID] must already exist. A key that fails to decode stays
 * unset. The entry goes at the end, so a sorted index such as the orders stays sorted only if the
 * caller sorts it again.
 */
public void AddToIndex(int IndexID, byte[] data, int RecNo){
	IndexRec[] novyIndex =null;
	novyIndex=new IndexRec[Indexy[IndexID].length+1];
	System.arraycopy(Indexy[IndexID], 0, novyIndex, 0, Indexy[IndexID].length);
	IndexRec Irec=new IndexRec();
	Irec.position=RecNo;
	try{
		Irec.key=new String(data,"UTF-8");
	}catch(Exception e){
		AddToLog("DataModul: AddToIndex "+e.toString());
	}
	novyIndex[Indexy[IndexID].length]=Irec;
	Indexy[IndexID]=novyIndex;
}

/**
 * Sorts the header index ascending by order number in place; a missing or empty index is left
 * alone.
 */
public void SeraditObjednavky(){
	if(Indexy[IndexObjednavky]!=null&& Indexy[IndexObjednavky].length>0)
		quickSort(Indexy[IndexObjednavky],0,Indexy[IndexObjednavky].length-1);
}

private void quickSort(IndexRec[] polePozic, int levemin, int pravemax) {
  int i,j,p,b; IndexRec k;
  // The number is the text before the character just ahead of the first tab, trimmed. For example,
  // in key "  42 \tX" the tab is at 5, substring(0,4) is "  42" and the pivot is 42.
  i=levemin; j=pravemax; p=Integer.valueOf(polePozic[(i+j)/2].key.substring(0, polePozic[(i+j)/2].key.indexOf('\t')-1).trim());
  // The two cursors move inward past entries already on the correct side of the pivot, swap the
  // pair they stop at, and repeat until they cross. Equal numbers may land in either part, so ties
  // keep no fixed order.
  while (true) {
    while (Integer.valueOf(polePozic[i].key.substring(0, polePozic[i].key.indexOf('\t')-1).trim()).intValue() < p) i++;
    while (Integer.valueOf(polePozic[j].key.substring(0, polePozic[j].key.indexOf('\t')-1).trim()).intValue() > p) j--;
    if (i <= j) {
      k=polePozic[i]; polePozic[i]=polePozic[j]; polePozic[j]=k;
      i++; j--;
    }
    if (i > j) break;
  }
  if (j > levemin)   quickSort(polePozic, levemin, j);
  if (i < pravemax)  quickSort(polePozic, i, pravemax);
}

/**
 * Reads each header's order number the same way as the sort and returns the largest. The result is
 * 0 when the index is empty or no number is above 0. The order index must already be built before
 * this is called.
 */
public int NejvyssiCObjednavky(){
	int c=0; int d=0;
	int max=0;
	String Pole[]=null;
	for(int i=0;i<Indexy[IndexObjednavky].length;i++){
		String val=Indexy[IndexObjednavky][i].key.substring(0, (Indexy[IndexObjednavky][i].key.indexOf('\t')-1)).trim();
		c=Integer.valueOf(val).intValue();
		if(c>max)max=c;
	}
	return max;
}

/**
 * A filter stays in force for every later GetIndex on that code until deleteFilter runs or
 * setFilter is called with null.
 */
public void setFilter(int IndexCode, RecordFilter filter){
	filters[IndexCode]=filter;
}

public RecordFilter getFilter(int IndexCode){
	return filters[IndexCode];
}

public void deleteFilter(int Indexcode){
	filters[Indexcode]=null;
}

public int DayOfWeek(Date date)
{
	// Counts whole UTC days since the epoch, whose day 0 was a Thursday, hence the +3. For
	// example, getTime() of 86400000 is day 1, and (1+3)%7 = 4 is Friday. Days change at UTC
	// midnight, not Prague midnight.
	long pocetdni=(date.getTime()/86400000);
	return (int)((pocetdni+3)%7);//monday=0,tuesday=1,etc
}

/**
 * Every order line whose order number has no header gets a placeholder header marked "Smazáno".
 * When any are added, the order index is rebuilt and sorted again. Both tables are opened on
 * demand, the lines through GetIndex.
 */
private void checkOrderLines(){
	if(DbObjednavky==null)openDB("DbObjednavky");
	String strcis="";;
	// all headers: GetIndex would apply the order list's customer filter
	IndexRec[] indexrec = Indexy[IndexObjednavky];
	// With no header index at all, no lines are checked.
	if(indexrec==null)return;
	// One HlavickaObj is reused, first to parse headers and then to build each placeholder; the
	// fields set below overwrite what the last parse left in it.
	HlavickaObj HObj=new HlavickaObj();;
	for(int p=0;p<indexrec.length;p++){
		try{
			HObj.setValues(indexrec[p].key.getBytes("UTF-8"));
		}catch(Exception e ){
			AddToLog("DataModul: KontrolaRadku 1 "+e.toString());;
		}
		// strcis is a list of " n," items. The space and comma around each number stop 12 from
		// matching inside 112, because " 112," does not contain " 12,".
		strcis=strcis+" "+String.valueOf(HObj.CisloObjednavky)+",";
	}
	boolean nove=false;
	// GetIndex opens the line table if needed and applies any filter set for lines, so only the
	// lines that pass it are checked.
	indexrec = GetIndex(IndexRadky);
	if(indexrec==null)return;
	RadekObj RO=new RadekObj();;
	for(int p=0;p<indexrec.length;p++){
		try{
			RO.setValues(indexrec[p].key.getBytes("UTF-8"));
		}catch(Exception e ){
			AddToLog("DataModul: KontrolaRadku 2 "+e.toString());;
		}
		if(strcis.indexOf(" "+String.valueOf(RO.CisloObjednavky)+",")==-1){
			// The number is added to the list so that further lines of the same order do not
			// create a second placeholder.
			strcis=strcis+" "+String.valueOf(RO.CisloObjednavky)+",";
			nove=true;
			HObj.CisloObjednavky=RO.CisloObjednavky;
			HObj.CenPasmo=0;
			HObj.Hodnota=0;
			HObj.HodnotaSDPH=0;
			HObj.Obaly=0;
			HObj.ObalySDPH=0;
			HObj.Radku=1;
			HObj.CenSkupina=" ";
			HObj.ICO="Smazáno";
			HObj.OdbMisto="Smazáno";
			HObj.Poznamka="Smazáno";
			HObj.typDokl=" ";
			HObj.zpUhrady=" ";
			HObj.Odeslano=true;
			HObj.CenSkupina=" ";
			HObj.ID=DbObjednavky.newRecID();
			DbObjednavky.addRecord(HObj.getBytes());
		}
	}
	// addRecord does not touch Indexy, so the header index is rebuilt from the table and sorted
	// again.
	if(nove){
		NaplnitIndex(DbObjednavky,IndexObjednavky,-1,false);
		SeraditObjednavky();
	}
}

/**
 * Each entry is the current millisecond time, a tab and the message. The log index is not
 * extended, so it lists only the entries present when the log table was opened. A message
 * containing "exception" in any letter case also appends an error notice to the UI list. Since
 * e.toString() starts with the class name, a caught exception whose class name contains
 * "Exception" triggers the notice.
 */
public void AddToLog(String msg){
	String log=String.valueOf(System.currentTimeMillis())+'\t'+msg;
	DbLog.addRecord(log);
	DbLog.closeAll();
	DbLog.openDB();
	if(msg.toLowerCase().indexOf("exception")>-1)this.list.append(
			"Došlo k následující chybě: "+msg+" program by se měl " +
			"ukončit a znova spustit.",null);
}



/**
 * Lowercases the text and splits it on single spaces. Consecutive spaces, a trailing space and an
 * empty text give empty strings, and one leading space is skipped. For example, "Ab cd" gives
 * ["ab","cd"]. Null text gives null.
 */
public static String[] RozlozText(String text){
  if(text==null)return null;
  int Pocet=1;
  String Hodnota="";
  String znak;
  String Ret[];
  int p=0;
  int poradi=0;
  text=text.toLowerCase();
  // Counting starts at index 1, so a leading space adds no slot, matching the skip below. For
  // example, " a  b" has spaces at 2 and 3, so Pocet is 3 and the split gives ["a","","b"].
  for(int i=1;i<text.length();i++){
	  znak=text.charAt(i)+"";
	  if(znak.equals(" ")){
		  Pocet++;
	  }
  }
  Ret=new String[Pocet];
  if(text.length()>0 && text.charAt(0)==' ')p=1;
  for(int i=p;i<text.length();i++){
	  znak=text.charAt(i)+"";
	  if(znak.equals(" ")){
		  Ret[poradi]=Hodnota;
		  poradi++;
		  Hodnota="";
	  }else{
		  Hodnota+=text.charAt(i);
	  }
  }
  // The last word, or an empty string when the text ends in a space.
  if(poradi<Pocet){
	  Ret[poradi]=Hodnota;
  }
  return Ret;
}


/**
 * Returns true when every search term occurs in text as a substring. An empty term array gives
 * true and a null term gives false. Matching is case-sensitive, and RozlozText lowercases its
 * words, so terms from it only match lowercase text.
 */
public static boolean TextTamJe(String text, String[] hledane){
	if(text==null || hledane==null)return false;
	boolean stejne=true;
	for(int i=0;i<hledane.length;i++){
		if(hledane[i]==null){
			stejne=false;
			break;
		}
		if(text.indexOf(hledane[i])==-1){
			stejne=false;
			break;
		}
	}
	return stejne;
}

/**
 * Keeps the digits, and a '+' only in first position, dropping everything else. A result longer
 * than three characters is accepted, with +420 put in front when it has no '+'; for example, "123
 * 456" becomes "+420123456". A shorter result such as "+12" comes back without a prefix and with
 * TelefonJeOK false.
 */
public String KontrolaTelefonu(String tel){
	TelefonJeOK=false;
	String cislo = "";
	for(int i=0;i<tel.length();i++){
		if(i==0 && tel.charAt(i)=='+')cislo=cislo+tel.charAt(i);
		if(tel.charAt(i)>='0' && tel.charAt(i)<='9')
			cislo=cislo+tel.charAt(i);
	}
	if(cislo.length()>3){
		if(cislo.charAt(0)!='+'){
			cislo="+420"+cislo;
		}
		TelefonJeOK=true;
	}
	return cislo;
}

/**
 * Compares the unit code with the VCelychMJ parameter values, ignoring case; a missing parameter
 * gives false.
 */
public static boolean JeMJvSeznamu(String kod_MJ){
	String[] hodnoty=null;
	hodnoty=IniParamsForm.getParam("VCelychMJ", hodnoty);
	boolean Vysledek=false;
	if(hodnoty!=null){
		for(int i=0;i<hodnoty.length;i++){
			if(kod_MJ.equalsIgnoreCase(hodnoty[i].toUpperCase())){
				Vysledek=true;
				break;
			}
		}	
	}else
		Vysledek=false;
	return Vysledek;
}

public static Date LongToDate(long datum){
	return new Date(datum);
}

/**
 * Day, month and year in Prague time, joined by dots and not zero-padded. Calendar.MONTH counts
 * from zero, hence the +1.
 */
public static String DateToString(Date datum){
	String val="";
	Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Europe/Prague"));
	
	cal.setTime(datum);
	
	val=val+String.valueOf(cal.get(Calendar.DAY_OF_MONTH))+".";
	val=val+String.valueOf(cal.get(Calendar.MONTH)+1)+".";
	val=val+String.valueOf(cal.get(Calendar.YEAR));
	cal=null;
	return val;
}

public static String DateTimeToString(Date datum){
	String val="";
	Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Europe/Prague"));
	cal.setTime(datum);
	val=val+String.valueOf(cal.get(Calendar.DAY_OF_MONTH))+".";
	val=val+String.valueOf(cal.get(Calendar.MONTH)+1)+".";
	val=val+String.valueOf(cal.get(Calendar.YEAR))+" ";
	// HOUR plus 12 times AM_PM gives an hour from 0 to 23; at 3 PM, HOUR is 3 and AM_PM is 1,
	// giving 15. No field is zero-padded, so 7 minutes prints as 7 and 5 ms as 5.
	val=val+String.valueOf(cal.get(Calendar.HOUR)+12*cal.get(Calendar.AM_PM))+":";
	val=val+String.valueOf(cal.get(Calendar.MINUTE))+":";
	val=val+String.valueOf(cal.get(Calendar.SECOND))+".";
	val=val+String.valueOf(cal.get(Calendar.MILLISECOND));
	cal=null;
	return val;
}

/**
 * The same time part as DateTimeToString, without the date.
 */
public static String TimeToString(Date datum){
	String val="";
	Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Europe/Prague"));
	cal.setTime(datum);		
	val=val+String.valueOf(cal.get(Calendar.HOUR)+12*cal.get(Calendar.AM_PM))+":";
	val=val+String.valueOf(cal.get(Calendar.MINUTE))+":";
	val=val+String.valueOf(cal.get(Calendar.SECOND))+".";
	val=val+String.valueOf(cal.get(Calendar.MILLISECOND));
	cal=null;
	return val;
}

/**
 * Each UkolySeznam value is read as an ID, a space, then a title after the first "- ". For
 * example, "7 - Name" gives ID 7 and title "Name"; without "- " the title starts at the second
 * character. The ID text is appended to five more parameter names whose values fill that caption's
 * column settings.
 */
void loadUkolyCaptions(){
	String IDEvidence="";
	String[] hodnoty=null;
	hodnoty=IniParamsForm.getParam("UkolySeznam", hodnoty);
	if(hodnoty!=null){
		ukolyCaptions=new UkolyCaption[hodnoty.length];
		for(int i=0;i<hodnoty.length;i++){
			IDEvidence = hodnoty[i].substring(0, hodnoty[i].indexOf(" "));
			UkolyCaption captions=new UkolyCaption();
			ukolyCaptions[i]=captions;
			ukolyCaptions[i].evidenceId=Integer.valueOf(IDEvidence).intValue();
			ukolyCaptions[i].title=hodnoty[i].substring((hodnoty[i].indexOf("- ")+2));
			ukolyCaptions[i].headers=IniParamsForm.getParam("UkolyListPopisy"+IDEvidence, ukolyCaptions[i].headers);
			ukolyCaptions[i].columnWidths=IniParamsForm.getParam("UkolyListSirky"+IDEvidence, ukolyCaptions[i].columnWidths);
			ukolyCaptions[i].columnAlignments=IniParamsForm.getParam("UkolyListSloupce"+IDEvidence, ukolyCaptions[i].columnAlignments);
			ukolyCaptions[i].columnKeys=IniParamsForm.getParam("UkolyListPriorita"+IDEvidence, ukolyCaptions[i].columnKeys);
			ukolyCaptions[i].columnHints=IniParamsForm.getParam("UkolyListStav"+IDEvidence, ukolyCaptions[i].columnHints);
		}
	}
}

/**
 * Orders records by field IndexFieldNo after passing each value through DBTable.zrusDiakritiku; a
 * negative field number makes every pair equivalent.
 */
public class TrideniZboziPodleNazvu implements RecordComparator
{
	public int IndexFieldNo=0;
	public boolean SortByNum=false;
	public TrideniZboziPodleNazvu(){
		
	}
	
	public int compare(byte[] r1, byte[] r2) {
		if(IndexFieldNo>=0)
		{
			String val1 = DBTable.zrusDiakritiku(Table.getField(r1,IndexFieldNo));
			String val2 = DBTable.zrusDiakritiku(Table.getField(r2,IndexFieldNo));
			// SortByNum left-pads the shorter value with zeros so digit strings compare by number;
			// "9" against "10" becomes "09" against "10" and comes first.
			if(SortByNum){
				int len1=val1.length();
				int len2=val2.length();
				if(len1!=len2){
					if(len1>len2){
						for(int j=1;j<=len1-len2;j++)
							val2='0'+val2;
					}else{
						for(int j=1;j<=len2-len1;j++)
							val1='0'+val1;
					}
				}
			}
			// Plain String.compareTo order, reduced to the three RecordComparator constants.
			int hodnota = val1.compareTo(val2);
			if(hodnota<0)
			{
				return RecordComparator.PRECEDES;
			}
			else if(hodnota==0)
			{
				return RecordComparator.EQUIVALENT;
			}
			else
			{
				return RecordComparator.FOLLOWS;
			}
		}
		else return RecordComparator.EQUIVALENT;
	}
  }
}
