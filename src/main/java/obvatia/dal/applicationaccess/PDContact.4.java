package obvatia.dal.applicationaccess;

import obvatia.bl.DescriptionObject;
import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.ContactCategory;
import obvatia.bl.applicationaccess.ContactCause;
import obvatia.bl.applicationaccess.ContactResolution;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.DistrictPlant;
import obvatia.bl.plant.Employee;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDContact
extends PersistenceDelegate<Contact>
implements IPDContact
{
    // dynamicGetCollection
    @Override
    public List dynamicGetCollection(SelectionCriteria sc)
    throws ServerArchipelException
    {
        // get the connection
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        PreparedStatement stmtForRoute = null;
        ResultSet rs = null;
        ResultSet rsForRoute = null;
        ArrayList al = null;

        try
        {
            // which are the visible columns?
            boolean[] columns = getVisibleColumns(sc, 49);
            boolean[] extraColumns = getVisibleAdditionalColumns(sc);
            boolean[] orderedColumns = getOrdereredColumns(sc, 49);

            // build the FROM clause
            String sqlStatement = " FROM CONTACT ";

            // The stop, routecontrol and route joins are nested. Each inner join is added only
            // when something needs it, and the parenthesised groups must close in reverse order.
            // The opening strings and the "on" clauses below pair up one to one.
            if (isRouteJoinNeeded(columns, extraColumns, sc)
                || extraColumns[5] || extraColumns[4])
            {
                sqlStatement = sqlStatement + "  left outer join(stop stop ";

                if (isRouteJoinNeeded(columns, extraColumns, sc)
                    || extraColumns[5])
                {
                    sqlStatement = sqlStatement + "  join(routecontrol rc\n";

                    if (isRouteJoinNeeded(columns, extraColumns, sc))
                    {
                        sqlStatement = sqlStatement + "  join(route route ";

                        if (extraColumns[8]
                            || columns[23] || columns[24]
                            || isColumnUsedForSelectionCriteria(sc, "districtCode")
                            || isColumnUsedForSelectionCriteria(sc, "districtDescription"))
                        {
                            sqlStatement = sqlStatement + "  join district DISTRICT on route.district_id = DISTRICT.district_id ";
                        }

                        if (extraColumns[9]
                            || columns[25] || columns[26]
                            || isColumnUsedForSelectionCriteria(sc, "driverName")
                            || isColumnUsedForSelectionCriteria(sc, "driverNumber"))
                        {
                            sqlStatement = sqlStatement + "  left outer join employee e on route.driver_id = e.employee_id ";
                        }

                        if (extraColumns[10]
                            || columns[27] || columns[28]
                            || isColumnUsedForSelectionCriteria(sc, "routemanagerNumber")
                            || isColumnUsedForSelectionCriteria(sc, "routemanagerName"))
                        {
                            sqlStatement = sqlStatement + "  left outer join employee rm on rm.employee_id = route.routemanager_id ";
                        }

                        // The DAY_DESC join adds a "?" for the language id. It is bound later when
                        // columns[22] is set or "drivingDay" is a selection criterion.
                        if ((columns[22] ||
                             extraColumns[7] || isColumnUsedForSelectionCriteria(sc, "drivingDay")))
                        {
                            sqlStatement = sqlStatement + "  join(day ";
                            if (columns[22] || isColumnUsedForSelectionCriteria(sc, "drivingDay"))
                            {
                                sqlStatement = sqlStatement + "  join DAY_DESC on DAY.DAY_ID = DAY_DESC.DAY_ID " +
                                                              "               and DAY_DESC.language_id = ? ";
                            }

                            sqlStatement = sqlStatement + " ) on route.drivingday_id = DAY.DAY_ID ";
                        }

                        sqlStatement = sqlStatement + " ) on rc.route_id = route.route_id ";
                    }

                    sqlStatement = sqlStatement + " ) on stop.routecontrol_id = rc.routecontrol_id ";
                }

                sqlStatement = sqlStatement + ") on CONTACT.stop_id = stop.stop_id ";
            }

            // The follow-up user join is always present. The fixed select list reads
            // FOLLOWBY_EMPL.EMAIL and CONTACT.FOLLOWUPBYUSER_ID from it.
            sqlStatement = sqlStatement + " left outer join (SYSTEMUSER su " +
                                          " left outer join EMPLOYEE FOLLOWBY_EMPL on SU.EMPLOYEE_ID=FOLLOWBY_EMPL.EMPLOYEE_ID) " +
                                          "   on SU.SYSTEMUSER_ID=CONTACT.FOLLOWUPBYUSER_ID ";

            // This joins route stops that are still active, so other query parts can read the
            // current route of the contact's customer.
            sqlStatement = sqlStatement + " left outer join ROUTESTOP RS\r\n" +
                                          "    on (RS.CUSTOMER_ID = CONTACT.CUSTOMER_LINK_ID and RS.DATEINACTIVE > sysdate)\r\n" +
                                          "  left outer join ROUTE R\r\n" +
                                          "    on RS.ROUTE_ID = R.ROUTE_ID\r\n";

            // These tables are listed with a comma after the ANSI joins. Their join conditions are
            // added to the WHERE clause below under exactly the same tests. If the two get out of
            // sync, the result becomes a cross product.
            if (columns[7] || columns[8]
                || isColumnUsedForSelectionCriteria(sc, "code")
                || isColumnUsedForSelectionCriteria(sc, "category_description"))
            {
                sqlStatement = sqlStatement + ", CONTACTCATEGORY ";
            }

            if (isColumnUsedForSelectionCriteria(sc, "bu_code"))
            {
                sqlStatement = sqlStatement + ", BUSINESSUNIT ";
            }

            if (isColumnUsedForSelectionCriteria(sc, "name")
                || isColumnUsedForSelectionCriteria(sc, "customerNumber"))
            {
                sqlStatement = sqlStatement + ", CUSTOMER_LINK ";
            }

            if (isColumnUsedForSelectionCriteria(sc, "departmentNumber")
                || isColumnUsedForSelectionCriteria(sc, "description"))
            {
                sqlStatement = sqlStatement + ", DEPARTMENT_LINK ";
            }

            // build the WHERE clause
            StringBuffer sqlWhereDinamically = new StringBuffer("");
            SelectionCriteria.ConditionObject co;
            boolean calledFromContactMonitor = false;
            if (sc != null)
            {
                // FILTER_CONTACT_MONITOR is a control flag rather than a column. It is removed so
                // the ORM where builder never sees it. Each FILTER_* condition below is handled
                // the same way.
                co = sc.getConditionForField("FILTER_CONTACT_MONITOR");
                if (co != null)
                {
                    calledFromContactMonitor = ((Boolean)co.value).booleanValue();
                    sc.removeCondition(co);
                }
            }
            // Without an explicit business unit criterion, results are limited to the current
            // business unit. In the monitor case, they are limited to all business units of the
            // user's group. Each branch adds one "?", bound later in the same order.
            if (!isColumnUsedForSelectionCriteria(sc, "bu_code")
                && calledFromContactMonitor)
            {
                sqlWhereDinamically = sqlWhereDinamically.append(" AND CONTACT.BUSINESSUNIT_ID in (select B.BUSINESSUNIT_ID\r\n" +
                                                                 "  from BUSINESSUNITSPERUSERGROUP B\r\n" +
                                                                 "  join USERGROUP U\r\n" +
                                                                 "    on B.USERGROUP_ID = U.USERGROUP_ID\r\n" +
                                                                 " where U.USERGROUP_ID = ?)");
            }
            else if (!isColumnUsedForSelectionCriteria(sc, "bu_code"))
            {
                sqlWhereDinamically = sqlWhereDinamically.append(" AND CONTACT.BUSINESSUNIT_ID = ?");
            }
            if (isColumnUsedForSelectionCriteria(sc, "bu_code"))
            {
                sqlWhereDinamically = sqlWhereDinamically.append(" AND CONTACT.BUSINESSUNIT_ID = BUSINESSUNIT.BUSINESSUNIT_ID  ");
            }

            if (columns[7] || columns[8]
                || isColumnUsedForSelectionCriteria(sc, "code")
                || isColumnUsedForSelectionCriteria(sc, "category_description"))
            {
                sqlWhereDinamically = sqlWhereDinamically.append(" AND CONTACT.CONTACTCATEGORY_ID = CONTACTCATEGORY.CONTACTCATEGORY_ID ");
            }

            if (isColumnUsedForSelectionCriteria(sc, "name")
                || isColumnUsedForSelectionCriteria(sc, "customerNumber"))
            {
                sqlWhereDinamically = sqlWhereDinamically.append(" AND CONTACT.CUSTOMER_LINK_ID = CUSTOMER_LINK.CUSTOMER_LINK_ID ");
            }

            if (isColumnUsedForSelectionCriteria(sc, "departmentNumber")
                || isColumnUsedForSelectionCriteria(sc, "description"))
            {
                sqlWhereDinamically = sqlWhereDinamically.append(" AND CONTACT.DEPARTMENT_LINK_ID = DEPARTMENT_LINK.DEPARTMENT_LINK_ID ");
            }

            // finish building the WHERE clause
            sqlStatement += (sqlWhereDinamically.toString().isEmpty() ? "" : " WHERE 0 = 0 " + sqlWhereDinamically);


            // the extra filter conditions are read and then removed from the selection criteria
            long userID = -1;
            if (sc != null)
            {
                co = sc.getConditionForField("USERID_OR_CONDITION");

                if (co != null)
                {
                    // The value is read here and the condition removed, but the id is not used
                    // further in this method.
                    userID = (Long)co.value;
                    sc.removeCondition(co);
                }
            }

            long masterContactID = -1;
            if (sc != null)
            {
                co = sc.getConditionForField("MASTER_CONTACT");

                if (co != null)
                {
                    masterContactID = (Long)co.value;
                    sc.removeCondition(co);
                }
            }

            long depotId = -1;
            if (sc != null)
            {
            	co = sc.getConditionForField("FILTER_ON_DEPOT");
            	if (co != null)
            	{
            		// These values go through String.valueOf, so either a number or numeric text
            		// is accepted. Non-numeric text throws NumberFormatException, which is not
            		// caught here.
            		depotId = Long.parseLong(String.valueOf(co.value));
            		sc.removeCondition(co);
            	}
            }

            long routeNumber = -1;
            if (sc != null)
            {
            	co = sc.getConditionForField("FILTER_ON_ROUTE");
            	if (co != null)
            	{
            		routeNumber = Long.parseLong(String.valueOf(co.value));
            		sc.removeCondition(co);
            	}
            }

            long allRoutes = -1;
            if (sc != null)
            {
            	co = sc.getConditionForField("FILTER_ALL_ROUTES");
            	if (co != null)
            	{
            		allRoutes = Long.parseLong(String.valueOf(co.value));
            		sc.removeCondition(co);
            	}
            }

            long businessUnitId = -1;
            if (sc != null)
            {
            	co = sc.getConditionForField("FILTER_ON_BUSINESS_UNIT");
            	if (co != null)
            	{
            		businessUnitId = Long.parseLong(String.valueOf(co.value));
            		sc.removeCondition(co);
            	}
            }

            long customerId = -1;
            if (sc != null)
            {
            	co = sc.getConditionForField("FILTER_ON_CUSTOMER");
            	if (co != null)
            	{
            		customerId = Long.parseLong(String.valueOf(co.value));
            		sc.removeCondition(co);
            	}
            }

            int filterFollowUpMessage = -1;
            if (sc != null)
            {
            	co = sc.getConditionForField("FILTER_FOLLOW_UP_MESSAGE");
            	if (co != null)
            	{
            		filterFollowUpMessage = ((Integer)co.value).intValue();
            		sc.removeCondition(co);
            	}
            }

            int filterNotification = -1;
            if (sc != null)
            {
            	co = sc.getConditionForField("FILTER_NOTIFICATION");
            	if (co != null)
            	{
            		filterNotification = ((Integer)co.value).intValue();
            		sc.removeCondition(co);
            	}
            }

            // status filters
            int statusNew = -1;
            if (sc != null)
            {
            	co = sc.getConditionForField("FILTER_STATUS_NEW");
            	if (co != null)
            	{
            		statusNew = ((Integer)co.value).intValue();
            		sc.removeCondition(co);
            	}
            }

            int statusOverdue = -1;
            if (sc != null)
            {
            	co = sc.getConditionForField("FILTER_STATUS_OVERDUE");
            	if (co != null)
            	{
            		statusOverdue = ((Integer)co.value).intValue();
            		sc.removeCondition(co);
            	}
            }

            int statusInProgress = -1;
            if (sc != null)
            {
            	co = sc.getConditionForField("FILTER_STATUS_IN_PROGRESS");
            	if (co != null)
            	{
            		statusInProgress = ((Integer)co.value).intValue();
            		sc.removeCondition(co);
            	}
            }

            int statusCompleted = -1;
            if (sc != null)
            {
            	co = sc.getConditionForField("FILTER_STATUS_COMPLETED");
            	if (co != null)
            	{
            		statusCompleted = ((Integer)co.value).intValue();
            		sc.removeCondition(co);
            	}
            }

            int statusReviewd = -1;
            if (sc != null)
            {
            	co = sc.getConditionForField("FILTER_STATUS_REVIEW");
            	if (co != null)
            	{
            		statusReviewd = ((Integer)co.value).intValue();
            		sc.removeCondition(co);
            	}
            }

            int statusClosed = -1;
            if (sc != null)
            {
            	co = sc.getConditionForField("FILTER_STATUS_CLOSED");
            	if (co != null)
            	{
            		statusClosed = ((Integer)co.value).intValue();
            		sc.removeCondition(co);
            	}
            }

            int createdByMe = -1;
            if (sc != null)
            {
                co = sc.getConditionForField("FILTER_CREATED_BY_ME");

                if (co != null)
                {
                	createdByMe = ((Integer)co.value).intValue();
                    sc.removeCondition(co);
                }
            }


            //call the ORM to get a WHERE clause
            String sqlWhere = getSQLWhere(sc);
            // When the ORM yields no conditions, "0 = 0" keeps the following " AND ..." fragments
            // valid.
            if(sqlWhere == null)
            {
              sqlWhere = "0 = 0";
            }

            if (masterContactID != -1)
            {
               sqlWhere += " AND CONTACT.ORIGINALCONTACT_ID=" +masterContactID;
            }


            //Append Follow Up Message
            if(filterFollowUpMessage != -1)
            {
              sqlWhere += " AND CONTACT.FOLLOWUPDATE != TRUNC(?)";
            }
            //Append Notification
            if(filterNotification != -1)
            {
              sqlWhere += " AND CONTACT.FOLLOWUPDATE = TRUNC(?)";
            }

  			// A customer filter takes precedence over the business unit filter. The business unit
  			// filter matches customers whose default or invoice business unit is that unit.
  			if (customerId != -1)
  			{
  				sqlWhere += " AND CONTACT.CUSTOMER_LINK_ID = "+ customerId;
  			}
  			else
  			{
  				if (businessUnitId != -1)
  				{
  		  			sqlWhere += " AND CONTACT.CUSTOMER_LINK_ID in \r\n" +
  		  						"(select C.CUSTOMER_ID \r\n" +
  		  						"   from CUSTOMER C \r\n" +
  		  						"  where C.DEFAULTBUSINESSUNIT_ID = "+ businessUnitId +" \r\n" +
  		  						"     or C.DEFAULTINVOICEBUSINESSUNIT_ID = "+ businessUnitId +"\r\n" +
  		  						")";
  		  		}
  		  	}

            // Filter by Route, Depot in monitor
  		  	if(calledFromContactMonitor && (depotId != -1 || routeNumber != -1))
  		  	{
  		  		sqlWhere += " and CONTACT.CUSTOMER_LINK_ID in\r\n" + 
  		  					"       (select case\r\n" +
  		  					"                 when exists\r\n" +
  		  					"                  (select 1\r\n" +
  		  					"                         from ROUTESTOP RS\r\n" +
  		  					"                        where RS.ROUTE_ID = R.ROUTE_ID\r\n" +
  		  					"                          and RS.DATEINACTIVE >= TRUNC(sysdate)\r\n" +
  		  					"                          and RS.CUSTOMER_ID = CONTACT.CUSTOMER_LINK_ID) then\r\n" +
  		  					"                  CONTACT.CUSTOMER_LINK_ID\r\n" +
  		  					"                 when exists\r\n" +
  		  					"                  (select 1\r\n" +
  		  					"                         from ROUTECONTROL RC, STOP S\r\n" +
  		  					"                        where RC.ROUTE_ID = R.ROUTE_ID\r\n" +
  		  					"                          and S.ROUTECONTROL_ID = RC.ROUTECONTROL_ID\r\n" +
  		  					"                          and S.CUSTOMER_LINK_ID = CONTACT.CUSTOMER_LINK_ID\r\n" +
  		  					"                          and RC.DRIVINGDATE >= TRUNC(sysdate) - 28\r\n" +
  		  					"                          and S.STATUS not in (1, 2)) then\r\n" +
  		  					"                  CONTACT.CUSTOMER_LINK_ID\r\n" +
  		  					"                 else\r\n" +
  		  					"                  0\r\n" +
  		  					"               end case\r\n" + 
  		  					"          from ROUTE R\r\n" + 
  		  					"         where 0 = 0\r\n" + 
  		  					(depotId != -1 ?
  		  					"\t\t\t\t\t\tand R.DEPOT_ID = " +depotId+" \r\n" : "") +
  		  					(routeNumber!= -1 ? 
  		  					"           and R.ROUTENUMBER = " + routeNumber + " \r\n" : "") +
  		  					"           and R.PLANT_ID = "+ getSession().getCurrentBusinessUnit().getPlant().getID() +") \r\n";
  		  	}
            
    		// all routes
  			else if(calledFromContactMonitor && allRoutes != -1)
  			{
  				sqlWhere += "\r\n AND exists (select 1 from ROUTECONTROL RC, STOP S, ROUTE R, ROUTESTOP RS, BUSINESSUNIT BU \r\n" + 
  							" \t\t\t\t\t\twhere CONTACT.CUSTOMER_LINK_ID = S.CUSTOMER_LINK_ID\r\n" + 
  							"\t\t\t\t\t\t\tand RS.ROUTE_ID = R.ROUTE_ID\r\n" + 
  							"\t\t\t\t\t\t\tand S.ROUTECONTROL_ID = RC.ROUTECONTROL_ID\r\n" + 
  							"   \t\t\t\t\tand RC.ROUTE_ID = R.ROUTE_ID\r\n" + 
  							"   \t\t\t\t\tand R.PLANT_ID = BU.PLANT_ID\r\n" + 
  							"   \t\t\t\t\tand BU.BUSINESSUNIT_ID = "+ getSession().getCurrentBusinessUnit().getID() +"\r\n" + 
  							"   \t\t\t\t\tand RC.DRIVINGDATE >= TRUNC(sysdate) - 28)\r\n";
  			}
  			else if(!calledFromContactMonitor && (depotId != -1 || routeNumber != -1 || allRoutes != -1)) {
  				sqlWhere += " AND exists (select RC.PLANT_ID " +
  				" \t\t\t\t\t  from ROUTECONTROL RC, STOP S, ROUTE R " +
  				"\t\t\t\t\t\twhere S.ROUTECONTROL_ID = RC.ROUTECONTROL_ID  " +
  				" \t\t\t\t\tand R.ROUTE_ID = RC.ROUTE_ID " +
  				" \t\t\t\t\t \tand S.CUSTOMER_LINK_ID = CONTACT.CUSTOMER_LINK_ID" +
  				(depotId != -1 ?
  				" and R.DEPOT_ID = " + depotId
  				: "") +
  				(allRoutes != -1 || (routeNumber != -1 && depotId == -1) ? 
                " and RC.PLANT_ID = " + getSession().getCurrentBusinessUnit().getPlant().getID() 
          		: "") +
  				(routeNumber != -1 ?
  				" and R.ROUTENUMBER = " +routeNumber
  				: "") +
  				"   \t\t\t\t\tand RC.DRIVINGDATE >= TRUNC(sysdate) - 28)";
  			}
  		  	
            if(createdByMe != -1) {
				sqlWhere += " AND CONTACT.CREATEDBYUSER_ID =" + getSysUserID();
			}

            // Overdue is not part of allStatusesChecked. If the other five statuses are all set,
            // no status restriction is added at all.
            boolean allStatusesChecked = statusNew != -1 && statusInProgress != -1 && statusCompleted != -1 && statusReviewd != -1 && statusClosed != -1;
            boolean atLeastOneStatusIsChecked =  statusNew != -1 || statusOverdue != -1 || statusInProgress != -1 || statusCompleted != -1 || statusReviewd != -1 || statusClosed != -1;
            if(!allStatusesChecked && atLeastOneStatusIsChecked)
            {
				sqlWhere += " AND (";

				int addOr = 0;
            	if(statusNew != -1)
            	{
					sqlWhere += " CONTACT.STATUS="+statusNew;
					addOr++;
            	}
            	else
            	{
            		if(statusOverdue != -1)
                	{
            			int contactFollowUpTime = 0;
            			// Any failure to read the setting falls back to 0, which selects the
            			// date-only comparison.
            			try
            			{
            				contactFollowUpTime = AppServer.getIntSettingValue("CONTACTFOLLOWUPTIME");
            			}
            			catch(Exception e)
            			{
            				contactFollowUpTime = 0;
            			}
						// A positive CONTACTFOLLOWUPTIME compares against the bound current time
						// directly. Zero, or a failed lookup, compares against the truncated date
						// instead.
						sqlWhere += " (CONTACT.STATUS=1 AND CONTACT.FOLLOWUPDATE < "+(contactFollowUpTime > 0 ? "?)" : "TRUNC(?))");
						addOr++;
                	}
            	}
            	if(statusInProgress != -1)
            	{
            		sqlWhere += (addOr > 0 ? " OR " : "")+" CONTACT.STATUS="+statusInProgress;
					addOr++;
            	}
            	if(statusCompleted != -1)
            	{
            		sqlWhere += (addOr > 0 ? " OR " : "")+" CONTACT.STATUS="+statusCompleted;
					addOr++;
            	}
            	if(statusReviewd != -1)
            	{
            		sqlWhere += (addOr > 0 ? " OR " : "")+" CONTACT.STATUS="+statusReviewd;
					addOr++;
            	}
            	if(statusClosed != -1)
            	{
            		sqlWhere += (addOr > 0 ? " OR " : "")+" CONTACT.STATUS="+statusClosed;
					addOr++;
            	}

				sqlWhere += ")";
            }

            // When no fixed WHERE conditions were added, this opens the clause itself; otherwise
            // the clause was already opened above. Either way the ORM where text is joined with
            // AND, so the statement always ends with exactly one WHERE.
            sqlStatement = sqlStatement.concat((sqlWhereDinamically.toString().isEmpty() ? " WHERE 0 = 0 " : "") + " AND " + sqlWhere);

            // build the final SQL
            String sqlToExecute = persistenceDelegateHelper.prepareDynamicSql(
                                  sc,
                                  sqlStatement,
                                  "distinct CONTACT.CONTACT_ID, CONTACT.CREATEDBYUSER_ID, FOLLOWBY_EMPL.EMAIL, CONTACT.FOLLOWUPBYUSER_ID",
                                  "CONTACT.CONTACT_ID",
                                  this);

            stmt = con.prepareStatement(sqlToExecute);

            // need to bind CONTACTCATEGORY.LANGUAGE_ID
            int index = 1;
            // This binds the category description language placeholder in the generated select
            // list. It is skipped for count selects, because the select list is not generated
            // then.
            if (columns[8]  && !isCountSelect(sc))
            {
                stmt.setLong(index++, getSession().getCurrentLanguage().getID());
            }

                // cause and resolution descriptions
                if (columns[30]  && !isCountSelect(sc))
                {
                    stmt.setLong(index++, getSession().getCurrentLanguage().getID());
                }

                if (columns[32]  && !isCountSelect(sc))
                {
                    stmt.setLong(index++, getSession().getCurrentLanguage().getID());
                }

            // This binds the DAY_DESC.language_id placeholder in the join. That join is also added
            // when only "drivingDay" is a selection criterion, and the bind below covers that
            // case.
            if (columns[22])   // day description
            {
                stmt.setLong(index++, getSession().getCurrentLanguage().getID());
            }
            // These branches must stay in step with the ones that built sqlWhereDinamically. The
            // monitor case binds a user group id for the sub-select. The plain case binds the
            // current business unit. With "bu_code" in the criteria there is no placeholder here,
            // so nothing is bound.
            if (!isColumnUsedForSelectionCriteria(sc, "bu_code")
                && calledFromContactMonitor)
            {
                stmt.setLong(index++, getSession().getSysUserProfile().getUserGroup().getID());
            }
            else if (!isColumnUsedForSelectionCriteria(sc, "bu_code"))
            {
                stmt.setLong(index++, getSession().getCurrentBusinessUnit().getID());
            }
            // This is the second half of the DAY_DESC language bind. It applies when driving day
            // is filtered on without being a visible column.
            if (isColumnUsedForSelectionCriteria(sc, "drivingDay"))
            {
                stmt.setLong(index++, getSession().getCurrentLanguage().getID());
            }
            // bind the language id for the ordered category description column
            int orderedColumnIndex = index;
            // This dereferences sc directly, even though the earlier code allows sc to be null.
            long beginRow = sc.getBeginRow();
            for (Integer value :sc.getOrderedColumns())
            {
                if ( beginRow != 0 && (value  - 1 == 8 || ((value < 0) && ((value + 1 == -8)))) )
                stmt.setLong(orderedColumnIndex++ + sc.getNoConditions(), getSession().getCurrentLanguage().getID());
            }

            // do the ORM bindvariables ...
            if(sqlWhere != null)
            {
              // The ORM values start at the current index. Afterwards index is moved past them, so
              // the extra binds below land after the ORM placeholders.
              doBindVariables(index, stmt, sc);
            }
            int nrEntries_orm = sc.getNoConditions();

            index = index + nrEntries_orm;

            // bind extra descriptions if needed
            if(beginRow != 0)
            {
                if(orderedColumns[9])
                stmt.setLong(index++, getSession().getCurrentLanguage().getID());
                if(orderedColumns[31])
                stmt.setLong(index++, getSession().getCurrentLanguage().getID());
                if(orderedColumns[33])
                stmt.setLong(index++, getSession().getCurrentLanguage().getID());
            }
            // Both filters add exactly one TRUNC(?) placeholder each. Only one date is bound here,
            // so setting both filters leaves one placeholder unbound.
            if(filterFollowUpMessage != -1 || filterNotification != -1){
              stmt.setDate(index++, ABSDateUtils.getABSMaxDate());
            }

            // This binds the overdue placeholder built in the status block. It is bound only when
            // FILTER_STATUS_NEW is absent, which matches the condition that added the "?".
            if(statusNew == -1 && statusOverdue != -1)
            {
            	stmt.setDate(index++,  new java.sql.Date(System.currentTimeMillis()));
            }
            // bind the row load variables
            doBindRowLoadVariables(stmt, sc);

            rs = stmt.executeQuery();

            // just one row for a count select
            al = new ArrayList(rs.getFetchSize());
            // A count select returns one row with the number of matches. The list then holds a
            // single Long instead of Contact objects.
            if (isCountSelect(sc)) // only get the number of records
            {
                if (rs.next())
                {
                    al.add(Long.valueOf(rs.getLong(1)));
                }
            }
            else  // fill the arrayList
            {
                while (rs.next())
                {
                    // Result columns are read positionally. The first four always come from the
                    // fixed select list passed to prepareDynamicSql: id, created-by user,
                    // follow-up employee email, and follow-up user id. After those come the
                    // additional columns in extraColumns order, then the visible columns in
                    // columns order. That order has to match the column list the helper generates.
                    int idx = 1;
                    long id = rs.getLong(idx++);
                    Contact contact = new Contact(id);

                    contact.setCreatedByUser(new SysUserProfile(rs.getLong(idx++)));
                    // This is a placeholder CustomerLink, so customer number and name can be set
                    // even when the id column is not selected.
                    contact.setCustomerLink(new CustomerLink(-1L));
                    String email = rs.getString(idx++);
                    // A follow-up placeholder user carrying only the email is created when an
                    // email exists. If the follow-up user id is non-null, the next read replaces
                    // that placeholder with a profile that has the real id, and the email is
                    // dropped.
                    if (!rs.wasNull())
                    {
                        contact.setFollowUpByUser(new SysUserProfile(-1L));
                        contact.getFollowUpByUser().setEmployee(new Employee(-1L));
                        contact.getFollowUpByUser().getEmployee().setEmail(email);
                    }
                    id = rs.getLong(idx++);
                    if (!rs.wasNull())
                    {
                        contact.setFollowUpByUser(new SysUserProfile(id));
                    }

                    // fill the additional columns
                    if (extraColumns[0])
                    {
                        contact.setCustomerLink(new CustomerLink(rs.getLong(idx++)));
                    }

                    if (extraColumns[1])
                    {
                        contact.setContactCategory(new ContactCategory(rs.getLong(idx++)));
                    }

                    if (extraColumns[2])
                    {
                        id = rs.getLong(idx++);
                        if (!rs.wasNull())
                        {
                            contact.setDepartmentLink(new DepartmentLink(id));
                        }
                        else
                        {
                            contact.setDepartmentLink(null);
                        }
                    }

                    if (extraColumns[3])
                    {
                        contact.setBusinessUnit(new BusinessUnit(rs.getLong(idx++)));
                    }

                    if (extraColumns[4])
                    {
                        id = rs.getLong(idx++);
                        if (rs.wasNull())
                        {
                            contact.setStop(null);
                        }
                        else
                        {
                            contact.setStop(new Stop(id));
                        }
                    }

                    if (extraColumns[5])
                    {
                        id = rs.getLong(idx++);
                        // The column is always consumed to keep idx aligned. It is applied only
                        // when a stop exists, because a null stop id from the outer join leaves no
                        // object to attach it to.
                        if (contact.getStop() != null)
                        {
                            contact.getStop().setRouteControl(new RouteControl(id));
                        }
                    }

                    if (extraColumns[6])
                    {
                        id = rs.getLong(idx++);
                        if (contact.getStop() != null)
                        {
                            // This assumes extraColumns[5] was also requested, so the RouteControl
                            // exists. Otherwise getRouteControl() would return whatever the Stop
                            // constructor leaves there.
                            contact.getStop().getRouteControl().setRoute(new Route(id));
                        }
                    }

                    if (extraColumns[7])
                    {
                        id = rs.getLong(idx++);
                        if (contact.getStop() != null)
                        {
                            contact.getStop().getRouteControl().getRoute().setDrivingDay(new Day(id));
                        }
                    }

                    if (extraColumns[8])
                    {
                        id = rs.getLong(idx++);
                        if (contact.getStop() != null)
                        {
                            contact.getStop().getRouteControl().getRoute().setDistrictPlant(new DistrictPlant(id));
                        }
                    }

                    if (extraColumns[9])
                    {
                        id = rs.getLong(idx++);
                        if (contact.getStop() != null)
                        {
                            contact.getStop().getRouteControl().getRoute().setDriver(new Employee(id));
                        }
                    }

                    if (extraColumns[10])
                    {
                        id = rs.getLong(idx++);
                        if (contact.getStop() != null)
                        {
                            contact.getStop().getRouteControl().getRoute().setRouteManager(new Employee(id));
                        }
                    }

                    if (extraColumns[11])
                    {
                        id = rs.getLong(idx++);
                        if (rs.wasNull())
                        {
                            contact.setContactPerson(null);
                        }
                        else
                        {
                            contact.setContactPerson(new ContactPerson(id));
                        }
                    }

                    if (extraColumns[12])
                    {
                        String active = rs.getString(idx++);
                        if (contact.getContactPerson() != null)
                        {
                            contact.getContactPerson().setActive("Y".equalsIgnoreCase(active));
                        }
                    }

                    if (extraColumns[13])
                    {
                        String contactPersonEmail = rs.getString(idx++);
                        if (contact.getContactPerson() != null)
                        {
                            contact.getContactPerson().setEMail(contactPersonEmail);
                        }
                    }

                    if (extraColumns[14])
                    {
                        contact.setCreatedByUser(new SysUserProfile(rs.getLong(idx++)));
                    }

                    if (extraColumns[15])
                    {
                        long iduser = rs.getLong(idx++);
                        if (rs.wasNull())
                        {
                            contact.setFollowUpByUser(null);
                        }
                        else
                        {
                            contact.setFollowUpByUser(new SysUserProfile(iduser));
                        }
                    }
                    if (extraColumns[16])
                    {
                        long iduser = rs.getLong(idx++);
                        if (rs.wasNull())
                        {
                            contact.setReviewedByUser(null);
                        }
                        else
                        {
                            contact.setReviewedByUser(new SysUserProfile(iduser));
                        }
                    }
                    if (extraColumns[17])
                    {
                        long iduser = rs.getLong(idx++);
                        if (rs.wasNull())
                        {
                            contact.setCompletedByUser(null);
                        }
                        else
                        {
                            contact.setCompletedByUser(new SysUserProfile(iduser));
                        }
                    }
                    if (extraColumns[18])
                    {
                        long iduser = rs.getLong(idx++);
                        if (rs.wasNull())
                        {
                            contact.setInProgressByUser(null);
                        }
                        else
                        {
                            contact.setInProgressByUser(new SysUserProfile(iduser));
                        }
                    }
                    if (extraColumns[19])
                    {
                        long iduser = rs.getLong(idx++);
                        if (rs.wasNull())
                        {
                            contact.setClosedByUser(null);
                        }
                        else
                        {
                            contact.setClosedByUser(new SysUserProfile(iduser));
                        }
                    }
                    // fill the normal columns
                    if (columns[0])
                    {
                        contact.setNewDate(rs.getTimestamp(idx++));
                    }

                    if (columns[1])
                    {
                        contact.setCallNumber(rs.getLong(idx++));
                    }

                    if (columns[2])
                    {
                        contact.setStatus(rs.getInt(idx++));
                    }

                    if (columns[3])
                    {
                        contact.getCustomerLink().setCustomerNumber(rs.getLong(idx++));
                    }

                    if (columns[4])
                    {
                        contact.getCustomerLink().setName(rs.getString(idx++));
                    }

                    if (columns[5])
                    {
                        contact.setContactPersonName(rs.getString(idx++));
                        if (contact.getContactPerson() != null)
                        {
                            contact.getContactPerson().setName(contact.getContactPersonName());
                        }
                    }

                    if (columns[6])
                    {
                        contact.setCreatedByUserName(rs.getString(idx++));
                    }

                    if (columns[7])
                    {
                        contact.getContactCategory().setCode(rs.getString(idx++));
                    }

                    if (columns[8])
                    {
                        DescriptionObject descObj = new DescriptionObject();
                        descObj.setLanguage(getSession().getCurrentLanguage());
                        descObj.setDescription(rs.getString(idx++));
                        contact.getContactCategory().addDescription(descObj);
                    }

                    if (columns[9])
                    {
                        contact.setFollowUpDate(rs.getTimestamp(idx++));
                    }

                    if (columns[10])
                    {
                        contact.setInProgressDate(rs.getTimestamp(idx++));
                    }

                    if (columns[11])
                    {
                        contact.setCloseDate(rs.getTimestamp(idx++));
                    }

                    if (columns[12])
                    {
                        contact.setFollowUpByUserName(rs.getString(idx++));
                    }

                    // When no department link is present, the column is skipped by advancing idx,
                    // so every later read stays aligned.
                    if (columns[13])
                    {
                        if (contact.getDepartmentLink() != null)
                        {
                            contact.getDepartmentLink().setDepartmentNumber(rs.getLong(idx++));
                        }
                        else
                        {
                            idx++;
                        }
                    }

                    if (columns[14])
                    {
                        if (contact.getDepartmentLink() != null)
                        {
                            contact.getDepartmentLink().setDescription(rs.getString(idx++));
                        }
                        else
                        {
                            idx++;
                        }
                    }

                    if (columns[15])
                    {
                        contact.getBusinessUnit().setCode(rs.getString(idx++));
                    }

                    if (columns[16])
                    {
                        contact.setSystemUserID(rs.getLong(idx++));
                    }

                    if (columns[17])
                    {
                        contact.setTimestamp(rs.getTimestamp(idx++));
                    }

                    if (columns[18])
                    {
                        contact.setShowOnRouteAssistant("Y".equalsIgnoreCase(rs.getString(idx++)));
                    }

                    if (columns[19])
                    {
                        contact.setPriority(rs.getInt(idx++));
                    }

                    // Route columns are skipped positionally when the contact has no stop. They
                    // are read only when a stop exists, and that relies on the route chain objects
                    // having been created from the extra columns.
                    if (columns[20])
                    {
                        if (contact.getStop() != null)
                        {
                            contact.getStop().getRouteControl().getRoute().setRouteNumber(rs.getInt(idx++));
                        }
                        else
                        {
                            idx++;
                        }
                    }

                    if (columns[21])
                    {
                        if (contact.getStop() != null)
                        {
                            contact.getStop().getRouteControl().getRoute().setDescription(rs.getString(idx++));
                        }
                        else
                        {
                            idx++;
                        }
                    }

                    if (columns[22])
                    {
                        if (contact.getStop() != null)
                        {
                            DescriptionObject descObj = new DescriptionObject();
                            descObj.setLanguage(getSession().getCurrentLanguage());
                            descObj.setDescription(rs.getString(idx++));
                            contact.getStop().getRouteControl().getRoute().getDrivingDay().addDescription(descObj);
                        }
                        else
                        {
                            idx++;
                        }
                    }

                    if (columns[23])
                    {
                        if (contact.getStop() != null)
                        {
                            contact.getStop().getRouteControl().getRoute().getDistrictPlant().setCode(rs.getString(idx++));
                        }
                        else
                        {
                            idx++;
                        }
                    }

                    if (columns[24])
                    {
                        if (contact.getStop() != null)
                        {
                            contact.getStop().getRouteControl().getRoute().getDistrictPlant().setDescription(rs.getString(idx++));
                        }
                        else
                        {
                            idx++;
                        }
                    }

                    if (columns[25])
                    {
                        if (contact.getStop() != null)
                        {
                            contact.getStop().getRouteControl().getRoute().getDriver().setEmployeeNumber(rs.getLong(idx++));
                        }
                        else
                        {
                            idx++;
                        }
                    }

                    if (columns[26])
                    {
                        if (contact.getStop() != null)
                        {
                            contact.getStop().getRouteControl().getRoute().getDriver().setName(rs.getString(idx++));
                        }
                        else
                        {
                            idx++;
                        }
                    }

                    if (columns[27])
                    {
                        if (contact.getStop() != null)
                        {
                            contact.getStop().getRouteControl().getRoute().getRouteManager().setEmployeeNumber(rs.getLong(idx++));
                        }
                        else
                        {
                            idx++;
                        }
                    }

                    if (columns[28])
                    {
                        if (contact.getStop() != null)
                        {
                            contact.getStop().getRouteControl().getRoute().getRouteManager().setName(rs.getString(idx++));
                        }
                        else
                        {
                            idx++;
                        }
                    }

                    // cause and resolution
                      contact.setContactCause(new ContactCause(-1L));
                      contact.setContactResolution(new ContactResolution(-1L));

                      if (columns[29])
                      {
                          contact.getContactCause().setCode(rs.getString(idx++));
                      }
                      if (columns[30])
                      {
                          DescriptionObject descObj = new DescriptionObject();
                          descObj.setLanguage(getSession().getCurrentLanguage());
                          descObj.setDescription(rs.getString(idx++));
                          contact.getContactCause().addDescription(descObj);
                      }
                      if (columns[31])
                      {
                          contact.getContactResolution().setCode(rs.getString(idx++));
                      }
                      if (columns[32])
                      {
                          DescriptionObject descObj = new DescriptionObject();
                          descObj.setLanguage(getSession().getCurrentLanguage());
                          descObj.setDescription(rs.getString(idx++));
                          contact.getContactResolution().addDescription(descObj);
                      }

                      if(columns[33])
                      {
                    	  contact.getCreatedByUser().setFullName(rs.getString(idx++));
                      }

                      if(columns[34])
                      {
                    	  String name = rs.getString(idx++);
                    	  if(contact.getFollowUpByUser() != null)
                    	  {
                    		  contact.getFollowUpByUser().setFullName(name);
                    	  }
                      }

                      if(columns[35])
                      {
                    	  contact.setReviewedByUserName(rs.getString(idx++));
                      }

                      if(columns[36])
                      {
                    	  contact.setReviewedDate(rs.getTimestamp(idx++));
                      }

                      if(columns[37])
                      {
                    	  String name = rs.getString(idx++);
                    	  if(contact.getReviewedByUser() != null)
                    	  {
                    		  contact.getReviewedByUser().setFullName(name);
                    	  }
                      }

                      if(columns[38])
                      {
                    	  contact.setCompletedByUserName(rs.getString(idx++));
                      }

                      if(columns[39])
                      {
                    	  contact.setCompletedDate(rs.getTimestamp(idx++));
                      }

                      if(columns[40])
                      {
                    	  String name = rs.getString(idx++);
                    	  if(contact.getCompletedByUser() != null)
                    	  {
                    		  contact.getCompletedByUser().setFullName(name);
                    	  }
                      }

                      if(columns[41])
                      {
                    	  contact.setInProgressByUserName(rs.getString(idx++));
                      }

                      if(columns[42])
                      {
                    	  String name = rs.getString(idx++);
                    	  if(contact.getInProgressByUser() != null)
                    	  {
                    		  contact.getInProgressByUser().setFullName(name);
                    	  }
                      }
                      if(columns[43])
                      {
                    	  contact.setClosedByUserName(rs.getString(idx++));
                      }

                      if(columns[44])
                      {
                    	  String name = rs.getString(idx++);
                    	  if(contact.getClosedByUser() != null)
                    	  {
                    		  contact.getClosedByUser().setFullName(name);
                    	  }
                      }

                      if(columns[45])
                      {
                    	  contact.setBlockDepartureOnStop(rs.getInt(idx++));
                      }

                      if(columns[46])
                      {
                    	  contact.setCheckBeforeRouteStart(rs.getInt(idx++));
                      }

                      if (columns[47])
                      {
                    	  contact.setFollowUpByRoute("Y".equals(rs.getString(idx++)));
                      }
                      
                      if (columns[48])
                      {
                    	  contact.setRouteStopCode(rs.getString(idx++));
                      }

                    al.add(contact);
                }
            }
        }
        catch (SQLException sqle)
        {
            // On an SQL error the handler is called. If it returns, al may still be null and is
            // returned as null.
            ExceptionHandlerServer.handle(sqle);
        }
        finally
        {
            try
            {
                DbUtils.close(rs, stmt);
                if (rsForRoute != null)
                    rsForRoute.close();
                if (stmtForRoute != null)
                    stmtForRoute.close();
            }
            catch (Exception e)
            {
                ExceptionHandlerServer.handle(e);
            }
        }

        return al;
    } // dynamicGetCollection

} // PDContact
