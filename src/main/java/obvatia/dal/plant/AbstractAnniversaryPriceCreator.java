/*
 * Builds one price record of type T from a result-set row and saves it through the garment
 * service. When the save fails, it records in the process log who created the existing duplicate.
 * setPrice must run before createPrice, which fills and may replace the shared price field.
 * Messages come from a bundle in the current session's locale.
 */
package obvatia.dal.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.garment.GarmentService;
import obvatia.bl.session.AppServer;
import obvatia.dal.applicationaccess.IPDSysUserProfile;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public abstract class AbstractAnniversaryPriceCreator<T extends PersistentObject> implements IAnniversaryPriceUpdater<T> {

    protected GarmentService garmentService;
    protected IPDSysUserProfile pdSysUserProfile;
    protected ABSResourceBundle resPrice;

    /**
     * Holds mutable per-run state; prototype scope gives each injection point its own instance.
     */
    protected T price;

    @PostConstruct
    public void init() {
        resPrice = ABSResourceBundle.getBundle("PriceUpdateMessages_Res", AppServer.getCurrentSession().getLocale());
    }

    protected void setPrice(T price) {
        this.price = price;
    }

    protected void createPrice(ScheduledProcessLogFile log, ResultSet rs, double priceOld, long customerID, long firstId, long secondId) throws ServerArchipelException, SQLException {
        setFieldsFromResultSet(rs, price, customerID, firstId, secondId);

        try {
            garmentService.genericCreate(price);
        } catch (Exception ex) {
            // creation failed: load the already existing price to report who created it
            price.setID(getIdByCode(price));
            price = (T) garmentService.genericLoadInfo(price.getID(), price.getClass());
            updateLog(log, priceOld, getMsgDuplicate(price));
            // The stored record replaces price, so callers see the existing row, and only the
            // original message is kept.
            throw new ServerArchipelException(ex.getMessage());
        }

    }

    private String getMsgDuplicate(T price) throws ServerArchipelException {
        // Joins the bundle text, the creator's user name and the timestamp, for example "text name
        // - timestamp".
        return resPrice.getString("msgDuplicatePriceFound") + " " + pdSysUserProfile.getUserNameByID(price.getSystemUserID()) + " - " + price.getTimestamp();
    }

    protected void logNoPriceFound(ScheduledProcessLogFile log) throws ServerArchipelException {
        log.addMessageLinePlusNewLine(resPrice.getString("msgNoPricesFound"));
        // Adds a blank separator line after the message.
        log.addMessageLinePlusNewLine(" ");
    }

}
