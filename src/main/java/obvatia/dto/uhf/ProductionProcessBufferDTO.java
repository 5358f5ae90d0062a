package obvatia.dto.uhf;

import java.io.Serializable;
import obvatia.bl.scan.ProductionProcessBuffer;

/**
 * Data of a ProductionProcessBufferDTO.
 */
public class ProductionProcessBufferDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private ProductionProcessBuffer productionProcessBuffer;

	public ProductionProcessBuffer getProductionProcessBuffer() {
		return productionProcessBuffer;
	}

	public void setProductionProcessBuffer(ProductionProcessBuffer productionProcessBuffer) {
		this.productionProcessBuffer = productionProcessBuffer;
	}

}
