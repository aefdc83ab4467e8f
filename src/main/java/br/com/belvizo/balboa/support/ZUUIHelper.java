/*
 * Shows a long toast through the application context, so callers need no activity at hand.
 */
package br.com.belvizo.balboa.support;

import android.widget.Toast;

import br.com.belvizo.balboa.ZUApplication;

public class ZUUIHelper {

    public static void showToast(String text) {
        Toast.makeText(ZUApplication.getContext(), text, Toast.LENGTH_LONG).show();
    }
}
