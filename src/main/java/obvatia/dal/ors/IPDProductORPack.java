/*
 * Persistence contract for ProductORPack. Beyond the generic operations, its queries are keyed by
 * product ID: the assembly label layout ID, the number of sterile days and the treatment type. It
 * also lists label-print executors per workstation and loads a product together with its
 * ProductORPack into caller-supplied objects for label printing.
 */
package obvatia.dal.ors;

import obvatia.bl.product.TreatmentType;

import java.util.List;
import obvatia.bl.ors.ProductORPack;
import obvatia.bl.product.Product;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.ors.DTOLabelsExecutor;
import obvatia.exceptions.ServerArchipelException;

public interface IPDProductORPack extends IPersistenceDelegate<ProductORPack> {

	// e.g. List<DTOLabelsExecutor> list = pdProductORPack.getDTOLabelsExecutorsForPrintLabels(workstation);
	List<DTOLabelsExecutor> getDTOLabelsExecutorsForPrintLabels(long workstationID) throws ServerArchipelException;

	// e.g. pdProductORPack.loadProductAndProductORPackForPrintLabels(productID, p,porp);
	void loadProductAndProductORPackForPrintLabels(long productID, Product product, ProductORPack productORPack) throws ServerArchipelException;

	// e.g. labelLayoutID = pdProductORPack.getAssemblyLabelLayoutIDFromProductORPack(or.getProduct().getID());
	long getAssemblyLabelLayoutIDFromProductORPack(long productID) throws ServerArchipelException;

	// e.g. int days = pdProductORPack.getDaySterileForProduct(printQueue.getProduct().getID());
	int getDaySterileForProduct(long productID) throws ServerArchipelException;

	// e.g. tt = pdProductORPack.getTreatmentTypeFromProductORPack(printQueue.getProduct().getID());
	TreatmentType getTreatmentTypeFromProductORPack(long productID) throws ServerArchipelException;
}
