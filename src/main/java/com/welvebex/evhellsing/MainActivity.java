/*
 * Start screen listing the two gallery titles; a tap at position n starts the activity at
 * GALLERIES[n].
 */
package com.welvebex.evhellsing;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The app's start screen: it lists the galleries by title, and a tap opens one.
 */
public class MainActivity extends ListActivity {
    /**
     * Same order as the titles in onCreate's adapter. The list position indexes this array, so
     * adding a gallery means extending both.
     */
    private static final Class<?>[] GALLERIES = {Gallery153102.class, Gallery162320.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new String[] {
                getString(R.string.Gallery153102_activity_title), getString(R.string.Gallery162320_activity_title)}));
    }

    @Override
    protected void onListItemClick(ListView list, View item, int position, long id) {
        Navigator.start(this, new Intent(this, GALLERIES[position]));
    }
}
