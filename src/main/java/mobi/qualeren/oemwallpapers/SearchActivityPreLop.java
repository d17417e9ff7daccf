/*
 * A variant of the search screen built on the support-library SearchView. It keeps the parent's
 * onCreate, animation and fragment, and replaces only the view setup, which opens the field
 * expanded, focused and with the keyboard shown. The inherited onCreate calls this override, so
 * the subclass fields are assigned during super.onCreate. Back-button clicks go to the inherited
 * onClick, which on versions before Lollipop simply finishes.
 */
package mobi.qualeren.oemwallpapers;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

public class SearchActivityPreLop extends SearchActivity implements View.OnClickListener {
    /**
     * Hides the parent's field of the same name; only this one is set, by the overriding
     * setupSearchView.
     */
    public ImageButton mSearchBack;
    /**
     * A support-library view, separate from the parent's platform SearchView field.
     */
    private SearchView mSearchView;

    public static void start(Activity act) {
        Intent intent = new Intent(act, SearchActivityPreLop.class);
        act.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setupSearchView() {
        mSearchView = (SearchView) findViewById(R.id.search_view);
        mSearchView.setFocusable(true);
        mSearchView.requestFocus();
        // Showing the keyboard is posted to the view's queue, so it runs after onCreate returns
        // rather than while the view is still being set up.
        mSearchView.post(new Runnable() {

            @Override
            public void run() {
                showSoftInputUnchecked();
            }
        });
        // Not iconified means the field is expanded straight away instead of showing only the
        // search icon.
        mSearchView.setIconified(false);
        mSearchBack = (ImageButton) findViewById(R.id.search_back);
        mSearchBack.setOnClickListener(this);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        mSearchView.setQueryHint(getString(R.string.hint_search_activity));
        // Plain text input with the first letter of each word capitalised.
        mSearchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        mSearchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_FULLSCREEN
                | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                mSearchFragment.onQuery(newText);
                mSearchFragment.updateTag(newText);
                return true;
            }
        });
        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });
    }

    /**
     * Toggles the keyboard with SHOW_FORCED; because this is a toggle, it would hide a keyboard
     * that is already showing.
     */
    private void showSoftInputUnchecked() {
        ((InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
}
