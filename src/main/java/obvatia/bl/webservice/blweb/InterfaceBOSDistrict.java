package obvatia.bl.webservice.blweb;

import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.session.Session;
import obvatia.bl.webservice.process.ProcessDistrict;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.util.SelectionCriteria;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.districtrequest.DistrictRequest;

/**
 * Web service DISTRICT: returns a district and its plants. Retrieve only: any other transaction type is refused (ABS006). The response header
 * carries OK or the error code; the log is written as the log level asks.
 */
@Service
@Scope("prototype")
public class InterfaceBOSDistrict extends InterfaceBOSGenericWebSrv {

	/** The district of the requested code with its plants: [District, ArrayList of DistrictPlant]. */
	public String processDistrict(Session session, DistrictRequest request, ABSServiceHeader header) throws Exception {
		return runRetrieve(session, header, () -> {
			obvatia.bl.delivery.District district = validateDistrict(request.getDistrictCode());
			// A missing district, or one without a saved ID, is refused as ABS002 with the code
			// sent.
			if (district == null || district.getID() <= 0) {
				throw new ABSWebServiceException("ABS002", "", " DistrictCode " + request.getDistrictCode());
			}
			SelectionCriteria sc = new SelectionCriteria();
			// Only plants linked to the found district's ID.
			sc.addEqualCondition("DISTRICT_ID", district.getID());
			ArrayList result = new ArrayList();
			result.add(district);
			result.add(pdDistrictPlant.getCollection(sc));
			return result;
		}, ProcessDistrict::convertToXML);
	}
}
