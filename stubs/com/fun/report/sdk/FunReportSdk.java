package com.fun.report.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the closed reporting SDK (events with an amount and currency). It keeps every
 * report, in order, in {@link #events} so a test can read what the app reported.
 */
public final class FunReportSdk {
    public enum PaymentCurrency { CNY }

    public static final class Event {
        public final String name;
        public final double value;
        public final PaymentCurrency currency;
        public final Map<String, Object> extra;

        Event(String name, double value, PaymentCurrency currency, Map<String, Object> extra) {
            this.name = name;
            this.value = value;
            this.currency = currency;
            this.extra = extra;
        }
    }

    private static final FunReportSdk INSTANCE = new FunReportSdk();

    public final List<Event> events = Collections.synchronizedList(new ArrayList<>());

    public static FunReportSdk b() {
        return INSTANCE;
    }

    /** Reports event {@code name} worth {@code value} in {@code currency}. */
    public void k(String name, double value, PaymentCurrency currency, Map<String, Object> extra) {
        events.add(new Event(name, value, currency, extra));
    }
}
