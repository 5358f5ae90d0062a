/*
 * Exports the soil tickets of one or more route controls to a fixed-width text file, one line per
 * soil ticket line, and stamps each exported ticket with an export date. The list entry point
 * sorts the route control IDs and loads each route control and its route. It then calls
 * exportSoilTickets, which loads the tickets, caches business unit, plant, language and number
 * formats, opens the file through openFile, writes lines with exportSoilTicketLines and stores the
 * ticket. retrieveSystemSettings must run first because it sets the export folder and decimals.
 * The cache, file suffix, file names and counter are instance state kept across calls on one
 * instance.
 */
package obvatia.bl.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDSoilTicket;
import obvatia.dal.billing.IPDSoilTicketLine;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSFolders;
import obvatia.util.ABSStringUtils;
import obvatia.util.FileEncodingWriter;
import obvatia.util.HelperTools;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import obvatia.util.SelectionCriteria;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Date;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * 
 * File format : fixed width, one line per soil ticket line
 *  
 *  business unit code (6, space padded right)
 *  route number (6, zero padded left)
 *  invoice date "MM/dd/yyyy" (10)
 *  day of week of the invoice date
 *  stop number (6, zero padded left)
 *  customer number (12, zero padded left)
 *  customer name (36, space padded right)
 *  invoice number (12, zero padded left)
 *  soil ticket number (12, zero padded left)
 *  invoice line number (3, zero padded left)
 *  product code "." size code (20, space padded right)
 *  product and size description (32, space padded right)
 *  theoretical weight (9, zero padded left, 3 decimals, '.' as separator)
 *
 */


@Service
@Scope("prototype")
public class ExportSoilTicket implements MethodObject{
	/**
	 * Indexes into the field width array, in the order the columns are written on each line.
	 */
	static final int BUSINESSUNIT = 0, 
					ROUTENUMBER = 1,
					SOILDATE = 2,
					SOILDAY = 3,
					STOPNUMBER = 4,
					CUSTOMERNUMBER = 5,
					CUSTOMERNAME = 6,
					INVOICENUMBER = 7,
					SOILTICKETNUMBER = 8,
					INVOICELINENUMBER = 9,
					PRODUCTCODE = 10,
					PRODUCTDESCRIPTION = 11,
					PRODUCTWEIGHT = 12;
    
    public static final String EXPORT_LOG_FILE_NAME = "ExportSoilTickets";
    
    /**
     * Last mask handed out by either log file factory; both are static synchronized, so two calls
     * in the same minute still get distinct names.
     */
    protected static String lastLogMask = "";
    
    private static final String SP = " ";
    private static final String TAB = "\t";
    private static final char BLANKNUMBER = '0';
    private static final char BLANKCHAR = ' ';
    /**
     * Width per column, indexed by the constants above; the widths sum to 165. The day-of-week
     * column is appended as returned, so its width of 1 is not applied by padding.
     */
    private final int[] field = { 6, 6, 10 , 1, 6, 12, 36, 12, 12, 3, 20, 32, 9};
    
    //System Settings
    String folderExport;
    
    static final String rootFileName = "soilt";
    /**
     * Name of the current export file, set by openFile and used in messages together with
     * fullPathFileName.
     */
    String fileName;
    // lastfilesufix must be always something between 01 and zz
    String lastFileSufix = "01";
    /**
     * Numeric counterpart of lastFileSufix; setNextFileSufix increments it and rebuilds the text
     * suffix from it.
     */
    int lastFileSufixNumber = 1;
    
    private static final int radix = 36;       // base 36 for alphanum fileExensions
    private static final int adjustment= 260;   // offset added to suffix numbers from 100 on
    
    String fullPathFileName;
    /**
     * True only when openFile created a new file during the current ticket's export, which selects
     * the "Created" or "Appended" message.
     */
    boolean fileCreated;    
    
    /**
     * Count of tickets written and stored; reset at the start of each entry point and reported in
     * the log.
     */
    long noExported = 0;
    
    /**
     * Captured once when the instance is built; it supplies the locale of messages and the plant
     * used for system setting lookups.
     */
    private Session session = AppServer.getCurrentSession();
    private IPDSoilTicketLine pdSoilTicketLine;
    private IPDSoilTicket pdSoilTicket;
    private IPDRouteControl pdRouteControl;
    private IPDRoute pdRoute;
    private IPDBusinessUnit pdBusinessUnit;
    private IPDPlant pdPlant;
    private IPDLanguage pdLanguage;
    
    // cache for business unit info
    BusinessUnit lastBusinessUnit = null;
    
    // locale for formats
    Locale lastLocale = null;
    
    /**
     * Rebuilt whenever the business unit changes, from the locale of that unit's plant language.
     */
    NumberFormat numberFmt = null;
    NumberFormat numberDoubleFmt = null;
    NumberFormat numberDouble3Fmt = null;
    /**
     * Fraction digits for numberDoubleFmt, read from WEIGHTDECIMALSMANUALINPUT in
     * retrieveSystemSettings.
     */
    int decimals = 0;
    
    void retrieveSystemSettings() throws ServerArchipelException{
        // Folder
        String systemSetting = "EXPDIRSOILTICKET";
        // getStringSystemSetting returns null after handling any lookup error, so both a missing
        // and a failing setting end in the exception below.
        folderExport = getStringSystemSetting(systemSetting);
        if(folderExport == null)
            throw new ServerArchipelException(systemSetting + " cannot be found in system settings","");
        // Ensures a trailing separator so folderExport plus a file name forms a path, e.g. "exp"
        // becomes "exp" + separator.
        folderExport += folderExport.endsWith(File.separator)?"":File.separator;
        
        // decimals weight
    	decimals = getIntegerSystemSetting("WEIGHTDECIMALSMANUALINPUT");
        
    }
    
    // log file names get a unique minute-based mask
    protected static synchronized File createLogFile(String fileName){
        // Names the file as the given root, "_", a year-month-day and hour-minute mask, and
        // ".log", inside an INVOICE folder under the log folder, or a relative INVOICE folder when
        // none is configured.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");
        Calendar cal = ABSCalendar.getInstance();
        String logMask = sdf.format(cal.getTime());
        // If the mask equals the last one handed out, the minute is advanced until it differs, so
        // names never repeat within this class.
        while (logMask.equals(lastLogMask)){
            cal.add(Calendar.MINUTE, 1);
            logMask = sdf.format(cal.getTime());
        }
        lastLogMask = logMask;
        fileName = fileName+"_"+logMask+".log";
            String folder = null;
            if(ABSFolders.getInstance().getLogFolder().length()>0)
                folder = ABSFolders.getInstance().getLogFolder()+File.separatorChar+"INVOICE";
            else
                folder = "INVOICE";
        // Creates the folder so the returned File can be written.
        HelperTools.makeFolder(folder);
        return new File(folder, fileName);
    }
    /**
     * Same naming rules as createLogFile, but returns a ScheduledProcessLogFile; on a construction
     * error the error is logged and null is returned.
     */
    protected static synchronized ScheduledProcessLogFile createLogFileForInvoice(String fileName){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");
        Calendar cal = ABSCalendar.getInstance();
        String logMask = sdf.format(cal.getTime());
        while (logMask.equals(lastLogMask)){
            cal.add(Calendar.MINUTE, 1);
            logMask = sdf.format(cal.getTime());
        }
        lastLogMask = logMask;
        fileName = fileName+"_"+logMask+".log";
            String folder = null;
            if(ABSFolders.getInstance().getLogFolder().length()>0)
                folder = ABSFolders.getInstance().getLogFolder()+File.separatorChar+"INVOICE";
            else
                folder = "INVOICE";
        try{
            return new ScheduledProcessLogFile(fileName,null,-1,1,folder);
        }catch(ServerArchipelException e){
            ExceptionHandlerServer.handleWithLogOnly(e,"");
            return null;
        }
    }
    /**
     * Exports a single route control; cancellation is rethrown, any other error is shown and
     * logged but not rethrown, and the processed count is logged in all cases.
     */
    public void exportSoilTicketsFromRouteControl(ProxyCallbackProgressListener proxyPL, 
                                                  ScheduledProcessLogFile logProcessing, 
                                                  RouteControl routeControl) throws ServerArchipelException{
        try{
            noExported = 0;
            showMessage(proxyPL, null, TAB + "Export Soil Tickets ");
            retrieveSystemSettings();    
            
            // Passes no log file, so messages of the export itself go only to the progress
            // listener.
            exportSoilTickets(proxyPL,null,routeControl);
                    
        }catch (ProcessCancelledException pce){
            throw pce;
        }catch (Exception ex){
            showErrorMessage(proxyPL, null, "ERROR " + ex.getMessage());
            ExceptionHandlerServer.handleWithLogOnly(ex,"Export Soil Tickets");
        }finally{
            try{        
                if(logProcessing != null){
                    logProcessing.addMessageLine("No Of Soil Tickets processed: "+noExported+"\r\n");
                }
            }catch (Exception ex){
                ExceptionHandlerServer.handleWithLogOnly(ex,"Export Soil Tickets");
            }   
        }
    }
    /**
     * Exports several route controls by ID; an error on one route is reported and the loop moves
     * on, while cancellation stops the loop and is swallowed at the outer level so endProcess
     * still runs.
     */
    public void exportSoilTicketsFromRouteControlList(CallbackObject progress, ArrayList routeControlIDs, String dialogCode) throws ServerArchipelException{
        ProxyCallbackProgressListenerWithLogger proxyPL = null;
        ScheduledProcessLogFile logProcessing = null;
        try{
            noExported = 0;
                proxyPL = new ProxyCallbackProgressListenerWithLogger(progress, dialogCode, "ExportSoilTickets", session, true);
            retrieveSystemSettings();    

            // start process
            proxyPL.startProcess();

            // Locale of the session language, used only to format driving dates in messages.
            final Locale locale = session.getCurrentLanguage().getLocale();

            // Sorts the IDs ascending so routes are exported in ID order; the list must hold Long
            // values or the comparator throws a ClassCastException.
            Collections.sort(routeControlIDs, new MyRouteControlComparator());
            for (int r=0;r<routeControlIDs.size();r++){
                long routeControlID = (Long)routeControlIDs.get(r);
                RouteControl routeControl = new RouteControl(routeControlID);
                // The route control is loaded before its route, because the route to load comes
                // from the route control and the message needs its route number.
                pdRouteControl.loadInfo(routeControl);
                pdRoute.loadInfo(routeControl.getRoute());
                String msg = "Soil Tickets for Route "+
                             " "+routeControl.getRoute().getRouteNumber()+
                             " on Driving Date "+
                             ABSStringUtils.getABSDateFormatted(locale,routeControl.getDrivingDate());
                // Inner try keeps one failing route from stopping the rest; cancellation is
                // rethrown to reach the outer handler.
                try{
                    showMessage(proxyPL, logProcessing, "Export "+msg);
                    exportSoilTickets(proxyPL, logProcessing, routeControl);
                }
                catch (ProcessCancelledException pce){
                    throw pce;
                }
                catch (Exception ex){
                    showMessage(proxyPL, logProcessing, "Error exporting "+msg);
                    ExceptionHandlerServer.handle(ex);
                }
            }//endfor
            
        }catch (ProcessCancelledException pce){
        }catch (Exception ex){
            showErrorMessage(proxyPL, logProcessing, "ERROR " + ex.getMessage());
            ExceptionHandlerServer.handleWithLogOnly(ex,"Export Soil Tickets");
        }finally{
            // Ends the progress process whether the loop finished, failed or was cancelled.
            proxyPL.endProcess(session);
            try{        
                if(logProcessing != null){
                    logProcessing.addMessageLine("No Of Soil Tickets processed: "+noExported+"\r\n");
                    logProcessing.end();
                }
            }catch (Exception ex){
                ExceptionHandlerServer.handleWithLogOnly(ex,"Export Soil Tickets");
            }   
        }
    }
    /**
     * Selects tickets by route control ID, loads their business unit data and lines, writes each
     * ticket and marks it exported. Any load or write error is reported and rethrown as
     * ServerArchipelException, ending the route; the writer is flushed and closed in finally.
     */
    void exportSoilTickets(ProxyCallbackProgressListener proxyPL, 
            						ScheduledProcessLogFile logProcessing, RouteControl routeControl)throws ServerArchipelException{
    	BufferedWriter writer = null;
    	try{
    		// retrieve all tickets for that route control
    		SoilTicket st = null;
    		SelectionCriteria sc = new SelectionCriteria();
    		sc.addCondition("routeControl"
    				,SelectionCriteria.EQUAL
    				,Long.valueOf(routeControl.getID())
    				,SelectionCriteria.AND);
    		ArrayList soilTicketList = pdSoilTicket.getCollection(sc);

    		for (int s=0;s<soilTicketList.size();s++){
    			st = (SoilTicket)soilTicketList.get(s);
    			// Attaches the loaded route control so exportSoilTicketLines can read the route
    			// number from it.
    			st.setRouteControl(routeControl);

    			try{
    				// Cached by business unit ID: consecutive tickets of the same unit reuse the
    				// loaded unit, plant, language and formats.
    				if(lastBusinessUnit == null || 
    						lastBusinessUnit.getID() != st.getProcessBusinessUnit().getID()){
    					// business unit
    					pdBusinessUnit.loadInfo(st.getProcessBusinessUnit());

    					// plant of business unit
    					pdPlant.loadInfo(st.getProcessBusinessUnit().getPlant());

    					// language of plant
    					pdLanguage.loadInfo(st.getProcessBusinessUnit().getPlant().getLanguage());

    					// cache data
    					lastBusinessUnit = st.getProcessBusinessUnit();
    					lastLocale = 
    						st.getProcessBusinessUnit().getPlant().getLanguage().getLocale();
    					// integer format
    					// suppress thousands separator
    					numberFmt = 
    						java.text.NumberFormat.getIntegerInstance(lastLocale);
    					// Grouping off so 12345 formats as "12345" and not "12,345" before zero
    					// padding.
    					numberFmt.setGroupingUsed(false);

    					// double format
    					// suppress thousands separator
    					numberDoubleFmt = 
    						java.text.NumberFormat.getInstance(lastLocale);

    					// Equal minimum and maximum give exactly the configured number of fraction
    					// digits.
    					numberDoubleFmt.setMinimumFractionDigits(decimals);
    					numberDoubleFmt.setMaximumFractionDigits(decimals);
    					numberDoubleFmt.setGroupingUsed(false);

    					// double format
    					// suppress thousands separator
    					numberDouble3Fmt = 
    						java.text.NumberFormat.getInstance(lastLocale);

    					// Exactly three fraction digits, e.g. 1.5 becomes "1.500" with the
    					// locale's decimal separator.
    					numberDouble3Fmt.setMinimumFractionDigits(3);
    					numberDouble3Fmt.setMaximumFractionDigits(3);
    					numberDouble3Fmt.setGroupingUsed(false);

    				}
    				// Swaps in the cached instance, which holds the loaded plant and language used
    				// for descriptions.
    				st.setProcessBusinessUnit(lastBusinessUnit);

    				// soil ticket lines
    				st.setAllSoilTicketsLines(pdSoilTicketLine.loadAll(st.getID()));
    			}catch (ProcessCancelledException pce){
    				throw pce;
    			}catch (Exception ex){
    				String msg = "Error loading Soil Ticket " + st.getSoilTicketNumber();
    				showErrorMessage(proxyPL, logProcessing, TAB + TAB + msg);
    				throw new ServerArchipelException(msg,ex.getMessage());
    			}
    			try{
        			// Reset per ticket; openFile runs only for the first ticket of a route, so
        			// only that ticket can report "Created", and later ones report "Appended".
        			fileCreated = false;
                    // The file is opened once per route control, and the driving date gives the
                    // day number in its name.
                    if(writer == null){
                    	writer = openFile(proxyPL,logProcessing,routeControl.getDrivingDate());
                    }
                    // openFile returns null when the suffix limit is reached; the remaining
                    // tickets are then left unexported and the method returns.
                    if(writer == null){ // no export file could be opened
                        return;
                    }
    				// write st to file
    				exportSoilTicketLines(writer,st);
    				// Flushed before the export date is stored, so the ticket's lines are written
    				// out before it is marked exported.
    				writer.flush();
    				// update status to exported
    				pdSoilTicket.loadInfo(st);
    				st.setExportDate(new Date(System.currentTimeMillis()));
    				pdSoilTicket.storeInfo(st);
    				String msg = "";
					if (fileCreated) {
						msg = "Created";
					} else {
						msg = "Appended";
					}
    		    	msg +=" export file "+fullPathFileName+" for soil ticket "+st.getSoilTicketNumber()+".";
    				showMessage(proxyPL,logProcessing,TAB + TAB + msg);
    				noExported++;
    			}catch (ProcessCancelledException pce){
    				throw pce;
    			}catch (Exception e){
    				String msg = "Error while exporting soil ticket "
    					+ st.getSoilTicketNumber() + " on file " 
    					+ fullPathFileName;
    				showErrorMessage(proxyPL, logProcessing, TAB + TAB + msg);
    				throw new ServerArchipelException(msg,e.getMessage());
    			}
    		}
    	}finally{
    		try{
    			if(writer!=null)writer.flush();
    			if(writer!=null)writer.close();
    		}catch(Exception e2){
    			ExceptionHandlerServer.handleWithLogOnly(e2,"Export Soil Tickets");
    		}
    	}
    } 
    /**
     * Builds the header columns once, then for each ticket line appends the line columns to that
     * prefix and writes one line; a ticket without lines writes nothing.
     */
    void exportSoilTicketLines(BufferedWriter writer, SoilTicket st)throws IOException{
        String line = "";
        long val=0;
        
        // BUSINESSUNIT
        line+=fillRight(st.getProcessBusinessUnit().getCode(),field[BUSINESSUNIT], BLANKCHAR);
        // ROUTENUMBER 
        val = st.getRouteControl().getRoute().getRouteNumber();
        // E.g. route 42 becomes "000042"; a value longer than 6 keeps its first 6 characters, as
        // fillLeft truncates from the right.
        line+=fillLeft(numberFmt.format(val),field[ROUTENUMBER], BLANKNUMBER);
        // SOILDATE
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        // Fixed pattern independent of the plant locale, always 10 characters.
        String date = dateFormat.format(st.getInvoiceDate());
        line+=fillRight(date,field[SOILDATE], BLANKCHAR);
        // soil day
        line+=ABSDateUtils.getABSDayOfWeek(st.getInvoiceDate());
        // STOPNUMBER
        line+=fillLeft(numberFmt.format(st.getRouteStopNumber()),field[STOPNUMBER], BLANKNUMBER);
        // customer number
        line+=fillLeft(numberFmt.format(st.getCustomer().getNumber()),field[CUSTOMERNUMBER], BLANKNUMBER);
        // CUSTOMERNAME
        line+=fillRight(st.getCustomer().getName(),field[CUSTOMERNAME], BLANKCHAR);
        // INVOICENUMBER
        line+=fillLeft(numberFmt.format(st.getInvoiceNumber()),field[INVOICENUMBER], BLANKNUMBER);
        // SOILTICKETNUMBER
        line+=fillLeft(numberFmt.format(st.getSoilTicketNumber()),field[SOILTICKETNUMBER], BLANKNUMBER);
        // soil ticket lines
        String rootLine = line;
        // Each ticket line starts again from rootLine, so line columns never accumulate across
        // lines.
        line = ""; 
        for (int i=0;i<st.getAllSoilTicketsLines().size();i++){
        
            SoilTicketLine stl = st.getAllSoilTicketsLines().get(i);
            line = rootLine;
            
            // line number from invoice
            line+=fillLeft(numberFmt.format(stl.getInvoiceLineNumber()),field[INVOICELINENUMBER], BLANKNUMBER);
            // PRODUCTCODE
            String productCode = stl.getProduct().getCode();
            // Codes joined with a dot, e.g. "ABC" and "L" give "ABC.L", padded to 20.
            String sizeCode = stl.getSizeDefinition().getCode();
            line+= fillRight(productCode+"."+sizeCode,field[PRODUCTCODE], BLANKCHAR);
            // PRODUCTDESCRIPTION
            String productDesc = null;
            DescriptionObject objDesc = null;
            // Descriptions are taken in the plant's language; a missing description object or text
            // becomes an empty string.
            objDesc = stl.getProduct().getDescription(st.getProcessBusinessUnit().getPlant().getLanguage());
            if( objDesc != null)
                productDesc = objDesc.getDescription();
            if(productDesc==null)
                productDesc = "";
            // Trailing spaces are trimmed so only one space separates the product and size
            // descriptions.
            productDesc = ABSStringUtils.rightTrim(productDesc);
            String sizeDesc = null;
            objDesc = stl.getSizeDefinition().getDescription(st.getProcessBusinessUnit().getPlant().getLanguage());
            if( objDesc != null)
                sizeDesc = objDesc.getDescription();
            if(sizeDesc==null)
                sizeDesc = "";
            String desc = "";
            // A size description of "*" or "-" means no size text, e.g. "Shirt" with "-" gives
            // just "Shirt".
            if(sizeDesc!= null && !"*".equals(sizeDesc) && !"-".equals(sizeDesc)){
                desc = productDesc + " " + sizeDesc; 
            }else{
                desc = productDesc;
            }
            line+= fillRight(desc,field[PRODUCTDESCRIPTION], BLANKCHAR);
            // PRODUCTWEIGHT
            String hlp = fillLeft(numberDouble3Fmt.format(stl.getProduct().getTheoreticalWeight()),field[PRODUCTWEIGHT], BLANKNUMBER);
            // Commas become dots, e.g. "1,500" becomes "1.500", and left padding gives
            // "00001.500"; grouping is off, so a comma here can only be the decimal separator.
            hlp = hlp.replace(',','.');
            line+= hlp;
            
            // write line
            writer.write(line);
            writer.newLine();    
        }
    }
    /**
     * Null gives a field of fill characters only; longer text keeps its first columns characters;
     * shorter text is padded on the left, e.g. "7" with 3 and '0' gives "007".
     */
    String fillLeft(String val, int columns, char charToFill){
        if(val == null)
            val = ABSStringUtils.LeftPad("", columns, charToFill);
        else{
            if (val.length() > columns)
                val = val.substring(0, columns);
            val = ABSStringUtils.LeftPad(val, columns, charToFill);
        }
        return val;
    }
    /**
     * Mirror of fillLeft with padding on the right, e.g. "AB" with 6 and ' ' gives "AB" and four
     * spaces.
     */
    String fillRight(String val, int columns, char charToFill){
        if(val == null)
            val = ABSStringUtils.rightPad("", columns, charToFill);
        else{
            if (val.length() > columns)
                val = val.substring(0, columns);
            val = ABSStringUtils.rightPad(val, columns, charToFill);
        }
        return val;
    }
    
    /**
     * Day number for the file name, based on the first day of week of lastLocale, which is set
     * from the first ticket before openFile runs. Sunday-first locales keep Sunday=1 to
     * Saturday=7; other locales give Monday=1 to Sunday=7, e.g. Wednesday gives 4 or 3.
     */
    int getDayNumber(Date date) {
    	int dayNo = 0;
    	Calendar cal = Calendar.getInstance(lastLocale);
    	cal.setTimeInMillis(date.getTime());
    	
    	dayNo = cal.get(Calendar.DAY_OF_WEEK);
    	
    	// weeks not starting on sunday: monday=1 ... sunday=7
    	if (cal.getFirstDayOfWeek()!=Calendar.SUNDAY) {
    		if (dayNo==Calendar.SUNDAY)
    			dayNo = 7;
    		else
    			dayNo--;
    	}
    	return dayNo;
    }
    
    /**
     * Advances the numeric suffix by one; the text suffix is then rebuilt entirely from the
     * number.
     */
    private void setNextFileSufix(){
        if(lastFileSufix==null){
            lastFileSufix="01";
            lastFileSufixNumber=01;
        }
        // all in lower for now
        lastFileSufix=lastFileSufix.toLowerCase(lastLocale);
        if(lastFileSufix.endsWith("zz"))
            lastFileSufix = lastFileSufix.substring(0,lastFileSufix.indexOf("zz"))+"001";
       
        lastFileSufixNumber+= 1;
        setLastFileSufixFromNumber();
    }
    private void setLastFileSufixFromNumber(){
        // Below 100 the number is written in decimal and padded to two digits, e.g. 2 gives "02";
        // from 100 on, 100 + 260 = 360 is written in base 36 as "a0", upper-cased to "A0".
        if  (lastFileSufixNumber < 100){
            // no need to calculate 00 01 02 ...
            lastFileSufix = lastFileSufixNumber+"";
        }else{
            // from 100 on the suffix is alphanumeric in base 36
            lastFileSufix = Long.toString(lastFileSufixNumber+adjustment,radix);
        }
        if(lastFileSufix.length()== 0)
            lastFileSufix="01";
        if(lastFileSufix.length()< 2)
            lastFileSufix="0"+lastFileSufix;
        lastFileSufix = lastFileSufix.toUpperCase(lastLocale);
    }
    /**
     * Name is the root, day number, suffix and ".txt", e.g. day 3 and suffix "01" give
     * "soilt301.txt".
     */
    String getSoilTicketNewFileName(Date date){
    	String s = rootFileName;
    	s+= getDayNumber(date);	
    	s += lastFileSufix+".txt";
        return s;
    }
    
    // System Settings
    protected String getStringSystemSetting(String settingName) throws ServerArchipelException{
    	// Looks the setting up for the plant of the session's current business unit; on failure
    	// the error is handled and null returned.
    	try{
    		return AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), settingName);
    	}catch (Exception ex){
    		ExceptionHandlerServer.handle(
    				ex,
    				"Export Soil Ticket",
    				"Error getting " + settingName + " system setting",
    				true, true);
    		return null;
    	}
    }
    
    protected int getIntegerSystemSetting(String settingName) throws ServerArchipelException{
    	try{
    		// On failure the error is handled and 0 returned, which for the weight setting means
    		// no fraction digits.
    		return AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), settingName);
    	}catch (Exception ex){
    		ExceptionHandlerServer.handle(
    				ex,
    				"Export Soil Ticket",
    				"Error getting " + settingName + " system setting",
    				true, true);
    		return 0;
    	}
    }
    
// sorts route control ids ascending
private static class MyRouteControlComparator implements Comparator{
		MyRouteControlComparator(){}
        /**
         * Numeric ascending order of Long IDs; equal IDs compare as 0.
         */
        public int compare(Object o1, Object o2){
            long id1 = ((Long)o1).longValue();
            long id2 = ((Long)o2).longValue();
            if (id1==id2)
                return 0;
            else if (id1<id2)
                return -1;
            else
                return 1;
        }
}
/**
 * Starts with the current suffix, creates the file if absent and opens it for appending. While the
 * file is not writable or cannot be opened, it moves to the next suffix, giving up with null at
 * the limit. It sets fileName, fullPathFileName and fileCreated for the caller's messages.
 */
private BufferedWriter openFile(ProxyCallbackProgressListener proxyPL, 
		ScheduledProcessLogFile logProcessing, Date date) throws Exception{
	BufferedWriter writer = null;
	File file = null;
	FileWriter fileWriter = null;
	fileCreated = false;
	boolean canAppend = false;
	fileName = getSoilTicketNewFileName(date);
	fullPathFileName = folderExport+fileName;
	file = new File(fullPathFileName);
	if (!file.exists()) {
		// An existing file is reused and appended to, so exports with the same day number and
		// suffix accumulate in one file.
		fileCreated = file.createNewFile();
	}
	try {
		fileWriter = new FileEncodingWriter(file,true);
		canAppend = true;
	} catch (IOException ex) {
		canAppend = false;
	}
	// try the next suffixes until a writable file is found
	while (!file.canWrite() || !canAppend) {
		setNextFileSufix();
		fileName = getSoilTicketNewFileName(date);
		// Checked after the increment, so suffixes up to 98 are tried and reaching 99 returns
		// null; the number stays on the instance, so later route controls start from the last
		// suffix used.
		if(lastFileSufixNumber >= 99){
			showMessage(proxyPL, logProcessing, "Maximum number of export soil ticket reached."+
			"Please check soil count import.");
			return null; 
		}
		fullPathFileName = folderExport+fileName;
		file = new File(fullPathFileName);
		if (!file.exists()) {
			fileCreated = file.createNewFile();
		}
		try {
			fileWriter = new FileEncodingWriter(file,true);
			canAppend = true;
		} catch (IOException ex) {
			canAppend = false;
		}
	}
	// Upper-cases only the stored name after the writer is open; fullPathFileName keeps the case
	// used to open the file.
	fileName = fileName.toUpperCase();
	writer = new BufferedWriter(fileWriter);
	return writer;
	}
	
    
/**
 * Always sends to the progress listener and also logs at priority 1 when a log file is given;
 * showErrorMessage below uses priority 3.
 */
protected void showMessage(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logFile, String message){
    proxyPL.setMessage(message);
    if(logFile != null)
        addToLog(logFile, message, 1);
}
protected void showErrorMessage(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile logFile, String message){
    proxyPL.setErrorMessage(message);
    if(logFile != null)
        addToLog(logFile, message, 3);
}                                            
protected void addToLog(ScheduledProcessLogFile logFile, String message){
    addToLog(logFile,message,-1);
}
/**
 * Log write failures are logged and swallowed, so reporting a message never interrupts an export.
 */
protected void addToLog(ScheduledProcessLogFile logFile, String message, int priority){
    try{
        logFile.addMessageLinePlusNewLine(message, priority);
    }catch (ServerArchipelException ex){
        ExceptionHandlerServer.handleWithLogOnly(ex,"");
    }
}
}
