/*
 * Base service for flex-field web services that turns lookups of dialogs, characteristic templates
 * and characteristics into domain objects or ABSWebServiceException codes. After Spring builds an
 * instance, initialize records whether the FLEXFIELDS module is available, for subclasses to test
 * through hasFLEXFIELDS. The three validators share one error rule: an ABSWebServiceException
 * passes through unchanged, and any other exception becomes ABS999, logged first unless levelLog
 * is 2.
 */
package obvatia.bl.webservice.blweb;

import obvatia.bl.ABSModules;
import obvatia.bl.HelperService;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.garment.Characteristic;
import obvatia.bl.garment.CharacteristicsTemplate;
import obvatia.bl.session.AppServer;
import obvatia.dal.applicationaccess.IPDDialogFlexFields;
import obvatia.dal.garment.IPDCharacteristic;
import obvatia.dal.garment.IPDCharacteristicPredefValue;
import obvatia.dal.garment.IPDCharacteristicsTemplate;
import obvatia.dal.garment.IPDCharacteristicsTemplateLine;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service()
@Scope("prototype")
public class InterfaceBOSGenericFlexField extends InterfaceBOSGenericWebSrv
{

	protected IPDCharacteristic pdCharacteristic;

	protected IPDCharacteristicsTemplate pdCharacteristicsTemplate;

	protected IPDCharacteristicsTemplateLine pdCharacteristicTemplateLine;

	protected IPDCharacteristicPredefValue pdCharacteristicPredefValue;

	protected IPDDialogFlexFields pdDialogFlexFields;

	/**
	 * False until initialize runs after injection; it is read once per instance because the bean
	 * is prototype-scoped.
	 */
	protected boolean hasFLEXFIELDS = false;

	protected static final int MAX_DEFAULT_STRING_VALUE_LENGTH = 99;

	protected static final int MAX_FLEX_FIELD_GROUP_CODE_LENGTH = 12;

	@PostConstruct
	private void initialize()
	{
		hasFLEXFIELDS = AppServer.getInstance().hasModule(ABSModules.FLEXFIELDS);
	}

	/**
	 * Rejects an unknown dialog code with FLX001 and a dialog without flex fields enabled with
	 * FLX007, and otherwise returns the dialog.
	 */
	protected Dialogs validateDialog(String dialogCode) throws ABSWebServiceException
	{
		Dialogs dialog = null;
		try
		{
			dialog = pdDialogs.getDialogForCode(dialogCode);
			
			if (dialog == null)
				throw new ABSWebServiceException("FLX001");

			if (!dialog.isFlexFields())
				throw new ABSWebServiceException("FLX007");
			
		}
		catch (Exception ex)
		{
			// An unexpected exception is reported as ABS999; with levelLog 2 it is not logged.
			if ((levelLog != 2) && !(ex instanceof ABSWebServiceException))
			{
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
				throw new ABSWebServiceException("ABS999");
			}
			else{
				// FLX001 and FLX007, thrown inside the try block, arrive here and are rethrown as
				// they are.
				if (ex instanceof ABSWebServiceException)
					throw (ABSWebServiceException) ex;
			}
			throw new ABSWebServiceException("ABS999");

		}
		return dialog;
	}

	/**
	 * Looks up the template by code within the given dialog. Unlike validateDialog it adds no
	 * check of its own, so the caller receives whatever the lookup returns, null included.
	 */
	protected CharacteristicsTemplate validateCharacteristicTemplate(String characteristicTemplateCode, long dialogID) throws ABSWebServiceException
	{
		CharacteristicsTemplate characteristicsTemplate = null;
		try
		{
			characteristicsTemplate = pdCharacteristicsTemplate.getCharacteristicsTemplateForCodeAndDialog(characteristicTemplateCode, dialogID);
		}
		catch (Exception ex)
		{
			if ((levelLog != 2) && !(ex instanceof ABSWebServiceException))
			{
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
				throw new ABSWebServiceException("ABS999");
			}
			else
				if (ex instanceof ABSWebServiceException)
					throw (ABSWebServiceException) ex;
			throw new ABSWebServiceException("ABS999");
		}
		return characteristicsTemplate;
	}

	/**
	 * Resolves a characteristic by code within the dialog's ID and loads its info and details. The
	 * dialog must be non-null, because its ID is read first and a failure there becomes ABS999.
	 */
	protected Characteristic validateCharacteristicOfDialog(String characteristicCode, Dialogs dialog) throws ABSWebServiceException
	{
		Characteristic characteristic = null;
		try
		{
			long characteristicID = -1;
			try
			{
				characteristicID = HelperService.getIDByCode("CHARACTERISTIC", "CHARACTERISTIC_ID", "CODE", characteristicCode, "DIALOG_ID",
						Long.valueOf(dialog.getID()));
			}
			catch (ExhaustedResultSetException e)
			{
				// A code not found under this dialog is only logged. The ID of -1 then fails the
				// positive-ID test below, so loading is skipped and the method returns null
				// instead of raising an error.
				ExceptionHandlerServer.handleWithLogOnly(e, "");
				characteristicID = -1;
			}
			if (characteristicID>0){
				characteristic = new Characteristic(characteristicID);
				pdCharacteristic.loadInfo(characteristic);
				pdCharacteristic.loadCharacteristicDetails(characteristic, false);
			}
		}
		catch (Exception ex)
		{
			if ((levelLog != 2) && !(ex instanceof ABSWebServiceException))
			{
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
				throw new ABSWebServiceException("ABS999");
			}
			else if (ex instanceof ABSWebServiceException)
				throw (ABSWebServiceException) ex;
			throw new ABSWebServiceException("ABS999");

		}
		return characteristic;		
	}

}
