package obvatia.bl.scan;

/**
 * GENERATED-DRAFT
 */
public interface IScheduledProcessRunner {

}
