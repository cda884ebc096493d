/*
 * Hosts the event screens in a five-tab pager whose tab switching can be locked, and passes calls
 * from its host on to the tab fragment that should handle them. The inner adapter builds every tab
 * fragment from the same argument Bundle and keeps the last instance it built for each tab. The
 * public methods go through that adapter, and most updates reach a tab only if it has been built
 * and is visible. Detail views, such as a speaker or a session, open inside the Program, Live or
 * Speakers tab, and closeTabDetails pops the current page's child back stack.
 */
package org.lormetro.polarishtc.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.lormetro.polarishtc.R;
import org.lormetro.polarishtc.fragment.list.NotificationsListFragment;
import org.lormetro.polarishtc.fragment.pager.EventFragment;
import org.lormetro.polarishtc.fragment.pager.LiveFragment;
import org.lormetro.polarishtc.fragment.pager.SessionsFragment;
import org.lormetro.polarishtc.fragment.pager.SpeakersFragment;
import org.lormetro.polarishtc.widget.viewpager.SingleTabIconedPageIndicator;
import org.lormetro.polarishtc.widget.viewpager.SingleTabViewPager;

public class EventtoPagerFragment extends Fragment {

    /**
     * Tab positions in pager order; they must match the order of the icon array and the titles
     * resource used in onCreateView.
     */
    private static final int FRAG_SUMMARY = 0;
    private static final int FRAG_PROGRAM = 1;
    private static final int FRAG_LIVE = 2;
    private static final int FRAG_SPEAKERS = 3;
    /**
     * This last tab shows the notifications list.
     */
    private static final int FRAG_PROFILE = 4;

    private SingleTabViewPager mViewPager;
    /**
     * An overlay view whose visibility enableTabs toggles to lock or unlock tab switching.
     */
    private View mTabEnabler;

    /**
     * The arguments are handed unchanged to every tab fragment through the adapter.
     */
    public static Fragment newInstance(Bundle arguments) {
        Fragment f = new EventtoPagerFragment();
        if (arguments != null) {
            f.setArguments(arguments);
        }
        return f;
    }

    /**
     * Only valid after onCreateView has set the pager.
     */
    public int getPagerItemPosition(){
        return mViewPager.getCurrentItem();

    }

    public void enableTabs(boolean enable){
        if(mTabEnabler != null){
            // The logic is inverted: enabling the tabs hides the overlay, and disabling them shows
            // it. Before onCreateView the call does nothing.
            int visibility = enable ? View.INVISIBLE : View.VISIBLE;
            mTabEnabler.setVisibility(visibility);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_event_pager, container, false);

        // A view pager with 5 tabs
        mViewPager = (SingleTabViewPager) v.findViewById(R.id.pager);
        mViewPager.setOffscreenPageLimit(0);

        //Disable Tabs From Switching so we lock them and handle switching
        mTabEnabler = v.findViewById(R.id.disabler);

        // Tab indicator with an icon and title per page
        final SingleTabIconedPageIndicator mTabIndicator = (SingleTabIconedPageIndicator) v.findViewById(R.id.indicator);
        final String[] titles = getResources().getStringArray(R.array.pages);
        final int[] mIcons = {R.drawable.tab_summary_selector, R.drawable.tab_program_selector, R.drawable.tab_live_selector, R.drawable.tab_speakers_selector, R.drawable.tab_profile_selector};
        // Titles and icons are paired by index with the FRAG_ constants, so all three must keep
        // the same order.
        final HelpPagerAdapter helpPagerAdapter = new HelpPagerAdapter(getChildFragmentManager(), titles, mIcons, getArguments());
        mViewPager.setAdapter(helpPagerAdapter);
        mTabIndicator.setIconPosition(SingleTabIconedPageIndicator.IconPosition.TOP);
        Typeface arialBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ArialBold.ttf");
        mTabIndicator.setTypeface(arialBold);
        mTabIndicator.setTextSize(8);
        mTabIndicator.setViewPager(mViewPager);
        return v;
    }


    /**
     * These forwarders cast the adapter and assume onCreateView has run; only the methods below
     * that check mViewPager tolerate being called before it.
     */
    public void reloadingData() {
        ((HelpPagerAdapter) mViewPager.getAdapter()).reloadingData();
    }

    public void updateSummaryData(String mEventId) {
        ((HelpPagerAdapter) mViewPager.getAdapter()).updateSummaryData(mEventId);
    }

    public void updateSessionsData() {
        ((HelpPagerAdapter) mViewPager.getAdapter()).updateSessionsData();
    }

    public void updateSessionsLiveData() {
        ((HelpPagerAdapter) mViewPager.getAdapter()).updateSessionsLiveData();
    }

    public void updateSpeakersData() {
        ((HelpPagerAdapter) mViewPager.getAdapter()).updateSpeakersData();
    }

    /**
     * The answer goes to the current tab only; the adapter ignores it unless that tab is Program
     * or Live and is visible.
     */
    public void setAnswerToQuestion(int answerId) {
        if (mViewPager != null) {
            int page = mViewPager.getCurrentItem();
            ((HelpPagerAdapter) mViewPager.getAdapter()).setAnswerToQuestion(answerId, page);
        }
    }

    /**
     * Closes what the current tab shows over its list. Returns false when it shows only the list.
     */
    public boolean closeTabDetails() {
        // Relies on each page being tagged "page:" plus its position. A page with nothing on its
        // back stack returns false, so the caller can handle back itself.
        Fragment page = getChildFragmentManager().findFragmentByTag("page:" + getPagerItemPosition());
        return page != null && page.getChildFragmentManager().popBackStackImmediate();
    }

    public void addSpeakerFragment(final String speakerName, final String speakerPosition, final String speakerCompany,
                                   final String speakerCV, final String speakerImageUrl, final String speakerTwitter,
                                   final String speakerEmail, final String speakerLinkedIn) {
        // The detail opens in the current tab; the Summary and Notifications positions ignore it.
        if (mViewPager != null) {
            ((HelpPagerAdapter) mViewPager.getAdapter()).addSpeakerFragment(speakerName, speakerPosition, speakerCompany, speakerCV, speakerImageUrl
                    ,speakerTwitter, speakerEmail, speakerLinkedIn, getPagerItemPosition());
        }
    }

    /**
     * Unlike the speaker call, session details always go to the Program tab, whichever tab is
     * current.
     */
    public void addSessionFragment(long eventId, String sessionIdInternal, long sessionId) {
        if (mViewPager != null) {
            ((HelpPagerAdapter) mViewPager.getAdapter()).addSessionFragment(eventId, sessionIdInternal, sessionId);
        }
    }

    /**
     * Goes to the Live tab only, and is dropped if that tab has not been built.
     */
    public void addSessionLiveFragment(long eventId, String sessionIdInternal, long sessionId) {
        if (mViewPager != null) {
            ((HelpPagerAdapter) mViewPager.getAdapter()).addSessionLiveFragment(eventId, sessionIdInternal, sessionId);
        }
    }

    /**
     * Keeps one reference per tab so the outer fragment can call into the tab fragments directly.
     */
    private static class HelpPagerAdapter extends EventtoBaseHelpPagerFragment {

        private EventFragment mEventFragment;
        private SessionsFragment mSessionsFragment;
        private LiveFragment mLiveFragment;
        private SpeakersFragment mSpeakersFragment;
        private NotificationsListFragment mNotificationsFragment;

        HelpPagerAdapter(FragmentManager fm, String[] titles, int[] mIcons, Bundle bundle) {
            super(fm, titles, mIcons, bundle);
        }

        @Override
        public Fragment getItem(int position) {

            // Each call builds a new fragment and overwrites the stored reference, so each field
            // points at the most recently built instance for its tab.
            Fragment fragment;

            // fragment at current tab
            switch(position) {

                case FRAG_SUMMARY:
                    mEventFragment = EventFragment.newInstance(bundle);
                    fragment = mEventFragment;
                    break;
                case FRAG_PROGRAM:
                    mSessionsFragment = SessionsFragment.newInstance(bundle);
                    fragment = mSessionsFragment;
                    break;
                case FRAG_LIVE:
                    mLiveFragment = LiveFragment.newInstance(bundle);
                    fragment = mLiveFragment;
                    break;
                case FRAG_SPEAKERS:
                    mSpeakersFragment = SpeakersFragment.newInstance(bundle);
                    fragment = mSpeakersFragment;
                    break;
                case FRAG_PROFILE:
                    // The Notifications tab gets only the event id string, not the whole Bundle.
                    String eventId = bundle.getString("event_id");
                    mNotificationsFragment = NotificationsListFragment.newInstance(eventId);
                    fragment = mNotificationsFragment;
                    break;
                // Positions outside 0 to 4 fall back to a new Summary fragment, which is not
                // stored.
                default:
                    fragment = EventFragment.newInstance(bundle);
                    break;

            }

            return fragment;
        }

        void addSpeakerFragment(String speakerName, String speakerPosition, String speakerCompany, String speakerCV, String speakerImageUrl,
                String speakerTwitter, String speakerEmail, String speakerLinkedIn, int position) {

            switch (position) {

                case FRAG_PROGRAM:
                    if (mSessionsFragment != null) {
                        mSessionsFragment.setSpeakerFragment(speakerName, speakerPosition, speakerCompany, speakerCV,
                                speakerImageUrl, speakerTwitter, speakerEmail, speakerLinkedIn);
                    } else {
                        // When the Program tab has not been built yet, a new SessionsFragment is
                        // created, stored and given the speaker detail here. The next getItem call
                        // for that tab overwrites this reference with a fresh instance.
                        mSessionsFragment = SessionsFragment.newInstance(bundle);
                        mSessionsFragment.setSpeakerFragment(speakerName, speakerPosition, speakerCompany, speakerCV,
                                speakerImageUrl, speakerTwitter, speakerEmail, speakerLinkedIn);
                    }
                    break;
                // The Live and Speakers tabs ignore the call when they have not been built.
                case FRAG_LIVE:
                    if (mLiveFragment != null) {
                        mLiveFragment.setFragment(speakerName, speakerPosition, speakerCompany, speakerCV,
                                speakerImageUrl, speakerTwitter, speakerEmail, speakerLinkedIn);
                    }
                    break;
                case FRAG_SPEAKERS:
                    if (mSpeakersFragment != null) {
                        mSpeakersFragment.setFragment(speakerName, speakerPosition, speakerCompany, speakerCV,
                                speakerImageUrl, speakerTwitter, speakerEmail, speakerLinkedIn);
                    }
                    break;

            }

        }

        /**
         * Only the Program tab is reloaded.
         */
        void reloadingData() {
            if (mSessionsFragment != null) {
                mSessionsFragment.reloadingData();
            }
        }

        private void addSessionFragment(long eventId, String sessionIdInternal, long sessionId) {
            if (mSessionsFragment != null) {
                mSessionsFragment.setSessionFragment(eventId, sessionIdInternal, sessionId);
            } else {
                mSessionsFragment = SessionsFragment.newInstance(bundle);
                mSessionsFragment.setSessionFragment(eventId, sessionIdInternal, sessionId);
            }
        }

        private void addSessionLiveFragment(long eventId, String sessionIdInternal, long sessionId) {
            if (mLiveFragment != null) {
                mLiveFragment.setSessionFragmentLive(eventId, sessionIdInternal, sessionId);
            }
        }

        /**
         * The summary, sessions and live updates skip tabs that are built but not visible; the
         * speakers update below does not check visibility.
         */
        void updateSummaryData(String mEventId) {
            if (mEventFragment != null) {
                if (mEventFragment.isVisible()) {
                    mEventFragment.updateSummaryData(mEventId);
                }
            }
        }

        void updateSessionsData() {
            if (mSessionsFragment != null) {
                if (mSessionsFragment.isVisible()) {
                    mSessionsFragment.updateSessionsData();
                }
            }
        }

        void updateSessionsLiveData() {
            if (mLiveFragment != null) {
                if (mLiveFragment.isVisible()) {
                    mLiveFragment.updateSessionsLiveData();
                }
            }
        }

        void updateSpeakersData() {
            if (mSpeakersFragment != null) {
                mSpeakersFragment.updateSpeakersData();
            }
        }

        /**
         * Only the Program and Live tabs accept answers, and only while visible; other positions
         * are ignored.
         */
        void setAnswerToQuestion(int answerId, int position) {

            switch (position) {
                case FRAG_PROGRAM:  if (mSessionsFragment !=null && mSessionsFragment.isVisible()) {
                    mSessionsFragment.setAnswerToQuestion(answerId);
                }
                    break;
                case FRAG_LIVE:  if (mLiveFragment !=null && mLiveFragment.isVisible()) {
                    mLiveFragment.setAnswerToQuestion(answerId);
                }
                    break;
            }

        }

    }

}
