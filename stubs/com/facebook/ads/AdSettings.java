// Stand-in for Meta Audience Network's settings: it keeps the data processing options.
package com.facebook.ads;

public class AdSettings {

    private static String[] dataProcessingOptions;

    public static void setDataProcessingOptions(String[] options) {
        // Only stored here; Meta's SDK applies them.
        dataProcessingOptions = options;
    }
}
