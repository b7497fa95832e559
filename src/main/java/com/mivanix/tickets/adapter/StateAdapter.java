/*
 * Lists states as rows of the given layout by reusing CategoryAdapter's ViewHolder; each row gets
 * the state's name.
 */
package com.mivanix.tickets.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.tickets.states.State;

import java.util.List;

/** State rows: the name only, in the category cell. */
public class StateAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {
    private final int layoutRes;
    private final List<State> states;

    public StateAdapter(Context context, int layoutRes, List<State> states) {
        this.layoutRes = layoutRes;
        this.states = states;
    }

    @Override
    public CategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return CategoryAdapter.ViewHolder.create(parent, layoutRes);
    }

    @Override
    public void onBindViewHolder(CategoryAdapter.ViewHolder holder, int position) {
        // Passing false sets the arrow GONE for every state row, whatever the layout shows.
        holder.bind(states.get(position).getName(), false);
    }

    @Override
    public int getItemCount() {
        return states.size();
    }
}
