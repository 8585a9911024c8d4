import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Unpacks the AARs listed by dependency:list (aarDir/aars.txt), for the pom (JDK only):
 * classes.jar and libs/*.jar into the classes folder (test-scoped AARs into the test-classes folder),
 * so javac, kotlinc and surefire see them; res/ into aarDir/NAME/res, patched where aapt v1 rejects it;
 * assets/ with the app's own assets (which win) into aarDir/assets. Writes aarDir/aapt-args.txt, one
 * argument a line, for aapt: --extra-packages (each AAR with a non-empty R.txt, but coil3.core, whose R
 * is a committed source), -A and one -S per AAR. Also makes the folders that aapt (R) and gcc write into.
 *
 * Usage: java tools/UnpackAars.java AAR_DIR CLASSES_DIR TEST_CLASSES_DIR APP_ASSETS_DIR R_DIR NATIVE_DIR
 */
public class UnpackAars {
    static final Pattern LINE = Pattern.compile("^\\s*\\S+:aar:\\S+?:(\\w+):(/.+?\\.aar)");
    static final Pattern PACKAGE = Pattern.compile("<manifest[^>]*?\\bpackage=\"([^\"]+)\"", Pattern.DOTALL);
    static final Set<String> KEEP_OUT = Set.of("coil3.core");

    public static void main(String[] args) throws IOException {
        Path aarDir = Path.of(args[0]), classes = Path.of(args[1]), testClasses = Path.of(args[2]);
        Path assets = aarDir.resolve("assets");
        List<String> packages = new ArrayList<>(), resArgs = new ArrayList<>();
        Files.createDirectories(assets);
        for (String line : Files.readAllLines(aarDir.resolve("aars.txt"))) {
            Matcher m = LINE.matcher(line);
            if (!m.find()) continue;
            Path aar = Path.of(m.group(2));
            String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
            Path out = aarDir.resolve(name);
            Path classOut = m.group(1).equals("test") ? testClasses : classes;
            String manifest = "", rTxt = "";
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unjar(zip.getInputStream(e), classOut);
                    } else if (n.startsWith("res/")) {
                        copy(zip.getInputStream(e), out.resolve(n));
                    } else if (n.startsWith("assets/")) {
                        Path to = assets.resolve(n.substring("assets/".length()));
                        if (!Files.exists(to)) copy(zip.getInputStream(e), to);
                    } else if (n.equals("AndroidManifest.xml")) {
                        manifest = new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
                    } else if (n.equals("R.txt")) {
                        rTxt = new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
                    }
                }
            }
            Matcher p = PACKAGE.matcher(manifest);
            if (!rTxt.isBlank() && p.find() && !KEEP_OUT.contains(p.group(1)) && !packages.contains(p.group(1))) {
                packages.add(p.group(1));
            }
            if (Files.isDirectory(out.resolve("res"))) {
                patchForAaptV1(out.resolve("res"));
                resArgs.add("-S");
                resArgs.add(out.resolve("res").toString());
            }
        }
        Path appAssets = Path.of(args[3]);
        if (Files.isDirectory(appAssets)) {
            try (Stream<Path> files = Files.walk(appAssets)) {
                for (Path f : files.filter(Files::isRegularFile).toList()) {
                    try (InputStream in = Files.newInputStream(f)) {
                        copy(in, assets.resolve(appAssets.relativize(f).toString()));
                    }
                }
            }
        }
        List<String> aaptArgs = new ArrayList<>(List.of("--extra-packages", String.join(":", packages),
                "-A", assets.toString()));
        aaptArgs.addAll(resArgs);
        Files.write(aarDir.resolve("aapt-args.txt"), aaptArgs);
        Files.createDirectories(Path.of(args[4]));
        Files.createDirectories(Path.of(args[5]));
        System.out.println("unpacked " + resArgs.size() / 2 + " AAR res folders, " + packages.size() + " R packages");
    }

    /** Rewrites what Debian's aapt (v1) rejects in newer AAR resources. */
    static void patchForAaptV1(Path res) throws IOException {
        try (Stream<Path> files = Files.walk(res)) {
            for (Path f : files.filter(x -> x.toString().endsWith(".xml")).toList()) {
                String s = Files.readString(f), t = s;
                // <id name="x"/> -> <item type="id" name="x"/>
                t = t.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                // a framework attr named in a styleable may not restate its format
                t = Pattern.compile("<attr\\b[^>]*name=\"android:[^>]*>").matcher(t)
                        .replaceAll(a -> Matcher.quoteReplacement(a.group().replaceAll("\\s+format=\"[^\"]*\"", "")));
                // android:lStar is newer than the framework-res here: a local attr keeps
                // R.styleable.ColorStateListItem_android_lStar, and its uses go
                t = t.replace("<attr name=\"android:lStar\"/>", "<attr name=\"android_lStar\" format=\"float\"/>");
                t = t.replaceAll("\\s+android:lStar=\"[^\"]*\"", "");
                if (!t.equals(s)) Files.writeString(f, t);
            }
        }
    }

    static void unjar(InputStream jarStream, Path to) throws IOException {
        ZipInputStream jar = new ZipInputStream(jarStream);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            String n = e.getName();
            if (e.isDirectory() || n.endsWith("module-info.class") || n.equals("META-INF/MANIFEST.MF")) continue;
            copy(jar, to.resolve(n));
        }
    }

    static void copy(InputStream in, Path to) throws IOException {
        Files.createDirectories(to.getParent());
        Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
    }
}
