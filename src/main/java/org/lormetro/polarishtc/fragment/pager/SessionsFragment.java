/*
 * Program page: a ListPageFragment whose child list is a SessionListFragment built from the page's
 * own arguments. The activity's refresh calls pass through to that list only while the page is
 * attached. Sessions and speakers picked in the list come back through the activity and open as
 * details over the list. Poll answers go to the session details shown there.
 */
package org.lormetro.polarishtc.fragment.pager;

import android.app.Fragment;
import android.os.Bundle;

import org.lormetro.polarishtc.fragment.SessionDetailsFragment;
import org.lormetro.polarishtc.fragment.SpeakerDetailsFragment;
import org.lormetro.polarishtc.fragment.list.SessionListFragment;

/**
 * Program tab: the event's sessions, by day and track.
 */
public class SessionsFragment extends ListPageFragment {

    /**
     * The arguments become the page's arguments, which ListPageFragment hands to newList when it
     * first adds the list in onActivityCreated.
     */
    public static SessionsFragment newInstance(Bundle arguments) {
        SessionsFragment fragment = new SessionsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    Fragment newList(Bundle arguments) {
        return SessionListFragment.newInstance(arguments);
    }

    public void reloadingData() {
        // getList returns null before the page is attached or after it is detached, and then the
        // call is dropped, not kept for later.
        SessionListFragment list = getList();
        if (list != null) {
            list.reloadingData();
        }
    }

    public void updateSessionsData() {
        SessionListFragment list = getList();
        if (list != null) {
            list.updateSessionsData();
        }
    }

    /**
     * A session picked in the list: its details over it.
     */
    public void setSessionFragment(long eventId, String sessionIdInternal, long sessionId) {
        // The details go on the page's child back stack, so Back removes them and the list below
        // shows again.
        showDetails(SessionDetailsFragment.newInstance(eventId, sessionIdInternal, sessionId));
    }

    /**
     * A speaker picked in the list: the speaker's details over it.
     */
    public void setSpeakerFragment(String speakerName, String speakerPosition, String speakerCompany,
                                   String speakerCV, String speakerImageUrl, String speakerTwitter,
                                   String speakerEmail, String speakerLinkedIn) {
        showDetails(SpeakerDetailsFragment.newInstance(speakerName, speakerPosition, speakerCompany,
                speakerCV, speakerImageUrl, speakerTwitter, speakerEmail, speakerLinkedIn));
    }

    /**
     * An answer to the open session's poll.
     */
    public void setAnswerToQuestion(int answerId) {
        // The answer reaches the details only if the fragment shown over the list is a
        // SessionDetailsFragment; with speaker details or nothing shown, it is dropped.
        setAnswerToSession(answerId);
    }
}
