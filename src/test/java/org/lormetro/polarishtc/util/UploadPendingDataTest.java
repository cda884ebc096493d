/*
 * Runs the app's offline queue end to end under Robolectric. The active network is set to null,
 * the app's send loaders run, and the test then checks what reaches TestServer and what stays in
 * the EventtoContract pending tables. Each test builds the EventsActivity home screen first,
 * because networkBack needs a connectivity broadcast sent from it to lead to a started
 * UploadPendingDataService, which the test then creates and runs by hand on the test thread. The
 * setup keeps the original active NetworkInfo so networkBack can restore it after a test nulls it.
 */
package org.lormetro.polarishtc.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lormetro.polarishtc.TestData;
import org.lormetro.polarishtc.TestServer;
import org.lormetro.polarishtc.data.EventtoContract;
import org.lormetro.polarishtc.data.Utils;
import org.lormetro.polarishtc.data.loaders.SendAnswersPollLoader;
import org.lormetro.polarishtc.data.loaders.SendCommentLoader;
import org.lormetro.polarishtc.data.loaders.SendQuestionLoader;
import org.lormetro.polarishtc.data.loaders.SendSessionRateLoader;
import org.lormetro.polarishtc.data.loaders.UploadVisitLoader;
import org.lormetro.polarishtc.data.loaders.UploadVisitPhotoLoader;
import org.lormetro.polarishtc.ui.EventsActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What is done offline waits in the pending tables until the network is back.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadPendingDataTest {

    private Application app;
    private ConnectivityManager cm;
    private NetworkInfo network;

    @Before
    public void twoEventsOnline() {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
        Utils.setAnsweredForm(app, true);
        cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Captured while the network is still up, before either test nulls it; networkBack puts
        // this same object back.
        network = cm.getActiveNetworkInfo();
        TestData.addEventFromServer("SUMMIT26");
        TestData.addEventFromServer("HEALTH27");
    }


    /**
     * Counts every row of a table with an unfiltered query, closing the cursor before returning so
     * the counts in the loop below leave no open cursors.
     */
    private static int pending(Uri table) {
        Cursor rows = TestData.resolver().query(table, null, null, null, null);
        int count = rows.getCount();
        rows.close();
        return count;
    }

    /** The network comes back: the home screen's receiver starts the service, which runs. */
    private void networkBack(EventsActivity home) {
        // Restored before the broadcast, so the receiver's handling sees a connected network.
        shadowOf(cm).setActiveNetworkInfo(network);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered through the main looper, so the looper must be idled before
        // the started service can be read.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records startService calls and pops them here, so each networkBack
        // expects a fresh start, and the next line creates the service and calls onHandleIntent
        // itself, synchronously.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UploadPendingDataService.class.getName(), started.getComponent().getClassName());
        // onHandleIntent is reachable here because the test shares the service's package.
        Robolectric.buildService(UploadPendingDataService.class, started).create().get().onHandleIntent(started);
    }

    /**
     * Fills the bundle UploadVisitLoader reads, with a fixed rating of 3, and runs the loader
     * synchronously; checks is a comma-separated id list, so "761,763" is expected at the server
     * as [761,763].
     */
    private void sendVisit(long eventId, long visitId, String comment, String checks) {
        Bundle report = new Bundle();
        report.putLong("event_id", eventId);
        report.putLong("client_visit_id", visitId);
        report.putString(UploadVisitLoader.PREFIX_CLIENT_VISIT_COMMENT, comment);
        report.putInt(UploadVisitLoader.PREFIX_CLIENT_VISIT_RATING, 3);
        report.putString(UploadVisitLoader.PREFIX_CHECKED_ITEMS_IDS, checks);
        new UploadVisitLoader(app, report).loadInBackground();
    }

    @Test
    public void whatWasDoneOfflineIsSentOnceWhenTheNetworkIsBack() throws IOException {
        EventsActivity home = Robolectric.buildActivity(EventsActivity.class).setup().get();
        // The network is dropped only after the activity is set up, so every loader below runs
        // with no active network.
        shadowOf(cm).setActiveNetworkInfo(null);
        // The asserts below expect these rates at the server with id_usuario 121 and 122, not the
        // 101 and 102 passed here.
        new SendSessionRateLoader(app, 405, 101, 3).loadInBackground();
        new SendSessionRateLoader(app, 410, 102, 5).loadInBackground();
        new SendQuestionLoader(app, "Will it run offline?", 405).loadInBackground();
        // The & and # test that the text comes through the queue unchanged, since it is later
        // found by an exact match.
        new SendCommentLoader(app, 101, "Kept for later & #2", 405).loadInBackground();
        // Question ids and answer ids pair index by index: 804 with 819 and 805 with 820, as the
        // expected request body shows.
        new SendAnswersPollLoader(app, "102", new ArrayList<>(Arrays.asList(804, 805)),
                new ArrayList<>(Arrays.asList(819, 820)), 408).loadInBackground();
        sendVisit(101, 701, "Kept visit", "761,763");
        sendVisit(102, 704, "Kept visit too", "765");
        // A real three-byte file, so the image record can be checked for "bytes":3.
        File photo = File.createTempFile("visit", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        HashMap<String, String> item = new HashMap<>();
        item.put("prefix_comment_string", "Kept photo");
        item.put("prefix_new_file_path_string", photo.getPath());
        // Tied to client visit 701, the first visit above, so its image record must carry that
        // visit's encuesta_id.
        new UploadVisitPhotoLoader(app, Collections.singletonList(item), null, 701).loadInBackground();
        // Only the rate queue is counted while offline: both rates are waiting.
        assertEquals(2, pending(EventtoContract.PendingSessionRate.CONTENT_URI));

        networkBack(home);
        // Nothing is left to send a second time.
        networkBack(home);
        assertEquals(1, TestServer.recorded("calificaciones", "\"sesion_id\":405", "\"id_usuario\":121", "\"calificacion\":3"));
        assertEquals(1, TestServer.recorded("calificaciones", "\"sesion_id\":410", "\"id_usuario\":122", "\"calificacion\":5"));
        assertEquals(1, TestServer.recorded("preguntas_usuario", "\"sesion_id\":405", "Will it run offline?"));
        assertEquals(1, TestServer.recorded("respuestas", "\"id_usuario\":122",
                "{\"pregunta_id\":804,\"respuesta_id\":819},{\"pregunta_id\":805,\"respuesta_id\":820}"));
        // The comment is not checked at the server; it is expected as one local SessionComment row
        // matched on its exact text.
        Cursor comment = TestData.resolver().query(EventtoContract.SessionComment.CONTENT_URI,
                new String[]{"comment_name"}, "comment_description = ?", new String[]{"Kept for later & #2"}, null);
        assertEquals(1, comment.getCount());
        comment.close();
        // The server gives the report its encuesta_id, so it is read back from the "Kept visit"
        // record; the closing quote in the filter excludes "Kept visit too".
        String report = TestServer.start().records("visitas_enviadas").stream()
                .filter(row -> row.contains("Kept visit\"")).findFirst().get();
        // Keeps only the digits after "encuesta_id":, so a record holding "encuesta_id":57 gives
        // "57".
        String reportId = report.replaceAll(".*\"encuesta_id\":(\\d+).*", "$1");
        assertEquals(1, TestServer.recorded("visitas_checks", "{\"encuesta_id\":" + reportId + ",\"cliente_visita_exito_id\":[761,763]}"));
        assertEquals(1, TestServer.recorded("visitas_imagenes", "{\"encuesta_id\":" + reportId + ",\"comentario\":\"Kept photo\"", "\"bytes\":3}"));
        assertEquals(1, TestServer.recorded("visitas_enviadas", "\"cliente_visita_id\":704", "\"evento_id\":102", "Kept visit too"));
        // The second visit's checks are matched on [765] alone, since its encuesta_id is never
        // read.
        assertEquals(1, TestServer.recorded("visitas_checks", "[765]"));
        // All seven pending tables must end empty; the table URI is the assert message, so a
        // failure names the table.
        for (Uri table : new Uri[]{EventtoContract.PendingSessionRate.CONTENT_URI,
                EventtoContract.PendingSessionQuestion.CONTENT_URI, EventtoContract.PendingSessionComment.CONTENT_URI,
                EventtoContract.PendingSessionPoll.CONTENT_URI, EventtoContract.PendingVisitUser.CONTENT_URI,
                EventtoContract.PendingVisitChecks.CONTENT_URI, EventtoContract.PendingVisitImage.CONTENT_URI}) {
            assertEquals(table.toString(), 0, pending(table));
        }
    }

    @Test
    public void aSendThatFailsKeepsItsRowForTheNextTime() throws Exception {
        EventsActivity home = Robolectric.buildActivity(EventsActivity.class).setup().get();
        shadowOf(cm).setActiveNetworkInfo(null);
        new SendQuestionLoader(app, "Is the server up?", 406).loadInBackground();

        // The whole networkBack runs inside TestServer.unreachable; the asserts after it expect
        // the question to stay queued and unrecorded.
        TestServer.unreachable(() -> {
            networkBack(home);
            return null;
        });
        assertEquals(1, pending(EventtoContract.PendingSessionQuestion.CONTENT_URI));
        assertEquals(0, TestServer.recorded("preguntas_usuario", "Is the server up?"));

        // Going offline first makes this the same offline-to-online step as before, now with the
        // server reachable.
        shadowOf(cm).setActiveNetworkInfo(null);
        networkBack(home);
        // Together with the assert before the retry, this shows the row leaves the queue only once
        // its send succeeds.
        assertEquals(0, pending(EventtoContract.PendingSessionQuestion.CONTENT_URI));
        assertEquals(1, TestServer.recorded("preguntas_usuario", "Is the server up?"));
    }
}
