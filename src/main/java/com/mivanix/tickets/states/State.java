package com.mivanix.tickets.states;

/**
 * A row of the state table.
 */
public class State {
    int id;
    String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
