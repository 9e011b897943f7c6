/*
 * Replacement, for runs and tests, of the two servers the app downloads orbit data from (there is
 * no network here): the QZSS almanac server (sys.qzss.go.jp, .../almanac?id=<file>) and the TLE
 * source (celestrak.com, .../norad/elements/<name>.txt). It answers both from files in a folder;
 * a file that is not there answers as an HTTP 404 does (FileNotFoundException from openStream), and
 * any other https host fails as it does with no network. It hooks in where the JVM resolves URLs,
 * so the URLs in the app stay as they are.
 */
package jp.lanrania.gnssview.android.stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;

public final class OrbitDataServer {
    /** The folder lives in a system property: each Robolectric sandbox loads this class anew. */
    private static final String FOLDER_PROPERTY = "orbitDataServer.folder";

    private OrbitDataServer() {
    }

    /**
     * Serves the files of dataFolder from now on; the hook is set once per JVM.
     */
    public static synchronized void install(File dataFolder) {
        System.setProperty(FOLDER_PROPERTY, dataFolder.getAbsolutePath());
        try {
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new Handler() : null);
        } catch (Error alreadySet) {
            // set by an earlier sandbox; its handler reads the same property
        }
    }

    /**
     * Serves the bundled sample data as the servers would today: the almanac as the file of the
     * day before (UTC), its week that of its date, and the four TLE files.
     */
    public static void installSampleData(File dataFolder) throws IOException {
        File assets = new File("src/main/assets");
        dataFolder.mkdirs();
        String almanac = new String(Files.readAllBytes(new File(assets, "qg2019031.alm.xml").toPath()), StandardCharsets.UTF_8);
        writeAlmanac(dataFolder, LocalDate.now(ZoneOffset.UTC).minusDays(1), almanac);
        for (String name : new String[] {"glo-ops", "galileo", "beidou", "sbas"}) {
            Files.copy(new File(assets, name + "_2022086.tle").toPath(), new File(dataFolder, name + ".txt").toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        install(dataFolder);
    }

    /**
     * Writes almanacText as the almanac file of day (qg<year><day of year>.alm), every week field
     * set to the 10-bit GPS week of that day.
     */
    public static File writeAlmanac(File dataFolder, LocalDate day, String almanacText) throws IOException {
        long week = ChronoUnit.DAYS.between(LocalDate.of(1980, 1, 6), day) / 7 % 1024;
        String text = almanacText.replaceAll("(?m)^week:\\s*\\d+", "week:                        " + week);
        File file = new File(dataFolder, String.format("qg%04d%03d.alm", day.getYear(), day.getDayOfYear()));
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    static File fileFor(URL url) throws IOException {
        File folder = new File(System.getProperty(FOLDER_PROPERTY));
        String path = url.getPath();
        String query = url.getQuery();
        if ("sys.qzss.go.jp".equals(url.getHost()) && path.equals("/dod/api/get/almanac")
                && query != null && query.startsWith("id=")) {
            return new File(folder, query.substring(3));
        }
        if ("celestrak.com".equals(url.getHost()) && path.startsWith("/norad/elements/")) {
            return new File(folder, path.substring("/norad/elements/".length()));
        }
        throw new UnknownHostException(url.getHost());
    }

    static final class Handler extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) {
            return new URLConnection(url) {
                @Override
                public void connect() {
                    connected = true;
                }

                @Override
                public InputStream getInputStream() throws IOException {
                    File file = fileFor(url);
                    if (!file.isFile()) {
                        throw new FileNotFoundException(url.toString());
                    }
                    return new FileInputStream(file);
                }
            };
        }
    }
}
