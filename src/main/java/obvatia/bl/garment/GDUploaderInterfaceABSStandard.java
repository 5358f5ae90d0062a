package obvatia.bl.garment;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Upload to garment dispensers in the ABS standard layout (every interface type without its own
 * uploader): the records of GDUploaderRecordWriter separated by ';'.
 */
@Service
@Scope("prototype")
public class GDUploaderInterfaceABSStandard extends GDUploaderRecordWriter {

	@Override
	@PostConstruct
	void init() {
		// super.init runs first so the type below wins.
		super.init();
		// Type 0 goes into the F record; the ';' separator is inherited.
		type = 0;
	}
}
