// Stand-in for the closed ad SDK's native ad: the texts a card shows.
package com.fun.ad.sdk;

public class FunNativeAd2 {
    private final String title;
    private final String description;

    public FunNativeAd2(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getTitle() { return title; }

    public String getDescription() { return description; }
}
