/*
 * Supplies wearer, inactive wearer, garment ID and customer lists for export to the Route
 * Assistant app. Each method hands its filters straight to the wearer or unique item data layer.
 * The garment ID query is chosen by app version.
 */
package obvatia.bl.webservices.ra;

import obvatia.bl.billing.RouteControl;
import obvatia.dto.ra.GarmentIDDTO;
import obvatia.dto.ra.InactiveWearerDTO;
import obvatia.dto.ra.WearerDTO;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class RAMobileGarmentOrdering extends RouteAssistantMobileBasicWS {

    public List<WearerDTO> exportWearersAndWearerInvForRA(List<Long> customerIDList, Date minRouteDate, long routeControl_Id, double raVersion) throws Exception {
        List<WearerDTO> results;

        // Load wearers and wearer inventories
        results = pdWearer.getAllWearersAndWearerInventoriesForRA(customerIDList, minRouteDate, routeControl_Id, getShowWoForLastXDays(), raVersion);

        return results;
    }

    public ArrayList<GarmentIDDTO> fillGarmentIdDTOBasedOnRAVersion(List<RouteControl> routeControlList, Date minRouteDate) throws ServerArchipelException {
     // Chooses the query by app version: 599 uses the route control list alone, while 600 or
     // higher also passes minRouteDate and groups per wearer inventory.
     if (getRAVersion() < 600) {
         return pdUniqueItem.getAllGartmentIDsForRA(routeControlList);
     } else {
         return pdUniqueItem.getAllGarmentIDsPerWearerInvetoryForRA(routeControlList, minRouteDate);
     }
  }

    public List<InactiveWearerDTO> exportInactiveWearersForRA(List<Long> customerIDList, Date minRouteDate) throws Exception {
       return pdWearer.getInactiveWearersForRA(customerIDList, minRouteDate);
    }

    public List<Long> getCustomerListWithMaxPermittedNumberOfWearers(List<Long> customerIDList, Date minRouteDate) throws Exception {
      // The wearer limit passed on comes from getMaxWearersPDA.
      return  pdWearer.getCustListWithMaxActivePermWearersForRA(customerIDList, minRouteDate, getMaxWearersPDA());
    }
}
