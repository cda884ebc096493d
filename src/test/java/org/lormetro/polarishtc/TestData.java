package org.lormetro.polarishtc;

import android.content.ContentResolver;
import android.content.ContentValues;

import org.lormetro.polarishtc.data.EventtoContract;
import org.robolectric.RuntimeEnvironment;

/**
 * Rows written through the app's provider, as the event download writes them.
 */
public final class TestData {

    private TestData() {
    }

    public static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * An event and, when locationId is not 0, its location.
     */
    public static void insertEvent(long eventId, String code, String name, int active, long locationId) {
        ContentValues event = new ContentValues();
        event.put("event_id", eventId);
        event.put("event_code", code);
        event.put("event_name", name);
        event.put("event_start_date", "2026-10-13");
        event.put("event_end_date", "2026-10-15");
        event.put("event_description", "");
        event.put("event_image_url", "");
        event.put("event_imagen_thumb", "");
        event.put("location_id", locationId);
        event.put("event_active", active);
        event.put("images_downloaded", 0);
        resolver().insert(EventtoContract.Event.CONTENT_URI, event);
        if (locationId != 0) {
            ContentValues location = new ContentValues();
            location.put("fk_event_id", eventId);
            location.put("location_id", locationId);
            location.put("location_name", "Centre");
            location.put("location_address", "Main street 1");
            location.put("location_latitude", -33.4);
            location.put("location_longitude", -70.6);
            location.put("location_active", 1);
            resolver().insert(EventtoContract.Location.CONTENT_URI, location);
        }
    }
}
