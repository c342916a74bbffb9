package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the update service: publishes the newest version of the app (from the seed data,
 * or what a test publishes) and its package file.
 */
public class UpdateService {
    private int version;
    private String note;
    private String date;

    void seed(String[] f) {
        if (f[0].equals("update")) {
            publish(Integer.parseInt(f[1]), f[2], f[3]);
        }
    }

    /**
     * Publishes a version: its code, release note and release date (yyyy-MM-ddTHH:mm:ss).
     */
    public synchronized void publish(int version, String note, String date) {
        this.version = version;
        this.note = note;
        this.date = date;
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/wsUpgrade.asmx/GetUpdateInfo") && "VetDrug".equals(StandIns.param(StandIns.query(exchange), "appName"))) {
            String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<UpdateInfo xmlns=\"http://tempuri.org/\">"
                    + "<AppName>VetDrug</AppName><AppVersion>" + version + "</AppVersion>"
                    + "<RtnMessage>" + note + "</RtnMessage><UpdateDate>" + date + "</UpdateDate></UpdateInfo>";
            StandIns.reply(exchange, 200, "text/xml;charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith("/UpdateAppInfo/VetDrug/VetDrug.apk")) {
            // Sends a short text naming the version, not an installable APK like the real service.
            StandIns.reply(exchange, 200, "application/vnd.android.package-archive",
                    ("VetDrug package, version " + version).getBytes(StandardCharsets.UTF_8));
        } else {
            StandIns.reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }
}
