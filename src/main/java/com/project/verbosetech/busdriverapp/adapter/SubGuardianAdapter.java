/*
 * Renders a student's extra guardians inside the expandable list on a student card, one row each
 * with name, relation and phone number. getView inflates a row only when no recycled view is
 * offered. It caches the row's text views in a ViewHolder stored as the view's tag, so reused rows
 * skip the lookups.
 */
package com.project.verbosetech.busdriverapp.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.project.verbosetech.busdriverapp.R;
import com.project.verbosetech.busdriverapp.model.Guardian;

import java.util.ArrayList;
import java.util.Arrays;

class SubGuardianAdapter extends ArrayAdapter<Guardian> {

    private static class ViewHolder {
        TextView father_contact, father_name, relation;
        View phone1;
    }

    private ArrayList<Guardian> dataList;
    private Context context;
    private int lastPosition = -1;

    /**
     * The array is handed to ArrayAdapter, which backs getItem, so positions follow the order
     * StudentAdapter built.
     */
    SubGuardianAdapter(Context context, Guardian[] data) {
        super(context, R.layout.item_sub_guardian, data);
        this.context = context;
        dataList = new ArrayList<>(Arrays.asList(data));
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        Guardian guardian = getItem(position);
        ViewHolder viewHolder;
        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // views are looked up once.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_sub_guardian, parent, false);
            viewHolder.father_contact = convertView.findViewById(R.id.father_contact_no);
            viewHolder.father_name = convertView.findViewById(R.id.father_name);
            viewHolder.relation = convertView.findViewById(R.id.relation);
            viewHolder.phone1 = convertView.findViewById(R.id.phone1);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.father_contact.setText(guardian.getMobile_number());
        viewHolder.father_name.setText(guardian.getName());
        viewHolder.relation.setText(guardian.getRelation());
        return convertView;
    }
}
