/*
 * Binds a list of HistoryEventObject records to list rows, one row per item. Each row shows a
 * 1-based serial number, a colored type label, the gift name and the creation date. The type field
 * packs a color and a label into one string, which getView splits apart.
 */
package com.bradetor.sdk.bl.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bradetor.sdk.R;
import com.bradetor.sdk.bl.objects.HistoryEventObject;

import java.util.ArrayList;

public class ListHistoryEventAdapter extends ArrayAdapter<HistoryEventObject> {
    // View lookup cache
    static class ViewHolderItem {
        TextView txtStt;
        TextView txtType;
        TextView txtName;
        TextView txtTime;
    }

    public ListHistoryEventAdapter(Context context, ArrayList<HistoryEventObject> historyEvents) {
        super(context, 0, historyEvents);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A fresh holder is made on each call and never stored as a tag, so the four findViewById
        // lookups run on every bind, reused views included.
        ViewHolderItem viewHolder = new ViewHolderItem();
        // Get the data item for this position
        HistoryEventObject historyEvent = getItem(position);

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_historyevent, parent, false);
        }

        // Lookup view for data population
        viewHolder.txtStt = (TextView) convertView.findViewById(R.id.txtStt);
        viewHolder.txtType = (TextView) convertView.findViewById(R.id.txtType);
        viewHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);
        viewHolder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);

        viewHolder.txtStt.setText(String.valueOf(position + 1));
        // Type is stored as "color||label"
        String[] typeParts = historyEvent.EventHistoryType.split("[||]");
        viewHolder.txtType.setText(typeParts[2]);
        // Color.parseColor throws IllegalArgumentException when part 0 is not a color string it
        // accepts, such as "#RRGGBB".
        int typeColor = Color.parseColor(typeParts[0]);
        setColorType(viewHolder.txtType, typeColor);
        viewHolder.txtName.setText(historyEvent.GiftName);
        viewHolder.txtTime.setText(historyEvent.DateCreated);


        // Return the completed view to render on screen
        return convertView;
    }

    private void setColorType(TextView txtType, int color){
        txtType.setTextColor(color);
    }
}
