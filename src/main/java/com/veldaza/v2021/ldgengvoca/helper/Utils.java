/*
 * Collects static helpers that share no state: a lowercase hex HMAC digest, a fixed color tint for
 * image views, and an explicit intent to AlarmBroadcastReceiver that carries an alarm's id, hour,
 * minute and number as int extras keyed by the NOTI_* constants.
 */
package com.veldaza.v2021.ldgengvoca.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.ImageView;

import com.veldaza.v2021.ldgengvoca.AlarmBroadcastReceiver;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 여러가지 Util 함수를 정의
 */
public class Utils {
    /**
     * Keys for the int extras set by getIntentAlarmExtra, so anything reading that intent must use
     * these same names.
     */
    public static final String NOTI_ID = "NOTI_ID";
    public static final String NOTI_HOUR = "NOTI_HOUR";
    public static final String NOTI_MINUTE = "NOTI_MINUTE";
    public static final String NOTI_NUM = "NOTI_NUM";

    /**
     * The key bytes are taken as UTF-8 and the message bytes as ASCII, and algo names both the key
     * spec and the Mac instance, so it must be a Mac algorithm name the platform provides.
     */
    public static String hmacDigest(String msg, String keyString, String algo) {
        String digest = null;
        try {
            SecretKeySpec key = new SecretKeySpec((keyString).getBytes("UTF-8"), algo);
            Mac mac = Mac.getInstance(algo);
            mac.init(key);

            byte[] bytes = mac.doFinal(msg.getBytes("ASCII"));

            StringBuilder hash = new StringBuilder();
            for (byte aByte : bytes) {
                // Masking with 0xFF turns the signed byte into 0..255, and a single hex digit is
                // padded, so byte -1 gives "ff" and byte 10 gives "0a", always two characters per
                // byte.
                String hex = Integer.toHexString(0xFF & aByte);
                if (hex.length() == 1)
                    hash.append('0');
                hash.append(hex);
            }
            digest = hash.toString();
        } catch (UnsupportedEncodingException | InvalidKeyException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return digest;
    }

    public static void imageViewFilter(ImageView imageView) {
        imageView.setColorFilter(Color.parseColor("#E39191"));
    }

    public static Intent getIntentAlarmExtra(Context context, int noti_ID, int h, int m, int num) {
        return new Intent(context, AlarmBroadcastReceiver.class)
                .putExtra(NOTI_ID, noti_ID)
                .putExtra(NOTI_HOUR, h)
                .putExtra(NOTI_MINUTE, m)
                .putExtra(NOTI_NUM, num);

    }

}
