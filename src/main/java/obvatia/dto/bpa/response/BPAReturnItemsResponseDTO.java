/*
 * Returns an error code, a location string, a list of BPAReturnProductDTO and two long IDs for a
 * stock room and a stock-room location.
 */
package obvatia.dto.bpa.response;

import java.io.Serializable;
import java.util.List;

/**
 * Data of a BPAReturnItemsResponseDTO.
 */
public class BPAReturnItemsResponseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String errorCode;
	private String location;
	/**
	 * Elements are BPAReturnProductDTO, which is serializable, but the list's own runtime class
	 * must be serializable too for Java serialization of the response.
	 */
	private List<BPAReturnProductDTO> returnProducts;
	/**
	 * Both IDs are primitive longs, so an unset ID reads as 0.
	 */
	private long stockRoomLocationId;
	private long stockRoomId;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public List<BPAReturnProductDTO> getReturnProducts() {
		return returnProducts;
	}

	public void setReturnProducts(List<BPAReturnProductDTO> returnProducts) {
		this.returnProducts = returnProducts;
	}

	public long getStockRoomLocationId() {
		return stockRoomLocationId;
	}

	public void setStockRoomLocationId(long stockRoomLocationId) {
		this.stockRoomLocationId = stockRoomLocationId;
	}

	public long getStockRoomId() {
		return stockRoomId;
	}

	public void setStockRoomId(long stockRoomId) {
		this.stockRoomId = stockRoomId;
	}

}
