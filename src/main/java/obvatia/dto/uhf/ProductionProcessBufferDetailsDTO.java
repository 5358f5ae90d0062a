/*
 * Serializable bean gathering four lists for one buffer's detail view: buffer-size trend points,
 * hourly influx/outflux points, products with their item counts, and time-in-buffer bars. Each
 * list is set and read as a whole, with no copying, and is null until set.
 */
package obvatia.dto.uhf;

import java.io.Serializable;
import java.util.List;

/**
 * Data of a ProductionProcessBufferDetailsDTO.
 */
public class ProductionProcessBufferDetailsDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Uses the same point type as the trend list in ProductionProcessBufferDTO.
	 */
	private List<BufferSizeTrendGraphValueDTO> bufferSizeTrendValues;
	private List<InfluxOutfluxGraphValueDTO> influxOutfluxGraphValues;
	/**
	 * The order of the list is kept as given; no sorting happens here.
	 */
	private List<ProductPerProcessBufferDTO> productsPerProcessBuffer;
	private List<TimeInBufferGraphDTO> timeInBufferGraphValues;

	public List<BufferSizeTrendGraphValueDTO> getBufferSizeTrendValues() {
		return bufferSizeTrendValues;
	}

	public void setBufferSizeTrendValues(List<BufferSizeTrendGraphValueDTO> bufferSizeTrendValues) {
		this.bufferSizeTrendValues = bufferSizeTrendValues;
	}

	public List<InfluxOutfluxGraphValueDTO> getInfluxOutfluxGraphValues() {
		return influxOutfluxGraphValues;
	}

	public void setInfluxOutfluxGraphValues(List<InfluxOutfluxGraphValueDTO> influxOutfluxGraphValues) {
		this.influxOutfluxGraphValues = influxOutfluxGraphValues;
	}

	public List<ProductPerProcessBufferDTO> getProductsPerProcessBuffer() {
		return productsPerProcessBuffer;
	}

	public void setProductsPerProcessBuffer(List<ProductPerProcessBufferDTO> productsPerProcessBuffer) {
		this.productsPerProcessBuffer = productsPerProcessBuffer;
	}

	public List<TimeInBufferGraphDTO> getTimeInBufferGraphValues() {
		return timeInBufferGraphValues;
	}

	public void setTimeInBufferGraphValues(List<TimeInBufferGraphDTO> timeInBufferGraphValues) {
		this.timeInBufferGraphValues = timeInBufferGraphValues;
	}

}
