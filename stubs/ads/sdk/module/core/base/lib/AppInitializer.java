// Stand-in for the maker's ads SDK: init only remembers the application, no ads are set up.
package ads.sdk.module.core.base.lib;

import android.app.Application;

public class AppInitializer {

    private static AppInitializer instance;

    private Application application;

    private AppInitializer() {
    }

    public static synchronized AppInitializer getInstance() {
        if (instance == null) {
            instance = new AppInitializer();
        }
        return instance;
    }

    public synchronized void init(Application application) {
        this.application = application;
    }
}
