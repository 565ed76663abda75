// Stand-in for the mtop SDK's network layer: the "gateway" is a folder of JSON files, one per API
// (<api>.json, in the gateway's shape), named by the system property mtop.responses.dir (default
// ../stubs/data/mtop). Each request is appended to requests.log in that folder.
package mtopsdk.mtop.intf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class ResponseStore {
    public static final String DIR_PROPERTY = "mtop.responses.dir";
    public static final String DEFAULT_DIR = "../stubs/data/mtop";
    public static final String LOG_FILE = "requests.log";

    private ResponseStore() {
    }

    public static File dir() {
        return new File(System.getProperty(DIR_PROPERTY, DEFAULT_DIR));
    }

    /** The body of <api>.json, or null when the folder has no answer for the API. */
    public static byte[] read(String api) {
        if (api == null || api.isEmpty() || api.contains("/") || api.contains("\\")) {
            return null;
        }
        File file = new File(dir(), api + ".json");
        if (!file.isFile()) {
            return null;
        }
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return null;
        }
    }

    public static synchronized void log(String api, String version, String data) {
        File dir = dir();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(dir, LOG_FILE), true), StandardCharsets.UTF_8)) {
            w.write(api + "\t" + version + "\t" + (data == null ? "" : data.replace('\n', ' ')) + "\n");
        } catch (IOException ignored) {
            // the log is a record only; a request goes on without it
        }
    }
}
