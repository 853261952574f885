/*
 * Supplies category rows to a spinner-style list, each reading the category name followed by its
 * frame count in parentheses. getView and getDropDownView inflate a new row on every call and
 * ignore convertView. Only dropdown rows colour the entry at selectedPosition differently from the
 * rest. The observer methods keep no observers, so BaseAdapter data-change notifications reach no
 * attached view.
 */
package com.obvador.familyphoto.ui.screen.framepicker.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.obvador.familyphoto.R;
import com.obvador.familyphoto.data.model.Category;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {

    private List<Category> categories;
    private LayoutInflater inflater;
    /**
     * Public so callers can set it directly; the new value only shows in dropdown rows inflated
     * afterwards.
     */
    public int selectedPosition = 0;
    private Context context;

    public CategoryAdapter(Context context, List<Category> categories){
        this.categories = categories;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_recycler_category, null);
        AppCompatTextView txt_title = view.findViewById(R.id.tv_title);
        // The selected row takes the header colour and every other row takes white.
        if (selectedPosition == position){
            txt_title.setTextColor(ContextCompat.getColor(context, R.color.bg_style_header));
        }else {
            txt_title.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
        // A category named Family with 12 frames reads "Family(12)".
        txt_title.setText(categories.get(position).getCategoryName() + "(" +categories.get(position).getNumberFrames() + ")");
        return view;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        // No item objects or ids are exposed, so callers must index their own category list by
        // position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_recycler_category, null);
        AppCompatTextView txt_title = view.findViewById(R.id.tv_title);
        txt_title.setText(categories.get(position).getCategoryName() + "(" +categories.get(position).getNumberFrames() + ")");
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        // Reports non-empty even when the category list has no entries.
        return false;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }
}
