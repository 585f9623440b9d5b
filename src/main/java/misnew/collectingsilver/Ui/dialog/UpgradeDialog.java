/*
 * Offers a newer build of the app (shown by BasicActivity.checkUpdate when updateFlag is 1): shows
 * the version and its notes, and on 立即升级 downloads the package from the model's URL through
 * HttpApi.executeDownload into the app's files (or cache) folder and hands it to the installer.
 */
package misnew.collectingsilver.Ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import com.pridania.android.network.utils.RetrofitFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.observers.DisposableObserver;
import misnew.collectingsilver.Model.UpdateAppModel;
import misnew.collectingsilver.R;
import misnew.collectingsilver.Utils.PublicClass;
import okhttp3.ResponseBody;

/**
 * The constructor calls findViewById right after super(mActivity), so it depends on the content
 * view from onCreateContentView (dialog_upgrade) already existing at that point.
 */
public class UpgradeDialog extends BaseDialog implements View.OnClickListener {

    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    private TextView tvVersion;
    private TextView tvContent;
    private Button btCancel;
    private Button btUpgrade;

    private Activity mActivity;
    private UpdateAppModel model;

    public UpgradeDialog(Activity mActivity, UpdateAppModel model) {
        super(mActivity);
        // Full screen. A touch outside does not close it, but the back key does.
        setPopupWindowFullScreen(true);
        setAllowDismissWhenTouchOutside(false);
        setBackPressEnable(true);
        this.mActivity = mActivity;
        this.model = model;
        tvVersion = findViewById(R.id.tv_version);
        tvContent = findViewById(R.id.tv_content);
        btCancel = findViewById(R.id.bt_cancel);
        btUpgrade = findViewById(R.id.bt_upgrade);
        // The version is shown with a V prefix: versionName 1.2.0 shows V1.2.0, and a null name
        // shows Vnull.
        tvVersion.setText("V" + model.getVersionName());
        tvContent.setText(model.getUpdateContent());
        // Lets long release notes scroll inside the TextView.
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        btCancel.setOnClickListener(this);
        btUpgrade.setOnClickListener(this);
    }

    @Override
    protected Animation onCreateShowAnimation() {
        return getDefaultScaleAnimation(true);
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return getDefaultScaleAnimation(false);
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.dialog_upgrade);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_cancel:
                dismiss();
                break;
            case R.id.bt_upgrade:
                download();
                break;
        }
    }

    /**
     * The file is written in doOnNext, i.e. on the thread toSubscribe subscribes on, before the
     * observer sees the body; the observer then runs where toSubscribe observes (the main thread).
     */
    private void download() {
        // Disabling the button first keeps a second tap from starting a second download into the
        // same file while one is running; onError enables it again.
        btUpgrade.setEnabled(false);
        btUpgrade.setText("正在下载...");
        // getExternalFilesDir returns null when external storage is not available, and the
        // internal cache folder is used then.
        File dir = mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = mActivity.getCacheDir();
        }
        // A fixed file name, so each download overwrites the previous package.
        final File apk = new File(dir, "update.apk");
        RetrofitFactory factory = RetrofitFactory.getInstance();
        // "bytes=0-" is the HTTP range text for the whole file from its first byte. If save throws
        // an IOException inside doOnNext, the stream ends in onError, so a failed write is
        // reported the same way as a failed download.
        factory.toSubscribe(factory.getHttpApi().executeDownload("bytes=0-", model.getDownloadUrl())
                        .doOnNext(body -> save(body, apk)),
                new DisposableObserver<ResponseBody>() {
                    // Empty, because doOnNext has already written the body before this runs;
                    // installing waits for onComplete.
                    @Override
                    public void onNext(ResponseBody body) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        PublicClass.MyToast(mActivity, "下载失败");
                        btUpgrade.setEnabled(true);
                        btUpgrade.setText("立即升级");
                    }

                    @Override
                    public void onComplete() {
                        // The file is complete only once the stream has completed, so installing
                        // happens here and not in onNext. Dismissing first closes the dialog
                        // before the installer opens.
                        dismiss();
                        install(apk);
                    }
                });
    }

    private static void save(ResponseBody body, File apk) throws IOException {
        // FileOutputStream without append cuts any older update.apk to zero length first.
        // Try-with-resources closes both streams even when a read or write throws, and the
        // exception then passes to the caller.
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(apk)) {
            // Copies in 8 KB chunks until read returns -1 at the end of the stream. Only n bytes
            // of each chunk are written, since the last read usually fills less than the whole
            // buffer.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The package MIME type makes this view intent go to the system package installer.
        intent.setDataAndType(Uri.fromFile(apk), APK_MIME_TYPE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
    }
}
