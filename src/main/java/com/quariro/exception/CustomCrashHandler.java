/*
 * Installs itself as the process-wide handler for uncaught exceptions. On a crash it logs basic
 * app and device information plus the exception, shows a toast, waits two seconds and then ends
 * the process. setCustomCrashHandler must run first, since the crash path reads the Context it
 * stores.
 */
package com.quariro.exception;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.widget.Toast;

import com.quariro.LogUtil;
import com.quariro.util.ExitAppUtil;

/**
 * 自定义异常处理
 */
public class CustomCrashHandler implements Thread.UncaughtExceptionHandler {
    private static CustomCrashHandler mInstance; // CrashHandler实例
    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CustomCrashHandler() {
    }

    /**
     * One instance per process, created on the first call.
     */
    public static CustomCrashHandler getInstance() {
        if (mInstance == null) {
            mInstance = new CustomCrashHandler();
        }
        return mInstance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // 输出日志 打印堆栈信息
        LogUtil.d(obtainSimpleInfo(mContext));
        LogUtil.e(ex);
        showToast(mContext, "很抱歉，程序遭遇异常，即将退出！");

        try {
            // Gives the toast thread time to show the message before the process is killed.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // 退出程序
        ExitAppUtil.getInstance().exit();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * 在Application初始调用 设置默认的统一异常处理
     *
     * @param context 上下文Applacation
     */
    public void setCustomCrashHandler(Context context) {
        mContext = context;
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    private void showToast(final Context context, final String msg) {
        // The toast is shown from a new thread that prepares its own Looper, because Toast needs a
        // Looper on the calling thread; Looper.loop then blocks that thread until the process is
        // killed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        }).start();
    }

    private String obtainSimpleInfo(Context context) {
        PackageManager mPackageManager = context.getPackageManager();
        PackageInfo mPackageInfo = null;
        try {
            mPackageInfo = mPackageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.d(e);
        }

        // Builds a single comma-separated line of the form
        // versionName=...,versionCode=...,MODEL=...,SDK_INT=...,PRODUCT=... from the package info
        // and Build fields.
        StringBuffer sb = new StringBuffer();
        sb.append("versionName=" + mPackageInfo.versionName)
                .append(",");
        sb.append("versionCode=" + mPackageInfo.versionCode)
                .append(",");
        sb.append("MODEL=" + android.os.Build.MODEL)
                .append(",");
        sb.append("SDK_INT=" + android.os.Build.VERSION.SDK_INT)
                .append(",");
        sb.append("PRODUCT=" + android.os.Build.PRODUCT);
        return sb.toString();
    }
}
