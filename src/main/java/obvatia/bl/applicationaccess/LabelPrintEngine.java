/*
 * Declares no fields; LabelPrinter refers to one through its labelPrintEngine field.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class LabelPrintEngine extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public LabelPrintEngine() {
	}

	public LabelPrintEngine(long id) {
		setID(id);
	}

}
