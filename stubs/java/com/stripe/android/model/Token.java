// Stand-in for Stripe's Android SDK Token: the id that stands for a card in backend calls.
package com.stripe.android.model;

public class Token {
    private final String id;

    public Token(String id) { this.id = id; }

    public String getId() { return id; }

    @Override
    public String toString() { return id; }
}
