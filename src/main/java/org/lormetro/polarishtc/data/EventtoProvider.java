/*
 * Exposes the app's SQLite tables to ContentResolver callers. URI_MATCHER maps each request Uri
 * under CONTENT_AUTHORITY to an integer code, and getType, insert, query, update and delete each
 * switch on that code to pick a MIME type, a table, a join, fixed filters or an id column. A bare
 * path addresses a whole table. A trailing number or text segment narrows the request, but what
 * that segment means differs by method and table. All reads and writes go through the one
 * EventtoDatabase helper made in onCreate, and every write notifies the ContentResolver so cursors
 * returned by query can reload; applyBatch wraps many such calls in one transaction.
 */
package org.lormetro.polarishtc.data;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;

import java.util.ArrayList;

/**
 * The system creates this provider and calls onCreate before any other method. ContentResolver
 * calls can then arrive on several binder threads at once. The only instance state is
 * mEventtoDatabase; everything else lives in the database or in static constants, so each call
 * works only from its own arguments and the tables.
 */
public class EventtoProvider extends ContentProvider {

    /**
     * Authority that every accepted Uri must carry; it is the same string as this class's fully
     * qualified name. A Uri with any other authority gets NO_MATCH from URI_MATCHER and so lands
     * in the default branch of each switch.
     */
    public final static String CONTENT_AUTHORITY = "org.lormetro.polarishtc.data.EventtoProvider";
    /**
     * Shared matcher filled once by the static block below. match returns NO_MATCH (-1) for any
     * Uri whose path was never registered, and no switch in this class has a case for -1.
     */
    public final static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private final static String LIKE1 = " LIKE '%";
    private final static String LIKE2 = "%' ";
    /**
     * Spaced equals sign placed between a column name and the id text taken from the Uri; for
     * example "event_id" + EQUALS + "7" gives event_id = 7.
     */
    private final static String EQUALS = " = ";
    /**
     * Prefix for the IllegalArgumentException thrown by insert, query, update and delete when a
     * code has no case there; insert also adds " for insert " after the Uri.
     */
    private final static String INVALID_URI_MESSAGE = "Invalid Uri: ";

    /**
     * Match codes handed back by URI_MATCHER. ALL codes name a bare table path, and the SINGLE or
     * FILTERED codes name the same path plus one more segment. Inside this class the codes are
     * only compared for equality in switch statements, so they need to stay distinct but their
     * size carries no meaning.
     */
    public final static int CODE_ALL_EVENTS = 100;
    public final static int CODE_SINGLE_EVENT = 110;
    public final static int CODE_ALL_LOCATION = 200;
    public final static int CODE_SINGLE_LOCATION = 210;
    public final static int CODE_ALL_SESSION = 300;
    public final static int CODE_SINGLE_SESSION = 310;
    public final static int CODE_ALL_SPEAKER = 400;
    public final static int CODE_SINGLE_SPEAKER = 410;
    public final static int CODE_ALL_QUESTION = 500;
    public final static int CODE_SINGLE_QUESTION = 510;
    public final static int CODE_ALL_ANSWER = 600;
    /**
     * The FILTERED codes for answer, document and sponsor carry a numeric segment whose meaning
     * depends on the method: query reads it as a foreign key, while update and delete read it as
     * the row's own key.
     */
    public final static int CODE_ALL_ANSWER_FILTERED = 610;
    public final static int CODE_ALL_DOCUMENTS = 700;
    public final static int CODE_ALL_DOCUMENTS_FILTERED = 710;
    public final static int CODE_ALL_SPONSORS = 3000;
    public final static int CODE_ALL_SPONSORS_FILTERED = 3010;
    public final static int CODE_ALL_SESSION_TYPE = 800;
    public final static int CODE_SINGLE_SESSION_TYPE = 810;
    /**
     * The flight, hotel and transportation FILTERED codes come from "*" patterns, so their last
     * segment is free text that query puts into a LIKE match rather than a number.
     */
    public final static int CODE_ALL_FLIGHTS = 3100;
    public final static int CODE_ALL_FLIGHT_FILTERED = 3110;
    public final static int CODE_ALL_HOTELS = 3200;
    public final static int CODE_ALL_HOTEL_FILTERED = 3210;
    public final static int CODE_ALL_TRANSPORTATIONS = 3300;
    public final static int CODE_ALL_TRANSPORTATION_FILTERED = 3310;
    /**
     * User, notification and sponsor category reverse the usual numbering. For example, the
     * collection code 910 sits above the single code 900, while for events the collection is 100
     * and the single row 110. Nothing in this class depends on that order.
     */
    public final static int CODE_ALL_USER = 910;
    public final static int CODE_SINGLE_USER = 900;
    public final static int CODE_SINGLE_NOTIFICATION = 1000;
    public final static int CODE_ALL_NOTIFICATION = 1010;
    public final static int CODE_SINGLE_SPONSOR_CATEGORY = 3400;
    public final static int CODE_ALL_SPONSOR_CATEGORY = 3410;
    public final static int CODE_SINGLE_POINT_INTEREST_CATEGORY = 1210;
    public final static int CODE_ALL_POINT_INTEREST_CATEGORY = 1200;
    public final static int CODE_SINGLE_POINT_INTEREST = 1110;
    public final static int CODE_ALL_POINT_INTEREST = 1100;
    public final static int CODE_SINGLE_EMERGENCY_NUMBER = 1310;
    public final static int CODE_ALL_EMERGENCY_NUMBERS = 1300;
    public final static int CODE_SINGLE_CLIENT_VISIT = 1410;
    public final static int CODE_ALL_CLIENT_VISIT = 1400;
    public final static int CODE_SINGLE_VISIT_GROUP = 1510;
    public final static int CODE_ALL_VISIT_GROUP = 1500;
    public final static int CODE_SINGLE_VISIT_MERGER = 1610;
    public final static int CODE_ALL_VISIT_MERGER = 1600;
    public final static int CODE_SINGLE_CUSTOMER_DEVELOPMENT = 1710;
    public final static int CODE_ALL_CUSTOMER_DEVELOPMENT = 1700;
    public final static int CODE_SINGLE_CUSTOMER_DEVELOPMENT_IMAGES = 1810;
    public final static int CODE_ALL_CUSTOMER_DEVELOPMENT_IMAGES = 1800;
    public final static int CODE_SINGLE_CUSTOMER_INFO = 1910;
    public final static int CODE_ALL_CUSTOMER_INFO = 1900;
    public final static int CODE_SINGLE_SUCCESS_IMAGE = 2010;
    public final static int CODE_ALL_SUCCESS_IMAGE = 2000;
    public final static int CODE_SINGLE_VISIT_CHECKS = 2110;
    public final static int CODE_ALL_VISIT_CHECKS = 2100;
    public final static int CODE_SINGLE_SESSION_COMMENT = 2210;
    public final static int CODE_ALL_SESSION_COMMENTS = 2200;
    public final static int CODE_SINGLE_PENDING_VISIT_USER = 2310;
    public final static int CODE_ALL_PENDING_VISIT_USER = 2300;
    public final static int CODE_SINGLE_PENDING_VISIT_IMAGES = 2410;
    public final static int CODE_ALL_PENDING_VISIT_IMAGES = 2400;
    public final static int CODE_SINGLE_PENDING_VISIT_CHECKS = 2510;
    public final static int CODE_ALL_PENDING_VISIT_CHECKS = 2500;
    public final static int CODE_SINGLE_PENDING_SESSION_RATE = 2610;
    public final static int CODE_ALL_PENDING_SESSION_RATE = 2600;
    public final static int CODE_SINGLE_PENDING_SESSION_COMMENTS = 2710;
    public final static int CODE_ALL_PENDING_SESSION_COMMENTS = 2700;
    public final static int CODE_SINGLE_PENDING_SESSION_QUESTION = 2910;
    public final static int CODE_ALL_PENDING_SESSION_QUESTION = 2900;
    public final static int CODE_SINGLE_PENDING_SESSION_POLL = 2810;
    public final static int CODE_ALL_PENDING_SESSION_POLL = 2800;
    public final static int CODE_SINGLE_LIKE = 3510;
    public final static int CODE_ALL_LIKES = 3500;

    static {
        //Events
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "event", CODE_ALL_EVENTS);
        // In UriMatcher, # matches a segment of digits only. So event/42 gives CODE_SINGLE_EVENT,
        // while event/abc matches no pattern and gives NO_MATCH. That limit is why the numeric
        // segment can be pasted into SQL text further down.
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "event/#", CODE_SINGLE_EVENT);
        //Location
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "location", CODE_ALL_LOCATION);
        // location/# is handled by getType, query and update; delete has no case for it and
        // throws.
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "location/#", CODE_SINGLE_LOCATION);
        //Session
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "session", CODE_ALL_SESSION);
        // session/# is read as session_id by query, update and delete alike.
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "session/#", CODE_SINGLE_SESSION);
        //Speaker
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "speaker", CODE_ALL_SPEAKER);
        // speaker/# is read as speaker_id in query and update.
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "speaker/#", CODE_SINGLE_SPEAKER);
        //Question
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "question", CODE_ALL_QUESTION);
        // question/# means different things per method: query reads it as question_session_id,
        // while update and delete read it as question_id.
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "question/#", CODE_SINGLE_QUESTION);
        //Answer
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "answer", CODE_ALL_ANSWER);
        // The numbered answer path reuses CODE_ALL_ANSWER_FILTERED. As a result, getType reports
        // it as a directory type even though update and delete treat the number as one answer_id.
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "answer/#", CODE_ALL_ANSWER_FILTERED);
        //Documents
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "document", CODE_ALL_DOCUMENTS);
        // document/# is an event id in query but an id_arc value in update and delete.
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "document/#", CODE_ALL_DOCUMENTS_FILTERED);
        //Sponsors
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "sponsor", CODE_ALL_SPONSORS);
        // sponsor/# is an event id in query but a pat_id value in update and delete.
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "sponsor/#", CODE_ALL_SPONSORS_FILTERED);
        //Session Type
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "session_type", CODE_ALL_SESSION_TYPE);
        // session_type/# is an event id in query and a sessiontype_id in update.
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "session_type/#", CODE_SINGLE_SESSION_TYPE);
        //Flight
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "flight", CODE_ALL_FLIGHTS);
        // * matches any text within one segment, so flight/AB12 gives CODE_ALL_FLIGHT_FILTERED
        // with AB12 as the filter. A raw slash inside the text would add a segment and match
        // nothing.
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "flight/*", CODE_ALL_FLIGHT_FILTERED);
        //Hotel
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "hotel", CODE_ALL_HOTELS);
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "hotel/*", CODE_ALL_HOTEL_FILTERED);
        //Transportation
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "transportation", CODE_ALL_TRANSPORTATIONS);
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "transportation/*", CODE_ALL_TRANSPORTATION_FILTERED);
        //User
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "user", CODE_ALL_USER);
        // user/# is matched against id_user in both query and update.
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "user/#", CODE_SINGLE_USER);
        //Notification
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "notification", CODE_ALL_NOTIFICATION);
        // notification/# is read as notification_id in query but as _id in update.
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "notification/#", CODE_SINGLE_NOTIFICATION);
        //Sponsor Categories
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "sponsor_category", CODE_ALL_SPONSOR_CATEGORY);
        // sponsor_category/# is read as the categoria column in both query and update.
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "sponsor_category/#", CODE_SINGLE_SPONSOR_CATEGORY);
        //Points of Interest Category
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "point_interest_category", CODE_ALL_POINT_INTEREST_CATEGORY);
        // point_interest_category/# appears only in getType; query, insert, update and delete have
        // no case for it and throw.
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "point_interest_category/#", CODE_SINGLE_POINT_INTEREST_CATEGORY);
        //Points of Interest
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "point_interest", CODE_ALL_POINT_INTEREST);
        // point_interest paths address the points_interest table in insert, query and delete, so
        // the Uri path and the table name are different strings.
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "point_interest/#", CODE_SINGLE_POINT_INTEREST);
        //Emergency Numbers
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "emergency_number", CODE_ALL_EMERGENCY_NUMBERS);
        // Likewise, emergency_number paths address the emergency_numbers table, and
        // emergency_number/# is matched against contacto_emergencia_id in query.
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "emergency_number/#", CODE_SINGLE_EMERGENCY_NUMBER);
        //Client Visit
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "client_visit", CODE_ALL_CLIENT_VISIT);
        // client_visit paths address the client_visits table. Its numbered form is accepted only
        // by getType and update.
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "client_visit/#", CODE_SINGLE_CLIENT_VISIT);
        //Pending Visit
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "upload_user_visit", CODE_ALL_PENDING_VISIT_USER);
        // upload_user_visit paths address pending_visit. Each upload_ pair below maps to a
        // pending_ table in the same way. Their numbered forms are accepted only by delete, which
        // matches the number against _id.
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "upload_user_visit/#", CODE_SINGLE_PENDING_VISIT_USER);
        //Visit Group
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "visit_group", CODE_ALL_VISIT_GROUP);
        // visit_group, visit_merger and the customer and visit check tables below are handled as
        // whole tables by insert, query and delete. Their numbered forms reach only getType.
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "visit_group/#", CODE_SINGLE_VISIT_GROUP);
        //Visit Merger
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "visit_merger", CODE_ALL_VISIT_MERGER);
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "visit_merger/#", CODE_SINGLE_VISIT_MERGER);
        //Customer Development
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "customer_development", CODE_ALL_CUSTOMER_DEVELOPMENT);
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "customer_development/#", CODE_SINGLE_CUSTOMER_DEVELOPMENT);
        //Customer Development Images
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "customer_development_images", CODE_ALL_CUSTOMER_DEVELOPMENT_IMAGES);
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "customer_development_images/#", CODE_SINGLE_CUSTOMER_DEVELOPMENT_IMAGES);
        //Customer Info
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "customer_info", CODE_ALL_CUSTOMER_INFO);
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "customer_info/#", CODE_SINGLE_CUSTOMER_INFO);
        //Success Image
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "success_image", CODE_ALL_SUCCESS_IMAGE);
        // success_image paths address the success_images table.
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "success_image/#", CODE_SINGLE_SUCCESS_IMAGE);
        //Visit Checks
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "visit_check", CODE_ALL_VISIT_CHECKS);
        // visit_check paths address the visit_checks table.
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "visit_check/#", CODE_SINGLE_VISIT_CHECKS);
        //Session Comments
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "comment", CODE_ALL_SESSION_COMMENTS);
        // comment paths address the comments table.
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "comment/#", CODE_SINGLE_SESSION_COMMENT);
        //Pending Session Rate
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "upload_session_rate", CODE_ALL_PENDING_SESSION_RATE);
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "upload_session_rate/#", CODE_SINGLE_PENDING_SESSION_RATE);
        //Pending Session Comment
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "upload_session_comment", CODE_ALL_PENDING_SESSION_COMMENTS);
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "upload_session_comment/#", CODE_SINGLE_PENDING_SESSION_COMMENTS);
        //Pending Session Poll
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "upload_poll", CODE_ALL_PENDING_SESSION_POLL);
        // upload_poll maps to pending_poll, and upload_session_question maps to pending_question.
        // The other upload_ names match their table more closely.
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "upload_poll/#", CODE_SINGLE_PENDING_SESSION_POLL);
        //Pending Session Question
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "upload_session_question", CODE_ALL_PENDING_SESSION_QUESTION);
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "upload_session_question/#", CODE_SINGLE_PENDING_SESSION_QUESTION);
        //Pending Visit Images
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "upload_visit_image", CODE_ALL_PENDING_VISIT_IMAGES);
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "upload_visit_image/#", CODE_SINGLE_PENDING_VISIT_IMAGES);
        //Pending Visit Checks
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "upload_visit_check", CODE_ALL_PENDING_VISIT_CHECKS);
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "upload_visit_check/#", CODE_SINGLE_PENDING_VISIT_CHECKS);
        //Likes
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "likes", CODE_ALL_LIKES);
        // likes/# is registered, but among the data methods only the collection code is handled,
        // by insert, query and delete; getType alone recognises CODE_SINGLE_LIKE.
        URI_MATCHER.addURI(CONTENT_AUTHORITY, "likes/#", CODE_SINGLE_LIKE);
    }

    /**
     * Helper set once in onCreate and read by every data method. Each method asks it for a
     * readable or writable SQLiteDatabase at the moment it runs rather than keeping one in a
     * field.
     */
    private EventtoDatabase mEventtoDatabase;

    /**
     * Builds only the helper from the provider's Context and reports success by returning true. No
     * table is touched here; the first query or write is what reaches the database.
     */
    @Override
    public boolean onCreate() {
        mEventtoDatabase = new EventtoDatabase(getContext());
        return true;
    }

    /**
     * The system calls this under memory pressure. No field is cleared, so later calls keep using
     * the same mEventtoDatabase helper.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Frees the memory SQLite can spare; the shared database stays open for the cursors and
        // batches that other threads hold.
        SQLiteDatabase.releaseMemory();
    }

    /**
     * Maps each match code to a MIME type: vnd.android.cursor.dir/<path> for codes that can yield
     * many rows and vnd.android.cursor.item/<path> for one row. The FILTERED codes share their
     * collection's dir type because a filter can return several rows. For example, the Uri with
     * path session/3 gives code 310 and vnd.android.cursor.item/session. Unlike the data methods,
     * an unknown code returns null instead of throwing.
     */
    @Override
    public String getType(@NonNull Uri uri) {
        String tableType;
        // -1 for a foreign authority or an unregistered path has no case and falls through to
        // default.
        final int match = URI_MATCHER.match(uri);
        switch (match) {
            case CODE_ALL_EVENTS:
                tableType = "vnd.android.cursor.dir/event"; //Events
                break;
            case CODE_SINGLE_EVENT:
                tableType = "vnd.android.cursor.item/event";
                break;
            case CODE_ALL_LOCATION:
                tableType = "vnd.android.cursor.dir/location"; //Location
                break;
            case CODE_SINGLE_LOCATION:
                tableType = "vnd.android.cursor.item/location";
                break;
            case CODE_ALL_SESSION:
                tableType = "vnd.android.cursor.dir/session"; //Session
                break;
            case CODE_SINGLE_SESSION:
                tableType = "vnd.android.cursor.item/session";
                break;
            case CODE_ALL_SPEAKER:
                tableType = "vnd.android.cursor.dir/speaker"; //Speaker
                break;
            case CODE_SINGLE_SPEAKER:
                tableType = "vnd.android.cursor.item/speaker";
                break;
            case CODE_ALL_QUESTION:
                tableType = "vnd.android.cursor.dir/question"; //Question
                break;
            case CODE_SINGLE_QUESTION:
                tableType = "vnd.android.cursor.item/question";
                break;
            // Stacked case labels: the bare and the numbered answer paths report the same dir
            // type. The document, sponsor, flight, hotel and transportation pairs below do the
            // same.
            case CODE_ALL_ANSWER:
            case CODE_ALL_ANSWER_FILTERED:
                tableType = "vnd.android.cursor.dir/answer"; //Answer
                break;
            case CODE_ALL_DOCUMENTS:
            case CODE_ALL_DOCUMENTS_FILTERED:
                tableType = "vnd.android.cursor.dir/document"; //Documents
                break;
            case CODE_ALL_SPONSORS:
            case CODE_ALL_SPONSORS_FILTERED:
                tableType = "vnd.android.cursor.dir/sponsor"; //Sponsors
                break;
            case CODE_ALL_SPONSOR_CATEGORY:
                tableType = "vnd.android.cursor.dir/sponsor_category"; //Sponsors Category
                break;
            case CODE_SINGLE_SPONSOR_CATEGORY:
                tableType = "vnd.android.cursor.item/sponsor_category"; //Sponsors Category
                break;
            case CODE_ALL_SESSION_TYPE:
                tableType = "vnd.android.cursor.dir/session_type"; //Session Type
                break;
            case CODE_SINGLE_SESSION_TYPE:
                tableType = "vnd.android.cursor.item/session_type";
                break;
            case CODE_ALL_FLIGHTS:
            case CODE_ALL_FLIGHT_FILTERED:
                tableType = "vnd.android.cursor.dir/flight"; //Flights
                break;
            case CODE_ALL_HOTELS:
            case CODE_ALL_HOTEL_FILTERED:
                tableType = "vnd.android.cursor.dir/hotel"; //Hotel
                break;
            case CODE_ALL_TRANSPORTATIONS:
            case CODE_ALL_TRANSPORTATION_FILTERED:
                tableType = "vnd.android.cursor.dir/transportation"; //Transportation
                break;
            case CODE_ALL_USER:
                tableType = "vnd.android.cursor.dir/user"; //User
                break;
            case CODE_SINGLE_USER:
                tableType = "vnd.android.cursor.item/user";
                break;
            // Notification, point of interest and the cases after it list the single code before
            // the collection code; switch order has no effect on the result.
            case CODE_SINGLE_NOTIFICATION:
                tableType = "vnd.android.cursor.item/notification"; //Notifications
                break;
            case CODE_ALL_NOTIFICATION:
                tableType = "vnd.android.cursor.dir/notification";
                break;
            case CODE_SINGLE_POINT_INTEREST_CATEGORY:
                tableType = "vnd.android.cursor.item/point_interest_category"; //Points of Interest Category
                break;
            case CODE_ALL_POINT_INTEREST_CATEGORY:
                tableType = "vnd.android.cursor.dir/point_interest_category";
                break;
            case CODE_SINGLE_POINT_INTEREST:
                tableType = "vnd.android.cursor.item/point_interest"; //Points of Interest
                break;
            case CODE_ALL_POINT_INTEREST:
                tableType = "vnd.android.cursor.dir/point_interest";
                break;
            case CODE_SINGLE_EMERGENCY_NUMBER:
                tableType = "vnd.android.cursor.item/emergency_number"; //Emergency Numbers
                break;
            case CODE_ALL_EMERGENCY_NUMBERS:
                tableType = "vnd.android.cursor.dir/emergency_number";
                break;
            case CODE_SINGLE_CLIENT_VISIT:
                tableType = "vnd.android.cursor.item/client_visit"; //Client Visits
                break;
            case CODE_ALL_CLIENT_VISIT:
                tableType = "vnd.android.cursor.dir/client_visit";
                break;
            case CODE_SINGLE_VISIT_GROUP:
                tableType = "vnd.android.cursor.item/visit_group"; //Visit Group
                break;
            case CODE_ALL_VISIT_GROUP:
                tableType = "vnd.android.cursor.dir/visit_group";
                break;
            case CODE_SINGLE_VISIT_MERGER:
                tableType = "vnd.android.cursor.item/visit_merger"; //Visit Merger
                break;
            case CODE_ALL_VISIT_MERGER:
                tableType = "vnd.android.cursor.dir/visit_merger";
                break;
            case CODE_SINGLE_CUSTOMER_DEVELOPMENT:
                tableType = "vnd.android.cursor.item/customer_development"; //Customer Development
                break;
            case CODE_ALL_CUSTOMER_DEVELOPMENT:
                tableType = "vnd.android.cursor.dir/customer_development";
                break;
            case CODE_SINGLE_CUSTOMER_DEVELOPMENT_IMAGES:
                tableType = "vnd.android.cursor.item/customer_development_images"; //Customer Development Images
                break;
            case CODE_ALL_CUSTOMER_DEVELOPMENT_IMAGES:
                tableType = "vnd.android.cursor.dir/customer_development_images";
                break;
            case CODE_SINGLE_CUSTOMER_INFO:
                tableType = "vnd.android.cursor.item/customer_info"; //Customer Info
                break;
            case CODE_ALL_CUSTOMER_INFO:
                tableType = "vnd.android.cursor.dir/customer_info";
                break;
            case CODE_SINGLE_SUCCESS_IMAGE:
                tableType = "vnd.android.cursor.item/success_image"; //Success Image
                break;
            case CODE_ALL_SUCCESS_IMAGE:
                tableType = "vnd.android.cursor.dir/success_image";
                break;
            case CODE_SINGLE_VISIT_CHECKS:
                tableType = "vnd.android.cursor.item/visit_check"; //Visit Checks
                break;
            case CODE_ALL_VISIT_CHECKS:
                tableType = "vnd.android.cursor.dir/visit_check";
                break;
            case CODE_SINGLE_SESSION_COMMENT:
                tableType = "vnd.android.cursor.item/comment"; //Session Comments
                break;
            case CODE_ALL_SESSION_COMMENTS:
                tableType = "vnd.android.cursor.dir/comment";
                break;
            // Only the collection forms of the upload_ paths have a MIME type here; their numbered
            // codes fall to default.
            case CODE_ALL_PENDING_VISIT_USER:
                tableType = "vnd.android.cursor.dir/upload_user_visit"; //Pending Visit User
                break;
            case CODE_ALL_PENDING_VISIT_IMAGES:
                tableType = "vnd.android.cursor.dir/upload_visit_image"; //Pending Visit Images
                break;
            case CODE_ALL_PENDING_VISIT_CHECKS:
                tableType = "vnd.android.cursor.dir/upload_visit_check"; //Pending Visit Checks
                break;
            case CODE_ALL_PENDING_SESSION_RATE:
                tableType = "vnd.android.cursor.dir/upload_session_rate"; //Pending Session Rate
                break;
            case CODE_ALL_PENDING_SESSION_COMMENTS:
                tableType = "vnd.android.cursor.dir/upload_session_comment"; //Pending Session Comment
                break;
            case CODE_ALL_PENDING_SESSION_POLL:
                tableType = "vnd.android.cursor.dir/upload_poll"; //Pending Session Poll
                break;
            case CODE_ALL_PENDING_SESSION_QUESTION:
                tableType = "vnd.android.cursor.dir/upload_session_question";
                break;
            case CODE_ALL_LIKES:
                tableType = "vnd.android.cursor.dir/likes"; //Likes
                break;
            case CODE_SINGLE_LIKE:
                tableType = "vnd.android.cursor.item/likes";
                break;
            // NO_MATCH, the numbered upload_ codes and any code added to the matcher without a
            // case here all land in this branch and yield null.
            default:
                tableType = null;
        }
        return tableType;
    }

    /**
     * Accepts only collection codes. The row is added to the table named in the case, and the
     * result is that table's item Uri, built by EventtoContract from the new row id. Numbered or
     * filtered paths, for example session/3 or flight/AB, reach default and throw
     * IllegalArgumentException before any row is written.
     */
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        final int match = URI_MATCHER.match(uri);
        final Uri newItemUri;
        // Fetched before the switch, so a Uri that is then rejected still opens the writable
        // database first.
        final SQLiteDatabase sqLiteDatabase = mEventtoDatabase.getWritableDatabase();
        // Row id from SQLiteDatabase.insert, which returns -1 on failure instead of throwing. Null
        // or empty values with a null nullColumnHack cannot form a valid INSERT, so they also end
        // as -1.
        long id;
        switch (match) {
            case CODE_ALL_DOCUMENTS:
                id = sqLiteDatabase.insert("document", null, values);
                // buildItemUri receives the raw id. The resulting Uri is returned and notified
                // only after the -1 check below, so a failed insert never hands it out.
                newItemUri = EventtoContract.Document.buildItemUri(id);
                break;
            case CODE_ALL_SESSION:
                id = sqLiteDatabase.insert("session", null, values);
                newItemUri = EventtoContract.Session.buildItemUri(id);
                break;
            case CODE_ALL_SPEAKER:
                id = sqLiteDatabase.insert("speaker", null, values);
                newItemUri = EventtoContract.Speaker.buildItemUri(id);
                break;
            case CODE_ALL_EVENTS:
                id = sqLiteDatabase.insert("event", null, values);
                newItemUri = EventtoContract.Event.buildItemUri(id);
                break;
            case CODE_ALL_LOCATION:
                id = sqLiteDatabase.insert("location", null, values);
                newItemUri = EventtoContract.Location.buildItemUri(id);
                break;
            case CODE_ALL_QUESTION:
                id = sqLiteDatabase.insert("question", null, values);
                newItemUri = EventtoContract.Question.buildItemUri(id);
                break;
            case CODE_ALL_ANSWER:
                id = sqLiteDatabase.insert("answer", null, values);
                newItemUri = EventtoContract.Answer.buildItemUri(id);
                break;
            case CODE_ALL_SPONSORS:
                id = sqLiteDatabase.insert("sponsor", null, values);
                newItemUri = EventtoContract.Sponsor.buildItemUri(id);
                break;
            case CODE_ALL_SPONSOR_CATEGORY:
                id = sqLiteDatabase.insert("sponsor_category", null, values);
                newItemUri = EventtoContract.SponsorCategory.buildItemUri(id);
                break;
            case CODE_ALL_SESSION_TYPE:
                id = sqLiteDatabase.insert("session_type", null, values);
                newItemUri = EventtoContract.SessionType.buildItemUri(id);
                break;
            case CODE_ALL_FLIGHTS:
                id = sqLiteDatabase.insert("flight", null, values);
                newItemUri = EventtoContract.Flight.buildItemUri(id);
                break;
            case CODE_ALL_HOTELS:
                id = sqLiteDatabase.insert("hotel", null, values);
                newItemUri = EventtoContract.Hotel.buildItemUri(id);
                break;
            case CODE_ALL_TRANSPORTATIONS:
                id = sqLiteDatabase.insert("transportation", null, values);
                newItemUri = EventtoContract.Transportation.buildItemUri(id);
                break;
            case CODE_ALL_USER:
                id = sqLiteDatabase.insert("user", null, values);
                newItemUri = EventtoContract.User.buildItemUri(id);
                break;
            case CODE_ALL_NOTIFICATION:
                id = sqLiteDatabase.insert("notification", null, values);
                newItemUri = EventtoContract.Notification.buildItemUri(id);
                break;
            case CODE_ALL_POINT_INTEREST_CATEGORY:
                // Several table names differ from their Uri paths. For example,
                // point_interest_category inserts into points_interest_category and
                // emergency_number into emergency_numbers. Renaming a table means changing it here
                // and in the matching query and delete cases.
                id = sqLiteDatabase.insert("points_interest_category", null, values);
                newItemUri = EventtoContract.PointInterestCategory.buildItemUri(id);
                break;
            case CODE_ALL_POINT_INTEREST:
                id = sqLiteDatabase.insert("points_interest", null, values);
                newItemUri = EventtoContract.PointInterest.buildItemUri(id);
                break;
            case CODE_ALL_EMERGENCY_NUMBERS:
                id = sqLiteDatabase.insert("emergency_numbers", null, values);
                newItemUri = EventtoContract.PhoneNumber.buildItemUri(id);
                break;
            case CODE_ALL_CLIENT_VISIT:
                id = sqLiteDatabase.insert("client_visits", null, values);
                newItemUri = EventtoContract.ClientVisit.buildItemUri(id);
                break;
            case CODE_ALL_VISIT_GROUP:
                id = sqLiteDatabase.insert("visit_group", null, values);
                newItemUri = EventtoContract.VisitGroup.buildItemUri(id);
                break;
            case CODE_ALL_VISIT_MERGER:
                id = sqLiteDatabase.insert("visit_merger", null, values);
                newItemUri = EventtoContract.VisitMerger.buildItemUri(id);
                break;
            case CODE_ALL_CUSTOMER_DEVELOPMENT:
                id = sqLiteDatabase.insert("customer_developments", null, values);
                newItemUri = EventtoContract.CustomerDevelopment.buildItemUri(id);
                break;
            case CODE_ALL_CUSTOMER_DEVELOPMENT_IMAGES:
                id = sqLiteDatabase.insert("customer_development_images", null, values);
                newItemUri = EventtoContract.CustomerDevelopmentImages.buildItemUri(id);
                break;
            case CODE_ALL_CUSTOMER_INFO:
                id = sqLiteDatabase.insert("customer_info", null, values);
                newItemUri = EventtoContract.CustomerInfo.buildItemUri(id);
                break;
            case CODE_ALL_SUCCESS_IMAGE:
                id = sqLiteDatabase.insert("success_images", null, values);
                newItemUri = EventtoContract.SuccessImage.buildItemUri(id);
                break;
            case CODE_ALL_VISIT_CHECKS:
                id = sqLiteDatabase.insert("visit_checks", null, values);
                newItemUri = EventtoContract.VisitCheck.buildItemUri(id);
                break;
            case CODE_ALL_SESSION_COMMENTS:
                id = sqLiteDatabase.insert("comments", null, values);
                newItemUri = EventtoContract.SessionComment.buildItemUri(id);
                break;
            case CODE_ALL_PENDING_VISIT_USER:
                // The upload_ collections write to their pending_ tables. Each item Uri comes from
                // the matching Pending contract class, and the new row's _id is what delete later
                // accepts in the numbered form.
                id = sqLiteDatabase.insert("pending_visit", null, values);
                newItemUri = EventtoContract.PendingVisitUser.buildItemUri(id);
                break;
            case CODE_ALL_PENDING_VISIT_IMAGES:
                id = sqLiteDatabase.insert("pending_visit_image", null, values);
                newItemUri = EventtoContract.PendingVisitImage.buildItemUri(id);
                break;
            case CODE_ALL_PENDING_VISIT_CHECKS:
                id = sqLiteDatabase.insert("pending_visit_check", null, values);
                newItemUri = EventtoContract.PendingVisitChecks.buildItemUri(id);
                break;
            case CODE_ALL_PENDING_SESSION_RATE:
                id = sqLiteDatabase.insert("pending_session_rate", null, values);
                newItemUri = EventtoContract.PendingSessionRate.buildItemUri(id);
                break;
            case CODE_ALL_PENDING_SESSION_COMMENTS:
                id = sqLiteDatabase.insert("pending_session_comment", null, values);
                newItemUri = EventtoContract.PendingSessionComment.buildItemUri(id);
                break;
            case CODE_ALL_PENDING_SESSION_POLL:
                id = sqLiteDatabase.insert("pending_poll", null, values);
                newItemUri = EventtoContract.PendingSessionPoll.buildItemUri(id);
                break;
            case CODE_ALL_PENDING_SESSION_QUESTION:
                id = sqLiteDatabase.insert("pending_question", null, values);
                newItemUri = EventtoContract.PendingSessionQuestion.buildItemUri(id);
                break;
            case CODE_ALL_LIKES:
                id = sqLiteDatabase.insert("likes", null, values);
                newItemUri = EventtoContract.Likes.buildItemUri(id);
                break;
            // Only the collection codes above can insert. Every numbered or filtered code, such as
            // CODE_ALL_ANSWER_FILTERED or CODE_SINGLE_LIKE, throws here with the Uri in the
            // message.
            default:
                throw new IllegalArgumentException(INVALID_URI_MESSAGE + uri + " for insert ");
        }
        // SQLiteDatabase.insert reports failure as -1. Turning that into an SQLException keeps a
        // Uri for a row that does not exist from being notified or returned.
        if (id == -1) {
            throw new SQLException("Failed to insert row into " + uri);
        }
        // Notifies the new row's item Uri. Cursors that query registered on the bare collection
        // path hear it as well, because they observe that path's descendants.
        getContext().getContentResolver().notifyChange(newItemUri, null);
        return newItemUri;
    }

    /**
     * Sets the FROM clause and fixed WHERE terms on an SQLiteQueryBuilder for each code, then runs
     * it with the caller's projection, selection, selectionArgs and sortOrder. In several
     * collection cases an empty selection string means the bare table, with no join, active flag
     * or grouping, while null or a non-empty selection gets the joined, filtered view. The builder
     * ANDs appendWhere terms with the caller's selection, so callers can narrow the fixed filters
     * but not widen them.
     */
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // Stays null unless a case sets it, in which case SQLiteQueryBuilder adds no GROUP BY
        // clause.
        String groupBy = null;
        // Last path segment of a numbered or filtered Uri. For # patterns it is digits only; for *
        // patterns it is free text that must go through appendWhereEscapeString.
        final String itemId;
        final int match = URI_MATCHER.match(uri);
        switch (match) {
            case CODE_ALL_EVENTS:
                // Example: selection "" gives SELECT from event with no WHERE clause. Selection
                // null gives the location join, event_active = 1 and GROUP BY event_code. A
                // non-empty selection such as event_code = ? gives the join and grouping but no
                // active filter.
                if (selection != null && selection.equals("")) {
                    queryBuilder.setTables("event");
                } else {
                    // Only a null selection adds the active filter. Any non-empty caller selection
                    // is used in its place rather than ANDed with it, which differs from the
                    // session and session type cases.
                    if (selection == null)
                        queryBuilder.appendWhere("event_active = 1");
                    // Groups the joined rows by event_code, so each code yields one output row.
                    groupBy = "event_code";
                    queryBuilder.setTables("event INNER JOIN location ON event.location_id = location.location_id");
                }
                break;
            case CODE_SINGLE_EVENT:
                // The single-event form always uses the inner join with location and requires
                // event_active = 1. An inactive event, or one whose location_id matches no
                // location, gives an empty cursor.
                queryBuilder.setTables("event INNER JOIN location ON event.location_id = location.location_id");
                itemId = uri.getLastPathSegment();
                // For example, event/12 gives event_id = 12 AND event_active = 1.
                queryBuilder.appendWhere("event_id" + EQUALS + itemId + " AND event_active = 1");
                break;
            case CODE_ALL_LOCATION:
                queryBuilder.setTables("location");
                break;
            case CODE_SINGLE_LOCATION:
                queryBuilder.setTables("location");
                itemId = uri.getLastPathSegment();
                // location/5 returns the row only while its location_active is 1.
                queryBuilder.appendWhere("location_id" + EQUALS + itemId + " AND location_active = 1");
                break;
            case CODE_ALL_SESSION:
                // Null or non-empty selection joins speaker, keeps only session_active = 1 and
                // groups by session.session_id, giving one row per session. Sessions whose
                // fk_speaker_id matches no speaker drop out of the inner join. Here the active
                // filter stays even when the caller passes a selection.
                if (selection != null && selection.equals("")) {
                    queryBuilder.setTables("session");
                } else {
                    queryBuilder.setTables("session INNER JOIN speaker ON session.fk_speaker_id = speaker.speaker_id");
                    groupBy = "session.session_id";
                    queryBuilder.appendWhere("session_active = 1");
                }
                break;
            case CODE_SINGLE_SESSION:
                queryBuilder.setTables("session INNER JOIN speaker ON session.fk_speaker_id = speaker.speaker_id");
                itemId = uri.getLastPathSegment();
                // There is no active filter, so session/N returns an inactive session as long as
                // its speaker row exists.
                queryBuilder.appendWhere("session_id" + EQUALS + itemId);
                break;
            case CODE_ALL_SPEAKER:
                if (selection != null && selection.equals("")) {
                    queryBuilder.setTables("speaker");
                } else {
                    // Speakers reach events through their sessions, so only speakers with at least
                    // one session whose fk_event_id matches an event appear. The caller's
                    // selection can then filter on event columns.
                    queryBuilder.setTables("speaker INNER JOIN session ON session.fk_speaker_id = speaker.speaker_id"
                            + " INNER JOIN event ON session.fk_event_id = event.event_id");
                    // The three-way join yields one row per session. Grouping by speaker._id and
                    // speaker_name folds it back to one row per speaker.
                    groupBy = "speaker._id, speaker_name";
                    queryBuilder.appendWhere("speaker_active = 1");
                }
                break;
            case CODE_SINGLE_SPEAKER:
                queryBuilder.setTables("speaker");
                itemId = uri.getLastPathSegment();
                // speaker/N matches speaker_id, not _id, and requires speaker_active = 1.
                queryBuilder.appendWhere("speaker_id" + EQUALS + itemId + " AND speaker_active = 1");
                break;
            case CODE_ALL_QUESTION:
                if (selection != null && selection.equals("")) {
                    queryBuilder.setTables("question");
                } else {
                    // Question rows are joined to their answers, giving one row per answer with no
                    // grouping; questions that have no answer are left out.
                    queryBuilder.setTables("question INNER JOIN answer ON question.question_id = answer.answer_question_id");
                }
                break;
            case CODE_SINGLE_QUESTION:
                queryBuilder.setTables("question INNER JOIN answer ON question.question_id = answer.answer_question_id");
                itemId = uri.getLastPathSegment();
                // The number is compared with question_session_id, so question/N returns the
                // questions and answers of session N, not the question with id N.
                queryBuilder.appendWhere("question_session_id" + EQUALS + itemId);
                break;
            case CODE_ALL_ANSWER:
                queryBuilder.setTables("answer");
                break;
            case CODE_ALL_ANSWER_FILTERED:
                queryBuilder.setTables("answer");
                itemId = uri.getLastPathSegment();
                // answer/N lists the answers whose answer_question_id is N.
                queryBuilder.appendWhere("answer_question_id" + EQUALS + itemId);
                break;
            case CODE_ALL_DOCUMENTS:
                if (selection != null && selection.equals("")) {
                    queryBuilder.setTables("document");
                } else {
                    // Each document row comes joined with its event's columns. Documents whose
                    // fk_event_id matches no event are excluded.
                    queryBuilder.setTables("event INNER JOIN document ON document.fk_event_id = event.event_id");
                }
                break;
            case CODE_ALL_DOCUMENTS_FILTERED:
                queryBuilder.setTables("document");
                itemId = uri.getLastPathSegment();
                // document/N lists the documents of event N.
                queryBuilder.appendWhere("fk_event_id" + EQUALS + itemId);
                break;
            case CODE_ALL_SPONSORS:
                if (selection != null && selection.equals("")) {
                    queryBuilder.setTables("sponsor");
                } else {
                    // The same event join as documents, applied to sponsors.
                    queryBuilder.setTables("event INNER JOIN sponsor ON sponsor.fk_event_id = event.event_id");
                }
                break;
            case CODE_ALL_SPONSORS_FILTERED:
                queryBuilder.setTables("sponsor");
                itemId = uri.getLastPathSegment();
                // sponsor/N lists the sponsors whose fk_event_id is N.
                queryBuilder.appendWhere("fk_event_id" + EQUALS + itemId);
                break;
            case CODE_ALL_SESSION_TYPE:
                // Both branches read the same table; they differ only in whether
                // sessiontype_active = 1 is added, and a non-empty selection keeps that filter.
                if (selection != null && selection.equals("")) {
                    queryBuilder.setTables("session_type");
                } else {
                    queryBuilder.setTables("session_type");
                    queryBuilder.appendWhere("sessiontype_active = 1");
                }
                break;
            case CODE_SINGLE_SESSION_TYPE:
                // session_type/N gives one row per session of event N, joined with that session's
                // type and speaker. Only active types are kept, and sessions without a matching
                // type or speaker drop out.
                queryBuilder.setTables("session_type INNER JOIN session ON session_type.sessiontype_id = session.fk_session_type"
                        + " INNER JOIN speaker ON session.fk_speaker_id = speaker.speaker_id");
                itemId = uri.getLastPathSegment();
                queryBuilder.appendWhere("session.fk_event_id" + EQUALS + itemId + " AND sessiontype_active = 1");
                break;
            case CODE_ALL_FLIGHTS:
                queryBuilder.setTables("flight");
                break;
            case CODE_ALL_FLIGHT_FILTERED:
                queryBuilder.setTables("flight");
                itemId = uri.getLastPathSegment();
                // The filter text comes from the Uri, so it is escaped as a string literal
                queryBuilder.appendWhere("flight_code LIKE ");
                // appendWhereEscapeString wraps the text in single quotes and doubles any quote
                // inside it, so flight/O'X becomes flight_code LIKE '%O''X%'. The % and _
                // characters are not escaped and still act as wildcards.
                queryBuilder.appendWhereEscapeString("%" + itemId + "%");
                break;
            case CODE_ALL_HOTELS:
                queryBuilder.setTables("hotel");
                break;
            case CODE_ALL_HOTEL_FILTERED:
                queryBuilder.setTables("hotel");
                itemId = uri.getLastPathSegment();
                queryBuilder.appendWhere("hotel_name LIKE ");
                // hotel/inn matches every hotel_name containing inn; SQLite's LIKE ignores case
                // for ASCII letters.
                queryBuilder.appendWhereEscapeString("%" + itemId + "%");
                break;
            case CODE_ALL_TRANSPORTATIONS:
                queryBuilder.setTables("transportation");
                break;
            case CODE_ALL_TRANSPORTATION_FILTERED:
                queryBuilder.setTables("transportation");
                itemId = uri.getLastPathSegment();
                queryBuilder.appendWhere("transportation_from LIKE ");
                // transportation/X matches only on the transportation_from column.
                queryBuilder.appendWhereEscapeString("%" + itemId + "%");
                break;
            case CODE_ALL_USER:
                queryBuilder.setTables("user");
                break;
            case CODE_SINGLE_USER:
                queryBuilder.setTables("user");
                itemId = uri.getLastPathSegment();
                // user/N filters on id_user, the same column update uses.
                queryBuilder.appendWhere("id_user" + EQUALS + itemId);
                break;
            case CODE_SINGLE_NOTIFICATION:
                queryBuilder.setTables("notification");
                itemId = uri.getLastPathSegment();
                // The number is matched against notification_id here, while update uses _id for
                // the same path.
                queryBuilder.appendWhere("notification_id" + EQUALS + itemId);
                break;
            case CODE_ALL_NOTIFICATION:
                queryBuilder.setTables("notification");
                break;
            case CODE_SINGLE_SPONSOR_CATEGORY:
                queryBuilder.setTables("sponsor_category");
                itemId = uri.getLastPathSegment();
                // sponsor_category/N filters on the categoria column.
                queryBuilder.appendWhere("categoria" + EQUALS + itemId);
                break;
            case CODE_ALL_SPONSOR_CATEGORY:
                queryBuilder.setTables("sponsor_category");
                break;
            // Only the bare path is queryable; point_interest_category/N has no case and throws
            // below.
            case CODE_ALL_POINT_INTEREST_CATEGORY:
                queryBuilder.setTables("points_interest_category");
                break;
            case CODE_ALL_POINT_INTEREST:
                // estatus = 1 applies for a null or non-empty selection; only an empty string
                // returns every row.
                if (selection != null && selection.equals("")) {
                    queryBuilder.setTables("points_interest");
                } else {
                    queryBuilder.setTables("points_interest");
                    queryBuilder.appendWhere("estatus" + EQUALS + "1");
                }
                break;
            case CODE_SINGLE_POINT_INTEREST:
                // Each point of interest is joined to its category through lugar_interes_tipo_id,
                // which is qualified because both tables carry it. A point whose category row is
                // missing returns nothing.
                queryBuilder.setTables("points_interest INNER JOIN points_interest_category ON "
                        + "points_interest.lugar_interes_tipo_id = points_interest_category.lugar_interes_tipo_id");
                itemId = uri.getLastPathSegment();
                queryBuilder.appendWhere("lugar_interes_id" + EQUALS + itemId);
                break;
            case CODE_ALL_EMERGENCY_NUMBERS:
                if (selection != null && selection.equals("")) {
                    queryBuilder.setTables("emergency_numbers");
                } else {
                    queryBuilder.setTables("emergency_numbers");
                    queryBuilder.appendWhere("estatus" + EQUALS + "1");
                }
                break;
            case CODE_SINGLE_EMERGENCY_NUMBER:
                queryBuilder.setTables("emergency_numbers");
                itemId = uri.getLastPathSegment();
                // emergency_number/N returns the contact only while its estatus is 1.
                queryBuilder.appendWhere("contacto_emergencia_id" + EQUALS + itemId + " AND estatus" + EQUALS + "1");
                break;
            case CODE_ALL_CLIENT_VISIT:
                // The LEFT JOINs keep visits that have no merger row or group, with their
                // visit_merger and visit_group columns coming back null. A visit linked to several
                // groups appears once per group, since no GROUP BY is set.
                queryBuilder.setTables("client_visits LEFT JOIN visit_merger ON visit_merger.fk_client_visit_id = client_visits.client_visit_id"
                        + " LEFT JOIN visit_group ON visit_group.group_id = visit_merger.fk_group_id");
                break;
            // The remaining collection codes each read one table with no fixed filter. Their
            // numbered forms have no case and throw below.
            case CODE_ALL_VISIT_GROUP:
                queryBuilder.setTables("visit_group");
                break;
            case CODE_ALL_VISIT_MERGER:
                queryBuilder.setTables("visit_merger");
                break;
            case CODE_ALL_CUSTOMER_DEVELOPMENT:
                queryBuilder.setTables("customer_developments");
                break;
            case CODE_ALL_CUSTOMER_DEVELOPMENT_IMAGES:
                queryBuilder.setTables("customer_development_images");
                break;
            case CODE_ALL_CUSTOMER_INFO:
                queryBuilder.setTables("customer_info");
                break;
            case CODE_ALL_SUCCESS_IMAGE:
                queryBuilder.setTables("success_images");
                break;
            case CODE_ALL_VISIT_CHECKS:
                queryBuilder.setTables("visit_checks");
                break;
            case CODE_ALL_SESSION_COMMENTS:
                queryBuilder.setTables("comments");
                break;
            case CODE_ALL_PENDING_VISIT_USER:
                queryBuilder.setTables("pending_visit");
                break;
            case CODE_ALL_PENDING_VISIT_IMAGES:
                queryBuilder.setTables("pending_visit_image");
                break;
            case CODE_ALL_PENDING_VISIT_CHECKS:
                queryBuilder.setTables("pending_visit_check");
                break;
            case CODE_ALL_PENDING_SESSION_RATE:
                queryBuilder.setTables("pending_session_rate");
                break;
            case CODE_ALL_PENDING_SESSION_COMMENTS:
                queryBuilder.setTables("pending_session_comment");
                break;
            case CODE_ALL_PENDING_SESSION_POLL:
                queryBuilder.setTables("pending_poll");
                break;
            case CODE_ALL_PENDING_SESSION_QUESTION:
                queryBuilder.setTables("pending_question");
                break;
            case CODE_ALL_LIKES:
                queryBuilder.setTables("likes");
                break;
            // Reached by NO_MATCH and by every registered code without a query case, for example
            // client_visit/N, likes/N or any upload_ path with a number.
            default:
                throw new IllegalArgumentException(INVALID_URI_MESSAGE + uri);
        }
        // Opened only after the switch, so a Uri rejected above never opens the database.
        final SQLiteDatabase sqLiteDatabase = mEventtoDatabase.getReadableDatabase();
        // The having argument is null. The selection and selectionArgs pass through unchanged, and
        // groupBy is whatever the case set.
        final Cursor cursor = queryBuilder.query(sqLiteDatabase, projection, selection, selectionArgs, groupBy, null, sortOrder);
        // Registers the cursor for changes on the request Uri and its descendants, so an insert
        // that notifies event/7 also reaches a cursor opened on event. The caller owns the
        // returned cursor and closes it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Runs every operation against this provider inside one write transaction and returns one
     * result per operation, in list order. Each ContentProviderOperation.apply calls back into
     * insert, update, delete or query here, and it may read earlier entries of results for back
     * references. The per-case transactions in delete nest inside this one, so nothing is
     * committed until the outer endTransaction after setTransactionSuccessful.
     */
    @NonNull
    @Override
    public ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        final SQLiteDatabase sqLiteDatabase = mEventtoDatabase.getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        try {
            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            // Results are filled in index order so that back references to earlier results
            // resolve. Change notifications from each call are sent as that call runs, while the
            // outer transaction is still open.
            for (int i = 0; i < numOperations; i++)
                results[i] = operations.get(i).apply(this, results, i);
            // Must follow the last operation and come before endTransaction; without it,
            // endTransaction rolls the whole batch back.
            sqLiteDatabase.setTransactionSuccessful();
            return results;
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Collection codes delete the rows of their table that match the caller's selection and
     * selectionArgs. Numbered codes build a column = N clause from the Uri and pass selectionArgs
     * along. A null selection on a collection path removes every row, because
     * SQLiteDatabase.delete treats a null where clause as all rows. The key column differs by
     * table and sometimes from the one query uses for the same path. Codes without a case throw
     * before anything is deleted.
     */
    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        int rowsDeleted;
        final int match = URI_MATCHER.match(uri);
        // Fetched before the switch, so a rejected Uri still opens the writable database.
        final SQLiteDatabase sqLiteDatabase = mEventtoDatabase.getWritableDatabase();
        final String deletedId;
        switch (match) {
            case CODE_ALL_DOCUMENTS_FILTERED:
                // document/N deletes by id_arc, whereas query reads the same path as an event id.
                deletedId = EventtoContract.Document.getItemId(uri);
                rowsDeleted = sqLiteDatabase.delete("document",
                        "id_arc = " + deletedId, selectionArgs);
                break;
            case CODE_ALL_SESSION_TYPE:
                // Each collection delete has its own transaction. Called inside applyBatch, it
                // nests in the batch transaction and commits or rolls back with the whole batch.
                sqLiteDatabase.beginTransaction();
                try {
                    rowsDeleted = sqLiteDatabase.delete("session_type", selection, selectionArgs);
                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
                break;
            case CODE_ALL_SESSION:
                sqLiteDatabase.beginTransaction();
                try {
                    rowsDeleted = sqLiteDatabase.delete("session", selection, selectionArgs);
                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
                break;
            case CODE_SINGLE_SESSION:
                // session/N deletes by session_id with no transaction of its own, unlike the
                // numbered event case below.
                deletedId = EventtoContract.Session.getItemId(uri);
                rowsDeleted = sqLiteDatabase.delete("session",
                        "session_id = " + deletedId, selectionArgs);
                break;
            case CODE_ALL_SPEAKER:
                sqLiteDatabase.beginTransaction();
                try {
                    rowsDeleted = sqLiteDatabase.delete("speaker", selection, selectionArgs);
                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
                break;
            case CODE_ALL_EVENTS:
                sqLiteDatabase.beginTransaction();
                try {
                    rowsDeleted = sqLiteDatabase.delete("event", selection, selectionArgs);
                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
                break;
            case CODE_SINGLE_EVENT:
                sqLiteDatabase.beginTransaction();
                try {
                    // event/N deletes by event_id inside its own transaction.
                    deletedId = EventtoContract.Event.getItemId(uri);
                    rowsDeleted = sqLiteDatabase.delete("event",
                            "event_id = " + deletedId, selectionArgs);
                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
                break;
            case CODE_ALL_LOCATION:
                sqLiteDatabase.beginTransaction();
                try {
                    rowsDeleted = sqLiteDatabase.delete("location", selection, selectionArgs);
                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
                break;
            case CODE_SINGLE_QUESTION:
                // question/N deletes the row whose question_id is N, while query reads question/N
                // as a session id.
                deletedId = EventtoContract.Question.getItemId(uri);
                rowsDeleted = sqLiteDatabase.delete("question",
                        "question_id = " + deletedId, selectionArgs);
                break;
            case CODE_ALL_QUESTION:
                sqLiteDatabase.beginTransaction();
                try {
                    rowsDeleted = sqLiteDatabase.delete("question", selection, selectionArgs);
                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
                break;
            case CODE_ALL_ANSWER:
                sqLiteDatabase.beginTransaction();
                try {
                    rowsDeleted = sqLiteDatabase.delete("answer", selection, selectionArgs);
                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
                break;
            case CODE_ALL_ANSWER_FILTERED:
                // answer/N deletes one answer by answer_id.
                deletedId = EventtoContract.Answer.getItemId(uri);
                rowsDeleted = sqLiteDatabase.delete("answer",
                        "answer_id = " + deletedId, selectionArgs);
                break;
            case CODE_ALL_DOCUMENTS:
                sqLiteDatabase.beginTransaction();
                try {
                    rowsDeleted = sqLiteDatabase.delete("document", selection, selectionArgs);
                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
                break;
            case CODE_ALL_SPONSORS:
                sqLiteDatabase.beginTransaction();
                try {
                    rowsDeleted = sqLiteDatabase.delete("sponsor", selection, selectionArgs);
                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
                break;
            case CODE_ALL_SPONSORS_FILTERED:
                // sponsor/N deletes by pat_id, while query reads the number as an event id.
                deletedId = EventtoContract.Sponsor.getItemId(uri);
                rowsDeleted = sqLiteDatabase.delete("sponsor",
                        "pat_id = " + deletedId, selectionArgs);
                break;
            case CODE_ALL_USER:
                sqLiteDatabase.beginTransaction();
                try {
                    rowsDeleted = sqLiteDatabase.delete("user", selection, selectionArgs);
                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
                break;
            case CODE_ALL_FLIGHTS:
                sqLiteDatabase.beginTransaction();
                try {
                    rowsDeleted = sqLiteDatabase.delete("flight", selection, selectionArgs);
                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
                break;
            case CODE_ALL_HOTELS:
                sqLiteDatabase.beginTransaction();
                try {
                    rowsDeleted = sqLiteDatabase.delete("hotel", selection, selectionArgs);
                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
                break;
            case CODE_ALL_TRANSPORTATIONS:
                sqLiteDatabase.beginTransaction();
                try {
                    rowsDeleted = sqLiteDatabase.delete("transportation", selection, selectionArgs);
                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
                break;
            case CODE_ALL_POINT_INTEREST_CATEGORY:
                sqLiteDatabase.beginTransaction();
                try {
                    rowsDeleted = sqLiteDatabase.delete("points_interest_category", selection, selectionArgs);
                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
                break;
            case CODE_ALL_POINT_INTEREST:
                sqLiteDatabase.beginTransaction();
                try {
                    rowsDeleted = sqLiteDatabase.delete("points_interest", selection, selectionArgs);
                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
                break;
            case CODE_ALL_EMERGENCY_NUMBERS:
                sqLiteDatabase.beginTransaction();
                try {
                    rowsDeleted = sqLiteDatabase.delete("emergency_numbers", selection, selectionArgs);
                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
                break;
            case CODE_ALL_CLIENT_VISIT:
                sqLiteDatabase.beginTransaction();
                try {
                    // Deleting client visits does not touch visit_merger or visit_group; those
                    // have their own collection cases below.
                    rowsDeleted = sqLiteDatabase.delete("client_visits", selection, selectionArgs);
                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
                break;
            case CODE_ALL_VISIT_GROUP:
                sqLiteDatabase.beginTransaction();
                try {
                    rowsDeleted = sqLiteDatabase.delete("visit_group", selection, selectionArgs);
                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
                break;
            case CODE_ALL_VISIT_MERGER:
                sqLiteDatabase.beginTransaction();
                try {
                    rowsDeleted = sqLiteDatabase.delete("visit_merger", selection, selectionArgs);
                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
                break;
            case CODE_ALL_CUSTOMER_DEVELOPMENT:
                sqLiteDatabase.beginTransaction();
                try {
                    rowsDeleted = sqLiteDatabase.delete("customer_developments", selection, selectionArgs);
                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
                break;
            case CODE_ALL_CUSTOMER_DEVELOPMENT_IMAGES:
                sqLiteDatabase.beginTransaction();
                try {
                    rowsDeleted = sqLiteDatabase.delete("customer_development_images", selection, selectionArgs);
                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
                break;
            case CODE_ALL_CUSTOMER_INFO:
                sqLiteDatabase.beginTransaction();
                try {
                    rowsDeleted = sqLiteDatabase.delete("customer_info", selection, selectionArgs);
                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
                break;
            case CODE_ALL_SUCCESS_IMAGE:
                sqLiteDatabase.beginTransaction();
                try {
                    rowsDeleted = sqLiteDatabase.delete("success_images", selection, selectionArgs);
                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
                break;
            case CODE_ALL_VISIT_CHECKS:
                sqLiteDatabase.beginTransaction();
                try {
                    rowsDeleted = sqLiteDatabase.delete("visit_checks", selection, selectionArgs);
                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
                break;
            case CODE_ALL_SESSION_COMMENTS:
                sqLiteDatabase.beginTransaction();
                try {
                    rowsDeleted = sqLiteDatabase.delete("comments", selection, selectionArgs);
                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
                break;
            case CODE_ALL_PENDING_VISIT_USER:
                sqLiteDatabase.beginTransaction();
                try {
                    // With a null selection this empties pending_visit; the other pending_
                    // collection cases behave the same way.
                    rowsDeleted = sqLiteDatabase.delete("pending_visit", selection, selectionArgs);
                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
                break;
            case CODE_SINGLE_PENDING_VISIT_USER:
                // Numbered upload_ paths delete one pending row by its _id. For example,
                // upload_poll/4 gives _id = 4 on pending_poll. delete is the only method here that
                // accepts these numbered paths.
                deletedId = EventtoContract.PendingVisitUser.getItemId(uri);
                rowsDeleted = sqLiteDatabase.delete("pending_visit",
                        "_id = " + deletedId, selectionArgs);
                break;
            case CODE_ALL_PENDING_VISIT_IMAGES:
                sqLiteDatabase.beginTransaction();
                try {
                    rowsDeleted = sqLiteDatabase.delete("pending_visit_image", selection, selectionArgs);
                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
                break;
            case CODE_SINGLE_PENDING_VISIT_IMAGES:
                deletedId = EventtoContract.PendingVisitImage.getItemId(uri);
                rowsDeleted = sqLiteDatabase.delete("pending_visit_image",
                        "_id = " + deletedId, selectionArgs);
                break;
            case CODE_ALL_PENDING_VISIT_CHECKS:
                sqLiteDatabase.beginTransaction();
                try {
                    rowsDeleted = sqLiteDatabase.delete("pending_visit_check", selection, selectionArgs);
                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
                break;
            case CODE_SINGLE_PENDING_VISIT_CHECKS:
                deletedId = EventtoContract.PendingVisitChecks.getItemId(uri);
                rowsDeleted = sqLiteDatabase.delete("pending_visit_check",
                        "_id = " + deletedId, selectionArgs);
                break;
            case CODE_ALL_PENDING_SESSION_RATE:
                sqLiteDatabase.beginTransaction();
                try {
                    rowsDeleted = sqLiteDatabase.delete("pending_session_rate", selection, selectionArgs);
                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
                break;
            case CODE_SINGLE_PENDING_SESSION_RATE:
                deletedId = EventtoContract.PendingSessionRate.getItemId(uri);
                rowsDeleted = sqLiteDatabase.delete("pending_session_rate",
                        "_id = " + deletedId, selectionArgs);
                break;
            case CODE_ALL_PENDING_SESSION_COMMENTS:
                sqLiteDatabase.beginTransaction();
                try {
                    rowsDeleted = sqLiteDatabase.delete("pending_session_comment", selection, selectionArgs);
                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
                break;
            case CODE_SINGLE_PENDING_SESSION_COMMENTS:
                deletedId = EventtoContract.PendingSessionComment.getItemId(uri);
                rowsDeleted = sqLiteDatabase.delete("pending_session_comment",
                        "_id = " + deletedId, selectionArgs);
                break;
            case CODE_ALL_PENDING_SESSION_POLL:
                sqLiteDatabase.beginTransaction();
                try {
                    rowsDeleted = sqLiteDatabase.delete("pending_poll", selection, selectionArgs);
                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
                break;
            case CODE_SINGLE_PENDING_SESSION_POLL:
                deletedId = EventtoContract.PendingSessionPoll.getItemId(uri);
                rowsDeleted = sqLiteDatabase.delete("pending_poll",
                        "_id = " + deletedId, selectionArgs);
                break;
            case CODE_ALL_PENDING_SESSION_QUESTION:
                sqLiteDatabase.beginTransaction();
                try {
                    rowsDeleted = sqLiteDatabase.delete("pending_question", selection, selectionArgs);
                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
                break;
            case CODE_SINGLE_PENDING_SESSION_QUESTION:
                deletedId = EventtoContract.PendingSessionQuestion.getItemId(uri);
                rowsDeleted = sqLiteDatabase.delete("pending_question",
                        "_id = " + deletedId, selectionArgs);
                break;
            case CODE_ALL_SPONSOR_CATEGORY:
                sqLiteDatabase.beginTransaction();
                try {
                    rowsDeleted = sqLiteDatabase.delete("sponsor_category", selection, selectionArgs);
                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
                break;
            case CODE_ALL_NOTIFICATION:
                sqLiteDatabase.beginTransaction();
                try {
                    rowsDeleted = sqLiteDatabase.delete("notification", selection, selectionArgs);
                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
                break;
            case CODE_ALL_LIKES:
                sqLiteDatabase.beginTransaction();
                try {
                    rowsDeleted = sqLiteDatabase.delete("likes", selection, selectionArgs);
                    sqLiteDatabase.setTransactionSuccessful();
                } finally {
                    sqLiteDatabase.endTransaction();
                }
                break;
            // Codes with no delete case throw here, for example location/N, user/N, notification/N
            // or any filtered flight, hotel or transportation path, and no notification is sent.
            default:
                throw new IllegalArgumentException(INVALID_URI_MESSAGE + uri);
        }
        // Sent on the request Uri even when rowsDeleted is 0. For a numbered path, cursors opened
        // on the parent collection hear it through their descendant registration.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    /**
     * Accepts only numbered or filtered codes. Each builds id_column = N from the Uri's last
     * segment, applies values to the matching rows and returns how many changed. Collection paths
     * such as event or location throw, so changing several rows takes one numbered call per row,
     * or a batch of them. Null or empty values make SQLiteDatabase.update throw
     * IllegalArgumentException.
     */
    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rowUpdated;
        final int match = URI_MATCHER.match(uri);
        // Fetched before the switch, so a rejected Uri still opens the writable database.
        final SQLiteDatabase sqLiteDatabase = mEventtoDatabase.getWritableDatabase();
        final String itemId;
        switch (match) {
            // Example: event/12 with values holding event_active = 0 runs UPDATE event SET
            // event_active = 0 WHERE event_id = 12 and returns 1 if that row exists, otherwise 0.
            case CODE_SINGLE_EVENT:
                itemId = EventtoContract.Event.getItemId(uri);
                rowUpdated = sqLiteDatabase.update("event", values,
                        "event_id = " + itemId, selectionArgs);
                break;
            case CODE_SINGLE_LOCATION:
                itemId = EventtoContract.Location.getItemId(uri);
                rowUpdated = sqLiteDatabase.update("location", values,
                        "location_id = " + itemId, selectionArgs);
                break;
            case CODE_SINGLE_SESSION:
                itemId = EventtoContract.Session.getItemId(uri);
                rowUpdated = sqLiteDatabase.update("session", values,
                        "session_id = " + itemId, selectionArgs);
                break;
            case CODE_SINGLE_SPEAKER:
                itemId = EventtoContract.Speaker.getItemId(uri);
                rowUpdated = sqLiteDatabase.update("speaker", values,
                        "speaker_id = " + itemId, selectionArgs);
                break;
            case CODE_SINGLE_QUESTION:
                itemId = EventtoContract.Question.getItemId(uri);
                // question/N updates by question_id here, while query reads question/N as a
                // session id.
                rowUpdated = sqLiteDatabase.update("question", values,
                        "question_id = " + itemId, selectionArgs);
                break;
            case CODE_ALL_ANSWER_FILTERED:
                itemId = EventtoContract.Answer.getItemId(uri);
                // The filtered answer, document and sponsor paths update by each table's own key
                // (answer_id, id_arc, pat_id) rather than by the foreign key that query uses.
                rowUpdated = sqLiteDatabase.update("answer", values,
                        "answer_id = " + itemId, selectionArgs);
                break;
            case CODE_ALL_DOCUMENTS_FILTERED:
                itemId = EventtoContract.Document.getItemId(uri);
                rowUpdated = sqLiteDatabase.update("document", values,
                        "id_arc = " + itemId, selectionArgs);
                break;
            case CODE_ALL_SPONSORS_FILTERED:
                itemId = EventtoContract.Sponsor.getItemId(uri);
                rowUpdated = sqLiteDatabase.update("sponsor", values,
                        "pat_id = " + itemId, selectionArgs);
                break;
            case CODE_SINGLE_SESSION_TYPE:
                itemId = EventtoContract.SessionType.getItemId(uri);
                // session_type/N updates by sessiontype_id, while query treats N as an event id.
                rowUpdated = sqLiteDatabase.update("session_type", values,
                        "sessiontype_id = " + itemId, selectionArgs);
                break;
            case CODE_SINGLE_USER:
                itemId = EventtoContract.User.getItemId(uri);
                rowUpdated = sqLiteDatabase.update("user", values,
                        "id_user = " + itemId, selectionArgs);
                break;
            case CODE_SINGLE_NOTIFICATION:
                itemId = EventtoContract.Notification.getItemId(uri);
                // notification/N updates by _id, while query matches notification_id for the same
                // path.
                rowUpdated = sqLiteDatabase.update("notification", values,
                        "_id = " + itemId, selectionArgs);
                break;
            case CODE_SINGLE_SPONSOR_CATEGORY:
                itemId = EventtoContract.SponsorCategory.getItemId(uri);
                // sponsor_category/N uses categoria as its key, as query does.
                rowUpdated = sqLiteDatabase.update("sponsor_category", values,
                        "categoria = " + itemId, selectionArgs);
                break;
            case CODE_SINGLE_CLIENT_VISIT:
                // client_visit/N can be updated by client_visit_id, though query and delete have
                // no numbered case for it.
                itemId = EventtoContract.ClientVisit.getItemId(uri);
                rowUpdated = sqLiteDatabase.update("client_visits", values,
                        "client_visit_id = " + itemId, selectionArgs);
                break;
            // Every collection code throws here, as does any numbered code not listed, such as
            // visit_group/N or upload_poll/N.
            default:
                throw new IllegalArgumentException(INVALID_URI_MESSAGE + uri);
        }
        // Notifies the numbered Uri even when rowUpdated is 0. Cursors opened on the parent
        // collection hear it because query registers them for descendants.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowUpdated;
    }
}
