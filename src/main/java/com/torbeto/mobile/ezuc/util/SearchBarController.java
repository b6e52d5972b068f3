package com.torbeto.mobile.ezuc.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.torbeto.mobile.ezuc.R;
import com.torbeto.mobile.view.ExEditText;

/**
 * Drives the shared search bar (include_search_bar): every change of the text goes to the
 * listener's searchAction, the clear button empties the text and then calls deleteSearchAction,
 * and the mic button calls speakSearchAction.
 */
public class SearchBarController implements TextWatcher {

    public interface ISearchAction {
        void searchAction(String text);

        void deleteSearchAction();

        void speakSearchAction();
    }

    private final View mSearchBar;
    private final ExEditText mInputSearch;
    private final View mDeleteSearch;
    private ISearchAction mListener;

    public SearchBarController(View searchBar) {
        mSearchBar = searchBar;
        mInputSearch = searchBar.findViewById(R.id.inputSearch);
        mDeleteSearch = searchBar.findViewById(R.id.deleteSearch);
        mInputSearch.addTextChangedListener(this);
        mDeleteSearch.setOnClickListener(v -> {
            mInputSearch.setText("");
            if (mListener != null) {
                mListener.deleteSearchAction();
            }
        });
        searchBar.findViewById(R.id.speakSearch).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.speakSearchAction();
            }
        });
    }

    public void showSearch(boolean show) {
        mSearchBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setSearchListener(ISearchAction listener) {
        mListener = listener;
    }

    public ExEditText getInputSearch() {
        return mInputSearch;
    }

    /**
     * Hides the bar and drops the listener before the text is cleared, so the screen being left
     * gets no more calls.
     */
    public void reset() {
        mListener = null;
        mInputSearch.setText("");
        showSearch(false);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        mDeleteSearch.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
        if (mListener != null) {
            mListener.searchAction(s.toString());
        }
    }
}
