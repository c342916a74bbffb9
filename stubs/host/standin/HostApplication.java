package standin;

import com.calrolix.android.vetdrug.base.VetDrugApplication;

import java.io.File;

/**
 * Host part of running the app under Robolectric: a device always gives the app a native library
 * folder, which Fresco's SoLoader needs, and the stand-in services are started for the run.
 */
public class HostApplication extends VetDrugApplication {
    @Override
    public void onCreate() {
        File nativeDir = new File(System.getProperty("java.io.tmpdir"));
        getApplicationInfo().nativeLibraryDir = nativeDir.getAbsolutePath();
        StandIns.start();
        super.onCreate();
    }
}
