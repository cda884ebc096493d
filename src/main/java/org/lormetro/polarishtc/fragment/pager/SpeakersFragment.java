/*
 * Speakers page: the same ListPageFragment mechanism with a SpeakersListFragment as the child
 * list. Refreshes reach the list only while the page is attached, and a picked speaker opens as a
 * SpeakerDetailsFragment over it.
 */
package org.lormetro.polarishtc.fragment.pager;

import android.app.Fragment;
import android.os.Bundle;

import org.lormetro.polarishtc.fragment.SpeakerDetailsFragment;
import org.lormetro.polarishtc.fragment.list.SpeakersListFragment;

/**
 * Speakers tab: the event's speakers.
 */
public class SpeakersFragment extends ListPageFragment {

    public static SpeakersFragment newInstance(Bundle arguments) {
        SpeakersFragment fragment = new SpeakersFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    Fragment newList(Bundle arguments) {
        return SpeakersListFragment.newInstance(arguments);
    }

    public void updateSpeakersData() {
        // getList is null while the page is not attached, so an update that comes then does
        // nothing.
        SpeakersListFragment list = getList();
        if (list != null) {
            list.updateSpeakersData();
        }
    }

    /**
     * A speaker picked in the list: the speaker's details over it.
     */
    public void setFragment(String speakerName, String speakerPosition, String speakerCompany,
                            String speakerCV, String speakerImageUrl, String speakerTwitter,
                            String speakerEmail, String speakerLinkedIn) {
        // The eight values keep the order of SpeakerDetailsFragment's columns, so swapping two of
        // them would show them in each other's places.
        showDetails(SpeakerDetailsFragment.newInstance(speakerName, speakerPosition, speakerCompany,
                speakerCV, speakerImageUrl, speakerTwitter, speakerEmail, speakerLinkedIn));
    }
}
