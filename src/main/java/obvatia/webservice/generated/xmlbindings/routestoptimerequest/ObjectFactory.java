/*
 * Factory for the two binding classes of the route stop time package; each create method returns a
 * new, empty instance with every field at its Java default.
 */
package obvatia.webservice.generated.xmlbindings.routestoptimerequest;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Creates the JAXB binding objects of this package (also lets JAXBContext.newInstance("obvatia.webservice.generated.xmlbindings.routestoptimerequest") find them).
 */
@XmlRegistry
public class ObjectFactory {

	public ObjectFactory() {
	}

	/**
	 * A new MinutesType starts with minutes at 0.
	 */
	public obvatia.webservice.generated.xmlbindings.routestoptimerequest.MinutesType createMinutesType() {
		return new obvatia.webservice.generated.xmlbindings.routestoptimerequest.MinutesType();
	}

	public obvatia.webservice.generated.xmlbindings.routestoptimerequest.RouteStopTimeRequest createRouteStopTimeRequest() {
		return new obvatia.webservice.generated.xmlbindings.routestoptimerequest.RouteStopTimeRequest();
	}

}
