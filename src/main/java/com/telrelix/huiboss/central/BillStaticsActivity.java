/*
 * Shows the bill statistics list: onCreate sets the layout and title, then binds a
 * BillStaticsAdapter, whose fixed row count alone decides how many rows appear.
 */
package com.telrelix.huiboss.central;

import android.os.Bundle;
import android.widget.ListView;

import com.telrelix.huiboss.MyListActivity;
import com.telrelix.huiboss.R;

public class BillStaticsActivity extends MyListActivity {


    BillStaticsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_statics);

        title("帐单统计");
        // listView is inherited and not declared here; findViewById can only find it after
        // setContentView has run.
        listView = (ListView) findViewById(R.id.listview);
        adapter = new BillStaticsAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void getData(int page) {

    }
}
