/*
 * Loads discount and promotional price rules from the data module's discount index and computes an
 * individual selling price for a card. The constructor parses each index key into a Sleva record
 * and groups consecutive records by price group, storing in PomArray each group's index range and
 * whether its keys allow bisection. vypocitejIndCenu finds the caller's group and scans or bisects
 * its range. It returns the price produced by the first record whose key and switch tests hold, or
 * a negative value when none does; records of key type 6 recurse into the group their key names.
 * Used records are flagged VAkci and skipped until NulujAkce clears them, and each calculation
 * leaves the gross price in CenaSDPH and its status in matched and discountApplied.
 */
import javax.microedition.lcdui.Form;

public class IndivCeny {
	/**
	 * Source of the discount index and of the error log; set once by the constructor.
	 */
	private DataModul dataModul = null;		
	public Form volajiciForm;
	/**
	 * Result of the last record test; after a key-type-6 recursion it is reset from the sign of
	 * the returned price.
	 */
	public boolean matched = false;
	/**
	 * Cleared at the start of every call, recursive ones included, so it stays true when any
	 * nested call applied a discount.
	 */
	public boolean discountApplied = false;
	
	
	/**
	 * One rule parsed from one index key: key fields 0 to 13 fill the fields below in order, while
	 * VAkci is runtime state only.
	 */
	class Sleva {
		String CenSkupina;
		byte TypKlice;
		String Klic;
		long DatumOd;
		long DatumDo;
		byte TypSlevy;
		double SlevaProc;
		double SlevaKc;
		byte TypZaokr;
		double OdCastky;
		int Prepinace;
		/**
		 * Stock-number bounds used when Prepinace bit 4096 is set; 0 when key field 11 or 12 is
		 * not numeric.
		 */
		int TypOd=0, TypDo=0;
		int Prepinace2=0;
		/**
		 * Marks a record as used, so later searches skip it until NulujAkce.
		 */
		boolean VAkci=false;
	}
	/**
	 * Records in index order; slots stay null when loading stopped on an error before them.
	 */
	public Sleva[] sleva = null;
	/**
	 * Inclusive index range Od..Do of one group's records in sleva; JeSetrideno lets
	 * vypocitejIndCenu bisect the range by card code.
	 */
	class PomArray {
		String CenSkupina;
		int Od,Do;
		boolean JeSetrideno=true;
	}
	public PomArray[] pomArray = null;  //pomarray obsahuje pro kazdou cenovou skupinu rozsah indexu v poli sleva
	//a priznak, jestli je skupina setridena klicem - v tom pripade muzu pouzit hledani bin.pul.(po skupine)
	
	public double CenaSDPH = 0.0; 
	
	/**
	 * The form argument is not kept here; volajiciForm is set on each price calculation instead.
	 */
	public IndivCeny (DataModul data, Form form)
	{
		dataModul = data;  
		loadDiscounts();
	}
	
	/**
	 * Always returns null. Group ranges rely on the index listing each group's records
	 * consecutively, since a new group slot starts whenever the name differs from the previous
	 * record's.
	 */
	private String loadDiscounts() {
		IndexRec rec = null;
		IndexRec[] indexy = dataModul.GetIndex(DataModul.IndexSlevy);
		Sleva pom;
		String CenSkupPom = "";
		int i = -1;
		String puv = "0";
		String puvKod="";
		sleva = new Sleva[indexy.length];
		PomArray[] pomArrayPracovni = new PomArray[indexy.length];
		
		// With no index records pomArray stays null, so findGroupIndex returns -1 for every group.
		if (sleva.length > 0) {
		  for (int t=0;t<indexy.length;t++)
		  {
			try {
				pom = new Sleva();
				rec = indexy[t];

				// Fields are read by position from the key bytes; an unparsable number in fields 0
				// to 10 lands in the catch below.
				byte[] data = rec.key.getBytes("UTF-8");
				pom.CenSkupina = Table.getField(data, 0);
				pom.TypKlice   = (byte)(Integer.valueOf(Table.getField(data, 1)).intValue());
				pom.Klic       = Table.getField(data, 2); 
				pom.DatumOd    = Table.DatumToLong(Table.getField(data, 3),0);
				pom.DatumDo    = Table.DatumToLong(Table.getField(data, 4),Table.DatumToLong("31.12.2100",0));
				pom.TypSlevy   = (byte)(Integer.valueOf(Table.getField(data, 5)).intValue());
				pom.SlevaProc  = Table.StringToDouble(Table.getField(data, 6));
				pom.SlevaKc    = Table.StringToDouble(Table.getField(data, 7));
				pom.TypZaokr   = (byte)(Integer.valueOf(Table.getField(data, 8)).intValue());
			    pom.OdCastky   = Table.StringToDouble(Table.getField(data, 9));
				pom.Prepinace  = Integer.valueOf(Table.getField(data, 10)).intValue();
				// Fields 11 to 13 are optional: a non-numeric value becomes 0 instead of ending
				// the load.
				try {
				    pom.TypOd   =  Integer.valueOf(Table.getField(data, 11)).intValue ();
				} catch (NumberFormatException ex) { pom.TypOd = 0; }
				try {
				    pom.TypDo =  Integer.valueOf(Table.getField(data, 12)).intValue ();
				} catch (NumberFormatException ex) { pom.TypDo = 0; }
				try {
				    pom.Prepinace2 =  Integer.valueOf(Table.getField(data, 13)).intValue ();
				} catch (NumberFormatException ex) { pom.Prepinace2 =0; }
				if (CenSkupPom.equals(pom.CenSkupina) == false) {
					i++;
				}
				CenSkupPom = pom.CenSkupina;
				//zjistim pro kazdou cenovou skupinu kde zac. a kde konci a pokud by slo to setridit klicem, tak bych mohl i pouzit bin.pulku na celkove slevy
			} catch (Exception ex) {
			    // A bad record ends the load: it and all later records stay null, and only groups
			    // seen so far get ranges.
			    dataModul.AddToLog("IndivCeny: LoadSSL " + String.valueOf(t) + ". " + puv + " " + ex.toString());
			    break;
			}
            sleva[t] = pom;
            //jsem v nove skupine a krome prvniho klice kazde dalsi udava, jestli se prohledava klicem
            if (i>-1) {
            	// A group's first record opens its range and resets puvKod, so the ascending-key
            	// test starts fresh per group.
            	if (pomArrayPracovni[i]==null) {
            		puvKod="";
            		PomArray pomArray = new PomArray ();   pomArray.CenSkupina =pom.CenSkupina;  pomArray.Od=t;
            		pomArrayPracovni[i] = pomArray;
            	}
            	pomArrayPracovni[i].Do = t;
            	//true jen kdyz 1/ klic je vzestupne setrideny 2/ typ klice je 0 a klic neobsahuje znaky "*", "~" a "?"
            	pomArrayPracovni[i].JeSetrideno = pomArrayPracovni[i].JeSetrideno && puvKod.compareTo(pom.Klic)<0 && pom.TypKlice==0 && pom.Klic.indexOf("*")==-1 && pom.Klic.indexOf("~")==-1 && pom.Klic.indexOf("?")==-1;
            	puvKod=pom.Klic;
            }
		  }
		  pomArray = new PomArray[i+1];   //doresim vlastni cenove skupiny, aby nebyly o moc zbytecne dluhy
		  for (int u=0;u<=i;u++) {
			  pomArray[u] = pomArrayPracovni[u];
		  }
		  return null;
		} else {
			return null;
		}
	}
	
	/**
	 * Counts slots in sleva, including null ones left by a failed load.
	 */
	public int PocetSlev() {
		if (sleva==null) { 
			return 0;
		} else {
		    return sleva.length;
		} 
	}
	
	/**
	 * Case-sensitive linear search returning the first group with exactly this name, or -1.
	 */
	private int findGroupIndex(String cenovaSkupina) {
		if (pomArray!=null) {
			for (int i=0;i<pomArray.length;i++) {
				if (pomArray[i].CenSkupina.equals(cenovaSkupina)) {
		         	return i;
				}	
			}
		}
	  return -1;
	}  

    /**
     * Needed before a fresh calculation, because vypocitejIndCenu skips flagged records and never
     * clears the flags itself.
     */
    public void NulujAkce() {
        for (int i=0; i<sleva.length; i++) {
        	if (sleva[i] != null) {
        	    sleva[i].VAkci = false;
        	}	
        }
    } 
    
    /**
     * The end is stretched by one day less a millisecond, so when dateTo is the start of day D the
     * whole of D counts; both bounds are inclusive.
     */
    private static boolean isWithinDates(long today, long dateFrom, long dateTo) {
        dateTo = dateTo+86400000-1;	
        return (today >= dateFrom && today <= dateTo);
    }

    /**
     * Multiplies by 1 + rate/100, the rate read from parameter "DPH" plus the card's SazbaDPH, and
     * rounds to hundredths: 100 at rate 21 gives 121.00.
     */
    private double addVat(KartaClass Karta, double price) {
        return roundPrice(price * (1.0 + IniParamsForm.getParam("DPH" + String.valueOf(Karta.SazbaDPH), 0) / 100.0 ), 100L);
    }    
    
    private static double removeVat(KartaClass Karta, double price) {
        return price / (1.0 + IniParamsForm.getParam("DPH" + String.valueOf(Karta.SazbaDPH), 0) / 100.0);
    }        
    
    
    /**
     * Scales by pow, moves half a unit away from zero and truncates through an int cast: 1.25 with
     * pow 10 gives 12.5 + 0.5 → 13 → 1.3, and -1.25 gives -1.3. The small excess over 0.5 absorbs
     * binary error such as 12.4999999; the cast limits scaled values to the int range.
     */
    private static double roundHalfUp(double price, long pow) {
        if (price > 0)
            return (int)(price*pow+0.50000001)/(double)pow;
        return (int)(price*pow-0.50000001)/(double)pow;
    }   
     
    
    private double roundPrice(double price, long pow) {
        return roundHalfUp(price, pow);
    }    
    

    /**
     * Rounds away from zero to the next 1/pow step unless the scaled value lies within 0.01 of a
     * whole number, which rounds normally. With pow 10: 1.23 → 12.3, off by 0.3, so 12.8 → 13 →
     * 1.3; 1.2004 → 12.004 → 12 → 1.2.
     */
    private double roundAdjusted (double price, long pow) {
    	price *= pow;
    	if (price > 0) {
            double puvodni = price;
    		double priceRound;
    		priceRound = roundHalfUp(price, 1L);
    	    if (Math.abs(priceRound-puvodni)>0.01) {
    	        price+=0.5;		
    	    }	
    	} else {
    		double puvodni = price;
    		double priceRound;
    		priceRound = roundHalfUp(price, 1L);
    	    if (Math.abs(puvodni -priceRound)>0.01) {
    	        price-=0.5;		
    	    }	      		
    	} 
    	price = roundHalfUp(price, 1L)/(double)pow;
    	return price;
    }      
    
    
    /**
     * Returns the net price and leaves the gross in CenaSDPH. Types 1 to 4 and 10 round the net
     * (tenths, units, the same two steps via roundAdjusted, halves) and recompute the gross to
     * hundredths; 5 to 8, 11 and 12 round the gross and derive the net from it. Other types only
     * round the gross to hundredths.
     */
    private double applyRounding(double price, KartaClass Karta, byte roundingType) {
        double result = price;
        // Gross-rounding cases start from this unrounded value; net-rounding cases replace it
        // after the switch.
        CenaSDPH = result * (1.0 + IniParamsForm.getParam("DPH" + String.valueOf(Karta.SazbaDPH), 0) / 100.0 );  
        boolean addVat = true;
        
        switch (roundingType) {
         case 1: result = roundHalfUp(result, 10L); break;
         case 2: result = roundHalfUp(result, 1L); break;
         case 3: //na 0,10 se zaokrouhluje, jestliz po zaokrouhleni kolisa o vice nez 0,1 (0,01) tj. 1.50
      	     result = roundAdjusted(result, 10L); break;
         case 4:	//na 1 se zaokrouhluje, jestliz po zaokrouhleni kolisa o vice nez 1 (0,01) tj. 1.50
        	 result = roundAdjusted(result, 1L); break;
         case 5: 
        	 CenaSDPH = roundHalfUp(CenaSDPH, 10L); addVat = false; break;
         case 6: 
        	 CenaSDPH = roundHalfUp(CenaSDPH, 1L); 
        	 addVat = false; 
        	 break;     
         case 7:    
        	 CenaSDPH = roundAdjusted(CenaSDPH, 10L); 
        	 addVat = false; 
        	 break; 
         case 8: 
        	 CenaSDPH = roundAdjusted(CenaSDPH, 1L); 
        	 addVat = false; 
        	 break;
         case 10: 
        	 result = roundHalfUp(result, 2L); 
        	 break;
         case 11: 
        	 CenaSDPH = roundHalfUp(CenaSDPH, 2L); 
        	 addVat = false; 
        	 break;
         case 12: 
        	 // The 0.1 shift makes prices end in .90: 12.34 → 12.44, off a whole number by 0.44,
        	 // so 12.94 → 13 → 12.90.
        	 CenaSDPH = roundAdjusted(CenaSDPH+0.1, 1L)-0.1; 
        	 addVat = false; 
        	 break;
        }
        
        if (addVat) {
        	CenaSDPH = addVat(Karta, result);
        } else {
            result = removeVat(Karta, CenaSDPH);
        }
        
        return result;    
    }      
    
                
    /**
     * The fixed amount comes off first, then the percentage: base 200, SlevaKc 20, SlevaProc 10
     * gives 180 × 0.9 = 162 before rounding.
     */
    private double applyDiscount(double price, KartaClass Karta, Sleva sleva) {
        return applyRounding((price - sleva.SlevaKc) * ((100.0 - sleva.SlevaProc) / 100.0), Karta, sleva.TypZaokr);
    }        
    
    
    /**
     * TypSlevy picks the base: 0 takes SlevaKc as the net price and 14 as a gross price with VAT
     * removed, neither discounted; 1 discounts the passed price, the rest a card price, some first
     * raised by Rabat or SpRabat percent. An unlisted type returns cena unrounded and leaves
     * CenaSDPH untouched.
     */
    private double computeSalePrice(Sleva sleva, KartaClass Karta, double cena) {
        double vysledek = cena;
        //vysledek je cena bez dph (kdyz je vic tak i ze zaokrouhlenym), CenaSDPH je cena s dph
        switch (sleva.TypSlevy) {
         case 0: vysledek = applyRounding(sleva.SlevaKc, Karta, sleva.TypZaokr); break;
         case 1: vysledek = applyDiscount(cena, Karta, sleva); break;					                  
         case 2: vysledek = applyDiscount(Karta.NakupCena, Karta, sleva); break;
         case 3: vysledek = applyDiscount(Karta.Cena1, Karta, sleva); break;
         case 4: vysledek = applyDiscount(Karta.Cena2, Karta, sleva); break;
         case 5: vysledek = applyDiscount(Karta.Cena3, Karta, sleva); break;
         case 6: vysledek = applyDiscount(Karta.Cena4, Karta, sleva); break;
         case 7: vysledek = applyDiscount(Karta.Cena5, Karta, sleva); break;
         case 8: vysledek = applyDiscount(Karta.Cena6, Karta, sleva); break;
         case 17: vysledek = applyDiscount(Karta.Cena7, Karta, sleva); break;
         case 18: vysledek = applyDiscount(Karta.Cena8, Karta, sleva); break;
         case 19: vysledek = applyDiscount(Karta.Cena9, Karta, sleva); break;
         case 20: vysledek = applyDiscount(Karta.Cena10, Karta, sleva); break;
         case 21: vysledek = applyDiscount(Karta.Cena11, Karta, sleva); break;
         case 22: vysledek = applyDiscount(Karta.Cena12, Karta, sleva); break;
         case 23: vysledek = applyDiscount(Karta.Cena13, Karta, sleva); break;
         case 24: vysledek = applyDiscount(Karta.Cena14, Karta, sleva); break;
         case 25: vysledek = applyDiscount(Karta.Cena15, Karta, sleva); break;
         case 9: vysledek = applyDiscount(Karta.PevnaNC, Karta, sleva); break;
         case 10: vysledek = applyDiscount(Karta.PevnaNC * (1.0 + Karta.Rabat / 100.0), Karta, sleva); break;
         case 11: vysledek = applyDiscount(Karta.PrumerNC, Karta, sleva); break;
         case 12: vysledek = applyDiscount(Karta.PrumerNC * (1.0 + Karta.Rabat / 100.0), Karta, sleva); break;
         case 13: vysledek = applyDiscount(Karta.Cena1 * (1.0 + Karta.SpRabat / 100.0), Karta, sleva); break;
         case 14: vysledek = applyRounding(removeVat(Karta, sleva.SlevaKc), Karta, sleva.TypZaokr); break;
         case 15: vysledek = applyDiscount(cena * (1.0 + Karta.SpRabat / 100.0), Karta, sleva); break;
         case 16: vysledek = applyDiscount(Karta.SpRabat, Karta, sleva); break;
         } 
        return vysledek;  
    }     
    
    
	/**
	 * Returns a non-negative price when a record applies; for a positive input price a non-match
	 * returns it negated. Records flagged by earlier calls are skipped, so NulujAkce must run
	 * before a fresh calculation.
	 */
	public double vypocitejIndCenu(KartaClass Karta, String CenSkupina, String KodKarty, int CisloZasoby, int PoctDistribLoc,  double cena, Form form)  //zkontroluje, jestli neexistuje nejaka cenova skupina a vraci cenu (bud snizenou nebo akci)
	{
		//vypocita jen slevy nebo akce - vyp.na min.prodejni cena neni
		double IndCena = cena;
		int indexCenSkup, aktIndex, dolniMez;
	    volajiciForm = form;
		matched = false;
		discountApplied = false;
		// The group name must match exactly here, while records are compared below after trim and
		// ignoring case.
		indexCenSkup = findGroupIndex(CenSkupina);
		if (indexCenSkup<0) { 
			return -IndCena; 
		}  //kdyz skupinu nenasel, vraci cenu s opacnym znamenkem
		
		// The price stays negative until a record matches, so its sign carries the no-match result
		// out of recursive calls.
		if (IndCena>0) {
			IndCena = -IndCena;
		}
		String prvniKey = CenSkupina.trim();
		boolean jeSetridenePodleKlice = pomArray[indexCenSkup].JeSetrideno;
		//aktIndex je aktualni index, dolniMez dolni a horniMez horni mez hledani (za poslednim zaznamem)
		aktIndex = pomArray[indexCenSkup].Od;
		dolniMez =  pomArray[indexCenSkup].Od;
		// horniMez is exclusive: Od 10, Do 19 gives bounds 10 and 20 and a first probe at 10 +
		// 10/2 = 15.
		int horniMez =  pomArray[indexCenSkup].Do + 1; 
		if (jeSetridenePodleKlice) {
			aktIndex = pomArray[indexCenSkup].Od + (pomArray[indexCenSkup].Do+1-pomArray[indexCenSkup].Od)/2;	
		}
		if (aktIndex<=pomArray[indexCenSkup].Do) {
		Sleva pom;
		boolean dalsi;
		do {
		    pom = sleva[aktIndex];
		    // Skipping flagged records also keeps a chain of type-6 links from revisiting a
		    // record.
		    dalsi = prvniKey.equalsIgnoreCase(pom.CenSkupina) && pom.VAkci==false;
			matched = false;
			if (dalsi)
			{
				// Type 6 links to the price group named by Klic; sorted groups never contain it,
				// since a non-zero key type clears JeSetrideno.
				if (pom.TypKlice==6) {
					// Flagged before recursing, so the nested search cannot return to this record.
					sleva[aktIndex].VAkci = true;
	                // Here dates are checked only when bit 8192 is set, the reverse of the test
	                // used for the other key types.
	                if ((pom.Prepinace&8192)!=0) {
	                	matched = isWithinDates(System.currentTimeMillis(), sleva[aktIndex].DatumOd, sleva[aktIndex].DatumDo);
	                } else {
	                	matched = true;
	                }
					if (matched) {
		                // With bit 8192 clear the dates are still checked here, so an out-of-date
		                // link leaves the price negative and fails the sign test below.
		                if (isWithinDates(System.currentTimeMillis(), sleva[aktIndex].DatumOd, sleva[aktIndex].DatumDo)) {  
		                	if (sleva[aktIndex].TypKlice!=0) {
							    IndCena = Math.abs(IndCena);
							    // The nested call gets a positive price and returns it negative
							    // when nothing in the linked group applies; it also resets matched
							    // and discountApplied.
							    IndCena = vypocitejIndCenu (Karta, pom.Klic, Karta.Kod, CisloZasoby,  PoctDistribLoc, IndCena, form); 
		                	}
		                }  //zaporna cena znamena, ze akce nic nenasla
		                matched = !(IndCena<0);
					}	
					if (matched) {
								IndCena = Math.abs(IndCena); 
								return IndCena;  //beru to akcni cenu  
					}
				} else {
					// klic
					matched = criterionMatches(Karta, pom); 
					if ((pom.Prepinace&8192)==0 && matched) {
						matched = isWithinDates(System.currentTimeMillis(), pom.DatumOd, pom.DatumDo);
					}
					
					//typ karty
					if (matched) {  
					    // Card types 3 and 4 need bit 2048, type 5 needs bit 1 of Prepinace2
					    // clear, other card types pass.
					    if (Karta.TypKarty ==3 || Karta.TypKarty ==4) {
					    	matched = (pom.Prepinace&2048)!=0;  // true, jestli se uplatni karta s clenstvi   
					    }
					    if (matched && Karta.TypKarty ==5) {
						    matched = (pom.Prepinace2&1)==0;  // true, jestli se uplatni karta s obj.cislem#	
					    }
					}
					
					if (matched) {
                        //cislo zasoby
						if ((pom.Prepinace&4096)!=0) {
							if (CisloZasoby==0) {
							   matched = false;
							} else {
							   // With TypDo 0 the stock number must equal TypOd; otherwise it must
							   // lie in TypOd..TypDo, e.g. 5 in 3..7.
							   matched = (CisloZasoby==pom.TypOd && pom.TypDo==0) || (CisloZasoby>=pom.TypOd && CisloZasoby<=pom.TypDo);  
							}
						}	
					}
						
					if (matched) {
						if ((pom.Prepinace&1)!=0) {
							// IndCena is negative here, so its magnitude is compared with
							// OdCastky.
							matched = Math.abs(IndCena)>=pom.OdCastky;   
						}
					}		
						
					if (matched && PoctDistribLoc != 0) {  //kdyz 0 tak jen nehlidam
							// Each listed value tests its own bit, which must be clear; any other
							// non-zero value, such as 1 or 9, tests bit 2.
							switch (PoctDistribLoc) {
							  case 2: matched = (pom.Prepinace&4)==0; break;
							  case 3: matched = (pom.Prepinace&8)==0; break;
							  case 4: matched = (pom.Prepinace&16)==0; break;
							  case 5: matched = (pom.Prepinace&32)==0; break;
							  case 6: matched = (pom.Prepinace&64)==0; break;
							  case 7: matched = (pom.Prepinace&128)==0; break;
							  case 8: matched = (pom.Prepinace&1024)==0; break;
							  case 10: matched = (pom.Prepinace&16384)==0; break;
							  case 11: matched = (pom.Prepinace&32768)==0; break;
							  case 12: matched = (pom.Prepinace&65536)==0; break;
							  case 13: matched = (pom.Prepinace&131072)==0; break;
							  case 14: matched = (pom.Prepinace&262144)==0; break;
							  case 15: matched = (pom.Prepinace&524288)==0; break;
							  case 16: matched = (pom.Prepinace&1048576)==0; break;
							  case 17: matched = (pom.Prepinace&2097152)==0; break;
							  case 18: matched = (pom.Prepinace&4194304)==0; break;
							  default: matched = (pom.Prepinace&2)==0; break;
							}
					   }	
                       if (matched) {
                    	   // The record is flagged before pricing, and the result is made
                    	   // non-negative whatever computeSalePrice returned.
                    	   sleva[aktIndex].VAkci = true;
                    	   IndCena = Math.abs(IndCena);
                    	   double cenaVysl = computeSalePrice (pom, Karta, IndCena);  // cena bez dph
                    	   discountApplied = true;
                    	   return Math.abs(cenaVysl);
                       }
		    	 }
			}
			  //kdyz je setrideno a jeste nejsem posledni ani prvni, tak se prohledava na rozpul. jinak normal

			if (jeSetridenePodleKlice) {
				// Stops once any two of the lower bound, upper bound and current index coincide;
				// the upper bound lies past the last record, so the last record is probed too.
				if (dolniMez != horniMez && dolniMez != aktIndex && horniMez != aktIndex) {
					//continue pokracuje jen kdyz aktualni zaznam patril do skupiny
					if (Karta.Kod.equals(pom.Klic)) {
						// Collapsing both bounds makes the loop either end or re-read this record
						// once and then stop.
						dolniMez = aktIndex;
						horniMez = aktIndex;
						continue;
					}
					// Keys ascend by String.compareTo, so a smaller card code keeps the lower
					// half.
					if (Karta.Kod.compareTo(pom.Klic)<0) {
					     //k cele dolni pulce
					     horniMez = aktIndex;
					} else {
					     dolniMez = aktIndex;
					}  
					aktIndex = (horniMez+dolniMez)/2;
					// continue jumps to the while test, so a probed record already flagged VAkci
					// also ends the bisection.
					continue;  //a prohledavam dal
				}
				// Two of the three indices coincide, ending the search.
				dalsi = false;
			} else {
				// The linear scan returns on the first matching record in index order.
				aktIndex++;
				dalsi = aktIndex <= pomArray[indexCenSkup].Do;
			}
		}
		while (dalsi);
		}
		// Still negative when nothing matched.
		return IndCena; 
	}	
	
	
    /**
     * A key ending in ~ or * matches any code starting with the rest of the key, e.g. AB* matches
     * AB12; otherwise codes must be equal, and ? has no special meaning here.
     */
    private static boolean keyMatches(Sleva pom, String kod) {
        if (pom.Klic.length()>0 && (pom.Klic.endsWith("~") || pom.Klic.endsWith("*") )) {
           	   return kod.startsWith(pom.Klic.substring(0, pom.Klic.length()-1));
           } else {
           	   return kod.equals(pom.Klic);
        }
    }
    
    
    /**
     * Key types 0 to 5 each compare Klic with one card field, only type 0 allowing a wildcard
     * suffix; any other type, 6 included, never matches.
     */
    private boolean criterionMatches(KartaClass Karta, Sleva pom) {
    	boolean matched = false;
		switch (pom.TypKlice) {
		case 0:  matched = keyMatches(pom, Karta.Kod); break;
		case 1:  matched = pom.Klic.equals(Karta.Skupina); break;
		case 2:  matched = pom.Klic.equals(Karta.Zarazeni); break;
		case 3:  matched = pom.Klic.equals(Karta.Skupina2); break;
		case 4:  matched = pom.Klic.equals(Karta.Dodavatel); break;
		case 5:  matched = pom.Klic.equals(Karta.Vyrobce); break;
		}
    	return matched;
    }    
}
