/*
 * Serves three soil-count web service functions, chosen by the function name in the header:
 * checking a system user, listing products for soil counting, and recording soil transfers.
 * Callers set the request objects through the setters before processMethod runs. Each branch
 * returns the XML of its process class, and uses a null payload when its request object was not
 * set. A failure in a branch is replaced by a fixed code from SC001 to SC003, and an unknown
 * function name yields null.
 */
package obvatia.bl.webservice.blweb;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.webservice.process.ProcessCheckUser;
import obvatia.bl.webservice.process.ProcessProductsSoilCount;
import obvatia.bl.webservice.process.ProcessTransferSoil;
import obvatia.dal.applicationaccess.IPDSysUserProfile;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.util.ABSDateUtils;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp;
import obvatia.webservice.generated.xmlbindings.productsoilcountrequest.ProductSoilCountRequest;
import obvatia.webservice.generated.xmlbindings.productsoilcountrequest.ProductSoilCountType;
import obvatia.webservice.generated.xmlbindings.transfersoilrequest.TransferSoilRequest;
import obvatia.webservice.generated.xmlbindings.transfersoilrequest.TransferSoilType;

import java.math.BigInteger;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InterfaceSoilCountFrame extends InterfaceBOSGenericWebSrv {

    /**
     * The two data access fields have no setter here and are dereferenced in processMethod without
     * null checks.
     */
    IPDSysUserProfile pdSysUserProfile;
    /**
     * Holds the user to check; the CHECKUSER branch overwrites it with the profile found by that
     * user's name.
     */
    SysUserProfile userCheck;
    ProductSoilCountRequest prodSoilCount;
    IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;
    TransferSoilRequest transferSoil;

    public InterfaceSoilCountFrame() {
        setReissue(false);
    }

    public void setUser(SysUserProfile user) {
        this.userCheck = user;
    }

    public void setProductSoilCount(ProductSoilCountRequest prodSC) {
        this.prodSoilCount = prodSC;
    }

    public void setTransferSoil(TransferSoilRequest obj) {
        this.transferSoil = obj;
    }

    /**
     * Converts a request timestamp to a java.sql.Date and returns null for a null timestamp. Year,
     * month and day are read without a null check, while missing hours, minutes, seconds and
     * milliseconds default to 0. validateDateTimeStamp checks the values before the date is built.
     */
    private Date getDateFromWSDate(DateTimeStamp dateSrv) throws ABSWebServiceException {
        Date date = null;
        if (dateSrv != null) {

            int year = dateSrv.getYear().intValue();
            int month = dateSrv.getMonth().intValue();
            int day = dateSrv.getDay().intValue();
            int minutes = (dateSrv.getMinutes() != null) ? dateSrv.getMinutes().intValue() : 0;
            int hour = (dateSrv.getHours() != null) ? dateSrv.getHours().intValue() : 0;
            int seconds = dateSrv.getSeconds() != null ? dateSrv.getSeconds().intValue() : 0;
            int miliseconds = (dateSrv.getMilliseconds() != null) ? dateSrv.getMilliseconds().intValue() : 0;

            validateDateTimeStamp(year, month, day, hour, minutes, seconds, miliseconds);

            date = ABSDateUtils.getDate(year, month, day, hour, minutes, seconds, miliseconds);
        }
        return date;
    }

    @Override
    public String processMethod(ABSServiceHeader header) throws Exception {
        // The function name is compared exactly and with case, and any other name falls through to
        // return null.
        if (header.getFunction().equals(
                "CHECKUSER")) {
            if (this.userCheck == null) {
                return ProcessCheckUser.convertUserToXML(null);
            }
            try {
                // Any exception from the lookup by name becomes SC001.
                this.userCheck = this.pdSysUserProfile.findSysUser(this.userCheck.getName());
            } catch (Exception ex) {
                throw new ABSWebServiceException("SC001", "", "");
            }
            return ProcessCheckUser.convertUserToXML(this.userCheck);

        } else if (header.getFunction().equals(
                "PRODUCTSSOILCOUNT")) {

            // Collects products across all request entries without duplicates. It stays empty when
            // no entry returns products, which is different from the null payload sent when no
            // request was set.
            ArrayList plpcDP = new ArrayList();

            if (prodSoilCount == null) {
                return ProcessProductsSoilCount.convertObjToXML(null);
            }
            try {
                List listSoils = prodSoilCount.getProductSoilCount();
                for (Iterator it = listSoils.iterator(); it.hasNext();) {
                    ProductSoilCountType pscType
                            = (ProductSoilCountType) it.next();

                    // A missing count date is passed on as null.
                    Date date = getDateFromWSDate(pscType.getCountDate());

                    ArrayList list = this.pdProductListPerDistributionPoint.getProdsForSoilCount(
                            pscType.getCustomerID(),
                            pscType.getDistrPointID(),
                            pscType.getLanguageID(),
                            date);

                    if (list != null && !list.isEmpty()) {
                        // Merges this entry's products in order, skipping any that equal an
                        // element already collected.
                        plpcDP = getDistinctElem(list, plpcDP);
                    }
                }
            } catch (Exception ex) {
                // Covers date validation failures and data access errors alike, and discards any
                // products collected so far.
                throw new ABSWebServiceException("SC002", "", "");
            }
            return ProcessProductsSoilCount.convertObjToXML(plpcDP);
        } else if (header.getFunction().equals("TRANSFERSOIL")) {
            if (this.transferSoil == null) {
                return ProcessTransferSoil.convertObjToXML(null);
            }
            ArrayList list = new ArrayList();
            try {
                List transSoil = transferSoil.getTransferSoil();
                for (Iterator it = transSoil.iterator(); it.hasNext();) {
                    TransferSoilType tsType = (TransferSoilType) it.next();
                    // The three counts are unboxed with intValue, so a missing count throws, and
                    // the catch turns that into SC003.
                    int status = this.pdProductListPerDistributionPoint.transferSoil(
                            tsType.getCustID(),
                            tsType.getProdID(),
                            tsType.getSizeDefID(),
                            tsType.getFinMethodID(),
                            tsType.getDistrPointID(),
                            tsType.getDelPointID(),
                            tsType.getPLPCID(),
                            tsType.getPLPDID(),
                            tsType.getDelayedEvenExchangeValue(),
                            tsType.getDeeDeliverySchemeID(),
                            tsType.getTypeOfMerchandiseValue(),
                            tsType.getLichtFrameCount().intValue(),
                            tsType.getKeyPadCount().intValue(),
                            tsType.getAbUsedCount().intValue(),
                            tsType.getSystemUserID(),
                            tsType.getCurrentDate(),
                            tsType.getCurrentTime());
                    // Each status is wrapped as a BigInteger, giving one result per request entry
                    // in request order.
                    list.add(new BigInteger("" + status));
                }
                // Because the return sits inside the try, a failed XML conversion is also reported
                // as SC003.
                return ProcessTransferSoil.convertObjToXML(list);
            } catch (Exception ex) {
                throw new ABSWebServiceException("SC003", "", "");
            }
        }
        return null;
    }

    /**
     * Adds each element of list that addInList does not already contain, judged by equals, and
     * returns addInList itself after changing it. For example, list [A, B] with addInList [B]
     * yields [B, A]. Each contains call scans the whole collected list.
     */
    private ArrayList getDistinctElem(ArrayList list, ArrayList addInList) {
        for (Iterator it = list.iterator(); it.hasNext();) {
            ProductListPerDistributionPoint plpdp = (ProductListPerDistributionPoint) it.next();
            if (!addInList.contains(plpdp)) {
                addInList.add(plpdp);
            }
        }
        return addInList;
    }
}
