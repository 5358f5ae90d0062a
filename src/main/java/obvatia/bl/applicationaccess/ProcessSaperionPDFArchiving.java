package obvatia.bl.applicationaccess;

import obvatia.bl.MethodObject;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The Saperion PDF archiving run: client delivery notes and weighing tickets are exported as PDF
 * for the archive by their delegates, which receive this run to report through.
 */
@Service
@Scope("prototype")
public class ProcessSaperionPDFArchiving implements MethodObject {
}
