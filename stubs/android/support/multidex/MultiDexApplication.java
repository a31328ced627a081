// Stand-in for the Android support library's multidex: an Application. The host loads all classes
// from one class path, so there is nothing to install.
package android.support.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
