/*
 * Defines and builds the app's local SQLite schema: a helper that names 35 tables, holds one
 * CREATE statement per table, and passes a file name and a schema version to the Android open
 * helper. The Android helper calls onCreate the first time the file is opened and onUpgrade when
 * the stored version is lower than DB_VERSION. onUpgrade drops all 35 tables and then calls
 * onCreate, so both paths end with the same schema and an upgrade keeps no rows. No table declares
 * a foreign key or a unique key, so the fk_ and id columns are tied together only by the values
 * callers write.
 */
package org.lormetro.polarishtc.data;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opening goes through the inherited getReadableDatabase or getWritableDatabase, which run
 * onCreate or onUpgrade as needed; this class adds no query methods of its own.
 */
public class EventtoDatabase extends SQLiteOpenHelper{
	/**
	 * Each TABLE_ constant is used in its CREATE statement and in the DROP in onUpgrade, so a
	 * table must appear in all three places. One left out of onUpgrade would survive an upgrade,
	 * and its CREATE would then fail because the table already exists.
	 */
	public static final String TABLE_USER = "user";
	public static final String TABLE_EVENT = "event";
	public static final String TABLE_LOCATION = "location";
	public static final String TABLE_SESSION = "session";
	public static final String TABLE_SPEAKER = "speaker";
	public static final String TABLE_QUESTION = "question";
	/**
	 * Package-private, unlike most names here: only classes in this package can use this constant,
	 * and the same holds for the other constants declared without public.
	 */
	static final String TABLE_ANSWER = "answer";
	public static final String TABLE_DOCUMENT = "document";
	public static final String TABLE_SPONSOR = "sponsor";
	public static final String TABLE_SPONSOR_CATEGORY = "sponsor_category";
	public static final String TABLE_SESSION_TYPE = "session_type";
	public static final String TABLE_FLIGHT = "flight";
	public static final String TABLE_HOTEL = "hotel";
	public static final String TABLE_TRANSPORTATION = "transportation";
	static final String TABLE_NOTIFICATION = "notification";
	public static final String TABLE_POINTS_INTEREST = "points_interest";
	public static final String TABLE_POINTS_INTEREST_CATEGORY = "points_interest_category";
	public static final String TABLE_PHONE_NUMBERS = "emergency_numbers";
	public static final String TABLE_CLIENT_VISIT = "client_visits";
	public static final String TABLE_VISIT_GROUP = "visit_group";
	static final String TABLE_VISIT_MERGER = "visit_merger";
	static final String TABLE_CUSTOMER_DEVELOPMENT = "customer_developments";
	static final String TABLE_CUSTOMER_DEVELOPMENT_IMAGES = "customer_development_images";
	static final String TABLE_CUSTOMER_INFO = "customer_info";
	static final String TABLE_SUCCESS_IMAGES = "success_images";
	static final String TABLE_VISIT_CHECKS = "visit_checks";
	static final String TABLE_PENDING_VISIT_CHECK = "pending_visit_check";
	static final String TABLE_PENDING_VISIT_IMAGE = "pending_visit_image";
	public static final String TABLE_SESSION_COMMENTS = "comments";
	public static final String TABLE_LIKES = "likes";
	static final String TABLE_PENDING_SESSION_COMMENT = "pending_session_comment";
	static final String TABLE_PENDING_SESSION_RATE= "pending_session_rate";
	static final String TABLE_PENDING_USER_VISIT= "pending_visit";
	static final String TABLE_PENDING_SESSION_POLL= "pending_poll";
	static final String TABLE_PENDING_SESSION_QUESTION= "pending_question";

	/**
	 * File name inside the app's private database directory; changing it makes the helper open a
	 * new, empty file instead of the old one.
	 */
	private static final String DATABASE_NAME = "polaris.db";
	/**
	 * The helper stores this number in the database file. When it opens a file carrying a lower
	 * number it calls onUpgrade, which here rebuilds every table empty. Raising it from 9 to 10 is
	 * therefore the step that brings a schema change to installed copies, at the cost of all local
	 * data.
	 */
	private static final int DB_VERSION = 9;

	/**
	 * Each table has its own autoincrement _id as the local row key. The record's own id (id_user
	 * here, event_id, session_id and so on elsewhere) is a separate column with no unique
	 * constraint, so storing the same record twice gives two rows.
	 */
	private static final String CREATE_TABLE_USERS = "create table " + TABLE_USER
			+ " (_id integer primary key autoincrement, fk_event_id numeric not null, id_user integer not null, user_name text, user_last_name text, user_email text, user_company text, user_phone text, user_phone_prefix text, user_country numeric, user_position text);" ;

	/**
	 * images_downloaded is not null like the event's own fields, so every insert into this table
	 * must supply it.
	 */
	private static final String CREATE_TABLE_EVENTS = "create table " + TABLE_EVENT
			+ " (_id integer primary key autoincrement, event_id integer not null, event_code text not null, event_name text not null, event_start_date text not null, event_end_date text not null, event_description text not null, event_image_url text not null, event_imagen_thumb text not null, location_id numeric not null, event_active numeric not null, images_downloaded numeric not null); ";

	private static final String CREATE_TABLE_LOCATION = "create table " + TABLE_LOCATION
			+ " (_id integer primary key autoincrement, fk_event_id numeric not null, location_id integer not null, location_name text not null, location_address text not null, location_latitude numeric not null, location_longitude numeric not null, location_weather_current text, location_weather_forecast text, location_active numeric not null);";

	/**
	 * session_latitude and session_longitude are not null while the location name and address may
	 * be null, so every session insert must supply coordinates.
	 */
	private static final String CREATE_TABLE_SESSIONS = "create table " + TABLE_SESSION
			+ " (_id integer primary key autoincrement, session_id integer not null," +
			" fk_event_id numeric not null, fk_session_type numeric not null," +
			" fk_speaker_id numeric not null, session_date text not null," +
			" session_name text not null, session_description text," +
			" session_start text not null, session_end text not null," +
			" session_room text not null, session_pdf text," +
			" session_notes text, session_rate numeric not null," +
			" session_location_name text," +
			" session_location_address text," +
			" session_latitude numeric not null," +
			" session_longitude numeric not null," +
			" vote_active numeric not null," +
			" session_active numeric not null); ";

	private static final String CREATE_TABLE_SPEAKERS = "create table " + TABLE_SPEAKER
			+ " (_id integer primary key autoincrement, fk_event_id numeric not null, " +
			"speaker_id integer not null, speaker_name text not null, " +
			"speaker_position text, speaker_company text," +
			" speaker_cv text, speaker_email text," +
			" speaker_twitter text, speaker_linkedin text," +
			" speaker_picture text," +
			" speaker_active numeric not null); ";

	private static final String CREATE_TABLE_QUESTIONS= "create table " + TABLE_QUESTION
			+ " (_id integer primary key autoincrement, " +
			"fk_event_id numeric not null, " +
			"question_session_id integer not null, " +
			"question_id integer not null, " +
			"question_description text" +
			"); ";

	/**
	 * Unlike the other tables, fk_event_id comes before _id here, so code that reads columns by
	 * position or inserts without a column list must follow this order.
	 */
	private static final String CREATE_TABLE_ANSWERS= "create table " + TABLE_ANSWER
			+ " (fk_event_id numeric not null, _id integer primary key autoincrement, " +
			"answer_question_id integer not null, " +
			"answer_id integer not null, " +
			"answer_description text" +
			"); ";

	private static final String CREATE_TABLE_DOCUMENTS = "create table "+ TABLE_DOCUMENT
			+" (_id integer primary key autoincrement, " +
			"id_arc integer not null, " +
			"fk_event_id numeric not null, " +
			"nombre integer not null, " +
			"desc text not null, " +
			"archivo text not null" +
			"); ";

	private static final String CREATE_TABLE_SPONSORS ="create table "+ TABLE_SPONSOR +
	" (_id integer primary key autoincrement, " +
	"pat_id integer not null, " +
	"fk_event_id numeric not null, " +
	"nombre text not null, " +
	"desc text not null, " +
	"imagen text not null, " +
	"activo numeric not null," +
	"facebook text," +
	"twitter text," +
	"email text," +
	"url text," +
	"fk_categoria numeric not null" +
	"); ";

	private static final String CREATE_TABLE_SPONSORS_CATEGORY = "create table "+ TABLE_SPONSOR_CATEGORY +
	" (_id integer primary key autoincrement, fk_event_id numeric not null, " +
	"categoria integer not null, " +
	"orden integer not null, " +
	"nombre text not null" +
	"); ";

	private static final String CREATE_TABLE_SESSION_TYPES = "create table "+ TABLE_SESSION_TYPE +
	" (_id integer primary key autoincrement, fk_event_id numeric not null, " +
	"sessiontype_id integer not null, sessiontype_name text not null, sessiontype_active numeric not null" +
	"); ";

	/**
	 * fk_event_id is declared text in this table, in hotel and in transportation, but numeric
	 * elsewhere, so SQLite stores the event id in these three tables with text affinity.
	 */
	private static final String CREATE_TABLE_FLIGHTS = "create table "+ TABLE_FLIGHT +
	" (_id integer primary key autoincrement, fk_event_id text not null, " +
	"flight_code text not null, " +
	"flight_date numeric not null, " +
	"flight_airline text not null, " +
	"flight_number text not null, " +
	"flight_from text not null, " +
	"flight_from_time text not null, " +
	"flight_to text not null, " +
	"flight_to_time text not null," +
	"is_return numeric not null" +
	"); ";

	private static final String CREATE_TABLE_HOTELS = "create table "+ TABLE_HOTEL +
	" (_id integer primary key autoincrement, fk_event_id text not null, " +
	"hotel_name text not null, " +
	"hotel_address text not null, " +
	"hotel_phone text not null, " +
	"check_in_date numeric not null, " +
	"check_out_date numeric not null, " +
	"confirmation_number text, " +
	"observations text" +
	"); ";

	private static final String CREATE_TABLE_TRANSPORTATION = "create table "+ TABLE_TRANSPORTATION +
	" (_id integer primary key autoincrement, fk_event_id text not null, " +
	"transportation_date numeric not null, " +
	"transportation_time text not null, " +
	"transportation_from text not null, " +
	"transportation_to text not null, " +
	"observations text" +
	");";

	private static final String CREATE_TABLE_NOTIFICATIONS = "create table "+ TABLE_NOTIFICATION +
	" (_id integer primary key autoincrement, fk_event_id numeric not null, " +
	"notification_id integer not null, notification_message text not null, " +
	"notification_description text, notification_time_ago numeric, notification_read numeric" +
	"); ";

	/**
	 * From this table through the visit tables the event column is named evento_id or fk_evento_id
	 * rather than fk_event_id. Likes returns to fk_event_id and comments has no event column, so
	 * each query must use the column name of its own table.
	 */
	private static final String CREATE_TABLE_POINTS_INTEREST = "create table "+ TABLE_POINTS_INTEREST +
	" (_id integer primary key autoincrement, lugar_interes_id numeric not null, " +
	"lugar_interes_tipo_id integer not null, evento_id numeric not null, nombre text not null, " +
	"direccion text, latitud numeric not null, " +
	"longitud numeric not null, estatus numeric not null" +
	"); ";

	private static final String CREATE_TABLE_POINTS_INTEREST_CATEGORIES= "create table "+ TABLE_POINTS_INTEREST_CATEGORY +
	" (_id integer primary key autoincrement, evento_id numeric not null, " +
	"lugar_interes_tipo_id numeric not null, nombre text not null" +
	"); ";

	private static final String CREATE_TABLE_PHONE_NUMBERS = "create table "+ TABLE_PHONE_NUMBERS +
	" (_id integer primary key autoincrement, contacto_emergencia_id numeric not null, " +
	"evento_id integer not null, nombre text not null, " +
	"descripcion text, telefono text not null, estatus numeric not null" +
	"); ";

	/**
	 * Coordinates, both image fields, the created value and both status columns are not null, so
	 * every insert must supply them; only name, description and address may be left null.
	 */
	private static final String CREATE_TABLE_CLIENT_VISIT	= "create table "+ TABLE_CLIENT_VISIT +
	" (_id integer primary key autoincrement, evento_id numeric not null, " +
	"client_visit_id numeric not null, client_visit_name text, " +
	"client_visit_description text, client_visit_address text, " +
	"client_visit_latitude numeric not null, client_visit_longitude numeric not null, " +
	"client_visit_image_uuid text not null, client_visit_image text not null, " +
	"client_visit_image_created numeric not null, " +
	"client_visit_status numeric not null, " +
	"client_visit_visit_info_sent_status numeric not null" +
	"); ";

	private static final String CREATE_TABLE_CUSTOMER_DEVELOPMENT= "create table "+ TABLE_CUSTOMER_DEVELOPMENT +
	" (_id integer primary key autoincrement, fk_evento_id numeric not null," +
	" customer_development_id numeric not null, fk_client_visit_id numeric not null," +
	" customer_development_name text, " +
	"customer_development_description text, " +
	"customer_development_order numeric not null" +
	");";

	private static final String CREATE_TABLE_CUSTOMER_DEVELOPMENT_IMAGES= "create table "+ TABLE_CUSTOMER_DEVELOPMENT_IMAGES +
	" (_id integer primary key autoincrement, fk_customer_development_id numeric not null, " +
	"customer_development_image_id numeric not null, customer_development_image_uudi text not null, customer_development_image_name text not null," +
	" customer_development_image_created numeric not null, fk_evento_id numeric not null" +
	");";

	private static final String CREATE_TABLE_CUSTOMER_INFO = "create table "+ TABLE_CUSTOMER_INFO +
	" (_id integer primary key autoincrement, evento_id numeric not null, " +
	"customer_info_image_id numeric not null, " +
	"fk_client_visit_id numeric not null, customer_info_image_uudi text not null, customer_info_image_name text not null, customer_info_image_created numeric not null" +
	"); ";

	private static final String CREATE_TABLE_SUCCESS_IMAGES = "create table "+ TABLE_SUCCESS_IMAGES+
	" (_id integer primary key autoincrement, evento_id numeric not null, " +
	"success_image_id numeric not null, " +
	"fk_client_visit_id numeric not null, success_image_uudi text not null, success_image_name text not null, success_image_created numeric not null" +
	"); ";

	private static final String CREATE_TABLE_VISIT_CHECKS = "create table "+ TABLE_VISIT_CHECKS +
	" (_id integer primary key autoincrement, evento_id numeric not null, " +
	"check_id numeric not null, fk_client_visit_id numeric not null, check_name text not null, check_order numeric not null" +
	"); ";

	/**
	 * Comments link to a session only through fk_session_id and carry no event column, so
	 * selecting them per event has to go through the session table.
	 */
	private static final String CREATE_TABLE_COMMENTS = "create table "+ TABLE_SESSION_COMMENTS +
	" (_id integer primary key autoincrement, fk_session_id numeric not null, " +
	"comment_id numeric not null, comment_description text not null, comment_name text, comment_last_name text, comment_email text, comment_date text" +
	"); ";

	private static final String CREATE_TABLE_VISIT_GROUPS = "create table "+ TABLE_VISIT_GROUP +
	" (_id integer primary key autoincrement, evento_id numeric not null, " +
	"group_id numeric not null, group_name text not null" +
	"); ";


	/**
	 * Links visit groups to client visits by value: each row pairs fk_group_id with
	 * fk_client_visit_id and gives a position in orden. A visit can appear in several groups, and
	 * nothing prevents the same pair from being stored twice.
	 */
	private static final String CREATE_TABLE_VISIT_MERGER = "create table "+ TABLE_VISIT_MERGER +
	" (_id integer primary key autoincrement, evento_id numeric not null, " +
	"fk_group_id numeric not null, fk_client_visit_id numeric not null, orden numeric not null" +
	"); ";

	/**
	 * like_count and user_already_voted are not null, so every like row carries a count and that
	 * value together with its comment and date.
	 */
	private static final String CREATE_TABLE_LIKES = "create table "+ TABLE_LIKES +
	" (_id integer primary key autoincrement, fk_event_id numeric not null," +
	" fk_session_id numeric not null, like_id numeric not null, like_comment text not null, like_by_user text, like_date text not null, like_count numeric not null, user_already_voted numeric not null" +
	"); ";

	/**
	 * The pending_ tables from here on hold only the local _id plus the values each row needs.
	 * None has an event column except pending_visit, where visit_event_id fills that role.
	 */
	private static final String CREATE_TABLE_PENDING_VISIT_CHECK= "create table "+ TABLE_PENDING_VISIT_CHECK +
	" (_id integer primary key autoincrement, client_visit_success_ids text not null, client_visit_poll_id numeric not null" +
	"); ";

	private static final String CREATE_TABLE_PENDING_VISIT_IMAGE= "create table "+ TABLE_PENDING_VISIT_IMAGE +
	" (_id integer primary key autoincrement, client_visit_image_file_uri text not null, client_image_comment text, fk_client_visit_id numeric not null" +
	"); ";

	private static final String CREATE_TABLE_PENDING_SESSION_COMMENT= "create table "+ TABLE_PENDING_SESSION_COMMENT +
	" (_id integer primary key autoincrement, session_comment text not null, user_email text not null, session_id numeric not null" +
	"); ";

	private static final String CREATE_TABLE_PENDING_SESSION_RATE= "create table "+ TABLE_PENDING_SESSION_RATE +
	" (_id integer primary key autoincrement, session_id numeric not null, session_rate numeric not null, id_user_event numeric not null" +
	"); ";

	private static final String CREATE_TABLE_PENDING_USER_VISIT= "create table "+ TABLE_PENDING_USER_VISIT +
	" (_id integer primary key autoincrement, visit_event_id numeric not null, visit_client_id numeric not null, visit_client_user_id numeric not null, visit_client_comment text not null, visit_client_rate numeric not null" +
	"); ";

	private static final String CREATE_TABLE_PENDING_SESSION_POLL= "create table "+ TABLE_PENDING_SESSION_POLL +
	" (_id integer primary key autoincrement, fk_session_id numeric not null, poll_answer text not null" +
	"); ";

	private static final String CREATE_TABLE_PENDING_SESSION_QUESTION= "create table "+ TABLE_PENDING_SESSION_QUESTION +
	" (_id integer primary key autoincrement, question_session_id numeric not null, question_user_id numeric not null, question_content text not null" +
	"); ";

	/**
	 * Passes a null cursor factory, so queries use the default cursor. The file is not opened, and
	 * onCreate or onUpgrade not run, until the first getReadableDatabase or getWritableDatabase
	 * call.
	 */
	public EventtoDatabase(Context context) {
		super(context, DATABASE_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The open helper already runs onCreate inside its own transaction, so this one is nested.
		// Ending it without success marks the outer one as failed too, so a failed create does not
		// save the version number.
		db.beginTransaction();

		try {
			db.execSQL("PRAGMA automatic_index=off;");
			// Order doesn't matter to SQLite here, since no table refers to another through a
			// constraint. None of these CREATE statements uses IF NOT EXISTS, so each fails if its
			// table is already present.
			db.execSQL(CREATE_TABLE_USERS);
			db.execSQL(CREATE_TABLE_EVENTS);
			db.execSQL(CREATE_TABLE_LOCATION);
			db.execSQL(CREATE_TABLE_SESSIONS);
			db.execSQL(CREATE_TABLE_SPEAKERS);
			db.execSQL(CREATE_TABLE_QUESTIONS);
			db.execSQL(CREATE_TABLE_ANSWERS);
			db.execSQL(CREATE_TABLE_DOCUMENTS);
			db.execSQL(CREATE_TABLE_SPONSORS);
			db.execSQL(CREATE_TABLE_SPONSORS_CATEGORY);
			db.execSQL(CREATE_TABLE_SESSION_TYPES);
			db.execSQL(CREATE_TABLE_FLIGHTS);
			db.execSQL(CREATE_TABLE_HOTELS);
			db.execSQL(CREATE_TABLE_TRANSPORTATION);
			db.execSQL(CREATE_TABLE_NOTIFICATIONS);
			db.execSQL(CREATE_TABLE_POINTS_INTEREST);
			db.execSQL(CREATE_TABLE_POINTS_INTEREST_CATEGORIES);
			db.execSQL(CREATE_TABLE_PHONE_NUMBERS);
			db.execSQL(CREATE_TABLE_CLIENT_VISIT);
			db.execSQL(CREATE_TABLE_CUSTOMER_DEVELOPMENT);
			db.execSQL(CREATE_TABLE_CUSTOMER_DEVELOPMENT_IMAGES);
			db.execSQL(CREATE_TABLE_CUSTOMER_INFO);
			db.execSQL(CREATE_TABLE_SUCCESS_IMAGES);
			db.execSQL(CREATE_TABLE_VISIT_CHECKS);
			db.execSQL(CREATE_TABLE_COMMENTS);
			db.execSQL(CREATE_TABLE_VISIT_GROUPS);
			db.execSQL(CREATE_TABLE_VISIT_MERGER);
			db.execSQL(CREATE_TABLE_LIKES);
			db.execSQL(CREATE_TABLE_PENDING_VISIT_CHECK);
			db.execSQL(CREATE_TABLE_PENDING_VISIT_IMAGE);
			db.execSQL(CREATE_TABLE_PENDING_SESSION_COMMENT);
			db.execSQL(CREATE_TABLE_PENDING_SESSION_RATE);
			db.execSQL(CREATE_TABLE_PENDING_USER_VISIT);
			db.execSQL(CREATE_TABLE_PENDING_SESSION_POLL);
			db.execSQL(CREATE_TABLE_PENDING_SESSION_QUESTION);


			// Reached only after all 35 statements succeed; without it, endTransaction would roll
			// back every table even when nothing failed.
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			// A failing statement lands here before setTransactionSuccessful is reached.
			// endTransaction then rolls back every table made so far, and the exception is
			// rethrown, so the database is not opened without its tables.
			e.printStackTrace();
			throw e;
		} finally {
			// Runs on both paths: it commits when the transaction was marked successful and rolls
			// back otherwise.
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// The drops run one after another with no transaction of their own, inside the one the
		// open helper opens around onUpgrade. IF EXISTS lets a table that an older schema never
		// had be skipped instead of failing the upgrade.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENT);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCATION);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SESSION);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SPEAKER);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_QUESTION);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ANSWER);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOCUMENT);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SPONSOR);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SPONSOR_CATEGORY);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SESSION_TYPE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FLIGHT);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_HOTEL);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_TRANSPORTATION);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATION);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_POINTS_INTEREST);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_POINTS_INTEREST_CATEGORY);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PHONE_NUMBERS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CLIENT_VISIT);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_VISIT_GROUP);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_VISIT_MERGER);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CUSTOMER_DEVELOPMENT);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CUSTOMER_DEVELOPMENT_IMAGES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CUSTOMER_INFO);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SUCCESS_IMAGES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_VISIT_CHECKS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SESSION_COMMENTS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LIKES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PENDING_VISIT_CHECK);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PENDING_VISIT_IMAGE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PENDING_SESSION_COMMENT);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PENDING_SESSION_RATE);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PENDING_USER_VISIT);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PENDING_SESSION_POLL);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PENDING_SESSION_QUESTION);

		// Rebuilds every table at the current schema, and must come after all the drops, since
		// each CREATE fails on a table that still exists. Example: a file at version 8 opened by
		// this code ends with all 35 tables empty at version 9.
		onCreate(db);

	}
}
