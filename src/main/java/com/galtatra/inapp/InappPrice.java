package com.galtatra.inapp;

/**
 * A price the store gave for a product, as the store formats it for the user (currency included).
 */
public class InappPrice {

    private final String formattedPrice;

    public InappPrice(String formattedPrice) {
        this.formattedPrice = formattedPrice;
    }

    /**
     * The formatted price with the store's no-break spaces (the store writes e.g. "4,99 €" with
     * U+00A0 or U+202F between amount and currency) turned into plain spaces and trimmed, ready for
     * the upgrade page's URL parameter, which the caller URL-encodes.
     */
    public String normalizePrice() {
        return formattedPrice
                .replace('\u00A0', ' ')
                .replace('\u202F', ' ')
                .replace('\u2007', ' ')
                .trim();
    }
}
