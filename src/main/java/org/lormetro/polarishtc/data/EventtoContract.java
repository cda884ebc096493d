/*
 * Maps each piece of app data to a content provider URI, a cursor MIME type, SQL sort-order
 * fragments and the names of its table columns, all as fixed strings. A single authority URI is
 * the root. Each public nested class adds one path segment to it to form CONTENT_URI, and
 * buildItemUri adds a row id after that. The inherited Base.getItemId reads the id back out of the
 * second path segment. Column names sit in per-table interfaces that the nested classes implement,
 * so code can name them through the class, as the sort orders here do with Event.ID. The Pending*
 * classes use the upload_ paths listed under the Sync heading, and nothing here holds mutable
 * state.
 */
package org.lormetro.polarishtc.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;

/**
 * Holds only static constants, nested interfaces and nested classes, so it acts as a namespace
 * rather than as an object with state.
 */
public class EventtoContract {

    static final String PATH_EVENT = "event";
    static final String PATH_LOCATION = "location";
    static final String PATH_SESSION = "session";
    static final String PATH_SPEAKER = "speaker";
    static final String PATH_SESSION_TYPE = "session_type";
    static final String PATH_QUESTION = "question";
    static final String PATH_ANSWER = "answer";
    static final String PATH_DOCUMENT = "document";
    static final String PATH_LIKES = "likes";
    /**
     * The segment is comment, but SessionComment's sort order qualifies columns with comments. The
     * URI path and the SQL table qualifier are separate strings and have to be kept right
     * separately.
     */
    static final String PATH_SESSION_COMMENT = "comment";
    static final String PATH_USER = "user";
    static final String PATH_NOTIFICATION = "notification";
    static final String PATH_SPONSOR = "sponsor";
    static final String PATH_SPONSOR_CATEGORY = "sponsor_category";
    static final String PATH_HOTEL = "hotel";
    static final String PATH_TRANSPORTATION = "transportation";
    static final String PATH_FLIGHT = "flight";
    static final String PATH_POINT_INTEREST_CATEGORY = "point_interest_category";
    static final String PATH_POINT_INTEREST = "point_interest";
    static final String PATH_EMERGENCY_NUMBER = "emergency_number";
    static final String PATH_CLIENT_VISIT = "client_visit";
    static final String PATH_VISIT_GROUP = "visit_group";
    static final String PATH_VISIT_MERGER = "visit_merger";
    static final String PATH_CUSTOMER_DEVELOPMENT = "customer_development";
    static final String PATH_CUSTOMER_DEVELOPMENT_IMAGES = "customer_development_images";
    static final String PATH_CUSTOMER_INFO = "customer_info";
    static final String PATH_SUCCESS_IMAGE = "success_image";
    static final String PATH_VISIT_CHECK = "visit_check";

    // Sync
    static final String PATH_PENDING_SESSION_QUESTION = "upload_session_question";
    /**
     * These upload_ segments feed the Pending* contract classes at the end of the file, in the
     * same way the segments above feed the other classes.
     */
    static final String PATH_PENDING_SESSION_POLL = "upload_poll";
    static final String PATH_PENDING_VISIT_USER = "upload_user_visit";
    static final String PATH_PENDING_VISIT_IMAGE = "upload_visit_image";
    static final String PATH_PENDING_VISIT_CHECK = "upload_visit_check";
    static final String PATH_PENDING_SESSION_RATE = "upload_session_rate";
    static final String PATH_PENDING_SESSION_COMMENT = "upload_session_comment";

    /**
     * Root of every URI in this contract: the content scheme plus the provider authority. Changing
     * it changes every CONTENT_URI at once. The Android resolver only routes calls to a provider
     * registered under the same authority.
     */
    private static final Uri BASE_CONTENT_URI = Uri.parse("content://org.lormetro.polarishtc.data.EventtoProvider");

    /**
     * Column names for event rows. ID is _id, the row-id column name Android's CursorAdapter looks
     * for. The stored names don't always match the constant names: KEY_NAME is event_name and
     * KEY_IMAGE_THUMB_URL is event_imagen_thumb.
     */
    private interface EventColumns {
        String ID = "_id";
        String KEY_EVENT_ID = "event_id";
        String KEY_EVENT_CODE = "event_code";
        String KEY_NAME = "event_name";
        String KEY_EVENT_DESCRIPTION = "event_description";
        String KEY_START_DATE = "event_start_date";
        String KEY_END_DATE = "event_end_date";
        String KEY_EVENT_ACTIVE = "event_active";
        String KEY_EVENT_IMAGES_DOWNLOADED = "images_downloaded";
        /**
         * Same string as LocationColumns.KEY_LOCATION_ID, so any query that joins event and
         * location rows must qualify this column with its table name, or SQL reports an ambiguous
         * column.
         */
        String KEY_LOCATION_ID = "location_id";
        String KEY_IMAGE_THUMB_URL = "event_imagen_thumb";
        String KEY_IMAGE_URL = "event_image_url";
    }

    /**
     * Column names for location rows. The event link is stored as fk_event_id, the spelling also
     * used by Session, Speaker, Document and several other sets below.
     */
    private interface LocationColumns {
        String ID = "_id";
        String KEY_EVENT_ID = "fk_event_id";
        String KEY_LOCATION_ID = "location_id";
        String KEY_LOCATION_ACTIVE = "location_active";
        String KEY_LOCATION_NAME = "location_name";
        String KEY_LOCATION_ADDRESS = "location_address";
        String KEY_LOCATION_LATITUDE = "location_latitude";
        String KEY_LOCATION_LONGITUDE = "location_longitude";
        String KEY_LOCATION_WEATHER_CURRENT = "location_weather_current";
        String KEY_LOCATION_WEATHER_FORECAST = "location_weather_forecast";
    }

    /**
     * Column names for session rows. The day (session_date) and the start and end times
     * (session_start, session_end) are separate columns, which Session.ORDER_BY_DATE_TIME combines
     * into a two-key sort.
     */
    private interface SessionColumns {
        String ID = "_id";
        String KEY_SESSION_ID = "session_id";
        String KEY_SESSION_ACTIVE = "session_active";
        String KEY_NAME = "session_name";
        String KEY_SESSION_DESCRIPTION = "session_description";
        String KEY_SESSION_TYPE = "fk_session_type";
        String KEY_SESSION_DATE = "session_date";
        String KEY_SESSION_START = "session_start";
        String KEY_SESSION_END = "session_end";
        String KEY_SESSION_LOCATION_NAME = "session_location_name";
        String KEY_SESSION_LOCATION_ADDRESS = "session_location_address";
        String KEY_SESSION_LATITUDE = "session_latitude";
        String KEY_SESSION_LONGITUDE = "session_longitude";
        String KEY_SESSION_NOTES = "session_notes";
        String KEY_SESSION_ROOM = "session_room";
        String KEY_SESSION_RATE = "session_rate";
        String KEY_SESSION_PDF = "session_pdf";
        /**
         * A single speaker column means each session row can reference at most one speaker through
         * it.
         */
        String KEY_SPEAKER_ID = "fk_speaker_id";
        String KEY_EVENT_ID = "fk_event_id";
        String KEY_SESSION_VOTE_ACTIVE = "vote_active";
    }

    /**
     * Column names for speaker rows, scoped to an event through fk_event_id. The picture column is
     * stored as speaker_picture, not under a name ending in url.
     */
    private interface SpeakerColumns {
        String ID = "_id";
        String KEY_EVENT_ID = "fk_event_id";
        String KEY_SPEAKER_ACTIVE = "speaker_active";
        String KEY_SPEAKER_ID = "speaker_id";
        String KEY_SPEAKER_NAME = "speaker_name";
        String KEY_SPEAKER_POSITION = "speaker_position";
        String KEY_SPEAKER_COMPANY = "speaker_company";
        String KEY_SPEAKER_CV = "speaker_cv";
        String KEY_SPEAKER_TWITTER = "speaker_twitter";
        String KEY_SPEAKER_LINKEDIN = "speaker_linkedin";
        String KEY_SPEAKER_EMAIL= "speaker_email";
        String KEY_SPEAKER_IMAGE_URL = "speaker_picture";
    }

    /**
     * Column names for document rows. The stored names nombre and desc also appear in
     * SponsorColumns, and nombre appears in several other sets, so a query joining these tables
     * must qualify those columns with the table name.
     */
    private interface DocumentColumns {
        String ID = "_id";
        String KEY_EVENT_ID = "fk_event_id";
        String KEY_DOCUMENT_ID = "id_arc";
        String KEY_DOCUMENT_NAME = "nombre";
        String KEY_DOCUMENT_DESCRIPTION = "desc";
        String KEY_DOCUMENT_FILE = "archivo";
    }

    /**
     * Column names for session type rows. SessionType.DEFAULT_SORT_ORDER sorts them by the local
     * _id, not by sessiontype_id.
     */
    private interface SessionTypeColumns {
        String ID = "_id";
        String KEY_EVENT_ID = "fk_event_id";
        String KEY_SESSIONTYPE_ID = "sessiontype_id";
        String KEY_SESSIONTYPE_NAME = "sessiontype_name";
        String KEY_SESSIONTYPE_ACTIVE = "sessiontype_active";
    }

    /**
     * Column names for question rows. The session reference column is question_session_id.
     */
    private interface QuestionColumns {
        String ID = "_id";
        String KEY_EVENT_ID = "fk_event_id";
        String KEY_QUESTION_ID = "question_id";
        String KEY_QUESTION_DESCRIPTION = "question_description";
        String KEY_SESSION_ID = "question_session_id";
    }

    /**
     * Column names for answer rows. The question reference is stored in answer_question_id, which
     * is exposed as KEY_EXT_QUESTION_ID.
     */
    private interface AnswerColumns {
        String ID = "_id";
        String KEY_EVENT_ID = "fk_event_id";
        String KEY_ANSWER_ID = "answer_id";
        String KEY_ANSWER_DESCRIPTION = "answer_description";
        String KEY_EXT_QUESTION_ID = "answer_question_id";
    }

    /**
     * Column names for likes rows. like_count and like_id drive Likes.SORT_ORDER_ID_TOTAL_LIKES,
     * and like_date drives Likes.DEFAULT_SORT_ORDER_DATE.
     */
    private interface LikesColumns {
        String ID = "_id";
        String KEY_EVENT_ID = "fk_event_id";
        String KEY_SESSION_ID = "fk_session_id";
        String KEY_LIKE_ID = "like_id";
        String KEY_LIKE_COMMENT = "like_comment";
        String KEY_LIKE_BY_USER = "like_by_user";
        String KEY_LIKE_DATE = "like_date";
        String KEY_LIKE_COUNT = "like_count";
        String KEY_USER_VOTED = "user_already_voted";
    }

    /**
     * Column names for comments on a session. No event column is declared, and the session is
     * referenced through fk_session_id. The author is held as name, last name and email columns
     * rather than as a user id.
     */
    private interface SessionCommentColumns {
        String ID = "_id";
        String KEY_FK_SESSION_ID = "fk_session_id";
        String KEY_COMMENT_ID = "comment_id";
        String KEY_COMMENT_NAME = "comment_name";
        String KEY_COMMENT_LAST_NAME = "comment_last_name";
        String KEY_COMMENT_EMAIL = "comment_email";
        String KEY_COMMENT_DESCRIPTION = "comment_description";
        String KEY_COMMENT_DATE = "comment_date";
    }

    /**
     * Column names for user rows. The user id is stored as id_user, while
     * PendingSessionRateColumns names its user column id_user_event. The phone prefix and the
     * phone number are separate columns.
     */
    private interface UserColumns {
        String ID = "_id";
        String KEY_EVENT_ID = "fk_event_id";
        String KEY_USER_ID = "id_user";
        String KEY_USER_PHONE = "user_phone";
        String KEY_USER_PHONE_PREFIX = "user_phone_prefix";
        String KEY_USER_NAME = "user_name";
        String KEY_USER_LAST_NAME = "user_last_name";
        String KEY_USER_EMAIL = "user_email";
        String KEY_USER_COMPANY = "user_company";
        String KEY_USER_POSITION = "user_position";
        String KEY_USER_COUNTRY = "user_country";
    }

    /**
     * Column names for notifications. The constant names differ from the stored ones:
     * KEY_NOTIFICATION_TITLE is notification_message and KEY_NOTIFICATION_DATE is
     * notification_time_ago, the column Notification.DEFAULT_SORT_ORDER sorts on.
     */
    private interface NotificationColumns {
        String ID = "_id";
        String KEY_NOTIFICATION_ID = "notification_id";
        String KEY_NOTIFICATION_TITLE = "notification_message";
        String KEY_NOTIFICATION_DESCRIPTION = "notification_description";
        String KEY_NOTIFICATION_DATE = "notification_time_ago";
        String KEY_NOTIFICATION_READ = "notification_read";
        String KEY_EVENT_ID = "fk_event_id";
    }

    /**
     * Package-private rather than private, unlike the earlier column sets, so other classes in
     * this package can name it directly. The same holds for SponsorCategoryColumns, HotelColumns,
     * TransportationsColumns and FlightColumns.
     */
    interface SponsorColumns {
        String ID = "_id";
        /**
         * The category reference is stored as fk_categoria, while SponsorCategoryColumns stores
         * its own key as categoria, so the two names differ across the pair.
         */
        String KEY_FK_SPONSOR_CATEGORY = "fk_categoria";
        String KEY_SPONSOR_ACTIVE = "activo";
        String KEY_SPONSOR_ID = "pat_id";
        String KEY_SPONSOR_NAME = "nombre";
        String KEY_SPONSOR_DESCRIPTION = "desc";
        String KEY_SPONSOR_EMAIL = "email";
        String KEY_SPONSOR_FACEBOOK = "facebook";
        String KEY_SPONSOR_TWITTER = "twitter";
        String KEY_SPONSOR_WEB = "url";
        String KEY_SPONSOR_LOGO = "imagen";
        String KEY_EVENT_ID = "fk_event_id";
    }

    /**
     * Column names for sponsor categories. KEY_SPONSOR_CATEGORY_ORDER (orden) holds an ordering
     * value, but SponsorCategory.DEFAULT_SORT_ORDER sorts by _id. A caller that wants the orden
     * order has to pass its own ORDER BY.
     */
    interface SponsorCategoryColumns {
        String ID = "_id";
        String KEY_SPONSOR_CATEGORY_ID = "categoria";
        String KEY_SPONSOR_CATEGORY_NAME = "nombre";
        String KEY_SPONSOR_CATEGORY_ORDER = "orden";
        String KEY_EVENT_ID = "fk_event_id";
    }

    /**
     * Column names for hotel rows. Check-in and check-out dates are separate columns, and Hotel
     * offers one sort order for each.
     */
    interface HotelColumns {
        String ID = "_id";
        String KEY_NAME = "hotel_name";
        String KEY_ADDRESS = "hotel_address";
        String KEY_PHONE = "hotel_phone";
        String KEY_OBSERVATIONS = "observations";
        String KEY_CHECK_IN_DATE = "check_in_date";
        String KEY_CHECK_OUT_DATE = "check_out_date";
        String KEY_CONFIRMATION_NUMBER = "confirmation_number";
        String KEY_EVENT_ID = "fk_event_id";
    }

    /**
     * Column names for transportation rows. Date and time are separate columns, which
     * Transportation.DEFAULT_SORT_ORDER uses as its first and second sort keys.
     */
    interface TransportationsColumns {
        String ID = "_id";
        String KEY_TRANSPORTATION_FROM = "transportation_from";
        String KEY_TRANSPORTATION_TO = "transportation_to";
        String KEY_OBSERVATIONS = "observations";
        String KEY_DATE = "transportation_date";
        String KEY_TIME = "transportation_time";
        String KEY_EVENT_ID = "fk_event_id";
    }

    /**
     * Column names for flight rows. flight_date is separate from flight_from_time and
     * flight_to_time, and Flight.ORDER_BY_DATE_TIME sorts on flight_date and then
     * flight_from_time.
     */
    interface FlightColumns {
        String ID = "_id";
        String KEY_AIRLINE = "flight_airline";
        String KEY_CODE = "flight_code";
        String KEY_DATE = "flight_date";
        String KEY_EVENT_ID = "fk_event_id";
        String KEY_FLIGHT_FROM = "flight_from";
        String KEY_FLIGHT_FROM_TIME = "flight_from_time";
        String KEY_FLIGHT_NUMBER = "flight_number";
        String KEY_FLIGHT_TO = "flight_to";
        String KEY_FLIGHT_TO_TIME = "flight_to_time";
        String KEY_IS_RETURN = "is_return";
    }

    /**
     * From here on, the event reference is stored as evento_id rather than fk_event_id. This set
     * and PointInterestColumns both name their category column lugar_interes_tipo_id, so a query
     * joining them needs table-qualified names.
     */
    private interface PointInterestCategoryColumns {
        String ID = "_id";
        String KEY_POINT_CATEGORY_EVENT_ID = "evento_id";
        String KEY_POINT_CATEGORY_ID = "lugar_interes_tipo_id";
        String KEY_POINT_CATEGORY_NAME = "nombre";
    }

    /**
     * Column names for points of interest: a status, a name, an address and a latitud/longitud
     * position. PointInterest.DEFAULT_SORT_ORDER orders them by nombre.
     */
    private interface PointInterestColumns {
        String ID = "_id";
        String KEY_POINT_EVENT_ID = "evento_id";
        String KEY_POINT_CATEGORY_ID = "lugar_interes_tipo_id";
        String KEY_POINT_ID = "lugar_interes_id";
        String KEY_POINT_STATUS = "estatus";
        String KEY_POINT_NAME = "nombre";
        String KEY_POINT_ADDRESS = "direccion";
        String KEY_POINT_LATITUDE = "latitud";
        String KEY_POINT_LONGITUDE = "longitud";
    }

    /**
     * Column names used by the PhoneNumber contract class, which sorts these rows by nombre. Each
     * row carries a name, a description and a telefono value.
     */
    private interface EmergencyNumberColumns {
        String ID = "_id";
        String KEY_EMERGENCY_NUMBER_EVENT_ID = "evento_id";
        String KEY_EMERGENCY_NUMBER_ID = "contacto_emergencia_id";
        String KEY_EMERGENCY_NUMBER_STATUS = "estatus";
        String KEY_EMERGENCY_NUMBER_NAME = "nombre";
        String KEY_EMERGENCY_NUMBER_DESCRIPTION = "descripcion";
        String KEY_EMERGENCY_NUMBER_PHONE = "telefono";
    }

    /**
     * Column names for client visit rows. Besides address and position, each row carries image
     * name, uuid and creation columns plus client_visit_visit_info_sent_status.
     * ClientVisit.DEFAULT_SORT_ORDER sorts on client_visit_id rather than _id.
     */
    private interface ClientVisitColumns {
        String ID = "_id";
        String KEY_FK_EVENT_ID = "evento_id";
        String KEY_CLIENT_VISIT_ID = "client_visit_id";
        String KEY_CLIENT_VISIT_NAME = "client_visit_name";
        String KEY_CLIENT_VISIT_DESCRIPTION = "client_visit_description";
        String KEY_CLIENT_VISIT_STATUS = "client_visit_status";
        String KEY_CLIENT_VISIT_ADDRESS = "client_visit_address";
        String KEY_CLIENT_VISIT_LATITUDE = "client_visit_latitude";
        String KEY_CLIENT_VISIT_LONGITUDE = "client_visit_longitude";
        String KEY_CLIENT_VISIT_IMAGE_NAME = "client_visit_image";
        String KEY_CLIENT_VISIT_IMAGE_UUID = "client_visit_image_uuid";
        String KEY_CLIENT_VISIT_IMAGE_CREATED = "client_visit_image_created";
        String KEY_CLIENT_VISIT_INFO_SENT_STATUS = "client_visit_visit_info_sent_status";
    }

    /**
     * Column names for visit group rows: an event reference, a group id and a group name.
     */
    private interface VisitGroupColumns {
        String ID = "_id";
        String KEY_FK_EVENT_ID = "evento_id";
        String KEY_GROUP_ID = "group_id";
        String KEY_GROUP_NAME = "group_name";
    }

    /**
     * Each row pairs fk_client_visit_id with fk_group_id and an orden position.
     * VisitMerger.DEFAULT_SORT_ORDER sorts by that position, so rows come back in orden order
     * within whatever selection the caller applies.
     */
    private interface VisitMergerColumns {
        String ID = "_id";
        String KEY_FK_EVENT_ID = "evento_id";
        String FK_KEY_CLIENT_VISIT_ID = "fk_client_visit_id";
        String FK_KEY_GROUP_ID = "fk_group_id";
        String KEY_ORDER = "orden";
    }

    /**
     * The event reference here is stored as fk_evento_id, a third spelling next to fk_event_id and
     * evento_id. Use the constant rather than assuming the column name from another table.
     */
    private interface CustomerDevelopmentColumns {
        String ID = "_id";
        String KEY_FK_CLIENT_VISIT_ID = "fk_client_visit_id";
        String KEY_CUSTOMER_DEVELOPMENT_ID = "customer_development_id";
        String KEY_CUSTOMER_DEVELOPMENT_NAME = "customer_development_name";
        String KEY_CUSTOMER_DEVELOPMENT_ORDER = "customer_development_order";
        String KEY_CUSTOMER_DEVELOPMENT_DESCRIPTION = "customer_development_description";
        String KEY_FK_EVENT_ID = "fk_evento_id";
    }

    /**
     * Uses the same fk_evento_id spelling as CustomerDevelopmentColumns.
     * fk_customer_development_id links each image row to a customer development row.
     */
    private interface CustomerDevelopmentImageColumns {
        String ID = "_id";
        String KEY_FK_CUSTOMER_DEVELOPMENT_ID = "fk_customer_development_id";
        String KEY_CUSTOMER_DEVELOPMENT_IMAGE_ID = "customer_development_image_id";
        String KEY_CUSTOMER_DEVELOPMENT_IMAGE_NAME = "customer_development_image_name";
        String KEY_CUSTOMER_DEVELOPMENT_IMAGE_UUID = "customer_development_image_uudi";
        String KEY_CUSTOMER_DEVELOPMENT_IMAGE_CREATED = "customer_development_image_created";
        String KEY_FK_EVENT_ID = "fk_evento_id";
    }

    /**
     * Same image layout as SuccessImageColumns (id, name, uuid and created columns, keyed by
     * fk_client_visit_id), with the event reference stored as evento_id.
     */
    private interface CustomerInfoColumns {
        String ID = "_id";
        String KEY_FK_CLIENT_VISIT_ID = "fk_client_visit_id";
        String KEY_CUSTOMER_INFO_IMAGE_ID = "customer_info_image_id";
        String KEY_CUSTOMER_INFO_IMAGE_NAME = "customer_info_image_name";
        String KEY_CUSTOMER_INFO_IMAGE_UUID = "customer_info_image_uudi";
        String KEY_CUSTOMER_INFO_IMAGE_CREATED = "customer_info_image_created";
        String KEY_FK_EVENT_ID = "evento_id";
    }

    /**
     * Image rows keyed by fk_client_visit_id, with the event reference stored as evento_id, not
     * fk_evento_id as in CustomerDevelopmentImageColumns.
     */
    private interface SuccessImageColumns {
        String ID = "_id";
        String KEY_FK_CLIENT_VISIT_ID = "fk_client_visit_id";
        String KEY_SUCCESS_IMAGE_ID = "success_image_id";
        String KEY_SUCCESS_IMAGE_NAME = "success_image_name";
        String KEY_SUCCESS_IMAGE_UUID = "success_image_uudi";
        String KEY_SUCCESS_IMAGE_CREATED = "success_image_created";
        String KEY_FK_EVENT_ID = "evento_id";
    }

    /**
     * Column names for visit checks. check_order is the position VisitCheck.DEFAULT_SORT_ORDER
     * sorts on.
     */
    private interface VisitCheckColumns {
        String ID = "_id";
        String KEY_FK_CLIENT_VISIT_ID = "fk_client_visit_id";
        String KEY_CHECK_ID = "check_id";
        String KEY_CHECK_NAME = "check_name";
        String KEY_CHECK_ORDER = "check_order";
        String KEY_FK_EVENT_ID = "evento_id";
    }

    // Used when uploads session question.
    private interface PendingQuestionColumns {
        String ID = "_id";
        /**
         * Stored as question_session_id, the same string QuestionColumns.KEY_SESSION_ID uses, so a
         * join of these two tables must qualify that column.
         */
        String KEY_QUESTION_SESSION_ID = "question_session_id";
        String KEY_QUESTION_CONTENT = "question_content";
        String KEY_QUESTION_USER_ID = "question_user_id";
    }

    // Used when uploads session poll.
    private interface PendingPollColumns {
        String ID = "_id";
        String KEY_POLL_SESSION_ID = "fk_session_id";
        String KEY_POLL_ANSWER = "poll_answer";
    }

    /**
     * Holds event, user, client visit, comment and rate values, each in a visit_-prefixed column.
     */
    private interface PendingVisitUserColumns {
        String ID = "_id";
        String KEY_VISIT_CLIENT_EVENT_ID = "visit_event_id";
        String KEY_VISIT_CLIENT_USER_ID = "visit_client_user_id";
        String KEY_VISIT_CLIENT_COMMENT = "visit_client_comment";
        String KEY_VISIT_CLIENT_ID = "visit_client_id";
        String KEY_VISIT_CLIENT_RATE = "visit_client_rate";
    }

    private interface PendingVisitImageColumns {
        String ID = "_id";
        String KEY_CLIENT_VISIT_ID = "fk_client_visit_id";
        String KEY_CLIENT_VISIT_IMAGE_FILE_URI = "client_visit_image_file_uri";
        String KEY_CLIENT_VISIT_IMAGE_COMMENT = "client_image_comment";
    }

    private interface PendingSessionRateColumns {
        String ID = "_id";
        String KEY_SESSION_ID = "session_id";
        String KEY_SESSION_RATE = "session_rate";
        /**
         * Stored as id_user_event, not the id_user name that UserColumns uses.
         */
        String KEY_ID_USER = "id_user_event";
    }

    private interface PendingVisitCheckColumns {
        String ID = "_id";
        String KEY_CLIENT_VISIT_POLL_ID = "client_visit_poll_id";
        /**
         * The constant name says CHECKS_IDS, but the stored column is client_visit_success_ids, so
         * SQL written by hand must use the stored name.
         */
        String KEY_CLIENT_VISIT_CHECKS_IDS = "client_visit_success_ids";
    }

    /**
     * Identifies the commenter by user_email rather than by a user id column.
     */
    private interface PendingSessionCommentColumns {
        String ID = "_id";
        String KEY_SESSION_ID = "session_id";
        String KEY_SESSION_USER_EMAIL = "user_email";
        String KEY_SESSION_COMMENT = "session_comment";
    }

    /**
     * Every contract class below extends it and inherits getItemId as a static helper, so callers
     * can write Event.getItemId(uri) without naming Base.
     */
    abstract static class Base {
        public static String getItemId(Uri itemUri) {
            return itemUri.getPathSegments().get(1);
        }
    }

    /**
     * Contract for event rows: CONTENT_URI for the whole table, buildItemUri for one row,
     * directory and item MIME types, and two ORDER BY fragments.
     */
    public static class Event extends Base implements EventColumns {
        /**
         * Built once, when the class is initialized, from the outer BASE_CONTENT_URI. appendPath
         * adds exactly one encoded segment.
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_EVENT).build();

        /**
         * Directory MIME type for a cursor of many rows: vnd.android.cursor.dir/event. It is
         * package-private, so only classes in this package can read it.
         */
        static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + PATH_EVENT;
        /**
         * Single-row counterpart of CONTENT_TYPE: vnd.android.cursor.item/event.
         */
        static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
                + "/" + PATH_EVENT;
        /**
         * ORDER BY fragment qualified with the table name event, so it stays unambiguous when
         * event is joined with other tables that also have _id. The qualifier must match the table
         * name or alias in the query's FROM clause.
         */
        public static final String DEFAULT_SORT_ORDER = "event."+Event.ID+" ASC";
        /**
         * Sorts through SQLite's datetime(), so text dates in a format SQLite recognizes compare
         * in time order. Values it cannot parse become NULL, and SQLite sorts NULLs first in
         * ascending order. Unlike DEFAULT_SORT_ORDER, the column is not table-qualified.
         */
        public static final String ORDER_BY_DATE_TIME = "datetime("+Event.KEY_START_DATE+") ASC";

        /**
         * Appends the id as a new path segment. Example: buildItemUri(7) gives .../event/7, and
         * getItemId on that URI returns "7".
         */
        public static Uri buildItemUri(long _id) {

            return ContentUris.withAppendedId(CONTENT_URI, _id);
        }
    }

    /**
     * Contract for location rows. It defines URI and MIME types but declares no sort-order
     * constant, so callers choose their own ORDER BY.
     */
    public static class Location extends Base implements LocationColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_LOCATION).build();


        static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + PATH_LOCATION;
        static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
                + "/" + PATH_LOCATION;

        public static Uri buildItemUri(long _id) {

            return ContentUris.withAppendedId(CONTENT_URI, _id);
        }
    }

    /**
     * Contract for session rows, with a date-and-time order and an _id order.
     */
    public static class Session extends Base implements SessionColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SESSION).build();

        /**
         * Two-key sort. DATE() reduces session_date to its calendar day, then datetime() orders
         * session_start within that day, so two rows on the same day come back by start time.
         * Neither column is table-qualified, so a join with another table that has these names
         * would be ambiguous.
         */
        public static final String ORDER_BY_DATE_TIME = "DATE("+Session.KEY_SESSION_DATE+") ASC, "+"datetime("+Session.KEY_SESSION_START+") ASC";

        static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + PATH_SESSION;
        /**
         * Qualified with session, the SQL table name. The URI path segment happens to be the same
         * word, but the two are separate strings.
         */
        public static final String DEFAULT_SORT_ORDER = "session."+Session.ID+" ASC";


        public static Uri buildItemUri(long _id) {

            return ContentUris.withAppendedId(CONTENT_URI, _id);
        }
    }

    /**
     * Contract for speaker rows, with _id-ordered results qualified by the speaker table name.
     */
    public static class Speaker extends Base implements SpeakerColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SPEAKER).build();


        static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + PATH_SPEAKER;
        static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
                + "/" + PATH_SPEAKER;
        public static final String DEFAULT_SORT_ORDER = "speaker."+Speaker.ID+" ASC";

        public static Uri buildItemUri(long _id) {

            return ContentUris.withAppendedId(CONTENT_URI, _id);
        }
    }

    /**
     * Contract for question rows. buildItemUri is declared before the MIME constants, but static
     * initialization order doesn't affect it, since CONTENT_URI comes first.
     */
    public static class Question extends Base implements QuestionColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_QUESTION).build();

        public static Uri buildItemUri(long _id) {

            return ContentUris.withAppendedId(CONTENT_URI, _id);
        }

        static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + PATH_QUESTION;
        static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
                + "/" + PATH_QUESTION;
        public static final String DEFAULT_SORT_ORDER = "question."+Question.ID+" ASC";

    }

    /**
     * Contract for answer rows. It declares only a directory MIME type and no sort order.
     */
    public static class Answer extends Base implements AnswerColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ANSWER).build();

        public static Uri buildItemUri(long _id) {

            return ContentUris.withAppendedId(CONTENT_URI, _id);
        }

        static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + PATH_ANSWER;

    }

    /**
     * Contract for likes rows. Unlike the other classes, its MIME types are public, and it adds a
     * second URI form, buildSearchUri.
     */
    public static class Likes extends Base implements LikesColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_LIKES).build();

        public static Uri buildItemUri(long _id) {

            return ContentUris.withAppendedId(CONTENT_URI, _id);
        }
        /**
         * Appends the given text as the segment after likes, giving the same shape as
         * buildItemUri, so getItemId returns the text unchanged. appendPath encodes reserved
         * characters, so a value such as a/b stays one segment. Example: buildSearchUri("3") gives
         * the same URI as buildItemUri(3), .../likes/3.
         */
        public static Uri buildSearchUri(String likeCount) {

            return CONTENT_URI.buildUpon().appendPath(likeCount).build();
        }

        /**
         * Public, unlike the package-private CONTENT_TYPE in other classes, so code outside this
         * package can compare a resolver's getType result against it.
         */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + PATH_LIKES;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
                + "/" + PATH_LIKES;

        /**
         * Highest _id first, the reverse of the other classes' _id orders.
         */
        public static final String DEFAULT_SORT_ORDER = "likes."+Likes.ID+" DESC";
        /**
         * Ascending by the raw like_date value with no datetime() conversion. When the values are
         * stored as text, they sort in time order only if written year first.
         */
        public static final String DEFAULT_SORT_ORDER_DATE = "likes."+Likes.KEY_LIKE_DATE+" ASC";
        /**
         * Sorts by like_count descending, then by like_id. The second key has no direction, so
         * SQL's default ascending order breaks ties. Example: rows with (count, like_id) of (5,4),
         * (9,2) and (9,1) come back as (9,1), (9,2), (5,4).
         */
        public static final String SORT_ORDER_ID_TOTAL_LIKES = "likes."+Likes.KEY_LIKE_COUNT+" DESC, "+"likes."+Likes.KEY_LIKE_ID;

    }

    /**
     * Contract for comments on a session, reached through the comment path segment.
     */
    public static class SessionComment extends Base implements SessionCommentColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SESSION_COMMENT).build();

        public static Uri buildItemUri(long _id) {

            return ContentUris.withAppendedId(CONTENT_URI, _id);
        }

        static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + PATH_SESSION_COMMENT;
        static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
                + "/" + PATH_SESSION_COMMENT;
        /**
         * The qualifier is comments, not the comment path segment, so it must match the table name
         * or alias the query uses.
         */
        public static final String DEFAULT_SORT_ORDER = "comments."+SessionComment.ID+" ASC";
    }

    /**
     * Contract for document rows, with an _id order qualified by document.
     */
    public static class Document extends Base implements DocumentColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_DOCUMENT).build();

        public static Uri buildItemUri(long _id) {

            return ContentUris.withAppendedId(CONTENT_URI, _id);
        }

        static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + PATH_DOCUMENT;
        public static final String DEFAULT_SORT_ORDER = "document."+Document.ID+" ASC";
    }

    /**
     * Contract for session type rows, addressed through the session_type path segment.
     */
    public static class SessionType extends Base implements SessionTypeColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SESSION_TYPE).build();

        static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + PATH_SESSION_TYPE;
        static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
                + "/" + PATH_SESSION_TYPE;
        public static final String DEFAULT_SORT_ORDER = "session_type."+SessionType.ID+" ASC";

        public static Uri buildItemUri(long _id) {

            return ContentUris.withAppendedId(CONTENT_URI, _id);
        }
    }

    /**
     * Contract for user rows. It defines URI and MIME types but no sort-order constant.
     */
    public static class User extends Base implements UserColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_USER).build();

        static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + PATH_USER;
        static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
                + "/" + PATH_USER;

        public static Uri buildItemUri(long _id) {

            return ContentUris.withAppendedId(CONTENT_URI, _id);
        }
    }

    /**
     * Contract for notification rows, the only class here whose default order is a descending sort
     * on a non-id column.
     */
    public static class Notification extends Base implements NotificationColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_NOTIFICATION).build();

        static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + PATH_NOTIFICATION;
        static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
                + "/" + PATH_NOTIFICATION;
        /**
         * Descending by notification_time_ago with no conversion function, so the order follows
         * however those values are stored and compared.
         */
        public static final String DEFAULT_SORT_ORDER = "notification."+Notification.KEY_NOTIFICATION_DATE+" DESC";

        public static Uri buildItemUri(long _id) {

            return ContentUris.withAppendedId(CONTENT_URI, _id);
        }
    }

    /**
     * Contract for sponsor rows. Its columns come from the package-visible SponsorColumns.
     */
    public static class Sponsor extends Base implements SponsorColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SPONSOR).build();

        static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + PATH_SPONSOR;
        public static final String DEFAULT_SORT_ORDER = "sponsor."+Sponsor.ID+" ASC";

        public static Uri buildItemUri(long _id) {

            return ContentUris.withAppendedId(CONTENT_URI, _id);
        }
    }

    /**
     * Contract for sponsor categories. Its default order uses _id, not the orden column.
     */
    public static class SponsorCategory extends Base implements SponsorCategoryColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SPONSOR_CATEGORY).build();

        static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + PATH_SPONSOR_CATEGORY;
        static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
                + "/" + PATH_SPONSOR_CATEGORY;
        public static final String DEFAULT_SORT_ORDER = "sponsor_category."+SponsorCategory.ID+" ASC";

        public static Uri buildItemUri(long _id) {

            return ContentUris.withAppendedId(CONTENT_URI, _id);
        }
    }

    /**
     * Contract for hotel rows, with one sort order per stay date.
     */
    public static class Hotel extends Base implements HotelColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_HOTEL).build();
        static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + PATH_HOTEL;
        /**
         * Earliest check_in_date first, compared as the raw stored value.
         */
        public static final String DEFAULT_SORT_ORDER = "hotel."+Hotel.KEY_CHECK_IN_DATE+" ASC";
        /**
         * Also ascending. It differs from DEFAULT_SORT_ORDER only in the key, which is
         * check_out_date instead of check_in_date.
         */
        public static final String REVERSE_SORT_ORDER = "hotel."+Hotel.KEY_CHECK_OUT_DATE+" ASC";

        public static Uri buildItemUri(long _id) {

            return ContentUris.withAppendedId(CONTENT_URI, _id);
        }
    }

    /**
     * Contract for transportation rows, reached through the transportation segment.
     */
    public static class Transportation extends Base implements TransportationsColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_TRANSPORTATION).build();
        static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + PATH_TRANSPORTATION;
        /**
         * Date first, then time within the same date, both ascending by raw stored value and both
         * qualified with transportation.
         */
        public static final String DEFAULT_SORT_ORDER = "transportation."+Transportation.KEY_DATE+" ASC, "+"transportation."+Transportation.KEY_TIME+" ASC";

        public static Uri buildItemUri(long _id) {
            return ContentUris.withAppendedId(CONTENT_URI, _id);
        }
    }

    /**
     * Contract for flight rows. It declares a date-and-time order but no DEFAULT_SORT_ORDER.
     */
    public static class Flight extends Base implements FlightColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FLIGHT).build();
        /**
         * Only the date key is qualified with flight. flight_from_time is not, so a join with
         * another table holding that name would be ambiguous. DATE() reduces flight_date to its
         * day before datetime() orders flight_from_time within it.
         */
        public static final String ORDER_BY_DATE_TIME = "DATE("+"flight."+Flight.KEY_DATE+") ASC, "+
                "datetime("+Flight.KEY_FLIGHT_FROM_TIME+") ASC";

        static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + PATH_FLIGHT;
        public static Uri buildItemUri(long _id) {

            return ContentUris.withAppendedId(CONTENT_URI, _id);
        }
    }

    /**
     * Contract for point-of-interest categories. The sort qualifier, points_interest_category,
     * differs from the path segment point_interest_category.
     */
    public static class PointInterestCategory extends Base implements PointInterestCategoryColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_POINT_INTEREST_CATEGORY).build();
        /**
         * Sorts alphabetically by nombre under SQLite's default BINARY collation, which compares
         * bytes. So uppercase letters sort before lowercase ones, and accented letters sort after
         * unaccented ones.
         */
        public static final String DEFAULT_SORT_ORDER = "points_interest_category."+PointInterestCategory.KEY_POINT_CATEGORY_NAME+" ASC";

        static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + PATH_POINT_INTEREST_CATEGORY;
        static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
                + "/" + PATH_POINT_INTEREST_CATEGORY;

        public static Uri buildItemUri(long _id) {

            return ContentUris.withAppendedId(CONTENT_URI, _id);
        }
    }

    /**
     * Contract for points of interest. The sort qualifier is points_interest, while the path is
     * point_interest.
     */
    public static class PointInterest extends Base implements PointInterestColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_POINT_INTEREST).build();

        static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + PATH_POINT_INTEREST;
        static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
                + "/" + PATH_POINT_INTEREST;
        /**
         * Sorts by nombre with the same byte-wise ordering as PointInterestCategory.
         */
        public static final String DEFAULT_SORT_ORDER = "points_interest."+PointInterest.KEY_POINT_NAME+" ASC";
        public static Uri buildItemUri(long _id) {

            return ContentUris.withAppendedId(CONTENT_URI, _id);
        }
    }

    /**
     * Contract for the emergency_number path. Its columns come from EmergencyNumberColumns, so the
     * column constants carry EMERGENCY_NUMBER in their names.
     */
    public static class PhoneNumber extends Base implements EmergencyNumberColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_EMERGENCY_NUMBER).build();

        static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + PATH_EMERGENCY_NUMBER;
        static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
                + "/" + PATH_EMERGENCY_NUMBER;
        /**
         * Qualified with emergency_numbers, which must match the table name or alias in the query.
         */
        public static final String DEFAULT_SORT_ORDER = "emergency_numbers."+PhoneNumber.KEY_EMERGENCY_NUMBER_NAME+" ASC";

        public static Uri buildItemUri(long _id) {

            return ContentUris.withAppendedId(CONTENT_URI, _id);
        }
    }

    /**
     * Contract for client visit rows.
     */
    public static class ClientVisit extends Base implements ClientVisitColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CLIENT_VISIT).build();

        static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + PATH_CLIENT_VISIT;
        static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
                + "/" + PATH_CLIENT_VISIT;
        /**
         * Sorted by client_visit_id rather than the local _id, and qualified with client_visits.
         */
        public static final String DEFAULT_SORT_ORDER = "client_visits."+ClientVisit.KEY_CLIENT_VISIT_ID+" ASC";

        public static Uri buildItemUri(long _id) {

            return ContentUris.withAppendedId(CONTENT_URI, _id);
        }
    }

    /**
     * Contract for visit groups, ordered by the local _id.
     */
    public static class VisitGroup extends Base implements VisitGroupColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_VISIT_GROUP).build();

        static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + PATH_VISIT_GROUP;
        static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
                + "/" + PATH_VISIT_GROUP;
        public static final String DEFAULT_SORT_ORDER = "visit_group."+VisitGroup.ID+" ASC";

        public static Uri buildItemUri(long _id) {

            return ContentUris.withAppendedId(CONTENT_URI, _id);
        }
    }

    /**
     * Contract for rows that link a client visit to a group.
     */
    public static class VisitMerger extends Base implements VisitMergerColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_VISIT_MERGER).build();

        static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + PATH_VISIT_MERGER;
        static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
                + "/" + PATH_VISIT_MERGER;
        /**
         * Ascending by the orden column, qualified with visit_merger.
         */
        public static final String DEFAULT_SORT_ORDER = "visit_merger."+VisitMerger.KEY_ORDER+" ASC";

        public static Uri buildItemUri(long _id) {

            return ContentUris.withAppendedId(CONTENT_URI, _id);
        }
    }

    /**
     * Contract for customer development rows.
     */
    public static class CustomerDevelopment extends Base implements CustomerDevelopmentColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CUSTOMER_DEVELOPMENT).build();

        static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + PATH_CUSTOMER_DEVELOPMENT;
        static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
                + "/" + PATH_CUSTOMER_DEVELOPMENT;
        /**
         * Ascending by customer_development_order, qualified with customer_developments.
         */
        public static final String DEFAULT_SORT_ORDER = "customer_developments."+CustomerDevelopment.KEY_CUSTOMER_DEVELOPMENT_ORDER+" ASC";

        public static Uri buildItemUri(long _id) {

            return ContentUris.withAppendedId(CONTENT_URI, _id);
        }
    }

    /**
     * Contract for customer development images.
     */
    public static class CustomerDevelopmentImages extends Base implements CustomerDevelopmentImageColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CUSTOMER_DEVELOPMENT_IMAGES).build();

        static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + PATH_CUSTOMER_DEVELOPMENT_IMAGES;
        static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
                + "/" + PATH_CUSTOMER_DEVELOPMENT_IMAGES;
        /**
         * Ordered by customer_development_image_id rather than _id.
         */
        public static final String DEFAULT_SORT_ORDER = "customer_development_images."+CustomerDevelopmentImages.KEY_CUSTOMER_DEVELOPMENT_IMAGE_ID+" ASC";

        public static Uri buildItemUri(long _id) {

            return ContentUris.withAppendedId(CONTENT_URI, _id);
        }
    }

    /**
     * Contract for customer info image rows, ordered by _id under the customer_info qualifier.
     */
    public static class CustomerInfo extends Base implements CustomerInfoColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CUSTOMER_INFO).build();

        static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + PATH_CUSTOMER_INFO;
        static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
                + "/" + PATH_CUSTOMER_INFO;
        public static final String DEFAULT_SORT_ORDER = "customer_info."+CustomerInfo.ID+" ASC";

        public static Uri buildItemUri(long _id) {

            return ContentUris.withAppendedId(CONTENT_URI, _id);
        }
    }

    /**
     * Contract for success image rows, ordered by _id under the success_images qualifier.
     */
    public static class SuccessImage extends Base implements SuccessImageColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SUCCESS_IMAGE).build();

        static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + PATH_SUCCESS_IMAGE;
        static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
                + "/" + PATH_SUCCESS_IMAGE;
        public static final String DEFAULT_SORT_ORDER = "success_images."+SuccessImage.ID+" ASC";

        public static Uri buildItemUri(long _id) {

            return ContentUris.withAppendedId(CONTENT_URI, _id);
        }
    }

    /**
     * Contract for visit checks.
     */
    public static class VisitCheck extends Base implements VisitCheckColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_VISIT_CHECK).build();

        static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + PATH_VISIT_CHECK;
        static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
                + "/" + PATH_VISIT_CHECK;
        /**
         * Ascending by check_order, qualified with visit_checks.
         */
        public static final String DEFAULT_SORT_ORDER = "visit_checks."+VisitCheck.KEY_CHECK_ORDER+" ASC";

        public static Uri buildItemUri(long _id) {

            return ContentUris.withAppendedId(CONTENT_URI, _id);
        }
    }

    // Sync
    public static class PendingSessionQuestion extends Base implements PendingQuestionColumns {
        /**
         * Contract for the upload_session_question path. Like the other Pending* classes, it
         * declares only a directory MIME type and an _id order.
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_PENDING_SESSION_QUESTION).build();

        static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + PATH_PENDING_SESSION_QUESTION;
        /**
         * Ascending _id, so rows come back in insertion order as long as SQLite has assigned
         * increasing ids.
         */
        public static final String DEFAULT_SORT_ORDER = "pending_question."+PendingSessionQuestion.ID+" ASC";


        public static Uri buildItemUri(long _id) {

            return ContentUris.withAppendedId(CONTENT_URI, _id);
        }
    }

    /**
     * Contract for the upload_poll path, ordered by _id under the pending_poll qualifier.
     */
    public static class PendingSessionPoll extends Base implements PendingPollColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_PENDING_SESSION_POLL).build();

        static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + PATH_PENDING_SESSION_POLL;
        public static final String DEFAULT_SORT_ORDER = "pending_poll."+PendingSessionPoll.ID+" ASC";


        public static Uri buildItemUri(long _id) {

            return ContentUris.withAppendedId(CONTENT_URI, _id);
        }
    }

    /**
     * Contract for the upload_user_visit path, ordered by _id under the pending_visit qualifier.
     */
    public static class PendingVisitUser extends Base implements PendingVisitUserColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_PENDING_VISIT_USER).build();

        static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + PATH_PENDING_VISIT_USER;
        public static final String DEFAULT_SORT_ORDER = "pending_visit."+PendingVisitUser.ID+" ASC";


        public static Uri buildItemUri(long _id) {

            return ContentUris.withAppendedId(CONTENT_URI, _id);
        }
    }

    /**
     * Contract for the upload_visit_image path, ordered by _id under the pending_visit_image
     * qualifier.
     */
    public static class PendingVisitImage extends Base implements PendingVisitImageColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_PENDING_VISIT_IMAGE).build();

        static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + PATH_PENDING_VISIT_IMAGE;
        public static final String DEFAULT_SORT_ORDER = "pending_visit_image."+PendingVisitImage.ID+" ASC";


        public static Uri buildItemUri(long _id) {

            return ContentUris.withAppendedId(CONTENT_URI, _id);
        }
    }

    /**
     * Contract for the upload_session_rate path, ordered by _id under the pending_session_rate
     * qualifier.
     */
    public static class PendingSessionRate extends Base implements PendingSessionRateColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_PENDING_SESSION_RATE).build();

        static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + PATH_PENDING_SESSION_RATE;
        public static final String DEFAULT_SORT_ORDER = "pending_session_rate."+PendingSessionRate.ID+" ASC";


        public static Uri buildItemUri(long _id) {

            return ContentUris.withAppendedId(CONTENT_URI, _id);
        }
    }

    /**
     * Contract for the upload_visit_check path. Its column interface is PendingVisitCheckColumns,
     * singular, while the class name is plural.
     */
    public static class PendingVisitChecks extends Base implements PendingVisitCheckColumns {
        static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + PATH_PENDING_VISIT_CHECK;
        public static final String DEFAULT_SORT_ORDER = "pending_visit_check."+PendingVisitChecks.ID+" ASC";
        /**
         * Declared after CONTENT_TYPE and DEFAULT_SORT_ORDER. Static fields initialize in textual
         * order, but all three are set before buildItemUri can run, so the placement has no
         * effect.
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_PENDING_VISIT_CHECK).build();

        public static Uri buildItemUri(long _id) {

            return ContentUris.withAppendedId(CONTENT_URI, _id);
        }
    }

    /**
     * Contract for the upload_session_comment path, ordered by _id under the
     * pending_session_comment qualifier.
     */
    public static class PendingSessionComment extends Base implements PendingSessionCommentColumns {
        static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/" + PATH_PENDING_SESSION_COMMENT;
        public static final String DEFAULT_SORT_ORDER = "pending_session_comment."+PendingSessionComment.ID+" ASC";
        /**
         * Placed after the other constants, as in PendingVisitChecks, with the same result: class
         * initialization finishes before buildItemUri reads it.
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_PENDING_SESSION_COMMENT).build();

        public static Uri buildItemUri(long _id) {

            return ContentUris.withAppendedId(CONTENT_URI, _id);
        }
    }

}
