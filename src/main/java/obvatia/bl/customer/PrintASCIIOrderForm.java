/*
 * Builds plain-text order forms for delivery stops, writes them to one file in the plant's print
 * jobs folder and hands that file to the printing engine. A public entry point takes either a
 * single route control, narrowed to given stops, or a list of route controls. It opens the file
 * with initFiles, writes pages with printOrderForStop, then closeFileAndPrint renames the file to
 * .TXT and prints it if at least one stop was written; closeStreams always runs last. Each page
 * starts with a header block, followed by rows that pair departments, on every other row, with
 * weighing categories, then products, route list instructions and any leftover departments. A
 * footer of CRLF and form feed ends each page once 28 detail lines are counted.
 */
package obvatia.bl.customer;

import obvatia.bl.MethodObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.delivery.Route;
import obvatia.bl.product.Product;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDAddress;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDWeighingCategoryPerCustomer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.util.ABSFileUtils;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.sql.Date;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives every lookup a fresh instance, which matters because the file, streams and
 * file name are held in fields for the length of one print run.
 */
@Service

@Scope(value = "prototype")

public class PrintASCIIOrderForm implements MethodObject {

  private static final boolean DEBUG = false;
  /**
   * Ends every physical line of output, including the blank lines that make up the header spacing
   * and page padding.
   */
  private static final String CRLF = "\r\n";
  private static final String CR = "\r";
  private static final String LF = "\n";
  private static final String BLANK = " ";
  /**
   * ASCII form feed, appended after a CRLF to form the page footer in printOneStop.
   */
  private static final char FORMFEED = 12;
  
  /**
   * A width of 0 makes formatString return "", so these margins add nothing to a line.
   */
  private static final int LEFT_MARGIN = 0;             // number of spaces
  private static final int LEFT_MARGIN_DETAIL = 0;      // number of spaces
  /**
   * The header prints each field twice, in a left block of COL1+COL2+COL3+COL4 = 41 characters and
   * a right block of COL5 plus 9 spaces plus 24 = 41 characters.
   */
  private static final int COL1 = 8;                    // Customer number / Reference
  private static final int COL2 = 2;                    // spaces between these columns
  private static final int COL3 = 29;                   // Customer name / delivery point description, orderform description of stop / delivery point code
  private static final int COL4 = 2;                    // spaces between these columns
  private static final int COL5 = 8;
  private static final int COL6 = 2;
  private static final int COL7 = 23;
  /**
   * Counts detail lines per page only; the 16 header lines that getHeader emits are not included.
   */
  private static final int LINES_PER_PAGE = 28;
    
  // work variables
  private String printFileName;

  // section "work variables" files
  private File directory = null;
  /**
   * Resolved in the constructor from the EXPORTCHARSET setting and used to encode everything
   * written to the file.
   */
  private Charset asciiCharset;
  protected String charsetName = "";

  private File file;
  private FileOutputStream fos;
  private OutputStreamWriter osw;
  /**
   * Field initializers run before the constructor body, so the session is already set when the
   * constructor reads the workstation and plant.
   */
  private Session session = AppServer.getCurrentSession();
  private SimpleDateFormat df; 
  private NumberFormat nf0;
  private NumberFormat nfCust0;
  private IPDStop pdStop;
  private IPDAddress pdAddres;
  private IPDDepartment pdDepartment;
  private IPDWeighingCategoryPerCustomer pdWeighingCategoryPerCustomer;
  private IPDProductListPerCustomer pdProductListPerCustomer;
  ABSResourceBundle res;
  
 /**
  * Stays null if the PRINTBATCHPATH setting cannot be read, and is passed on unchanged to the
  * printing engine.
  */
 private String printBatchPath = null;
 
 // width of the weighing category / product / instruction column
 private int COL567 = 0; 
      /**
   * Constructor doing some initializations etc.
   */
  public PrintASCIIOrderForm() {
    
    // 33 characters of text in a 34-wide column; a detail row is 39 + 9 + 34 = 82 characters, the
    // same width as the two header blocks together.
    COL567 =33;
    printFileName = "OrderForm";      
    // initialize Filename to the code of the workstation plus the extension
    printFileName = ABSFileUtils.getReportFileNameTemp(printFileName, session.getWorkstation().getCode());

    df = new SimpleDateFormat("dd.MM.yyyy");
    // Whole numbers with no grouping, e.g. 1234 prints as "1234"; used for department, route and
    // employee numbers.
    nf0 = NumberFormat.getInstance();
    nf0.setMinimumFractionDigits(0);
    nf0.setMaximumFractionDigits(0);
    nf0.setParseIntegerOnly(true);
    nf0.setGroupingUsed(false);
  
    // Dutch locale with grouping, so 123456 prints as "123.456"; used only for the customer
    // number.
    nfCust0 = NumberFormat.getInstance(new Locale("NL","NL"));
    nfCust0.setMinimumFractionDigits(0);;
    nfCust0.setMaximumFractionDigits(0);
    nfCust0.setParseIntegerOnly(true);
    nfCust0.setGroupingUsed(true);
    
    res = ABSResourceBundle.getBundle("PrintOrderForm_Res");
    // Take the export charset from the system settings
    int chset = 0; 
    // A failed read is logged and chset falls back to 0, so construction still goes on with
    // whatever charset the 0 setting maps to.
    try{
        chset = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "EXPORTCHARSET");
    }catch(Exception ex){
        ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrSysSetting")
                                 + " EXPORTCHARSET");
        chset = 0;
    }
    charsetName = ABSStringUtils.getCharsetForSystemSetting(chset);
    // Charset.forName throws if the name is unknown or illegal, and that exception is not caught
    // here.
    asciiCharset = Charset.forName(charsetName);

    // Same fallback pattern as the charset: the error is logged and printing still proceeds, using
    // a null path.
    try{
        printBatchPath = AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), "PRINTBATCHPATH");
    }catch(Exception ex){
        ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrSysSetting")
                                 + " PRINTBATCHPATH");
        printBatchPath = null;
    }
    
        
  }

  /**
   * Open the file and FileOutputStream.
   */
  private void initFiles() throws IOException {

    // The folder depends on the current plant code, and the file name was fixed in the
    // constructor.
    directory = new File(ABSFolders.getInstance().getPrintJobsFolder(session.getCurrentBusinessUnit().getPlant().getCode()));

    // Open a new file using the filename as subpath ...
    file = new File(directory, printFileName);
    // and open a fileOutputStream to write into this file
    file.createNewFile();
    // The stream opens without append, so content left over in a same-named file is replaced.
    fos = new FileOutputStream(file.getAbsolutePath(), false);
    // With a Charset argument, OutputStreamWriter replaces characters it cannot encode with the
    // charset's default replacement instead of throwing.
    osw  = new OutputStreamWriter(fos, asciiCharset);
  }

  /**
   * Closes the writer before the stream so buffered text is flushed, then renames the file and
   * prints it.
   */
  private void closeFileAndPrint(int noOfStopsPrinted) throws Exception{
      
    if (osw != null) {
         osw.close();
     }
        if (fos != null) {
            fos.close();
        }
     
        // printFileName itself is updated, so the print call below and any later use see the .TXT
        // name.
        printFileName = printFileName.replace(".~~~", ".TXT");
         File fdest = new File(directory, printFileName);
         file.renameTo(fdest);
             
         // print job task - print the report
        if (noOfStopsPrinted > 0) {
            // Skipped when no stop produced output; the renamed file still stays in the folder.
            PrintingEngineManager.printAsciiFile(ExceptionHandlerServer.getErrorLog(),
                    printBatchPath,
                    session.getWorkstation().getCode(),
                    "ORDERFORM", printFileName,
                    session.getCurrentBusinessUnit().getPlant().getCode());  
        }
  }
    
  /**
   * Runs from finally blocks, usually after closeFileAndPrint has already closed both streams;
   * closing an already closed stream has no effect, and any other error is only logged.
   */
  private void closeStreams(){
  
      try {
           if (osw != null) {
               osw.close();
           }

          if (fos != null) {
              fos.close();
          }

      } catch (Exception ex) {
          ExceptionHandlerServer.handleWithLogOnly(ex, "");
      }
  }

    
    /**
     * Method handling the generation of the ASCII "orderform".
     * 
     * @param rc
     * @param stops
     * @throws ServerArchipelException
     */
    public void printOrderFormReportsForRouteControlAndStops(RouteControl rc, ArrayList stops) throws ServerArchipelException {

        // Nothing is created or printed when the route control or the stop list is null or empty.
        if (!(rc == null || stops == null || stops.isEmpty()) ){
                
            try{
                initFiles();

                // Reloads the stops for this route control in the plant language, limited to those
                // in the given list and using the route's order form setting.
                ArrayList newStops = pdStop.getStopsForASCIIOrderForm(rc.getID(), session.getCurrentBusinessUnit().getPlant().getLanguage().getID(), rc.getRoute().getPrintOrderForm(), stops);
                 
                int couRc = printOrderForStop(newStops, rc.getDrivingDate());
                 
                closeFileAndPrint(couRc);
                 
            } catch (Exception ex) {
                // Any failure, from file creation to printing, goes to
                // ExceptionHandlerServer.handle, and closeStreams still runs.
                ExceptionHandlerServer.handle(ex);
            }finally{
                closeStreams();
            }
        }
    }
    
    /**
     * Writes the stops of every route control into one file, which is then sent as a single print
     * job.
     */
    public void printOrderFormReportsForRouteControls(ArrayList routeControls) throws ServerArchipelException {

        if (routeControls == null || routeControls.isEmpty() ) return;
            try{
                initFiles();

                int couRc = 0;
                ArrayList stops = null;
                RouteControl rc = null;
                Iterator it = routeControls.iterator();
                while (it.hasNext()) {
                    rc = (RouteControl) it.next();
                    
                    stops = null;
                    stops = pdStop.getStopsForASCIIOrderForm(rc.getID(), session.getCurrentBusinessUnit().getPlant().getLanguage().getID(), rc.getRoute().getPrintOrderForm());
                    // Counts are summed, so the job is printed if any route control produced at
                    // least one stop.
                    couRc+= printOrderForStop(stops, rc.getDrivingDate());

                }
                
                closeFileAndPrint(couRc);
                 
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }finally{
                closeStreams();
            }
    }

  /**
   * Writes one stop at a time to the open writer and returns how many stops were written. Stops
   * whose customer has no weighing categories for the plant are skipped and not counted.
   */
  private int printOrderForStop(ArrayList stops, Date drivingDate)throws IOException, ServerArchipelException {
                
      if (stops == null || stops.isEmpty()){
          return 0;
      }
      
      String sbuff = "";
      Stop stop = null;
      ArrayList weights = null;

      Iterator stopIt = stops.iterator();
      WeighingCategory wc;
      ArrayList all;
      WeighingCategory w1, w2, w3, w4;
      String hlp = "", hlpLine2 = "";
      WeighingCategory dummyWC = null;
      int couRc = 0;
      while (stopIt.hasNext()) {
          stop = (Stop) stopIt.next();

          // get the Weighing Categories
          weights =  pdWeighingCategoryPerCustomer.getAllWeighingCategoriesForASCIIOrderForm(
                                         stop.getCustomer().getID(), session.getCurrentBusinessUnit().getPlant().getID());

          // Each category becomes one or more WeighingCategory carriers in "all", with the
          // printable text held in the code.
          if (!(weights == null || weights.isEmpty() )) {
                all = new ArrayList();
                wc = null;
                w1=null;
                w2=null;
                w3=null;  
                w4=null;
                hlp = "";
                hlpLine2 = "";
                
                // dummy entity to print an empty line between Weighing Categories
                
                dummyWC = new WeighingCategory();      
                dummyWC.setCode("");             
                dummyWC.setResidentialLaundry(true); // use this flag to distinguish this dummy obj. 
                
                for (int k=0; k<weights.size(); k++) {
                    
                    wc = (WeighingCategory) weights.get(k);
                    w1=null;
                    w2=null;
                    w3=null;  
                    w4=null;
                    hlp = "";
                    
                    if (wc.getDescription(session.getCurrentBusinessUnit().getPlant().getLanguage()) != null)
                        hlp = wc.getDescription(session.getCurrentBusinessUnit().getPlant().getLanguage()).getDescription();
                    // Text is "code description", or the code followed by a space when there is no
                    // description in the plant language.
                    hlp = wc.getCode().trim() + " " + (hlp != null? hlp : "");
        
                    // Text longer than 33 characters is split over two rows, e.g. 45 characters
                    // give a 33-character row and a 12-character row; getLine cuts each row to 33
                    // again, so anything past 66 characters is not printed.
                    if (hlp != null && hlp.length() > COL567) {
                        hlpLine2 = hlp.substring(COL567, hlp.length());
                        hlp = hlp.substring(0, COL567);
                    } else {
                        hlpLine2 = "";
                    }

                    w1 = new WeighingCategory();
                    w1.setCode(hlp);
                    w1.setResidentialLaundry(false);
                    all.add(w1);

                    if ( !(hlpLine2 == null || "".equals(hlpLine2))) {
                        w2 = new WeighingCategory();
                        w2.setCode(hlpLine2);
                        w2.setResidentialLaundry(false);
                        all.add(w2);
                    }

                    // The legacy code, when present, gets its own row(s) under the category, split
                    // the same way.
                    if ( wc.getLegacyWeighingCategoryCode() != null ) {
                    
                        hlp = wc.getLegacyWeighingCategoryCode();
                        
                        if (hlp != null && hlp.length() > COL567) {
                            hlpLine2 = hlp.substring(COL567, hlp.length());
                            hlp = hlp.substring(0, COL567);
                        } else {
                            hlpLine2 = "";
                        }

                        w3 = new WeighingCategory();
                        w3.setCode(hlp);
                        w3.setResidentialLaundry(false);
                        all.add(w3);

                        if ( !(hlpLine2 == null || "".equals(hlpLine2) )) {
                            w4 = new WeighingCategory();
                            w4.setCode(hlpLine2);
                            w4.setResidentialLaundry(false);
                            all.add(w4);
                        }
                        
                    }
                    
                    // add the dummy entity as separator, except after the last one
                    
                    if ( (k != (weights.size() -1 )) ){
                        all.add(dummyWC);
                    } 
            }

          // print the stop
          sbuff = printOneStop(stop,
                    drivingDate,
                    session.getCurrentBusinessUnit().getPlant().getLanguage(),
                    all);
          
           // Flushed after each stop, so every completed stop is already in the file before the
           // next one is loaded.
           osw.write(sbuff);
           osw.flush();
           
           couRc++;
          }
      }
      
      return couRc;
  }
      
  /**
   * Renders one detail row: a 39-wide department column, a 9-space gap and a 34-wide item column.
   * Whether a second physical line follows depends on the type of obj.
   */
  private String getLine(Department d, Object obj, Language plantLanguage) {
      
      // code print 1 line text - 1 return

      String hlp = "";
      String hlpLine2 = null;
      boolean isRouteListInstruction = false;
      
      String sbuf = "";

      sbuf += formatString("", LEFT_MARGIN); // (left margin)
      sbuf += formatString("", 0);
      
      // Departments
      hlp = "";
      // Department text is "number description" using nf0, cut to 39 characters.
      if (d != null )
          hlp = nf0.format(d.getNumber()) + " " + d.getDescription();
      sbuf += formatString(hlp, 39);
              
      sbuf += formatString("", COL1+1);
      // these ones below are taken from COL567
      
      //WeighingCategories, Products or Departments
       
      hlp = "";
      if (obj != null ) {
          
          if (obj instanceof WeighingCategory){
      
            WeighingCategory wcc = (WeighingCategory)obj;
            
            if (wcc.getDescription(plantLanguage) != null)
                hlp = wcc.getDescription(plantLanguage).getDescription();
            hlp = wcc.getCode().trim() + " " + (hlp != null? hlp : "");
            
            // Padded and cut to 33 here, so the split check below never applies to categories.
            hlp = formatString(hlp, COL567);
            
            
          } else{
              // A String is a route list instruction line; it is marked so a short one gets no
              // blank second line.
              if (obj instanceof String){
                  isRouteListInstruction = true;
                  hlp = (String) obj;
              }else{
                // Any other non-null object is cast to Product, so passing another type throws
                // ClassCastException.
                Product plpc = (Product)obj;
            
                if (plpc.getDescription(plantLanguage) != null)
                    hlp = plpc.getDescription(plantLanguage).getDescription();
                hlp = plpc.getCode().trim() + " " + (hlp != null? hlp : "");  
              }
          }

          // Splits at 33 characters; the remainder is printed on the second line.
          if (hlp != null && hlp.length() > COL567) {
              hlpLine2 = hlp.substring(COL567, hlp.length());
              hlp = hlp.substring(0, COL567);
          }
      }

      sbuf += formatString(hlp, COL567+1);
      
      sbuf += CRLF;
      
      // A second physical line is emitted for department-only rows, where obj is null, and for
      // instruction or product text past COL567, whose rest (hlpLine2) goes on it. Category text
      // is cut to COL567 above, so it never gets one.
      if ( hlpLine2 != null || (!(obj instanceof WeighingCategory) && !(obj instanceof Product))){
          
          if (hlpLine2 != null || !isRouteListInstruction) {
             // The second line leaves the department and gap columns blank, so the remainder sits
             // under the item text; for a department-only row the whole line is blank.
             sbuf += formatString("", LEFT_MARGIN_DETAIL); // (left margin)
             sbuf += formatString("", 0);

              // Departments
              
              sbuf += formatString("", 39);
              
              //WeighingCategories
              
              // print these columns - 2nd line
              
              sbuf += formatString("", COL1+1);
              // formatString cuts the remainder to 34 characters and trims leading spaces, so a
              // remainder of " Road" prints as "Road".
              sbuf += formatString(hlpLine2, COL567+1);
              sbuf += CRLF;
          }
      }

      return sbuf;
    }

   /**
    * Builds the 16-line page header, repeated at the top of every page of the stop. It also loads
    * street info into the chosen address through pdAddres.
    */
   private String getHeader(Stop stop, Date date, Language plantLanguage) throws ServerArchipelException {

      DeliveryPoint dp = null;
      Route returnRoute = null;
      long returnDriverNr = -1;
       
      if (stop.getDeliveryPoint() != null)
          dp = stop.getDeliveryPoint(); 
       
      // The customer's visit address is used unless the stop has a delivery point with its own
      // delivery address.
      Address address = stop.getCustomer().getVisitAddress();
      if (dp!= null && dp.getDeliveryAddress() != null)
          address = dp.getDeliveryAddress();
      
       
      // get its street info
      pdAddres.loadInfo(address);

       String hlpStr = "";
       String dateStr = "";
       String sbuf = "";
      
       // -1 marks "no return driver", so the driver part of the return route line stays empty.
       if (stop.getRouteStop() != null ){
           returnRoute = stop.getRouteStop().getReturnRoute();
           if (returnRoute != null && returnRoute.getDriver() != null)
                returnDriverNr = returnRoute.getDriver().getEmployeeNumber();
       }
       
       dateStr = df.format(date);

      // nothing to do - 1 return
      sbuf += CRLF;

      // CustomerNumber NameCustomer NumberPD CustomerNumber NameCustomer NumberPD - 1 return
      String custNrStr = stop.getCustomer().getLegacyCustomerNumber();  // (section 1)
      // Left and right blocks both show the grouped customer number and then the legacy number,
      // e.g. "123.456" next to the legacy code.
      String custNrStr2 = getCustomerNumber(stop.getCustomer().getNumber());       // (section 2)
      sbuf += formatString("", LEFT_MARGIN); // (left margin)
      sbuf += formatString(custNrStr2, COL1); // col1
      sbuf += formatString("", COL2); // col2
      sbuf += formatString(custNrStr, COL3); // col3
      sbuf += formatString("", COL4); // spaces
      sbuf += formatString(custNrStr2, COL5); // col5
      sbuf += formatString("", 9); // col6
      sbuf += formatString(custNrStr, 24); // col7
      
      sbuf += CRLF;
      
      sbuf += formatString("", LEFT_MARGIN); // (left margin)
      sbuf += formatString("", COL1); // col1
      sbuf += formatString("", COL2); // col2
      sbuf += formatString(stop.getCustomer().getName(), COL3); // col3
      sbuf += formatString("", COL4); // spaces
      sbuf += formatString("", COL5); // col5
      sbuf += formatString("", 9); // col6
      sbuf += formatString(stop.getCustomer().getName(), 24); // col7
      sbuf += CRLF;

      // (left margin) Customer name (2) DP description 1 line CustomerName2 DP description
      
      String delivPointDesc = "";
      // A description of "-" is printed as an empty field.
      if ( dp != null && !"-".equalsIgnoreCase(dp.getDescription()) ){
          delivPointDesc = dp.getDescription();
      }
      
      sbuf += formatString("", LEFT_MARGIN); // (left margin)
      sbuf += formatString("", COL1); // col1
      sbuf += formatString("", COL2); // col2
      sbuf += formatString(delivPointDesc, COL3); // col3
      sbuf += formatString("", COL4); // spaces
      sbuf += formatString("", COL5); // col5
      sbuf += formatString("", 9); // col6
      sbuf += formatString(delivPointDesc, 24); // col7
      sbuf += CRLF;
    
      //DrivingDay + CustomerAddress + DrivingDay CustomerAddress
      hlpStr = "";
      // The driving day description comes from the return route only; without one, the column
      // stays blank.
      if (returnRoute != null && returnRoute.getDrivingDay().getCode(plantLanguage) != null)
          hlpStr = returnRoute.getDrivingDay().getCode(plantLanguage).getDescription();
      
      sbuf += formatString("", LEFT_MARGIN); // (left margin)
      sbuf += formatString(hlpStr, COL1); // col1
      sbuf += formatString("", COL2); // col2
      sbuf += formatString(address.getStreet(), COL3); // col3
      sbuf += formatString("", COL4); // spaces
      sbuf += formatString(hlpStr, COL5); // col5
      sbuf += formatString("", 9); // col6
      sbuf += formatString(address.getStreet(), 24); // col7
      sbuf += CRLF;

      // ZipCode + City ZipCode City - 1 return
      
      sbuf += formatString("", LEFT_MARGIN); // (left margin)
      sbuf += formatString("", COL1); // col1
      sbuf += formatString("", COL2); // col2
      
      // With no zip code the text starts with a space, which formatString trims; the city is not
      // null-checked.
      sbuf += formatString((address.getZipCode() != null ? address.getZipCode().trim() : "" )
               + " " + address.getCity().trim(), COL3); // col3
      sbuf += formatString("", COL4); // spaces
      sbuf += formatString("", COL5); // col5
      sbuf += formatString("", 9); // col6

      sbuf += formatString((address.getZipCode() != null ? address.getZipCode().trim() : "")
               + " " + address.getCity().trim(), 24); // col7
      sbuf += CRLF;

      // nothing to do - 1 return
      sbuf += CRLF;

      // Return route info
      //Legacy route ReturnDriver + CurrentDate
      hlpStr = "";
      // E.g. route 12 with driver 345 gives "12 / 345", exactly the 8 characters of COL1; with
      // neither, " / " trims to "/".
      if ( returnRoute != null )
          hlpStr = nf0.format(returnRoute.getRouteNumber());
      
      hlpStr += " / ";
      if ( returnDriverNr != -1 )
          hlpStr += nf0.format(returnDriverNr);

      sbuf += formatString("", LEFT_MARGIN); // (left margin)
      sbuf += formatString(hlpStr, COL1); // col1
      sbuf += formatString("", COL2); // col2
      // Right-aligned in 27 characters, then 2+2 spaces, so the left block still totals 41; e.g. a
      // 10-character date gets 17 leading spaces.
      sbuf += formatStringRightAlign(dateStr, COL3 - COL2);
      sbuf += formatString("", COL4); // spaces
      sbuf += formatString("", COL2);
      sbuf += formatString(hlpStr, COL5); // col5
      sbuf += formatString("", 9); // col6
           
      sbuf += formatStringRightAlign(dateStr, COL7);
      sbuf += CRLF;

      // nothing to do - 2 return
      sbuf += CRLF;
      sbuf += CRLF;

      //Current LegacyRouteNumber + Reference Legacy - 1 return
      hlpStr = "";
    
      // The current route of the stop's route control is assumed present; only its driver is
      // optional.
      hlpStr += nf0.format(stop.getRouteControl().getRoute().getRouteNumber());
      hlpStr += " / ";
      if ( stop.getRouteControl().getRoute().getDriver() != null )
          hlpStr += nf0.format(stop.getRouteControl().getRoute().getDriver().getEmployeeNumber());
      
      sbuf += formatString("", LEFT_MARGIN); // (left margin)
      sbuf += formatString(hlpStr, COL1); // col1
      sbuf += formatString("", COL2); // col2
      sbuf += formatString("", COL3); // col3
      sbuf += formatString("", COL4); // spaces
      // The delivery point code appears only in the right block.
      sbuf += formatString(dp != null ? dp.getCode() : "", COL5); // col5
      sbuf += formatString("", COL5+COL6); // col6
      sbuf += formatString("", COL7); // col7
      sbuf += CRLF;
     
      // nothing to do - 5 return
      sbuf += CRLF;
      sbuf += CRLF;
      sbuf += CRLF;
      sbuf += CRLF;
      sbuf += CRLF;
      
      return sbuf;
  }

    
   /**
    * Splits instruction text into trimmed, non-blank lines, or returns null for null or empty
    * input. E.g. "Ring bell\r\n\r\nBack door" gives ["Ring bell", "Back door"].
    */
   private ArrayList formatInstructions(String input){
       
       if ( input != null && !"".equals(input) ){
        
           String remStr = input;
           String line = "";
           String ch = LF;
           
           ArrayList lines = new ArrayList();
            
           // Splits on LF only; the CR left at the end of each Windows line is removed by fmtLine.
           int idx = remStr.indexOf(ch);  
           
           while (idx >= 0){
               
               line = remStr.substring(0, idx);
               remStr = remStr.substring(idx+1); // remove the line and the delimiter from the global string
               
               if (!(line == null || "".equals(line.trim())))
                    lines.add(fmtLine(line));
               
               idx = remStr.indexOf(ch);
           }  
           
           // Text after the last LF, or the whole input if it has no LF, is kept as the final
           // line.
           if (!(remStr == null || "".equals(remStr.trim())))
                lines.add(fmtLine(remStr)); // the trailing line 
           
           return lines;
       }
     
       return null;
   }
    
   /**
    * Removes CR and LF characters and trims. When called from formatInstructions, the input
    * already contains a non-whitespace character, so the result is never null there.
    */
   private String fmtLine(String input){ 
       
       if ( input == null || "".equals(input.trim()) ) return null;
        
       String message = input.replace(LF, "");  //remove carriage return, line feed
       message = message.replace(CR, "");
       message = message.replace(CRLF, "");
        
       if (message != null && "".equals(message.trim())) return null;
            
       return message.trim();
   }
 
   /**
    * Lays out all pages for one stop: categories, then products, then instructions, then leftover
    * departments. A page break adds the footer, plus the header again if more output follows.
    * weights and the product list are appended to in place.
    */
   private String printOneStop(Stop stop, Date date, Language plantLanguage, ArrayList weights) throws ServerArchipelException {
       
      String sbuf = "";
      if (weights == null) return "";
      
      String header = getHeader(stop, date, plantLanguage);
      // String concatenation turns the char into a form feed after the CRLF.
      String footer = CRLF + FORMFEED;
      String instructions = null;
       
      if (stop.getRouteStop() != null && stop.getRouteStop().getRoutListInstructions() != null)
          instructions = stop.getRouteStop().getRoutListInstructions();

      int idxDepartments = 0, linesPrintedPerPage = 0;    
      
      ArrayList departments =  new ArrayList();
      // add Products at the end, after the last Weighing Category item      
      ArrayList plpcList = pdProductListPerCustomer.getAllProductsForASCIIOrderForm(stop.getCustomer().getID(), plantLanguage.getID());
      // A null product list is treated as empty so the size checks below are safe.
      if (plpcList == null) plpcList = new ArrayList();
      
      // Departments are loaded only for stops with a delivery point; otherwise every department
      // cell stays blank.
      if (stop.getDeliveryPoint() != null)
          departments = pdDepartment.getAllDepartmentsForASCIIOrderForm( stop.getCustomer().getID(), stop.getDeliveryPoint().getID() );
      boolean footerPrinted = false; 
      WeighingCategory wc = null;
      Product pr = null;
      Department dep = null;

      // add header
      sbuf += header;
      
      //split the instructions into lines
      ArrayList linesInstr = null;
      if (instructions != null){
        linesInstr = formatInstructions(instructions); 
      }
       
      // insert an empty line between Weighing Categories and Products
      if ( instructions != null || 
            ( plpcList != null && !plpcList.isEmpty() ) ){

          WeighingCategory wcc = new WeighingCategory();
          wcc.setCode(" ");
          
          weights.add(wcc);
      }
       
      // A blank product row separates products from instructions when both exist.
      if ( instructions != null && !plpcList.isEmpty() ){
          
          Product plpc = new Product();
          plpc.setCode(" ");
          
          plpcList.add(plpc);
      }
      
      // manage the Departments and Weighing Categories
      boolean shouldPrintDep = true;
      StringBuffer sb = new StringBuffer(sbuf);
      // Each category is one physical line, so the counter is raised by exactly one per row.
      for (int k=0; k<weights.size(); k++) {
         
        wc = (WeighingCategory) weights.get(k);

        wc.isActive();
        
        // Departments fill every other row, starting with the first, taking the next unused
        // department each time; when they run out, getDepartment returns null and the cell is
        // blank.
        if (shouldPrintDep){
          dep = getDepartment(departments, idxDepartments);   
          idxDepartments++;
        }else{
            dep = null;
        }
        shouldPrintDep = !shouldPrintDep;
        
        sb.append(getLine(dep, wc, plantLanguage));
        footerPrinted = false;
        // == is enough here because the count grows by one and is reset to 0 at each page break.
        if (++linesPrintedPerPage == LINES_PER_PAGE) {
            sb.append(footer);
            footerPrinted = true;
            // A new header follows the footer if instructions exist or if any categories, products
            // or departments are still to print; otherwise footerPrinted stays true and no closing
            // footer is added later.
            if (instructions != null ||
                 thereIsMoreInfoToPrint(weights, k + 1, plpcList, 0, departments, idxDepartments) ){
                 sb.append(header);
                 footerPrinted = false;
            }
            linesPrintedPerPage = 0;
        }
        
      }
      
      // The StringBuffer result is carried back into sbuf so the later sections append to the same
      // text.
      sbuf = sb.toString();
      
      // The department alternation continues from where the category rows left off.
      for (int k=0; k<plpcList.size(); k++) {

         pr = (Product) plpcList.get(k);

         if (shouldPrintDep){
           dep = getDepartment(departments, idxDepartments);  
           idxDepartments++;
         }else{
             dep = null;
         }
         shouldPrintDep = !shouldPrintDep;
         
         String line = getLine(dep,
                    pr,                            
                    plantLanguage                      
                    );
         sbuf += line;
         // a product text past COL567 takes a second line (see getLine), which counts as well
         if (line.indexOf(CRLF) < line.lastIndexOf(CRLF)) linesPrintedPerPage++;
         
        footerPrinted = false;
        // >= because a two-line product can push the count from 27 to 29, past the page size.
        if (++linesPrintedPerPage >= LINES_PER_PAGE) {
            sbuf += footer;
            footerPrinted = true;
            if (instructions != null || 
                thereIsMoreInfoToPrint(null, 0, plpcList, k + 1, departments, idxDepartments) ){
                sbuf += header;
                footerPrinted = false;
            }
            linesPrintedPerPage = 0;
        }
         
      }
      
      //add instructions
      if (instructions != null){
         
          if (!(linesInstr == null || linesInstr.isEmpty()) ){
              
              String line = "";
              // Instructions restart the alternation, so the first instruction row always takes
              // the next department.
              boolean b = true;
              for (int k = 0; k<linesInstr.size(); k++){


                  line = (String) linesInstr.get(k);
                  
                  if (b){
                    // instructions are printed at the field dedicated for products
                    dep = getDepartment(departments, idxDepartments);
                    idxDepartments++;
                    
                    b = false;
                  }else{
                    dep = null;
                    b = true;
                  }
                  
                  String printed = getLine(dep,
                  line,                            
                  plantLanguage                      
                  );
                  sbuf += printed;
                  // an instruction line past COL567 takes a second line (see getLine), which counts as well
                  if (printed.indexOf(CRLF) < printed.lastIndexOf(CRLF)) linesPrintedPerPage++;
                  
                  footerPrinted = false;
                  if (++linesPrintedPerPage >= LINES_PER_PAGE) {
                      sbuf += footer;
                      footerPrinted = true;
                      // Only the remaining instruction lines and departments decide whether
                      // another header is needed.
                      if (thereIsMoreInfoToPrint(null, 0, linesInstr, k + 1, departments, idxDepartments) ){
                          sbuf += header;
                          footerPrinted = false;
                      }
                      linesPrintedPerPage = 0;
                  }
              
              }
          }
      }
      
      if ( !(departments == null || departments.size() <= idxDepartments)
              ) {
          
         for (int k=idxDepartments; k<departments.size(); k++) {
                       
            dep = getDepartment(departments, k);
             
            idxDepartments++;             
             
            // A department-only row prints the department and then a blank line, which is why the
            // counter below rises by 2.
            sbuf += getLine(dep, null, null);

            footerPrinted = false;
            // E.g. at 26 counted lines one more department reaches 28 and ends the page.
            linesPrintedPerPage+=2;
            if (linesPrintedPerPage >= LINES_PER_PAGE) {
                sbuf += footer;
                footerPrinted = true;
                if (thereIsMoreInfoToPrint(null, 0, null, 0, departments, idxDepartments) ){
                    sbuf += header;
                    footerPrinted = false;
                }
                linesPrintedPerPage = 0;
            }
            
         }
      }
      
      // Pads the last page to 28 counted lines and adds the closing footer, unless a page break
      // has just written one with no header after it.
      if (!footerPrinted) {
        sbuf += printExtraEmptyLines( linesPrintedPerPage );
        sbuf += footer;
      }

      return sbuf;
  }

  /**
   * Returns true if any non-null list still has an element at or after its index; e.g. a list of
   * size 5 with index 5 counts as finished, and null lists are ignored.
   */
  private boolean thereIsMoreInfoToPrint(ArrayList list1, int idx1,
          ArrayList list2, int idx2, ArrayList list3, int idx3){
      
      boolean b = false;
      if (list1 != null){
          b = b || list1.size() > idx1;
      }
      
      if (list2 != null){
          b = b || list2.size() > idx2;
      }
      
      if (list3 != null){
          b = b || list3.size() > idx3;
      }

      return b;
  }

  /**
   * Returns null for a negative index, a null or empty list, or an index past the end, so callers
   * can simply leave the department cell empty.
   */
  private Department getDepartment(ArrayList departments, int index){     
      
      if ( !(index < 0 || departments == null
              || departments.isEmpty()) ) {
          
         if (departments.size() > index) {
             return (Department) departments.get(index);
         }
      }
      return null;
  }
  
  /**
   * Pads a page with blank lines so the footer form feed lands at a fixed position. The pad is
   * per counted line, and an item that getLine prints on two lines counts as two. Example:
   * with 28 lines per page and 20 counted, 8 CRLFs are appended; at 28 or more none are.
   */
  private String printExtraEmptyLines( int totalLinesPrintedPerPage ) {
      
      StringBuilder returnValue = new StringBuilder("");
      for (int k=(totalLinesPrintedPerPage + 1); k<=LINES_PER_PAGE  ;k++) {
          returnValue.append(CRLF);
      }

      return returnValue.toString();
  }

  /**
   * Only the first 8 characters fit in COL1, so 12345678 formats as "12.345.678" and prints as
   * "12.345.6".
   */
  private String getCustomerNumber (long customerNr) {
      
    String cust = "";
    
      cust = nfCust0.format(customerNr);
    
    return cust;
  }

    
  /**
   * Cuts to strLen, trims, then right-pads to strLen, so fixed-width columns line up. E.g. "  Main
   * Street 12" at width 8 is cut to "  Main S" and printed as "Main S" with two trailing spaces.
   */
  private String formatString (String str, int strLen) {
    
    // Width 0 returns "" even for non-empty text, which is how the zero margins add nothing.
    if (strLen == 0) {
        return "";
    }
    
    String hlp = str;
    if (hlp==null) hlp = "";
    if (hlp.length() > strLen) hlp = hlp.substring(0, strLen);
    hlp = ABSStringUtils.rightPad(hlp.trim(), strLen, ' ');  // fixed length
  
    return hlp;
  }
  
    /**
     * Same cut-and-trim as formatString but padded on the left; there is no special case for width
     * 0.
     */
    private String formatStringRightAlign(String str, int strLen){
        String hlp = str;
        if (hlp==null) hlp = "";
        
        if (hlp.length() > strLen) hlp = hlp.substring(0, strLen);
        hlp = ABSStringUtils.LeftPad(hlp.trim(), strLen, ' ');
            
      return hlp; 
    }
    
    
}
