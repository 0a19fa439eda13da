/*
 * Runs the Android resource step of the Maven build from its six arguments. It clears the previous
 * output, then works through each AAR in target/aars in sorted order, jetifying the two listed
 * name prefixes, extracting its jars into target/classes and patching its XML resources. One aapt
 * run over the app and library res folders gives resources.apk and an R.txt holding every symbol
 * with its id. From that R.txt it writes one R class per package, each limited to the symbols that
 * package declares. Last, it points Robolectric's test config at the APK and the manifest.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The Android part of the Maven build (run by maven-antrun-plugin in generate-sources).
 * Unpacks every AAR dependency (jetifying the ones that still use android.support), puts their classes on the
 * class path, packages the app's and the AARs' resources with aapt into the APK that Robolectric loads, and
 * writes an R class for each library package. The app's own R is the committed src/main/java/.../R.java.
 *
 * Arguments: target dir, app res dir, assets dir, manifest, framework-res.apk, packages that also see the app's res.
 */
public class AndroidResources {
    /**
     * Splits an R.txt line into Java type (int or int[]), resource type, name and the rest as
     * value, e.g. "int string app_name 0x7f0b0001" gives int, string, app_name and 0x7f0b0001.
     */
    static final Pattern R_LINE = Pattern.compile("^(int(?:\\[\\])?) (\\w+) (\\w+) (.+)$");

    public static void main(String[] args) throws Exception {
        Path target = Path.of(args[0]);
        Path appRes = Path.of(args[1]);
        Path assets = Path.of(args[2]);
        Path manifest = Path.of(args[3]);
        String frameworkRes = args[4];
        List<String> appResPackages = List.of(args[5].split(","));

        Path aarDir = target.resolve("aars");
        Path unpacked = target.resolve("aar");
        Path classes = target.resolve("classes");
        Path gen = target.resolve("generated-sources/android-r");
        Path aaptOut = target.resolve("aapt");
        // The unpacked AARs, generated R sources and aapt output are wiped so nothing from a
        // removed dependency lingers; target/classes is only added to.
        deleteTree(unpacked);
        deleteTree(gen);
        deleteTree(aaptOut);
        Files.createDirectories(classes);
        Files.createDirectories(aaptOut);

        List<Path> libraries = new ArrayList<>();
        try (Stream<Path> aars = Files.list(aarDir)) {
            // Files.list has no fixed order, so AARs are sorted; this fixes the order of the -S
            // folders and of jar extraction, where a later same-named class overwrites an earlier
            // one.
            for (Path aar : (Iterable<Path>) aars.filter(p -> p.toString().endsWith(".aar")).sorted()::iterator) {
                String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
                if (name.startsWith("io.github.scwang90.") || name.startsWith("com.yalantis.")) {
                    // When Jetifier writes no file, jetify returns the original AAR and it is
                    // unpacked unchanged.
                    aar = jetify(aar, target.resolve("jetified/" + name + ".aar"));
                }
                Path dir = unpacked.resolve(name);
                unzip(aar, dir);
                // Every jar of every library lands in the one shared classes folder.
                for (Path jar : jarsOf(dir)) {
                    unzip(jar, classes);
                }
                // Patches touch only the unpacked copy and run before aapt reads it.
                fixResources(dir.resolve("res"));
                libraries.add(dir);
            }
        }

        // The app res is the first -S folder, followed by each library's res in AAR sort order; -I
        // lets android: references resolve against the framework APK.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay", "--no-crunch",
                "-M", manifest.toString(), "-I", frameworkRes, "-S", appRes.toString()));
        for (Path lib : libraries) {
            if (Files.isDirectory(lib.resolve("res"))) {
                cmd.add("-S");
                cmd.add(lib.resolve("res").toString());
            }
        }
        if (Files.isDirectory(assets)) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        // -J writes R.java and --output-text-symbols writes R.txt into the aapt folder; only R.txt
        // is read back.
        cmd.addAll(List.of("-F", target.resolve("resources.apk").toString(), "-J", aaptOut.toString(),
                "--output-text-symbols", aaptOut.toString()));
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        // Any nonzero exit stops the build before any R class is written.
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        // These ids come from this single aapt run, so every generated R matches resources.apk;
        // the libraries' own R.txt files supply only names.
        Map<String, String> all = readSymbols(aaptOut.resolve("R.txt"));
        Map<String, Set<String>> packages = new TreeMap<>();
        for (Path lib : libraries) {
            Path rTxt = lib.resolve("R.txt");
            // An empty or absent R.txt gives the library no R class; libraries sharing a manifest
            // package merge into one symbol set.
            if (Files.isRegularFile(rTxt) && Files.size(rTxt) > 0) {
                packages.computeIfAbsent(packageOf(lib.resolve("AndroidManifest.xml")), k -> new TreeSet<>())
                        .addAll(readSymbols(rTxt).keySet());
            }
        }
        // Each package in the last argument also gets the app's own symbols, added to any library
        // symbols already under it.
        Set<String> appSymbols = appResourceSymbols(appRes);
        for (String pkg : appResPackages) {
            packages.computeIfAbsent(pkg, k -> new TreeSet<>()).addAll(appSymbols);
        }
        for (Map.Entry<String, Set<String>> entry : packages.entrySet()) {
            writeR(gen, entry.getKey(), entry.getValue(), all);
        }

        // Robolectric reads this file from the test class path; absolute paths keep it independent
        // of the test JVM's working directory.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + target.resolve("resources.apk").toAbsolutePath() + "\n"
                + "android_merged_manifest=" + manifest.toAbsolutePath() + "\n"
                + "android_custom_package=" + packageOf(manifest) + "\n");
    }

    /**
     * out is deleted first so the Files.exists check reports only what this run wrote.
     */
    static Path jetify(Path aar, Path out) throws IOException {
        Files.createDirectories(out.getParent());
        Files.deleteIfExists(out);
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, true, null);
        processor.transform2(Set.of(new FileMapping(aar.toFile(), out.toFile())), true, false);
        return Files.exists(out) ? out : aar;
    }

    static List<Path> jarsOf(Path dir) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.isRegularFile(dir.resolve("classes.jar"))) {
            jars.add(dir.resolve("classes.jar"));
        }
        if (Files.isDirectory(dir.resolve("libs"))) {
            try (Stream<Path> libs = Files.list(dir.resolve("libs"))) {
                libs.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add);
            }
        }
        return jars;
    }

    /** aapt 1 rejects three forms that newer libraries use; the unpacked copies are rewritten. */
    static void fixResources(Path res) throws IOException {
        if (!Files.isDirectory(res)) {
            return;
        }
        try (Stream<Path> files = Files.walk(res)) {
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".xml"))::iterator) {
                // The type comes from the parent folder name, so values-zh or layout-land are
                // patched like values and layout.
                String dir = file.getParent().getFileName().toString();
                String text = Files.readString(file, StandardCharsets.UTF_8);
                String fixed = text;
                if (dir.startsWith("values")) {
                    // Example: <id name="foo"/> becomes <item type="id" name="foo"/>; only the
                    // start of the tag changes.
                    fixed = fixed.replaceAll("<id\\s+name=", "<item type=\"id\" name=");
                    // A redeclared android: attr loses its format in either attribute order: <attr
                    // name="android:textSize" format="dimension"/> becomes <attr
                    // name="android:textSize"/>, and the second replace covers format written
                    // before name.
                    fixed = fixed.replaceAll("(<attr\\s+name=\"android:[^\"]*\")\\s+format=\"[^\"]*\"", "$1")
                            .replaceAll("<attr\\s+format=\"[^\"]*\"\\s+(name=\"android:)", "<attr $1");
                } else if (dir.startsWith("layout")) {
                    // Every quoted @id/ reference becomes @+id/, so an id first used in a layout
                    // is declared there.
                    fixed = fixed.replace("\"@id/", "\"@+id/");
                }
                // Files with no change are not rewritten.
                if (!fixed.equals(text)) {
                    Files.writeString(file, fixed, StandardCharsets.UTF_8);
                }
            }
        }
    }

    /** type/name keys of an R.txt, each mapped to its whole line. */
    static Map<String, String> readSymbols(Path rTxt) throws IOException {
        // LinkedHashMap keeps R.txt line order; a repeated type/name keeps its last line.
        Map<String, String> symbols = new LinkedHashMap<>();
        for (String line : Files.readAllLines(rTxt)) {
            // Trimming lets indented lines match the anchored pattern; lines that still don't
            // match are skipped.
            Matcher m = R_LINE.matcher(line.trim());
            if (m.matches()) {
                symbols.put(m.group(2) + "/" + m.group(3), line.trim());
            }
        }
        return symbols;
    }

    /** The type/name keys the app's own res folder defines. */
    static Set<String> appResourceSymbols(Path res) throws IOException {
        Set<String> symbols = new TreeSet<>();
        Pattern valueItem = Pattern.compile("<(color|string|style|dimen|integer|bool|array|string-array"
                + "|integer-array|attr|declare-styleable|item)\\s[^>]*?name=\"([^\"]+)\"([^>]*)>");
        Pattern newId = Pattern.compile("@\\+id/(\\w+)");
        try (Stream<Path> files = Files.walk(res)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                String dir = file.getParent().getFileName().toString();
                // Qualifiers after the first dash are dropped: drawable-xhdpi gives drawable.
                String type = dir.replaceFirst("-.*", "");
                // Everything after the first dot goes, so icon.9.png gives icon.
                String name = file.getFileName().toString().replaceFirst("\\..*$", "");
                // Every file outside values is itself a resource, XML or not.
                if (!type.equals("values")) {
                    symbols.add(type + "/" + name);
                }
                if (!file.toString().endsWith(".xml")) {
                    continue;
                }
                String text = Files.readString(file, StandardCharsets.UTF_8);
                // @+id declarations count in any XML file, values files included.
                Matcher ids = newId.matcher(text);
                while (ids.find()) {
                    symbols.add("id/" + ids.group(1));
                }
                if (type.equals("values")) {
                    Matcher m = valueItem.matcher(text);
                    while (m.find()) {
                        String tag = m.group(1);
                        // Array tags fold into array and declare-styleable into styleable,
                        // matching R.txt types: <string-array name="cities"> gives array/cities.
                        String itemType = tag.endsWith("array") ? "array"
                                : tag.equals("declare-styleable") ? "styleable" : tag;
                        // An item counts only with a type attribute in its opening tag; style or
                        // array items have none and are skipped.
                        if (tag.equals("item")) {
                            Matcher t = Pattern.compile("type=\"(\\w+)\"").matcher(m.group(0));
                            if (!t.find()) {
                                continue;
                            }
                            itemType = t.group(1);
                        }
                        // Dots become underscores as in R field names: style Theme.App gives
                        // style/Theme_App.
                        symbols.add(itemType + "/" + m.group(2).replace('.', '_'));
                    }
                }
            }
        }
        return symbols;
    }

    /**
     * Fields within a type keep R.txt order, while the nested type classes come out alphabetically
     * through the TreeMap.
     */
    static void writeR(Path gen, String pkg, Set<String> wanted, Map<String, String> all) throws IOException {
        Map<String, List<String>> byType = new TreeMap<>();
        for (Map.Entry<String, String> symbol : all.entrySet()) {
            String key = symbol.getKey();
            // Every key has a slash, since readSymbols builds it as type/name.
            String type = key.substring(0, key.indexOf('/'));
            if (!wanted.contains(key) && !(type.equals("styleable") && parentWanted(key, wanted))) {
                continue;
            }
            Matcher m = R_LINE.matcher(symbol.getValue());
            if (m.matches()) {
                // The value is copied from R.txt as is, apart from a space added inside the braces
                // of an array value.
                byType.computeIfAbsent(type, k -> new ArrayList<>()).add("    public static " + m.group(1) + " "
                        + m.group(3) + " = " + m.group(4).replace("{", "{ ").replace("}", " }") + ";");
            }
        }
        StringBuilder java = new StringBuilder("/* Written by build/AndroidResources.java from aapt's R.txt. */\n");
        java.append("package ").append(pkg).append(";\n\npublic final class R {\n");
        for (Map.Entry<String, List<String>> type : byType.entrySet()) {
            java.append("  public static final class ").append(type.getKey()).append(" {\n");
            type.getValue().forEach(line -> java.append(line).append('\n'));
            java.append("  }\n");
        }
        java.append("}\n");
        // The path mirrors the package: a.b gives gen/a/b/R.java.
        Path file = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, java.toString(), StandardCharsets.UTF_8);
    }

    /** A styleable's index entries (Name_attr) follow the styleable Name itself. */
    static boolean parentWanted(String key, Set<String> wanted) {
        String rest = key;
        int cut;
        // Drops one underscore suffix at a time without cutting into the prefix:
        // styleable/Foo_Bar_android_text tries styleable/Foo_Bar_android, then styleable/Foo_Bar,
        // then styleable/Foo, so styleables with underscores in their own name still match.
        while ((cut = rest.lastIndexOf('_')) > "styleable/".length()) {
            rest = rest.substring(0, cut);
            if (wanted.contains(rest)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the first package="..." anywhere in the text by regex; a manifest without one stops
     * the build.
     */
    static String packageOf(Path manifest) throws IOException {
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (!m.find()) {
            throw new IllegalStateException("no package in " + manifest);
        }
        return m.group(1);
    }

    /**
     * Entries whose normalized path leaves the target folder are skipped, folders are created from
     * each file's parent, and existing files are replaced.
     */
    static void unzip(Path zip, Path into) throws IOException {
        try (InputStream in = Files.newInputStream(zip); ZipInputStream zin = new ZipInputStream(in)) {
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                Path out = into.resolve(entry.getName()).normalize();
                if (!out.startsWith(into) || entry.isDirectory()) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * The reverse sort puts children before their parents, so each folder is empty when its turn
     * comes; File.delete returns false rather than throwing, so failures pass silently.
     */
    static void deleteTree(Path dir) throws IOException {
        if (Files.exists(dir)) {
            try (Stream<Path> files = Files.walk(dir)) {
                files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }
}
