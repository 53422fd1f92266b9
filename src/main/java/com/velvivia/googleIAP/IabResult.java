package com.velvivia.googleIAP;

/**
 * A type of the older in-app billing flow that Interface, GoogleIAP and GoogleBillingHelper still name.
 */
public class IabResult
{
}
