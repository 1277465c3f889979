package au.com.alrirex.activity.admin;

import android.widget.Toast;

import au.com.alrirex.activity.BaseActivity;

import app.support.AppConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class AdminDebugActivity extends BaseActivity {
    @Override
    protected void setupContent() {
        // Copies the database file to STORAGE_DIR/debug/alrirex.db, replacing any earlier copy.
        // Failures are only printed, the toast appears either way, and the activity then closes
        // without showing a screen.
        try {
            File dir = new File(AppConstants.STORAGE_DIR + "/debug/");
            dir.mkdirs();
            FileChannel src = new FileInputStream(AppConstants.DB_FILE_PATH).getChannel();
            try {
                FileChannel dest = new FileOutputStream(new File(dir, "alrirex.db")).getChannel();
                try {
                    src.transferTo(0, src.size(), dest);
                } finally {
                    dest.close();
                }
            } finally {
                src.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Toast.makeText(this, "db copied", Toast.LENGTH_SHORT).show();
        finish();
    }

}
