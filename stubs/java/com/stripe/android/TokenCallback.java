// Stand-in for Stripe's Android SDK TokenCallback: told the token made for a card, or why none was made.
package com.stripe.android;

import com.stripe.android.model.Token;

public interface TokenCallback {
    void onSuccess(Token token);
    void onError(Exception error);
}
