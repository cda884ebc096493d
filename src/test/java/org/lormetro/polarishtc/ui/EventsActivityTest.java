package org.lormetro.polarishtc.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lormetro.polarishtc.R;
import org.lormetro.polarishtc.TestData;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventsActivityTest {

    @Test
    public void listsTheStoredEventsWithTheirDates() {
        TestData.insertEvent(101, "SUMMIT26", "Health Summit", 1, 111);
        TestData.insertEvent(102, "HEALTH27", "Care Forum", 1, 112);

        EventsActivity activity = Robolectric.buildActivity(EventsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = activity.findViewById(R.id.list_events);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Health Summit", ((TextView) first.findViewById(R.id.tv_event_name)).getText().toString());
        assertEquals("October 13th, 2026 – October 15th, 2026",
                ((TextView) first.findViewById(R.id.tv_event_dates)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_empty_events).getVisibility());
    }

    @Test
    public void showsTheEmptyStateWithNoStoredEvent() {
        EventsActivity activity = Robolectric.buildActivity(EventsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_empty_events).getVisibility());
    }
}
