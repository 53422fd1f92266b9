package com.velvivia.admob;

/**
 * The ads consent flags that AdConsent sets: whether the user is in the EEA (or the location is
 * unknown), and whether ads may be personalised.
 */
public class AdMob
{
    public static boolean bEuropean = false;
    public static boolean bPersonelised = true;
}
