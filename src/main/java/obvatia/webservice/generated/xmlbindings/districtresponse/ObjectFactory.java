/*
 * Creates empty district response objects, the root DistrictResponse, DistrictType and the
 * DistrictPlant nested in it, each by its no-argument constructor. Nothing links them; callers add
 * districts via getDistrictList() and plants via getDistrictPlant().
 */
package obvatia.webservice.generated.xmlbindings.districtresponse;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Creates the JAXB binding objects of this package (also lets JAXBContext.newInstance("obvatia.webservice.generated.xmlbindings.districtresponse") find them).
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * JAXB needs this public no-argument constructor.
	 */
	public ObjectFactory() {
	}

	public obvatia.webservice.generated.xmlbindings.districtresponse.DistrictResponse createDistrictResponse() {
		return new obvatia.webservice.generated.xmlbindings.districtresponse.DistrictResponse();
	}

	public obvatia.webservice.generated.xmlbindings.districtresponse.DistrictType createDistrictType() {
		return new obvatia.webservice.generated.xmlbindings.districtresponse.DistrictType();
	}

	public obvatia.webservice.generated.xmlbindings.districtresponse.DistrictType.DistrictPlant createDistrictTypeDistrictPlant() {
		return new obvatia.webservice.generated.xmlbindings.districtresponse.DistrictType.DistrictPlant();
	}

}
