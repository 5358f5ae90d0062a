-- Contracts, EDI imports and invoicing (invoicing part): what their given SQL and delegates read.

-- Consignment invoice numbers of business unit 1 (sales-note and sales-order invoices: PDInvoiceHeader.updateInvoiceNumber draws them from SEQ_CONSIGNMENT_<business unit id>).
CREATE SEQUENCE IF NOT EXISTS SEQ_CONSIGNMENT_1 START WITH 1;

-- The compliancy template last applied to a contract (ProcessSaveContractCompliancyRule.applyCompliancyTemplateToContract).
ALTER TABLE CONTRACT ADD COLUMN IF NOT EXISTS COMPLIANCYTEMPLATE_ID NUMBER(19);

-- The USPS imports of the contract part, each a plant process (TaskScheduledProcessExecution: PROCESS.CODE).
MERGE INTO PROCESS (PROCESS_ID, CODE, DESCRIPTION, LOGFILENAME, BUINSESSION) KEY (PROCESS_ID) VALUES
  (600, 'IMPORTFEDSTRIPPO', 'Import USPS FedStrip purchase orders', 'ImportFedStripPO', 'N'),
  (601, 'IMPORTCONTRACTPO', 'Import USPS contract purchase orders', 'ImportContractPO', 'N');
