package obvatia.bl.garment;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Upload to Unimat garment dispensers (interface type 3): the records of GDUploaderRecordWriter, separated
 * by ;.
 */
@Service
@Scope("prototype")
public class GDUploaderInterfaceUnimat extends GDUploaderRecordWriter {

	@Override
	@PostConstruct
	void init() {
		super.init();
		// Same as the inherited default ';'. Type 3 is what the F record carries.
		type = 3;
		separator = ";";
	}
}
