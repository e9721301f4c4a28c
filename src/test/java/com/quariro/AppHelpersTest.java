/*
 * Robolectric tests of the app helpers: a progress-dialog task, the crash handler, constant
 * listing by prefix and annotation injection. Each test drives an Activity built by Robolectric.
 * It checks visible effects such as dialogs, toasts, logs and finishing state rather than
 * internals.
 */
package com.quariro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.TextView;

import com.quariro.exception.CustomCrashHandler;
import com.quariro.util.ExitAppUtil;
import com.quariro.util.ProgressDialogAsyncTask;
import com.quariro.util.TransConstUtil;
import com.quariro.view.annotation.ContentView;
import com.quariro.view.annotation.PreferenceInject;

import java.security.Permission;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppHelpersTest {

    @ContentView(android.R.layout.simple_list_item_1)
    public static class AnnotatedActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // @ContentView on the class is expected to set the layout here, so text1 from
            // simple_list_item_1 exists after setup.
            ViewUtil.inject(this);
        }
    }

    @SuppressWarnings("deprecation")
    public static class SettingsActivity extends PreferenceActivity {
        @PreferenceInject("sound")
        Preference sound;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
            CheckBoxPreference preference = new CheckBoxPreference(this);
            preference.setKey("sound");
            screen.addPreference(preference);
            setPreferenceScreen(screen);
            // The screen is set before inject, so the preference keyed "sound" is already on it
            // when the field is filled.
            ViewUtil.inject(this);
        }
    }

    public static class Constants {
        public static final int STATE_ON = 1;
        public static final int STATE_OFF = 0;
        public static final String TYPE_A = "a";
    }

    static class Task extends ProgressDialogAsyncTask<String, Void, String> {
        /**
         * Held closed until the test counts it down, so the dialog can be checked while the
         * background step is still blocked.
         */
        final CountDownLatch release = new CountDownLatch(1);
        ProgressDialog postDialog;
        String result;
        boolean cancelled;

        Task(Activity activity) {
            super(activity, "加载中");
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Waits at most 5 seconds. The second task's latch is never released, so that task
                // ends only by interruption or by this timeout.
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return null;
            }
            // A worker thread has no Looper, so myLooper() is null there and the result ends in
            // "worker".
            return params[0] + " on " + (Looper.myLooper() == Looper.getMainLooper() ? "main" : "worker");
        }

        @Override
        protected void onPostExecute(ProgressDialog progressDialog, String result) {
            postDialog = progressDialog;
            this.result = result;
        }

        @Override
        protected void onCancelled(ProgressDialog progressDialog) {
            cancelled = true;
        }
    }

    private static void waitForMainLooper(Task task) throws Exception {
        // Polls up to 200 times at 10 ms, about 2 seconds, and idles the main looper each round so
        // posted onPostExecute or onCancelled calls run. It stops early once either one has set
        // its field.
        for (int i = 0; i < 200 && task.result == null && !task.cancelled; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void progressDialogTaskShowsRunsAndDismisses() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Task task = new Task(activity);
        task.execute("job");
        // execute is expected to show the ProgressDialog at once on this thread, so it is the
        // latest dialog.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("加载中", shadowOf(dialog).getMessage());
        task.release.countDown();
        waitForMainLooper(task);
        assertEquals("job on worker", task.result);
        assertSame(dialog, task.postDialog);
        assertFalse(dialog.isShowing());

        Task cancelledTask = new Task(activity);
        cancelledTask.execute("job");
        ProgressDialog cancelledDialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Cancelling the dialog is expected to cancel the task, so onCancelled runs instead of
        // onPostExecute and the dialog is dismissed.
        cancelledDialog.cancel();
        waitForMainLooper(cancelledTask);
        assertTrue(cancelledTask.isCancelled());
        assertTrue(cancelledTask.cancelled);
        assertFalse(cancelledDialog.isShowing());
    }

    @Test
    @SuppressWarnings("removal")
    public void crashHandlerLogsToastsFinishesAndExits() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExitAppUtil.getInstance().addActivity(activity);
        CustomCrashHandler.getInstance().setCustomCrashHandler(RuntimeEnvironment.getApplication());
        // An array, so the anonymous SecurityManager can record the refused exit.
        Throwable[] exitRefused = {null};
        SecurityManager securityManager = new SecurityManager() {
            // Allowing every permission lets the test install this manager and later remove it;
            // only exit is refused.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Turning exit into an exception keeps the test JVM alive and records the status,
                // which is expected to be 0.
                exitRefused[0] = new SecurityException("exit " + status);
                throw (SecurityException) exitRefused[0];
            }
        };
        System.setSecurityManager(securityManager);
        try {
            Thread thread = new Thread(() -> {
                throw new IllegalStateException("boom");
            });
            thread.start();
            // The uncaught-exception handler runs on the failing thread, so once join returns, the
            // exit, toast and logs have already happened. The 10 seconds caps the wait.
            thread.join(10000);
        } finally {
            // Both global hooks are reset so later tests in the same JVM run without them.
            System.setSecurityManager(null);
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
        assertEquals("exit 0", exitRefused[0].getMessage());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertTrue(activity.isFinishing());
        assertTrue(ShadowToast.showedToast("很抱歉，程序遭遇异常，即将退出！"));
        StringBuilder logs = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(LogUtil.TAG)) {
            logs.append(item.msg).append(item.throwable).append('\n');
        }
        // The joined log messages and throwables must contain both the exception text and the SDK
        // level line.
        assertTrue(logs.toString(), logs.toString().contains("IllegalStateException: boom")
                && logs.toString().contains("SDK_INT=35"));
    }

    @Test
    public void constantsAreListedByPrefix() {
        // Compared as sets, so order is not checked. TYPE_A is left out because it lacks the
        // STATE_ prefix.
        assertEquals(new HashSet<Object>(java.util.Arrays.asList(1, 0)),
                new HashSet<Object>(TransConstUtil.transConstToList(Constants.class, "STATE_")));
    }

    @Test
    public void viewAnnotationsAreInjected() {
        Activity activity = Robolectric.buildActivity(AnnotatedActivity.class).setup().get();
        assertNotNull(activity.findViewById(android.R.id.text1));
        assertTrue(activity.findViewById(android.R.id.text1) instanceof TextView);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("sound", settings.sound.getKey());
    }
}
