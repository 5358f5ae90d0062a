package obvatia.webservice.generated.xmlbindings.modifywearerrequest;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binding of the web-service XML element ModifyWearer (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ModifyWearer")
public class ModifyWearer extends obvatia.webservice.generated.xmlbindings.abswebgenerictypes.WearerDetails {

	/**
	 * Declares no fields, so its XML content is whatever WearerDetails maps.
	 */
	private static final long serialVersionUID = 1L;

}
