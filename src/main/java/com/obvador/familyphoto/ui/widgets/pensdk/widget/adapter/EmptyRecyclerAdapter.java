/*
 * Gives a RecyclerView an adapter with no items: getItemCount returns zero, so RecyclerView has
 * nothing to bind. The holder factory and the empty bind only fill in the abstract adapter
 * methods.
 */
package com.obvador.familyphoto.ui.widgets.pensdk.widget.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new RecyclerView.ViewHolder(viewGroup) {
            @Override
            public String toString() {
                return "null";
            }
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
