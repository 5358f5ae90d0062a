/*
 * Records on-site garment deliveries sent by the Route Assistant mobile app, one scanned item per
 * call, and can also write a fixed-width text log of them. Callers are expected to call
 * startLogging, then processGarmentDeliveryTransaction once per item, then stopLogging. If
 * startLogging was never called, no log lines are written. For each item the code looks up the
 * unique item, stores a route transaction, moves the item to a new stay, writes a scan, adds extra
 * info to a pending delivery scan and finally stamps the route transaction as processed. The two
 * counters persist across calls on one instance and feed the closing summary.
 */
package obvatia.bl.webservices.ra;

import obvatia.bl.applicationaccess.ContextScheduleProcessLog;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.RouteTransaction;
import obvatia.bl.billing.RouteTransactionType;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.Route;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.scan.DeliveryScan;
import obvatia.bl.scan.DeliveryScanExtraInfo;
import obvatia.bl.scan.Scan;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.dal.scan.IPDDeliveryScanExtraInfo;
import obvatia.dto.ra.TransactionDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.MobileAppCode;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSFolders;
import obvatia.util.ABSMobileUtils;
import obvatia.util.ABSStringUtils;

import java.io.File;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class RAMobileGarmentDeliveryScan extends RouteAssistantMobileBasicWS {
    protected IPDDeliveryScan pdDeliveryScan;
    protected IPDDeliveryScanExtraInfo pdDeliveryScanExtraInfo;

    /**
     * Stays null until startLogging runs, and every write checks it first.
     */
    private ScheduledProcessLogFile logProcessing = null;
    /**
     * Raised at the start of each item call, while the processed count is raised only at its end,
     * so a call that throws in between leaves the two apart and the summary shows the gap.
     */
    private int totalTransactions;
    private int totalProcessedTransactions;


    /**
     * Builds the folder chain log folder, RouteAssistantAndroid, plant code, device code and then
     * username if set. mkdir creates only one level, so the levels must be made in this order,
     * parent first. The log context gets the process name and the current time in the pattern
     * yyyyMMdd_HHhmm.
     */
    public void startLogging() throws ServerArchipelException {
        String path = ABSFolders.getInstance().getLogFolder() + File.separatorChar + "RouteAssistantAndroid";
        File dir = new File(path);
        if(!dir.isDirectory()) dir.mkdir();

        path += File.separatorChar + plant.getCode();
        dir = new File(path);
        if(!dir.isDirectory()) dir.mkdir();

        path += File.separatorChar + mobileDevice.getCode();
        dir = new File(path+File.separatorChar);
        if(!dir.isDirectory()) dir.mkdir();

        if(this.username != null)
        {
            path += File.separatorChar + username;
            dir = new File(path+File.separatorChar);
            if(!dir.isDirectory()) dir.mkdir();
        }
        // java.io.File drops a trailing separator, so getPath returns the deepest folder without
        // one, and a separator is added back below.
        path = dir.getPath();

        ContextScheduleProcessLog context = new ContextScheduleProcessLog("OnSiteDeliveryScan", DateTimeFormatter.ofPattern("yyyyMMdd'_'HH'h'mm").format(LocalDateTime.now()), "", -1, path + File.separatorChar, this.session, this.plant, "",true,mobileDevice.getCode());
        logProcessing = new ScheduledProcessLogFile(context);
        logProcessing.addMessageLinePlusNewLine("On Site Delivery Scan");
        logProcessing.addMessageLinePlusNewLine("Mobile Device : "+mobileDevice.getCode()+" "+mobileDevice.getDescription());
        logProcessing.addMessageLinePlusNewLine(getLogHeader());
        logProcessing.addMessageLinePlusNewLine(ABSStringUtils.rightPad("",85,'-'));
    }

    /**
     * Column widths 9+7+11+27+24 add to 78, and the seven letters of Message bring the line to 85,
     * matching the dashed line's width.
     */
    private String getLogHeader() {
  			return ABSStringUtils.rightPad("Route",9,' ')+
                 ABSStringUtils.rightPad("Stop",7,' ')+
                 ABSStringUtils.rightPad("Customer",11,' ')+
                 ABSStringUtils.rightPad("",27,' ')+
                 ABSStringUtils.rightPad("ID Code",24,' ')+
                 "Message";
  	}

    /**
     * Steps run in a fixed order: the route transaction is created first because its ID is needed
     * for the final processed stamp, and the item is updated before the scan is built so the scan
     * picks up the new stay.
     */
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public void processGarmentDeliveryTransaction(TransactionDTO garmentTrans, Stop stop, String versionPDA) throws ServerArchipelException {
        this.versionPDA = versionPDA;
        totalTransactions++;
        UniqueItemNonPool uniqueItemNonPool = pdUniqueItem.getUniqueItemInfoForOnsiteDeliveryScan(garmentTrans.getString1(), garmentTrans.getRouteID());
        RouteTransaction rt = createRouteTransaction(garmentTrans, uniqueItemNonPool);
        // Must precede createScan, which copies the item's stay and previous stay after this
        // change.
        updateUniqueItemNonPool(garmentTrans, uniqueItemNonPool);
        createScan(garmentTrans, uniqueItemNonPool);
        // The DTO's route ID is used as a route control ID here, as in createRouteTransaction and
        // in the route lookup inside createScan.
        updateDeliveryScan(uniqueItemNonPool.getID(), garmentTrans.getRouteID(), garmentTrans.getLongDate1());

        // Set last, so a route transaction carries a processed time only after all the steps above
        // have finished.
        pdRouteTransaction.updateColumn("ROUTETRANSACTION", "processedtimestamp", rt.getID(), new Timestamp(System.currentTimeMillis()));

        // Fields are padded to the same widths as getLogHeader, so each line lines up under its
        // column.
        if(this.logProcessing != null)
        {
            logProcessing.addMessageLinePlusNewLine(ABSStringUtils.rightPad(String.valueOf(stop.getRouteControl().getRoute().getRouteNumber()),9,' ')+
                ABSStringUtils.rightPad(String.valueOf(stop.getStopNumber()),7,' ')+
                ABSStringUtils.rightPad(String.valueOf(stop.getCustomer().getNumber()),11,' ')+
                ABSStringUtils.rightPad(stop.getCustomer().getName(),27,' ')+
                ABSStringUtils.rightPad(garmentTrans.getString1(),24,' ')+
                "OK");
        }

        totalProcessedTransactions++;
    }

    /**
     * Acts only when a delivery scan without extra info exists for this item and route control.
     * Otherwise it does nothing. The new row copies the scan's business unit, item link and scan
     * time, and adds the device's on-site time and the device.
     */
    private void updateDeliveryScan(long uniqueItemID, long routeControlID, long scanTimestamp) throws ServerArchipelException {
        DeliveryScan deliveryScan = pdDeliveryScan.getDeliveryScanWithNoExtraInfo(uniqueItemID, routeControlID);
        if(deliveryScan != null){
            DeliveryScanExtraInfo deliveryScanExtraInfo = new DeliveryScanExtraInfo();

            deliveryScanExtraInfo.setBusinessUnit(deliveryScan.getBusinessUnit());
            deliveryScanExtraInfo.setUniqueItemLink(deliveryScan.getUniqueItemLink());
            deliveryScanExtraInfo.setScanTimeStamp(deliveryScan.getScanTimeStamp());
            deliveryScanExtraInfo.setOnSiteScanTimestamp(fromLongToTimestampForRA(scanTimestamp));
            deliveryScanExtraInfo.setMobileDevice(mobileDevice);

            pdDeliveryScanExtraInfo.create(deliveryScanExtraInfo);
        }
    }

    /**
     * Reads the item after updateUniqueItemNonPool, so the stay is the new one and the previous
     * stay is the old one. Status is copied unchanged. The batch number joins ONSITE and the stop
     * ID, so stop 42 gives ONSITE42.
     */
    private void createScan(TransactionDTO garmentTrans, UniqueItemNonPool uniqueItemNonPool) throws ServerArchipelException {
        Scan scan = new Scan();
        scan.setBusinessUnit(uniqueItemNonPool.getBusinessUnit());
        scan.setPrimaryID(uniqueItemNonPool.getPrimaryID());
        scan.setUniqueItemLink(new UniqueItemLink(uniqueItemNonPool.getID()));
        scan.setScanTimestamp(fromLongToTimestampForRA(garmentTrans.getLongDate1()));
        scan.setSecondaryID(uniqueItemNonPool.getSecondaryID());
        scan.setCustomerLink(new CustomerLink(uniqueItemNonPool.getWearerEmployment().getWearer().getCustomer().getID()));
        scan.setWearerEmploymentLink(new WearerEmploymentLink(uniqueItemNonPool.getWearerEmployment().getID()));
        scan.setDistributionPointLink(new DistributionPointLink(uniqueItemNonPool.getWearerEmployment().getDistributionPoint().getID()));
        scan.setProductLink(new ProductLink(uniqueItemNonPool.getProduct().getID()));
        scan.setSizeDefinitionLink(new SizeDefinitionLink(uniqueItemNonPool.getSizeDefinition().getID()));
        scan.setStay(uniqueItemNonPool.getStay());
        scan.setPrevStay(uniqueItemNonPool.getPrevStay());
        scan.setScanStation(session.getWorkstationCode());
        scan.setStatus(uniqueItemNonPool.getStatus());
        scan.setIssueDate(uniqueItemNonPool.getUniqueItemFixedInfo().getLastIssueDate());
        scan.setTransactionType(new TransactionType(546));
        scan.setDaysLate(0);
        scan.setRoute(new Route(pdRouteControl.getRouteIDForRouteControl(garmentTrans.getRouteID())));
        scan.setCustomerOwned(uniqueItemNonPool.isCustomerOwned());

        // Year, week and day number all come from the same device time as the scan timestamp.
        scan.setYear(ABSDateUtils.getYearNumberOfWeek(fromLongToTimestampForRA(garmentTrans.getLongDate1())));
        scan.setWeek(ABSDateUtils.getWeekNumber(fromLongToTimestampForRA(garmentTrans.getLongDate1())));
        scan.setDayNo(ABSDateUtils.getABSDayOfWeek(fromLongToTimestampForRA(garmentTrans.getLongDate1())));
        scan.setBatchnumber("ONSITE"+garmentTrans.getStopID());

        pdScan.create(scan);
    }

    /**
     * Keeps the current status and stay as the previous ones. Only the stay is replaced, while the
     * status itself stays the same. Both dates take the device scan time, not the server time.
     */
    private void updateUniqueItemNonPool(TransactionDTO garmentTrans, UniqueItemNonPool uniqueItemNonPool) throws ServerArchipelException {
        uniqueItemNonPool.setPrevStatus(uniqueItemNonPool.getStatus());
        uniqueItemNonPool.setPrevStay(uniqueItemNonPool.getStay());
        uniqueItemNonPool.setStay(new Stay(AppServer.getInstance().getStayID(1, 46, session.getLocale())));
        uniqueItemNonPool.setStayChangeDate(fromLongToTimestampForRA(garmentTrans.getLongDate1()));
        uniqueItemNonPool.setLastScanDate(fromLongToTimestampForRA(garmentTrans.getLongDate1()));
        pdUniqueItemNonPool.updateUniqueItemNonPoolForOnSiteDelivery(uniqueItemNonPool);
    }

    /**
     * Builds and stores the route transaction for one scanned item, with the item's ID in
     * numberValue1, and returns it with the ID that create assigned.
     */
    public RouteTransaction createRouteTransaction(TransactionDTO garmentTrans, UniqueItemNonPool uniqueItemNonPool) throws ServerArchipelException {
        LocalDateTime nowTS = LocalDateTime.now();
        RouteTransaction rt = new RouteTransaction();
        rt.setDeviceTransaction_ID(garmentTrans.getTransactionDtoID());
        rt.setRouteControl(new RouteControl(garmentTrans.getRouteID()));
        rt.setStop(new Stop(garmentTrans.getStopID()));
        rt.setRouteTransactionType(new RouteTransactionType(808));
        rt.setWearer(new Wearer(garmentTrans.getWearerID()));
        rt.setWearerInventory(new WearerInventory(garmentTrans.getWearerInvID()));
        rt.setStringValue1(garmentTrans.getString1());
        // The date value drops the time part, while the PDA creation timestamp keeps it. Both
        // conversions depend on the app version.
        rt.setDateValue1(ABSMobileUtils.fromLongToLocalDateTimeNoTimeForMobile(garmentTrans.getLongDate1(), MobileAppCode.RA, getRAVersion()));

        rt.setNumberValue1(uniqueItemNonPool.getID());

        rt.setApprovalStatus(1);
        rt.setCreationSystemUserID(garmentTrans.getCreationSystemUserID());
        rt.setApprovedBySystemUserID(-1);
        // One captured time fills the imported, approval and record timestamps, so all three are
        // identical.
        rt.setImportedTimestamp(nowTS);
        rt.setPdaCreationTimestamp(ABSMobileUtils.fromLongToLocalDateTimeForMobile(garmentTrans.getCreationTimestamp(), MobileAppCode.RA, getRAVersion()));
        rt.setApprovalTimestamp(nowTS);
        rt.setMobileDevice(mobileDevice);
        rt.setSystemUserID(garmentTrans.getCreationSystemUserID());
        rt.setTimestamp(Timestamp.valueOf(nowTS));

        // The processed stamp is left to the caller, which sets it after the scan and delivery
        // scan steps.
        rt.setProcessStatus(0);
        rt.setProcessErrorMessage(null);

        rt.setID(pdRouteTransaction.create(rt));
        return rt;

    }

    /**
     * Writes the separator and a summary such as "Items scanned: 10   Items successfully
     * processed: 9", then ends the log. Without startLogging it does nothing.
     */
    public void stopLogging() throws ServerArchipelException
	  {
  		if(this.logProcessing != null)
  		{
  			logProcessing.addMessageLinePlusNewLine(ABSStringUtils.rightPad("",85,'-'));
			  logProcessing.addMessageLinePlusNewLine("Items scanned: "+this.totalTransactions+"   Items successfully processed: "+this.totalProcessedTransactions);
  			logProcessing.end();
  		}
  	}

}
