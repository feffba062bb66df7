/*
 * generateTimestamp returns the same fixed string for every signature made by one instance.
 */
package com.mediatek.weather;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

// OAuth consumer that signs with a fixed, caller-supplied timestamp.
public class TimeStampHttpOAuthConsumer extends CommonsHttpOAuthConsumer {
    String mTimeStamp;

    public TimeStampHttpOAuthConsumer(String consumerKey, String consumerSecret,
            long timeStamp) {
        super(consumerKey, consumerSecret);
        // The value is stored as decimal text; for example, 42 becomes "42".
        mTimeStamp = Long.toString(timeStamp);
    }

    @Override
    protected String generateTimestamp() {
        return mTimeStamp;
    }
}
