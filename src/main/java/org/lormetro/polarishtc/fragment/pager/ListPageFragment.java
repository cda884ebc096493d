package org.lormetro.polarishtc.fragment.pager;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.lormetro.polarishtc.R;
import org.lormetro.polarishtc.fragment.SessionDetailsFragment;

/**
 * A pager page that shows one list fragment, built from the page's arguments.
 */
abstract class ListPageFragment extends Fragment {

    private static final String TAG_LIST = "page_list";
    private static final String TAG_DETAILS = "page_details";

    abstract Fragment newList(Bundle arguments);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_page, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getList() == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.frame_page, newList(getArguments()), TAG_LIST)
                    .commit();
        }
    }

    /**
     * Shows details over the page's list; Back (EventsActivity.onBackPressed) returns to it.
     */
    void showDetails(Fragment details) {
        getChildFragmentManager().beginTransaction()
                .add(R.id.frame_page, details, TAG_DETAILS)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Hands a poll answer to the session shown over the list, if one is.
     */
    void setAnswerToSession(int answerId) {
        Fragment details = isAdded() ? getChildFragmentManager().findFragmentByTag(TAG_DETAILS) : null;
        if (details instanceof SessionDetailsFragment) {
            ((SessionDetailsFragment) details).setAnswerToQuestion(answerId);
        }
    }

    /**
     * The page's list, or null while the page is not attached.
     */
    @SuppressWarnings("unchecked")
    <T extends Fragment> T getList() {
        return isAdded() ? (T) getChildFragmentManager().findFragmentByTag(TAG_LIST) : null;
    }
}
