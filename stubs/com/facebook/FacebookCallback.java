// Stand-in for the Facebook SDK's login (its artifact does not resolve from the registry as it comes,
// and its login needs Facebook's service): the members the Facebook bridge calls.
package com.facebook;

public interface FacebookCallback<RESULT>
{
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
