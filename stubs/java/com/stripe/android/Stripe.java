// Stand-in for Stripe's Android SDK Stripe (a billing service): makes a token "tok_<brand>_<last4>_<random>" for a valid card, an error otherwise.
package com.stripe.android;

import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.security.SecureRandom;

public class Stripe {

    private static final String TOKEN_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The stand-in needs no account: the publishable key is not checked. */
    public Stripe(String publishableKey) {
    }

    /** Answers later on the main thread, as the SDK's network call did. */
    public void createToken(final Card card, final TokenCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String error = !card.validateNumber() ? "Le numéro de carte est invalide."
                    : !card.validateExpiryDate() ? "La date d'expiration de la carte est invalide."
                    : !card.validateCVC() ? "Le code de sécurité de la carte est invalide." : null;
            if (error != null) {
                callback.onError(new Exception(error));
                return;
            }
            // The id is made on the device, so Stripe's servers never issued this token.
            StringBuilder id = new StringBuilder("tok_").append(card.getBrand()).append('_').append(card.getLast4()).append('_');
            for (int i = 0; i < 6; i++) id.append(TOKEN_CHARS.charAt(RANDOM.nextInt(TOKEN_CHARS.length())));
            callback.onSuccess(new Token(id.toString()));
        });
    }
}
