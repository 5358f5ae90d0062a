/*
 * Declares the queries behind a production-process buffer monitor. For a plant and a buffer they
 * return influx and outflux values, time in buffer, top products, buffer size trend and the number
 * of items in the buffer. Five of the six methods take a FilterOptionsMonitorSelectionDTO to
 * narrow the selection. The influx/outflux query and both trend queries also take an hour count.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.UniqueItemBufferInfo;
import java.util.List;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.uhf.BufferSizeTrendGraphValueDTO;
import obvatia.dto.uhf.FilterOptionsMonitorSelectionDTO;
import obvatia.dto.uhf.InfluxOutfluxGraphValueDTO;
import obvatia.dto.uhf.ProductPerProcessBufferDTO;
import obvatia.dto.uhf.TimeInBufferGraphDTO;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of UniqueItemBufferInfo rows.
 */
public interface IPDUniqueItemBufferInfo extends IPersistenceDelegate<UniqueItemBufferInfo> {

  public List<InfluxOutfluxGraphValueDTO> findInfluxOutfluxGraphValuesForProductionProcessBuffer(long plantID, long bufferID, FilterOptionsMonitorSelectionDTO filterOptionsMonitorSelectionDTO, int hours) throws ServerArchipelException;

  public List<TimeInBufferGraphDTO> findTimeInBufferGraphValuesForProductionProcessBuffer(long plantID, long bufferID, FilterOptionsMonitorSelectionDTO filterOptionsMonitorSelectionDTO) throws ServerArchipelException;

  public List<ProductPerProcessBufferDTO> findTopProductsPerProcessBuffer(long plantID, long bufferID, FilterOptionsMonitorSelectionDTO filterOptionsMonitorSelectionDTO) throws ServerArchipelException;

  public List<BufferSizeTrendGraphValueDTO> getTrendGraphValuesForProductionProcessBuffer(long plantID, long bufferID, FilterOptionsMonitorSelectionDTO filterOptionsMonitorSelectionDTO, int hours) throws ServerArchipelException;

  /**
   * Unlike getTrendGraphValuesForProductionProcessBuffer, it takes no filter options: only plant,
   * buffer and hours.
   */
  public List<BufferSizeTrendGraphValueDTO> getTrendGraphValuesForProductionProcessBufferZeroScansInBuffer(long plantID, long bufferID, int hours) throws ServerArchipelException;

  /**
   * Here the first parameter is iD and plantID comes second, while the other methods take plantID
   * first, so check argument order when calling.
   */
  public int getNumberOfItemsInBuffer(long iD, long plantID, FilterOptionsMonitorSelectionDTO filterOptions) throws ServerArchipelException;
}
