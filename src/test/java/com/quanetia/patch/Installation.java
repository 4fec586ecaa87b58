package com.quanetia.patch;

import com.quanetia.patch.utils.ConfigUtils;

import java.awt.Container;
import java.awt.Component;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * An installation: its installer folder the working directory, whose parent is the root; and the
 * packages that the tests apply to it.
 */
public class Installation {

    /** The service folder, also its jars' prefix, and the PostgreSQL folder, as the handlers name them. */
    public static final String SERVICE = sourceName("PatchHandler.java", "/service/(\\w+)/lib/jar/");
    public static final String POSTGRES = sourceName("BackUpHandler.java", "service\\W+(\\w+)\\W+bin");
    public static final String JAR = "service/" + SERVICE + "/lib/jar/";
    public static final String BACK_FILE = "service/" + SERVICE + "/backFile/";

    public final Path root;
    public final Path work;

    public Installation(Path root) throws IOException {
        this.root = Files.createDirectories(root).toRealPath();
        this.work = this.root.resolve("installer");
        Files.createDirectories(work);
        Files.createDirectories(this.root.resolve("service/" + POSTGRES + "/bin"));
        System.setProperty("user.dir", work.toString());
        ConfigUtils.loadAttsiteIni();
    }

    private static String sourceName(String file, String regex) {
        try {
            Matcher m = Pattern.compile(regex).matcher(new String(
                    Files.readAllBytes(Paths.get("src/main/java/com/quanetia/patch/handler", file)), StandardCharsets.UTF_8));
            m.find();
            return m.group(1);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** -init, then service scripts that log to services.log, and the files the standard package touches. */
    public Installation initialized() throws IOException {
        run("-init", "DEMO", "1.0", "64");
        for (String action : new String[] {"start", "stop"}) {
            write("Config/" + action + "AllService.bat", "echo " + action + " >> " + root.resolve("services.log") + "\n");
        }
        write("Config/app.properties", "app=1");
        write("Config/keep.txt", "mine");
        write("old.txt", "old");
        write(BACK_FILE + SERVICE + "-vis-system-1.0.jar", "vis system");
        write("installer/update.txt", "Notes of 1.0");
        Path ignore = work.resolve("upgrade-ignore.xml");
        write("installer/upgrade-ignore.xml", new String(Files.readAllBytes(ignore), StandardCharsets.UTF_8)
                .replace("</project>", "<item type=\"file\" path=\"Config\\keep.txt\"/></project>"));
        ConfigUtils.setConfigValue("options", "db_host", "localhost");
        return this;
    }

    /** Runs the program's main as a user runs the jar, and gives what it printed. */
    public String run(String... args) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            PatchInstaller.main(args);
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    public Path write(String path, String text) throws IOException {
        Path file = root.resolve(path);
        Files.createDirectories(file.getParent());
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
        ConfigUtils.loadAttsiteIni();
        return file;
    }

    public String read(String path) throws IOException {
        return new String(Files.readAllBytes(root.resolve(path)), StandardCharsets.UTF_8);
    }

    public boolean exists(String path) {
        return Files.exists(root.resolve(path));
    }

    /** The package from 1.0 to 2.0, as a patch/ tree in dir. */
    public static Path standardPackage(Path dir, String version) throws IOException {
        write(dir, "patch/rules.xml", "<rules version=\"" + version + "\" targetVersion=\"2.0\" patch=\"P1\" productCode=\"DEMO\" ignore=\"\">"
                + "<rule mode=\"add\">Config/new.txt</rule>"
                + "<rule mode=\"update\">Config\\app.properties</rule>"
                + "<rule mode=\"delete\">old.txt</rule>"
                + "<rule mode=\"update\">Config/attsite.ini</rule>"
                + "<rule mode=\"update\">Config/keep.txt</rule>"
                + "<rule mode=\"add\">" + JAR + SERVICE + "-core-2.0.jar</rule>"
                + "<rule mode=\"add\">" + JAR + SERVICE + "-vis-api-2.0.jar</rule>"
                + "</rules>");
        write(dir, "patch/dist/Config/new.txt", "new");
        write(dir, "patch/dist/Config/app.properties", "app=2");
        write(dir, "patch/dist/Config/attsite.ini", "[options]\nsystem_version=1.9\narch=64\ndb_host=elsewhere\nextra=yes\n");
        write(dir, "patch/dist/Config/keep.txt", "theirs");
        write(dir, "patch/dist/" + JAR + SERVICE + "-core-2.0.jar", "core 2.0");
        write(dir, "patch/dist/" + JAR + SERVICE + "-vis-api-2.0.jar", "vis 2.0");
        write(dir, "patch/db/db-2.0.jar", "db 2.0");
        write(dir, "patch/update.txt", "Notes of 2.0");
        return dir;
    }

    static void write(Path dir, String path, String text) throws IOException {
        Files.createDirectories(dir.resolve(path).getParent());
        Files.write(dir.resolve(path), text.getBytes(StandardCharsets.UTF_8));
    }

    public static Path zip(Path dir, Path zip) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip)); Stream<Path> files = Files.walk(dir)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                out.putNextEntry(new ZipEntry(dir.relativize(file).toString()));
                Files.copy(file, out);
            }
        }
        return zip;
    }

    /** Waits up to 60 seconds for a value that is not null. */
    public static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    /** Waits for a message dialog, closes it, and gives its message. */
    public static String closeMessage() throws InterruptedException {
        JOptionPane pane = await(() -> find(JOptionPane.class));
        String message = String.valueOf(pane.getMessage());
        ((JDialog) pane.getTopLevelAncestor()).dispose();
        return message;
    }

    /** The first component of that type in a showing window. */
    public static <T> T find(Class<T> type) {
        for (Window window : Window.getWindows()) {
            T found = window.isShowing() ? find(window, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static <T> T find(Container in, Class<T> type) {
        for (Component c : in.getComponents()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            T found = c instanceof Container ? find((Container) c, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
