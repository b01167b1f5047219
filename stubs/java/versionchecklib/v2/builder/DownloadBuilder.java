/*
 * Stands in for DownloadBuilder of the version checker library (not served by any registry).
 * excuteMission shows the update prompt; on "立即更新" the file at the download URL is fetched on
 * a background thread into the app's external files folder (or its cache when there is none) and
 * then handed to the package installer. With a force-update listener the prompt cannot be
 * dismissed, and declining calls the listener; declining an optional update is broadcast as
 * CANCEL_ACTION, which the app's receiver takes to wait a day before asking again.
 */
package versionchecklib.v2.builder;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import versionchecklib.v2.callback.ForceUpdateListener;

public class DownloadBuilder {

    public static final String CANCEL_ACTION = "com.cancle.update";

    private final UIData uiData;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean showDownloadingDialog = true;
    private boolean forceRedownload;
    private ForceUpdateListener forceUpdateListener;

    public DownloadBuilder(UIData uiData) {
        this.uiData = uiData;
    }

    public DownloadBuilder setShowDownloadingDialog(boolean showDownloadingDialog) {
        this.showDownloadingDialog = showDownloadingDialog;
        return this;
    }

    /** When false, a file already downloaded from the same URL is installed again without a new download. */
    public DownloadBuilder setForceRedownload(boolean forceRedownload) {
        this.forceRedownload = forceRedownload;
        return this;
    }

    public DownloadBuilder setForceUpdateListener(ForceUpdateListener forceUpdateListener) {
        this.forceUpdateListener = forceUpdateListener;
        return this;
    }

    /** Shows the update prompt; context must be an Activity. */
    public void excuteMission(final Context context) {
        final boolean forced = forceUpdateListener != null;
        new AlertDialog.Builder(context)
                .setTitle(uiData.getTitle())
                .setMessage(uiData.getContent())
                .setCancelable(!forced)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(context, forced);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (forced) {
                            forceUpdateListener.onShouldForceUpdate();
                        } else {
                            context.sendBroadcast(new Intent(CANCEL_ACTION));
                        }
                    }
                })
                .show();
    }

    private void download(final Context context, boolean forced) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        String name = Uri.parse(uiData.getDownloadUrl()).getLastPathSegment();
        final File target = new File(dir, name == null || name.isEmpty() ? "update.apk" : name);
        if (!forceRedownload && target.exists()) {
            install(context, target);
            return;
        }
        final ProgressDialog progress;
        if (showDownloadingDialog) {
            progress = new ProgressDialog(context);
            progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progress.setMessage("正在下载…");
            progress.setMax(100);
            progress.setCancelable(!forced);
            progress.show();
        } else {
            progress = null;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = fetch(target, progress);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progress != null) {
                            progress.dismiss();
                        }
                        if (ok) {
                            install(context, target);
                        } else {
                            Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    /** Copies the download URL into target; runs off the main thread. */
    private boolean fetch(File target, final ProgressDialog progress) {
        File partial = new File(target.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uiData.getDownloadUrl()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            final long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(partial);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    if (progress != null && total > 0) {
                        final int percent = (int) (done * 100 / total);
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                progress.setProgress(percent);
                            }
                        });
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            target.delete();
            return partial.renameTo(target);
        } catch (Exception e) {
            e.printStackTrace();
            partial.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void install(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // From Android 7 a file Uri cannot leave the app; the file stays where it was saved.
            Toast.makeText(context, "已下载到 " + apk.getPath(), Toast.LENGTH_LONG).show();
        }
    }
}
