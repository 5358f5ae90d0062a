/*
 * Records the result of a sterilizer load for carts of OR packs, either as a confirmed run or as
 * one of three kinds of rejection. Each entry point first creates a sterilization run record, with
 * action 1 for confirm, 2 for cancel, 3 for resterilize and 4 for unload. It then walks every pack
 * linked to each cart and writes a sterile-pack record plus scans for it, and most paths also
 * update the cart. All locale, business unit and workstation lookups use the session captured when
 * the instance is built. Whether deposit locations are in use changes the stay, the pack's stock
 * location and the number of scans on confirm.
 */
package obvatia.bl.ors;

import obvatia.bl.ABSModules;
import obvatia.bl.MethodObject;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.Employee;
import obvatia.bl.product.TreatmentType;
import obvatia.bl.scan.Scan;
import obvatia.bl.scan.TreatmentScan;
import obvatia.bl.scan.TreatmentScanCharacteristic;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.scan.UniqueORPack;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.ors.IPDCart;
import obvatia.dal.ors.IPDSterilizationRun;
import obvatia.dal.ors.IPDUniqueORPack;
import obvatia.dal.ors.IPDUniqueORPackSterile;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDTreatmentScan;
import obvatia.dal.scan.IPDTreatmentScanCharacteristic;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSStringUtils;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup a new instance, so the session field reflects the session
 * current at that moment rather than one shared across requests.
 */
@Service
@Scope("prototype")
public class ConfirmSterilizationProcessing implements IConfirmSterilizationProcessing, MethodObject {

    /**
     * Read once at construction, so a long-lived reference to this instance keeps using the same
     * session.
     */
    private Session session = AppServer.getCurrentSession();
    private IPDSterilizationRun pdSterilizationRun;
    private IPDUniqueORPack pdUniqueORPack;
    private IPDUniqueORPackSterile pdUniqueORPackSterile;
    private IPDCart pdCart;
    private IPDUniqueItem pdUniqueItem;
    private IPDScan pdScan;
    private IPDTreatmentScan pdTreatmentScan;
    private IPDTreatmentScanCharacteristic pdTreatmentScanCharacteristic;

    public ConfirmSterilizationProcessing() {
        super();
    }

    /**
     * Runs in its own committed transaction. The timestamp is taken once before any cart is
     * processed, so every pack in every cart gets the same status change date. With null or empty
     * carts no run record is created and -1 is returned.
     */
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    @Override
    public long confirmSterilization(ArrayList carts, ArrayList characteristics, long sterilizerID, String chargeNr, long treatmentTypeID, long employeeID) throws ServerArchipelException {
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        // verify if there was at least one cart to process
        if (carts != null && !carts.isEmpty()) {
            // Action 1 marks a confirmed run; the -1 reject reason is ignored by
            // createSterilizationRun for that action.
            long sterilizationRunID = self(this).createSterilizationRun(sterilizerID, chargeNr, treatmentTypeID, -1, employeeID, 1);
            // The raw list must hold only CartInfo elements, because each element is assigned to a
            // CartInfo variable.
            Iterator<CartInfo> itCart = carts.iterator();
            while (itCart.hasNext()) {
               CartInfo cartInfo = itCart.next();
               // Each cart goes through self(this) in its own REQUIRES_NEW transaction, and any
               // exception is passed to ExceptionHandlerServer.handle inside the loop; the loop
               // then moves on to the next cart unless the handler throws.
               try {
                    self(this).processSterilizationCart(cartInfo, chargeNr, characteristics, employeeID, 
                            treatmentTypeID, sterilizationRunID, timestamp);
                } catch (Exception e) {
                    ExceptionHandlerServer.handle(e);
                }
            }
            return sterilizationRunID;
        } else {
            return -1;
        }
    }

    /**
     * Per-cart unit of work: all of the cart's packs are confirmed first, and only then is the
     * cart set back to available.
     */
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    @Override
    public void processSterilizationCart(CartInfo cartInfo, String chargeNr, ArrayList characteristics, 
            long employeeID, long treatmentTypeID, long sterilizationRunID, Timestamp currentTimestampBeforeStartProcessingCarts) throws ServerArchipelException {
            processOneCartConfirmSterilization(cartInfo, chargeNr, characteristics, employeeID, treatmentTypeID, sterilizationRunID, currentTimestampBeforeStartProcessingCarts);
            processSterilizationCart(cartInfo);
    }

    @Override
    public void processSterilizationCart(CartInfo cartInfo) throws ServerArchipelException {
        updateCartToStatusAvailable(cartInfo);
    }

    /**
     * loadInfo fills the passed object from storage before the status is changed, so fields not
     * set here keep their stored values. The timestamp is the current time, not the shared run
     * timestamp.
     */
    private void updateCartToStatusAvailable(Cart cart) throws ServerArchipelException {
        pdCart.loadInfo(cart);
        long statusIdCartAvaialble = AppServer.getInstance().getStatusID("CA", "10", session.getLocale());
        cart.setStatus(new Status(statusIdCartAvaialble));
        cart.setTimestamp(new Timestamp(System.currentTimeMillis()));
        cart.setLastWorkstation(session.getWorkstation());
        pdCart.storeInfo(cart);
    }

    /**
     * Works on the packs linked to the cart when it is read; an empty result leaves the cart's
     * packs untouched and only the cart status changes.
     */
    private void processOneCartConfirmSterilization(CartInfo cartInfo, String chargeNr, ArrayList characteristics, long employeeID, long treatmentTypeID, long sterilizationRunID, Timestamp currentTimestampBeforeStartProcessingCarts) throws ServerArchipelException {
        ArrayList<UniqueORPack> uniqueORPacks = pdUniqueORPack.getORPacksForCart(cartInfo.getID());
        Iterator<UniqueORPack> itPack = uniqueORPacks.iterator();
        while (itPack.hasNext()) {
            UniqueORPack uniqueORPack = itPack.next();
            processUniqueORPackConfirmSterilization(cartInfo, uniqueORPack, chargeNr, characteristics, employeeID, treatmentTypeID, sterilizationRunID, currentTimestampBeforeStartProcessingCarts);
        }
    }

    /**
     * The order of steps matters. The sterile record is written while the pack is still linked to
     * the cart, so it carries the cart ID. Only then is the cart link removed, and finally the
     * scans are created.
     */
    private void processUniqueORPackConfirmSterilization(CartInfo cartInfo, UniqueORPack uniqueORPack, String chargeNr, ArrayList characteristics, long employeeID, long treatmentTypeID, long sterilizationRunID, Timestamp currentTimestampBeforeStartProcessingCarts) throws ServerArchipelException {

        // The unique item is built from the pack's ID, so pack and unique item share one ID.
        UniqueItem uniqueItem = new UniqueItemNonPool(uniqueORPack.getID());
        pdUniqueItem.load(uniqueItem);
        updateUniqueItem(chargeNr, currentTimestampBeforeStartProcessingCarts, uniqueItem);
        updateUniqueOrPack(uniqueORPack);
        rejectResterilizePack(employeeID, sterilizationRunID, currentTimestampBeforeStartProcessingCarts, cartInfo, uniqueORPack);
        
        pdUniqueORPack.deletePacksForCart(uniqueORPack.getID());
        
        long transactionTypeID = -1;
        // The scan of transaction type 630 is the one that receives the treatment characteristics.
        transactionTypeID = 630;
        Scan scan = createScan(chargeNr, treatmentTypeID, uniqueItem, transactionTypeID);

        if (characteristics != null && !characteristics.isEmpty()) {
            createTreatmentScanAndTreatmentScanCharacteristic(characteristics, treatmentTypeID, scan);
        }

        // With deposit locations a second scan of type 62 is written for the same item; its result
        // is discarded, so characteristics stay only on the 630 scan.
        if (usesDepositLocations()) {
            transactionTypeID = 62;
            createScan(chargeNr, treatmentTypeID, uniqueItem, transactionTypeID);
        }

    }

    /**
     * True only when the ORSDEPOSIT module is present and the current business unit has a
     * non-empty sterile deposit location; it is evaluated again on every call.
     */
    private boolean usesDepositLocations() {
        return hasORSDeposit() && !ABSStringUtils.isEmpty(session.getCurrentBusinessUnit().getDepositLocationSterile());
    }

    @Override
    public void updateUniqueOrPack(UniqueORPack uniqueORPack) throws ServerArchipelException {
        // Sets PRODUCEDBYBU_ID to the current business unit on the UNIQUEORPACK row whose
        // UNIQUEITEM_ID equals the pack ID.
        pdUniqueORPack.updateColumn("UNIQUEORPACK", "UNIQUEITEM_ID", Long.valueOf(uniqueORPack.getID()),
                "PRODUCEDBYBU_ID", Long.valueOf(session.getCurrentBusinessUnit().getID()),
                2);
        if (usesDepositLocations()) {
            pdUniqueORPack.updateColumn("UNIQUEORPACK", "UNIQUEITEM_ID", Long.valueOf(uniqueORPack.getID()),
                    "DEPOSITSTOCKLOCATION", session.getCurrentBusinessUnit().getDepositLocationSterile(), 2);
        }
    }

    /**
     * Only the first element of characteristics is read and it must be a TreatmentScan. Its notes
     * and characteristic list are copied onto a new TreatmentScan tied to the given scan. Each
     * characteristic object from the caller is re-pointed to that new treatment scan and created.
     * Because the confirm path calls this once per pack with the same list, the same objects are
     * re-pointed and created again for each pack.
     */
    @Override
    public void createTreatmentScanAndTreatmentScanCharacteristic(ArrayList characteristics, long treatmentTypeID, Scan scan) throws ServerArchipelException {
        TreatmentScan t = (TreatmentScan) characteristics.get(0);
        List cha = t.getAllTreatmentScanCharacteristics();

        TreatmentScan ts = new TreatmentScan();
        ts.setNotes(t.getNotes());
        ts.setScan(scan);
        ts.setTreatmentType(new TreatmentType(treatmentTypeID));
        // The treatment date is today's date, not the run timestamp shared by the packs.
        ts.setTreatmentDate(new Date(System.currentTimeMillis()));
        pdTreatmentScan.create(ts);
        if (cha != null && !cha.isEmpty()) {
            for (int i = 0; i < cha.size(); i++) {
                TreatmentScanCharacteristic tsc = (TreatmentScanCharacteristic) cha.get(i);
                tsc.setTreatmentScan(ts);
                pdTreatmentScanCharacteristic.create(tsc);
            }
        }
    }

    @Override
    public Scan createScan(String chargeNr, long treatmentTypeID, UniqueItem uniqueItem, long transactionTypeID)
            throws ServerArchipelException {
        // makeScan builds the scan from the item for the given transaction type; batch, treatment
        // type and reason code are then overwritten.
        Scan scan = uniqueItem.makeScan(session.toUserSession(), transactionTypeID);
        // String.valueOf returns a String argument unchanged, and a null chargeNr becomes the text
        // "null".
        scan.setBatchnumber(String.valueOf(chargeNr));
        scan.setTreatmentType(new TreatmentType(treatmentTypeID));
        scan.setReasonCode(null);

        pdScan.create(scan);
        return scan;
    }

    /**
     * Previous status and stay are copied before being overwritten, so one level of history is
     * kept on the item. The new status is OR/30 for the session locale, dated with the shared
     * timestamp.
     */
    @Override
    public void updateUniqueItem(String chargeNr, Timestamp currentTimestampBeforeStartProcessingCarts, UniqueItem uniqueItem) throws ServerArchipelException {
        uniqueItem.setPrevStatus(uniqueItem.getStatus());
        long statusId = AppServer.getInstance().getStatusID("OR", "30", session.getLocale());
        uniqueItem.setStatus(new Status(statusId));
        uniqueItem.setStatusChangeDate(currentTimestampBeforeStartProcessingCarts);
        uniqueItem.setPrevStay(uniqueItem.getStay());
        long stayId;
        // The two stay lookups differ only in their second argument, 45 with deposit locations and
        // 40 without.
        if (usesDepositLocations()) {
            stayId = AppServer.getInstance().getStayID(3, 45, session.getLocale());
        } else {
            stayId = AppServer.getInstance().getStayID(3, 40, session.getLocale());
        }
        uniqueItem.setStay(new Stay(stayId));
        uniqueItem.setBatchNumber(String.valueOf(chargeNr));
        pdUniqueItem.storeInfo(uniqueItem);
    }

    private boolean hasORSDeposit() {
        return AppServer.getInstance().hasModule(ABSModules.ORSDEPOSIT);
    }
    
    /**
     * Action 2 run. Unlike confirmSterilization, an empty list still creates a run and returns its
     * ID, and carts must not be null. Per pack, the sterile record is written before the pack is
     * cancelled in its own transaction. The cart is then set to status CA/10 with the shared
     * timestamp, so it is reloaded and stored once per pack, and a cart with no packs is not
     * touched.
     */
    @Override
    public long rejectSterilizationCancelPacks(ArrayList carts, long sterilizerID, String chargeNr,
                               long treatmentTypeID, long employeeID, long rejectReasonCodeID) throws ServerArchipelException {
        long sterilizationRunID = createSterilizationRun(sterilizerID, chargeNr, treatmentTypeID, rejectReasonCodeID, employeeID, 2);
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        Iterator itCart = carts.iterator();
        while (itCart.hasNext()) {
            CartInfo cartInfo = (CartInfo) itCart.next();
            ArrayList uniqueORPacks = pdUniqueORPack.getORPacksForCart(cartInfo.getID());
            Iterator itPack = uniqueORPacks.iterator();
            while (itPack.hasNext()) {
                UniqueORPack uniqueORPack = (UniqueORPack) itPack.next();
                rejectResterilizePack(employeeID, sterilizationRunID, timestamp, cartInfo, uniqueORPack);
                self(this).cancelSterilizationPack(chargeNr, employeeID, rejectReasonCodeID, uniqueORPack);
                Cart cart = new Cart(cartInfo.getID());
                pdCart.loadInfo(cart);
                // Same status as the confirm path, but stamped with the run's timestamp rather
                // than the current time.
                long statusId = AppServer.getInstance().getStatusID("CA", "10", session.getLocale());;
                cart.setStatus(new Status(statusId));
                cart.setTimestamp(timestamp);
                cart.setLastWorkstation(session.getWorkstation());
                pdCart.storeInfo(cart);
            }
        }
        
        return sterilizationRunID;
    }

    /**
     * Cancels the pack in its own committed transaction with the reject reason, employee and batch
     * number; String.valueOf turns a null chargeNr into "null".
     */
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    @Override
    public void cancelSterilizationPack(String chargeNr, long employeeID, long rejectReasonCodeID, UniqueORPack uniqueORPack) throws ServerArchipelException {
        pdUniqueORPack.cancelPack(uniqueORPack.getID(), rejectReasonCodeID, employeeID, String.valueOf(chargeNr), 2);
    }

    /**
     * Sets the cart to status CA/10 stamped with the given timestamp and the session workstation;
     * fields not set here keep their loaded values.
     */
    @Override
    public void updateCartInfo(Timestamp timestamp, CartInfo cartInfo) throws ServerArchipelException {
        Cart cart = new Cart(cartInfo.getID());
        pdCart.loadInfo(cart);
        long statusId = AppServer.getInstance().getStatusID("CA", "10", session.getLocale());;
        cart.setStatus(new Status(statusId));
        cart.setTimestamp(timestamp);
        cart.setLastWorkstation(session.getWorkstation());
        pdCart.storeInfo(cart);
    }

    /**
     * Action 3 run. Each pack gets a sterile record and a 631 scan carrying batch, treatment type
     * and reject reason. Packs are neither cancelled nor unloaded and carts are not updated, so
     * packs stay linked to their carts.
     */
    @Override
    public long rejectSterilizationResterilize(ArrayList carts, long sterilizerID, String chargeNr, long treatmentTypeID, long employeeID, long rejectReasonCodeID) throws ServerArchipelException {
        long sterilizationRunID = createSterilizationRun(sterilizerID, chargeNr, treatmentTypeID, rejectReasonCodeID, employeeID, 3);
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        Iterator itCart = carts.iterator();
        while (itCart.hasNext()) {
            CartInfo cartInfo = (CartInfo) itCart.next();
            ArrayList uniqueORPacks = pdUniqueORPack.getORPacksForCart(cartInfo.getID());
            Iterator itPack = uniqueORPacks.iterator();
            while (itPack.hasNext()) {
                UniqueORPack uniqueORPack = (UniqueORPack) itPack.next();
                rejectResterilizePack(employeeID, sterilizationRunID, timestamp, cartInfo, uniqueORPack);
                // Here the scan is made from the pack itself rather than from a separate
                // UniqueItem, and unlike createScan a reject reason is set.
                Scan scan = uniqueORPack.makeScan(session.toUserSession(), 631);
                scan.setBatchnumber(String.valueOf(chargeNr));
                scan.setTreatmentType(new TreatmentType(treatmentTypeID));
                scan.setReasonCode(new ReasonCode(rejectReasonCodeID));
                pdScan.create(scan);
            }
        }

        return sterilizationRunID;
    }
    
    /**
     * Reloads the pack before writing the sterile record, so the record refers to the pack as
     * currently stored, in its own committed transaction.
     */
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    @Override
    public void rejectResterilizePack(long employeeID, long sterilizationRunID, Timestamp timestamp, CartInfo cartInfo, UniqueORPack uniqueORPack) throws ServerArchipelException {
        pdUniqueORPack.load(uniqueORPack);
        createUniqueORPackSterile(uniqueORPack, employeeID, timestamp, sterilizationRunID, cartInfo.getID());
    }

    /**
     * Action 4 run. The batch number is set on the pack before the sterile record is written, so
     * the record holds the rejected charge. A 633 scan with the reject reason follows, with no
     * batch or treatment type set. Then the pack is unloaded in its own transaction and the cart
     * timestamp is refreshed. The cart update runs once per pack, and its status is not changed.
     */
    @Override
    public long rejectSterilizationUnloadCart(ArrayList carts, long sterilizerID, String chargeNr, long treatmentTypeID, long employeeID, long rejectReasonCodeID) throws ServerArchipelException {
        long sterilizationRunID = createSterilizationRun(sterilizerID, chargeNr, treatmentTypeID, rejectReasonCodeID, employeeID, 4);
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        Iterator itCart = carts.iterator();
        while (itCart.hasNext()) {
            CartInfo cartInfo = (CartInfo) itCart.next();
            ArrayList uniqueORPacks = pdUniqueORPack.getORPacksForCart(cartInfo.getID());
            Iterator itPack = uniqueORPacks.iterator();
            while (itPack.hasNext()) {
                UniqueORPack uniqueORPack = (UniqueORPack) itPack.next();
                pdUniqueORPack.load(uniqueORPack);
                uniqueORPack.setBatchNumber(String.valueOf(chargeNr));
                createUniqueORPackSterile(uniqueORPack, employeeID, timestamp, sterilizationRunID, cartInfo.getID());
                Scan scan = uniqueORPack.makeScan(session.toUserSession(), 633);
                scan.setReasonCode(new ReasonCode(rejectReasonCodeID));
                pdScan.create(scan);
                self(this).rejectUnloadCart(employeeID, uniqueORPack);
                updateCart(timestamp, cartInfo);
            }
        }

        return sterilizationRunID;
    }

    /**
     * Unloads the pack from its cart in a separate committed transaction.
     */
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    @Override
    public void rejectUnloadCart(long employeeID, UniqueORPack uniqueORPack) throws ServerArchipelException {
        pdUniqueORPack.unloadFromCart(uniqueORPack.getID(), employeeID);
    }

    /**
     * Unlike updateCartInfo, the cart status is left unchanged; only the timestamp and the last
     * workstation are written.
     */
    @Override
    public void updateCart(Timestamp timestamp, CartInfo cartInfo) throws ServerArchipelException {
        Cart cart = new Cart(cartInfo.getID());
        pdCart.loadInfo(cart);
        cart.setTimestamp(timestamp);
        cart.setLastWorkstation(session.getWorkstation());
        pdCart.storeInfo(cart);
    }
    
    /**
     * Builds and stores the run in its own committed transaction and returns the ID read from the
     * object after create. Action 1 keeps the employee as sterilizer, sets the sterilization
     * timestamp to now and uses status 1. Actions 2 to 4 clear both, record the employee as reject
     * employee with a reject reason and timestamp, and use status 2. Any other action stores only
     * the common fields.
     */
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    @Override
    public long createSterilizationRun(long sterilizerID, String chargeNr, long treatmentTypeID, long rejectReasonCodeID, long employeeID, int action) throws ServerArchipelException {
        SterilizationRun sterilizationRun = new SterilizationRun();
        sterilizationRun.setSterilizer(new Sterilizer(sterilizerID));
        sterilizationRun.setChargeNumber(chargeNr);
        sterilizationRun.setBusinessUnit(session.getCurrentBusinessUnit());
        sterilizationRun.setEmployee(new Employee(employeeID));
        sterilizationRun.setTreatmentType(new TreatmentType(treatmentTypeID));
        switch (action) {
            case 1:
                sterilizationRun.setRejectReasonCode(null);
                sterilizationRun.setSterilizationTimestamp(new Timestamp(System.currentTimeMillis()));
                sterilizationRun.setStatus(1);
                break;
            case 2:
            case 3:
            case 4:
                sterilizationRun.setRejectReasonCode(new ReasonCode(rejectReasonCodeID));
                sterilizationRun.setSterilizationTimestamp(null);
                sterilizationRun.setEmployee(null);
                sterilizationRun.setRejectEmployee(new Employee(employeeID));
                sterilizationRun.setRejectTimestamp(new Timestamp(System.currentTimeMillis()));
                sterilizationRun.setStatus(2);
                break;
        }
        pdSterilizationRun.create(sterilizationRun);
        return sterilizationRun.getID();
    }

    /**
     * The sterile record takes the pack's ID and links the pack, employee, timestamp, run and
     * cart; one record is created per call.
     */
    @Override
    public void createUniqueORPackSterile(UniqueORPack uniqueORPack, long employeeID, Timestamp timestamp, long sterilizationRunID, long cartID) throws ServerArchipelException {
        UniqueORPackSterile uniqueORPackSterile = new UniqueORPackSterile(uniqueORPack.getID());
        uniqueORPackSterile.setUniqueItem(uniqueORPack);
        uniqueORPackSterile.setSterilizationEmployee(new Employee(employeeID));
        uniqueORPackSterile.setSterilizationTimestamp(timestamp);
        uniqueORPackSterile.setSterilizationRun(new SterilizationRun(sterilizationRunID));
        uniqueORPackSterile.setCart(new Cart(cartID));
        pdUniqueORPackSterile.create(uniqueORPackSterile);
    }
}
