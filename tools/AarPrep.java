// Build step run by pom.xml (exec-maven-plugin) with `java tools/AarPrep.java <target dir> <framework-res.apk>`.
// Maven puts no AAR on a class path, so each AAR that maven-dependency-plugin copied to target/aar/main
// (and target/aar/test) has its classes unzipped into target/classes (target/test-classes); the main
// AARs' resources are linked with the app's by Debian's aapt, which writes the library R classes and
// target/resources.ap_ for Robolectric. The app's own R.java is given in the sources, so aapt's copy goes.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class AarPrep {
    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]);
        String frameworkRes = args[1];
        Path resRoot = target.resolve("aar-res");
        List<String> resDirs = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        unpack(target.resolve("aar/main"), target.resolve("classes"), resRoot, resDirs, packages);
        unpack(target.resolve("aar/test"), target.resolve("test-classes"), null, null, null);

        // The manifest linked into resources.ap_, which only Robolectric reads: the app's, with the
        // ComponentActivity that createComposeRule() starts.
        String manifest = Files.readString(Paths.get("src/main/AndroidManifest.xml"));
        manifest = manifest.replace("</application>",
                "    <activity android:name=\"androidx.activity.ComponentActivity\" android:exported=\"false\" />\n    </application>");
        Path testManifest = target.resolve("test-manifest/AndroidManifest.xml");
        Files.createDirectories(testManifest.getParent());
        Files.writeString(testManifest, manifest);

        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", testManifest.toString(), "-I", frameworkRes,
                "-S", "src/main/res"));
        for (String dir : resDirs) { cmd.add("-S"); cmd.add(dir); }
        cmd.addAll(List.of("-J", gen.toString(), "--extra-packages", String.join(":", packages),
                "-F", target.resolve("resources.ap_").toString()));
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");
        Files.deleteIfExists(gen.resolve("za/co/selmevex/bantucart/R.java"));

    }

    static void unpack(Path aars, Path classes, Path resRoot, List<String> resDirs, Set<String> packages) throws IOException {
        if (!Files.isDirectory(aars)) return;
        Files.createDirectories(classes);
        List<Path> files;
        try (var list = Files.list(aars)) { files = list.filter(p -> p.toString().endsWith(".aar")).sorted().toList(); }
        for (Path aar : files) {
            String name = aar.getFileName().toString().replace(".aar", "");
            Path stamp = classes.resolve(".aar-" + name);
            boolean fresh = Files.exists(stamp) && Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aar)) >= 0;
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                if (!fresh) {
                    for (ZipEntry e : Collections.list(zip.entries())) {
                        if (e.getName().equals("classes.jar") || (e.getName().startsWith("libs/") && e.getName().endsWith(".jar"))) {
                            try (InputStream in = zip.getInputStream(e)) { unzipJar(in, classes); }
                        }
                    }
                    Files.writeString(stamp, "");
                }
                if (resRoot == null) continue;
                ZipEntry rTxt = zip.getEntry("R.txt");
                boolean hasRes = rTxt != null && rTxt.getSize() != 0;
                if (!hasRes) continue;
                Path dir = resRoot.resolve(name);
                for (ZipEntry e : Collections.list(zip.entries())) {
                    if (e.isDirectory() || !(e.getName().startsWith("res/") || e.getName().equals("AndroidManifest.xml"))) continue;
                    Path out = dir.resolve(e.getName());
                    Files.createDirectories(out.getParent());
                    try (InputStream in = zip.getInputStream(e)) {
                        if (e.getName().startsWith("res/values") && e.getName().endsWith(".xml")) {
                            Files.writeString(out, fixValues(new String(in.readAllBytes(), "UTF-8")));
                        } else {
                            Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                if (m.find()) packages.add(m.group(1));
                if (Files.isDirectory(dir.resolve("res"))) resDirs.add(dir.resolve("res").toString());
            }
        }
    }

    // Two things aapt v1 can't read in current AARs: <id name=".."/> and android:lStar (API 31, unknown to
    // the API 29 framework-res): the latter is declared as the library's own attribute.
    static String fixValues(String xml) {
        xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        xml = xml.replace("<attr name=\"android:lStar\"/>", "<attr name=\"lStar\" format=\"float\"/>");
        return xml;
    }

    static void unzipJar(InputStream in, Path classes) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String n = e.getName();
            if (e.isDirectory() || n.endsWith(".SF") || n.endsWith(".RSA") || n.endsWith(".DSA") || n.equals("META-INF/MANIFEST.MF")) continue;
            Path out = classes.resolve(n);
            Files.createDirectories(out.getParent());
            Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
