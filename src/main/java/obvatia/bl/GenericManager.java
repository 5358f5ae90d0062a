/*
 * Base class for the business-logic managers: each generic method looks up the persistence
 * delegate for a persistent-object class through PersistenceDelegate.getPersistenceDelegateByPO
 * and forwards one create, store, load, remove or query call to it. Every write method is marked
 * @AbsTransactional(doCommit = true), getSession and both getResourceBundle methods use SUPPORTS
 * propagation, and the class itself carries @AbsTransactional. Subclasses share the service
 * references declared here and the message lookup, which takes its locale from AppServer's current
 * session.
 */
package obvatia.bl;

import obvatia.bl.applicationaccess.ApplicationAccessService;
import obvatia.bl.applicationaccess.ConfigurationService;
import obvatia.bl.applicationaccess.DatabaseHealthCheckService;
import obvatia.bl.applicationaccess.LicenseService;
import obvatia.bl.billing.BillingService;
import obvatia.bl.billing.bm6.BM6Service;
import obvatia.bl.contract.ContractService;
import obvatia.bl.customer.CustomerService;
import obvatia.bl.delivery.DeliveryService;
import obvatia.bl.delivery.StockCountingService;
import obvatia.bl.garment.GarmentService;
import obvatia.bl.garment.StockRoomService;
import obvatia.bl.invgen.streamline.CreditFlowService;
import obvatia.bl.ors.OrsService;
import obvatia.bl.plant.PlantService;
import obvatia.bl.product.ProductService;
import obvatia.bl.pwb.PwbService;
import obvatia.bl.scan.ReturnToStockService;
import obvatia.bl.scan.ScanService;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.bl.uhf.UhfService;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.IPDPOChild;
import obvatia.dal.IPersistenceCollectionHelper;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PDPOChild;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;

@AbsTransactional
public abstract class GenericManager implements IGenericManager {

    /**
     * Text fragments for building messages in subclasses; NEWLINE is a CR LF pair.
     */
    protected static final String TAB = "\t";
    protected static final String SPACE = " ";
    protected static final String COMMA = ", ";
    protected static final String NEWLINE = "\r\n";
    protected static final String SLASH = "/";

    /**
     * Bundle read by getResourceBundle() when no name is given.
     */
    protected static final String BUNDLE_NAME = "ServerMessages_Res";

    /**
     * None of these service references is assigned in this class, so each one a method uses must
     * be set before that method is called; genericLoadAll, for one, dereferences scanService.
     */
    protected ConfigurationService configurationService;

    protected ScanService scanService;

    protected ContractService contractService;

    protected BillingService billingService;

    protected CustomerService customerService;

    protected DeliveryService deliveryService;

    protected OrsService orsService;

    protected StockRoomService stockRoomService;

    protected ApplicationAccessService applicationAccessService;

    protected DatabaseHealthCheckService databaseHealthCheckService;

    protected PwbService pwbService;

    protected StockCountingService stockCountingService;

    protected HelperService helperService;

    protected ProductService productService;

    protected GarmentService garmentService;

    protected PlantService plantService;

    protected UhfService uhfService;

    protected ReturnToStockService returnToStockService;

    protected CreditFlowService creditFlowService;

    protected LicenseService licenseService;

    protected BM6Service bm6Service;

    /**
     * Archipel logger.
     */
    protected final Logger logger = Logger.getLogger(getClass());

    /**
     * Fetches the object Main holds for the runtime class of the given instance and casts it to
     * the caller's type, so a subclass can call its own methods through that object instead of
     * directly on this. The cast is unchecked, so a mismatch only shows up where the result is
     * used.
     */
    protected <T extends GenericManager> T self(T instance) {
        return (T) Main.getBean(instance.getClass());
    }

    @AbsTransactional(doCommit = true)
    public <T extends PersistentObject> void genericDelete(final long id, final java.lang.Class<T> poClass) throws ServerArchipelException {
        // There is no null check here, unlike the collection queries below, so the lookup must
        // find a delegate for poClass.
        IPersistenceDelegate<T> pdTable = PersistenceDelegate
                .getPersistenceDelegateByPO(poClass);
        pdTable.remove(id);
    }

    @AbsTransactional(doCommit = true)
    public <T extends PersistentObject & IPOChild> void genericChildDelete(final T obj,
                                                                           final java.lang.Class<? extends T> poClass) throws ServerArchipelException {
        // The delegate is cast to IPDPOChild, so poClass must map to a child-aware delegate;
        // removal is by the object itself rather than by id.
        IPDPOChild<T> pdTable = (IPDPOChild<T>) PersistenceDelegate.getPersistenceDelegateByPO(poClass);
        pdTable.remove(obj);
    }

    /**
     * Stores obj and then asks the same delegate for the update info of obj's ID, so callers get
     * the store and that follow-up read in one call.
     */
    @AbsTransactional(doCommit = true)
    public <T extends PersistentObject> POUpdateInfo genericUpdateAndReturnUpdateInfo(
            final T obj) throws ServerArchipelException {
        // The delegate is chosen by obj's runtime class, not by T, so a subclass instance goes to
        // the delegate registered for that subclass.
        IPersistenceDelegate<T> pdTable = (IPersistenceDelegate<T>) PersistenceDelegate
                .getPersistenceDelegateByPO(obj.getClass());
        pdTable.store(obj);
        return pdTable.getPOUpdateInfo(obj.getID());
    }

    /**
     * Same lookup and store as above, without reading back update info.
     */
    @AbsTransactional(doCommit = true)
    public <T extends PersistentObject> void genericUpdate(final T obj) throws ServerArchipelException {
        IPersistenceDelegate<T> pdTable = (IPersistenceDelegate<T>) PersistenceDelegate
                .getPersistenceDelegateByPO(obj.getClass());
        pdTable.store(obj);
    }

    @AbsTransactional(doCommit = true)
    public <T extends PersistentObject> long genericCreateOrUpdate(final T obj) throws ServerArchipelException {
        IPersistenceDelegate<T> pdTable = (IPersistenceDelegate<T>) PersistenceDelegate
                .getPersistenceDelegateByPO(obj.getClass());
        // An ID above zero counts as an existing object and is stored; zero or a negative ID is
        // created. For example, ID 42 calls store, and ID 0 calls create.
        if (obj.getID() > 0) {
            pdTable.store(obj);
        } else {
            pdTable.create(obj);
        }
        // Returns the ID obj holds after the call, so for a new object the result is whatever
        // create left in it.
        return obj.getID();
    }

    @AbsTransactional(doCommit = true)
    public <T extends PersistentObject> long genericCreate(final T obj) throws ServerArchipelException {
        IPersistenceDelegate<T> pdTable = (IPersistenceDelegate<T>) PersistenceDelegate
                .getPersistenceDelegateByPO(obj.getClass());
        pdTable.create(obj);
        return obj.getID();
    }

    @Override
    public <T extends PersistentObject> T genericLoad(final long id, final java.lang.Class<T> poClass)
            throws ServerArchipelException {
        T po = null;
        try {
            IPersistenceDelegate<T> pdTable = PersistenceDelegate
                    .getPersistenceDelegateByPO(poClass);

            // Builds an empty instance through the no-argument constructor, which poClass must
            // declare and make accessible, then sets only the ID so the delegate can load the
            // rest.
            po = poClass.getDeclaredConstructor().newInstance();
            po.setID(id);
            pdTable.load(po);
        } catch (InstantiationException | IllegalAccessException
                | IllegalArgumentException | InvocationTargetException
                | NoSuchMethodException | SecurityException ex) {
            // Only the listed reflection and argument failures are caught; a
            // ServerArchipelException from load passes straight to the caller. If handle returns
            // instead of throwing, the result is null when the instance could not be built.
            ExceptionHandlerServer.handle(ex);
        }
        return po;
    }

    /**
     * Same as genericLoad(id, poClass), but passes the logNoDataFound flag through to the
     * delegate's load.
     */
    public <T extends PersistentObject> T genericLoad(final long id, final java.lang.Class<T> poClass, boolean logNoDataFound)
            throws ServerArchipelException {
        T po = null;
        try {
            IPersistenceDelegate<T> pdTable = PersistenceDelegate
                    .getPersistenceDelegateByPO(poClass);

            po = poClass.getDeclaredConstructor().newInstance();
            po.setID(id);
            pdTable.load(po, logNoDataFound);
        } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException
                | NoSuchMethodException | SecurityException ex) {
            ExceptionHandlerServer.handle(ex);
        }
        return po;
    }

    @Override
    public <T extends PersistentObject & IPOChild> T genericChildLoad(final T obj, final java.lang.Class<T> poClass)
            throws ServerArchipelException {
        // Casts to the concrete PDPOChild class, not the interface; the delegate loads into the
        // given obj, and that same obj is returned.
        PDPOChild<T> pdTable = (PDPOChild<T>) PersistenceDelegate.getPersistenceDelegateByPO(poClass);
        pdTable.load(obj);
        return obj;
    }

    @Override
    public <T extends PersistentObject> ArrayList<T> genericGetAll(final SelectionCriteria sc, final java.lang.Class<T> poClass) throws ServerArchipelException {
        IPersistenceDelegate<T> pdTable = null;
        pdTable = PersistenceDelegate.getPersistenceDelegateByPO(poClass);
        // A missing delegate yields a new, modifiable empty list instead of an error.
        if (pdTable != null) {
            return pdTable.getCollection(sc);
        }
        return new ArrayList<>();
    }

    @Override
    public <T extends PersistentObject> List genericGetAllForSearchField(final SelectionCriteria sc, final java.lang.Class<T> poClass) throws ServerArchipelException {
        IPersistenceCollectionHelper pdTable = null;
        // These three query methods cast the delegate to IPersistenceCollectionHelper and return
        // the raw List it builds. With no delegate, they return Collections.emptyList(), which is
        // immutable, unlike the new ArrayList from genericGetAll.
        pdTable = (IPersistenceCollectionHelper) PersistenceDelegate.getPersistenceDelegateByPO(poClass);
        if (pdTable != null) {
            return pdTable.getCollectionForSearchField(sc);
        }
        return Collections.emptyList();
    }

    @Override
    public <T extends PersistentObject> List genericDynamicGetAll(final SelectionCriteria sc, final java.lang.Class<T> poClass) throws ServerArchipelException {
        IPersistenceCollectionHelper pdTable = null;
        pdTable = (IPersistenceCollectionHelper) PersistenceDelegate.getPersistenceDelegateByPO(poClass);
        if (pdTable != null) {
            return pdTable.dynamicGetCollection(sc);
        }
        return Collections.emptyList();
    }

    @Override
    public <T extends PersistentObject & IPOChild> List<T> genericLoadAll(final long parentID, final java.lang.Class<T> poClass)
            throws ServerArchipelException {
        // Uses no delegate here; the child load is handed to scanService.
        return scanService.genericLoadAll(parentID, poClass);
    }

    @AbsTransactional(doCommit = true)
    public <T extends PersistentObject> void genericUpdateColumn(final java.lang.Class<T> c,
                                                                 final String tableName, final String columnName, final String primaryKeyColumnName,
                                                                 final long id, final Object value) throws ServerArchipelException {
        IPersistenceDelegate<T> pdTable = PersistenceDelegate.getPersistenceDelegateByPO(c);
        // Arguments reach the delegate in a different order from this method's parameters: table,
        // key column, id, column and value, followed by the constant 1.
        pdTable.updateColumn(tableName, primaryKeyColumnName, id, columnName, value, 1);
    }

    @AbsTransactional(propagation = AbsPropagation.SUPPORTS)
    protected ABSResourceBundle getResourceBundle() {
        return getResourceBundle(BUNDLE_NAME);
    }

    @AbsTransactional(propagation = AbsPropagation.SUPPORTS)
    protected ABSResourceBundle getResourceBundle(String bundleName) {
        // Uses the current session's locale, or Locale.getDefault() when getSession returns null.
        return ABSResourceBundle.getBundle(bundleName, getSession() == null ? Locale.getDefault() : getSession().getLocale());
    }

    @AbsTransactional(propagation = AbsPropagation.SUPPORTS)
    public Session getSession() {
        return AppServer.getCurrentSession();
    }

    /**
     * Reads update info statically by table name and id, without a delegate; the overload below
     * also names the primary key column.
     */
    public POUpdateInfo getPOUpdateInfo(String tableName, long id) throws ServerArchipelException {
        return PersistenceDelegate.getPOUpdateInfo(tableName, id);
    }

    public POUpdateInfo getPOUpdateInfo(String tableName, String primaryKey, long id) throws ServerArchipelException {
        return PersistenceDelegate.getPOUpdateInfo(tableName, primaryKey, id);
    }

    @Override
    public <T extends PersistentObject> List genericGetCollectionForGrid(final SelectionCriteria sc, final java.lang.Class<T> poClass) throws ServerArchipelException {
        IPersistenceCollectionHelper pdTable = null;
        pdTable = (IPersistenceCollectionHelper) PersistenceDelegate.getPersistenceDelegateByPO(poClass);
        if (pdTable != null) {
            return pdTable.getCollectionForGrid(sc);
        }
        return Collections.emptyList();
    }

}
