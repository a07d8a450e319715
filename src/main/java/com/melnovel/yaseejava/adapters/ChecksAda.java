/*
 * Feeds a list of Check objects to an AdapterView, showing each one's name in a row inflated from
 * R.layout.check_item. The constructor stores the given list itself, so row count and contents are
 * read from it at each call.
 */
package com.melnovel.yaseejava.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnovel.melnovel.core.models.Check;
import com.melnovel.yaseejava.R;

import java.util.List;

public class ChecksAda extends BaseAdapter {
    private Context mContext;
    private List<Check> checks;

    public ChecksAda(Context mContext, List<Check> checks) {
        this.mContext = mContext;
        this.checks = checks;
    }


    @Override
    public int getCount() {
        // Row count follows the list's current size, so an empty list shows no rows.
        return checks.size();
    }

    @Override
    public Object getItem(int position) {
        return checks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Check check = checks.get(position);
        // A recycled row is reused as it is, and only a fresh one is inflated; in both cases the
        // name text is set again below, so a reused row never keeps the previous item's name.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.check_item, null);
        }
        TextView checkName = convertView.findViewById(R.id.check_name);
        checkName.setText(check.name);
        return convertView;
    }
}
