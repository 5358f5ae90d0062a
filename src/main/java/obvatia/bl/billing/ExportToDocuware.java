/*
 * Exports invoices for Docuware. For each invoice ID it loads the invoice, makes sure the export
 * directory of the invoice's plant exists, optionally renders the invoice as a PDF report into
 * that directory, and flags the invoice as exported. initialize must run first: it loads the
 * resource bundle used by every message, the number formats and the export date, and, when a
 * single plant is given, that plant's settings. Without a plant, the settings are read from each
 * invoice's plant whenever the plant changes. All public entry points end in one four-argument
 * method, which reports through an optional callback listener and an optional timestamped log
 * file, both held in fields for the run.
 */
package obvatia.bl.billing;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.applicationaccess.IPDReportParam;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.customer.IPDLanguage;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.FileEncodingWriter;
import obvatia.util.HelperTools;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SendReportsFromServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Date;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ExportToDocuware implements MethodObject {
	
    /**
     * Messages bundle for the session language, loaded in initialize; until then it is null, so
     * any message or settings error before initialize would throw.
     */
    protected ABSResourceBundle res;

    /**
     * Line ending that addToLog appends to each log line.
     */
    public static final String CRLF = "\r\n";
	public static final String CR = "\r";
	public static final String LF = "\n";
	public static final String SPACE = " ";
	public static final char DASH = '-';
	public static final String COMMA = ",";
	public static final String COMMA_REPLACE = " ";
	public static final String DOT = ".";
	public static final int NO_OF_DECIMALS = 2;
	
	/**
	 * Listener wrapper for the current run; rebuilt, or set to null, at the start of each export.
	 */
	private ProxyCallbackProgressListener proxyPL;
	
	/**
	 * Charset that readSystemSettings derives from the EXPORTCHARSET setting.
	 */
	protected String charsetName = "";
	
	/**
	 * Export folder of the plant whose settings were read last; null when the setting is missing,
	 * failed to load or was found blank.
	 */
	private String dirPath;
	
	protected String PROCESSING_FILE_NAME = "ExportInvoicesToDocuware";
	
	/**
	 * Log writer of the current run; null when no log was requested.
	 */
	private FileWriter logProcessing = null;
		
    /**
     * Session taken when the object is created; it gives the bundle language and is passed when
     * the listener process ends.
     */
    private Session session = AppServer.getCurrentSession();
    
    private Plant plant; // if this is null, then we will be processing
    	// multiple plants
    	// otherwise single plant
    
    
    private boolean createPDF;
	
	private IPDInvoiceHeader pdInvoiceHeader;
	private IPDReportParam pdReportParam;
	private IPDLanguage pdLanguage;
	
	/**
	 * Amount format with exactly two decimals and no grouping; the decimal sign follows the
	 * default locale.
	 */
	private NumberFormat numberFormatAmount;
	/**
	 * Whole-number format without grouping, used to print invoice numbers and IDs in messages.
	 */
	private NumberFormat nf0;
	
	/**
	 * Set once in initialize and written to each exported invoice, so all invoices flagged by this
	 * object get the same date.
	 */
	private Date currentDate;
	
	/**
	 * SETTLEMENTACTIVE setting; it feeds the choice of report type for a PDF.
	 */
	private boolean settlementActive;
	
    /**
     * Call before any export. With a null plant no settings are read here; they are loaded from
     * the invoices' plants during the export.
     */
    public void initialize(Plant plant, boolean createPDF) {
    	
    	this.plant = plant;
    	this.createPDF = createPDF;
    	    	
    	res = ABSResourceBundle.getBundle("ExportInvoicesToRotaform_Res", 
        		ABSStringUtils.getLocale( session.getCurrentLanguage().getCode() ) );
    	
    	  	    	
    	numberFormatAmount = NumberFormat.getInstance();
        numberFormatAmount.setMinimumFractionDigits(2);
        numberFormatAmount.setMaximumFractionDigits( NO_OF_DECIMALS );
        numberFormatAmount.setGroupingUsed(false);
        
        
        nf0 = NumberFormat.getInstance();
        nf0.setMinimumFractionDigits(0);
        nf0.setMaximumFractionDigits(0);
        nf0.setParseIntegerOnly(true);
        nf0.setGroupingUsed(false);
        
        currentDate = new java.sql.Date( System.currentTimeMillis() );
        
                   
        if(this.plant != null)
        	readSystemSettings(this.plant);
        
    }

    /**
     * Reads the charset, settlement flag and export folder of the given plant. Each failed read is
     * logged and falls back to 0, false or null, so a bad setting never stops processing here, but
     * a null folder later makes makeFolderForDocuware refuse.
     */
    private void readSystemSettings(Plant plantForSystemSettings) {
    	
    	 int chset = 0;
         try {
         	chset = AppServer.getInstance().getIntSettingValue(
         					plantForSystemSettings, 
         					"EXPORTCHARSET");
         } catch (Exception ex) {
         	ExceptionHandlerServer.handleWithLogOnly(ex, 
         			res.getString("msgErrSystemSetting")+" EXPORTCHARSET");
         	chset = 0;
         }        
         
         settlementActive = false;
         try {
         	settlementActive = AppServer.getInstance().getBooleanSettingValue(
         					plantForSystemSettings, 
         					"SETTLEMENTACTIVE");
         } catch (Exception ex) {
         	ExceptionHandlerServer.handleWithLogOnly(ex, 
         			res.getString("msgErrSystemSetting")+" SETTLEMENTACTIVE");
         	settlementActive = false;
         }
         
         dirPath = null;
         try {
         	dirPath = AppServer.getInstance().getStringSettingValue(
         					plantForSystemSettings, 
         					"EXPDIRDOCUWARE");
         } catch (Exception ex) {
         	ExceptionHandlerServer.handleWithLogOnly(ex, 
         			res.getString("msgErrSystemSetting")+ " EXPDIRDOCUWARE");
         	dirPath = null;
         }
         
        
         // Runs after the read, so a failed charset read yields the charset for value 0.
         this.charsetName = ABSStringUtils.getCharsetForSystemSetting(chset);
    	
    }    
    
    /**
     * Exports every invoice the data layer returns as due for Docuware, with no progress listener
     * but with a log file.
     */
    public void createIndexAndPDFFilesForProcess() throws ServerArchipelException {
    	
    	ArrayList invoices = pdInvoiceHeader.getAllInvoicesForDocuwareExport();
    	
    	createIndexFileForInvoicesTrans(null, invoices, true);
    	
    }
    
    /**
     * Wraps one invoice ID in a list; the long is boxed to Long, which the main loop casts back.
     */
    public boolean createIndexFileForInvoicesTrans(CallbackObject pl, long invoiceID, 
    											boolean createLog)  throws ServerArchipelException {
    	
    	ArrayList invoices = new ArrayList();
    	invoices.add(invoiceID);
    	return createIndexFileForInvoicesTrans(pl, invoices, createLog);
    	
    }
    
    /**
     * Builds the list with the parent ID first, then the IDs of its non-null child invoices, and
     * passes true for hasExportToRotaform.
     */
    public boolean createIndexFileForConsInvoicesTrans(CallbackObject pl, long parentInvoiceID, 
			boolean createLog) throws ServerArchipelException {

    	ArrayList invoices = new ArrayList();
    	invoices.add(parentInvoiceID);
     
		ArrayList childs = pdInvoiceHeader.getChildInvoicesRotaformExport(parentInvoiceID);
		
		if(childs != null && !childs.isEmpty()) {
			Iterator it = childs.iterator();
			InvoiceHeader cih = null;
			while(it.hasNext()) {
				cih = (InvoiceHeader) it.next();
				if(cih != null)
					invoices.add(cih.getID());
			}
		}
		
		return createIndexFileForInvoicesTrans(pl, invoices, createLog, true);

    }
    
    /**
     * With a null or blank folder it sends an error, resets a blank value to null and returns
     * false. Otherwise it makes sure the folder exists and, when logging, announces the path
     * followed by an empty line.
     */
    private boolean makeFolderForDocuware(boolean createLog,
			ProxyCallbackProgressListener proxyPL, FileWriter logProcessing) {
    	
    	if(dirPath == null || "".equals(dirPath.trim())) {
    		dirPath = null;
    		showErrorMessage(proxyPL, logProcessing, 
    				res.getString("msgNoDirectory"));
    		return false;
    	}
    	
    	  HelperTools.makeFolder(dirPath);

    	  if(createLog) {
    	  	showMessage(proxyPL, logProcessing, res.getString("msgExportPathDocuware")+" "+dirPath);
    	  	showMessage(proxyPL, logProcessing, " ");
    	  }
    	
    	return true;
		
	}

	/**
	 * Same as the four-argument variant with hasExportToRotaform set to false.
	 */
	public boolean createIndexFileForInvoicesTrans(CallbackObject pl, ArrayList invoiceHeaderIDs,
												boolean createLog)  throws ServerArchipelException {
    	
    	return createIndexFileForInvoicesTrans(pl, invoiceHeaderIDs, createLog, false);
	}
    
    /**
     * Returns true once at least one invoice was flagged. Each ID it handles, valid or not, is
     * removed from the caller's list, so a full run leaves the list empty; a null or empty list
     * only logs an error and returns false. A cancel through the listener returns what was
     * exported so far, any other exception is handled and returns false, and the finally block
     * still writes the end line and closes the log and listener.
     */
    public boolean createIndexFileForInvoicesTrans(CallbackObject pl, ArrayList invoiceHeaderIDs,
    		boolean createLog, boolean hasExportToRotaform)  throws ServerArchipelException {
    	
    	// The report sender is initialized with the directory known at this point, and again
    	// whenever the settings of an invoice's plant are read.
    	SendReportsFromServer sendReports = Main.getBean(SendReportsFromServer.class);
		// Uses the folder known so far. When PDFs are requested, the connection test below runs
		// once against this state, and its result, kept in a local flag that shadows the field,
		// holds for the whole run.
		sendReports.initialize(this.dirPath, 1);
    	
    	
    	// PDF files are created only when asked for and the connection test succeeds
    	boolean createPDF = this.createPDF && sendReports.testConnection();

             
    	boolean fileExported = false;
    	
    	Calendar cal = ABSCalendar.getInstance();
    	SimpleDateFormat sdf = new SimpleDateFormat ("dd.MM.yyyy HH:mm:ss");
    	
    	try {
    		
    		if(pl != null) {
    			proxyPL = new ProxyCallbackProgressListener(pl);
    			proxyPL.startProcess();
    		}
    		else
    			proxyPL = null;
    		
    		logProcessing = null;
    		
    		if(createLog) {
    			logProcessing = new FileEncodingWriter( createLogFile(PROCESSING_FILE_NAME) );    			
    			// Start line stamped with the time taken above.
    			String logMask = sdf.format(cal.getTime()); 
    			showMessage(proxyPL, logProcessing, res.getString("msgDocuwareProcessStarted")+" "+logMask);    			
    		}
    		    		
    		if(invoiceHeaderIDs == null || invoiceHeaderIDs.isEmpty()) {
    			showErrorMessage(proxyPL, logProcessing, res.getString("msgNoInvoicesFound"));
				return false;
    		}
    		
    		// -1 means no plant is loaded yet, so the first invoice triggers a settings reload
    		// unless the block below sets it.
    		long prevPlantID = -1;
    		
    		if(plant == null) {
	    		// read the settings of the first existing invoice's plant
	    		InvoiceHeader ih0 = null;
	    		// Skips null IDs and IDs without an invoice until one loads.
	    		for(int i = 0; ih0 == null && i < invoiceHeaderIDs.size(); i++) {
	    			Long id0 = (Long)invoiceHeaderIDs.get(i);
	    			if(id0 != null)
	    				ih0 = pdInvoiceHeader.getInvoiceInfoForDocuware(id0.longValue());
	    		}
	    		// If none loads, dirPath keeps its current value and the folder check below
	    		// decides whether to continue.
	    		if(ih0 != null) {
	    		readSystemSettings( ih0.getInvoiceBusinessUnit().getPlant() );	 
	    		prevPlantID = ih0.getInvoiceBusinessUnit().getPlant().getID();
	    		sendReports.initialize(this.dirPath, 1);
	    		}
    		}
    		   		
			// create directory, if it doesn't exist	    
	    	boolean b = makeFolderForDocuware(createLog, proxyPL, logProcessing); 		    	
	    	if (!b) {
	    		return false;
	    	}    		
            
	        InvoiceHeader ih = null;
	        	        	        
	        Long idL = null;
	        long id = -1;
	        
	        
	        String hlp = "";   
	        
	        // One bar unit per ID, rejected ones included; each branch below advances the bar
	        // exactly once.
	        if(proxyPL != null)
	        	proxyPL.setNoOfUnitsBar(invoiceHeaderIDs.size());

	        // Only the single-plant case loads its language here.
	        if(plant != null)
	        	pdLanguage.loadInfo(this.plant.getLanguage());
	        
	        boolean isChildInvoice = false;			 
				
			Iterator it = invoiceHeaderIDs.iterator();
			while(it.hasNext()) {

				idL = (Long)it.next();

				if(idL != null) {
					
					id = idL.longValue();
					
					ih = pdInvoiceHeader.getInvoiceInfoForDocuware(id);
					
					if(ih == null) {
						// invoice no longer exists
		    			hlp = nf0.format(id);
		    			showErrorMessage(proxyPL, logProcessing, 
		    					res.getString("msgInvalidInvoiceID")+" "+hlp);	
		    				    			
		    			// Removed and counted, so the bar still reaches its end.
		    			it.remove();
						if(proxyPL != null)
		    			 proxyPL.incrementBar();
		    			continue;
					}
					
					// On a plant change the settings and folder are reloaded; if the new plant has
					// no directory the invoice is skipped and prevPlantID is reset, so the next
					// invoice reloads the settings of its plant.
					if(prevPlantID != ih.getInvoiceBusinessUnit().getPlant().getID()) {
						// Reading the settings replaces dirPath, which the folder check and the
						// sender both use.
						readSystemSettings( ih.getInvoiceBusinessUnit().getPlant() );	
		    			// create directory, if it doesn't exist	    
		    	    	b = makeFolderForDocuware(createLog, proxyPL, logProcessing); 
		    	    	if (!b) {
		    	    		prevPlantID = -1;
		    	    		it.remove();
		    	    		if(proxyPL != null)
		    	    			proxyPL.incrementBar();
		    	    		continue;
		    	    	}
						// Recorded only after the folder exists, then the sender is re-initialized
						// with the new folder.
						prevPlantID = ih.getInvoiceBusinessUnit().getPlant().getID();
						sendReports.initialize(this.dirPath, 1);
					}
					
					String pdfFile = null;
										
					hlp = nf0.format(ih.getInvoiceNumber());	
					
					// An invoice counts as a child when its parent ID is neither -999 nor its own
					// ID; for example, parent 10 on invoice 11 is a child and parent 10 on invoice
					// 10 is not. Children get no PDF but are still flagged.
					isChildInvoice = (ih.getParentInvoiceHeaderID() != -999 && ih.getParentInvoiceHeaderID() != ih.getID());
					if (createPDF && !isChildInvoice) {
						pdfFile = createPDFFile(ih,sendReports);
						// A failed PDF skips the flagging, so the invoice stays unexported.
						if(pdfFile == null) {
							showErrorMessage(proxyPL, logProcessing,
									res.getString("msgCannotCreatePDFFileForInvoice")+" "+hlp);
							it.remove();
							if(proxyPL != null)
				                proxyPL.incrementBar();
			                continue;
						}
					}					
					
					// flag the invoice as exported
					pdInvoiceHeader.updateInvoicesForRotaFormAndDocuware(
									ih.getID(), -1, currentDate, hasExportToRotaform, true);
															
					hlp = nf0.format(ih.getInvoiceNumber());					
					// Without PDFs the line holds only the invoice number and a colon.
					showMessage(proxyPL, logProcessing, res.getString("msgInvoice")+" "+hlp+
								": "+	(createPDF ? res.getString("msgIndexPDFFileCreated") : "")+" "+
										(createPDF ? pdfFile+" / " : ""));					
    				it.remove();
				
					if(proxyPL != null)
		                proxyPL.incrementBar();					
					
					fileExported = true;
					
				}	else {
		            showErrorMessage(proxyPL, logProcessing, 
		            				res.getString("msgInvalidInvoiceID")+" NULL"); 
		            it.remove();
		            
		            if(proxyPL != null)
		                proxyPL.incrementBar();
					
				}	
				
			}			
    		
    	} catch(ProcessCancelledException e) {
    		// Invoices flagged before the cancel stay flagged; the finally block still runs.
    		return fileExported;
    	} catch (Exception ex) { 
    		ExceptionHandlerServer.handle(ex);
       	   fileExported = false;
       	   return fileExported;
       } finally { 
    	       		
      		// Also runs after the early returns and the exception returns above, so each run that
      		// opened a log writes the end line and closes it.
      		if(createLog) {
      			String logMask = sdf.format(cal.getTime()); 
      			showErrorMessage(proxyPL, logProcessing, res.getString("msgDocuwareProcessEnded")+" "+logMask);
            }
            
            closeLogAndEndPL(proxyPL, logProcessing);
   
      }
    	
    	
    	return fileExported;
    	
    }
    
    
    /**
     * Returns the exported report's file name, or null when the export throws. The language comes
     * from the customer if it loads, otherwise from the fixed plant, or from the invoice's plant
     * in a multi-plant run. The report type decides which parameter record is created and which
     * export call runs.
     */
    private String createPDFFile(InvoiceHeader ih, SendReportsFromServer sendReports) {
		
			Customer cust = null;
			try {
				cust = pdInvoiceHeader.getCustomerInfoForPrint(ih);				
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
				cust = null;
			}
			
			long reportRunID = -1;
			
			String languageCode = "";
			
			if(plant != null) {
				languageCode = cust == null ? plant.getLanguage().getCode()
						: cust.getLanguage().getCode();
			} else {
				languageCode = cust == null ? ih.getInvoiceBusinessUnit().getPlant().getLanguage().getCode()
						: cust.getLanguage().getCode();
			}
			// Type derived from the invoice ID, parent ID, frequency number and settlement flag.
			int type = SendReportsFromServer.getInvoiceType(ih.getID(), ih.getParentInvoiceHeaderID(), 
															ih.getInvoiceFrequency().getInvoiceFrequencyNumber(),
															settlementActive);
			
			String fileName = null;
			try {
			
				// the exported report file name is the result
				switch (type) {
				case 1: // consolidated
					reportRunID = createReportParamForNormalAndConsolidatedInvoice(ih);
					fileName = sendReports.exportConsolidatedInvoice(ih,reportRunID, languageCode);					
					break;
				case 3: // direct US
					// Direct US reports get the invoice number as parameter; all other types get
					// the invoice ID.
					reportRunID = createReportParamForDirectInvoice(ih);
					fileName = sendReports.exportDirectInvoiceUS(ih, reportRunID, languageCode, true);
					break;
				case 4: // periodical
					reportRunID = createReportParamForNormalAndConsolidatedInvoice(ih);
					fileName = sendReports.exportPeriodicalInvoice(ih, reportRunID, languageCode, false);					
					break;
				default: // all other direct invoices
					reportRunID = createReportParamForNormalAndConsolidatedInvoice(ih);					
					fileName = sendReports.exportDirectInvoiceEU(ih,reportRunID, languageCode, true);	
					break;		
				}
					
			} catch(Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
				fileName = null;
			}
			
			return fileName;
		
	}
    
    /**
     * Stores one report parameter holding the invoice ID and returns the new run ID, or -1 after
     * logging a failure; a -1 is still passed on to the export call.
     */
    private long createReportParamForNormalAndConsolidatedInvoice(InvoiceHeader ih) {
		
		try {
		
			ArrayList<ReportParam> params = new ArrayList<ReportParam>();
		
			ReportParam rp = new ReportParam(ih.getID(), 0);
			params.add(rp);

			return pdReportParam.createReportParams(params);
			
		}	catch(Exception e)	{
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			return -1;
		}
	}

	/**
	 * Like the method above, but the parameter value is the invoice number.
	 */
	private long createReportParamForDirectInvoice(InvoiceHeader ih) {
		
		try {
		
			ArrayList<ReportParam> params = new ArrayList<ReportParam>();
		
			ReportParam rp = new ReportParam(ih.getInvoiceNumber(), 0);
			params.add(rp);

			return pdReportParam.createReportParams(params);
			
		}	catch(Exception e)	{
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			return -1;
		}
		
	}
	   
	private String formatString(String str, int strLen, boolean rightAlign) {
		
    	return formatString(str, strLen, rightAlign, ' ');
	
	}
    
    /**
     * Null counts as empty. The text is cut to strLen first and only then trimmed and padded back
     * to strLen, so blanks inside the kept part move to the padding side; "abcdefg" with 4 keeps
     * "abcd". Right alignment pads through LeftPad.
     */
    private String formatString(String str, int strLen, boolean rightAlign,
								char filler) {
    	
    	String hlp = str;
    	if(hlp == null)
    		hlp = "";
     
    	if(hlp.length() > strLen)
				hlp = hlp.substring(0, strLen);
    	
    	
    	if(rightAlign) {
    		hlp = ABSStringUtils.LeftPad(hlp.trim(), strLen, filler);
    	} else {
    		hlp = ABSStringUtils.rightPad(hlp.trim(), strLen, filler);
    	}
    	
		
		return hlp;
    	
    }

	 private String formatString(String str, int strLen) {
		
    	return formatString(str, strLen, false, ' ');
    	
    }
    
    private String formatString(String str, int strLen, char filler) {
		
    	return formatString(str, strLen, false, filler);
    	
    }
    
    
    /**
     * Negative numbers become blank before padding. Too-long values keep the rightmost digits with
     * truncLeft and the leftmost otherwise: 123456 at width 4 gives "3456" or "1234". Padding uses
     * '0' with leadZero, blanks otherwise.
     */
    private String formatNumber(long nr, int strLen, boolean leadZero, boolean truncLeft) {

		String hlp = String.valueOf(nr);
		
		if(nr < 0)
			hlp = "";

		hlp = hlp.trim();
    	
		if(hlp.length() > strLen) {
			if(truncLeft) {
				hlp = hlp.substring(hlp.length()-strLen, hlp.length());
			} else {
				hlp = hlp.substring(0, strLen);
			}
		}
		
        if(leadZero)
        	hlp = ABSStringUtils.LeftPad(hlp, strLen, '0');
        else
        	hlp = ABSStringUtils.LeftPad(hlp, strLen, ' ');
        
        
        return hlp;

    }
    
    
    /**
     * Zero with ifZeroReturnSpaces becomes blank and is padded to width. Too-long results are cut
     * on the right, so with a dot as decimal sign 1234.5 gives "1234.50", which becomes "1234." at
     * width 5.
     */
    private String formatAmount( double amount, int noOfChars,
									boolean ifZeroReturnSpaces) {
    	
    	String hlp;
    	if(amount == 0d &&  ifZeroReturnSpaces)
    		hlp = "";
    	else
    		hlp = numberFormatAmount.format(amount);
    	// pad to width, then truncate on the right if too long
    	if(hlp.trim().length() < noOfChars) {
    		hlp = ABSStringUtils.LeftPad(hlp.trim(), 
    				noOfChars, ' ');
    	}
    	if(hlp.length() > noOfChars)
    		hlp = hlp.substring(0, noOfChars);
    	return hlp;
    	
    }
    
   
    
    // --------------------------------------------------------
    // BEGIN LOGS & MESSAGES
    // --------------------------------------------------------

	protected void showMessage(ProxyCallbackProgressListener proxyPL, 
												FileWriter fw, String message) {
            
            // Sends to the listener and to the log; a failed log write is only logged, so a
            // message never stops the export.
            if(proxyPL != null) {
            	proxyPL.setMessage(message);
            }
            
            if(fw != null) {            
	            try {
					addToLog(fw, message);
	            } catch (IOException ex) {
	               ExceptionHandlerServer.handleWithLogOnly(ex, res
	                                    .getString("Cannot_write_to"));
	            }
            }
    }

    /**
     * Like showMessage, but the listener receives it as an error.
     */
    protected void showErrorMessage(ProxyCallbackProgressListener proxyPL, 
	    					FileWriter fw, String message) {
        
        if(proxyPL != null)
        	proxyPL.setErrorMessage(message);
       
        if(fw != null) {
        	            
        	try {
				addToLog(fw, message);
			} catch (IOException ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, res
						.getString("Cannot_write_to"));
			}
						
        }
        
    }
    
    /**
     * Like showMessage, but the listener receives it as a warning.
     */
    protected void showWarningMessage(ProxyCallbackProgressListener proxyPL, 
														FileWriter fw, String message) {
        
        if(proxyPL != null)
        	proxyPL.setWarningMessage(message);
        
        if(fw != null) {
        	                	
        	try {
				addToLog(fw, message);
			} catch (IOException ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, res
						.getString("Cannot_write_to"));
			}
						
        }
        
    }
    
	/**
	 * Flushes after each line, so the log holds every message up to the point where a run stops.
	 */
	protected void addToLog(FileWriter fw, String message)
			throws IOException {

		fw.write(message + CRLF);
		fw.flush();
	}
	
	/**
	 * Builds a name of the form base_yyyyMMdd_HHhmm.txt, so a run at 14:05 ends in "_14h05.txt".
	 * It uses the configured log folder, or the relative folder EXPORTDIRDOCUWARE when none is
	 * set, and creates the folder first.
	 */
	protected File createLogFile(String fileName) {
		
		Calendar cal = ABSCalendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat ("yyyyMMdd'_'HH'h'mm");
    	String logMask = sdf.format(cal.getTime()); 
    	fileName = fileName+"_"+logMask+".txt";
    	
        String folder = null;

        if(ABSFolders.getInstance().getLogFolder().length() > 0)
            folder = ABSFolders.getInstance().getLogFolder();
        else 
            folder = "EXPORTDIRDOCUWARE";

    	
        HelperTools.makeFolder(folder);
        return new File(folder, fileName);
        
	}
	
	/**
	 * Ends the listener process first, then closes the writer; only the close is guarded, and its
	 * failure is logged.
	 */
	private void closeLogAndEndPL(ProxyCallbackProgressListener proxyPL, FileWriter fw) {
        
        // we have to catch our exceptions here, so other stops are guaranteed to be properly
        // closed
                
        if(proxyPL != null)
        	proxyPL.endProcess(session);
                
        try {
        	if(fw != null)
        		fw.close();        	
        } catch (Exception ex) {
        	ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("expInvToDocuware"));
        }
              
    }
           
}
