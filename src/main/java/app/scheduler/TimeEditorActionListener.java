/*
 * Normalizes a time typed into a text field when an editor action fires. Four digits are turned
 * into "HH:mm" and written back, any other non-blank text clears the field and shows an error
 * toast, and blank input is left as it is. On an Enter key-down event the soft keyboard is hidden
 * and the action counts as handled.
 */
package app.scheduler;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.syvolio.oxygenapp.control.ControlApp;
import com.syvolio.oxygenapp.control.R;

import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;

import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;

public final class TimeEditorActionListener implements TextView.OnEditorActionListener {
    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        try {
            Intrinsics.checkNotNull(v);
            String input = v.getText().toString();

            if (!StringsKt.isBlank(input)) {
                // IntRange bounds are inclusive, e.g. "0730" becomes "07" + ":" + "30" = "07:30".
                if (input.length() == 4
                        && TextUtils.isDigitsOnly(input)) {
                    input = StringsKt.slice(input,
                            new IntRange(0, 1)) +
                            ":" +
                            StringsKt.slice(input,
                                    new IntRange(2, 3));
                }
                // With the length fixed at 5, find() must match the whole string. Only the shape
                // is checked; hours and minutes are not range-checked.
                if ((input.length() == 5) && Pattern.compile("\\d{2}:\\d{2}")
                        .matcher(input)
                        .find()) {
                    v.setText(input);
                } else {
                    // The thrown error lands in the catch below, so invalid text and unexpected
                    // failures take the same path.
                    throw new Exception(v.getContext().getString(R.string.scheduler_standby_txt_time_error));
                }
            }
        } catch (Exception e) {
            Intrinsics.checkNotNull(v);
            v.setText("");
            // The toast shows the exception message after the prefix "ERROR: ".
            Toast.makeText(v.getContext(), "ERROR: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        // Hide the virtual keyboard when the user presses enter
        if ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN) &&
                (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // The input method manager is taken from the application instance, not from the view's
            // context.
            InputMethodManager inputMethodManager = ContextCompat.getSystemService(ControlApp.instance, InputMethodManager.class);
            Intrinsics.checkNotNull(inputMethodManager);
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            return true;
        }
        // Returning false for any other event lets the default editor action run.
        return false;
    }
}
