package obvatia.bl.garment;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Upload to LCT garment dispensers (interface type 1): the records of GDUploaderRecordWriter, separated
 * by ;.
 */
@Service
@Scope("prototype")
public class GDUploaderInterfaceLCT extends GDUploaderRecordWriter {

	@Override
	@PostConstruct
	void init() {
		super.init();
		// Same as the inherited default ';'. Type 1 is what the F record carries.
		type = 1;
		separator = ";";
	}
}
