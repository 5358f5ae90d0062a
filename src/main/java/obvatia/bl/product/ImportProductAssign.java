/*
 * Reads the comma-separated file PWBIMP.CSV from the folder in the plant setting IMPDIRPWBASSIGN
 * and checks each line in turn: customer, unique item code, product, finishing method and the
 * customer's product list. For every line that passes and is not a test run, it calls processLine
 * in a transaction of its own; that call assigns the product to the item, sets the item's status
 * and records a scan. importProduct writes each line's result as a fixed-width row to a
 * timestamped log under the log folder's Processes subfolder and echoes it to the progress
 * listener, and writeLineInErrorFile copies each rejected raw line to PWBIMP.err. The listener
 * must be created in importProduct before writeLineErrorInLog is used, because that method reports
 * every row through it.
 */
package obvatia.bl.product;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.delivery.Status;
import obvatia.bl.pwb.ClientResident;
import obvatia.bl.pwb.ResidentialItemScan;
import obvatia.bl.pwb.UniqueResidentialItem;
import obvatia.bl.pwb.UniqueResidentialItemProduct;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductFinishingMethod;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.pwb.IPDResidentialItemScan;
import obvatia.dal.pwb.IPDUniqueResidentialItem;
import obvatia.dal.pwb.IPDUniqueResidentialItemProduct;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.FileEncodingWriter;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes Spring hand out a new instance on each lookup, so per-run fields such as
 * proxyPL and the date formats belong to a single import.
 */
@Scope("prototype")
@Service
public class ImportProductAssign
    implements MethodObject {

  /**
   * Bundle chosen by the constructor from the session language; every log heading, status text and
   * processLine result comes from it.
   */
  private ABSResourceBundle      res;
  /**
   * Captured when the instance is built; it supplies the language, plant, user name, workstation
   * and locale used throughout.
   */
  private Session                session                   =
      AppServer.getCurrentSession();
  /**
   * Subfolder of the log folder that receives one log file per import run.
   */
  public static final String PROCESSED_DIR="Processes";
  private IPDProduct        pdProduct;
  private IPDUniqueResidentialItem pdUniqueResidentialItem;
  private IPDUniqueResidentialItemProduct pdUniqueResidentialItemProduct;
  /**
   * Formats the date column of each log row with a two-digit year.
   */
  private SimpleDateFormat dfLog = new SimpleDateFormat("dd-MM-yy");
  /**
   * Formats the run time written in the log header.
   */
  private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

  /**
   * CRLF is written after every log and error-file line, whatever the platform.
   */
  private final static String NEWLINE          = "\r\n";

  /**
   * Created at the start of importProduct; writeLineErrorInLog dereferences it, so rows can only
   * be logged after that point.
   */
  private ProxyCallbackProgressListener proxyPL;
  private IPDProductFinishingMethod pdProductFinishingMethod;
  private IPDProductListPerCustomer pdProductListPerCustomer;
  private IPDProductSize pdProductSize;
  private IPDResidentialItemScan pdResidentialItemScan;


  /**
   * The locale joins the lowercased session language code with the JVM default country; for
   * example, code "NL" with default country "BE" gives nl_BE.
   */
  public ImportProductAssign() throws ServerArchipelException {
    res = ABSResourceBundle.getBundle("ServerMessages_Res",
                                      new Locale(
        this.session.getCurrentLanguage().getCode().toLowerCase(),
        Locale.getDefault().getCountry()));
  }

  /**
   * Appends the raw input line plus CRLF to the error file, but does nothing on a test run; write
   * failures are only logged, so the import carries on.
   */
  private void writeLineInErrorFile(String line, BufferedWriter errFile, boolean bTestRun) {
    if(bTestRun){
      return;
    }
    try {
      errFile.write(line);
      errFile.write(this.NEWLINE);
    }
    catch (Exception ex) {
      ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrorFile") + " " + ex.getMessage());
    }
  }



  /**
   * Passes an empty sDate so that the date column is formatted from date with dfLog.
   */
  private void writeLineErrorInLog(OutputStreamWriter errorImportLog, long cust, java.util.Date date, String idCode,
      String prodCode, String finMethod, String qualityGrade,
      String statusError
      ) {
    this.writeLineErrorInLog(errorImportLog,cust,"",date,idCode,prodCode,finMethod,qualityGrade,statusError);
  }


  /**
   * Builds one log row with column widths 12, 12, 20, 15, 10, 10 and 40, matching the headings
   * importProduct writes; for example, customer 1234 is right-padded with spaces to 12 characters,
   * and the status gets a leading space.
   */
  private void writeLineErrorInLog(OutputStreamWriter errorImportLog, long cust,String sDate, java.util.Date date, String idCode,
      String prodCode, String finMethod, String qualityGrade,
      String statusError
      ) {


    String strLog = "";
    // A non-empty sDate is written as given in place of the formatted date.
    if("".equals(sDate)){
      strLog = ABSStringUtils.rightPad("" + cust, 12, ' ') +
          ABSStringUtils.rightPad("" + dfLog.format(date), 12, ' ') +
          ABSStringUtils.rightPad("" + idCode, 20, ' ') +
          ABSStringUtils.rightPad("" + prodCode, 15, ' ') +
          ABSStringUtils.rightPad("" + finMethod, 10, ' ') +
          ABSStringUtils.rightPad("" + qualityGrade, 10, ' ') +
          ABSStringUtils.rightPad(" " + statusError, 40, ' ');
    }
    else {
      strLog = ABSStringUtils.rightPad("" + cust, 12, ' ') +
          ABSStringUtils.rightPad("" + sDate, 12, ' ') +
          ABSStringUtils.rightPad("" + idCode, 20, ' ') +
          ABSStringUtils.rightPad("" + prodCode, 15, ' ') +
          ABSStringUtils.rightPad("" + finMethod, 10, ' ') +
          ABSStringUtils.rightPad("" + qualityGrade, 10, ' ') +
          ABSStringUtils.rightPad(" " + statusError, 40, ' ');
    }
    try {
      errorImportLog.write(strLog);
      errorImportLog.write(this.NEWLINE);
      // Flushing after each row lets the log be read while the import is still running.
      errorImportLog.flush();
    }
    catch (Exception ex) {
      ExceptionHandlerServer.handleWithLogOnly(ex,
                                    res.getString("msgErrorFile") + " " +
                                    ex.getMessage());
      proxyPL.setMessage(res.getString("msgErrorFile"));
    }
    // Runs after the try whether or not the write failed, so every reported row reaches the
    // listener and advances the bar once.
    proxyPL.setMessage(strLog);
    proxyPL.incrementBar();
  }



  /**
   * Imports product assignments from PWBIMP.CSV in the configured import folder.
   *
   * @param callBackObj progress callback
   * @param btestRun when true nothing is stored and the import file is kept
   */

  public void importProduct(CallbackObject callBackObj, boolean btestRun)  {
    // Must come first: the header code and every writeLineErrorInLog call report through this
    // listener.
    proxyPL = new ProxyCallbackProgressListener(callBackObj);

    BufferedReader reader = null;
    BufferedWriter errFile = null;
    OutputStreamWriter log = null;
    File pwbFile = null;
    try {
      proxyPL.startProcess();

    // mkdir creates only the last folder level, and its result is not checked before the log file
    // is opened inside it.
    File processedDir = new File(ABSFolders.getInstance().getLogFolder() +
		                               File.separatorChar + PROCESSED_DIR);
    if(!processedDir.exists() || !processedDir.isDirectory()){
        processedDir.mkdir();
      }

      // The log path takes the form <logFolder>/Processes/ImportProductAssignLog_<timestamp>.txt,
      // with the timestamp formatted by getTimestampToString.
      String path2 = ABSFolders.getInstance().getLogFolder() + File.separatorChar +
          PROCESSED_DIR
          + File.separatorChar +"ImportProductAssignLog_"
          + ABSStringUtils.getTimestampToString(new Timestamp(System.
          currentTimeMillis())) + ".txt";
      log = new FileEncodingWriter(path2);

    String folderImport = "";
    try {
      folderImport = AppServer.
          getInstance().getStringSettingValue(session.
					  getCurrentBusinessUnit().getPlant(),"IMPDIRPWBASSIGN");
      // Appends the platform separator when the setting lacks a trailing slash or backslash, so on
      // Unix "/data/imp" becomes "/data/imp/" before the file name is added.
      if(!folderImport.endsWith("/") && !folderImport.endsWith("\\")){
	folderImport = folderImport + File.separatorChar;
      }
    }
    catch (Exception ex) {
      ExceptionHandlerServer.handle(ex,
				    res.getString("importProduct"),
				    res.getString("msgError_getting_system")  + " IMPDIRPWBASSIGN",
				    true, true);
      // Returning here still runs the finally block, which closes the already opened log; the
      // progress listener is ended before returning.
      this.proxyPL.endProcess(session);
      return;
    }

    File file;

    file = new File(folderImport+"PWBIMP.CSV");
    // A missing or unreadable file is noted in the log and ends the run; pwbFile is still null, so
    // the finally block closes the log and deletes nothing.
    if (!file.canRead()) {
      file = null;
      log.write(res.getString("msgCannotReadFile") + " " + folderImport+"PWBIMP.CSV");
      this.proxyPL.endProcess(session);
      return;
    }
    else {
      // writing header in log file
      log.write(res.getString("importProduct"));
      proxyPL.setMessage(res.getString("importProduct"));
      log.write(NEWLINE);
      log.write(res.getString("importDateTime") + " " +
	   this.dateTimeFormat.format(new Timestamp(System.currentTimeMillis())));
      proxyPL.setMessage(res.getString("importDateTime") + " " +
	     this.dateTimeFormat.format(new Timestamp(System.currentTimeMillis())));
      log.write(NEWLINE);
      log.write(res.getString("msgSystemUser") + " " +
	   session.getSysUserProfile().getFullName());
      proxyPL.setMessage(res.getString("msgSystemUser") + " " +
	     session.getSysUserProfile().getFullName());
      log.write(NEWLINE);
      if(btestRun){
      	log.write(res.getString("Test_Run"));
      }	
      log.write(NEWLINE);
      log.write(NEWLINE);

      // These widths must stay equal to the row widths in writeLineErrorInLog, or the columns
      // drift out of line.
      log.write(ABSStringUtils.rightPad(res.getString("Customer"), 12, ' ') +
	   ABSStringUtils.rightPad(res.getString("msgAssign"), 12, ' ') +
	   ABSStringUtils.rightPad(res.getString("msgUniqueID"), 20, ' ') +
	   ABSStringUtils.rightPad(res.getString("msgSPProduct"), 15, ' ') +
	   ABSStringUtils.rightPad(res.getString("msgFinishing"), 10, ' ') +
	   ABSStringUtils.rightPad(res.getString("msgQuality"), 10, ' ') +
	   ABSStringUtils.rightPad(res.getString("msgStatus_"), 40, ' '));

      log.write(NEWLINE);
      log.write(ABSStringUtils.rightPad(res.getString("msgCode"), 12, ' ') +
	   ABSStringUtils.rightPad(res.getString("msgDate"), 12, ' ') +
	   ABSStringUtils.rightPad("", 20, ' ') +
	   ABSStringUtils.rightPad(res.getString("msgCode"), 15, ' ') +
	   ABSStringUtils.rightPad(res.getString("msgMethod"), 10, ' ') +
	   ABSStringUtils.rightPad(res.getString("msgGrade"), 10, ' '));

      proxyPL.setMessage(ABSStringUtils.rightPad(res.getString("Customer"), 12, ' ') +
	     ABSStringUtils.rightPad(res.getString("msgAssign"), 12, ' ') +
	     ABSStringUtils.rightPad(res.getString("msgUniqueID"), 20, ' ') +
	     ABSStringUtils.rightPad(res.getString("msgSPProduct"), 15, ' ') +
	     ABSStringUtils.rightPad(res.getString("msgFinishing"), 10, ' ') +
	     ABSStringUtils.rightPad(res.getString("msgQuality"), 10, ' ') +
	     ABSStringUtils.rightPad(res.getString("msgStatus_"), 40, ' '));

      proxyPL.setMessage(ABSStringUtils.rightPad(res.getString("msgCode"), 12, ' ') +
	     ABSStringUtils.rightPad(res.getString("msgDate"), 12, ' ') +
	     ABSStringUtils.rightPad("", 20, ' ') +
	     ABSStringUtils.rightPad(res.getString("msgCode"), 15, ' ') +
	     ABSStringUtils.rightPad(res.getString("msgMethod"), 10, ' ') +
	     ABSStringUtils.rightPad(res.getString("msgGrade"), 10, ' '));

      log.write(NEWLINE);

      log.write(
	  "-----------------------------------------------------------------------------");
      log.write("----------------------------------------------");
      proxyPL.setMessage(
	      "---------------------------------------------------------------------------------------------------------------------------");

      log.write(NEWLINE);

    }
    // pwbFile is set only from here on, so the file is deleted in the finally block only once the
    // run has reached the reading stage.
    pwbFile = new File(folderImport+"PWBIMP.CSV");
    reader = new BufferedReader(new InputStreamReader(new FileInputStream(folderImport+"PWBIMP.CSV"), StandardCharsets.UTF_8));
    // The error file sits beside the import file and receives the raw text of each rejected line.
    errFile = new BufferedWriter(new FileEncodingWriter(folderImport+"PWBIMP.err",true));
    // The loop stops at end of file or at the first empty line; lines after a blank line are not
    // read.
    String line = reader.readLine();

    String saveLine = "";

    // row counts every non-empty line read, and rowsImported counts lines that reach the end of
    // the loop body.
    int row = 0;
    int rowsImported = 0;


    // columns: customer number, date, unique id code, product code, finishing method, quality grade
    String sWarning = "";

    // Fixed once per run: this value, not the skipped date column, is the assignment date for
    // every line and fills the log's date column.
    java.util.Date date = new java.util.Date(System.currentTimeMillis());

    while (line != null && !"".equals(line)) {
      // Keeps the raw text for the error file, because line is cut down while its fields are
      // parsed.
      saveLine = line;
      row++;
      sWarning = "";
      String statusImported = res.getString("msgResultOk");
      long custnr = 0;
      String idCode = "";
      String prodCode = "";
      String finMethod = "";
      try {
      // get customer number
      custnr = Long.parseLong(line.substring(0, (line.indexOf(','))));
      line = line.substring(line.indexOf(',') + 1);
      // skip date
      line = line.substring(line.indexOf(',') + 1);
      // get Unique id code
      idCode = line.substring(0, (line.indexOf(','))).trim();
      line = line.substring(line.indexOf(
          ',') + 1);

      // get product code
      prodCode = line.substring(0, (line.indexOf(','))).trim();
      line = line.substring(line.indexOf(',') + 1);

      // get finishing code
      finMethod = line.substring(0, (line.indexOf(','))).trim();
      line = line.substring(line.indexOf(',') + 1);
      }
      catch (RuntimeException ex) {
        // The row shows the fields parsed before the failure, with the rest left empty, and the
        // quality column blank.
        writeLineErrorInLog(log, custnr, date, idCode, prodCode, finMethod, "", res.getString("msgErrProcess"));
        this.writeLineInErrorFile(saveLine, errFile, btestRun);
        line = reader.readLine();
        continue;
      }

      // get quality grade
      String qualityGrade = "";
      // The grade runs to the next comma, or to the end when there is none; "A,x" gives "A", while
      // ",x" (comma at index 0) keeps ",x" as a whole.
      if(line.indexOf(',')>0) {
    	  qualityGrade = line.substring(0, (line.indexOf(','))).trim();
      }
      else {
    	  qualityGrade = line.substring(0).trim();
      }
      // code and information identification done

      // look up customer id by customer number
      long custID = 0;
      try {
        // Maps the customer number to its CUSTOMER_ID; no match raises ExhaustedResultSetException
        // and the line is rejected.
        custID = HelperService.getIDByCode("CUSTOMER",
                                           "CUSTOMERNUMBER",
                                           "CUSTOMER_ID", custnr);
      }
      catch (ExhaustedResultSetException e) {
 	statusImported = res.getString("msgCustomerNotExist");
      	writeLineErrorInLog(log, custnr, date,idCode,prodCode, finMethod, qualityGrade, statusImported);
        this.writeLineInErrorFile(saveLine, errFile, btestRun);
         line = reader.readLine();
        continue;
      }

      // check ID code	
      long id = 0;
      try {
    	  // A result of zero or less and a NoDataFoundException both reject the line as an unknown
    	  // id code.
    	  id = pdUniqueResidentialItem.getUniqueResidentialItemID(idCode, false);
    	  if (id<=0) {
    		  statusImported = res.getString("msgIDCodeNotExists");
    		  writeLineErrorInLog(log, custnr, "",date,idCode,prodCode, finMethod, qualityGrade, statusImported);
    		  this.writeLineInErrorFile(saveLine, errFile, btestRun);
    		  line = reader.readLine();
    		  continue;
    	  }
    	  
    	  // "ERROR" rejects the line; any other non-empty text becomes a warning that replaces
    	  // "OK" in the log while the line is still processed.
    	  String sResult = pdUniqueResidentialItem.checksForImportProdAssign(idCode, custID);
    	  if("ERROR".equals(sResult)) {
    		  statusImported = res.getString("msgIDCodeCust");
    		  writeLineErrorInLog(log, custnr, date,idCode,prodCode, finMethod, qualityGrade, statusImported);
    		  this.writeLineInErrorFile(saveLine, errFile, btestRun);
    		  line = reader.readLine();
    		  continue;
    	  }
    	  else if (!"".equals(sResult)) {
    		  sWarning = "" + res.getString("msgWarning") + " " + res.getString("msgProdWarning")+" "+sResult;
    	  }

      }
      catch(NoDataFoundException ex) {
    		  statusImported = res.getString("msgIDCodeNotExists");
    		  writeLineErrorInLog(log, custnr, date, idCode, prodCode, finMethod, qualityGrade, statusImported);
    		  this.writeLineInErrorFile(saveLine, errFile, btestRun);
    		  line = reader.readLine();
    		  continue;
      }

      // check product code
      long prodID = -1;
      try {
        // The product must exist (otherwise msgProdNotExits) and have type of merchandise 5
        // (otherwise msgTypeProduct).
        prodID = HelperService.getIDByCode("PRODUCT",
                                           "CODE",
                                           "PRODUCT_ID", prodCode);
        Product product = new Product(prodID);
        pdProduct.loadInfo(product);
        if (product.getTypeOfMerchandise()!=5) {
      	  statusImported = res.getString("msgTypeProduct");
          writeLineErrorInLog(log, custnr, date,idCode,prodCode, finMethod, qualityGrade, statusImported);
          this.writeLineInErrorFile(saveLine, errFile, btestRun);
          line = reader.readLine();
          continue;
        }
      }
      catch (ExhaustedResultSetException e) {
	statusImported = res.getString("msgProdNotExits");
    	writeLineErrorInLog(log, custnr, date,idCode,prodCode, finMethod, qualityGrade, statusImported);
        this.writeLineInErrorFile(saveLine, errFile, btestRun);
         line = reader.readLine();
        continue;
      }

      long finID = -1;
      try {
        // An unknown finishing code throws ExhaustedResultSetException and is caught below as
        // msgErrFinMethod; the same catch also covers the two lookups that follow in this try.
        finID = HelperService.getIDByCode("FINISHINGMETHOD",
                                          "CODE",
                                          "FINISHINGMETHOD_ID", finMethod);
        // The finishing method passes only if its ID matches one of the product's finishing
        // methods.
        ArrayList prodFinMeths = pdProductFinishingMethod.loadAll(prodID, false, false);
        boolean hasFM = false;
        if (prodFinMeths !=null && !prodFinMeths.isEmpty()) {
        	Iterator itProdFM = prodFinMeths.iterator();
        	ProductFinishingMethod pfm;
        	while (itProdFM.hasNext()) {
        		pfm = (ProductFinishingMethod)itProdFM.next();
        		if (pfm.getID()==finID) {
        			hasFM = true;
        			break;
        		}
        	}
        }
        
        	
        if (!hasFM) {
        	statusImported = res.getString("msgErrFinProd");
        	writeLineErrorInLog(log, custnr, date,idCode,prodCode, finMethod, qualityGrade, statusImported);
        	this.writeLineInErrorFile(saveLine, errFile, btestRun);
            line = reader.readLine();
            continue;
        }
        
        // check product lists
        int existsPLPC = this.pdProductListPerCustomer.checkImpProductAssignPLPC(custID, prodID, finID, new java.sql.Date(date.getTime()));
        if (existsPLPC==-1) {
            statusImported = res.getString("msgErrPLPC");
            writeLineErrorInLog(log, custnr, date,idCode,prodCode, finMethod, qualityGrade, statusImported);
            this.writeLineInErrorFile(saveLine, errFile, btestRun);
            line = reader.readLine();
            continue;        	
        }
        else if (existsPLPC==0) {
            statusImported = res.getString("msgErrPLPCInactive");
            writeLineErrorInLog(log, custnr, date,idCode,prodCode, finMethod, qualityGrade, statusImported);
            this.writeLineInErrorFile(saveLine, errFile, btestRun);
            line = reader.readLine();
            continue;        	
        }
        
      }
      catch (ExhaustedResultSetException e) {
	statusImported = res.getString("msgErrFinMethod");
          writeLineErrorInLog(log, custnr, date,idCode,prodCode, finMethod, qualityGrade, statusImported);
          this.writeLineInErrorFile(saveLine, errFile, btestRun);
           line = reader.readLine();
          continue;
      }



      // On a test run processLine is skipped, so a line that passed every check is logged as OK or
      // warning and counted as imported, with nothing stored.
      String processLine="";
      if(!btestRun) {
      	processLine = 
          self(this).processLine( id, prodID, finID, qualityGrade,date);
     	// A non-empty result is processLine's error text; that call has already rolled back, and
     	// the line is rejected with that text as its status.
     	if(!"".equals(processLine)) {
    	    writeLineErrorInLog(log, custnr, date,idCode,prodCode, finMethod, qualityGrade, processLine);
   		    this.writeLineInErrorFile(saveLine, errFile, btestRun);
     	    line = reader.readLine();
     		continue;
     	
     	}
      }
      
      // A stored line is logged with its warning if there is one, otherwise with "OK".
      if("".equals(processLine)) {
    	  if(!"".equals(sWarning)) {
    		  writeLineErrorInLog(log, custnr, date,idCode,prodCode, finMethod, qualityGrade, sWarning);
    	  }
    	  else {
  	        writeLineErrorInLog(log, custnr, date,idCode,prodCode, finMethod, qualityGrade,"OK");  		  
      	  }
      }	

      // get new line
      line = reader.readLine();
      // Counted only here, so the error total below is row minus rowsImported; for example, 10
      // lines read with 7 reaching this point reports 3 errors.
      rowsImported++;
      proxyPL.incrementBar();
    }


    // The footer shows the totals and, for a test run, a closing notice.
    log.write(NEWLINE);
    log.write(
	"-----------------------------------------------------------------------------");
    log.write("----------------------------------------");
    proxyPL.setMessage(
	"---------------------------------------------------------------------------------------------------------------------------");

    log.write(NEWLINE);

    log.write(res.getString("msgTotalNrRows") + " " + row);
    proxyPL.setMessage(res.getString("msgTotalNrRows") + " " + row);
    log.write(NEWLINE);

    log.write(res.getString("msgNrOfRowsOk") + " " + rowsImported);
    proxyPL.setMessage(res.getString("msgNrOfRowsOk") + " " + rowsImported);
    log.write(NEWLINE);

    log.write(res.getString("msgNrOfRowsErr") + " " + (row - rowsImported));
    proxyPL.setMessage(res.getString("msgNrOfRowsErr") + " " + (row - rowsImported));
    log.write(NEWLINE);
    if(btestRun){
    	log.write(res.getString("msgTestRun"));	
   	    proxyPL.setMessage(res.getString("msgTestRun"));	
    }

      }
      catch (IOException | ServerArchipelException ex) {
        ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
      }
      finally {
        // Closes the error file, the log and the reader in that order, then deletes the import
        // file unless this is a test run; this happens whether the loop finished or ended through
        // an exception.
        try {
	          if (errFile != null)
	            errFile.close();
	          if (log != null)
	            log.close();
	          if (reader != null)
	            reader.close();
	          if (!btestRun) {
	            if(pwbFile != null){	 
	              Files.delete(pwbFile.toPath());
	            }
	          }
        }
        catch (IOException iox) {
        	ExceptionHandlerServer.handleWithLogOnly(iox, iox.getMessage());
        }
      }
      // Reached only after the finally block; the early returns above end the listener themselves.
      this.proxyPL.endProcess(session);
}



/**
 * Runs in its own transaction (REQUIRES_NEW) that commits on return, so each imported line is
 * stored or lost independently of the others and of the surrounding import loop. Returns an empty
 * string on success, otherwise a localized error text that the caller logs as the line status; on
 * an error the line's changes are rolled back.
 */
@AbsTransactional(doCommit=true, propagation=AbsPropagation.REQUIRES_NEW)
  public String processLine(long id, long prodID, long finID, String qualityGrade, java.util.Date assignDate) throws ServerArchipelException{
      try{
        // today sets the last-change date and the scan's year, week and day, while assignDate sets
        // the assign date, the status change and the scan time.
        java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
        UniqueResidentialItem uri = new UniqueResidentialItem(id);
        java.sql.Date date = new java.sql.Date(assignDate.getTime());
        Timestamp timestamp = new Timestamp(assignDate.getTime());
        String sResult = "";
        try {
          // first load uri
	      pdUniqueResidentialItem.load(uri);
          uri.setLastChangeDate(today);
          uri.setRemark(qualityGrade);
            // When the status code is not "10", the current status is kept as the last status and
            // replaced by code "10" of type "UR" for the session locale, stamped with the
            // assignment time; an item already at "10" keeps its status.
            if (!"10".equals(uri.getStatus().getCode())) {
              uri.setLastStatus(uri.getStatus());            	
            	Status ragStatus = new Status(AppServer.getInstance().getStatusID("UR", "10", this.session.getLocale()));
                uri.setStatus(ragStatus);
                uri.setStatusChangeDate(timestamp);
            }
	      pdUniqueResidentialItem.store(uri);
      	}
    	catch(Exception e) {
    		ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
    		//if exception there was a technical error, no update done
			return res.getString("msgErrUpdRI");
    	}
      // The item-product record uses the same id as the item; a successful load marks it as
      // existing, so it is stored rather than created, and a failed load is only logged.
      UniqueResidentialItemProduct urip = new UniqueResidentialItemProduct(id);
      boolean stored=false;
      try {
        pdUniqueResidentialItemProduct.load(urip);
        stored = true;
      } catch (Exception e) {
		ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
	  }
      // Replaces the product and finishing method, clears the specific colour and washing process,
      // and copies the item's business unit.
      try {
        urip.setProduct(new Product(prodID));

        urip.setFinishingMethod(new FinishingMethod(finID));
        urip.setSpecificColor(null);
        urip.setSpecificWashingProcess(null);
        urip.setAssignDate(date);
        
        urip.setBusinessunit(uri.getBusinessunit());
        // The first size returned for the product becomes the size definition; when none is
        // returned, the size is left as loaded, or unset for a new record.
        ArrayList sizes = pdProductSize.loadAll(prodID, -1, -1, true, true, false);
        if (sizes != null && sizes.size() >=1) {
        	urip.setSizeDefinition((SizeDefinition)sizes.get(0));
        }

        // store uri-product, nothing to check, already within the code checked (uri,  prod and finishing)
        if (stored) {
          pdUniqueResidentialItemProduct.store(urip);
        }
        else {
          pdUniqueResidentialItemProduct.create(urip);
        }
      } catch (Exception e) {
		ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
		//if exception there was a technical error, no update done
		Transaction.rollback();
		return res.getString("msgErrUpd_InsURI");
       }

       ResidentialItemScan ris = null;
      Calendar rightNow = ABSCalendar.getInstance();
      rightNow.clear();
      rightNow.setTime(date);
      // The scan is stamped at 12:00 of the assignment day: the calendar is cleared, set to the
      // date and its time of day set to 12:00.
      rightNow.set(Calendar.HOUR_OF_DAY, 12);
      rightNow.set(Calendar.MINUTE, 0);
      rightNow.set(Calendar.SECOND, 0);
      rightNow.set(Calendar.MILLISECOND, 0);


	  // create ResidentialItemScan
	  urip.setClient(uri.getClient());
// Get transactionType
      ris = urip.makeScan(session.toUserSession(), new TransactionType(34L));

      // The scan comes from urip.makeScan with the session user and transaction type 34, after the
      // item's client has been copied to urip, and it is stamped at 12:00 of the assignment day;
      // for example, an assignment at 15:42 gives 12:00:00.000 that day.
      ris.setScanTimestamp(new java.sql.Timestamp(rightNow.getTimeInMillis()));
      ris.setBusinessUnit(uri.getBusinessunit());
      ris.setPrimaryID(uri.getPrimaryid());
      // The customer comes from the item's client; the department room is added only when that
      // client is a ClientResident.
      ris.setCustomer(uri.getClient().getCustomer());
      if (uri.getClient() instanceof ClientResident) {
    	ClientResident cr = (ClientResident)uri.getClient();
       	ris.setDepartmentRoom(cr.getDepartmentRoom());
      }
      
      ris.setProduct(new Product(prodID));
      ris.setSizeDefinition(urip.getSizeDefinition());
      ris.setFinishingMethod(new FinishingMethod(finID));
      // Copies the item status after the possible switch above, so the scan carries the status the
      // item was just stored with.
      ris.setStatus(uri.getStatus());
      ris.setStay(uri.getStay());
      ris.setScanStation(session.getWorkstation().getCode());
      ris.setRoute(null);
      // Year, week and day number are derived from today, not from the assignment date.
      ris.setYear(ABSDateUtils.getYearNumber(today));
      ris.setWeek(ABSDateUtils.getWeekNumber(today));
      ris.setDayNo(ABSDateUtils.getABSDayOfWeek(today));

      // Employee number is 0 and the route, batch and delivery-note fields are null on every scan
      // made here.
      ris.setEmployeeNumber(0);

      ris.setBatch(null);

      ris.setBatchNumber(null);
      ris.setClientDeliveryNoteNumber(null);


      try {
        ris.setClientDeliveryNoteLine(null);
        // If creation throws ServerArchipelException, the scan with the same business unit,
        // primary id and timestamp is looked up, and its ID is set on this scan, which is then
        // stored over it; other exception types go to the outer catch.
        pdResidentialItemScan.create(ris);

      }catch (ServerArchipelException e) {
        try {
	  // creation failed: update the existing scan with the same timestamp
        long risID = pdResidentialItemScan.getResidentialItemScanDate(uri.getBusinessunit().getID(), 
									uri.getPrimaryid(), ris.getScanTimestamp());
        ris.setID(risID);
        pdResidentialItemScan.store(ris);

        }catch (Exception e2) {
		ExceptionHandlerServer.handleWithLogOnly(e2, e2.getMessage());
        //if exception there was a technical error, no update done
        	Transaction.rollback();
        	return res.getString("msgErrRIS");
  	}
      }
     // sResult is never reassigned, so success returns the empty string the caller treats as OK.
     return sResult;
     }catch (Exception ex) {
  	   ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
  	   Transaction.rollback();
    	return res.getString("msgErrProcess");
     }
 }	

}
