/*
 * Process-wide holder of the application's base and roaming directories, created once through from
 * or getInstance. Construction creates both directories.
 */
package app.settings;

import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.tools.FileUtils;
import com.lanladex.loader.service.IApplicationInfo;

import java.io.File;
import java.io.IOException;

public class AppDirectories {

    private static AppDirectories instance;
    private File roamingPath;
    private File basePath;

    private AppDirectories(File basePath, File roamingPath) {
        this.basePath = basePath;
        this.roamingPath = roamingPath;
        FileUtils.ensureDirectory(roamingPath);
        FileUtils.ensureDirectory(basePath);
    }

    /**
     * Only the first call creates the instance; later calls return it and ignore the paths they
     * are given.
     */
    private static AppDirectories getOrCreate(File basePath, File roamingPath) {
        if (instance == null) {
            instance = new AppDirectories(basePath, roamingPath);
        }
        return instance;
    }

    public static AppDirectories from(IApplicationInfo appInfo) {
        if (appInfo == null) {
            // Without application info the paths are relative to the working directory: Lanladex
            // and Lanladex/Roaming.
            return getOrCreate(new File("Lanladex"), new File("Lanladex", "Roaming"));
        } else {
            return getOrCreate(appInfo.getBasePath(), appInfo.getRoamingPath());
        }
    }

    public static synchronized AppDirectories getInstance() {
        // The default instance is built lazily on first request, using the same fallback paths as
        // from(null).
        if (instance == null) {
            try {
                if (false) {
                    throw (IOException) null;
                }
                from(null);
            } catch (IOException e) {
                throw new ApplicationRuntimeException(e);
            }
        }
        return instance;
    }

    /**
     * The Data subdirectory is created, if needed, on every call.
     */
    public File getDataPath() {
        File dataPath = new File(basePath, "Data/");
        FileUtils.ensureDirectory(dataPath);
        return dataPath;
    }

    public File getRoamingPath() {
        return roamingPath;
    }

    public File getBasePath() {
        return basePath;
    }

    public File getDefaultUserPath() {
        return new File(roamingPath, "defaultUser");
    }

}
