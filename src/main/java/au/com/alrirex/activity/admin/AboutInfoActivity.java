/*
 * Builds a read-only about screen. setupContent loads the layout, then fills the version label
 * from the package manager, the EULA view with the app name put in, and the third-party license
 * view. Both texts come through readRawResource, which closes its streams through closeQuietly.
 */
package au.com.alrirex.activity.admin;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import au.com.alrirex.activity.BaseActivity;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.tapnail.R;

public class AboutInfoActivity extends BaseActivity {

    @Override
    protected void setupContent() {
        setContentView(R.layout.about_info);
        // set app version
        try {
            // Looks up this app's own package; if that fails the trace is printed and the version
            // label keeps its layout text.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            TextView version = (TextView) findViewById(R.id.version);
            version.setText("V " + pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String eula = readRawResource(R.raw.eula);
        // replace app_name
        eula = eula.replace("@@app_name@@", getString(R.string.app_name));

        TextView tvEula = (TextView) findViewById(R.id.eula);
        tvEula.setText(eula);
        tvEula.setFocusable(false);
        // open source license
        TextView tvLicense = (TextView) findViewById(R.id.third_party_license);
        tvLicense.setText(readRawResource(R.raw.third_party_software_license));
        tvLicense.setFocusable(false);
    }

    /**
     * Reads the whole resource line by line and ends every line with '\n', so "a\r\nb" becomes
     * "a\nb\n"; returns null if a read fails.
     */
    private String readRawResource(int resId) {
        InputStream in = getResources().openRawResource(resId);
        InputStreamReader inputReader = new InputStreamReader(in);
        BufferedReader bufReader = new BufferedReader(inputReader);
        StringBuilder eulaText = new StringBuilder();
        String line;
        try {
            while ((line = bufReader.readLine()) != null) {
                eulaText.append(line).append('\n');
            }
        } catch (IOException e) {
            return null;
        } finally { // close inputstream here
            // Runs on both the normal and the failed path, and a failing close is ignored.
            closeQuietly(in);
            closeQuietly(inputReader);
            closeQuietly(bufReader);
        }
        return eulaText.toString();
    }

    private static void closeQuietly(Closeable in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

}
