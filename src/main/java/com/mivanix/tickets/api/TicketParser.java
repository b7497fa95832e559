/*
 * Turns server JSON into Ticket models: a single object through Ticket's JSONObject constructor, a
 * list through Ticket.fromJsonList; parse throws JSONException for text that is not a JSON object.
 */
package com.mivanix.tickets.api;

import com.mivanix.tickets.models.Ticket;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Reads the server's ads.
 */
public class TicketParser {
    public static Ticket parse(String json) throws JSONException {
        return new Ticket(new JSONObject(json));
    }

    public static List<Ticket> parseTickets(String json) throws JSONException {
        return Ticket.fromJsonList(json);
    }
}
