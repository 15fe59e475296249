/*
 * Stand-in for Google's AdWords conversion tracking AdWordsConversionReporter. It sends nothing:
 * it keeps each conversion reported, for a test to read through getReports().
 */
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class AdWordsConversionReporter {

    /** One reported conversion, as it was given. */
    public static final class Report {
        public final String conversionId;
        public final String label;
        public final String value;
        public final boolean repeatable;

        Report(String conversionId, String label, String value, boolean repeatable) {
            this.conversionId = conversionId;
            this.label = label;
            this.value = value;
            this.repeatable = repeatable;
        }
    }

    private static final List<Report> reports = new ArrayList<>();

    private AdWordsConversionReporter() {
    }

    /** The conversions reported so far, oldest first; a test may clear it. */
    public static List<Report> getReports() {
        return reports;
    }

    public static void reportWithConversionId(Context context, String conversionId, String label, String value,
            boolean repeatable) {
        // The context is not used here, while the library uses it to send the conversion ping with
        // these values.
        reports.add(new Report(conversionId, label, value, repeatable));
    }
}
