/*
 * Builds a fixed-width text route settlement report for a list of route control IDs and writes it
 * to a temporary file in the plant's print jobs folder. It then renames the file, flags the route
 * controls as printed and sends the file to the printing engine. printRouteSettlement drives
 * everything: for each route control it builds header and footer line templates in alHeader and
 * alFooter, then writes the header and two lines per invoice. After every DATALINES invoices it
 * closes the page with writeFooter and opens a new one with writeHeader. Every line goes through
 * writeline, which counts linesWritten so the last page can be padded to REPORTLINES, while fill
 * and fmtNo align values to the widths in col.
 */
package obvatia.bl.billing;

import obvatia.bl.MethodObject;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDAddress;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.plant.IPDDepot;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSFileUtils;
import obvatia.util.ABSFolders;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import obvatia.util.SelectionCriteria;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each injection a new instance, which matters because page counters, line
 * buffers and loaded objects live in instance fields.
 */
@Service
@Scope("prototype")
public class RouteSettlementReportGenerator implements MethodObject{
	 // special characters 
    private static final String SP = " ";  // SPACE-Linear Element  
    /**
     * Lines end with carriage return plus line feed regardless of platform.
     */
    public String NEWLINE = "\r\n"; 	  //New-Line
    private static final String BLANK = " "; // SPACE-Linear Element  
	
	private ProxyCallbackProgressListenerWithLogger proxyPL;

    public static final int LEFT = 1;
    public static final int RIGHT = 2;
    public static final int CENTER = 3;
	
    //Report Settings   	
 	public int HEADEREMPTYLINES=6;   //Number of empty lines at the top of the header.
 	public int FOOTEREMPTYLINES=2;   //Number of empty lines at the end of the footer. 	
 	/**
 	 * 88 equals the 11 header lines, plus 24 invoices of two lines each, plus the 29 footer lines,
 	 * so a page broken after DATALINES invoices is exactly full.
 	 */
 	public int REPORTLINES=88;         //Number of lines per page including Headers and Footers.
 	/**
 	 * Invoices per page; each takes one data line and one blank line.
 	 */
 	public int DATALINES=24;
    //Number of empty line pairs at the top of the footer.
 	public int REPORTDETAILEMPTYLINES=2; 

	/**
	 * Column widths in characters; positions are sums of the leading widths, e.g. the first 17 sum
	 * to 90, where the 9-character COD field (col[17]+col[18]) begins, and the first 22 sum to
	 * 120, where today's date is printed.
	 */
	public int[] col= {7,7,7,7,7,2,5,1,2,9,4,4,4,1,16,1,6,2,7,7,7,7,6,6};	
	private Session session = AppServer.getCurrentSession();

	//Report file structure: 
	//HEADER DETAIL FOOTER 
	//HEADER DETAIL FOOTER 
	//etc
	
	ArrayList alHeader= new ArrayList();
	/**
	 * Header and footer templates are rebuilt for each route control and replayed on every page of
	 * that route control's report.
	 */
	ArrayList alFooter= new ArrayList();
	/**
	 * Prior cash delay per invoice, filled in the same order as the invoice list so the detail
	 * loop can read it by row index.
	 */
	ArrayList alPriorCashDelays = new ArrayList();
	/**
	 * Never reset in this class, so the page position is taken modulo REPORTLINES, which holds
	 * only while every page is exactly REPORTLINES lines long.
	 */
	int linesWritten=0;      //total lines written to the file  	
	int linesReportFooter=0; //number of footer lines  
	/**
	 * Incremented by writeHeader and not reset in printRouteSettlement, so numbering continues
	 * across the route controls of one call.
	 */
	int pageNumber=0;      //Current pageNumber
	/**
	 * fmt rounds to whole numbers and fmt2 keeps two decimals; both are configured at the start of
	 * printRouteSettlement.
	 */
	NumberFormat fmt = NumberFormat.getInstance();
	NumberFormat fmt2 = NumberFormat.getInstance();
	
	//dal pojos
	IPDRouteControl pdRouteControl;
	IPDInvoiceHeader pdInvoiceHeader;
	IPDInvoiceLine pdInvoiceLine;
	IPDAddress pdAddress;
	IPDPlant pdPlant;
	IPDDepot pdDepot;
	IPDRouteStop pdRouteStop;
	IPDStop pdStop;
	
	String fileName = "ROUTESETTLEMENT";
	long reportsPrinted = 0;
	String workstationCode;
	
	/**
	 * routeControlIDList must hold Long values; pl may be null, in which case no progress is
	 * reported, and sortAscOnRouteStop sets the route stop direction of the invoice order.
	 */
	public void printRouteSettlement(CallbackObject pl, ArrayList routeControlIDList, boolean sortAscOnRouteStop, String dialogCode) throws ServerArchipelException {				
	
		fmt.setMinimumFractionDigits(0);
		fmt.setMaximumFractionDigits(0);

		fmt2.setMinimumFractionDigits(2);
		fmt2.setMaximumFractionDigits(2);
		
		workstationCode = null;
	    if (session.getWorkstation() == null) {
	        workstationCode = "localhost";
	    } else {
	        workstationCode = session.getWorkstation().getCode();
	    }
	    //refresh fileName so that we always have a new name
	    fileName = ABSFileUtils.getReportFileNameTemp(fileName, workstationCode);
	    reportsPrinted = 0;
		
		int chset=0;
		try {
			// Any failure falls back to setting value 0, so the report still gets a charset.
			chset = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "EXPORTCHARSET");	 
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex,"Error getting system setting EXPORTCHARSET");
			chset = 0;
		}
		
		String charsetName= ABSStringUtils.getCharsetForSystemSetting(chset);

		if( pl != null) {
			proxyPL = new ProxyCallbackProgressListenerWithLogger(pl,dialogCode,fileName,session,true);
		}
		else {
			proxyPL = null;
		}					    

		if( proxyPL != null) {
			proxyPL.startProcess();
		}				
		Charset asciiCharset = Charset.forName(charsetName);
		
		
		// Sorts the caller's list in place, so reports come out in ascending route control ID
		// order.
		Collections.sort(routeControlIDList);
		File dir = new File(ABSFolders.getInstance().getPrintJobsFolder(session.getCurrentBusinessUnit().getPlant().getCode()));
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		Calendar cal = ABSCalendar.getInstance();  	
		java.sql.Date today = new java.sql.Date(cal.getTime().getTime());
		String line="";
		String val="";
		
		if(proxyPL != null) {
			proxyPL.setNoOfUnitsBar(routeControlIDList.size());
		}

		// Only route controls not yet flagged are collected, so the update after writing touches
		// just those.
		ArrayList routeControlsNotPrintedYet = new ArrayList();
		
		try{
			File file = new File(dir, fileName);
			// false truncates any existing file with the same name.
			fos = new FileOutputStream(file.getAbsolutePath(),false);
			osw = new OutputStreamWriter(fos,asciiCharset);

			long routeControlID=-1;
			
			int cou=0;
		for(int reportNo=0;reportNo<routeControlIDList.size();reportNo++) {		
			routeControlID = (Long)routeControlIDList.get(reportNo);
			RouteControl rc = new RouteControl(routeControlID);
			
			try {
				 // A missing route control is logged and rethrown; the outer catch then reports it
				 // and abandons the file, so no route control is flagged and nothing is printed.
				 pdRouteControl.load(rc); //throws dal exception
			}catch (NoDataFoundException e) {
				ExceptionHandlerServer.addToLogOnly("RouteControl "+ " " + routeControlID + " Not Found");
				throw e;
			}

			if(!rc.isRouteSettlementPrinted()) {
				routeControlsNotPrintedYet.add(rc);
			}
			
			cou++;

			if( proxyPL != null) {
				proxyPL.setMessage("Printing Route "+
						ABSStringUtils.LeftPad(String.valueOf(rc.getRoute().getRouteNumber()), 9,' ')+", "+rc.getDrivingDate());
			}				
            boolean hasDepotCode = false;
			
			pdPlant.loadInfo(rc.getPlant());
			if(rc.getRoute().getDepot() != null) {
				pdDepot.loadInfo(rc.getRoute().getDepot());
				hasDepotCode = true;
			}
			
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("routeControl", SelectionCriteria.EQUAL, routeControlID, SelectionCriteria.AND);

			// Invoices are ordered by route stop, in the direction given by
			// sortAscOnRouteStop, and then by delivery customer number.
			ArrayList lines = pdInvoiceHeader.getCollectionByRouteControlNotNull(sc, "routeStop", sortAscOnRouteStop, "deltocustomernumber", true, true);
			
			alHeader.clear();
			//TO DO -Company Name and Address MOVE to System Settings
			//move out of the loop 
			
			//HEADER
			//Header Empty Lines
			for(int i=0;i<HEADEREMPTYLINES;i++) {
				alHeader.add("");
			}

			//driving date, plant, depot and route number
		    line= ABSStringUtils.LeftPad(getDateFormatted2(rc.getDrivingDate()),8,' ')+fill(1)+fill(rc.getPlant().getCode(),3,1)+fill(1)+(hasDepotCode ? fill(rc.getRoute().getDepot().getCode(),3,1):fill(3))+
					fill(1)+fill(""+rc.getRoute().getRouteNumber(),4,2);
		    			
		   //Plant Name and today's date on the same line
			int colDiff= - line.length();	
		    int j=0;
			// A result below zero makes fill return an empty string, so an overlong prefix just
			// pushes later text right.
			for(j=0;j<6;j++) colDiff+=col[j];
			colDiff--;
			line=line+ fill(colDiff)+rc.getPlant().getName();
			colDiff= - line.length();
			// Pads up to column 120, the sum of the first 22 widths; a long plant name shortens or
			// removes this gap.
			for(j=0;j<22;j++) colDiff+=col[j];
			line=line+ fill(colDiff)+getDateFormatted(today);
			alHeader.add(line);
			
			// Both branches add two lines, keeping the header at 11 lines for the page arithmetic.
			if(rc.getPlant().getAddress() != null) {
				//plant address lines
				line="";
				colDiff=-1;
			    for(j=0;j<6;j++) colDiff+=col[j];
				//Address
				pdAddress.loadInfo(rc.getPlant().getAddress());
				line=line+ fill(colDiff);

				String s = rc.getPlant().getAddress().getStreet();
				if(s == null) {
					s = "";
				}
				
				line=line+s+SP; 

				
				s = rc.getPlant().getAddress().getStreet2();
				if(s == null) {
					s = "";
				}
				
				line=line+s;

				alHeader.add(line);
				
				line = "";
				
				line = line+ fill(colDiff) + rc.getPlant().getAddress().getCity()+SP;

				s = rc.getPlant().getAddress().getState();
				if(s == null) {
					s = "";
				}
				
				line=line+ s;

				line=line+ SP + (rc.getPlant().getAddress().getZipCode() != null ? rc.getPlant().getAddress().getZipCode():"");

				alHeader.add(line);
							
			}
			else {
				alHeader.add("");
				alHeader.add("");			
			}
			
			//blank lines below the header
			alHeader.add("");
			alHeader.add("");
			
			//HEADER
			writeHeader(osw);                                                
			
			
			//FOOTER
			alFooter.clear();

			//Footer Documents
			for(int i=0;i<REPORTDETAILEMPTYLINES;i++) {
				 // Five blank lines with the defaults, which puts the first totals line at footer
				 // row 6, the row writeFooter masks.
				 alFooter.add("");
				 alFooter.add("");
				 }
			alFooter.add("");
			    
			    line="";
				
			// Amounts are multiplied by 100 and printed without decimals, e.g. 12.34 becomes 1234;
			// this one prints even when zero, while the next three stay blank when zero or when
			// settlement status is not 3.
			line=line+ABSStringUtils.LeftPad(fmtNo(rc.getTotalChargePreBilled()*100,false),col[0],' ');
			
			if(rc.getSettlementstatus()!=3)
				val="";
			else {
				val=fmtNo(rc.getTotalChargeMinusAdj()*100,true);}
			line=line+ABSStringUtils.LeftPad(val,col[1],' ');
			
			if(rc.getSettlementstatus()!=3)
				val="";
			else {
				val=fmtNo(rc.getTotalChargePlusAdj()*100,true);}
			line=line+ABSStringUtils.LeftPad(val,col[2],' ');
 
			if(rc.getSettlementstatus()!=3)
				val="";
			else {
				val=fmtNo(rc.getTotalChargeUndelivered()*100,true);
			}

			line=line+ABSStringUtils.LeftPad(val,col[3],' ');

			StringBuilder sb = new StringBuilder(line);
			for(j=4;j<11;j++) {
				sb.append(fill(col[j]));
			}
			line = sb.toString();
			
			// -1 means no minutes found yet, so a route without any known stop times prints blank
			// instead of 0.
			int totServMin=-1;
			int totTravMin=-1;
			int servMin;
			int travMin;
			
			InvoiceHeader ih = null;

			alPriorCashDelays.clear();
			double totalCashPriorDelay = 0;
			double priorCashDelay = 0;
			for(int row=0;row<lines.size();row++) {
				
				ih = (InvoiceHeader)lines.get(row);
				//we need to get the Delayed amounts for each invoice
				sc.resetConditions();
				sc.addCondition("invoiceHeader", SelectionCriteria.EQUAL, ih.getID(), SelectionCriteria.AND);
				sc.addCondition("extend", SelectionCriteria.EQUAL, "N", SelectionCriteria.AND);
				sc.addCondition("invoiceLineType_id", SelectionCriteria.EQUAL, 14, SelectionCriteria.AND);
				
				// The per-invoice sum is kept for its detail row and also added to the total
				// printed in the last footer column.
				priorCashDelay = pdInvoiceLine.getSumOfInvoiceLineAmounts(sc);
				
				alPriorCashDelays.add(priorCashDelay);
				
				totalCashPriorDelay += priorCashDelay;
				
				servMin = -1;
				travMin = -1;
				
				if(ih != null) {
					if(ih.getStop() != null) {
						pdStop.loadInfo(ih.getStop());
						if(ih.getStop().getRouteStop() != null) {
							pdRouteStop.loadInfo(ih.getStop().getRouteStop());
							servMin = ih.getStop().getRouteStop().getServiceMinutes();
							travMin = ih.getStop().getRouteStop().getTravelMinutes();
						}
					}
				}
				
				if(servMin != -1) {
					// Only known values accumulate, e.g. stops with 10, unknown and 5 service
					// minutes give 15.
					totServMin = servMin + (totServMin == -1 ? 0 : totServMin);
				}
				if(travMin != -1) {
					totTravMin = travMin + (totTravMin == -1 ? 0 : totTravMin);
				}
				
			}

			if(totTravMin == -1) {
				val = "";
			}
			else {
				val=fmtNo(totTravMin,false);
			}
			// Travel is one character narrower than col[11]; the extra space added to col[13]
			// below restores alignment.
			line=line+fill(val,col[11]-1,LEFT);

			if(totServMin == -1) {
				val = "";
			}
			else {
				val=fmtNo(totServMin,false);
			}
			line=line+fill(val,col[12],LEFT);

			// After the columns up to col[16] the line is 90 characters, so the COD prebilled
			// total fills characters 90 to 98.
			line=line+fill(col[13]+1)+
			fill(col[14])+fill(col[15])+fill(col[16])+
			ABSStringUtils.LeftPad(fmtNo(rc.getTotalCodPreBilled()*100,false),col[17]+col[18],' ')+
			fill(col[19])+fill(col[20])+
			fill(col[21])+fill(col[22])+
			ABSStringUtils.LeftPad(fmtNo(totalCashPriorDelay*100,false),col[23],' ');
			
			alFooter.add(line);
			
			alFooter.add("");
			
			line="";
			// Each of these totals lines is indented by the first 17 widths, 90 characters, so its
			// amount sits in the COD field.
			for(j=0;j<17;j++) line=line+fill(col[j]);
			if(rc.getSettlementstatus()!=3)
				val="";
			else {
				val=fmtNo(rc.getTotalCodMinusAdj()*100,true);}
			line=line+ABSStringUtils.LeftPad(val,col[17]+col[18],' ');
			
			alFooter.add(line);
			
			alFooter.add("");
			
			line="";
			for(j=0;j<2;j++) line=line+fill(col[j]);
			if(rc.getSettlementstatus()!=3)
				val="";
			else {
				// Unlike the other totals this is not scaled by 100 and keeps two decimals, e.g.
				// 12.5 prints as 12.50, in the 13 characters starting at column 14 that
				// writeFooter masks on non-final pages.
				val=fmtNo2(rc.getTotalChargePayThisAmnt(),true);}
			line=line+ABSStringUtils.LeftPad(val,col[2]+col[3]-1,' ')+SP;
			for(j=4;j<17;j++) line=line+fill(col[j]);
			if(rc.getSettlementstatus()!=3)
				val="";
			else {
				val=fmtNo(rc.getTotalCodPlusAdj()*100,true);}
			line=line+ABSStringUtils.LeftPad(val,col[17]+col[18],' ');
			alFooter.add(line);
			
			alFooter.add("");
			
			line="";
			for(j=0;j<17;j++) line=line+fill(col[j]);
			if(rc.getSettlementstatus()!=3)
				val="";
			else {
				val=fmtNo(rc.getTotalCodUndelivered()*100,true);}
			line=line+ABSStringUtils.LeftPad(val,col[17]+col[18],' ');

			alFooter.add(line);
			
			alFooter.add("");
			
			line="";
			for(j=0;j<17;j++) line=line+fill(col[j]);
			if(rc.getSettlementstatus()!=3)
				val="";
			else {
				val=fmtNo(rc.getTotalCodPayThisAmnt()*100,true);}
			line=line+ABSStringUtils.LeftPad(val,col[17]+col[18],' ');
			if(rc.getSettlementstatus()!=3)
				val="";
			else {
				val=fmtNo2(rc.getTotalChargePayThisAmnt()+rc.getTotalCodPayThisAmnt(),true);}
			// Sum of the charge and COD pay-this amounts, two decimals, right-aligned in 12
			// characters after the COD field.
			line=line+fill(val,12,LEFT);
			alFooter.add(line);
			
			alFooter.add("");
			
			line="";
			for(j=0;j<17;j++) line=line+fill(col[j]);
			if(rc.getSettlementstatus()!=3)
				val="";
			else {
				val=fmtNo(rc.getTotalCodDelayed()*100,true);}
			line=line+ABSStringUtils.LeftPad(val,col[17]+col[18],' ');
			alFooter.add(line);
			
			alFooter.add("");
			
			line="";
			for(j=0;j<17;j++) line=line+fill(col[j]);
			if(rc.getSettlementstatus()!=3)
				val="";
			else {
				val= fmtNo(rc.getTotalCashCollected()*100,true);}
			line=line+ABSStringUtils.LeftPad(val,col[17]+col[18],' ');
			alFooter.add(line);
			
			alFooter.add("");
			
			line="";
			for(j=0;j<17;j++) line=line+fill(col[j]);
			if(rc.getSettlementstatus()!=3)
				val="";
			else {
				val=fmtNo(rc.getVoucherAmount()*100,true);}
			line=line+ABSStringUtils.LeftPad(val,col[17]+col[18],' ');
			alFooter.add(line);
			
			alFooter.add("");
			
			line="";
			for(j=0;j<17;j++) line=line+fill(col[j]);
			if(rc.getSettlementstatus()!=3)
				val="";
			else {
				val=fmtNo(rc.getOverageAmount()*100,true);}
			line=line+ABSStringUtils.LeftPad(val,col[17]+col[18],' ');
			alFooter.add(line);
			
			alFooter.add("");
			
			line="";
			for(j=0;j<17;j++) line=line+fill(col[j]);
			if(rc.getSettlementstatus()!=3)
				val="";
			else {
				val=fmtNo(rc.getTotalChargeCollections()*100,true);}
			line=line+ABSStringUtils.LeftPad(val,col[17]+col[18],' ');
			alFooter.add(line);
			
			alFooter.add("");
			
			alFooter.add("");
			
			line="";
			for(j=0;j<17;j++) line=line+fill(col[j]);
			if(rc.getSettlementstatus()!=3)
				val="";
			else {
				// Collections plus overage plus cash collected minus voucher amount, scaled by
				// 100.
				val= fmtNo((rc.getTotalChargeCollections()+rc.getOverageAmount()+rc.getTotalCashCollected()-rc.getVoucherAmount())*100,true);}
			
			line=line+ABSStringUtils.LeftPad(val,col[17]+col[18],' ');
			alFooter.add(line);
			
			//Footer Empty Lines
			for(j=0;j<FOOTEREMPTYLINES;j++) {
				alFooter.add("");
			}
			// 29 lines with the defaults; used below to size the padding on the last page.
			linesReportFooter = alFooter.size();
			
			
			//LINES DETAIL
			for(int row=0;lines == null || row <lines.size();row++) {
					
					// Integer division makes this a multiple-of-DATALINES test: row 24 gives
					// 24/24*24 = 24, row 25 gives 24, so only rows 24, 48 and so on start a new
					// page.
					if(row>0 && row/DATALINES*DATALINES == row) { //every DATALINES rows close the page and start a new one
						writeFooter(osw,false);
						writeHeader(osw);
					}
					
					ih=null;
					if(line!=null) {
						ih = (InvoiceHeader)lines.get(row);
					}

					if(ih != null) {
						line="";

						int colno=0;
						
						//1 Prebilled amount
						if(ih.getRealCollectionType() == 1)
							val="";
						else
							val=fmtNo(ih.getPreBilledAmount()*100);
						// Invoices whose collection type is not 1 fill columns 1 to 5, type 1
						// invoices fill columns 18 to 22; the one-argument fmtNo leaves zero
						// amounts blank.
						line=line+ABSStringUtils.LeftPad(val,col[colno++],' ');
						
						//2 Adjusted prebilled-
						if(ih.getRealCollectionType() == 1 || rc.getSettlementstatus()!=3)
							val="";
						else
							val= fmtNo(ih.getTotalMinusAdjustment()*100);
						line=line+ABSStringUtils.LeftPad(val,col[colno++],' ');

						//3 Adjusted prebilled+
						if(ih.getRealCollectionType() == 1 || rc.getSettlementstatus()!=3)
							val="";
						else
							val=fmtNo(ih.getTotalPlusAdjustment()*100);
						line=line+ ABSStringUtils.LeftPad(val,col[colno++],' ');

						//4 Not delivered
						if(ih.getAdjustmentReason() == null || ih.getRealCollectionType() == 1 || rc.getSettlementstatus()!=3)
							val="";
						else
							val=fmtNo(ih.getPreBilledAmount()*100);
						line=line+ ABSStringUtils.LeftPad(val,col[colno++],' ');

						//5 Pay
						if(ih.getRealCollectionType() == 1 || rc.getSettlementstatus()!=3)
							val="";
						else
							val=fmtNo(ih.getCashCollected()*100);
						line=line+ ABSStringUtils.LeftPad(val,col[colno++],' ');

						//6 null
						line=line+ fill(col[colno++]);

						//7 null
						line=line+ fill(col[colno++]);

						//8 null
						line=line+ fill(col[colno++]);

						//9 null
						line=line+ fill(col[colno++]);

						//10 Customer Number
						if(ih.getCustomer() == null) {
							val = "";
						}
						else {							
							val=fmtNo(ih.getCustomer().getNumber(),false);
						}						
						line=line+ fill(val,col[colno++],LEFT);

						//11 Stop Number
						line=line+ fill(fmtNo(ih.getRouteStop().getStopNumber(),false),col[colno++],CENTER);

						//12 Travel and service time
						servMin = -1;
						travMin = -1;						
						// Same stop lookup as the totals loop, repeated so each row shows its own
						// minutes.
						if(ih.getStop() != null) {
							pdStop.loadInfo(ih.getStop());
							if(ih.getStop().getRouteStop() != null) {
								pdRouteStop.loadInfo(ih.getStop().getRouteStop());
								servMin = ih.getStop().getRouteStop().getServiceMinutes();
								travMin = ih.getStop().getRouteStop().getTravelMinutes();
							}
						}
						
						if(travMin == -1) {
							val = "";
						}
						else {
							val=fmtNo(travMin,false);
						}
						// Widths mirror the footer totals, so per-stop and total minutes line up.
						line=line+fill(val,col[colno++]-1,LEFT);

						if(servMin == -1) {
							val = "";
						}
						else {
							val=fmtNo(servMin,false);
						}
						line=line+fill(val,col[colno++],LEFT);

						//13 null
						line=line+ fill(col[colno++]+1);

						//14 Customer Name
						if(ih.getCustomer() == null) {
							val = "";	
						}
						else {
							val = ih.getCustomer().getLegalName();
						}
						line=line+ fill(val,col[colno++],RIGHT);

						//15 null
						line=line+ fill(col[colno++]);

						//16 Invoice Number
						NumberFormat nf0 = NumberFormat.getIntegerInstance();
						nf0.setGroupingUsed(false);
						String hlp  =nf0.format(ih.getInvoiceNumber());
						// Keeps only the last six digits, e.g. invoice 1234567 prints as 234567;
						// grouping is off so no separators are counted.
						if(hlp.length()>6) hlp=hlp.substring(hlp.length()-6,hlp.length());
						line=line+this.fill(hlp,col[colno++],LEFT);
						
						//17 null
						line=line+ fill(col[colno++]);
						
						//18 COD Amount
						if(ih.getRealCollectionType() != 1)
							val="";
						else
							val=fmtNo(ih.getPreBilledAmount()*100);
						line=line+ABSStringUtils.LeftPad(val,col[colno++],' ');

						//19 Delayed/Delayed
						if(ih.getRealCollectionType() == 1 && rc.getSettlementstatus()==3)
							val=fmtNo(ih.getTotalMinusAdjustment()*100);
						else
							val="";
						line=line+ABSStringUtils.LeftPad(val,col[colno++],' ');

						//20 Over/(Under)
						if(ih.getRealCollectionType() == 1 && rc.getSettlementstatus()==3)
							val=fmtNo(ih.getTotalPlusAdjustment()*100);
						else
							val="";
						line=line+ABSStringUtils.LeftPad(val,col[colno++],' ');

						//21 Void 
						if(ih.getAdjustmentReason() == null || ih.getRealCollectionType() != 1 || rc.getSettlementstatus()!=3)
							val="";
						else
							val=fmtNo(ih.getPreBilledAmount()*100);
						line=line+ ABSStringUtils.LeftPad(val,col[colno++],' ');

						//22 Pay - amount that was paid
						if(ih.getRealCollectionType() == 1 && rc.getSettlementstatus()==3)
							val=fmtNo((ih.getPayThisAmount() - ih.getCashCollected())*100);
						else
							val="";
						// Prints pay-this amount minus cash collected, scaled by 100.
						line=line+ ABSStringUtils.LeftPad(val,col[colno++],' ');
						
						//23 Prior Delay - stored in the alPriorCashDelays ArrayList
						priorCashDelay = (Double) alPriorCashDelays.get(row);
						
						val=fmtNo(priorCashDelay*100);
						line=line+ ABSStringUtils.LeftPad(val,col[colno++],' ');
						
						writeline(osw,line);
						
						writeline(osw,"");
					
					}
				}
							
			//Empty Lines
			
			//lines already written on the current page
			int linesWrittenCurrentReport = linesWritten - linesWritten / REPORTLINES * REPORTLINES;
			writeEmptyLines(osw,REPORTLINES-(linesReportFooter+linesWrittenCurrentReport));
			//Print footer page
			writeFooter(osw,true);
			
			if(reportsPrinted == 0) {
				reportsPrinted = 1;
			}
			else {
				reportsPrinted++;
			}
			
			if(proxyPL != null) {
				proxyPL.incrementBar();
			}	
		}
			
			// Streams are set to null after closing so the finally block does not close them
			// again.
			osw.flush();
			alHeader.clear();
			alFooter.clear();
			alPriorCashDelays.clear();
			if(osw!=null) {osw.close();osw=null;}
			if(fos!=null) {fos.close();fos=null;}

			if( proxyPL != null) {
				 String msgTotal = "Total Route Settlement Printed: " + ABSStringUtils.LeftPad(String.valueOf(cou),12,' ');
				 proxyPL.setMessage(msgTotal);
			}	
			// Replaces a ".~~~" extension, if present, with ".TXT" before renaming and printing.
			fileName = fileName.replace(".~~~", ".TXT");
			File fdest = new File(dir, fileName);
			file.renameTo(fdest);
			
			//update route controls as printed.
			Iterator it = routeControlsNotPrintedYet.iterator();
			// Flags are set only after the whole file has been written and renamed.
			while(it.hasNext()) {
				RouteControl rc = (RouteControl) it.next();
				pdRouteControl.updateColumn("ROUTECONTROL", "ROUTESETTLEMENTPRINTED", rc.getID(), "Y");
			}
			
			// Nonzero after the loop whenever at least one route control was written.
			if(reportsPrinted > 0) {
					PrintingEngineManager.printAsciiFile(ExceptionHandlerServer.getErrorLog(),
							workstationCode, "ROUTESETTLEMENT", fileName, 
							session.getCurrentBusinessUnit().getPlant().getCode());
			}

		}catch (ProcessCancelledException pce) {
			// Cancellation propagates to the caller; every other exception is reported and
			// swallowed, and the method returns normally.
			throw pce;
		}
		catch (Exception ex) {
			if (proxyPL != null) {
				proxyPL.setErrorMessage("Error " + ex.getMessage());
			}
			
			ExceptionHandlerServer.handle(ex);
			return;
		}
		finally  {
			// Closes streams left open by an exception; close errors are handled so endProcess
			// still runs.
			try {
				if(osw!=null) {osw.close();}
				if(fos!=null) {fos.close();}
			}
			catch(Exception logex) {
				ExceptionHandlerServer.handle(logex);
			}
			
			if( proxyPL != null) {
				proxyPL.endProcess(session);
			}
		}
		
	}
	
	/**
	 * Copies the header template and stamps the page number, centred in 4 characters, over
	 * characters 21 to 24 of the first content line (index HEADEREMPTYLINES); those characters lie
	 * in the padding before the plant name, e.g. page 7 becomes "  7 ".
	 */
	private void writeHeader(OutputStreamWriter osw) throws Exception {
		int colPageNo = 4;
		pageNumber++; //When called pageNumbers start with 1.

		ArrayList al=new ArrayList(); 
		for(int i=0;i<alHeader.size();i++) {
			al.add(alHeader.get(i));
		}

		String s = (String)alHeader.get(HEADEREMPTYLINES);
		int firstCols = 21;
		int lastCols =firstCols+colPageNo;
		s= s.substring(0,firstCols)+fill(""+pageNumber,colPageNo,CENTER)+s.substring(lastCols);
		
		al.set(HEADEREMPTYLINES,s);

		write(osw,al);
		
	}
	/**
	 * Non-final pages get a copy of the footer with two totals overwritten, so alFooter keeps the
	 * real values for the final page.
	 */
	private void writeFooter(OutputStreamWriter osw, boolean finalPage) throws Exception {
		//Write footer, if not last page mask the COD prebilled and charge payment totals with asterisks
		if(finalPage) {
			write(osw,alFooter);
		}
		else {
			//1-based footer rows holding the Total COD PreBilled and the Total Charge Payment
			ArrayList al = new ArrayList(alFooter.size());
			// With two empty line pairs these are footer rows 6 and 10, matching the COD prebilled
			// line and the charge pay-this line built in printRouteSettlement.
			int totalCodPrebilled = REPORTDETAILEMPTYLINES * 2 + 2;
			int totalChargePayThisAmount = totalCodPrebilled + 4;

			for(int row=1;row<=alFooter.size();row++) {
				String rowData = (String)alFooter.get(row -1);

				if(row == totalCodPrebilled) {
					int cols = 0;
					for(int i=0;i<17;i++) {
						cols+=col[i];
					}

					// Keeps characters 0 to 89 and replaces the 9-character COD field at 90 to 98.
					String rowDataBefore = rowData.substring(0,cols);

					cols+=col[17]+col[18];
					String rowDataAfter = rowData.substring(cols,rowData.length());

					al.add(rowDataBefore + ABSStringUtils.rightPad(fill(2),col[17]+col[18],'*') + rowDataAfter);
				}
				else {
					if(row == totalChargePayThisAmount) {
						int cols = 0;
						for(int i=0;i<2;i++) {
							cols+=col[i];
						}
						String rowDataBefore = rowData.substring(0,cols);

						// Replaces characters 14 to 26, the 13-character field written with a
						// trailing space, which is kept.
						cols+=col[2] + col[3] - SP.length();
						String rowDataAfter = rowData.substring(cols,rowData.length());

						al.add(rowDataBefore + ABSStringUtils.rightPad(fill(4),col[2] + col[3] - SP.length(),'*') + rowDataAfter);						
					}
					else {
						al.add(rowData);
					}
				}

			}

			write(osw,al);
		}
				
	}
	/**
	 * Every line, blank ones included, goes through writeline so linesWritten stays accurate.
	 */
	private void write(OutputStreamWriter osw, ArrayList al) throws Exception {
		for(int i=0;i<al.size();i++) {
			String line = (String)al.get(i);
			writeline(osw,line);
		}
	}

	/**
	 * Zero or negative counts return an empty string.
	 */
	public String fill(int no) {
		StringBuilder s = new StringBuilder("");
		for(int i=0;i<no;i++) {
			s.append(SP);
		}
		
		return s.toString();
	}

	public String fill(String value, int columns) {
		return fill(value,columns,LEFT);
	}
	 
	/**
	 * Trims, truncates to columns, then pads; CENTER puts the extra space on the left, e.g. "7" in
	 * 4 columns gives two spaces, 7, one space. A null value gives all spaces; any other padding
	 * code returns the trimmed value unpadded.
	 */
	public String fill(String value,int columns, int padding) {
		if(value==null)
			return fill(columns);
		
		String s = "";
		s = value.trim();
		if(s.length()>columns)
			s=s.substring(0,columns);
		
		int spaces = columns - s.length();
		switch(padding) {
			case LEFT:
				s = ABSStringUtils.LeftPad(s, columns, ' ');
				break;
			case RIGHT:
				s = ABSStringUtils.rightPad(s, columns, ' ');
				break;
			case CENTER:
				s = fill(spaces-spaces/2)+s+fill(spaces/2);
				break;
		}

		return s;
	}
	
	/**
	 * Every written line updates linesWritten, which the last-page padding depends on.
	 */
	public void writeline(OutputStreamWriter osw, String line) throws Exception {
		osw.write(line+NEWLINE);
		linesWritten++;
	}
	public void writeEmptyLines(OutputStreamWriter osw, int linesNo) throws Exception {
		for(int i=0;i<linesNo;i++) {
			writeline(osw,"");
		}
	}
	
	public String fmtNo(double d) {
		return fmtNo(d,true);
	}
	
	/**
	 * Rounds to a whole number, then removes commas such as grouping separators so values fit
	 * their columns.
	 */
	public String fmtNo(double d,boolean suppressIfZero) {
		if(suppressIfZero && d ==0) return "";
		String s = fmt.format(d);
		s=s.replace(",","");
		return s;
	}

	public String fmtNo(long n) {
		return fmtNo(n,true);
	}
	
	public String fmtNo(long n,boolean suppressIfZero) {
		if(suppressIfZero && n ==0) return "";
		String s = fmt.format(n);
		s=s.replace(",","");
		return s;
	}

	public String fmtNo2(double d) {
		return fmtNo2(d,true);
	}
	
	/**
	 * Same as fmtNo but with two decimals and no scaling by 100.
	 */
	public String fmtNo2(double d,boolean suppressIfZero) {
		if(suppressIfZero && d ==0) return "";
		String s = fmt2.format(d);
		s=s.replace(",","");
		return s;
	}
	
	/**
	 * Month without leading zero, two-digit day, four-digit year.
	 */
	public String getDateFormatted( java.sql.Date date) {
		SimpleDateFormat fmt = new SimpleDateFormat("M/dd/yyyy");
		return fmt.format(date);
	}
	
	/**
	 * Short form with two-digit year, used in the 8-character header date field.
	 */
	public String getDateFormatted2( java.sql.Date date) {
		SimpleDateFormat fmt = new SimpleDateFormat("M-dd-yy");
		return fmt.format(date);
	}
	
}
