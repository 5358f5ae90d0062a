/*
 * Handles a district web-service call and builds the district XML reply. doExecute parses the
 * request body and the service header from XML. It copies the header's function onto the request,
 * hands both to the InterfaceBOSDistrict bean, and returns the bean's result as the body with the
 * bean's server response marshalled as the header. The static convertToXML and
 * convertPersistenObjectToXML work apart from that flow: they turn one district and its plant
 * links into a DistrictResponse and then into an XML string.
 */
package obvatia.bl.webservice.process;

import obvatia.bl.Main;
import obvatia.bl.delivery.District;
import obvatia.bl.plant.DistrictPlant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.bl.webservice.WebServiceRequest;
import obvatia.bl.webservice.WebServiceResponse;
import obvatia.bl.webservice.blweb.InterfaceBOSDistrict;
import obvatia.util.ABSServerUtils;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.absserviceresponse.ABSServiceResponse;
import obvatia.webservice.generated.xmlbindings.districtrequest.DistrictRequest;
import obvatia.webservice.generated.xmlbindings.districtresponse.DistrictResponse;
import obvatia.webservice.generated.xmlbindings.districtresponse.DistrictType;
import obvatia.webservice.generated.xmlbindings.districtresponse.ObjectFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.bind.JAXBException;

public class ProcessDistrict extends WebServiceProcess {

	/**
	 * Looked up again at the start of each doExecute call, so it holds the bean used by the latest
	 * call.
	 */
	private InterfaceBOSDistrict interfaceBOSDistrict;

	@Override
	public WebServiceResponse doExecute(Session session, ProxyCallbackProgressListener proxyPL, WebServiceRequest webServiceRequest) throws Exception {

		WebServiceResponse webServiceResponse = new WebServiceResponse();

		interfaceBOSDistrict = Main.getBean(InterfaceBOSDistrict.class);

		// Each JAXB context is named by the package of its generated binding class, so the
		// request, the header and the reply each use their own context.
		String jaxbContext = DistrictRequest.class.getPackage().getName();

		DistrictRequest request = (DistrictRequest) convertXMLToObject(jaxbContext, (String) webServiceRequest.getWebServiceRequest());

		jaxbContext = ABSServiceHeader.class.getPackage().getName();

		ABSServiceHeader msgHeader = (ABSServiceHeader) convertXMLToObject(jaxbContext, (String) webServiceRequest.getWebServiceHeaderRequest());
		
		webServiceRequest.setFunction(msgHeader.getFunction());
		
		webServiceResponse.setWebServiceResponse(interfaceBOSDistrict.processDistrict(session, request, msgHeader));

		jaxbContext = ABSServiceResponse.class.getPackage().getName();

		// The header reply is read from the bean after processDistrict, so it comes from the same
		// bean that handled this request.
		webServiceResponse.setWebServiceHeaderResponse(convertObjectToXML(jaxbContext, interfaceBOSDistrict.getABSServerResponse()));

		return webServiceResponse;

	}

	public static String convertToXML(ArrayList districtPlants) throws JAXBException, IOException {

		String jaxbContext = DistrictResponse.class.getPackage().getName();

		ObjectFactory objFactory = new ObjectFactory();

		DistrictResponse districtResponse = convertPersistenObjectToXML(objFactory, districtPlants);

		String convertedToXML = convertObjectToXML(jaxbContext, districtResponse);

		return convertedToXML;

	}

	public static DistrictResponse convertPersistenObjectToXML(ObjectFactory objFactoryResp, ArrayList districtPlants) {

		DistrictResponse response = objFactoryResp.createDistrictResponse();
		
		// A null list yields a response whose district list is empty.
		if (districtPlants == null){
			
			return response;
			
		}

		DistrictType districtType = objFactoryResp.createDistrictType();
		
		// Otherwise the list must hold a District at index 0 and an ArrayList of DistrictPlant at
		// index 1. Fewer elements throw IndexOutOfBoundsException, and other types throw
		// ClassCastException.
		District district = (District) districtPlants.get(0);
		
		districtType.setCode(district.getCode());

		districtType.setDescription(district.getDescription());
		
		// The stored system user ID is turned into a user name through the AppServer singleton,
		// and the timestamp is converted to an XMLGregorianCalendar.
		districtType.setUserName(AppServer.getInstance().getSysUserName(district.getSystemUserID()));
		
		districtType.setTimeStamp(ABSServerUtils.fromTimestampToXMLGregorianCalendar(district.getTimestamp()));
		
		// Each plant link becomes a nested DistrictPlant entry holding its employee number, plant
		// code, user name and timestamp. An empty inner list leaves the district with no entries.
		Iterator<DistrictPlant> it = ((ArrayList)districtPlants.get(1)).iterator();
		
		while(it.hasNext()){
			
			DistrictPlant districtPlant = it.next();
			
			DistrictType.DistrictPlant districtPlantType = objFactoryResp.createDistrictTypeDistrictPlant();
			
			districtPlantType.setEmployeeNumber(districtPlant.getEmployee().getEmployeeNumber());
			
			districtPlantType.setPlantCode(districtPlant.getPlant().getCode());
			
			districtPlantType.setUserName(AppServer.getInstance().getSysUserName(districtPlant.getSystemUserID()));
			
			districtPlantType.setTimestamp(ABSServerUtils.fromTimestampToXMLGregorianCalendar(districtPlant.getTimestamp()));
			
			districtType.getDistrictPlant().add(districtPlantType);
			
		}
		
		// Only one district is added, so a non-null input always gives a list of exactly one
		// district.
		response.getDistrictList().add(districtType);
		
		return response;

	}

}
