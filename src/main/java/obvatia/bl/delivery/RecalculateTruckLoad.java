/*
 * Recalculates truck reload quantities for a list of route control IDs and reports each step to a
 * progress listener and to a timestamped log file. recalculateTruckLoad drives the run: it opens
 * the log and prints a header and the route list. For each route whose truck has a stock room
 * location, it loads the reload totals and computes standard, virtual and variation quantities per
 * product and size, then updates or creates the TruckReload row. Routes are flagged on the route
 * control record, the transaction is committed after all routes, and the listener is ended and the
 * log closed in a finally block. showMessage is the path for listener output, and each message
 * passed through it is also appended to the log.
 */
package obvatia.bl.delivery;

import obvatia.bl.MethodObject;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.delivery.IPDTruckReload;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.FileEncodingWriter;
import obvatia.util.HelperTools;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class RecalculateTruckLoad implements MethodObject {


    private ABSResourceBundle res;
    
    /**
     * Subfolder under the configured log folder, or a relative folder of this name when no log
     * folder is configured.
     */
    private static final String LOG_DIRECTORY = "RECALCULATETRUCKRELOAD";
    private static final String PROCESSING_FILE_NAME = "TruckReload";

    
    private static final String SP = " ";
    private static final String NEWLINE = "\r\n";
    private static final String COLUMN = ":";
    private static final String COMMA = ",";
    
    /**
     * Formats the file name suffix as date, underscore, hour, a literal h, then minutes.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");
    private final SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy HH:mm");

    /**
     * Opened at the start of each run and reset to null in the finally block.
     */
    private FileWriter logProcessing = null;
    
    /**
     * Captured when the instance is created, so the run uses that session's user and locale.
     */
    private Session session = AppServer.getCurrentSession();

    
    private IPDTruckReload pdTruckReload;
    
    private IPDRouteControl pdRouteControl;

    /**
     * Appends the formatted current time and ".log" to the given base name and makes sure the
     * folder exists before returning the File; the file is not opened here.
     */
    private File createLogFile(String fileName) {
        Calendar cal = ABSCalendar.getInstance();
        fileName +=  sdf.format(cal.getTime())  + ".log";
        
        String folder = null;
        if (ABSFolders.getInstance().getLogFolder().length() > 0 ) {
        	folder = ABSFolders.getInstance().getLogFolder() + File.separatorChar + RecalculateTruckLoad.LOG_DIRECTORY;
        }
        else {
        	folder = RecalculateTruckLoad.LOG_DIRECTORY;
        }
        HelperTools.makeFolder(folder);
        return new File(folder, fileName);
    }

    /**
     * Sends a message to the listener as error or normal text, then appends it to the log; a log
     * write failure is only logged, so the run continues.
     */
    private void showMessage(ProxyCallbackProgressListener proxyPL, FileWriter fw, String message, boolean error) {
        try {
            if (error) {
                proxyPL.setErrorMessage(message);
            }
            else {
                proxyPL.setMessage(message);
            }
            addToLog(fw, message);
        }
        catch (IOException ex) {
        	ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Cannot_write_into_log"));
        }
    }

    private void addToLog(FileWriter fw, String message) throws IOException {
        fw.write(message + NEWLINE);
    }

    /**
     * Close failures are only logged, so they never replace the outcome of the run.
     */
    private void closeLog(FileWriter logProcessing) {
        try {
            if (logProcessing != null) {
                logProcessing.close();
            }
        }
        catch (Exception ex) {
        	ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Cannot_close_log_file"));
        }
    }

    /**
     * Each element of routes must be a Long route control ID, since elements are cast when
     * processed. On cancellation or any handled failure the method returns normally.
     */
    public void recalculateTruckLoad(ProxyCallbackProgressListener proxyPL, ArrayList routes) throws Exception {
        long sysUserID = session.getSysUserProfile().getID();
        Timestamp today = new Timestamp(System.currentTimeMillis());
        res = ABSResourceBundle.getBundle("TruckLoad_Res", session.getLocale());
        // The log file is opened before the try block, so a failure here reaches the caller
        // without the listener being started or ended.
        logProcessing = new FileEncodingWriter(createLogFile(PROCESSING_FILE_NAME));
        
        try {
            proxyPL.startProcess();
            String msg = res.getString("msgRecalculateTruckLoad");
            showMessage(proxyPL, logProcessing, msg, false);
            showMessage(proxyPL, logProcessing, "", false);
            msg = res.getString("msgSPDateTime") + SP + COLUMN + SP + sdf2.format(ABSCalendar.getInstance().getTime());
            showMessage(proxyPL, logProcessing, msg, false);
            msg = res.getString(" proxyPL_Message1") + SP + COLUMN + SP + session.getSysUserProfile().getName();
            showMessage(proxyPL, logProcessing, msg, false);
            showMessage(proxyPL, logProcessing, "", false);
            
            msg = res.getString("msgRoutes");
            showMessage(proxyPL, logProcessing, msg, false);
            msg = "";
            // The bar has one unit per route and is advanced once per route, whether or not that
            // route was updated.
            proxyPL.setNoOfUnitsBar(routes.size());
            
            // Route IDs are padded to 10 characters plus a comma and flushed every ten entries, so
            // 25 routes give lines of 10, 10 and 5 entries.
            for (int i = 0 ; i < routes.size(); i++) {
                if (i != 0 && (i % 10 == 0)) {
                    showMessage(proxyPL, logProcessing, msg, false);
                    msg = "";
                }
                msg = msg + ABSStringUtils.rightPad(String.valueOf(routes.get(i)), 10, ' ') + COMMA;
            }
            // strip the trailing comma
            if (msg.length() > 0) {
                msg = msg.substring(0, msg.length()-1);
            }
            showMessage(proxyPL, logProcessing, msg, false);
            showMessage(proxyPL, logProcessing, "", false);
            
            // Shared across all routes; it becomes true once any route returns reload rows, is
            // checked before flagging each route, and decides the final no-records message.
            boolean recordExists = false;
            for(Iterator it = routes.iterator(); it.hasNext();) {
                long routeControlID = ((Long) it.next()).longValue();
                boolean update = true;
                Truck truck = pdTruckReload.getTruckStdLocationPerRouteControl(routeControlID);
                // A route with no truck, or whose truck has no stock room location, is skipped but
                // still counted on the progress bar.
                if (truck == null) {
                    msg = ABSStringUtils.rightPad("" + routeControlID, 10, ' ') + COLUMN + res.getString("msgNoTruck");
                    showMessage(proxyPL, logProcessing, msg, false);
                    update = false;
                }
                if (truck != null && truck.getStockRoomLocation() == null) {
                    msg = ABSStringUtils.rightPad("" + routeControlID, 10, ' ') + COLUMN + res.getString("msgTruck") + SP + COLUMN + SP + truck.getCode() + "  " + res.getString("msgNoLocation");
                    showMessage(proxyPL, logProcessing, msg, false);
                    update = false;
                }


                if (update) {
                    // Each element is one VReloadTotals row for a product and size on this route.
                    ArrayList rtc = pdTruckReload.getSelectedRouteControl(routeControlID);
                    VReloadTotals vrt = null;


                    boolean first = true;
                    for (Iterator rtcIt = rtc.iterator(); rtcIt.hasNext();) {
                        recordExists = true;
                        vrt = (VReloadTotals)rtcIt.next();
                        // Route, driving date, truck and driver are printed from the first row
                        // only, followed by the two column header lines.
                        if (first) {
                            msg = res.getString("msgRoute") + SP + COLUMN + SP + vrt.getRouteNumber() + "  " + vrt.getRouteDesc() + "  ";
                            showMessage(proxyPL, logProcessing, msg, false);
                            msg = res.getString("msgDrivingDate") + SP + COLUMN + SP + vrt.getDrivingDate().toString() + "  " + vrt.getDay();
                            showMessage(proxyPL, logProcessing, msg, false);
                            msg = res.getString("msgTruck") + SP + COLUMN + SP + vrt.getTruckCode() + "  " + vrt.getTruckDesc();
                            showMessage(proxyPL, logProcessing, msg, false);
                            msg = res.getString("msgDriver") + SP + COLUMN + SP + vrt.getEmpNumber() + "  " + vrt.getEmpName();
                            showMessage(proxyPL, logProcessing, msg, false);
                            showMessage(proxyPL, logProcessing, "", false);

                            msg = ABSStringUtils.rightPad(res.getString("msgProduct"), 15, ' ') + SP + ABSStringUtils.rightPad(res.getString("msgSize"), 10, ' ') + SP + 
                                  ABSStringUtils.rightPad(res.getString("msgTruckStock"), 18, ' ') + "  " + ABSStringUtils.rightPad(res.getString("msgToBe"), 9, ' ') + SP + 
                            	  ABSStringUtils.rightPad(" ", 9, ' ') + SP +
                            	  ABSStringUtils.rightPad(res.getString("msgVariation"), 9,' ');
                            showMessage(proxyPL, logProcessing, msg, false);
                            
                            msg = ABSStringUtils.LeftPad(" ", 25, ' ') + ABSStringUtils.rightPad(res.getString("msgStd"), 9,' ') + SP +
									ABSStringUtils.rightPad(res.getString("msgAvailable"), 9,' ') + SP +
                                  ABSStringUtils.rightPad(res.getString("msgRequested"), 9, ' ') + SP +
                                  ABSStringUtils.rightPad(res.getString("msgDelivered"), 9, ' ') + SP +
                                  ABSStringUtils.rightPad(res.getString("msgReload"), 9, ' ');
                            showMessage(proxyPL, logProcessing, msg, false);
                            showMessage(proxyPL, logProcessing, "", false);

                            
                            first = false;
                        } 
                        
                        // Stays -999 if the lookup throws, which sends the calculation below down
                        // the negative-quantity branch.
                        int truckQty = -999;
                        try {
                            long customerID = -1l;
                            truckQty = pdTruckReload.getTruckQty(vrt.getStockRoomID(), vrt.getProductID(), vrt.getSizeDefinitionID(), false, customerID, vrt.getStockRoomLocationID());
                        }
                        catch (ServerArchipelException exS) {
                            msg = SP + res.getString("msgCouldDet") + SP + vrt.getProductCode() + SP + COMMA + res.getString("msgSize") + SP + vrt.getSizeDefinitionCode() + SP + res.getString("msgToRetrieve");
                            // The exception message is a code that picks which resource prefix to
                            // log; any other message logs nothing, and the row is still processed.
                            if ("1".equals(exS.getMessage())) {
                                msg =  res.getString("msgNoSDI") + msg;
                                showMessage(proxyPL, logProcessing, msg, false);
                            }
                            if ("2".equals(exS.getMessage())) {
                                msg =  res.getString("msgNoSRG") + msg;
                                showMessage(proxyPL, logProcessing, msg, false);
                            }
                            if ("3".equals(exS.getMessage())) {
                                msg =  res.getString("msgNoSQ") + msg;
                                showMessage(proxyPL, logProcessing, msg, false);
                            }
                        }

                        // The unique lookup key is truck, product, size, baseline type 0 and no
                        // baseline link.
                        TruckReload trl = new TruckReload();
                        trl.setTruck(new Truck(vrt.getTruckID()));
                        trl.setProduct(new Product(vrt.getProductID()));
                        trl.setSizeDefinition(new SizeDefinition(vrt.getSizeDefinitionID()));
                        trl.setBaseLineType(0);
                        trl.setBaseLineTableLinkID(null);
                        
                        try {
                            // An existing row is updated; NoDataFoundException means none exists,
                            // and a new row is created instead.
                            pdTruckReload.loadByUniqueIndex(trl);
                            trl.setStandardQtyInTruck(vrt.getStandardTruckLoad());
                            // Without a usable truck quantity, the stored virtual quantity grows
                            // by to-be-delivered plus the previous variation minus delivered.
                            // Otherwise the measured quantity is used and the variation is the
                            // remainder: standard 50, delivered 30, to be delivered 40 and truck
                            // quantity 45 give 50+30-40-45 = -5.
                            if (truckQty < 0) {
                                trl.setVirtualQtyInTruck(trl.getVirtualQtyInTruck() + vrt.getToBeDelivered() + trl.getVariationQtyInTruck() - vrt.getDelivered());
                                // Variation is set after the virtual quantity because the line
                                // above reads the previous variation.
                                trl.setVariationQtyInTruck(vrt.getDelivered() - vrt.getToBeDelivered());
                            }
                            else {
                                trl.setVirtualQtyInTruck(truckQty);
                                trl.setVariationQtyInTruck(trl.getStandardQtyInTruck() + vrt.getDelivered() - vrt.getToBeDelivered() - truckQty);
                            }
                            trl.setSystemUserID(sysUserID);
                            trl.setTimestamp(today);
                            pdTruckReload.storeInfo(trl);
                        }
                        catch (NoDataFoundException ex) {
                            trl.setStandardQtyInTruck(vrt.getStandardTruckLoad());
                            // A new row starts from the standard load: standard 50, to be
                            // delivered 40 and delivered 30 give virtual 60 and variation -10.
                            trl.setVirtualQtyInTruck(vrt.getStandardTruckLoad() + vrt.getToBeDelivered() - vrt.getDelivered());
                            trl.setVariationQtyInTruck(vrt.getDelivered() - vrt.getToBeDelivered());
                            trl.setSystemUserID(sysUserID);
                            trl.setTimestamp(today);
                            pdTruckReload.create(trl);
                        }
                        
                        // Product and size are padded to 15 and 10, then five quantity columns of
                        // 9 follow, matching the header lines.
                        msg = ABSStringUtils.rightPad(vrt.getProductCode(),15,' ') + SP + ABSStringUtils.rightPad(vrt.getSizeDefinitionCode(),10,' ') + SP +
                              ABSStringUtils.rightPad(String.valueOf(vrt.getStandardTruckLoad()),9,' ') + SP + ABSStringUtils.rightPad(String.valueOf(trl.getVirtualQtyInTruck()),9,' ') + SP +
                              ABSStringUtils.rightPad(String.valueOf(vrt.getToBeDelivered()),9,' ') + SP + ABSStringUtils.rightPad(String.valueOf(vrt.getDelivered()),9,' ') + SP +
                               ABSStringUtils.rightPad(String.valueOf(trl.getVariationQtyInTruck()), 9, ' ');
                              showMessage(proxyPL, logProcessing, msg, false);
                    } 
                    showMessage(proxyPL, logProcessing, "", false);
                    if (recordExists) {
                        // Marks the route control record as recalculated.
                        pdRouteControl.updateColumn("ROUTECONTROL", "TRUCKRELOADCALCULATED", routeControlID, "Y");
                    } 
                }  
                proxyPL.incrementBar();
            }
            // One commit covers every reload row and route flag written in the loop.
            Transaction.commit();
            if (!recordExists) {
                msg = res.getString("msgNoRec");
                showMessage(proxyPL, logProcessing, msg, false);
            }
            logProcessing.close();
        }
        catch (ProcessCancelledException pce) {
            // Cancellation ends the run with the listener's cancelled message instead of
            // propagating.
            if(proxyPL != null) {
                proxyPL.setCancelledMessage(pce.getMessage());
            }
            return;            	
          }
          catch (Exception ex) {
              ExceptionHandlerServer.handle(ex);
              return;
          }
        finally {
            if(proxyPL != null) {
                proxyPL.endProcess(session);
            }
            // Closing here also covers the failure paths, and the field is cleared for the next
            // use of this instance.
            closeLog(logProcessing);
            logProcessing = null;
        }
    }
}
