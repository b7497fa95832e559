/*
 * Fills each row of an ad list from a Ticket: the title, the formatted price and the raw date as
 * text, plus the first image URL loaded by Picasso. A tap starts Act_ShowTickets with the ad as
 * JSON and its date formatted for the device. The font is read from AppPrefs once per adapter and
 * set on the text views as each holder is made.
 */
package com.mivanix.tickets.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.tickets.Act.Act_ShowTickets;
import com.mivanix.tickets.R;
import com.mivanix.tickets.api.DateUtil;
import com.mivanix.tickets.models.Ticket;
import com.mivanix.tickets.prefs.AppPrefs;
import com.squareup.picasso.Picasso;

import java.util.List;

/** Binds ad cells: title, price, date and the first picture; a tap opens the ad. */
public class TicketAdapter extends RecyclerView.Adapter<TicketAdapter.ViewHolder> {
    protected final Context context;
    /**
     * Protected so that subclasses such as MyTicketAdapter can read the ad at a position.
     */
    protected final List<Ticket> tickets;
    private final int layoutRes;
    private final Typeface font;

    public TicketAdapter(Context context, int layoutRes, List<Ticket> tickets) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.tickets = tickets;
        font = AppPrefs.getFont(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(layoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Ticket ticket = tickets.get(position);
        holder.title.setText(ticket.getTitle());
        holder.price.setText(Ticket.formatPrice(ticket.getPrice()));
        holder.date.setText(ticket.getDate());
        // Cancelling first keeps a load started for the ad this recycled holder showed earlier
        // from landing over the new one.
        Picasso.with(context).cancelRequest(holder.image);
        if (ticket.getImages().isEmpty()) {
            // With no images the view is cleared, so a recycled row does not keep an earlier ad's
            // picture.
            holder.image.setImageDrawable(null);
        } else {
            Picasso.with(context).load(ticket.getImages().get(0)).into(holder.image);
        }
        // The listener is replaced on every bind, so it refers to the ticket last bound to this
        // holder.
        holder.itemView.setOnClickListener(v -> context.startActivity(new Intent(context, Act_ShowTickets.class)
                .putExtra("ext_json_tickets", ticket.toJson()).putExtra("ext_dateads", DateUtil.formatDate(ticket.getDate(), context))));
    }

    @Override
    public int getItemCount() {
        return tickets.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title, price, date;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.cell_ticket_img);
            title = view.findViewById(R.id.cell_ticket_txt_title);
            price = view.findViewById(R.id.cell_ticket_txt_price);
            date = view.findViewById(R.id.cell_ticket_txt_date);
            title.setTypeface(font);
            price.setTypeface(font);
            date.setTypeface(font);
        }
    }
}
