/*
 * Serves the SI tag mobile app: one call logs a web user in and another looks up that user's
 * unique residential items by a scanned ID code. Both calls return a DTO whose error code is "OK"
 * on success, or a short code naming the check that failed. They share the four data-access
 * fields. The web user ID returned by login is what the scan call takes as input.
 */
package obvatia.bl.webservices.si;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.WebEventType;
import obvatia.bl.customer.WEBUser;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.IPDWebPortalEvent;
import obvatia.dal.customer.IPDWEBUser;
import obvatia.dal.customer.IPDWEBUserCustomer;
import obvatia.dal.pwb.IPDUniqueResidentialItem;
import obvatia.dto.la.LACustomerDTO;
import obvatia.dto.si.SIClientItemDTO;
import obvatia.dto.si.SIUniqueResidentialItemDTO;
import obvatia.dto.si.SIWebUserDTO;
import obvatia.util.ABSCripto;
import obvatia.util.ABSEncryption;
import obvatia.util.ABSEncryptionFactory;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes the Spring container build a new instance each time this bean is
 * requested.
 */
@Service
@Scope(value="prototype")
public class SITagMobileWS implements ISITagMobileWS, MethodObject
{
    private IPDUniqueResidentialItem pdUniqueResidentialItem;
    private IPDWEBUser pdWebUser;
    private IPDWEBUserCustomer pdWebUserCustomer;
    private IPDWebPortalEvent pdWebPortalEvent;

    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public SIWebUserDTO loginWebUserSI(String appVersion, String webUserLoginName, String webUserPassword, String deviceUID) throws Exception
    {
        SIWebUserDTO responseDTO = new SIWebUserDTO();

        WEBUser webUser = null;

        webUser = pdWebUser.getWebUserSILogin(webUserLoginName);

        // Checks run in a fixed order: login name, password, active, read-only, then linked
        // customers. The first failure returns its code, leaving every other DTO field unset.
        if (webUser == null)
        {
            responseDTO.setErrorCode("WU001"); // No such Web user name found
            return responseDTO;
        }

        //check password
        ABSEncryption absEncryption = new ABSEncryptionFactory().getABSEncryption(webUser.getPasswordEncryption());

        // The password from the client is decrypted first. It is then verified against the stored
        // encrypted password using the scheme named by the user's encryption setting, with the
        // user ID as extra input.
        if (!absEncryption.verify(ABSCripto.decryptPassword(webUserPassword), webUser.getEncryptedPassword(), webUser.getID()))
        {
            responseDTO.setErrorCode("WU005");
            return responseDTO;
        }
        if (!webUser.isActive())
        {
            responseDTO.setErrorCode("WU002"); // Web user is not active
            return responseDTO;
        }
        if (webUser.isReadOnly())
        {
            responseDTO.setErrorCode("WU003"); // Web user is read only
            return responseDTO;
        }

        //check if web user is linked to at least one customer
        ArrayList<LACustomerDTO> customers = pdWebUserCustomer.getWebUserCustomersForLA(webUser.getID());
        // A null list and an empty list both give WU004.
        if (customers == null || customers.isEmpty())
        {
            responseDTO.setErrorCode("WU004"); // web user is not linked to any customer
            return responseDTO;
        }

        // The login event and the device UID update happen only after every check passes. A failed
        // login therefore records neither.
        pdWebPortalEvent.createWebPortalEventForSITagMobileApp(webUser.getID(), WebEventType.SITAG_MOBILE_LOGIN, "Login");
        responseDTO.setWebUserID(webUser.getID());
        responseDTO.setNrOfCustomers(customers.size());
        responseDTO.setAbsInterfaceVersion("1");
        pdWebUser.updatePhoneId(webUser.getID(), deviceUID, false, false);
        responseDTO.setErrorCode("OK");
        return responseDTO;
    }

    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public SIClientItemDTO retrieveClientItem(long webUserID, String idCode, String versionNumber,String deviceUID) throws Exception
    {
        SIClientItemDTO clientItemDTO = new SIClientItemDTO();

        // The scan event is written before the lookup, so it is recorded whether or not any items
        // are found.
        pdWebPortalEvent.createWebPortalEventForSITagMobileApp(webUserID, WebEventType.SITAG_MOBILE_IDCODE_SCAN, "ID Code Scan:" + idCode);

        List<SIUniqueResidentialItemDTO> unqResItems = pdUniqueResidentialItem.retrieveUniqueResItemsForSIApp(webUserID,  idCode);
        // A null or empty result gives WU006, and the items list stays unset.
        if (unqResItems != null && !unqResItems.isEmpty())
        {
            clientItemDTO.setUniqueResidentialItems(unqResItems);
            clientItemDTO.setErrorCode("OK");
        }
        else
            clientItemDTO.setErrorCode("WU006");

        return clientItemDTO;
    }

}
