package com.pridevio.utils;

import android.content.Context;
import android.content.res.Resources;
import android.view.animation.TranslateAnimation;
import android.view.animation.CycleInterpolator;
import android.widget.EditText;

import java.util.regex.Pattern;

public class DisplayUtils {
    private static final Pattern PHONE_NUMBER = Pattern.compile("1[3-9]\\d{9}");

    /**
     * Tells that a field must be filled: shakes it and shows its hint as the error.
     */
    public static void showEmptyInputHint(Context context, EditText editText) {
        TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
        shake.setInterpolator(new CycleInterpolator(4));
        shake.setDuration(500);
        editText.startAnimation(shake);
        editText.setError(editText.getHint());
        editText.requestFocus();
    }

    /**
     * A mainland mobile number: 11 digits starting with 13 to 19.
     */
    public static boolean isPhoneNumber(String phone) {
        return phone != null && PHONE_NUMBER.matcher(phone).matches();
    }

    public static int dip2px(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
