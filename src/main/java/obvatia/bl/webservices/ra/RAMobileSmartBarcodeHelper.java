package obvatia.bl.webservices.ra;

import obvatia.bl.HelperService;
import obvatia.bl.billing.RouteTransaction;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.scan.Scan;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.session.AppServer;
import obvatia.dto.ra.TransactionDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.MobileAppCode;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSMobileUtils;

import java.sql.Date;
import java.sql.SQLException;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/* helper module for RA smart barcode service
 * creates the unique item, its fixed info and its scan record for a scanned smart barcode.
 * the generated unique item has:
 * - consecutive garment sequence number
 * - start rent from =0, end date full rent set to max default date
 * - reason code from the RA transaction for which the UI was created and the default quality grade
 */

@Service
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class RAMobileSmartBarcodeHelper extends RouteAssistantMobileBasicWS {

    /**
     * create a unique item non pool entity for the scanned smart barcode.
     *
     * @param rt - Route assistant transaction
     * @param scanItemTrans - transaction dto that holds information about scanned unique item
     * @param createdFromScanReturn - selects the initial status of the item ("70" when created from a scan return, otherwise "20")
     * @return a UniqueItemNonPool entity
     * @throws ServerArchipelException
     */
    public UniqueItemNonPool createUniqueItemNonPool(RouteTransaction rt,  TransactionDTO scanItemTrans, boolean createdFromScanReturn) throws ServerArchipelException {
        UniqueItemNonPool uinp = new UniqueItemNonPool();

        //setup sequence number
        uinp.setPrimaryID(rt.getStringValue1());
        // The sequence number is the next one for this primary ID within the current business unit
        // and is reused below as the garment sequence number.
        uinp.setIdCodeSequenceNumber(pdUniqueItemNonPool.getNextIdCodeSequenceNumber(uinp.getPrimaryID(), session.getCurrentBusinessUnit().getID()));
        uinp.setStatusChangeDate(fromLongToTimestampForRA(scanItemTrans.getLongDate1()));
        uinp.setStayChangeDate(fromLongToTimestampForRA(scanItemTrans.getLongDate1()));
        uinp.setCustomerOwned(false);
        uinp.setBusinessUnit(session.getCurrentBusinessUnit());
        // Status code "70" when created from a scan return, otherwise "20".
        String status = (createdFromScanReturn) ? "70" : "20";
        uinp.setStatus(new Status(AppServer.getInstance().getStatusID("UI", status, session.getLocale())));
        uinp.setStay(new Stay(AppServer.getInstance().getStayID(1, 29, session.getLocale())));
        // Wearer inventory must be loaded before product, size, finishing method and wearer
        // employment are read from it.
        pdWearerInventory.load(rt.getWearerInventory());
        uinp.setProduct(rt.getWearerInventory().getProduct());
        uinp.setSizeDefinition(rt.getWearerInventory().getSizeDefinition());
        uinp.setFinishingMethod(rt.getWearerInventory().getFinishingMethod());
        uinp.setPoolItem(2);
        uinp.setStartRentFrom(0);
        uinp.setGarmentSequenceNumber(uinp.getIdCodeSequenceNumber());
        uinp.setWearerEmployment(rt.getWearerInventory().getWearerEmployment());
        uinp.setWearerInventory(rt.getWearerInventory());

        return uinp;
    }

    /**
     * create a MAIN unique item fixed info record
     *
     * @param rt - Route assistant transaction
     * @param scanItemTrans - transaction dto that holds information about scanned unique item
     * @param uinp  UniqueItemNonPool entity
     * @return the unique item fixed info record
     * @throws ServerArchipelException
     */
    public UniqueItemFixedInfo createUniqueItemFixedInfo(RouteTransaction rt, TransactionDTO scanItemTrans, UniqueItemNonPool uinp) throws ServerArchipelException {
        UniqueItemFixedInfo uifi = new UniqueItemFixedInfo();

        uifi.setPurchaseDate(getDateFromLongWithTime(scanItemTrans.getLongDate1()));
        uifi.setEndDateFullRent(ABSDateUtils.getABSMaxDate());
        uifi.setSupplier(uinp.getWearerInventory().getProduct().getSupplier());
        // Currency comes from the customer of the scanned item.
        uifi.setCurrency(pdCustomer.getCustomerCurrency(scanItemTrans.getCustomerID()));
        uifi.setReasonCode(rt.getReasonCode());
        uifi.setHistReplacementPriceFirstUse(0d);
        uifi.setHistReplacementPriceLastUse(0d);
        uifi.setFirstIssueDate(new Date(System.currentTimeMillis()));
        uifi.setLastIssueDate(new Date(System.currentTimeMillis()));
        uifi.setQualityGrade(new QualityGrade(pdQualityGrade.getDefaultQualityGradeID()));

        return uifi;
    }

    private Date getDateFromLongWithTime(long longDate){
        // Converts to a no-time local date and back, so the purchase date carries no time of day.
        return ABSDateUtils.fromLongToDate(ABSMobileUtils.fromLocalDateToLongForMobile(
                ABSMobileUtils.fromLongToLocalDateTimeNoTimeForMobile(longDate, MobileAppCode.RA, getRAVersion()).toLocalDate(),
                MobileAppCode.RA, getRAVersion()));
    }

    /**
     * create a scan record with the scanned item information
     *
     * @param rt - Route assistant transaction
     * @param scanItemTrans - transaction dto that holds information about scanned unique item
     * @param uinp UniqueItemNonPool entity
     * @throws ServerArchipelException
     */
    public void createScanForSmartBarcodeItem(RouteTransaction rt, TransactionDTO scanItemTrans, UniqueItemNonPool uinp) throws ServerArchipelException{
        Scan scan = new Scan();
        scan.setBusinessUnit(uinp.getBusinessUnit());
        scan.setPrimaryID(uinp.getPrimaryID());
        // uinp must already be stored so that its ID is set here.
        scan.setUniqueItemLink(new UniqueItemLink(uinp.getID()));
        scan.setScanTimestamp(fromLongToTimestampForRA(scanItemTrans.getLongDate1()));
        scan.setSecondaryID(null);
        scan.setCustomerLink(new CustomerLink(scanItemTrans.getCustomerID()));
        scan.setWearerEmploymentLink(new WearerEmploymentLink(rt.getWearerInventory().getWearerEmployment().getID()));
        try {
            // A load failure is only logged; the distribution point read below may then be
            // missing.
            pdWearerEmployment.loadJustInfo(rt.getWearerInventory().getWearerEmployment());
        } catch (SQLException e) {
            writeError("Error occurred while creating scan record for SCAN_GARMENT_RETURNED transaction for UI " + uinp.getPrimaryID(), e);
        }
        scan.setDistributionPointLink(new DistributionPointLink(rt.getWearerInventory().getWearerEmployment().getDistributionPoint().getID()));
        scan.setProductLink(new ProductLink(rt.getWearerInventory().getProduct().getID()));
        scan.setSizeDefinitionLink(new SizeDefinitionLink(rt.getWearerInventory().getSizeDefinition().getID()));
        scan.setStay(new Stay(pdStay.getStayID(1, 29)));
        // The scan always gets status "70", whatever status the item was created with.
        scan.setStatus(new Status(AppServer.getInstance().getStatusID("UI", "70", session.getLocale())));
        scan.setIssueDate(null);
        scan.setTransactionType(new TransactionType(18L));
        scan.setDaysLate(0);
        // The reason code is copied from the route transaction only when the DTO has a positive
        // reason code id.
        if(scanItemTrans.getReasonCodeID() != null && scanItemTrans.getReasonCodeID() > 0) {
            scan.setReasonCode(new ReasonCode(rt.getReasonCode().getID()));
        }
        // Resolves the route ID from the route control ID of the transaction.
        long routeID = HelperService.getIDByCode("ROUTECONTROL", "ROUTECONTROL_ID", "ROUTE_ID", rt.getRouteControl().getID());
        scan.setRoute(new Route(routeID));
        scan.setCustomerOwned(uinp.isCustomerOwned());
        scan.setQualityGrade(null);//quality grade will be NULL since no quality grade exist in DTO
        // Year, week and day number come from dateValue1, which must not be null.
        scan.setYear(ABSDateUtils.getYearNumberOfWeek(rt.getDateValue1().toLocalDate()));
        scan.setWeek(ABSDateUtils.getWeekNumber(rt.getDateValue1().toLocalDate()));
        scan.setDayNo(rt.getDateValue1().getDayOfWeek().getValue());
        try {
            // A failure to create the scan is logged and not rethrown, so callers cannot tell
            // whether the scan record exists.
            pdScan.create(scan);
        } catch (Exception ex) {
            writeError("Error occurred while creating scan record for SCAN_GARMENT_RETURNED transaction for UI " + uinp.getPrimaryID(), ex);
        }
    }
}
