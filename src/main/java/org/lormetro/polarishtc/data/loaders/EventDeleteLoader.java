/*
 * Deletes one event and, if its row existed, every row tied to it through fk_event_id in six
 * dependent tables. Returns true when any row at all was removed. Each delete goes straight
 * through the ContentResolver on the loader thread, one table at a time and not as a batch, so a
 * failure partway through leaves the earlier deletes in place.
 */
package org.lormetro.polarishtc.data.loaders;

import android.content.AsyncTaskLoader;
import android.content.ContentResolver;
import android.content.Context;

import org.lormetro.polarishtc.data.EventtoContract;

public class EventDeleteLoader extends AsyncTaskLoader<Boolean> {

    private static final String EQUALS = " = ";

    private final String eventId;

    public EventDeleteLoader(Context context, String eventId) {
        super(context);
        this.eventId = eventId;
    }

    @Override
    public Boolean loadInBackground() {
        int rowsAffected;

        ContentResolver mContentResolver = getContext().getContentResolver();

        // Index names for the per-table counts in table. The summing loop below relies on EVENT
        // being 0 and the other six filling 1 to 6.
        final int EVENT = 0, QUESTION = 1, ANSWER = 2, SPEAKER = 3, SESSION_TYPE = 4,
                LOCATION = 5, SESSION = 6;

        int[] table = new int[7];

        table[EVENT] = mContentResolver.delete(
                EventtoContract.Event.CONTENT_URI,
                "event_id" + EQUALS + eventId, null);

        // Dependent tables are only cleared when the event itself existed
        if (table[EVENT] > 0) {
            table[QUESTION] = mContentResolver.delete(
                    EventtoContract.Question.CONTENT_URI,
                    "fk_event_id" + EQUALS + eventId, null);

            table[ANSWER] = mContentResolver.delete(
                    EventtoContract.Answer.CONTENT_URI,
                    "fk_event_id" + EQUALS + eventId, null);

            table[SPEAKER] = mContentResolver.delete(
                    EventtoContract.Speaker.CONTENT_URI,
                    "fk_event_id" + EQUALS + eventId, null);

            table[SESSION_TYPE] = mContentResolver.delete(
                    EventtoContract.SessionType.CONTENT_URI,
                    "fk_event_id" + EQUALS + eventId, null);

            table[LOCATION] = mContentResolver.delete(
                    EventtoContract.Location.CONTENT_URI,
                    "fk_event_id" + EQUALS + eventId, null);

            table[SESSION] = mContentResolver.delete(
                    EventtoContract.Session.CONTENT_URI,
                    "fk_event_id" + EQUALS + eventId, null);

        }

        // If the event row was missing, the dependent slots keep their default 0. The sum is then
        // just the event count, 0, and the result is false.
        rowsAffected = table[EVENT];
        for (int i = 1; i < 7; i++) {
            rowsAffected += table[i];
        }

        return rowsAffected > 0;
    }
}
