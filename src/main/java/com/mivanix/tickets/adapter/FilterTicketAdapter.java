package com.mivanix.tickets.adapter;

import android.content.Context;

import com.mivanix.tickets.models.Ticket;

import java.util.List;

/** The ad list of a filter or search; refresh() after the list changes in place. */
public class FilterTicketAdapter extends TicketAdapter {
    public FilterTicketAdapter(Context context, int layoutRes, List<Ticket> tickets) {
        super(context, layoutRes, tickets);
    }

    public void refresh() {
        notifyDataSetChanged();
    }
}
