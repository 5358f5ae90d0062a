package obvatia.dal.applicationaccess;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.ContactCategory;
import obvatia.bl.applicationaccess.ContactCause;
import obvatia.bl.applicationaccess.ContactFollowUpNote;
import obvatia.bl.applicationaccess.ContactResolution;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.DistrictPlant;
import obvatia.bl.plant.Employee;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import org.springframework.stereotype.Repository;

@Repository
public final class PDContact extends PersistenceDelegate<Contact> implements IPDContact {

    @Override
    public void loadInfo(PreparedStatement stmt, Contact po) throws Exception {

        Contact contact = ( Contact )po;

        int idx = 1;

        // The current time is bound first and the contact ID second. The prepared query must
        // expect its parameters in this order.
        stmt.setTimestamp( idx++, new Timestamp( System.currentTimeMillis()) );
        stmt.setLong( idx++, contact.getID() );

        ResultSet rs = null;

        try {

            rs = stmt.executeQuery();

            // An update or load with no matching row is reported as an SQLException carrying the
            // NO_DATA_FOUND code, not as an empty contact.
            if (!rs.next()) throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND);

            // Column 1 of the result is the timestamp bound as the first parameter, so the contact
            // fields start at column 2. If that field is dropped from the query, every index below
            // shifts by one.
            idx = 2; // build offset of 1 due to sysdate field
            contact.setCustomerLink( new CustomerLink( rs.getLong( idx++ )));

            long departmentLinkID = rs.getLong(idx++);

            if (!rs.wasNull()) {
                contact.setDepartmentLink(new DepartmentLink(departmentLinkID));
                contact.getDepartmentLink().setDepartmentNumber(rs.getLong(idx++));
                contact.getDepartmentLink().setDescription(rs.getString(idx++));
            } else {
                // With no department link, the department number and description columns are
                // skipped so that later reads stay aligned with the select list.
                idx++; idx++;
            }

            long businessUnitID = rs.getLong(idx++);
            if( rs.wasNull() ) {
                contact.setBusinessUnit( null );
                // With no business unit, its code column is skipped. It must advance exactly one
                // column to keep the cursor in step.
                idx++;
            } else {
                contact.setBusinessUnit( new BusinessUnit(businessUnitID) );
                contact.getBusinessUnit().setCode( rs.getString(idx++) );
            }

            long contactCategoryID = rs.getLong(idx++);
            if( rs.wasNull() ) {
                contact.setContactCategory( null );
            } else {
                contact.setContactCategory( new ContactCategory( contactCategoryID ) );
            }

            long createdSystemUserID = rs.getLong(idx++);

            if (!rs.wasNull()) {
                contact.setCreatedByUser( new SysUserProfile( createdSystemUserID) );
                contact.setCreatedByUserName( rs.getString(idx++) );
                contact.getCreatedByUser().setName( contact.getCreatedByUserName() );
                contact.setNewDate( rs.getTimestamp(idx++) );
            } else {
                // A null creator ID skips both the user name and the new-date column. In that case
                // the contact keeps whatever new date it already had.
                idx++; idx++;
            }

            long inProgressSystemUserID = rs.getLong(idx++);

            if (!rs.wasNull()) {
                contact.setInProgressByUser( new SysUserProfile( inProgressSystemUserID) );
                contact.setInProgressByUserName( rs.getString(idx++) );
                contact.getInProgressByUser().setName( contact.getInProgressByUserName() );
                contact.setInProgressDate( rs.getTimestamp(idx++) );
            } else {
                idx++; idx++;
            }

            long completeSystemUserID = rs.getLong(idx++);
            if (!rs.wasNull()) {
                contact.setCompletedByUser( new SysUserProfile( completeSystemUserID) );
                contact.setCompletedByUserName( rs.getString(idx++) );
                contact.getCompletedByUser().setName( contact.getCompletedByUserName() );
                contact.setCompletedDate( rs.getTimestamp(idx++) );
            } else {
                idx++; idx++;
            }

            long reviewSystemUserID = rs.getLong(idx++);
            if (!rs.wasNull()) {
                contact.setReviewedByUser(new SysUserProfile(reviewSystemUserID));
                contact.setReviewedByUserName(rs.getString(idx++));
                contact.getReviewedByUser().setName(contact.getReviewedByUserName());
                contact.setReviewedDate(rs.getTimestamp(idx++));
            } else {
                idx++; idx++;
            }

            long closeSystemUserID = rs.getLong(idx++);
            if (!rs.wasNull()) {
                contact.setClosedByUser( new SysUserProfile( closeSystemUserID) );
                contact.setClosedByUserName( rs.getString(idx++) );
                contact.getClosedByUser().setName( contact.getClosedByUserName() );
                contact.setCloseDate( rs.getTimestamp(idx++) );
            } else {
                idx++; idx++;
            }

            long followUpSystemUserID = rs.getLong( idx++ );

            if (!rs.wasNull()) {

                contact.setFollowUpByUser( new SysUserProfile( followUpSystemUserID) );
                contact.setFollowUpByUserName( rs.getString(idx++) );
                contact.getFollowUpByUser().setName( contact.getFollowUpByUserName() );

            } else {
                // Only the follow-up user name is skipped here. The follow-up date below is read
                // whether or not a follow-up user exists.
                idx++;
            }
            // The follow-up date sits outside the user branch, so it must stay at this position in
            // the select list for both paths.
            contact.setFollowUpDate( rs.getTimestamp(idx++) );
            contact.setCallNumber( rs.getLong( idx++ ) );
            contact.setStatus(rs.getInt(idx++));

            long contactPersonID = rs.getLong(idx++);

            if (!rs.wasNull()) {
                contact.setContactPerson(new ContactPerson(contactPersonID));
                contact.setContactPersonName(rs.getString(idx++));
                contact.getContactPerson().setName(contact.getContactPersonName());

                contact.getContactPerson().setContactPersonNumber(rs.getInt(idx++));
                contact.getContactPerson().setEMail(rs.getString(idx++));
                contact.getContactPerson().setActive("Y".equals(rs.getString(idx++)));

            } else {
                // With no contact person, the four columns for name, number, e-mail and active
                // flag are skipped together. Adding a contact-person column means changing this
                // count as well.
                idx++; idx++; idx++; idx++;
            }

            contact.setContactNotes( rs.getString( idx++ ));
            contact.setFollowUpNotes(rs.getString(idx++));
            contact.setAttachment(rs.getString(idx++));
            contact.setSystemUserID(rs.getLong(idx++));
            contact.setTimestamp(rs.getTimestamp(idx++));
            // Flag columns store "Y" for true. Any other value, including null, reads as false.
            contact.setShowOnRouteAssistant( "Y".equals(rs.getString(idx++)));
            contact.setBlockDepartureOnStop( rs.getInt( idx++ ));
            contact.setCheckBeforeRouteStart( rs.getInt( idx++) );
            contact.setPriority(rs.getInt(idx++));

            long stopID = rs.getLong(idx++);

            if( rs.wasNull()) {
                contact.setStop( null );
            } else {
                contact.setStop( new Stop(stopID) );
            }

            long contactCauseID = rs.getLong(idx++);
            if( rs.wasNull()) {
                contact.setContactCause( null );
            } else {
                contact.setContactCause( new ContactCause(contactCauseID) );
            }

            long contactResolutionID = rs.getLong(idx++);
            if( rs.wasNull()) {
                contact.setContactResolution( null );
            } else {
                contact.setContactResolution( new ContactResolution(contactResolutionID) );
            }

            long originalContactID = rs.getLong(idx++);
            if(!rs.wasNull()) {
                // When the original-contact column is null, nothing is set, so an original contact
                // already on the object is left untouched, unlike the stop, cause and resolution
                // fields above.
                contact.setOriginalContact( new Contact(originalContactID) );
            }

            contact.setFollowUpByRoute("Y".equals( rs.getString(idx++)));

            contact.setRouteStopCode(rs.getString(idx++));

        } finally {

            DbUtils.close( rs );
        }
    }

    /**
     * This fills in related objects after loadInfo has set their IDs. The customer link is only
     * resolved when its ID is positive.
     */
    @Override
    public void loadDetails(Contact po) throws ServerArchipelException {
        Contact contact = ( Contact )po;

        if (contact.getContactCause() != null) genericLoad( contact.getContactCause() );
        if (contact.getContactResolution() != null) genericLoad(contact.getContactResolution());

        if( contact.getCustomerLink() != null && contact.getCustomerLink().getID() > 0 ) {

            Customer cust = new Customer( contact.getCustomerLink().getID() );
            genericLoadInfo( cust );
            contact.getCustomerLink().setName( cust.getName() );
            contact.getCustomerLink().setCustomerNumber( cust.getNumber() );
            
        }

        loadRouteInfo(contact);

        //Inne obiekty

        genericLoadInfo( contact.getContactCategory() );
        genericLoadInfo( contact.getCreatedByUser() );

        // The in-progress user is not reloaded here. It keeps only the ID and name read in
        // loadInfo.
        if (contact.getFollowUpByUser() != null) genericLoadInfo( contact.getFollowUpByUser() );
        if (contact.getCompletedByUser() != null) genericLoadInfo( contact.getCompletedByUser() );
        if (contact.getReviewedByUser() != null) genericLoadInfo(contact.getReviewedByUser());
        if (contact.getClosedByUser() != null) genericLoadInfo( contact.getClosedByUser() );

        contact.setFollowUpNotesList(genericLoadAll(contact.getID(), ContactFollowUpNote.class));

    }

    /**
     * This resolves the route, district, driving day, driver and route manager for the contact's
     * stop in the session language. It does nothing when there is no stop.
     */
    private void loadRouteInfo(Contact contact) throws ServerArchipelException {

        if (contact != null && contact.getStop() != null ) {

            PreparedStatement stmtForRoute = null;
            ResultSet rsForRoute = null;

            try {

                Connection con = Transaction.getConnection();

                String sql = "select r.route_id, r.routenumber, r.description, DAY_DESC.Description, d.district_id, d.code, d.description, \n" +
                        "      e.employee_id, e.employeenumber, e.name , rm.employee_id, rm.employeenumber, rm.name\n" +
                        "  from stop s,\n" +
                        "       route r left outer join employee e on r.driver_id = e.employee_id \n" +
                        "       left outer join employee rm on rm.employee_id = r.routemanager_id,\n" +
                        "       routecontrol rc, district d, DAY_DESC, DAY\n" +
                        "   where s.routecontrol_id = rc.routecontrol_id and rc.route_id = r.route_id\n" +
                        "      and s.stop_id = ? \n" +
                        "        and r.district_id = d.district_id and r.drivingday_id = DAY.DAY_ID AND DAY.DAY_ID = DAY_DESC.DAY_ID\n" +
                        "        and DAY_DESC.language_id = ? ";

                stmtForRoute = con.prepareStatement(sql);

                stmtForRoute.setLong( 1, contact.getStop().getID());
                stmtForRoute.setLong( 2, getSession().getCurrentLanguage().getID());

                rsForRoute = stmtForRoute.executeQuery();

                // When several rows match, each one replaces the route control, so the last row
                // wins. With no rows, the stop keeps no route control from this method.
                while (rsForRoute.next()) {

                    contact.getStop().setRouteControl( new RouteControl() );
                    contact.getStop().getRouteControl().setRoute( new Route( rsForRoute.getLong(1) ));
                    contact.getStop().getRouteControl().getRoute().setRouteNumber( rsForRoute.getInt( 2 ));
                    contact.getStop().getRouteControl().getRoute().setDescription( rsForRoute.getString( 3 ));
                    contact.getStop().getRouteControl().getRoute().setDrivingDay(new Day());
                    contact.getStop().getRouteControl().getRoute().getDrivingDay().addDescription( new DescriptionObject('X', getSession().getCurrentLanguage(), rsForRoute.getString(4)));

                    contact.getStop().getRouteControl().getRoute().setDistrictPlant(new DistrictPlant( rsForRoute.getLong(5)));
                    contact.getStop().getRouteControl().getRoute().getDistrictPlant().setCode( rsForRoute.getString(6) );
                    contact.getStop().getRouteControl().getRoute().getDistrictPlant().setDescription( rsForRoute.getString(7) );

                    // The driver is always built from column 8. Because of the left join, a route
                    // without a driver yields an Employee with ID 0, since getLong returns 0 for
                    // SQL null.
                    contact.getStop().getRouteControl().getRoute().setDriver( new Employee(rsForRoute.getLong(8)) );
                    contact.getStop().getRouteControl().getRoute().getDriver().setEmployeeNumber( rsForRoute.getLong(9) );
                    contact.getStop().getRouteControl().getRoute().getDriver().setName( rsForRoute.getString(10) );

                    long routemanager_id = rsForRoute.getLong(11);
                    // The route manager is only set when its ID is not null, unlike the driver
                    // above.
                    if (!rsForRoute.wasNull()) {
                        contact.getStop().getRouteControl().getRoute().setRouteManager( new Employee(routemanager_id));
                        contact.getStop().getRouteControl().getRoute().getRouteManager().setEmployeeNumber( rsForRoute.getLong(12) );
                        contact.getStop().getRouteControl().getRoute().getRouteManager().setName( rsForRoute.getString(13) );
                    }

                }


            } catch ( Exception e ) {

                ExceptionHandlerServer.handle( e );

            } finally {

                try	{
                    if( stmtForRoute != null ) {
                        stmtForRoute.close();
                    }

                    if( rsForRoute != null ) {
                        rsForRoute.close();
                    }

                } catch ( Exception e ) {

                    ExceptionHandlerServer.handle( e );
                }
            }
        }

    }

    /**
     * This binds one parameter list shared by insert and update. On create, the new ID comes
     * first. On store, the contact ID is bound last for the WHERE clause. Both statements must
     * list their columns in exactly this order.
     */
    public long createOrStore( PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {

        long id = 0;
        Contact contact = ( Contact )po;

        int index = 1;
        if( createOperation ) {

            // The ID is taken from the table sequence and written back to the object before the
            // insert runs. A failed insert therefore still leaves the object carrying the new ID.
            id = getTableNextID( Transaction.getConnection(), "CONTACT" );
            stmt.setLong( index++, id );
            po.setID( id );

        }

        // The customer link, business unit, category and creator must be non-null. Only the
        // department link, the per-state users and the optional references may be absent.
        stmt.setLong( index++, contact.getCustomerLink().getID() );
        if( contact.getDepartmentLink() == null ) {

            stmt.setNull( index++, Types.NUMERIC );

        } else {

            stmt.setLong( index++, contact.getDepartmentLink().getID() );

        }

        stmt.setLong( index++, contact.getBusinessUnit().getID() );
        stmt.setLong( index++, contact.getContactCategory().getID() );
        stmt.setLong( index++, contact.getCallNumber() );
        stmt.setInt( index++, contact.getStatus() );
        stmt.setInt( index++, contact.getPriority() );

        stmt.setLong(index++, contact.getCreatedByUser().getID());
        stmt.setString( index++, contact.getCreatedByUser().getName() );
        // A missing state date is stored as the maximum timestamp from ABSDateUtils, never as SQL
        // null. Readers of these columns must treat that value as "not set".
        stmt.setTimestamp( index++, contact.getNewDate() != null ? contact.getNewDate() : ABSDateUtils.getABSMaxTimestamp() );

        if( contact.getInProgressByUser() != null ) {

            stmt.setLong(index++, contact.getInProgressByUser().getID());
            stmt.setString(index++, contact.getInProgressByUser().getName());

        } else {

            stmt.setNull(index++, Types.NUMERIC);
            stmt.setNull( index++, Types.VARCHAR );

        }
        // The in-progress, completed, reviewed, closed and follow-up dates use the same
        // max-timestamp fallback, independent of whether the matching user is present.
        stmt.setTimestamp( index++, contact.getInProgressDate() != null ? contact.getInProgressDate() : ABSDateUtils.getABSMaxTimestamp() );

        if( contact.getCompletedByUser() != null ) {

            stmt.setLong(index++, contact.getCompletedByUser().getID());
            stmt.setString(index++, contact.getCompletedByUser().getName());

        } else {

            stmt.setNull(index++, Types.NUMERIC);
            stmt.setNull( index++, Types.VARCHAR );
        }
        stmt.setTimestamp( index++, contact.getCompletedDate() != null ? contact.getCompletedDate() : ABSDateUtils.getABSMaxTimestamp());


        if( contact.getReviewedByUser() != null ) {

            stmt.setLong(index++, contact.getReviewedByUser().getID());
            stmt.setString(index++, contact.getReviewedByUser().getName());

        } else {

            stmt.setNull(index++, Types.NUMERIC);
            stmt.setNull( index++, Types.VARCHAR );

        }
        stmt.setTimestamp(index++, contact.getReviewedDate() != null ? contact.getReviewedDate() : ABSDateUtils.getABSMaxTimestamp());

        if( contact.getClosedByUser() != null ) {

            stmt.setLong(index++, contact.getClosedByUser().getID());
            stmt.setString(index++, contact.getClosedByUser().getName());

        } else {

            stmt.setNull(index++, Types.NUMERIC);
            stmt.setNull( index++, Types.VARCHAR );

        }
        stmt.setTimestamp(index++, contact.getCloseDate() != null ? contact.getCloseDate() : ABSDateUtils.getABSMaxTimestamp());

        if( contact.getFollowUpByUser() != null ) {

            stmt.setLong(index++, contact.getFollowUpByUser().getID());
            stmt.setString(index++, contact.getFollowUpByUser().getName());

        } else {

            stmt.setNull(index++, Types.NUMERIC);
            stmt.setNull( index++, Types.VARCHAR );

        }

        stmt.setTimestamp( index++, contact.getFollowUpDate() != null ? contact.getFollowUpDate() : ABSDateUtils.getABSMaxTimestamp() );

        stmt.setString( index++, contact.isFollowUpByRoute() ? "Y" : "N" );
        stmt.setInt( index++, contact.getBlockDepartureOnStop() );
        stmt.setInt( index++, contact.getCheckBeforeRouteStart() );

        if( contact.getContactPerson() != null ) {

            stmt.setLong( index++, contact.getContactPerson().getID());
            stmt.setString(index++, contact.getContactPerson().getName());

        } else {

            stmt.setNull(index++, Types.NUMERIC);
            stmt.setNull( index++, Types.VARCHAR );

        }
        stmt.setString( index++, contact.getContactNotes() );

        // The follow-up notes are rebuilt from the contact before binding, which overwrites the
        // field on the object as a side effect of saving.
        contact.setFollowUpNotes(contact.generateNewFollowUpNotesString());

        if( contact.getFollowUpNotes() != null ) {

            stmt.setString( index++, contact.getFollowUpNotes());

        } else {

            stmt.setNull( index++, Types.VARCHAR );

        }

        if( contact.getAttachment() != null ) {

            stmt.setString( index++, contact.getAttachment());

        } else {

            stmt.setNull( index++, Types.VARCHAR );

        }

        stmt.setString( index++, contact.isShowOnRouteAssistant() ? "Y" : "N" );

        if( contact.getStop() == null ) {

            stmt.setNull(index++, Types.NUMERIC );

        } else {
            stmt.setLong( index++, contact.getStop().getID() );

        }

        if( contact.getContactCause() == null ) {

            stmt.setNull(index++, Types.NUMERIC );

        } else {

            stmt.setLong( index++, contact.getContactCause().getID() );
        }

        if( contact.getContactResolution() == null ) {

            stmt.setNull(index++, Types.NUMERIC );

        } else {

            stmt.setLong( index++, contact.getContactResolution().getID() );
        }

        if( contact.getOriginalContact() == null ) {

            stmt.setNull(index++, Types.NUMERIC );

        } else {

            stmt.setLong( index++, contact.getOriginalContact().getID() );
        }

        // The saving user ID and the current time are written on every create and store.
        stmt.setLong( index++, sysUserID );
        stmt.setTimestamp( index++, new Timestamp( System.currentTimeMillis() ));

        if( !createOperation ) {
            stmt.setLong( index, contact.getID());
        }

        int rows = stmt.executeUpdate();
        // Zero updated rows on store means the contact ID was not found. A create never checks the
        // row count.
        if( !createOperation && rows == 0 ) throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND);

        // The return value is 0 for store and the generated ID for create.
        return id;
    }

    @Override
    public long create( PreparedStatement stmt, Contact po, long sysUserID ) throws Exception {
        return createOrStore( stmt, po, sysUserID, true );
    }

    @Override
    public void store( PreparedStatement stmt, Contact po, long sysUserID ) throws Exception {
        createOrStore( stmt, po, sysUserID, false );
    }

}
