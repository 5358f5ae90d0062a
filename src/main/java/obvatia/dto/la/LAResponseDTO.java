/*
 * Bundles everything one answer to the Linen Assistant carries: a version text, an error code, the
 * web user, the unique items, products, consumption points, the LAProductsPerDistributionPointDTO
 * list held as plpd, replenishment schedules with their department links, and packing note
 * headers. Each field starts null and changes only through its setter, so a reader must handle
 * null for any part the server left unset. Setters keep the caller's list itself, not a copy, so
 * later changes to that list show in this object.
 */
package obvatia.dto.la;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.delivery.PackingNote;

/**
 * Data of a LAResponseDTO.
 */
public class LAResponseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Carried as plain text; nothing in this class parses or compares it.
	 */
	private String abssoluteVersion;
	private String errorCode;
	private LAWebUserDTO webUser;
	/**
	 * Declared as List while most other lists here are ArrayList, so any List implementation can
	 * be set for unique items.
	 */
	private List<LAUniqueItemDTO> uniqueItems;
	private ArrayList<LAProductDTO> products;
	private ArrayList<LAConsumptionPointDTO> consumptionPoints;
	private ArrayList<LAProductsPerDistributionPointDTO> plpd;
	private ArrayList<LAReplenishmentScheduleDTO> replenishmentSchedules;
	private ArrayList<LAReplenishmentScheduleDeptDTO> replenishmentScheduleDepartments;
	/**
	 * Holds PackingNote objects from the delivery logic; for this object to be serialized, each
	 * element in the list must itself be serializable.
	 */
	private List<PackingNote> packingNoteHeaders;

	public String getAbssoluteVersion() {
		return abssoluteVersion;
	}

	public void setAbssoluteVersion(String abssoluteVersion) {
		this.abssoluteVersion = abssoluteVersion;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public LAWebUserDTO getWebUser() {
		return webUser;
	}

	public void setWebUser(LAWebUserDTO webUser) {
		this.webUser = webUser;
	}

	public List<LAUniqueItemDTO> getUniqueItems() {
		return uniqueItems;
	}

	public void setUniqueItems(List<LAUniqueItemDTO> uniqueItems) {
		this.uniqueItems = uniqueItems;
	}

	public ArrayList<LAProductDTO> getProducts() {
		return products;
	}

	public void setProducts(ArrayList<LAProductDTO> products) {
		this.products = products;
	}

	public ArrayList<LAConsumptionPointDTO> getConsumptionPoints() {
		return consumptionPoints;
	}

	public void setConsumptionPoints(ArrayList<LAConsumptionPointDTO> consumptionPoints) {
		this.consumptionPoints = consumptionPoints;
	}

	public ArrayList<LAProductsPerDistributionPointDTO> getPlpd() {
		return plpd;
	}

	public void setPlpd(ArrayList<LAProductsPerDistributionPointDTO> plpd) {
		this.plpd = plpd;
	}

	public ArrayList<LAReplenishmentScheduleDTO> getReplenishmentSchedules() {
		return replenishmentSchedules;
	}

	public void setReplenishmentSchedules(ArrayList<LAReplenishmentScheduleDTO> replenishmentSchedules) {
		this.replenishmentSchedules = replenishmentSchedules;
	}

	public ArrayList<LAReplenishmentScheduleDeptDTO> getReplenishmentScheduleDepartments() {
		return replenishmentScheduleDepartments;
	}

	public void setReplenishmentScheduleDepartments(ArrayList<LAReplenishmentScheduleDeptDTO> replenishmentScheduleDepartments) {
		this.replenishmentScheduleDepartments = replenishmentScheduleDepartments;
	}

	public List<PackingNote> getPackingNoteHeaders() {
		return packingNoteHeaders;
	}

	public void setPackingNoteHeaders(List<PackingNote> packingNoteHeaders) {
		this.packingNoteHeaders = packingNoteHeaders;
	}

}
