/*
 * Shows the text returned by FileUtils.ReadTxtFile on a screen titled "日志". If reading throws, the
 * exception is printed and the view stays empty.
 */
package misnew.collectingsilver.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.WindowManager;
import android.widget.TextView;

import misnew.collectingsilver.R;
import misnew.collectingsilver.Utils.FileUtils;

public class LogActivity extends Activity {
    private TextView tv_log;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        setContentView(R.layout.activity_log);
        TextView tv_title=(TextView)findViewById(R.id.tv_title);
        tv_title.setText("日志");
        tv_log = findViewById(R.id.tv_log);

        // The file is read synchronously in onCreate, before the screen is first drawn.
        try {
            tv_log.setText(FileUtils.ReadTxtFile());
        }catch (Exception e){
          e.printStackTrace();
        }
    }
}
