/*
 * Writes a batch of invoices as fixed-width text pages into one file in the plant's print-jobs
 * folder, then hands that file to the printing engine. printInvoices loads the headers and sorts
 * them by route day, route, stop, debtor and invoice number. For each invoice it sorts the lines,
 * fills the per-invoice fields through initInvoiceData and builds the full text with printInvoice,
 * which calls printReportHeader, printInvoiceLine and printReportFooter. Those three read the
 * fields initInvoiceData set (customers, addresses, date, settled flag, number formats), so it
 * must run first for each invoice. The text is written once per copy, and after closing, the
 * temporary file name is given a .TXT extension.
 */
package obvatia.bl.billing;

import obvatia.bl.MethodObject;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSFileUtils;
import obvatia.util.ABSFolders;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.sql.Date;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each injection point its own instance, which matters because the current
 * invoice's customers, addresses, date, formats and page counter live in instance fields that
 * every printInvoices call overwrites.
 */
@Service
@Scope("prototype")
public class PrintInvoiceToTextFileParis implements MethodObject {

	public static final String ERROR_FILE_NAME="PrintInvoiceErrorLog.txt";
	public static final String EMPTY="";
	public static final String CRLF="\r\n";
	public static final String CR="\r";
	public static final String LF="\n";
	private static final String TAB="\t";

	private static final String BLANK=" ";

	/**
	 * Body rows per page: printInvoice writes a footer after this many invoice rows, and
	 * printExtraEmptyLines pads the last page up to it so every page has the same height.
	 */
	private static final int TOTAL_LINES_PER_PAGE=39;

	/**
	 * Progress and log listener for the current run; null when printInvoices got no callback,
	 * which is why every use is null-checked.
	 */
	private ProxyCallbackProgressListenerWithLogger proxyPL;
	/**
	 * Starts as the temporary name built in the constructor; printInvoices rewrites it with a .TXT
	 * extension just before renaming the written file.
	 */
	private String printFileName;
	private File directory=null;
	/**
	 * Encoding used by the writer, chosen from the plant's EXPORTCHARSET setting in the
	 * constructor.
	 */
	private Charset asciiCharset; 
	/**
	 * Page counter for the invoice being built: printInvoice resets it to 0 and each
	 * printReportHeader call increments it before printing it.
	 */
	private int currentPageNumber;
	/**
	 * Taken when the bean is created, so the workstation code, business unit and plant used for
	 * file names, folders and settings are those of that session.
	 */
	private Session session = AppServer.getCurrentSession();
	//DATA FILE
	private FileOutputStream fos;
	private OutputStreamWriter osw;
	/**
	 * Data-access objects for headers, customers, lines, business units and plants; nothing in
	 * this class assigns them, so they must be provided before printInvoices runs.
	 */
	private IPDInvoiceHeader pdInvoiceHeader;
	private IPDCustomer pdCustomer;
	private IPDInvoiceLine pdInvoiceLine;
	private IPDBusinessUnit pdBusinessUnit;
	private IPDPlant pdPlant;

	/**
	 * True once initInvoiceData has filled the per-invoice fields; printInvoices clears it before
	 * each invoice, and the header, row and footer builders reload the data only while it is
	 * false.
	 */
	private boolean invoiceInitialized;

	/**
	 * Indexed with getABSDayOfWeek minus one, so day number 1 maps to MON and 7 to SUN; a value
	 * outside 1..7 throws ArrayIndexOutOfBoundsException.
	 */
	private static final String[] shortDayDescription={"MON","TUE","WED","THU","FRI","SAT","SUN"};
	/**
	 * Price and amount formats start from the default locale; initInvoiceData sets their fraction
	 * digits per invoice from the currency.
	 */
	private NumberFormat numberFormatPrice;
	private NumberFormat numberFormatAmount;
	/**
	 * Whole numbers without grouping, used in progress messages: 1234567 prints as 1234567, not
	 * 1,234,567.
	 */
	private NumberFormat nf0;
	/**
	 * Two-digit-year pattern used for the invoice date, the due date of type 9 rows and the
	 * original date of recharge rows.
	 */
	private SimpleDateFormat df;
	private Route invoiceRoute;
	private Customer billtoCust;
	private Customer deltoCust;
	private Address billtoAddress;
	private Address deltoAddress;
	/**
	 * Per-invoice values from initInvoiceData: invoiceDateStr is the header date already formatted
	 * with df, and invoiceIsSettled is true for status code "2" and switches on the adjustment
	 * figures.
	 */
	private Date invoiceDate;
	private String invoiceDateStr;
	private boolean invoiceIsSettled;
	protected String charsetName	= "";

	/**
	 * Passed to the printing engine; null when the PRINTBATCHPATH setting cannot be read.
	 */
	private String printBatchPath=null;


	/**
	 * Builds the temporary file name from the workstation code and reads the EXPORTCHARSET and
	 * PRINTBATCHPATH settings of the current plant; a failing lookup is logged and falls back to 0
	 * or null.
	 */
	public PrintInvoiceToTextFileParis(){
		printFileName="DIRECTINVOICE";
		printFileName = ABSFileUtils.getReportFileNameTemp("DIRECTINVOICE", session.getWorkstation().getCode());
		
		// Number formats use the default locale; nf0 is fixed to integers with no grouping.
		numberFormatPrice=NumberFormat.getInstance();
		numberFormatAmount=NumberFormat.getInstance();
		nf0=NumberFormat.getInstance();
		nf0.setMinimumFractionDigits(0);
		nf0.setMaximumFractionDigits(0);
		nf0.setParseIntegerOnly(true);
		nf0.setGroupingUsed(false);
		this.df=new SimpleDateFormat("MM/dd/yy");
		
		//default charset setting
		int chset=0;
		// If EXPORTCHARSET cannot be read, 0 is passed on so getCharsetForSystemSetting still
		// receives a value.
		try{
			chset=AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "EXPORTCHARSET");
		}catch(Exception ex0){
			ExceptionHandlerServer.handleWithLogOnly(ex0, "Error getting system setting EXPORTCHARSET");
			chset=0;
		}		
		charsetName = ABSStringUtils.getCharsetForSystemSetting(chset);
		// Charset.forName throws for an unknown or unsupported name, and that exception leaves the
		// constructor.
		asciiCharset=Charset.forName(charsetName);
		
		
		// A null printBatchPath is passed to the printing engine unchanged.
		try{
			printBatchPath=AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), "PRINTBATCHPATH");
		}catch(Exception ex0){
			ExceptionHandlerServer.handleWithLogOnly(ex0, "Error getting system setting EXPORTCHARSET");
			printBatchPath=null;
		}		
	}


	/**
	 * Takes Long values that are invoice numbers when passIDs is false or header IDs when it is
	 * true, loads and sorts them, writes each invoice once per copy, and prints the file if at
	 * least one invoice was processed. sortingType true orders stops ascending and false
	 * descending. Cancellation and other exceptions are logged and not rethrown, and the finally
	 * block closes the streams and ends the progress process.
	 */
	public void printInvoices(CallbackObject pl, ArrayList invoiceIDList, boolean sortingType, boolean passIDs, String dialogCode)  throws ServerArchipelException{
		try{

			// Without a callback there is no progress reporting or cancellation message.
			if(pl!=null){
				proxyPL = new ProxyCallbackProgressListenerWithLogger(pl, dialogCode, "DIRECTINVOICE", session, true);
			}else{
				proxyPL=null;
			}

			if(proxyPL!=null)proxyPL.startProcess();

			// Output goes to the print-jobs folder of the plant of the session's current business
			// unit.
			directory = new File(ABSFolders.getInstance().getPrintJobsFolder(session.getCurrentBusinessUnit().getPlant().getCode()));

			//create file
			File file = new File(directory, this.printFileName);	        
			// createNewFile leaves an existing file untouched; because the file exists afterwards,
			// the stream always opens in append mode, so text already in a file of the same name
			// is kept and added to.
			file.createNewFile();

			fos = new FileOutputStream(file.getAbsolutePath(), file.exists());
			// The writer encodes every character with the configured charset.
			osw = new OutputStreamWriter(fos, asciiCharset);

			ArrayList invoicesList = new ArrayList();
			int listSize=invoiceIDList.size();

			// Each element is cast to Long; a different element type raises ClassCastException,
			// which the generic catch logs, and nothing is printed.
			for(int k=0;k<listSize;k++){
				long invID=(Long) invoiceIDList.get(k);
				InvoiceHeader ih=null;
				// Lookup by invoice number may return null, and such entries are skipped; building
				// from an ID always yields a header.
				if(!passIDs){
					ih = pdInvoiceHeader.getInvoiceHeaderByNumber(invID);
				}else{
					ih = new InvoiceHeader(invID);
				}
				if(ih!=null){
					// Headers are fully loaded here with their extra info; their lines are loaded
					// later, one invoice at a time.
					pdInvoiceHeader.load(ih);
					pdInvoiceHeader.getInvoiceExtraInfo(ih);
					invoicesList.add(ih);
				}
			}

			// The sort groups invoices by driving day and route and orders stops within a route,
			// so the progress messages below change once per route.
			if(invoicesList != null) 
				Collections.sort(invoicesList, new MyInvoiceComparatorOnStop(sortingType));
			/*****************************UPDATE PROGRESS***********************************/
			if(proxyPL!=null) proxyPL.setNoOfUnitsBar(invoicesList.size());
			/*******************************************************************************/

			Iterator invIterator = invoicesList.iterator();
			List invoiceLines;

			int listLength = invoicesList.size();
			int cou=0;

			
			long currentRouteNr;
			// Starting at -1 makes the first routed invoice always announce its route;
			// firstNotLinked shows the unlinked message once per run of invoices without a route
			// and is re-armed whenever a new route starts.
			long prevRouteNr=-1;
			boolean firstNotLinked=true;
			//traverse the sorted invoices
			while(invIterator.hasNext()){
				InvoiceHeader ih =(InvoiceHeader)(invIterator.next());
				cou++;
				
				if(proxyPL!=null){
					currentRouteNr=0;
					if((ih.getRouteStop()!=null)&&(ih.getRouteStop().getRoute()!=null)){
						currentRouteNr=(ih.getRouteStop().getRoute().getRouteNumber());
						if(currentRouteNr!=prevRouteNr){
							String msg1="Process Route "+ABSStringUtils.LeftPad(nf0.format(currentRouteNr),6,' ');
							
							if(ih.getRouteControl()!=null){
								
								// With a driving date on day 2 and route 7, the message becomes
								// "Process Route      7 , TUE" (the route number is left-padded to
								// six characters).
								msg1 = msg1 + " , "+shortDayDescription[ABSDateUtils.getABSDayOfWeek(ih.getRouteControl().getDrivingDate())-1];
							}
							proxyPL.setMessage(msg1);
							prevRouteNr=currentRouteNr;
							firstNotLinked=true;
						}
					}else if(firstNotLinked){
						String msg1="Process invoices not linked to a route";
						proxyPL.setMessage(msg1);
						firstNotLinked=false;
					}
					String msg2="\tPrinting invoice: "+ABSStringUtils.LeftPad(nf0.format(ih.getInvoiceNumber()),20,' ');
					proxyPL.setMessage(msg2);
				}
				
				// Lines are loaded only now, per invoice, and are sorted by line number and
				// product subtype because printInvoice merges only neighbouring lines.
				pdInvoiceHeader.loadDetails(ih);
				invoiceLines = ih.getInvoiceLines();
				if(invoiceLines!=null){
					Collections.sort(invoiceLines, new MyInvoiceLineComparator());
				}

				// Clearing the flag makes initInvoiceData below replace everything left from the
				// previous invoice.
				invoiceInitialized=false;	
				
				//for each customer you must do copy if nr of copies >1
				initInvoiceData(ih);		

				//count invoice copies
				int noOfCopies;
				// The copy count comes from the delivery customer; zero, a negative value or no
				// delivery customer means one copy.
				if(deltoCust!=null){
					noOfCopies=deltoCust.getInvoiceCopies();
					if(noOfCopies<=0)noOfCopies=1;
				}else{
					noOfCopies=1;
				}
				//print a copy of the complete invoice if necessary
				String sbuff = printInvoice(ih, invoiceLines);
				for(int i=1;i<noOfCopies+1;i++){
					osw.write(sbuff);
				}				
				
				if(proxyPL!=null) proxyPL.incrementBar();
				
				// Clearing the lines and removing the header from invoicesList drops references to
				// a finished invoice while the loop continues.
				if(invoiceLines!=null){
					invoiceLines.clear();
					invoiceLines=null;
				}
			
				invIterator.remove();
				
			}

			// Streams are closed before the rename so all text is flushed; the finally block
			// closes them again, and closing an already closed stream has no effect.
			if(osw!=null)osw.close();
			if(fos!=null)fos.close();

			if(proxyPL!=null){
				String msgTotal="Total invoices printed: "+ABSStringUtils.LeftPad(nf0.format(cou),12,' ');
				proxyPL.setMessage(msgTotal);				
			}
			
			// The file on disk still has its temporary name; only the field changes here, and
			// renameTo below moves the file to the new name.
			printFileName=printFileName.replace(".~~~", ".TXT");
			
			File fdest= new File(directory, printFileName);
			boolean success = file.renameTo(fdest);
			
			//print the file if any invoice was written
			if(cou>0){
				PrintingEngineManager.printAsciiFile(ExceptionHandlerServer.getErrorLog(),printBatchPath, session.getWorkstation().getCode(), 
						"DIRECTINVOICE", printFileName, session.getCurrentBusinessUnit().getPlant().getCode());
			}
				
		}catch(ProcessCancelledException pce){
			ExceptionHandlerServer.handleWithLogOnly(pce, "Printing of ASCII invoices has been canceled by the user!");
			return;
		}catch(Exception ex){
			if(proxyPL!=null)proxyPL.setErrorMessage("Error " + ex.getMessage());
			ExceptionHandlerServer.handle(ex);	
			return;
		}finally{
			// Closing errors are ignored so that endProcess always runs for the progress listener.
			try{
				if(osw!=null)osw.close();
				if(fos!=null)fos.close();
			}catch(Exception ee){}
			if(proxyPL!=null)proxyPL.endProcess(session);
		}

	}

	/**
	 * Builds the complete text of one invoice: page header, one row per group of merged lines, a
	 * footer after every TOTAL_LINES_PER_PAGE rows, and for a partly filled last page blank
	 * padding plus the final footer. Lines must be sorted as by MyInvoiceLineComparator, because
	 * merging only looks at the next line.
	 */
	private String printInvoice(InvoiceHeader ih, List invLines)throws ServerArchipelException{		
		String sbuf="";
		if(!invoiceInitialized)initInvoiceData(ih);

		//CALCULATE NUMBER OF LINES TO BE PRINTED
		int totalPrintedLinesPerInvoice=0;
		int numberOfLines=invLines.size();
		if(numberOfLines==0){
			totalPrintedLinesPerInvoice=1;
		}else{
			for(int k=0;k<numberOfLines-1;k++){
				InvoiceLine i1=(InvoiceLine)invLines.get(k);
				InvoiceLine i2=(InvoiceLine)invLines.get(k+1);
				//check the line number
				if(i1.getLineNumber()==i2.getLineNumber()){
					if(i1 instanceof InvoiceLineProduct){
						if(i2 instanceof InvoiceLineProduct){
							long t1=((InvoiceLineProduct)i1).getInvoiceLineSubType();
							long t2=((InvoiceLineProduct)i2).getInvoiceLineSubType();

							if(t1!=t2){
								totalPrintedLinesPerInvoice++;
							}
						}else{
							totalPrintedLinesPerInvoice++;
						}
					}else{//invoice line is not product			
						if(i2 instanceof InvoiceLineVarious){
						}else{
							totalPrintedLinesPerInvoice++;
						}
					}
				}else{
					totalPrintedLinesPerInvoice++;
				}
			}			 
			totalPrintedLinesPerInvoice++;
		}

		//calculate total number invoice lines 
		if((totalPrintedLinesPerInvoice%TOTAL_LINES_PER_PAGE)!=0){
			totalPrintedLinesPerInvoice++;
		}



		//***************************************
		InvoiceLine currentInvoiceLine;
		InvoiceLine nextInvoiceLine;
		// Running totals of lines merged into the next printed row: inventory quantities by column
		// (1 to 4, anything else into the fifth), amounts, and positive and negative adjustments;
		// they go to printInvoiceLine and are reset after every printed row.
		Long qtyColumn=null;
		int column = 0;
		double qty=0;
		double qty_1=0;
		double qty_2=0;
		double qty_3=0;
		double qty_4=0;
		double qty_5=0;
		double sumAmount=0;
		double sumAdjPlus=0;
		double sumAdjMinus=0;

		ArrayList lineAmounts = new ArrayList(10);
		for(int i=0;i<10;i++)lineAmounts.add(i,Double.valueOf(0));
		//***************************************

		int totalLinesPrintedPerPage=0;

		// Page numbering restarts at 1 for every invoice.
		currentPageNumber=0;
		// print page header
		sbuf=sbuf+printReportHeader(ih);
		int currentLine = 0;
		while (currentLine < numberOfLines) {			
			//get the current invoice line
			currentInvoiceLine = (InvoiceLine)invLines.get(currentLine);
			// The last line is always printed and takes whatever sums are still pending.
			if(currentLine == numberOfLines-1){
				//last row of the invoice
				sbuf=sbuf+printInvoiceLine(currentInvoiceLine,qty_1,qty_2,qty_3,qty_4,qty_5,sumAmount, sumAdjPlus, sumAdjMinus);
				qty_1=0; qty_2=0;qty_3=0;
				qty_4=0; qty_5=0;
				sumAmount=0;
				sumAdjPlus = 0;
				sumAdjMinus=0;
				totalLinesPrintedPerPage++;
			}else{
				nextInvoiceLine = (InvoiceLine)invLines.get(currentLine+1);
				// For lines with the same number, a product followed by a product of the same
				// subtype is merged, and so is a non-product followed by an InvoiceLineVarious;
				// every other neighbour pair, and any change of line number, prints the current
				// line.
				if(currentInvoiceLine.getLineNumber()==nextInvoiceLine.getLineNumber()){//same line No	

					if(currentInvoiceLine instanceof InvoiceLineProduct){
						if(nextInvoiceLine instanceof InvoiceLineProduct){

							long t1=((InvoiceLineProduct)currentInvoiceLine).getInvoiceLineSubType();
							long t2=((InvoiceLineProduct)nextInvoiceLine).getInvoiceLineSubType();
							//print invoice line if t1!=t2 and reinitialize array
							if(t1!=t2){
								sbuf=sbuf+printInvoiceLine(currentInvoiceLine,qty_1,qty_2,qty_3,qty_4,qty_5,sumAmount, sumAdjPlus, sumAdjMinus);
								qty_1=0; qty_2=0;qty_3=0;
								qty_4=0; qty_5=0;
								sumAmount=0;
								sumAdjPlus = 0;
								sumAdjMinus=0;
								totalLinesPrintedPerPage++;
							}else{
								// A null column counts as 0, and 0 or any value above 4 ends up in
								// the fifth quantity bucket.
								qtyColumn=((InvoiceLineProduct)currentInvoiceLine).getInvoiceQtyColumn();
								column=(qtyColumn != null)?qtyColumn.intValue():0;
								qty=((InvoiceLineProduct)currentInvoiceLine).getInventoryQty();
								if(column==1){
									qty_1+=qty;
								}else if(column==2){
									qty_2+=qty;
								}else if(column==3){
									qty_3+=qty;
								}else if(column==4){
									qty_4+=qty;
								}else{
									qty_5+=qty;
								}
								sumAmount=sumAmount+currentInvoiceLine.getAmount();
								// The difference between adjustment and amount goes to one side:
								// amount 10 with adjustment 12 adds 2 to sumAdjPlus, amount 10
								// with adjustment 7 adds 3 to sumAdjMinus.
								if (currentInvoiceLine.getAdjustmentAmount()!= 0){
									if (currentInvoiceLine.getAmount() < currentInvoiceLine.getAdjustmentAmount()){	
										qty=currentInvoiceLine.getAdjustmentAmount() - currentInvoiceLine.getAmount();
										sumAdjPlus+=qty; 
									}else {
										qty=currentInvoiceLine.getAmount() - currentInvoiceLine.getAdjustmentAmount();
										sumAdjMinus+=qty;
									}
								}
							}
						}else{//next invoice line is  not product
							//print current invoice line and initialize sums
							sbuf=sbuf+printInvoiceLine(currentInvoiceLine,qty_1,qty_2,qty_3,qty_4,qty_5,sumAmount, sumAdjPlus, sumAdjMinus);
							qty_1=0; qty_2=0;qty_3=0;
							qty_4=0; qty_5=0;
							sumAmount=0;
							sumAdjPlus = 0;
							sumAdjMinus=0;
							totalLinesPrintedPerPage++;
						}
					}else{//invoice line is not product
						// Merged non-product lines add only their amount and adjustment, never a
						// quantity.
						if(nextInvoiceLine instanceof InvoiceLineVarious){
							sumAmount=sumAmount+currentInvoiceLine.getAmount();
							if(currentInvoiceLine.getAdjustmentAmount()!=0){
								if(currentInvoiceLine.getAmount()<currentInvoiceLine.getAdjustmentAmount()){
									qty=currentInvoiceLine.getAdjustmentAmount()-currentInvoiceLine.getAmount();
									sumAdjPlus+=qty;
								}else{
									qty=currentInvoiceLine.getAmount()-currentInvoiceLine.getAdjustmentAmount();
									sumAdjMinus+=qty;
								}
							}						
						}else{
							//print current invoice line and initialize sums
							sbuf=sbuf+printInvoiceLine(currentInvoiceLine,qty_1,qty_2,qty_3,qty_4,qty_5,sumAmount, sumAdjPlus, sumAdjMinus);
							qty_1=0; qty_2=0;qty_3=0;
							qty_4=0; qty_5=0;
							sumAmount=0;
							sumAdjPlus = 0;
							sumAdjMinus=0;
							totalLinesPrintedPerPage++;
						}
					}
				}else{//next invoice line is different
					//print current invoice line and re-initialize sums
					sbuf=sbuf+printInvoiceLine(currentInvoiceLine,qty_1,qty_2,qty_3,qty_4,qty_5,sumAmount, sumAdjPlus, sumAdjMinus);
					qty_1=0; qty_2=0;qty_3=0;
					qty_4=0; qty_5=0;
					sumAmount=0;
					sumAdjPlus = 0;
					sumAdjMinus=0;
					totalLinesPrintedPerPage++;
				}
			}

			currentLine++;

			//page is full: print the footer and start a new page if lines remain
			if(totalLinesPrintedPerPage==TOTAL_LINES_PER_PAGE){
				sbuf=sbuf+printReportFooter(ih, (currentLine==numberOfLines));
				totalLinesPrintedPerPage=0;
				if(currentLine < numberOfLines){
					sbuf=sbuf+printReportHeader(ih);
				}
			}

		}

		// A partly filled last page, or an invoice with no lines, is padded to full height before
		// the final footer; when the last page filled exactly, its footer was already written in
		// the loop.
		if(totalLinesPrintedPerPage > 0 || numberOfLines == 0) {	
			//add extra empty lines
			sbuf=sbuf+printExtraEmptyLines(totalLinesPrintedPerPage);
			sbuf=sbuf+printReportFooter(ih,true);
		}

		return sbuf;
	}

	/**
	 * Returns one CRLF for each unused body row: after 30 rows, k runs from 31 to 39 and gives 9
	 * blank lines; at 39 or more it returns an empty string.
	 */
	private String printExtraEmptyLines(int totalLinesPrintedPerPage){
		StringBuilder returnValue = new StringBuilder(EMPTY);
		for(int k=totalLinesPrintedPerPage+1;k<=TOTAL_LINES_PER_PAGE;k++){
			returnValue.append(CRLF);
		}
		return returnValue.toString();
	}


	/**
	 * Formats one row for il, adding its own amount to the sums of the lines merged into it. The
	 * layout depends on the line type and, for type 1, the subtype. Most rows are 82 characters
	 * before CRLF: a lead column, a 31-character description, filler or quantities, a 10-character
	 * amount that stays blank unless isExtend, and an 8-character adjustment that stays blank when
	 * zero. The line is reloaded through pdInvoiceLine, and the delivery customer's language is
	 * read, so a delivery customer is required.
	 */
	private String printInvoiceLine(InvoiceLine il, double qty_1,double qty_2,double qty_3,
			double qty_4,double qty_5,double sumAmount, double sumAdjPlus, double sumAdjMinus)
	throws ServerArchipelException{

		String returnValue=EMPTY;
		String hlpStr="";
		int hlpInt=0;
		Date hlpDate=null;
		Double hlpDouble=null;
		pdInvoiceLine.load(il);

		String lineTypeDescription="";
		if(il.getInvoiceLineType().getDescription(deltoCust.getLanguage())!=null){
			lineTypeDescription=il.getInvoiceLineType().getDescription(deltoCust.getLanguage()).getDescription();
		}

		// The type description can still be null after lookup, so it falls back to an empty string
		// for type 11 rows.
		if (lineTypeDescription==null) lineTypeDescription="";

		Long subType=il.getInvoiceLineSubType();

		// The printed amount includes merged lines: a row with its own 2.00 after merged lines of
		// 5.00 and 3.00 shows 10.00.
		double lineAmount=il.getAmount()+sumAmount;
		double qty1=qty_1;
		double qty2=qty_2;
		double qty3=qty_3;
		double qty4=qty_4;
		double qty5=qty_5;

		double plusAdjustment=0;
		double minusAdjustment=0;
		//preliminary adjustmennts
		if (invoiceIsSettled){
			if (il.getAdjustmentAmount()!=0){
				if ( il.getAmount() < il.getAdjustmentAmount()){
					plusAdjustment = il.getAdjustmentAmount() - il.getAmount();
					minusAdjustment=0;
				}else {
					plusAdjustment=0;
					minusAdjustment=il.getAmount() - il.getAdjustmentAmount();
				}
			}
		} 
		double adjustmentAmount=plusAdjustment - minusAdjustment + sumAdjPlus - sumAdjMinus;

		InvoiceLineVarious ilv=null;

		Date originalInvoiceDate=null;

		// An InvoiceLineVarious supplies its transaction date, which type 14 rows print as the
		// original date.
		if(il instanceof InvoiceLineVarious){
			ilv=(InvoiceLineVarious)il;
			originalInvoiceDate=ilv.getTransactionDate();
		}
		InvoiceLineProduct ilp= null;

		boolean hasWearer=false;
		String wearerName="";
		long wearerNumber=0;
		// hasWearer is true whenever there is a wearer employment, even without a wearer; the name
		// is trimmed, and the number stays 0 when unknown.
		if(il instanceof InvoiceLineProduct){
			ilp=(InvoiceLineProduct)il;
			if(ilp.getWearerEmployment()!=null){
				hasWearer=true;
				if(ilp.getWearerEmployment().getWearer()!=null){
					if(ilp.getWearerEmployment().getWearer().getFullName()!=null){
						wearerName=ilp.getWearerEmployment().getWearer().getFullName().trim();
					}
					wearerNumber=ilp.getWearerEmployment().getWearer().getWearerNumber();
				}
			}
		}

		switch(il.getInvoiceLineType().getType()){
		case 1:
			switch(subType.intValue()){
			case 0:
			// Subtypes 0 and 4 print the delivery scheme code, the description, the inventory
			// quantity and a second quantity, which is the delivered quantity for subtype 0 and
			// the billed quantity for 4; zero quantities print as blanks.
			case 4://deliverySchemeCode + InventoryQty+qty
							
				returnValue=formatString(EMPTY,3);
				if(ilp!=null)returnValue+=formatString(ilp.getDeliverySchemeCode(),5);
				else returnValue+=formatString(EMPTY,5);
				returnValue=returnValue+" ";
				returnValue+=formatString(il.getDescription(),31);
				returnValue+=formatString(EMPTY,12);					
				if(ilp!=null){
					returnValue+=formatNumber(Double.valueOf(ilp.getInventoryQty()).longValue(),6,false,false,true);
				}else{
					returnValue+=formatString(EMPTY,6);
				}
				double qty0 = il.getBilledQty();
				if(subType.intValue()==0){
					qty0 =ilp.getDeliveredQty();
				}
				returnValue+=formatNumber(Double.valueOf(qty0).longValue(),6,false,false,true);
				if (il.isExtend()){
					returnValue+=formatAmount(lineAmount,10,false);
				}else{
					returnValue+=formatString(EMPTY, 10);
				}

				returnValue+=formatAmount(adjustmentAmount, 8,true);

				returnValue=returnValue+CRLF;	

				break;
			case 1:
				returnValue=formatString(EMPTY,9);				
				// The code and the wearer name share 31 characters: for the code "AB12", the name
				// is padded to 26, giving 4 + 1 + 26 = 31.
				hlpStr= il.getCode().trim();
				hlpStr=hlpStr+" "+formatString(wearerName,30-hlpStr.length());	

				returnValue+=formatString(hlpStr,31);	

				returnValue+=formatString(EMPTY,12);
				if(ilp!=null){
					returnValue+=formatNumber(Double.valueOf(ilp.getInventoryQty()).longValue(),6,false,false,true);
				}else{
					returnValue+=formatString(EMPTY,6);
				}
				returnValue+=formatNumber(Double.valueOf(il.getBilledQty()).longValue(),6,false,false,true);
				if (il.isExtend()){
					returnValue+=formatAmount(lineAmount,10,false);
				}else{
					returnValue+=formatString(EMPTY, 10);
				}
				returnValue+=formatAmount(adjustmentAmount, 8,true);

				returnValue=returnValue+CRLF;

				break;
			// The row's own inventory quantity joins the merged column totals; for example, qty_1
			// of 2 plus this line's 3 in column 1 prints "  5". The five columns are 3, 3, 3, 3
			// and 6 wide, and zeros print as blanks.
			case 2://wearer number + wearer name + quantities per column
				if(wearerNumber!=0){
					returnValue=formatNumber(wearerNumber,8,false,false,true);					
				}else{
					returnValue=formatString(EMPTY,8);
				}

				returnValue=returnValue+" ";
				returnValue+=formatString(wearerName,31);
				double qty=ilp.getInventoryQty();
				if(ilp!=null){
					Long qtyColumn=ilp.getInvoiceQtyColumn();
					int column=(qtyColumn != null)?qtyColumn.intValue():0;
					if(column==1){
						qty1+=qty;
					}else if(column==2){
						qty2+=qty;
					}else if(column==3){
						qty3+=qty;
					}else if(column==4){
						qty4+=qty;
					}else{
						qty5+=qty;
					}
				}

				hlpDouble=qty1;
				returnValue+=formatNumber(hlpDouble.longValue(),3,false,false,true);
				hlpDouble=qty2;
				returnValue+=formatNumber(hlpDouble.longValue(),3,false,false,true);
				hlpDouble=qty3;
				returnValue+=formatNumber(hlpDouble.longValue(),3,false,false,true);
				hlpDouble=qty4;
				returnValue+=formatNumber(hlpDouble.longValue(),3,false,false,true);
				hlpDouble=qty5;
				returnValue+=formatNumber(hlpDouble.longValue(),6,false,false,true);

				returnValue+=formatString(EMPTY,6);
				//calculate total amount of one invoice line
				if (il.isExtend()){
					returnValue+=formatAmount(lineAmount,10,false);				
				}else{
					returnValue+=formatString(EMPTY, 10);
				}
				returnValue+=formatAmount(adjustmentAmount, 8,true);

				returnValue=returnValue+CRLF;
				break;
			// Other product subtypes show the wearer name and the billed quantity.
			default:
				returnValue=returnValue+formatString(EMPTY,9);
				returnValue+=formatString(wearerName,31);
				returnValue+=formatString(EMPTY,18);

				returnValue+=formatNumber(Double.valueOf(il.getBilledQty()).longValue(),6,false,false,true);

				//calculate total amount of one invoice line
				if (il.isExtend()){
					returnValue+=formatAmount(lineAmount,10,false);
				}else{
					returnValue+=formatString(EMPTY, 10);
				}
				returnValue+=formatAmount(adjustmentAmount, 8,true);

				returnValue=returnValue+CRLF;	
				break;
			}
			break;
		// Type-level rows follow one pattern: types 3, 4, 7 and 8 prefix the description, types
		// with a quantity use 18 filler plus 6 digits, and types without one use 24 filler, so the
		// amount column stays aligned.
		case 2:
			returnValue=returnValue+formatString(EMPTY,9);
			returnValue+=formatString(il.getDescription(),31);
			returnValue+=formatString(EMPTY,18);

			returnValue+=formatNumber(Double.valueOf(il.getBilledQty()).longValue(),6,false,false,true);

			//calculate total amount of one invoice line
			if (il.isExtend()){
				returnValue+=formatAmount(lineAmount,10,false);
			}else{
				returnValue+=formatString(EMPTY, 10);
			}
			returnValue+=formatAmount(adjustmentAmount, 8,true);
			returnValue=returnValue+CRLF;	
			break;
		case 3:
			returnValue=returnValue+formatString(EMPTY,9);
			returnValue+=formatString( " Soil " +il.getDescription(),31);
			returnValue+=formatString(EMPTY,18);

			returnValue+=formatNumber(Double.valueOf(il.getBilledQty()).longValue(),6,false,false,true);

			//calculate total amount of one invoice line
			if (il.isExtend()){
				returnValue+=formatAmount(lineAmount,10,false);
			}else{
				returnValue+=formatString(EMPTY, 10);
			}
			returnValue+=formatAmount(adjustmentAmount, 8,true);
			returnValue=returnValue+CRLF;	
			break;
		case 4:
			returnValue=returnValue+formatString(EMPTY,9);
			returnValue+=formatString("Clean " + il.getDescription(),31);
			returnValue+=formatString(EMPTY,18);

			returnValue+=formatNumber(Double.valueOf(il.getBilledQty()).longValue(),6,false,false,true);

			//calculate total amount of one invoice line
			if (il.isExtend()){
				returnValue+=formatAmount(lineAmount,10,false);
			}else{
				returnValue+=formatString(EMPTY, 10);
			}
			returnValue+=formatAmount(adjustmentAmount, 8,true);
			returnValue=returnValue+CRLF;			
			break;
		case 5:
			returnValue=returnValue+formatString(EMPTY,9);
			returnValue+=formatString(il.getDescription(),31);
			returnValue+=formatString(EMPTY,18);

			returnValue+=formatNumber(Double.valueOf(il.getBilledQty()).longValue(),6,false,false,true);

			//calculate total amount of one invoice line
			if (il.isExtend()){
				returnValue+=formatAmount(lineAmount,10,false);
			}else{
				returnValue+=formatString(EMPTY, 10);
			}
			returnValue+=formatAmount(adjustmentAmount, 8,true);
			returnValue=returnValue+CRLF;	
			break;
		case 6:
			returnValue=returnValue+formatString(EMPTY,9);
			returnValue+=formatString(il.getDescription(),31);
			returnValue+=formatString(EMPTY,24);
			//calculate total amount of one invoice line
			if (il.isExtend()){
				returnValue+=formatAmount(lineAmount,10,false);
			}else{
				returnValue+=formatString(EMPTY, 10);
			}
			returnValue+=formatAmount(adjustmentAmount, 8,true);
			returnValue=returnValue+CRLF;			
			break;
		case 7:
			returnValue=returnValue+formatString(EMPTY,9);
			returnValue+=formatString("RPLC " + il.getDescription(),31);
			returnValue+=formatString(EMPTY,18);

			returnValue+=formatNumber(Double.valueOf(il.getBilledQty()).longValue(),6,false,false,true);

			//calculate total amount of one invoice line
			if (il.isExtend()){
				returnValue+=formatAmount(lineAmount,10,false);
			}else{
				returnValue+=formatString(EMPTY, 10);
			}
			returnValue+=formatAmount(adjustmentAmount, 8,true);	
			returnValue=returnValue+CRLF;
			break;
		case 8:
			returnValue=returnValue+formatString(EMPTY,9);
			returnValue+=formatString("RPLC " + il.getDescription(),31);
			returnValue+=formatString(EMPTY,18);

			returnValue+=formatNumber(Double.valueOf(il.getBilledQty()).longValue(),6,false,false,true);

			//calculate total amount of one invoice line
			if (il.isExtend()){
				returnValue+=formatAmount(lineAmount,10,false);
			}else{
				returnValue+=formatString(EMPTY, 10);
			}
			returnValue+=formatAmount(adjustmentAmount, 8,true);
			returnValue=returnValue+CRLF;
			break;
		// The wearer number uses the four-argument formatNumber here, but zero still becomes
		// blanks through the check above.
		case 9:
			if(wearerNumber!=0){
				returnValue=formatNumber(wearerNumber,8,false,false);
			}else{
				returnValue=formatString(EMPTY,8);
			}			
			returnValue=returnValue+" ";
			// With a wearer the row shows the name (9), the code (12) and a due date of the
			// invoice date plus lossWeeksToGo weeks, for example 3 weeks adds 21 days; without
			// one, the code and description fill 31 characters.
			if(hasWearer==true){
				returnValue+=formatString(wearerName,9);//wearer name
				returnValue=returnValue+" ";	
				returnValue+=formatString(il.getCode(),12);
				returnValue=returnValue+" ";
				hlpDate=ABSDateUtils.getDatePlusDays(invoiceDate,il.getLossWeeksToGo()*7);
				returnValue=returnValue+(hlpDate==null?EMPTY : df.format(hlpDate));
			}else{
				returnValue+=formatString(il.getCode() +" " +il.getDescription(),31);				
			}

			returnValue+=formatString(EMPTY,18);

			returnValue+=formatNumber(Double.valueOf(il.getBilledQty()).longValue(),6,false,false,true);

			//calculate total amount of one invoice line
			if (il.isExtend()){
				returnValue+=formatAmount(lineAmount,10,false);
			}else{
				returnValue+=formatString(EMPTY, 10);
			}
			returnValue+=formatAmount(adjustmentAmount, 8,true);
			returnValue=returnValue+CRLF;	
			break;
		case 10:
			returnValue=returnValue+formatString(EMPTY,9);
			returnValue+=formatString("Residual Value",31);
			returnValue+=formatString(EMPTY,24);
			//calculate total amount of one invoice line
			if (il.isExtend()){
				returnValue+=formatAmount(lineAmount,10,false);
			}else{
				returnValue+=formatString(EMPTY, 10);
			}
			returnValue+=formatAmount(adjustmentAmount, 8,true);
			returnValue=returnValue+CRLF;
			break;
		case 11:
			returnValue=returnValue+formatString(EMPTY,9);
			// Type 11 prints the line type's description in the delivery customer's language, not
			// the line's own description.
			returnValue+=formatString(lineTypeDescription,31);
			returnValue+=formatString(EMPTY,24);
			//calculate total amount of one invoice line
			if (il.isExtend()){
				returnValue+=formatAmount(lineAmount,10,false);
			}else{
				returnValue+=formatString(EMPTY, 10);
			}
			returnValue+=formatAmount(adjustmentAmount, 8,true);
			returnValue=returnValue+CRLF;			
			break;
		case 12:
			returnValue=returnValue+formatString(EMPTY,9);
			returnValue+=formatString(il.getDescription(),31);
			returnValue+=formatString(EMPTY,24);
			//calculate total amount of one invoice line
			if (il.isExtend()){
				returnValue+=formatAmount(lineAmount,10,false);
			}else{
				returnValue+=formatString(EMPTY, 10);
			}
			returnValue+=formatAmount(adjustmentAmount, 8,true);
			returnValue=returnValue+CRLF;
			break;
		case 13:
			returnValue=returnValue+formatString(EMPTY,9);
			returnValue+=formatString(il.getDescription(),31);
			returnValue+=formatString(EMPTY,24);
			//calculate total amount of one invoice line
			if (il.isExtend()){
				returnValue+=formatAmount(lineAmount,10,false);
			}else{
				returnValue+=formatString(EMPTY, 10);
			}
			returnValue+=formatAmount(adjustmentAmount, 8,true);
			returnValue=returnValue+CRLF;
			break;
		// The recharge banner holds the code and the original transaction date in 55 characters,
		// and its amount always prints, even when zero or not extended; there is no adjustment
		// column, so the row is 74 characters.
		case 14:
			returnValue=returnValue+formatString(EMPTY,9);
			hlpStr="****** RECHARGE "+(il.getCode()==null?EMPTY : il.getCode().trim());
			hlpStr=hlpStr+" "+(originalInvoiceDate==null?EMPTY : df.format(originalInvoiceDate));
			hlpStr=hlpStr+" *******";

			returnValue+=formatString(hlpStr,55);
			returnValue+=formatAmount(lineAmount,10,false);

			returnValue=returnValue+CRLF;				
			break;
		case 15:
			returnValue=returnValue+formatString(EMPTY,9);
			returnValue+=formatString(il.getDescription(),31);
			returnValue+=formatString(EMPTY,18);

			returnValue+=formatNumber(Double.valueOf(il.getBilledQty()).longValue(),6,false,false,true);

			//calculate total amount of one invoice line
			if (il.isExtend()){
				returnValue+=formatAmount(lineAmount,10,false);
			}else{
				returnValue+=formatString(EMPTY, 10);
			}
			returnValue+=formatAmount(adjustmentAmount, 8,true);
			returnValue=returnValue+CRLF;
			break;
		case 16:
			returnValue=returnValue+formatString(EMPTY,9);
			returnValue+=formatString(il.getDescription(),31);
			returnValue+=formatString(EMPTY,24);
			//calculate total amount of one invoice line
			if (il.isExtend()){
				returnValue+=formatAmount(lineAmount,10,false);
			}else{
				returnValue+=formatString(EMPTY, 10);
			}
			returnValue+=formatAmount(adjustmentAmount, 8,true);
			returnValue=returnValue+CRLF;
			break;
		case 17:
			returnValue=returnValue+formatString(EMPTY,9);
			returnValue+=formatString(il.getDescription(),31);
			returnValue+=formatString(EMPTY,24);
			//calculate total amount of one invoice line
			if (il.isExtend()){
				returnValue+=formatAmount(lineAmount,10,false);
			}else{
				returnValue+=formatString(EMPTY, 10);
			}
			returnValue+=formatAmount(adjustmentAmount, 8,true);
			returnValue=returnValue+CRLF;
			break;
		case 18:
			returnValue=returnValue+formatString(EMPTY,9);
			returnValue+=formatString("TAX",31);
			returnValue+=formatString(EMPTY,24);
			//calculate total amount of one invoice line
			if (il.isExtend()){
				returnValue+=formatAmount(lineAmount,10,false);
			}else{
				returnValue+=formatString(EMPTY, 10);
			}
			returnValue+=formatAmount(adjustmentAmount, 8,true);
			returnValue=returnValue+CRLF;			
			break;
		case 19:
			returnValue=returnValue+formatString(EMPTY,9);
			returnValue+=formatString(il.getDescription(),31);
			returnValue+=formatString(EMPTY,18);

			returnValue+=formatNumber(Double.valueOf(il.getBilledQty()).longValue(),6,false,false,true);

			//calculate total amount of one invoice line
			if (il.isExtend()){
				returnValue+=formatAmount(lineAmount,10,false);
			}else{
				returnValue+=formatString(EMPTY, 10);
			}
			returnValue+=formatAmount(adjustmentAmount, 8,true);
			returnValue=returnValue+CRLF;
			break;
		case 20:
			returnValue=returnValue+formatString(EMPTY,9);
			returnValue+=formatString(il.getDescription(),31);
			returnValue+=formatString(EMPTY,18);

			returnValue+=formatNumber(Double.valueOf(il.getBilledQty()).longValue(),6,false,false,true);

			//calculate total amount of one invoice line
			if (il.isExtend()){
				returnValue+=formatAmount(lineAmount,10,false);
			}else{
				returnValue+=formatString(EMPTY, 10);
			}
			returnValue+=formatAmount(adjustmentAmount, 8,true);
			returnValue=returnValue+CRLF;	
			break;
		case 21:
			returnValue=returnValue+formatString(EMPTY,9);
			returnValue+=formatString(il.getDescription(),31);
			returnValue+=formatString(EMPTY,18);

			returnValue+=formatNumber(Double.valueOf(il.getBilledQty()).longValue(),6,false,false,true);

			//calculate total amount of one invoice line
			if (il.isExtend()){
				returnValue+=formatAmount(lineAmount,10,false);
			}else{
				returnValue+=formatString(EMPTY, 10);
			}
			returnValue+=formatAmount(adjustmentAmount, 8,true);
			returnValue=returnValue+CRLF;	
			break;
		case 22:
			returnValue=returnValue+formatString(EMPTY,9);
			returnValue+=formatString(il.getDescription(),31);
			returnValue+=formatString(EMPTY,18);

			returnValue+=formatNumber(Double.valueOf(il.getBilledQty()).longValue(),6,false,false,true);

			//calculate total amount of one invoice line
			if (il.isExtend()){
				returnValue+=formatAmount(lineAmount,10,false);
			}else{
				returnValue+=formatString(EMPTY, 10);
			}
			returnValue+=formatAmount(adjustmentAmount, 8,true);
			returnValue=returnValue+CRLF;
			break;
		case 23:
			returnValue=returnValue+formatString(EMPTY,9);
			returnValue+=formatString(il.getDescription(),31);
			returnValue+=formatString(EMPTY,18);

			returnValue+=formatNumber(Double.valueOf(il.getBilledQty()).longValue(),6,false,false,true);

			//calculate total amount of one invoice line
			if (il.isExtend()){
				returnValue+=formatAmount(lineAmount,10,false);
			}else{
				returnValue+=formatString(EMPTY, 10);
			}
			returnValue+=formatAmount(adjustmentAmount, 8,true);
			returnValue=returnValue+CRLF;	
			break;
		// Unknown types return an empty string, but printInvoice still counts the call as a
		// printed row.
		default:
			break;
		}

		return returnValue;
	}


	/**
	 * Fills the per-invoice fields used by the header, row and footer builders: route, bill-to
	 * debtor and deliver-to customer (taken through makeCopy, reloaded, then given the header's
	 * legal name and number), addresses with an empty Address when missing, business unit and
	 * plant info, the remark, the formatted date, the settled flag and the amount decimals.
	 */
	private void initInvoiceData(InvoiceHeader ih) throws ServerArchipelException{
		
		invoiceRoute=null;
		if(ih.getRouteStop()!=null){
			invoiceRoute=ih.getRouteStop().getRoute();			
		}
		
		billtoCust=ih.getDebtor().makeCopy();
		
		pdCustomer.load(billtoCust);
		
		billtoCust.setName(ih.getDebtor().getLegalName());
		billtoCust.setNumber(ih.getDebtor().getNumber());
		
		//if no address
		billtoAddress=ih.getAddress();
		if(billtoAddress==null)billtoAddress=new Address();
		
		// With no customer on the header, deltoCust stays null, and the header and footer print
		// its name, phone and number as blanks.
		deltoCust=(ih.getCustomer()==null ? null : ih.getCustomer().makeCopy());
		if(deltoCust!=null){
			pdCustomer.load(deltoCust);
			
			deltoCust.setName(ih.getCustomer().getLegalName());
			deltoCust.setNumber(ih.getCustomer().getNumber());
			
			deltoAddress=ih.getDeliveryAddress();
			
			if(deltoAddress==null)deltoAddress=new Address();
		}else{
			deltoAddress=new Address();
		}
		
		pdBusinessUnit.loadInfo(ih.getInvoiceBusinessUnit());
		pdPlant.loadInfo(ih.getInvoiceBusinessUnit().getPlant());
		
		//READ Remark
		ih.setInvoiceComments(getComments(ih));		
		
		invoiceDate=ih.getInvoiceDate();
		
		invoiceDateStr="";
		invoiceDateStr=df.format(invoiceDate);
		
		invoiceInitialized=true;	

		// Only status code "2" counts as settled; it enables row adjustments and the settled
		// footer totals.
		invoiceIsSettled=ih.getStatus().getCode().equals("2");

		numberFormatPrice.setMinimumFractionDigits(ih.getCurrency().getDecimals());
		numberFormatPrice.setMinimumFractionDigits(ih.getCurrency().getDecimals());

		// Minimum and maximum decimals are both set, so with 2 decimals, 1234.5 prints as 1,234.50
		// in a locale that uses comma grouping.
		numberFormatAmount.setMinimumFractionDigits(ih.getCurrency().getInvoiceAmountDecimals());
		numberFormatAmount.setMaximumFractionDigits(ih.getCurrency().getInvoiceAmountDecimals());
	
	}

	/**
	 * Chooses the invoice remark: the plant's remark in the delivery customer's language (or the
	 * billing customer's when there is none) while active, otherwise the header's own comments.
	 * With a start date and an end date, the remark is active from start to end inclusive; with
	 * only a start date, from then on; with no start date, always. A remark that is blank or made
	 * only of line breaks falls back to the header comments.
	 */
	private String getComments(InvoiceHeader ih){

		String str=null;
		Plant plant=ih.getInvoiceBusinessUnit().getPlant();

		Date minDate = plant.getInvoiceRemarkStartDate();
		Date maxDate = plant.getInvoiceRemarkEndDate();

		boolean plantRemarkActive=false;
		if(minDate!=null && maxDate!=null){
			plantRemarkActive=((minDate.compareTo(ih.getInvoiceDate())<=0) && (ih.getInvoiceDate().compareTo(maxDate)<=0));
		}else if(minDate!=null && maxDate==null){
			plantRemarkActive=(minDate.compareTo(ih.getInvoiceDate())<=0);
		}else{
			plantRemarkActive=true;
		}

		if(plantRemarkActive){			
			//get plant remark in Delivery Language, if no delivery customer, then Billing Language
			Language lang=deltoCust!=null ? deltoCust.getLanguage() : billtoCust.getLanguage();

			// Null descriptions and blank text both count as "no plant remark".
			if(!(plant.getDescription(lang)!=null && plant.getDescription(lang).getDescription()!=null && !(EMPTY.equals(plant.getDescription(lang).getDescription().trim())))){
				str=null;
			}else{
				str=plant.getDescription(lang).getDescription();
				// After \n and then \r are removed, nothing is left for the \r\n replacement to
				// match.
				String message=str.replace("\n", EMPTY);
				message=message.replace("\r", EMPTY);
				message=message.replace("\r\n", EMPTY);
				if( message!=null && (EMPTY.equals(message.trim())) ) str=null;
			}

		}else{
			str=null;
		}


		if(str==null){
			str=ih.getInvoiceComments();
		}
		

		return str;
	}

	/**
	 * Starts a new page: it increments the page counter, then prints the page number and a
	 * [route/day] tag, the invoice number, CHG or COD (COD for collection type 1), the purchase
	 * order, the date, the delivery customer's name, the bill-to address with the remark in four
	 * 39-character slices beside it, and the phone number.
	 */
	private String printReportHeader(InvoiceHeader ih)throws ServerArchipelException{
	
		String returnValue=EMPTY;
		String hlpStr;
		String CHG_COD="CHG"; 
		
		if (ih.getRealCollectionType()==1){
			CHG_COD="COD";
		}
		
		currentPageNumber++;
		if(!invoiceInitialized)initInvoiceData(ih);
		
		String message = ih.getInvoiceComments();
		
		StringBuilder msgLine1 = new StringBuilder("");
		StringBuilder msgLine2 = new StringBuilder("");
		StringBuilder msgLine3 = new StringBuilder("");
		StringBuilder msgLine4 = new StringBuilder("");
		
		
		if(message==null){
			message=EMPTY;
		}
		
		// Line breaks are removed so the remark slices fill each line with visible characters
		// only.
		message=message.replace("\n", EMPTY);
		message=message.replace("\r", EMPTY);
		message=message.replace("\r\n", EMPTY);
				
		char cl = '\n';
		char cr = '\r';

		// split the remark into four lines of 39 characters, the last one takes the rest
		for(int i=0; i<message.length(); i++){
			if(message.charAt(i) != cl && message.charAt(i) != cr){
				if(i < 39){
					msgLine1.append(String.valueOf(message.charAt(i)));
				} 
				if((i >= 39)&&(i < 78)){
					msgLine2.append(String.valueOf(message.charAt(i)));
				} 
				if((i >= 78)&&(i < 117)){
					msgLine3.append(String.valueOf(message.charAt(i)));
				} 
				if(i >= 117){
					msgLine4.append(String.valueOf(message.charAt(i)));
				} 			
			}
		}
		
		
		returnValue=CRLF;
		returnValue=returnValue+CRLF;

		//page number
		returnValue=returnValue+formatString(EMPTY,70);
		// Page width is 2 and keeps the rightmost digits, so page 123 prints as "23".
		returnValue+=formatNumber(this.currentPageNumber,2,false,true);
		
		returnValue+="[ ";
		//route number
		long hlpNr;
		// A missing route becomes -1, which formatNumber prints as blanks.
		if (invoiceRoute==null) hlpNr=-1;
		else hlpNr=invoiceRoute.getRouteNumber();
		returnValue=returnValue+formatNumber(hlpNr,2,false,true);
		returnValue+="/ ";

		if((ih.getRouteControl() != null) && (ih.getRouteControl().getDrivingDate() != null)){
			// The day number is a single digit; without a route control or driving date, a space
			// takes its place.
			returnValue=returnValue+formatNumber(ABSDateUtils.getABSDayOfWeek(ih.getRouteControl().getDrivingDate()),1,false,false);
		}else{
			returnValue+=" ";
		}
				
		returnValue+="]";

		returnValue=returnValue+CRLF;
		returnValue=returnValue+CRLF;


		//invoice number
		returnValue=returnValue+formatString(EMPTY,11);
		returnValue+=formatNumber(ih.getInvoiceNumber(),9,false,true);

		returnValue=returnValue+formatString(EMPTY,15);
		//chg/cod
		returnValue+=ABSStringUtils.LeftPad(CHG_COD,9,' ');



		//customer order number
		returnValue=returnValue+formatString(EMPTY,5);
		if(ih.getPurchaseOrder()!=null){
			hlpStr=ih.getPurchaseOrder();
		}else{
			hlpStr=EMPTY;
		}
		returnValue+=ABSStringUtils.LeftPad(hlpStr,17,' ');


		//date of invoice
		returnValue=returnValue+formatString(EMPTY,5);
		returnValue+=formatString(invoiceDateStr,8);

		returnValue=returnValue+CRLF;
		returnValue=returnValue+CRLF;

		//customer     	customer name
		returnValue=returnValue+formatString(EMPTY,3);
		if(deltoCust==null)hlpStr=EMPTY;
		else hlpStr=deltoCust.getName();
		returnValue+=formatString(hlpStr,36);		
		

		returnValue=returnValue+CRLF;

		//address1	street
		returnValue=returnValue+formatString(EMPTY,3);
		returnValue+=formatString(billtoAddress.getStreet(),36);
		
		//FIRST LINE
		returnValue=returnValue+formatString(EMPTY,2);
		
		returnValue+=formatString(msgLine1.toString(),39);
		
		returnValue=returnValue+CRLF;	
		
		//address2	street2
		returnValue=returnValue+formatString(EMPTY,3);
		returnValue+=formatString(billtoAddress.getStreet2(),36);
					
		//SECOND LINE 
		returnValue=returnValue+formatString(EMPTY,2);
		returnValue+=formatString(msgLine2.toString(),39);
		returnValue=returnValue+CRLF;
				
		//city	etc
		returnValue=returnValue+formatString(EMPTY,3);
		// City, state and zip code are clipped to 24, 4 and 6 characters, which with two spaces
		// makes exactly 36.
		hlpStr= formatString(billtoAddress.getCity(),24)+" "+
		formatString(billtoAddress.getState(),4)+" "+
		formatString(billtoAddress.getZipCode(),6);
		
		returnValue+=formatString(hlpStr,36);

		//THIRD LINE 
		returnValue=returnValue+formatString(EMPTY,2);
		returnValue+=formatString(msgLine3.toString(),39);
		returnValue=returnValue+CRLF;				

		//Telephone-number
		returnValue=returnValue+formatString(EMPTY,8);
		if(deltoCust==null)hlpStr=EMPTY;
		else hlpStr=deltoCust.getPhoneNo();					
		returnValue=returnValue+formatString(hlpStr,31);

		//Fourth LINE 
		returnValue=returnValue+formatString(EMPTY,2);
		returnValue+=formatString(msgLine4.toString(),39);
		returnValue=returnValue+CRLF;
		
		returnValue=returnValue+CRLF;	
		returnValue=returnValue+CRLF;

		returnValue=returnValue+CRLF;	
		return returnValue;
	}


	/**
	 * Writes the totals block and the stub: on the last page, the pre-billed amount at column 64,
	 * otherwise CONTINUED; on a settled last page, also the net adjustment (blank when zero), the
	 * pay-this amount and the cash collected. It then repeats the invoice number, date, delivery
	 * customer name and number in 15-character fields.
	 */
	private String printReportFooter(InvoiceHeader ih, boolean lastPage)throws ServerArchipelException{

		String returnValue=EMPTY;
		String hlpStr;
		long hlpNr;
		if(!invoiceInitialized)initInvoiceData(ih);

		returnValue=formatString(EMPTY,64);
		if(lastPage){
			returnValue+=formatAmount(ih.getPreBilledAmount(),10);
		}else{
			returnValue+=formatString("CONTINUED",10);
		}
		returnValue=returnValue+CRLF;

		returnValue=returnValue+CRLF;	

		returnValue=returnValue+formatString(EMPTY,64);
		if(invoiceIsSettled&&lastPage){
			returnValue+=formatAmount(ih.getTotalPlusAdjustment() - ih.getTotalMinusAdjustment(),10,true);
		}else{
			returnValue+=formatString(EMPTY,10);
		}
		returnValue=returnValue+CRLF;

		returnValue=returnValue+formatString(EMPTY,64);
		if(invoiceIsSettled&&lastPage){
			returnValue+=formatAmount(ih.getPayThisAmount(),10);			
		}else{
			returnValue+=formatString(EMPTY,10);
		}

		if(invoiceIsSettled&&lastPage){
			returnValue+=formatAmount(ih.getCashCollected(),8);
		}else{
			returnValue+=formatString(EMPTY,8);
		}
		returnValue=returnValue+CRLF;
		returnValue=returnValue+CRLF;

		returnValue=returnValue+formatString(EMPTY,15);
		returnValue+=formatNumber(ih.getInvoiceNumber(),15,false,true);
		returnValue=returnValue+CRLF;

		//date of invoice
		returnValue=returnValue+formatString(EMPTY,15);
		returnValue+=formatString(invoiceDateStr,15);
		returnValue=returnValue+CRLF;

		//customer     	customer name
		returnValue=returnValue+formatString(EMPTY,15);
		if(deltoCust==null)hlpStr=EMPTY;
		else hlpStr=deltoCust.getName();
		returnValue+=formatString(hlpStr,15);		
		returnValue=returnValue+CRLF;

		//customer number
		returnValue=returnValue+formatString(EMPTY,15);
		// Without a delivery customer the number is -1, which prints as blanks.
		if(deltoCust==null) hlpNr=-1;
		else hlpNr=deltoCust.getNumber();	
		hlpStr=formatNumber(hlpNr,15,false,true);
		returnValue=returnValue+formatString(hlpStr,15);

		returnValue=returnValue+CRLF;
		returnValue=returnValue+CRLF;
		returnValue=returnValue+CRLF;

		returnValue=returnValue+CRLF;

		returnValue=returnValue+CRLF;

		return returnValue;
	}


	/**
	 * Clips to strLen, trims, then pads on the right: formatString("  AB", 3) clips to "  A",
	 * trims to "A" and returns "A  ". Null counts as empty.
	 */
	private String formatString(String str, int strLen){
		String hlp=str;

		if(hlp==null)hlp=EMPTY;
		if(hlp.length()>strLen)hlp=hlp.substring(0,strLen);
		hlp=ABSStringUtils.rightPad(hlp.trim(), strLen, ' ');

		return hlp;

	}


	/**
	 * This variant never blanks zeros.
	 */
	private String formatNumber(long nr, int strLen, boolean leadZero, boolean truncLeft){
		return formatNumber(nr, strLen, leadZero, truncLeft, false);
	}

	/**
	 * Negative numbers print as blanks; a number that is too long keeps its rightmost digits when
	 * truncLeft is true and its leftmost otherwise, so 1234567 in width 4 gives "4567" or "1234";
	 * zero with ifZeroReturnSpace gives all spaces.
	 */
	private String formatNumber(long nr, int strLen, boolean leadZero, boolean truncLeft, boolean ifZeroReturnSpace){
		String hlp=String.valueOf(nr);
		if((nr == 0) && ifZeroReturnSpace) return ABSStringUtils.LeftPad(EMPTY,strLen,' ');
		
		if(nr<0)hlp=EMPTY;
		hlp=hlp.trim();

		if(hlp.length()>strLen){
			if(truncLeft){
				hlp=hlp.substring(hlp.length()-strLen,hlp.length());	
			}else{
				//else from left
				hlp=hlp.substring(0,strLen);
			}
		}

		if(leadZero){
			hlp=ABSStringUtils.LeftPad(hlp,strLen,'0');
		}else{
			hlp=ABSStringUtils.LeftPad(hlp,strLen,' ');
		}
		return hlp;
	}

	/**
	 * Right-aligns the formatted price; a result longer than noOfChars keeps only its leftmost
	 * characters.
	 */
	private String formatPrice(double price, int noOfChars){
		String hlp=numberFormatPrice.format(price);
		if(hlp.trim().length()<noOfChars){
			hlp=ABSStringUtils.LeftPad(hlp.trim(),noOfChars,' ');
		}
		if(hlp.length()>noOfChars)hlp=hlp.substring(0,noOfChars);
		return hlp;
	}

	private String formatAmount(double amount, int noOfChars){
		return formatAmount(amount, noOfChars, false);
	}
	/**
	 * With 2 decimals, 1234.5 in width 10 gives "  1,234.50"; longer text keeps only its leftmost
	 * noOfChars characters, and zero with ifZeroReturnSpaces gives all spaces.
	 */
	private String formatAmount(double amount, int noOfChars, boolean ifZeroReturnSpaces){
		String hlp;
		if(amount==0 && ifZeroReturnSpaces) hlp = EMPTY;
		else hlp=numberFormatAmount.format(amount);
		
		if(hlp.trim().length()<noOfChars){
			hlp=ABSStringUtils.LeftPad(hlp.trim(),noOfChars,' ');
		}
		if(hlp.length()>noOfChars)hlp=hlp.substring(0,noOfChars);
		return hlp;
	}

/******************************************************************************************************************************************
 *	PRIVATE INNER CLASSES USED FOR SORTING
 *****************************************************************************************************************************************/
 	private static class MyInvoiceComparatorOnStop implements Comparator{
		/**
		 * True orders stops ascending and false descending; every other key is always ascending.
		 */
		boolean sortingType;

		MyInvoiceComparatorOnStop(boolean sortingType){
			this.sortingType = sortingType;
		}

		/**
		 * Compares by driving-day number (0 unless route stop, route, route control and driving
		 * date all exist), then route number, stop number, debtor number and invoice number;
		 * missing values count as 0, so those invoices come before any with positive keys.
		 */
		@Override
		public int compare(Object o1, Object o2) {
			InvoiceHeader invoice1 = (InvoiceHeader) o1;
			InvoiceHeader invoice2 = (InvoiceHeader) o2;
			long type1 = -1L;
			long type2 = -1L;
			int compValue;

			//Day of week of the route
			if((invoice1.getRouteStop()!=null)&&(invoice1.getRouteStop().getRoute() != null) && ((invoice1.getRouteControl() != null) && (invoice1.getRouteControl().getDrivingDate() != null))){	
				type1 = ABSDateUtils.getABSDayOfWeek(invoice1.getRouteControl().getDrivingDate());
			}else{	
				type1 = 0L;
			}
			if((invoice2.getRouteStop()!=null)&&(invoice2.getRouteStop().getRoute() != null)&&((invoice2.getRouteControl() != null) && (invoice2.getRouteControl().getDrivingDate() != null))){		
				type2 = ABSDateUtils.getABSDayOfWeek(invoice2.getRouteControl().getDrivingDate());
			}else{
				type2 = 0L;
			}
			compValue = compareNumbers(type1, type2);
			if(compValue != 0) return compValue;

			//Route number
			if(invoice1.getRouteStop()!=null){
				if(invoice1.getRouteStop().getRoute() != null){
					type1 = invoice1.getRouteStop().getRoute().getRouteNumber();
				}else{
					type1 = 0L;	
				}
			}else{
				type1 = 0L;
			}
			if(invoice2.getRouteStop()!=null){
				if(invoice2.getRouteStop().getRoute() != null){
					type2 = invoice2.getRouteStop().getRoute().getRouteNumber();
				}else{
					type2 = 0L;
				}
			}else{
				type2 = 0L;
			}
			compValue = compareNumbers(type1, type2);
			if(compValue != 0) return compValue;

			
			//Stops 
			if(invoice1.getRouteStop()!=null){
				type1 = invoice1.getRouteStop().getStopNumber(); 
			}else{
				type1 = 0L;	
			}
			if(invoice2.getRouteStop()!=null){
				type2 = invoice2.getRouteStop().getStopNumber();
			}else{
				type2 = 0L;
			}
			if (sortingType) compValue = compareNumbers(type1, type2);
			else compValue = compareNumbers(type2, type1);

			if(compValue != 0) return compValue;
			
			
			//Debtor number
			if(invoice1.getDebtor() != null){
				type1 = invoice1.getDebtor().getNumber();
			}else{
				type1 = 0L;
			}
			if(invoice2.getDebtor() != null){
				type2 = invoice2.getDebtor().getNumber();
			}else{
				type2 = 0L;
			}
			compValue = compareNumbers(type1, type2);
			if(compValue != 0) return compValue;

			//Invoice number
			type1 = invoice1.getInvoiceNumber();
			type2 = invoice2.getInvoiceNumber();
			compValue = compareNumbers(type1, type2);
			
			return compValue;
		}//end compare

		/**
		 * Compares explicitly instead of subtracting, so large long values cannot overflow into a
		 * wrong sign.
		 */
		private int compareNumbers(long n1, long n2){
			if(n1 == n2) return 0;
			else return (n1 < n2)? -1: 1;
		}

	}

	private static class MyInvoiceLineComparator implements Comparator{
		@Override
		public int compare(Object o1, Object o2) {
			InvoiceLine invoiceLine1 = (InvoiceLine) o1;
			InvoiceLine invoiceLine2 = (InvoiceLine) o2;
			long type1;
			int compValue;

			if(invoiceLine1 instanceof InvoiceLineProduct){
				type1 = invoiceLine1.getLineNumber()*100+((InvoiceLineProduct)invoiceLine1).getInvoiceLineSubType();
			}else{
				type1 = invoiceLine1.getLineNumber()*100;
			}

			long type2;
			if(invoiceLine2 instanceof InvoiceLineProduct){
				type2 = invoiceLine2.getLineNumber()*100+((InvoiceLineProduct)invoiceLine2).getInvoiceLineSubType();
			}else{
				type2 = invoiceLine2.getLineNumber()*100;
			}

			compValue = compareNumbers(type1, type2);	
			return compValue;
		}

		/**
		 * Same explicit comparison as the invoice comparator, returning -1, 0 or 1.
		 */
		private int compareNumbers(long n1, long n2){
			if(n1 == n2) return 0;
			else return (n1 < n2)? -1: 1;			
		}
	}

}
