/*
 * Works in three steps that must run in this order. First, each AAR under aar-files/main and
 * aar-files/test is unpacked and its class jars are copied into a class directory. Second, aapt
 * runs once with the resource directories and packages that the first step collected. Third, the
 * properties file is written, pointing at aapt's output. The lists libraryRes and extraPackages
 * carry the first step's results into the aapt command. A failed aapt run stops the build before
 * the properties file is written.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven at generate-sources (JDK only): unpacks the AARs that
 * maven-dependency-plugin copied, puts their classes on the class paths, runs Debian's aapt to
 * make R and the resource APK, and writes Robolectric's test_config.properties.
 *
 * Arguments: basedir, target directory.
 */
public class PrepareAndroid {
    /**
     * Passed to aapt as -I, the base resources the app and library resources are linked against.
     */
    static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        // Both arguments are required, and both are made absolute so every path written to the
        // properties file is absolute.
        Path base = Paths.get(args[0]).toAbsolutePath();
        Path target = Paths.get(args[1]).toAbsolutePath();
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path res = base.resolve("src/main/res");
        Path assets = base.resolve("src/main/assets");
        Path unpacked = target.resolve("aar-unpacked");

        // The app's own package comes first; each main-scope library with resources adds its
        // manifest package once.
        List<String> extraPackages = new ArrayList<>();
        extraPackages.add("com.quarivex.hdplayer");
        List<Path> libraryRes = new ArrayList<>();
        for (String scope : new String[]{"main", "test"}) {
            Path dir = target.resolve("aar-files").resolve(scope);
            Path classesOut = target.resolve(scope.equals("main") ? "classes" : "aar-test-classes");
            // Created before the directory check, so both class directories exist even when a
            // scope has no AARs.
            Files.createDirectories(classesOut);
            if (!Files.isDirectory(dir)) continue;
            List<Path> aars;
            try (Stream<Path> s = Files.walk(dir)) {
                // Sorted, so the unpack order and the order of the -S flags are the same on every
                // run. When two jars hold the same class, the later one overwrites it.
                aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
            }
            for (Path aar : aars) {
                // The AAR's path relative to its scope directory becomes a flat directory name,
                // e.g. "sub/lib-1.0.aar" gives "sub_lib-1.0".
                String name = dir.relativize(aar).toString().replace(File.separatorChar, '_').replace(".aar", "");
                Path out = unpacked.resolve(name);
                unzip(aar, out, null);
                Path classesJar = out.resolve("classes.jar");
                if (Files.exists(classesJar)) unzip(classesJar, classesOut, ".class");
                Path libs = out.resolve("libs");
                if (Files.isDirectory(libs)) {
                    try (Stream<Path> s = Files.list(libs)) {
                        for (Path jar : s.filter(p -> p.toString().endsWith(".jar")).collect(Collectors.toList())) {
                            unzip(jar, classesOut, ".class");
                        }
                    }
                }
                // Only main-scope AARs contribute resources and R packages; the resources of test
                // AARs are unpacked but not passed to aapt.
                if (scope.equals("main") && hasFiles(out.resolve("res"))) {
                    libraryRes.add(out.resolve("res"));
                    String pkg = packageOf(out.resolve("AndroidManifest.xml"));
                    if (pkg != null && !extraPackages.contains(pkg)) extraPackages.add(pkg);
                }
            }
        }

        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        // -m puts R.java in package directories under -J. --auto-add-overlay lets the later -S
        // directories add resources the app does not define.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", FRAMEWORK_RES, "-J", gen.toString(),
                "-F", target.resolve("resources.ap_").toString(), "-S", res.toString()));
        for (Path r : libraryRes) {
            cmd.add("-S");
            cmd.add(r.toString());
        }
        if (Files.isDirectory(assets)) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        cmd.add("--extra-packages");
        // Colon-separated, e.g. "com.quarivex.hdplayer:a.b", so R is generated for each library
        // package too.
        cmd.add(String.join(":", extraPackages));
        // inheritIO sends aapt's output to the build log.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // The assets path is written even when that directory does not exist.
        Files.write(config, Arrays.asList(
                "android_resource_apk=" + target.resolve("resources.ap_"),
                "android_merged_manifest=" + manifest,
                "android_merged_assets=" + assets,
                "android_custom_package=net.hd.streamz"));
    }

    /**
     * False for a missing directory; a res tree holding only empty directories also counts as
     * having no files.
     */
    static boolean hasFiles(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return false;
        try (Stream<Path> s = Files.walk(dir)) {
            return s.anyMatch(Files::isRegularFile);
        }
    }

    static String packageOf(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        // Takes the first package="..." anywhere in the raw text; the XML is not parsed.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(Files.readAllBytes(manifest), "UTF-8"));
        return m.find() ? m.group(1) : null;
    }

    static void unzip(Path zip, Path out, String suffix) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // A null suffix keeps every file entry; otherwise only names ending in it are
                // kept, e.g. ".class".
                if (e.isDirectory() || (suffix != null && !e.getName().endsWith(suffix))) continue;
                Path dest = out.resolve(e.getName()).normalize();
                // An entry whose normalized path lands outside out, such as "../x", is skipped.
                if (!dest.startsWith(out)) continue;
                Files.createDirectories(dest.getParent());
                // Copies only the current entry, since the zip stream ends there. Existing files
                // are replaced, so reruns and overlapping jars overwrite earlier copies.
                Files.copy(in, dest, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
