package com.telrelix.huiboss.util.download;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.net.myokhttp.FileCallback;
import com.net.myokhttp.ProgressListener;
import com.telrelix.huiboss.R;
import com.telrelix.huiboss.net.MyOkHttp;
import com.telrelix.huiboss.util.ToastUtil;

import java.io.File;

/**
 * Downloads "download_src" into a file named "file_name", showing the progress; RESULT_OK with the
 * file's path (extra "path") when done, and the APK handed to the package installer.
 */
public class DownLoadDialogActivityNew extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView tvProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        setFinishOnTouchOutside(false);
        progressBar = findViewById(R.id.progress);
        tvProgress = findViewById(R.id.tv_progress);
        String url = getIntent().getStringExtra("download_src");
        String fileName = getIntent().getStringExtra("file_name");
        MyOkHttp.getInstance().download(url, new FileCallback(this, fileName) {
            @Override
            public void onSuccess(File file) {
                showProgress(100);
                ToastUtil.show(DownLoadDialogActivityNew.this, "下载完成");
                setResult(RESULT_OK, getIntent().putExtra("path", file.getPath()));
                // The system's package installer reads the APK through FileProvider.
                Uri apk = FileProvider.getUriForFile(DownLoadDialogActivityNew.this, getPackageName() + ".fileprovider", file);
                startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(apk, "application/vnd.android.package-archive")
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                finish();
            }

            @Override
            public void onFailure(int statusCode) {
                ToastUtil.show(DownLoadDialogActivityNew.this, "下载失败");
                setResult(RESULT_CANCELED);
                finish();
            }
        }, new ProgressListener() {
            @Override
            public void onProgress(long currentBytes, long contentLength, boolean done) {
                final int percent = contentLength > 0 ? (int) (currentBytes * 100 / contentLength) : 0;
                runOnUiThread(() -> showProgress(percent));
            }
        });
    }

    private void showProgress(int percent) {
        progressBar.setProgress(percent);
        tvProgress.setText(percent + "%");
    }
}
