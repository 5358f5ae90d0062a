package obvatia.bl.pwb;

import obvatia.bl.delivery.Status;

import obvatia.bl.session.UserSession;
import obvatia.bl.scan.TransactionType;
import java.sql.Timestamp;
import obvatia.bl.product.WashingProcess;
import java.util.ArrayList;
import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Stay;
import obvatia.bl.product.Color;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * Data of a UniqueResidentialItemProduct.
 */
public class UniqueResidentialItemProduct extends UniqueResidentialItem {

	private static final long serialVersionUID = 1L;

	private Date assignDate;
	private Product product;
	private SizeDefinition sizeDefinition;
	private Color specificColor;
	private WashingProcess specificWashingProcess;
	private FinishingMethod finishingMethod;
	private Timestamp lastInScanDate;
	/**
	 * Starts at 0; makeScan and makeRaggedResidentialItem read the item but do not change this
	 * count.
	 */
	private int numberOfWashes;

	public UniqueResidentialItemProduct() {
	}

	public UniqueResidentialItemProduct(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public Date getAssignDate() {
		return assignDate;
	}

	public void setAssignDate(Date assignDate) {
		this.assignDate = assignDate;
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

	public Color getSpecificColor() {
		return specificColor;
	}

	public void setSpecificColor(Color specificColor) {
		this.specificColor = specificColor;
	}

	public WashingProcess getSpecificWashingProcess() {
		return specificWashingProcess;
	}

	public void setSpecificWashingProcess(WashingProcess specificWashingProcess) {
		this.specificWashingProcess = specificWashingProcess;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public Timestamp getLastInScanDate() {
		return lastInScanDate;
	}

	public void setLastInScanDate(Timestamp lastInScanDate) {
		this.lastInScanDate = lastInScanDate;
	}

	public int getNumberOfWashes() {
		return numberOfWashes;
	}

	public void setNumberOfWashes(int numberOfWashes) {
		this.numberOfWashes = numberOfWashes;
	}

	// TODO method makeScan(UserSession,TransactionType)   e.g. ris = urip.makeScan(session.toUserSession(), new TransactionType(34L));

	// TODO method makeRaggedResidentialItem(Status)   e.g. RaggedResidentialItem rri = urip.makeRaggedResidentialItem(selectionDTO.getStatusOutOfCirculation());
	// TODO method makeScan(UserSession,TransactionType)   e.g. ResidentialItemScan ris = urip.makeScan(getSession().toUserSession(), new TransactionType(43L));

	/** Copies the item and product data of another item (its ID too) into this one. */
	protected void copyFrom(UniqueResidentialItemProduct other) {
		// This is an overload, not an override: a call made with a UniqueResidentialItem-typed
		// argument runs only the base copy and skips the product fields below.
		super.copyFrom(other);
		this.assignDate = other.assignDate;
		this.product = other.product;
		this.sizeDefinition = other.sizeDefinition;
		this.specificColor = other.specificColor;
		this.specificWashingProcess = other.specificWashingProcess;
		this.finishingMethod = other.finishingMethod;
		this.lastInScanDate = other.lastInScanDate;
		this.numberOfWashes = other.numberOfWashes;
	}

	/**
	 * The ragged (out of circulation) copy of this item, with the given status and the status change
	 * date set to now; the caller stores it and removes the item.
	 */
	public RaggedResidentialItem makeRaggedResidentialItem(Status outOfCirculationStatus) {
		RaggedResidentialItem rri = new RaggedResidentialItem();
		// Copies everything, including the ID, so the ragged item carries the same ID as this
		// item.
		rri.copyFrom(this);
		// Must come after copyFrom, which would otherwise overwrite it with the item's current
		// status.
		rri.setStatus(outOfCirculationStatus);
		// Must also come after the copy. The time is the server clock at the moment the copy is
		// made, not the moment it is stored.
		rri.setStatusChangeDate(new Timestamp(System.currentTimeMillis()));
		return rri;
	}

	/**
	 * A scan of this item of the given transaction type, made now by the session's user at its workstation
	 * and business unit, with the item's client, customer, product, size, finishing method, status and stay.
	 */
	public ResidentialItemScan makeScan(UserSession userSession, TransactionType transactionType) {
		ResidentialItemScan scan = new ResidentialItemScan();
		// A reference to this item, not a copy.
		scan.setUniqueResidentialItem(this);
		scan.setTransactionType(transactionType);
		scan.setScanTimestamp(new Timestamp(System.currentTimeMillis()));
		// Primary ID, product, size, finishing method, status and stay are the values the item
		// holds at the moment of the scan.
		scan.setPrimaryID(getPrimaryid());
		scan.setProduct(product);
		scan.setSizeDefinition(sizeDefinition);
		scan.setFinishingMethod(finishingMethod);
		scan.setStatus(getStatus());
		scan.setStay(getStay());
		// An item without a client leaves the scan's customer and department room null.
		if (getClient() != null) {
			scan.setCustomer(getClient().getCustomer());
			if (getClient() instanceof ClientResident) {
				scan.setDepartmentRoom(((ClientResident) getClient()).getDepartmentRoom());
			}
		}
		// A null session is allowed: the business unit then comes from the item, and station and
		// employee number stay unset.
		if (userSession != null) {
			// The session's business unit is preferred; the item's unit is used when the session
			// has none.
			scan.setBusinessUnit(userSession.getBusinessUnit() != null ? userSession.getBusinessUnit() : getBusinessunit());
			if (userSession.getWorkstation() != null) {
				scan.setScanStation(userSession.getWorkstation().getCode());
			}
			// The employee number stays 0 when the profile or its employee is missing.
			if (userSession.getSysUserProfile() != null && userSession.getSysUserProfile().getEmployee() != null) {
				scan.setEmployeeNumber((int) userSession.getSysUserProfile().getEmployee().getEmployeeNumber());
			}
		} else {
			scan.setBusinessUnit(getBusinessunit());
		}
		// Batch, route, delivery note, week, year and day are left unset and nothing is stored;
		// the caller fills and saves the scan.
		return scan;
	}
}
