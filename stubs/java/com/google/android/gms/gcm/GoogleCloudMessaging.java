// Stand-in for Google Play services' GCM class; only the Instance ID scope name is used.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
