/*
 * Base class for services: each persistence method looks up the delegate for a persistent-object
 * class through PersistenceDelegate.getPersistenceDelegateByPO, forwards one call to it and passes
 * any exception, checked or not, to ExceptionHandlerServer.handle. Besides single-object create,
 * store, load and query calls, it offers storeInfo and loadInfo variants and bulk load, remove and
 * store of child objects by parent id. Messages come from a bundle in the locale of AppServer's
 * current session, or the default locale when there is none.
 */
package obvatia.bl;

import obvatia.bl.applicationaccess.ApplicationAccessService;
import obvatia.bl.applicationaccess.ConfigurationService;
import obvatia.bl.billing.BillingService;
import obvatia.bl.contract.ContractService;
import obvatia.bl.customer.CustomerService;
import obvatia.bl.delivery.DeliveryService;
import obvatia.bl.delivery.StockCountingService;
import obvatia.bl.garment.GarmentService;
import obvatia.bl.garment.StockRoomService;
import obvatia.bl.scan.ScanService;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.IPDPOChild;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;

public abstract class GenericService {

    protected static final String SPACE = " ";
    protected static final String TAB = "\t";
    protected static final String COMMA = ", ";
    protected static final String CRLF = "\r\n";
    protected static final String LF = "\n";
    /**
     * NEWLINE is the same CR LF pair as CRLF; LF is a bare line feed.
     */
    protected static final String NEWLINE = CRLF;
    protected static final String SLASH = "/";

    /**
     * Bundle read by getResourceBundle() when no name is given.
     */
    protected static final String BUNDLE_NAME = "ServerMessages_Res";

    /**
     * Archipel logger.
     */
    protected final Logger logger = Logger.getLogger(getClass());

    /**
     * These service references are not assigned in this class and must be set before a subclass
     * method uses them.
     */
    protected ApplicationAccessService applicationAccessService;

    protected StockRoomService stockRoomService;

    protected GarmentService garmentService;

    protected ConfigurationService configurationService;

    protected BillingService billingService;

    protected ScanService scanService;

    protected ContractService contractService;

    protected DeliveryService deliveryService;

    protected HelperService helperService;

    protected StockCountingService stockCountingService;

    protected CustomerService customerService;

    public Session getSession() {
        return AppServer.getCurrentSession();
    }

    public ABSResourceBundle getResourceBundle() {
        return getResourceBundle(BUNDLE_NAME);
    }

    protected ABSResourceBundle getResourceBundle(String bundleName) {
        // Falls back to the JVM default locale when AppServer has no current session.
        return ABSResourceBundle.getBundle(bundleName, getSession() == null ? Locale.getDefault() : getSession().getLocale());
    }

    /**
     * Create the specified object into the Archipel Server.
     *
     * @param obj the object to create.
     * @return long Identification of the created object
     * @throws ServerArchipelException
     */
    public long genericCreate(final PersistentObject obj) throws ServerArchipelException {
        try {
            // The delegate is picked by obj's runtime class. A null obj or a missing delegate
            // raises an exception inside the try, which the catch passes to the handler.
            IPersistenceDelegate pdTable = PersistenceDelegate.getPersistenceDelegateByPO(obj.getClass());
            pdTable.create(obj);
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
        // The ID is read after the try, so when handle returns instead of throwing, the caller
        // gets whatever ID obj holds at that point.
        return obj.getID();
    }

    /**
     * Store into the Archipel Server the specified data.
     *
     * @param obj the object to store.
     * @throws ServerArchipelException
     */
    public void genericStore(final PersistentObject obj) throws ServerArchipelException {
        try {
            IPersistenceDelegate pdTable = PersistenceDelegate.getPersistenceDelegateByPO(obj.getClass());
            pdTable.store(obj);
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
    }

    /**
     * Same pattern as genericStore, but calls the delegate's storeInfo.
     */
    public void genericStoreInfo(final PersistentObject obj) throws ServerArchipelException {
        try {
            final IPersistenceDelegate pdTable = PersistenceDelegate.getPersistenceDelegateByPO(obj.getClass());
            pdTable.storeInfo(obj);
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
    }

    public <T extends PersistentObject> T genericLoad(final long id, final java.lang.Class<T> poClass)
            throws ServerArchipelException {
        T po = null;
        try {
            IPersistenceDelegate<T> pdTable = PersistenceDelegate.getPersistenceDelegateByPO(poClass);

            // poClass needs an accessible no-argument constructor; the instance gets only its ID
            // before the delegate loads the rest.
            po = poClass.getDeclaredConstructor().newInstance();
            po.setID(id);
            pdTable.load(po);
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
        // If handle returns, po is null when construction failed, and it is the instance holding
        // just its ID when the load call failed.
        return po;
    }

    public <T extends PersistentObject> T genericLoadInfo(final long id, final java.lang.Class<T> poClass)
            throws ServerArchipelException {
        T po = null;
        try {
            final IPersistenceDelegate<T> pdTable = PersistenceDelegate.getPersistenceDelegateByPO(poClass);

            po = poClass.getDeclaredConstructor().newInstance();
            po.setID(id);
            // Same as genericLoad, except that the delegate's loadInfo fills the instance.
            pdTable.loadInfo(po);
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
        return po;
    }

    public <T extends PersistentObject> ArrayList<T> genericGetAll(final SelectionCriteria sc, final java.lang.Class<T> poClass) throws ServerArchipelException {
        IPersistenceDelegate<T> pdTable = null;
        try {
            pdTable = PersistenceDelegate.getPersistenceDelegateByPO(poClass);
            // A null delegate falls through to the new empty list at the end, and so does any
            // exception that handle returns from.
            if (pdTable != null) {
                return pdTable.getCollection(sc);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
        return new ArrayList<>();
    }

    /**
     * Load all child objects of the specified parent object.
     *
     * @param parentId the parent identification.
     * @throws ServerArchipelException
     */
    public <T extends PersistentObject & IPOChild> List<T> genericLoadAll(final long parentId,
                                                                          final java.lang.Class<T> poClass) throws ServerArchipelException {
        {
            IPDPOChild<T> pdTable = null;
            try {
                pdTable = (IPDPOChild<T>) PersistenceDelegate.getPersistenceDelegateByPO(poClass);
                if (pdTable != null) {
                    // The lookup result is cast to IPDPOChild, so a delegate that is not
                    // child-aware throws ClassCastException, which the catch hands to the handler
                    // like any other failure.
                    return pdTable.loadAll(parentId);
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
            return new ArrayList<>();
        }
    }

    /**
     * Remove from the Archipel Server all children object that belong to the parent object.
     *
     * @param parentID the owner identification.
     * @param poClass  the class of the children to remove.
     * @throws ServerArchipelException
     */
    protected <T extends PersistentObject & IPOChild> void genericRemoveAll(final long parentID,
                                                                            final java.lang.Class<T> poClass) throws ServerArchipelException {
        IPDPOChild<T> pdTable = null;
        try {
            pdTable = (IPDPOChild<T>) PersistenceDelegate.getPersistenceDelegateByPO(poClass);
            // Unlike the load and store variants, this has no null check, so a missing delegate
            // surfaces as an exception passed to the handler; the second argument is always false
            // here.
            pdTable.removeAll(parentID, false);
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
    }

    public <T extends PersistentObject & IPOChild> void genericStoreAll(final long parentId, final List<T> objectList,
                                                                        final java.lang.Class<T> poClass) throws ServerArchipelException {
        IPDPOChild<T> pdTable = null;
        try {
            pdTable = (IPDPOChild<T>) PersistenceDelegate.getPersistenceDelegateByPO(poClass);
            // With no delegate, the call is skipped without any error; objectList is passed on as
            // given, so empty or null lists are left to storeAll.
            if (pdTable != null) {
                pdTable.storeAll(parentId, objectList);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
    }
}
