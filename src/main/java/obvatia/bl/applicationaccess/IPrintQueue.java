package obvatia.bl.applicationaccess;

import obvatia.bl.plant.BusinessUnit;

/**
 * A queued label (garment/OR label or residential-item label) that the label printers manager
 * writes into the folder of its label printer.
 */
public interface IPrintQueue {

	/**
	 * The business unit the label belongs to.
	 */
	BusinessUnit getBusinessUnit();

	/**
	 * The printer whose folder receives the label file.
	 */
	LabelPrinter getLabelPrinter();

	/** The station (printer position) the label goes to; part of the label file name. */
	int getStationNumber();
}
