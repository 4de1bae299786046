/*
 * Stand-in for the Umeng push SDK's registration, which can't be had here: the app names the
 * service that receives its pushed messages, and deliver hands a message to that service as the
 * push channel would.
 */
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

public class PushRegistration {
    private static Class<? extends UmengBaseIntentService> serviceClass;

    public static void setServiceClass(Context context, Class<? extends UmengBaseIntentService> service) {
        serviceClass = service;
    }

    /** Starts the registered service with the message's JSON as "body". */
    public static void deliver(Context context, String body) {
        context.startService(new Intent(context, serviceClass).putExtra("body", body));
    }
}
