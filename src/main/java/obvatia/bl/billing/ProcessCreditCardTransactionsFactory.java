/*
 * Picks the credit card processing implementation from the integer CREDITCARDGATEWAY setting and
 * returns it as a container bean.
 */
package obvatia.bl.billing;

import obvatia.bl.Main;
import obvatia.bl.ProcessCreditCardTransactionsInterface;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ServerArchipelException;

public class ProcessCreditCardTransactionsFactory {
    public static ProcessCreditCardTransactionsInterface getProcessCreditCardTransaction() {
        int type = 0;
        try {
            type = AppServer.getIntSettingValue("CREDITCARDGATEWAY");
        } catch (ServerArchipelException e) {
            // If the setting cannot be read, the same implementation as for 0 is chosen.
            type = 0;
        }
        // 1, 2 and 3 select their own classes; 0 and any other value give the Orbital class, so a
        // setting of 7 falls through to default.
        switch (type) {
            case 0: {
                final ProcessCreditCardTransactionOrbital ppm = Main.getBean(ProcessCreditCardTransactionOrbital.class);
                return ppm;
            }

            case 1: {
                final ProcessCreditCardTransactionUSAEPay ppm = Main.getBean(ProcessCreditCardTransactionUSAEPay.class);
                return ppm;
            }
            case 2: {
                final ProcessCreditCardTransactionFreedomPay ppm = Main.getBean(ProcessCreditCardTransactionFreedomPay.class);
                return ppm;
            }
            case 3: {
                final ProcessCreditCardTransactionCardConnect ppm = Main.getBean(ProcessCreditCardTransactionCardConnect.class);
                return ppm;
            }
            default: {
                final ProcessCreditCardTransactionOrbital ppm = Main.getBean(ProcessCreditCardTransactionOrbital.class);
                return ppm;
            }
        }
    }
}
