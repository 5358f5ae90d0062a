/*
 * One line of a ClientDeliveryNote: a product with its size definition and finishing method, plus
 * four quantities that are scanned or counted, in or out. It implements IPOChild and keeps a
 * reference back to its note. ClientDeliveryNoteLineScan uses these lines as the line of an item's
 * inscan and of its outscan.
 */
package obvatia.bl.pwb;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * Data of a ClientDeliveryNoteLine.
 */
public class ClientDeliveryNoteLine extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private FinishingMethod finishingMethod;
	private Product product;
	private SizeDefinition sizeDefinition;

	public ClientDeliveryNoteLine() {
	}

	public ClientDeliveryNoteLine(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	private ClientDeliveryNote clientDeliveryNote;

	public ClientDeliveryNote getClientDeliveryNote() {
		return clientDeliveryNote;
	}

	public void setClientDeliveryNote(ClientDeliveryNote clientDeliveryNote) {
		this.clientDeliveryNote = clientDeliveryNote;
	}

	/**
	 * The four quantities are independent ints that start at 0. Nothing here derives one from
	 * another or keeps out below in. For example, 5 scanned in and 3 scanned out shows 2 still
	 * open only if the caller does that subtraction.
	 */
	private int qtyScannedIn;

	public int getQtyScannedIn() {
		return qtyScannedIn;
	}

	public void setQtyScannedIn(int qtyScannedIn) {
		this.qtyScannedIn = qtyScannedIn;
	}

	private int qtyScannedOut;

	public int getQtyScannedOut() {
		return qtyScannedOut;
	}

	public void setQtyScannedOut(int qtyScannedOut) {
		this.qtyScannedOut = qtyScannedOut;
	}

	private int qtyCountedIn;

	public int getQtyCountedIn() {
		return qtyCountedIn;
	}

	public void setQtyCountedIn(int qtyCountedIn) {
		this.qtyCountedIn = qtyCountedIn;
	}

	private int qtyCountedOut;

	public int getQtyCountedOut() {
		return qtyCountedOut;
	}

	public void setQtyCountedOut(int qtyCountedOut) {
		this.qtyCountedOut = qtyCountedOut;
	}
}
