package com.evdezo.barojob.azure;

/**
 * Sender id passed to InstanceID.getToken when requesting the registration token.
 */
public class NotificationSettings {

    // Sender id: the 'Project Number' issued by the Google Developer Console.
    public static String SenderId = "YOUR_GCM_SENDER_ID";
}
