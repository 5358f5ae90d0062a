/*
 * Converts old product, size and finishing-method combinations to new ones across a list of
 * tables, sending progress and messages to a callback and to a timestamped log file.
 * convertOldProductToNewProduct drives the run: it fills the auxiliary status, reads the table
 * list and the old items, then passes each item to processOneItem. processOneItem converts every
 * table for that item, finishes the item and moves the progress bar on. All items share one table
 * list, which carries a running row count per table and is printed as a summary at the end. Both
 * worker methods are annotated to commit in a new transaction.
 */
package obvatia.bl.product;

import obvatia.bl.MethodObject;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.product.IPDOldItemToNewItem;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dto.product.DTOOldNewProduct;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.FileEncodingWriter;
import obvatia.util.HelperTools;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.io.File;
import java.io.FileWriter;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ProductProcessor implements MethodObject
{
    private IPDOldItemToNewItem pdOldItemToNewItem;
    private IPDSizeDefinition pdSizeDefinition;
    
    private static final String PROCESSING_FILE_NAME = "ConvertProducts";
    
    /**
     * Errors never reach the caller. Any exception in the main body is reported to the listener
     * and logged, and the finally block always ends the process and closes the log, even when
     * there was nothing to convert.
     */
    public void convertOldProductToNewProduct(CallbackObject pl) throws ServerArchipelException
    {
        ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
        int rows = 0;
        FileWriter logProcessing = null;
        long sizeStarID = pdSizeDefinition.getSizeStarID();
        ArrayList<ArrayList<Object>> tableList = new ArrayList<ArrayList<Object>>();
        
        try
        {
            proxyPL.startProcess();
            logProcessing = new FileEncodingWriter(createLogFile(PROCESSING_FILE_NAME));
            proxyPL.setFileWriter(logProcessing);
            // The number of status-one items sets the size of the progress bar; with zero items
            // the run only opens and closes the log.
            rows = pdOldItemToNewItem.getNrItemsWithStatusOne();
            if (rows>0)
            {
                //fill auxiliary table
                self(this).fillAuxiliaryStatus(proxyPL);
                
                proxyPL.setMessage("Conversion started...");
                
                // Each row holds the table name (String), the table type (Integer) and the running
                // updated-row count (Long), at indexes 0, 1 and 2.
                tableList = pdOldItemToNewItem.getConvertProductTableList();
                if(tableList.isEmpty())
                {
                    // Thrown inside the try, so it becomes a reported error message and does not
                    // reach the caller.
                    throw new ServerArchipelException("Table CONVERTPRODUCTTABLELIST is empty!");
                }
                proxyPL.setNoOfUnitsBar(rows);

                //create BusinessUnitAvtivities if any missing
                proxyPL.setMessage("Create missing BUSINESSACTIVITIES lines...");
                pdOldItemToNewItem.createMissingBusinessUnitActivities();
                
                ArrayList<DTOOldNewProduct> oldItems = pdOldItemToNewItem.getOldItems();
                for(DTOOldNewProduct item : oldItems)
                {
                    try
                    {
                        // A failure for one item is caught here and the loop goes on to the next
                        // item. That item gets no updateStatus call, because processOneItem stops
                        // before that step.
                        self(this).processOneItem(proxyPL, sizeStarID, tableList, item);
                    }
                    catch(ServerArchipelException ex)
                    {
                        /***
                         * We log only the exception from the object load/store. The message for the warnings for UniqueConstrainedException are already set into 
                         * former try/catch clause
                         */
                        ExceptionHandlerServer.handle(ex);
                    }
                }

                proxyPL.setMessage(" ");
                // The counts read here are the totals that processOneItem built up over all items.
                Iterator<ArrayList<Object>> itx = tableList.iterator();
                while(itx.hasNext())
                {
                    ArrayList<Object> t = itx.next();
                    String tableName = (String)t.get(0);
                    long count = ((Long)t.get(2)).longValue();
                    proxyPL.setMessage(getConvertProductResourceBundle().getString("Table_text") + " " + tableName + ": " + count + " " + getConvertProductResourceBundle().getString("rows_updated"));
                }
            }
        }
        catch(Exception ex)
        {
            proxyPL.setMessage( getConvertProductResourceBundle().getString("msgError") + "! " + ex.getMessage());
            ExceptionHandlerServer.handleWithLogOnly(ex, getConvertProductResourceBundle().getString("Converting_products"));
        }
        finally
        {
            proxyPL.endProcess(AppServer.getCurrentSession());
            try
            {
                if(logProcessing != null)
                    logProcessing.close();
            }
            catch(Exception ex)
            {
                ExceptionHandlerServer.handle(ex);
            }
        }
    }
    
    
    /**
     * Converts one item in every table of tableList, then inactivates the old product when
     * flagged, inserts its product group, creates customer activities and updates the item's
     * status. A UniqueConstrainedException skips only that table. Any other conversion failure is
     * rethrown after the messages, so the later tables and the finishing steps are skipped for
     * this item.
     */
    @AbsTransactional(doCommit=true, propagation=AbsPropagation.REQUIRES_NEW)
    public void processOneItem(ProxyCallbackProgressListener proxyPL, long sizeStarID, ArrayList<ArrayList<Object>> tableList, DTOOldNewProduct item) throws ServerArchipelException
    {
        Iterator<ArrayList<Object>> it = tableList.iterator();
        while(it.hasNext())
        {
            ArrayList<Object> t = it.next();
            SelectionCriteria sc = new SelectionCriteria();
            String tableName = (String)t.get(0);
            int tableType = ((Integer)t.get(1)).intValue();
            long count = ((Long)t.get(2)).longValue();
            try
            {
                // The extra check fills sc with selection criteria. If it fails, the problem is
                // only reported, and the conversion below still runs with sc as filled so far.
                pdOldItemToNewItem.doExtraCheckForSelectedTable(proxyPL, tableName, item.getNewProdId(), item.getNewSizeId(), item.getNewFmId(),
                                                   item.getOldProdId(), item.getOldSizeId(), item.getOldFmId(), sc);
            }
            catch (Exception ex)
            {
                // just report the problem to log
                proxyPL.setMessage(getConvertProductResourceBundle().getString("msgCannot_convert1")
                                          + " (" + item.getOldProdCode() + ", " + item.getOldSizeCode() + ", " + item.getOldFmCode() + ") -> ("
                                          + item.getNewProdCode() + ", " + item.getNewSizeCode() + ", " + item.getNewFmCode() + ") "
                                          + "for the reported " + tableName + " records \n");
            }
            try
            {
                long rowsUpdated = pdOldItemToNewItem.convertForSelectedTable(proxyPL, tableType, tableName, sizeStarID, new Timestamp(System.currentTimeMillis()), 
                                                                     item.getOldProdId(), item.getOldSizeId(), item.getOldFmId(),
                                                                     item.getNewProdId(), item.getNewSizeId(), item.getNewFmId(), 
                                                                     sc);
                // The count is written back into the shared row, so totals grow across items: a
                // stored 5 plus 3 updated rows becomes 8.
                count = count + rowsUpdated;
                t.set(2, new Long(count));
            }
            catch (UniqueConstrainedException e) 
            {
                proxyPL.setMessage(tableName +  " " + getConvertProductResourceBundle().getString("msgAlreadyExists_for") 
                                      + " (" + item.getNewProdCode() + ", " + item.getNewSizeCode() + ", " + item.getNewFmCode() + ")");
            }
            catch (Exception ex) 
            {
                proxyPL.setMessage(ex.getMessage());
                proxyPL.setMessage(getConvertProductResourceBundle().getString("msgCannot_convert1") + " (" + item.getOldProdCode() + ", "
                                        + item.getOldSizeCode() + ", " + item.getOldFmCode() + ") -> (" + item.getNewProdCode() + ", "
                                        + item.getNewSizeCode() + ", " + item.getNewFmCode() + ") \n");
                //exception is thrown further
                throw ex;
            }
        }
        //new status mark parameter
        if(item.isMarkedAsInactive())
        {
            pdOldItemToNewItem.inactivateProduct(item.getOldProdId());
        }
        /**
         * Insert the product group if it does not exist
         */
        pdOldItemToNewItem.insertProductGroup(item.getOldProdId());
        pdOldItemToNewItem.createCustomerActivities(item.getOldProdId());
            
        // Runs last, so an item is marked only when none of its tables rethrew an error; tables
        // skipped for a unique constraint still let it through.
        pdOldItemToNewItem.updateStatus(item.getID());
        // One bar unit per finished item, matching the bar size set from the count of status-one
        // items.
        proxyPL.incrementBar();
    }
    @AbsTransactional(doCommit=true, propagation=AbsPropagation.REQUIRES_NEW)
    public void fillAuxiliaryStatus(ProxyCallbackProgressListener proxyPL) throws ServerArchipelException
    {
        pdOldItemToNewItem.fillAuxiliaryStatus(proxyPL);
    }
    /**
     * Builds the file name from the base name plus the current time to the minute, so a run at
     * 14:05 gets a name ending in _14h05.log. Runs started in the same minute get the same name.
     * The file sits in a ConvertProducts subfolder of the configured log folder, or in a relative
     * ConvertProducts folder when no log folder is set.
     */
    private synchronized static File createLogFile(String fileName)
    {
        //in a format YYYYMMDD_HHhMM
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");
        Calendar cal = ABSCalendar.getInstance();
        String logMask = sdf.format(cal.getTime());

        fileName = fileName + "_" + logMask + ".log";
        String folder = null;
        if(ABSFolders.getInstance().getLogFolder().length() > 0)
        {
            folder = ABSFolders.getInstance().getLogFolder() + File.separatorChar + PROCESSING_FILE_NAME;
        }
        else
        {
            folder = PROCESSING_FILE_NAME;
        }
        HelperTools.makeFolder(folder);
        return new File(folder, fileName);
    }
    protected ABSResourceBundle getResourceBundle(String bundleName)
    {
        // Uses the JVM default locale, not the session's language.
        return ABSResourceBundle.getBundle(bundleName, Locale.getDefault());
    }
    private ABSResourceBundle getConvertProductResourceBundle()
    {
        return getResourceBundle("ConvertProduct_Res");
    }
}
