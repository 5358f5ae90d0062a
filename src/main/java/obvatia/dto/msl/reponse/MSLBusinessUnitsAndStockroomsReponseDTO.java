/*
 * Returns two independent lists, business units and stock rooms, on top of the inherited response
 * fields; nothing here links a stock room to a unit.
 */
package obvatia.dto.msl.reponse;

import java.util.List;
import obvatia.dto.msl.MSLBusinessUnitDTO;
import obvatia.dto.msl.MSLStockRoomDTO;

/**
 * Data of a MSLBusinessUnitsAndStockroomsReponseDTO.
 */
public class MSLBusinessUnitsAndStockroomsReponseDTO extends MSLBasicResponseDTO {

	private static final long serialVersionUID = 1L;

	/**
	 * Both lists start null and hold the caller's list itself, not a copy.
	 */
	private List<MSLBusinessUnitDTO> businessUnitList;
	private List<MSLStockRoomDTO> stockRoomList;

	public List<MSLBusinessUnitDTO> getBusinessUnitList() {
		return businessUnitList;
	}

	public void setBusinessUnitList(List<MSLBusinessUnitDTO> businessUnitList) {
		this.businessUnitList = businessUnitList;
	}

	public List<MSLStockRoomDTO> getStockRoomList() {
		return stockRoomList;
	}

	public void setStockRoomList(List<MSLStockRoomDTO> stockRoomList) {
		this.stockRoomList = stockRoomList;
	}



}
