/*
 * Asks to return a quantity of one product: stock location and stock room ids, product and size
 * definition ids, the quantity returned, and a RestMobileDeviceInfoDTO. Each field is independent,
 * so nothing here checks that the stock location lies in the stock room or that the size
 * definition belongs to the product.
 */
package obvatia.dto.bpa.request;

import java.io.Serializable;

/**
 * Data of a BPAReturnQtyProductRequestDTO.
 */
public class BPAReturnQtyProductRequestDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long stockLocationId;
	private long stockRoomId;
	private long productId;
	private long sizeDefinitionId;
	/**
	 * Int count stored as given; zero or negative values pass through this class unchanged.
	 */
	private int quantityReturned;
	/**
	 * Declared last here, unlike most request classes in this package; field order has no effect
	 * on the accessors.
	 */
	private RestMobileDeviceInfoDTO restMobileDeviceInfoDTO;

	public long getStockLocationId() {
		return stockLocationId;
	}

	public void setStockLocationId(long stockLocationId) {
		this.stockLocationId = stockLocationId;
	}

	public long getStockRoomId() {
		return stockRoomId;
	}

	public void setStockRoomId(long stockRoomId) {
		this.stockRoomId = stockRoomId;
	}

	public long getProductId() {
		return productId;
	}

	public void setProductId(long productId) {
		this.productId = productId;
	}

	public long getSizeDefinitionId() {
		return sizeDefinitionId;
	}

	public void setSizeDefinitionId(long sizeDefinitionId) {
		this.sizeDefinitionId = sizeDefinitionId;
	}

	public int getQuantityReturned() {
		return quantityReturned;
	}

	public void setQuantityReturned(int quantityReturned) {
		this.quantityReturned = quantityReturned;
	}

	public RestMobileDeviceInfoDTO getRestMobileDeviceInfoDTO() {
		return restMobileDeviceInfoDTO;
	}

	public void setRestMobileDeviceInfoDTO(RestMobileDeviceInfoDTO restMobileDeviceInfoDTO) {
		this.restMobileDeviceInfoDTO = restMobileDeviceInfoDTO;
	}

}
