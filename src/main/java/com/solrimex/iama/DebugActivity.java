/*
 * Lists debug actions in a plain list screen: each entry pairs a label with a click handler, the
 * adapter shows the label as row text, and tapping a row runs that entry's handler with the tapped
 * row view.
 */
package com.solrimex.iama;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solrimex.iama.upcoming.UpcomingNotification;

public class DebugActivity extends ListActivity {

    /**
     * Row order must match array order, because onListItemClick looks up the entry by the tapped
     * position.
     */
    private DebugItem[] DEBUG_LIST = new DebugItem[] {
            new DebugItem("Upcoming notification", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UpcomingNotification.notify(DebugActivity.this, null, null, "A very important person's AMA is scheduled to begin!");
                }
            }),
            new DebugItem("Unsubscribed notification (should not pop up", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the first entry, this passes a non-null key, and its label and
                    // message both say no notification should appear.
                    UpcomingNotification.notify(DebugActivity.this, "this will never be a key", null, "You should not be able to see this notification!");
                }
            }),
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setListAdapter(new ArrayAdapter<DebugItem>(this, android.R.layout.simple_list_item_1, DEBUG_LIST));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        DebugItem item = DEBUG_LIST[position];
        item.listener.onClick(v);
    }

    private static class DebugItem {
        private String name;
        private View.OnClickListener listener;

        DebugItem(String name, View.OnClickListener listener) {
            this.name = name;
            this.listener = listener;
        }

        @Override
        public String toString() {
            // The ArrayAdapter calls this to get each row's displayed text.
            return name;
        }
    }
}
