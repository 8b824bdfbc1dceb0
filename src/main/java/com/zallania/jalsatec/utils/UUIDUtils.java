/*
 * Produces identifiers for this device. getDeviceUUID(Context) computes an id once through
 * getDeviceId and keeps it in the static device_uuid, where an empty string means not yet
 * computed. getDeviceId joins the Android ID, the build serial and a UUID built from build fields
 * with "|", hashes the result with SHA-1 and returns it as 40 uppercase hex characters. When both
 * the Android ID and the serial are empty, or hashing yields nothing, it returns a random UUID
 * kept in the "UUID" shared preferences instead. getUUID is separate and returns a fresh random
 * value on each call.
 */
package com.zallania.jalsatec.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.zallania.android.mobile_emergency.app.catchexception.CrashApplication;
import com.zallania.log.MyLog;

import java.security.MessageDigest;
import java.util.UUID;

public class UUIDUtils {
    public static String device_uuid = "";

    /**
     * The context argument is not used; the id is computed from CrashApplication.getInstance(),
     * and the cached and returned value is trimmed.
     */
    public static String getDeviceUUID(Context context) {
        Log.i("jdoe", "device_uuid=" + device_uuid);
        if (!device_uuid.equals(""))
            return device_uuid;
        String unique_id = getDeviceId(CrashApplication.getInstance());
        device_uuid = "" + unique_id.trim();
        return unique_id.trim();
    }

    /**
     * Random UUID with its hyphens removed, leaving 32 hex characters; each call gives a new
     * value.
     */
    public static String getUUID() {
        String s = UUID.randomUUID().toString();
        //去掉“-”符号
        return s.replace("-", "").trim();
    }

    public static String getDeviceId(Context context) {

        String sb = "";
        StringBuilder sbDeviceId = new StringBuilder();
        String androidID = getAndroidId(context);
        String serialID = getSERIAL();
        // The hash path below needs a non-empty Android ID or serial; this build-derived value on
        // its own does not qualify.
        String uuID = getDeviceUUID().replace("-", "");
        // Parts are joined as androidID|serialID|uuID with empty ones skipped, so a missing serial
        // gives androidID|uuID.
        if (androidID != null && androidID.length() > 0) {
            sbDeviceId.append(androidID);
            sbDeviceId.append("|");
        }
        if (serialID != null && serialID.length() > 0) {
            sbDeviceId.append(serialID);
            sbDeviceId.append("|");
        }
        if (uuID != null && uuID.length() > 0) {
            sbDeviceId.append(uuID);
        }


        if ((androidID == null || androidID.equals("")) && serialID.trim().equals("")) {
        } else if (sbDeviceId.length() > 0) {
            try {
                byte[] hash = getHashByString(sbDeviceId.toString());
                // A failed hash returns an empty array, which becomes an empty hex string and
                // sends control on to the stored random UUID.
                String sha1 = bytesToHex(hash);
                if (sha1 != null && sha1.length() > 0) {
                    sb = sha1;
                    MyLog.write("jdoe", "sbDeviceId=" + sbDeviceId + " androidid=" + androidID + " serial=" + serialID +
                            " sha1=" + sha1 + " uuid=" + uuID);
                    return sb;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String sharedPreName = "UUID";
        SharedPreferences settings = null;
        String randomUUID = "";
        try {
            // The random fallback is created once and persisted, so later calls reuse it; unlike
            // getUUID it keeps its hyphens, giving 36 characters.
            settings = context.getSharedPreferences(sharedPreName,
                    Context.MODE_PRIVATE);
            randomUUID = settings.getString("UUID", "");

            if (randomUUID.equals("")) {
                try {
                    randomUUID = UUID.randomUUID().toString();

                    SharedPreferences.Editor localEditor = settings.edit();

                    localEditor.putString("UUID", randomUUID);

                    // commit writes synchronously, so the value is stored before it is returned.
                    localEditor.commit();

                } catch (Exception localException1) {
                }

                MyLog.write("getDeviceUUID2", "randomUUID=" + randomUUID);
            }
        } catch (Exception localException) {

        }

        // If reading the preferences throws, randomUUID is still "" and that empty string is
        // returned.
        sb = randomUUID;

        MyLog.write("jdoe", "sbDeviceId=" + sbDeviceId + " androidid=" + androidID + " serial=" + serialID + " randomUUID=" + randomUUID + " uuid=" + uuID);
        return sb;
    }

    private static String getAndroidId(Context context) {
        String ANDROID_ID = "";
        try {
            // Settings.Secure.getString can return null; getDeviceId checks for that before using
            // the value.
            if (Build.VERSION.SDK_INT >= 3) {
                ANDROID_ID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ANDROID_ID;
    }

    private static String getSERIAL() {
        String SERIAL = "";
        try {
            SERIAL = android.os.Build.SERIAL;
            // The platform reports "unknown" when no serial is available, and treating it as empty
            // lets getDeviceId skip it; a null serial throws on equals and is also mapped to "".
            if (SERIAL.equals("unknown"))
                SERIAL = "";
        } catch (Exception e) {
            e.printStackTrace();
            SERIAL = "";
        }
        return SERIAL;
    }

    private static String getDeviceUUID() {
        String deviceUUID = "";
        try {
            String m_szDevIDShort = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.ID
                    + Build.MODEL + Build.PRODUCT;

            // Each int hashCode is widened to a long for one half of the UUID, so each half varies
            // in only 32 bits.
            UUID deviceUuid = new UUID(m_szDevIDShort.hashCode(), Build.SERIAL.hashCode());
            deviceUUID = deviceUuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceUUID;
    }

    private static byte[] getHashByString(String content) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.reset();
            digest.update(content.getBytes("UTF-8"));
            return digest.digest();
        } catch (Exception e) {
            return "".getBytes();
        }
    }

    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF gives the unsigned byte value, and single-digit values get a
            // leading zero: a byte of 10 becomes "0a", then "0A" after uppercasing, so every byte
            // yields exactly two characters.
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                sb.append("0");
            }
            sb.append(hex);
        }
        return sb.toString().toUpperCase();
    }
}
