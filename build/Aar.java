/*
 * Merges Android library archives (AARs) into a Maven build and links their resources. main()
 * first clears the generated directories. It then unpacks each AAR's jars into target/classes, or
 * into target/test-classes when the same file name is absent from aar/main, and copies the main
 * AARs' res trees, passing values XML through fixValues. Next it runs aapt, giving it a public.xml
 * from publicXml() so the ids in the app's hand-kept R.java stay as they are. patchR then adds to
 * each library R class the fields its R.txt lists, and a properties file points Robolectric at the
 * linked resources.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by exec-maven-plugin (single-file Java program): Maven puts no AAR on a class path, so this merges the
 * classes of each AAR into target/classes (main) or target/test-classes (test-only), links the resources with Debian's
 * aapt (R.java's ids kept through a generated public.xml), writes the library R classes and Robolectric's
 * test_config.properties. Args: project dir, target dir, framework-res.apk.
 */
public class Aar {
    static Path base, target;

    public static void main(String[] a) throws Exception {
        // a[0] is the project directory and a[1] the build output directory. a[2], the framework
        // APK, is read only when the aapt command is built.
        base = Paths.get(a[0]); target = Paths.get(a[1]);
        Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
        Path resOut = target.resolve("aar-res"), gen = target.resolve("generated-sources/r");
        Files.createDirectories(classes); Files.createDirectories(testClasses);
        // Both trees are rebuilt on each run, so resources or R files of an AAR removed since the
        // last build never reach aapt.
        deleteTree(resOut); deleteTree(gen); Files.createDirectories(gen);
        // An AAR counts as main when a file of the same name sits in aar/main. Every other AAR
        // under aar/all goes to test-classes and contributes neither resources nor an R class.
        Set<String> mainNames = names(target.resolve("aar/main"));
        List<String> resDirs = new ArrayList<>(); Map<String, String> rtxt = new TreeMap<>();
        // list() sorts the files, so AARs are handled in name order. A class in a later jar
        // replaces one with the same path from an earlier jar, because unjar copies with
        // REPLACE_EXISTING.
        for (Path aar : list(target.resolve("aar/all"))) {
            boolean main = mainNames.contains(aar.getFileName().toString());
            Path dest = main ? classes : testClasses;
            try (ZipFile z = new ZipFile(aar.toFile())) {
                String pkg = null, r = null;
                for (ZipEntry e : Collections.list(z.entries())) {
                    String n = e.getName();
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) unjar(z.getInputStream(e), dest);
                    else if (n.equals("AndroidManifest.xml")) {
                        // Only the first package attribute is taken. If a manifest has none, pkg
                        // stays null and that AAR gets no R class.
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(z.getInputStream(e).readAllBytes()));
                        if (m.find()) pkg = m.group(1);
                    } else if (n.equals("R.txt")) r = new String(z.getInputStream(e).readAllBytes());
                    else if (main && n.startsWith("res/") && !e.isDirectory()) {
                        // Each AAR's files land under a directory named after the archive, for
                        // example aar-res/foo.aar/res/values/values.xml, and that res directory
                        // becomes one -S root for aapt.
                        Path p = resOut.resolve(aar.getFileName().toString()).resolve(n);
                        Files.createDirectories(p.getParent());
                        byte[] b = z.getInputStream(e).readAllBytes();
                        if (n.endsWith(".xml") && n.startsWith("res/values")) b = fixValues(new String(b, "UTF-8")).getBytes("UTF-8");
                        Files.write(p, b);
                    }
                }
                Path res = resOut.resolve(aar.getFileName().toString()).resolve("res");
                if (main && Files.isDirectory(res)) resDirs.add(res.toString());
                // rtxt is a TreeMap keyed by package, so the --extra-packages list comes out
                // sorted. A later AAR with the same package replaces the earlier one's R.txt.
                if (main && pkg != null && r != null && !r.isBlank()) rtxt.put(pkg, r);
            }
        }
        // public.xml: every R.java name that has a resource file keeps R.java's id.
        Path pub = target.resolve("public-res/values/public.xml");
        Files.createDirectories(pub.getParent());
        Files.writeString(pub, publicXml());
        // -m writes R.java into package directories under -J. --auto-add-overlay lets later -S
        // directories add resources the earlier ones lack, and --non-constant-id makes the ids
        // non-final fields. aapt takes the first -S directory that defines a resource, so
        // public.xml wins first, then the app's res, then the libraries in name order.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", a[2],
                "-F", target.resolve("resources.ap_").toString(), "-J", gen.toString(),
                "-S", pub.getParent().getParent().toString(), "-S", base.resolve("src/main/res").toString()));
        for (String d : resDirs) { cmd.add("-S"); cmd.add(d); }
        // Each listed package gets its own R.java under gen, holding ids from the merged resource
        // table. The package names are joined with ':'.
        if (!rtxt.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", rtxt.keySet())); }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A non-zero exit from aapt stops the build before any R file is patched.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        // The first commit's R.java is the app's R; aapt's copy of it is dropped.
        Files.deleteIfExists(gen.resolve("com/beltavex/app/R.java"));
        // Each package name maps to its file path, for example a.b.c becomes gen/a/b/c/R.java.
        for (Map.Entry<String, String> e : rtxt.entrySet()) patchR(gen.resolve(e.getKey().replace('.', '/') + "/R.java"), e.getValue());
        Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Path assets = target.resolve("assets"); Files.createDirectories(assets);
        // Robolectric reads this file from the test class path. It names the linked resources, the
        // app manifest, the assets directory created just above, and the app package.
        Files.writeString(cfg, "android_resource_apk=" + target.resolve("resources.ap_") + "\nandroid_merged_manifest="
                + base.resolve("src/main/AndroidManifest.xml") + "\nandroid_merged_assets=" + assets + "\nandroid_custom_package=com.beltavex.app\n");
    }

    /** aapt 1 reads no {@code <id name=x/>} and the API 29 framework has no lStar. */
    static String fixValues(String s) {
        // Rewrites the self-closing form only, for example <id name="x"/> becomes <item type="id"
        // name="x"/>.
        s = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        // Drops the self-closing declaration of attr android:lStar wherever it appears in a main
        // AAR's values XML.
        return s.replaceAll("<attr name=\"android:lStar\"\\s*/>", "");
    }

    static String publicXml() throws IOException {
        // The R.java in the source tree supplies the names and ids to keep.
        String r = Files.readString(base.resolve("src/main/java/com/beltavex/app/R.java"));
        Set<String> have = new HashSet<>();
        Path res = base.resolve("src/main/res");
        if (Files.isDirectory(res)) try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                // The type is the directory name up to its first '-', and the name is the file
                // name up to its first '.', so drawable-hdpi/icon.9.png counts as drawable/icon.
                // From values files only <string> names are taken, stored as string/<name>.
                String dir = f.getParent().getFileName().toString(), type = dir.split("-")[0], fn = f.getFileName().toString();
                if (type.equals("values")) {
                    Matcher m = Pattern.compile("<string name=\"([^\"]+)\"").matcher(Files.readString(f));
                    while (m.find()) have.add("string/" + m.group(1));
                } else have.add(type + "/" + fn.substring(0, fn.indexOf('.')));
            }
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // Each match is one nested class, such as class string { ... }. Its body ends at the first
        // closing brace indented by four spaces, because .*? is lazy.
        Matcher cls = Pattern.compile("class (\\w+) \\{(.*?)\\n    \\}", Pattern.DOTALL).matcher(r);
        while (cls.find()) {
            Matcher f = Pattern.compile("int (\\w+) = (0x[0-9a-fA-F]+);").matcher(cls.group(2));
            // A field gets an entry only when its type/name pair was found on disk. For example,
            // int icon = 0x7f020001 in class drawable plus a res/drawable/icon.png file gives
            // <public type="drawable" name="icon" id="0x7f020001"/>.
            while (f.find())
                if (have.contains(cls.group(1) + "/" + f.group(1)))
                    sb.append("  <public type=\"").append(cls.group(1)).append("\" name=\"").append(f.group(1)).append("\" id=\"").append(f.group(2)).append("\"/>\n");
        }
        return sb.append("</resources>\n").toString();
    }

    /** Library code reads every field its R.txt lists; those aapt no longer makes are added (lStar as an alias). */
    static void patchR(Path r, String txt) throws IOException {
        // Nothing is done when aapt wrote no R.java for this package.
        if (!Files.exists(r)) return;
        String src = Files.readString(r);
        Map<String, StringBuilder> add = new LinkedHashMap<>();
        for (String line : txt.split("\n")) {
            // R.txt lines look like "int string app_name 0x7f0b0001". Lines of type int[] and
            // lines with fewer than four tokens are skipped.
            String[] t = line.trim().split(" ", 4);
            if (t.length < 4 || t[0].equals("int[]")) continue;
            String type = t[1], name = t[2];
            int c = src.indexOf("public static final class " + type + " {");
            // The search covers only the body of the matching class in the generated source. A
            // field already there is left alone.
            if (c >= 0 && Pattern.compile("\\b" + name + "\\s*=").matcher(src.substring(c, src.indexOf("\n    }", c))).find()) continue;
            // A field named X_android_lStar is set to X_lStar, and any other missing field is set
            // to 0. Added fields are non-final.
            String v = name.endsWith("_android_lStar") ? name.replace("_android_lStar", "_lStar") : "0";
            add.computeIfAbsent(type, k -> new StringBuilder()).append("        public static int ").append(name).append(" = ").append(v).append(";\n");
        }
        for (Map.Entry<String, StringBuilder> e : add.entrySet()) {
            String head = "public static final class " + e.getKey() + " {\n";
            int i = src.indexOf(head);
            // A class that R.java lacks is appended as a new nested class just before the file's
            // last '}'.
            if (i < 0) { src = src.substring(0, src.lastIndexOf('}')) + "    " + head + e.getValue() + "    }\n}\n"; continue; }
            // end points to the start of the class's closing-brace line, so the new fields go at
            // the end of its body.
            int end = src.indexOf("\n    }", i) + 1;
            src = src.substring(0, end) + e.getValue() + src.substring(end);
        }
        Files.writeString(r, src);
    }

    static void unjar(InputStream in, Path dest) throws IOException {
        ZipInputStream z = new ZipInputStream(in);
        for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
            // Directory entries and multi-release entries under META-INF/versions are skipped.
            if (e.isDirectory() || e.getName().startsWith("META-INF/versions")) continue;
            Path p = dest.resolve(e.getName()).normalize();
            // An entry whose normalized path falls outside dest, such as ../x, is skipped.
            if (!p.startsWith(dest)) continue;
            Files.createDirectories(p.getParent());
            Files.copy(z, p, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static List<Path> list(Path d) throws IOException {
        // A missing directory gives an empty list, so a project without AARs still runs aapt on
        // its own res.
        if (!Files.isDirectory(d)) return List.of();
        try (Stream<Path> s = Files.list(d)) { return s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
    }

    static Set<String> names(Path d) throws IOException {
        return list(d).stream().map(p -> p.getFileName().toString()).collect(Collectors.toSet());
    }

    static void deleteTree(Path d) throws IOException {
        if (!Files.exists(d)) return;
        // Reverse order puts children before their parents, so each directory is empty by the time
        // it is deleted. A failed delete is ignored.
        try (Stream<Path> s = Files.walk(d)) { s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete()); }
    }
}
