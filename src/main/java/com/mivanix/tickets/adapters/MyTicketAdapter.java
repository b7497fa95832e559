/*
 * Shows the user's ads with TicketAdapter's binding, then replaces each row's tap so it opens
 * Act_OrderAds with the ad as JSON.
 */
package com.mivanix.tickets.adapters;

import android.content.Context;
import android.content.Intent;

import com.mivanix.tickets.Act.Act_OrderAds;
import com.mivanix.tickets.adapter.TicketAdapter;
import com.mivanix.tickets.models.Ticket;

import java.util.List;

/** The user's own ads; a tap opens the ad's upgrade screen. */
public class MyTicketAdapter extends TicketAdapter {
    public MyTicketAdapter(Context context, int layoutRes, List<Ticket> tickets) {
        super(context, layoutRes, tickets);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        String json = tickets.get(position).toJson();
        // Set after super's bind, so it overrides the listener that would open Act_ShowTickets.
        holder.itemView.setOnClickListener(v -> context.startActivity(
                new Intent(context, Act_OrderAds.class).putExtra(Act_OrderAds.EXTRA_JSON_TICKETS, json)));
    }
}
