// Stand-in for the ads consent SDK (not served here, and its consent service is not here): the
// members AdConsent calls.
// The consent service's answers are settings a run makes: where the request comes from (null is
// unknown, which is what it is without the service), and an error to fail the update with.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/** Keeps the user's choice in the app's preferences, as the SDK does. */
public class ConsentInformation
{
    public static Boolean requestInEea = null;
    public static String updateError = null;

    private final SharedPreferences store;

    private ConsentInformation(Context context)
    {
        store = context.getSharedPreferences("consent", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context)
    {
        return new ConsentInformation(context);
    }

    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener)
    {
        final String error = updateError;
        final ConsentStatus status = getConsentStatus();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null)
                listener.onFailedToUpdateConsentInfo(error);
            else
                listener.onConsentInfoUpdated(status);
        });
    }

    public boolean isRequestLocationInEeaOrUnknown()
    {
        return requestInEea == null || requestInEea;
    }

    ConsentStatus getConsentStatus()
    {
        return ConsentStatus.valueOf(store.getString("status", ConsentStatus.UNKNOWN.name()));
    }

    void setConsentStatus(ConsentStatus status)
    {
        store.edit().putString("status", status.name()).commit();
    }

    public void reset()
    {
        store.edit().clear().commit();
    }
}
