/*
 * Serializable bean for one production-process buffer: the buffer entity, its list of trend-graph
 * points, an item count and an int reader status. The four-argument constructor fills all of them;
 * the no-argument one leaves the entity and the list null and both ints 0.
 */
package obvatia.dto.uhf;

import java.util.List;

import java.io.Serializable;
import obvatia.bl.scan.ProductionProcessBuffer;

/**
 * Data of a ProductionProcessBufferDTO.
 */
public class ProductionProcessBufferDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Only this field has a setter; the list and both ints can be given only through the
	 * constructor.
	 */
	private ProductionProcessBuffer productionProcessBuffer;
	private List<BufferSizeTrendGraphValueDTO> graphValues;
	private int numberOfItemsInBuffer;
	private int readerStatus;

	public ProductionProcessBufferDTO() {
	}

	/**
	 * A buffer of the UHF monitor with its trend-graph values, the number of items in it and the status of
	 * its reader.
	 */
	public ProductionProcessBufferDTO(ProductionProcessBuffer productionProcessBuffer, List<BufferSizeTrendGraphValueDTO> graphValues,
			int numberOfItemsInBuffer, int readerStatus) {
		this.productionProcessBuffer = productionProcessBuffer;
		this.graphValues = graphValues;
		this.numberOfItemsInBuffer = numberOfItemsInBuffer;
		this.readerStatus = readerStatus;
	}

	public List<BufferSizeTrendGraphValueDTO> getGraphValues() {
		return graphValues;
	}

	public int getNumberOfItemsInBuffer() {
		return numberOfItemsInBuffer;
	}

	public int getReaderStatus() {
		return readerStatus;
	}

	public ProductionProcessBuffer getProductionProcessBuffer() {
		return productionProcessBuffer;
	}

	public void setProductionProcessBuffer(ProductionProcessBuffer productionProcessBuffer) {
		this.productionProcessBuffer = productionProcessBuffer;
	}

}
