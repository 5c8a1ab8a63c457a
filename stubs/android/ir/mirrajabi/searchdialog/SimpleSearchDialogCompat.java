// Small stand-in for the outside library ir.mirrajabi:searchable-dialog, written for this app.
package ir.mirrajabi.searchdialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat;
import ir.mirrajabi.searchdialog.core.SearchResultListener;
import ir.mirrajabi.searchdialog.core.Searchable;

import java.util.ArrayList;
import java.util.Locale;

public class SimpleSearchDialogCompat<T extends Searchable> extends BaseSearchDialogCompat<T> {

    private final ArrayList<T> items;
    private final ArrayList<T> shownItems = new ArrayList<T>();
    private final SearchResultListener<T> searchResultListener;
    private final ArrayAdapter<String> adapter;

    /**
     * The filter argument is ignored, unlike the library, which uses a given Filter to match
     * items; here matching is always a case-insensitive substring test on titles.
     */
    public SimpleSearchDialogCompat(Context context, String title, String searchHint, Filter filter,
                                    ArrayList<T> items, SearchResultListener<T> searchResultListener) {
        super(context);
        this.items = items != null ? items : new ArrayList<T>();
        this.searchResultListener = searchResultListener;

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setPadding(0, 0, 0, padding);
        root.addView(titleView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        EditText searchBox = new EditText(context);
        searchBox.setId(View.generateViewId());
        searchBox.setHint(searchHint);
        searchBox.setSingleLine(true);
        root.addView(searchBox, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        ListView listView = new ListView(context);
        listView.setId(View.generateViewId());
        root.addView(listView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        showMatching("");

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Matching runs synchronously on each edit; the library hands the text to an
                // android Filter, which filters on a worker thread.
                showMatching(s.toString());
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (SimpleSearchDialogCompat.this.searchResultListener != null
                        && position >= 0 && position < shownItems.size()) {
                    SimpleSearchDialogCompat.this.searchResultListener.onSelected(
                            SimpleSearchDialogCompat.this, shownItems.get(position), position);
                }
            }
        });

        setContentView(root);
    }

    private void showMatching(String text) {
        String query = text.toLowerCase(Locale.ROOT);
        shownItems.clear();
        ArrayList<String> titles = new ArrayList<String>();
        for (T item : items) {
            String itemTitle = item.getTitle() != null ? item.getTitle() : "";
            if (itemTitle.toLowerCase(Locale.ROOT).contains(query)) {
                shownItems.add(item);
                titles.add(itemTitle);
            }
        }
        adapter.setNotifyOnChange(false);
        adapter.clear();
        adapter.addAll(titles);
        adapter.notifyDataSetChanged();
    }
}
