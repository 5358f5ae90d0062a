/*
 * Answers a web-service request for the days in a year on which a customer can be served. The
 * request's codes are resolved in a fixed order: customer, department, consumption point, product,
 * size, finishing method, then language. Each lookup is scoped by IDs found earlier, and each
 * failure is turned into an ABSWebServiceException code. The finishing-method product list entry
 * and the consumption point then select a standard delivery line. The visit scheme calculated from
 * it, plus past visited days if asked for, is converted to XML. The finally block passes the
 * outcome to setWebServiceLogAndMessageResponse on every path.
 */
package obvatia.bl.webservice.blweb;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.webservice.process.ProcessCustomerServiceDays;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDNonBusinessDay;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.customerservicedaysrequest.CustomerServiceDaysRequest;
import obvatia.webservice.generated.xmlbindings.customerservicedaysrequest.CustomerServiceDaysType;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes Spring create a new instance each time the bean is requested.
 */
@Service
@Scope(value = "prototype")
public class InterfaceBOSCustomerServiceDays extends InterfaceBOSGenericWebSrv {
  protected IPDNonBusinessDay pdNonBusinessDay;

  /**
   * This service provides information about possible service (delivery) days of the customer
   * during the year. The supply is based on the standard supply scheme or visit scheme which is
   * defined in ABS.
   */
  @AbsTransactional(doCommit = true)
  public String processCustomerServiceDays(final CustomerServiceDaysRequest request,
      final ABSServiceHeader header) throws ServerArchipelException {
    // These empty strings and the OK set at the start of the try are what the finally block
    // reports when no error occurs.
    String codeError = "", returnCode = "", codeAdittion = "";
    String response = "";
    // currentDate gives the default year and is the reference date for matching standard delivery
    // lines.
    Date currentDate = new Date(System.currentTimeMillis());
    int year = ABSDateUtils.getYearNumber(currentDate);

    // The session language is the default; a language code in the request replaces it.
    long languageID = session.getCurrentLanguage().getID();

    try {
      returnCode = "OK";
      // mode check
      if (!isRetrieveMode(header, -1L)) {
        throw new ABSWebServiceException("ABS006");
      }
      CustomerServiceDaysType csd = request.getCustomerServiceDays();
      // A request without a CustomerServiceDays element returns an empty response, still passing
      // through the finally block with return code OK.
      if (csd == null) {
        return response;
      }
      // check customer
      Customer customer = null;
      long custID = -1;
      // An ExhaustedResultSetException from the lookup means the code was not found (CUS001). Any
      // other exception before customer is assigned is only logged, and the null check below maps
      // it to CUS001 too.
      try {
        custID =
            HelperService.getIDByCode("CUSTOMER", "CUSTOMERNUMBER", "CUSTOMER_ID", csd.getCustomerNumber());
        customer = new Customer(custID);
        pdCustomer.load(customer);
      } catch (ExhaustedResultSetException sae) {
        throw new ABSWebServiceException("CUS001");
      } catch (Exception ex) {
        ExceptionHandlerServer.handleWithLogOnly(ex, "");
      }
      if (customer == null) {
        throw new ABSWebServiceException("CUS001");
      }

      // check department
      Department dep = null;
      try {
        // The department is looked up under the customer's ID, so a department number that belongs
        // to another customer is not found.
        long depID =
            HelperService.getIDByCode("DEPARTMENT", "DEPARTMENT_ID", "CUSTOMER_ID", customer
                .getID(), "DEPARTMENTNUMBER", csd.getDepartmentNumber());
        dep = new Department(depID);
      } catch (ExhaustedResultSetException sae) {
        throw new ABSWebServiceException("CUS003");
      } catch (Exception ex) {
        ExceptionHandlerServer.handleWithLogOnly(ex, "");
      }
      if (dep == null) {
        throw new ABSWebServiceException("CUS003");
      }

      // check consumption point
      DistributionPoint dp = null;
      try {
        // The consumption point is looked up under the department ID found above, so the three
        // checks must run in this order.
        long dpID =
            HelperService.getIDByCode("DISTRIBUTIONPOINT", "DISTRIBUTIONPOINT_ID",
                "DISTRIBUTIONPOINTNUMBER", csd.getConsumptionPointNumber(), "DEPARTMENT_ID", dep
                    .getID());
        dp = new DistributionPoint(dpID);
      } catch (ExhaustedResultSetException sae) {
        throw new ABSWebServiceException("CUS004");
      } catch (Exception ex) {
        ExceptionHandlerServer.handleWithLogOnly(ex, "");
      }
      if (dp == null) {
        throw new ABSWebServiceException("CUS004");
      }
      // check year
      if (csd.isSetYearNumber()) {
        // YearNumber is optional; without it the year of currentDate is kept.
        year = csd.getYearNumber().intValue();
      }

      // check product
      Product product = null;
      try {
        long productID =
            HelperService.getIDByCode("PRODUCT", "CODE", "PRODUCT_ID", csd.getProductCode());
        product = new Product(productID);
        pdProduct.loadInfo(product);
      } catch (ExhaustedResultSetException sae) {
        throw new ABSWebServiceException("PRD001");
      } catch (Exception ex) {
        ExceptionHandlerServer.handleWithLogOnly(ex, "");
      }

      if (product == null) {
        throw new ABSWebServiceException("PRD001");
      }

      // only merchandise types up to 3 are supported
      if (product.getTypeOfMerchandise() > 3) {
        throw new ABSWebServiceException("PRD102");
      }
      // The product must appear in the customer's product list at all; otherwise PLC001.
      ProductListPerCustomer anyPlpc =
          pdProductListPerCustomer.getProductListPerCustomer(null, custID, product.getID());
      if (anyPlpc == null) {
        throw new ABSWebServiceException("PLC001");
      }

      // check size
      SizeDefinition sizeDefinition = null;
      ProductListPerCustomer plpcSize = null;
      try {
        long sizeDefinitionID =
            HelperService.getIDByCode("SIZEDEFINITION", "CODE", "SIZEDEFINITION_ID", csd
                .getSizeCode());
        sizeDefinition = new SizeDefinition(sizeDefinitionID);
        pdSizeDefinition.loadInfo(sizeDefinition);
        // This is the same product-list lookup narrowed to the requested size ID. Its null result
        // is only checked after the product-size check, so PRD002 takes precedence over PLC002.
        plpcSize =
            pdProductListPerCustomer.getProductListPerCustomer(null, customer.getID(), product
                .getID(), sizeDefinitionID, -1L, -1, false, true);
      } catch (ExhaustedResultSetException sae) {
        throw new ABSWebServiceException("PRD002");
      } catch (Exception ex) {
        ExceptionHandlerServer.handleWithLogOnly(ex, "");
      }
      if (sizeDefinition == null) {
        throw new ABSWebServiceException("PRD002");
      }
      // The size must also exist for this product in the product size table.
      if (!pdProductSize.existsProductSize(product.getID(), sizeDefinition.getID())) {
        throw new ABSWebServiceException("PRD002", null,
            " SizeDefinition does not exists in ProductSize table for product  "
                + csd.getProductCode());
      }

      if (plpcSize == null) {
        throw new ABSWebServiceException("PLC002");
      }

      // check finishing method
      FinishingMethod finishingMethod = null;
      ProductListPerCustomer plpcFinMeth = null;
      try {
        long finishingMethodID =
            HelperService.getIDByCode("FINISHINGMETHOD", "CODE", "FINISHINGMETHOD_ID", csd
                .getFinishingMethodCode());
        finishingMethod = new FinishingMethod(finishingMethodID);
        pdFinishingMethod.loadInfo(finishingMethod);
        // This narrows the lookup further by finishing method. The ID of this entry later selects
        // the standard delivery lines.
        plpcFinMeth =
            pdProductListPerCustomer.getProductListPerCustomer(null, customer.getID(), product
                .getID(), sizeDefinition.getID(), finishingMethodID, -1, false, true);
      } catch (ExhaustedResultSetException sae) {
        throw new ABSWebServiceException("PRD003");
      } catch (Exception ex) {
        ExceptionHandlerServer.handleWithLogOnly(ex, "");
      }
      if (finishingMethod == null) {
        throw new ABSWebServiceException("PRD003");
      }
      if (plpcFinMeth == null) {
        throw new ABSWebServiceException("PLC003");
      }


      // ShowPlannedForPast must be exactly "Y" or "N"; a null value fails both tests and gives
      // ABS005.
      if (!"Y".equals(csd.getShowPlannedForPast()) && !"N".equals(csd.getShowPlannedForPast())) {
        throw new ABSWebServiceException("ABS005", "",
            "ShowPlannedForPast allows only Y/N value. ");
      }
      boolean showPlannedForPast = "Y".equals(csd.getShowPlannedForPast());

      if (csd.isSetLanguageCode() && csd.getLanguageCode() != null) {
        try {
          languageID =
              HelperService
                  .getIDByCode("LANGUAGES", "CODE", "LANGUAGE_ID", csd.getLanguageCode());
        } catch (ExhaustedResultSetException sae) {
          throw new ABSWebServiceException("CUS019");
        } catch (Exception ex) {
          ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
      }

      // This guards against a -1 ID, whether it came from the session or from the request.
      if (languageID == -1) {
        throw new ABSWebServiceException("CUS019");
      }


      Map<Integer, List<Integer>> hm = null;
      DeliverySchemeProcedures dsp = Main.getBean(DeliverySchemeProcedures.class);
      // Lines are matched on the finishing-method product-list entry, the consumption point and
      // currentDate.
      ArrayList<StandardDeliveryLine> sdlList =
          pdStandardDeliveryLine.getMatchingSDL(plpcFinMeth.getID(), -999L, dp.getID(),
              currentDate, true);
      StandardDeliveryLine sdl = null;
      hm = new HashMap<Integer, List<Integer>>();
      if (sdlList != null && !sdlList.isEmpty()) {
        sdl = sdlList.get(0);
      }

      // When matching lines exist, the first one drives the visit scheme, after fillAllAmounts
      // runs on the list with its ID. Otherwise the scheme is calculated from the customer,
      // department and consumption point.
      if (sdl != null) {
        pdStandardDeliveryLine.fillAllAmounts(sdlList, sdl.getID());
        hm = dsp.calculateVisitScheme(custID, dep.getID(), year, sdl, languageID);
      } else {
        hm =
            dsp.calculateVisitScheme(year, customer, dep.getID(), dp.getID(),
                true, true);
      }

      // This map stays empty unless past days were requested, so the converter always receives a
      // non-null map.
      Map<Long, Long> hmPlannedForPast = new HashMap<Long, Long>();
      if (showPlannedForPast) {
        hmPlannedForPast =
            pdPackingNote.getVisitedDays(dp.getID(), product.getID(), sizeDefinition.getID(),
                finishingMethod.getID());
      }

      // The response is only assigned here, as the last step, so any error leaves it as an empty
      // string.
      response = ProcessCustomerServiceDays.convertResponseToXML(hm, year, hmPlannedForPast);
    } catch (ABSWebServiceException webEx) {
      // The exception message carries the error code, such as "CUS001"; the additional message
      // gives the detail.
      codeError = webEx.getMessage();
      codeAdittion = webEx.getAditionalErrorMessage();
      returnCode = "ERROR";
      // The method is transactional with commit, so the rollback undoes any work done before the
      // failure.
      Transaction.rollback();
    } catch (Exception e) {
      // Any unexpected exception is reported with the generic code "Error", and its message goes
      // in the additional text.
      codeError = "Error";
      codeAdittion = " Error in processing " + e.getMessage();
      returnCode = "ERROR";
      ExceptionHandlerServer.handleWithLogOnly(e, "Error !error : " + e.getMessage());
      Transaction.rollback();
    } finally {
      // The logging call has its own catch, so a failure there cannot replace the response or the
      // original error.
      try {
        setWebServiceLogAndMessageResponse(header, codeError, codeAdittion, returnCode, null);
      } catch (Exception e) {
        ExceptionHandlerServer.handleWithLogOnly(e, "");
      }
    }
    return response;
  }

}
