/*
 * Starts the server as a standalone process and gives other code static access to Spring beans.
 * main loads the server properties, sets JVM-wide system properties, marks ServerMgr as
 * standalone, hands it the command-line arguments and then runs it. Any failure is logged, with a
 * hint where one can be given, and the JVM exits. getBean looks beans up in the static
 * applicationContext, which has to be assigned before the first call.
 */
package obvatia.bl;

import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ServerPropertiesImpl;

import java.beans.Introspector;
import java.util.Date;
import java.util.MissingResourceException;

import org.springframework.beans.factory.NoUniqueBeanDefinitionException;
import org.springframework.context.ApplicationContext;

public class Main {

    /**
     * Both getBean methods read this field, so it must be set before they run, or they fail with a
     * NullPointerException.
     */
    public static ApplicationContext applicationContext;

    public static void initialize() {
        ServerPropertiesImpl.getInstance();
    }

    public static void main(String[] args) {
        try {
            String message = "ABSSolute server started at " + new Date().toString();
            System.out.println(message);
            Main.initialize();
            // These are set after the properties load but before ServerMgr starts.
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            System.setProperty("java.rmi.server.useLocalHostname", "true");
            System.setProperty("oracle.jdbc.DateZeroTime", "true");
            // The standalone flag and the arguments are applied before mainFunction runs.
            ServerMgr.standalone = true;
            ServerMgr.setValuesFromArguments(args);

            ServerMgr.mainFunction(null);

        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error initializing server");

            // Every failure path exits with status 0.
            System.exit(0);
        } catch (ExceptionInInitializerError eie) {
            // A missing resource bundle during static initialization is logged with a hint about
            // the resources jar.
            if (eie.getCause() instanceof MissingResourceException) {
                ExceptionHandlerServer.addToLogOnly(
                        "Error initializing server:" + eie.getCause().getMessage() + "\n" + "Check if resources.jar is included in classpath.",
                        ExceptionHandlerServer.LOG_ERROR);
            } else {
                ExceptionHandlerServer.addToLogOnly(
                        "Error initializing server:" + eie + " " + eie.getCause(),
                        ExceptionHandlerServer.LOG_ERROR);
            }
            System.exit(0);
        } catch (NoClassDefFoundError ncdf) {
            ExceptionHandlerServer.addToLogOnly(
                    "Error initializing server:" + ncdf + " " + ncdf.getMessage(),
                    ExceptionHandlerServer.LOG_ERROR);

            // The path in the missing class's message selects an extra hint; if it matches more
            // than one check, several hints are logged.
            if (ncdf.getMessage() != null && ncdf.getMessage().indexOf("obvatia/reportserver") >= 0) {
                ExceptionHandlerServer.addToLogOnly("Error initializing server: reportserver.jar not found!",
                        ExceptionHandlerServer.LOG_ERROR);
            }

            if (ncdf.getMessage() != null && ncdf.getMessage().indexOf("obvatia/mail") >= 0) {
                ExceptionHandlerServer.addToLogOnly("Error initializing server: ABSMailAPI.jar not found!",
                        ExceptionHandlerServer.LOG_ERROR);
            }

            if (ncdf.getMessage() != null && ncdf.getMessage().indexOf("obvatia/fax") >= 0) {
                ExceptionHandlerServer.addToLogOnly("Error initializing server: ABSFaxAPI.jar not found!",
                        ExceptionHandlerServer.LOG_ERROR);
            }

            System.exit(0);
        } catch (Throwable thr) {
            ExceptionHandlerServer.addToLogOnly(
                    "Error initializing server:" + thr + " " + thr.getMessage(),
                    ExceptionHandlerServer.LOG_ERROR);
            System.exit(0);
        }
    }

    public static <T> T getBean(Class<T> clazz) {
        try {
            return applicationContext.getBean(clazz);
        } catch (NoUniqueBeanDefinitionException nubde) {
            try {
                // When more than one bean matches the type, this falls back to the bean named
                // after the class. Introspector.decapitalize turns HelperMgr into "helperMgr" but
                // leaves IPDAbsLog unchanged, because its first two letters are upper case.
                return applicationContext.getBean(Introspector.decapitalize(clazz.getSimpleName()), clazz);
            } catch (RuntimeException e) {
                // A failure in the fallback is printed and rethrown to the caller.
                e.printStackTrace();
                throw e;
            }
        }

    }
    
    public static <T> T getBean(Class<T> clazz, Object... arg) {
        try {
            return applicationContext.getBean(clazz, arg);
        } catch (NoUniqueBeanDefinitionException e) {
            // Same by-name fallback, passing arg to the bean factory; the result is cast to T
            // without a check, and a fallback failure is not printed.
            return (T) applicationContext.getBean(Introspector.decapitalize(clazz.getSimpleName()), arg);
        }
    }
}
