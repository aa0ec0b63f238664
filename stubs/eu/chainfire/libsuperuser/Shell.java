/*
 * Stand-in for the root shell of libsuperuser (eu.chainfire.libsuperuser.Shell), which no registry
 * serves. It stands for the root shell of a rooted kiosk device: root counts as granted only while
 * the system property "libsuperuser.root" is "true" (default: not granted, as on a device without
 * root). Nothing is executed on this machine: each command that would go to su is logged under the
 * tag "Shell.SU", and the command output is an empty list.
 */
package eu.chainfire.libsuperuser;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class Shell {
    private Shell() {
    }

    public static final class SU {
        private SU() {
        }

        /** Whether su is available and root is granted. */
        public static boolean available() {
            return Boolean.getBoolean("libsuperuser.root");
        }

        /** Runs one command as root; null when su can't be had. */
        public static List<String> run(String command) {
            return run(new String[]{command});
        }

        /** Runs the commands as root, in order; null when su can't be had. */
        public static List<String> run(String[] commands) {
            if (!available()) {
                return null;
            }
            for (String command : commands) {
                Log.i("Shell.SU", command);
            }
            // Only logs the commands and returns no output; real libsuperuser runs them through
            // su.
            return new ArrayList<>();
        }
    }
}
