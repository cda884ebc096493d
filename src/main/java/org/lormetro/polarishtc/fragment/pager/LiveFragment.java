package org.lormetro.polarishtc.fragment.pager;

import android.app.Fragment;
import android.os.Bundle;

import org.lormetro.polarishtc.fragment.SessionDetailsFragment;
import org.lormetro.polarishtc.fragment.SpeakerDetailsFragment;
import org.lormetro.polarishtc.fragment.list.SessionLiveListFragment;

/**
 * Live tab: the sessions running now, else the next ones, else the last ones.
 */
public class LiveFragment extends ListPageFragment {

    public static LiveFragment newInstance(Bundle arguments) {
        LiveFragment fragment = new LiveFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    Fragment newList(Bundle arguments) {
        return SessionLiveListFragment.newInstance(arguments);
    }

    public void updateSessionsLiveData() {
        SessionLiveListFragment list = getList();
        if (list != null) {
            list.updateSessionsLiveData();
        }
    }

    /**
     * A session picked in the list, or the only one the list opened by itself: its details over
     * it. The list opens no more by itself, so Back stays on the list.
     */
    public void setSessionFragmentLive(long eventId, String sessionIdInternal, long sessionId) {
        showDetails(SessionDetailsFragment.newInstance(eventId, sessionIdInternal, sessionId));
        SessionLiveListFragment list = getList();
        if (list != null) {
            list.cancelOnClickOnSingleEvent();
        }
    }

    /**
     * A speaker picked in the list: the speaker's details over it.
     */
    public void setFragment(String speakerName, String speakerPosition, String speakerCompany,
                            String speakerCV, String speakerImageUrl, String speakerTwitter,
                            String speakerEmail, String speakerLinkedIn) {
        showDetails(SpeakerDetailsFragment.newInstance(speakerName, speakerPosition, speakerCompany,
                speakerCV, speakerImageUrl, speakerTwitter, speakerEmail, speakerLinkedIn));
    }

    /**
     * An answer to the open session's poll.
     */
    public void setAnswerToQuestion(int answerId) {
        setAnswerToSession(answerId);
    }
}
