/*
 * Gives one no-argument factory method per binding class of the package. Each returns a new object
 * with every field at its default: null strings and lists, and 0 for the change type's sequence
 * number. Only WearerInventoryModificationChangeRequest carries a root element, so it is the
 * object to marshal. The other objects are built here and attached to it through the lists their
 * parents lazily create.
 */
package obvatia.webservice.generated.xmlbindings.wearerinventorymodificationchangerequest;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Creates the JAXB binding objects of this package (also lets JAXBContext.newInstance("obvatia.webservice.generated.xmlbindings.wearerinventorymodificationchangerequest") find them).
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Holds no state, so one instance can serve any number of calls.
	 */
	public ObjectFactory() {
	}

	public obvatia.webservice.generated.xmlbindings.wearerinventorymodificationchangerequest.Modification createModification() {
		return new obvatia.webservice.generated.xmlbindings.wearerinventorymodificationchangerequest.Modification();
	}

	public obvatia.webservice.generated.xmlbindings.wearerinventorymodificationchangerequest.ModificationChange createModificationChange() {
		return new obvatia.webservice.generated.xmlbindings.wearerinventorymodificationchangerequest.ModificationChange();
	}

	public obvatia.webservice.generated.xmlbindings.wearerinventorymodificationchangerequest.WearerInventoryModificationChangeRequest createWearerInventoryModificationChangeRequest() {
		return new obvatia.webservice.generated.xmlbindings.wearerinventorymodificationchangerequest.WearerInventoryModificationChangeRequest();
	}

	public obvatia.webservice.generated.xmlbindings.wearerinventorymodificationchangerequest.WearerInventoryModificationChangeType createWearerInventoryModificationChangeType() {
		return new obvatia.webservice.generated.xmlbindings.wearerinventorymodificationchangerequest.WearerInventoryModificationChangeType();
	}

}
