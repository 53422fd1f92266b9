// Stand-in for the game's native engine (the C++ library behind these JNI entry points), which is
// not in this repository. Each call is recorded with its arguments, in order, in `calls`, where a
// run can read it, with the last picture's pixels in `pickerPixels`; the questions the engine
// answers are settings.
package com.velvivia.cLib;

import android.view.Surface;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VelviviaLib
{
    public static final List<String> calls = new CopyOnWriteArrayList<String>();

    public static boolean gameVisible = false;
    public static boolean externalScreenEnabled = false;
    public static boolean displayAttached = true;
    public static int[] pickerPixels;

    static void record(String name, Object... args)
    {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++)
        {
            if (i > 0)
                call.append(", ");
            call.append(args[i] instanceof int[] ? ((int[]) args[i]).length + " pixels" : args[i]);
        }
        calls.add(call.append(')').toString());
    }

    public static void InitialiseCppSystem() { record("InitialiseCppSystem"); }
    public static void SetNotification(String action, String data) { record("SetNotification", action, data); }
    public static void SetNotificationWhenGameIsActive(String action, String data) { record("SetNotificationWhenGameIsActive", action, data); }
    public static void OnPutToSleep() { record("OnPutToSleep"); }
    public static void ResetFrameDelay() { record("ResetFrameDelay"); }
    public static void OnWakeUp() { record("OnWakeUp"); }
    public static boolean IsGameVisible() { return gameVisible; }
    public static boolean IsExternalScreenEnabled() { return externalScreenEnabled; }

    public static boolean DisplayAdded(int displayId, Surface surface)
    {
        record("DisplayAdded", displayId, surface != null);
        return displayAttached;
    }

    public static void DisplayRemoved(int displayId) { record("DisplayRemoved", displayId); }
    public static void FilePicked(String uri) { record("FilePicked", uri); }
    public static void CancelFilePicker() { record("CancelFilePicker"); }
    public static void CancelPicker() { record("CancelPicker"); }
    public static void LoadFromPicker(int width, int height, boolean hasAlpha, int[] pixels) { pickerPixels = pixels; record("LoadFromPicker", width, height, hasAlpha, pixels); }
    public static void KeyboardExecuteOnStartEditingCallback() { record("KeyboardExecuteOnStartEditingCallback"); }
    public static void KeyboardExecuteOnEndEditingCallback() { record("KeyboardExecuteOnEndEditingCallback"); }
    public static void KeyboardMultipleExecuteOnStartEditingCallback() { record("KeyboardMultipleExecuteOnStartEditingCallback"); }
    public static void KeyboardMultipleExecuteOnEndEditingCallback() { record("KeyboardMultipleExecuteOnEndEditingCallback"); }
    public static void OnGoogleSignInOnConnection(int state, String id, String name) { record("OnGoogleSignInOnConnection", state, id, name); }
    public static void ResetIAPMessages() { record("ResetIAPMessages"); }
    public static void initStore(boolean active) { record("initStore", active); }
    public static void updateSku(String id, String title, String description, String price, int micros, boolean isSubscription) { record("updateSku", id, title, description, price, micros, isSubscription); }
    public static void populateStore(String id, String title, String description, String price) { record("populateStore", id, title, description, price); }
    public static void VerifyCompleted() { record("VerifyCompleted"); }
    public static void purchaseFail(String sku, int code) { record("purchaseFail", sku, code); }
    public static void billingPurchaseSuccess(String sku, String token, String packageName, int flag) { record("billingPurchaseSuccess", sku, token, packageName, flag); }
    public static void purchaseNewFlowSuccess(String sku, String token, String packageName, int flag) { record("purchaseNewFlowSuccess", sku, token, packageName, flag); }
    public static void billingVerifyReceipt(String sku, String token, String packageName, int flag) { record("billingVerifyReceipt", sku, token, packageName, flag); }
    public static void verifyNewFlow(String sku, String receipt, String signature, int flag) { record("verifyNewFlow", sku, receipt, signature, flag); }
    public static void billingNothingToRestore() { record("billingNothingToRestore"); }
    public static void billingSetSubscriptionPurchaseCount(int count) { record("billingSetSubscriptionPurchaseCount", count); }
    public static void allPurchaseReceiptsProcessed() { record("allPurchaseReceiptsProcessed"); }
    public static void fbDidLogin() { record("fbDidLogin"); }
    public static void fbDidNotLogin() { record("fbDidNotLogin"); }
    public static void fbDidLogout() { record("fbDidLogout"); }
    public static void fbSetLoginState(int state) { record("fbSetLoginState", state); }
    public static void fbSetUserInfo(String name, String id) { record("fbSetUserInfo", name, id); }
    public static void AdConsentAdCallback() { record("AdConsentAdCallback"); }
}
