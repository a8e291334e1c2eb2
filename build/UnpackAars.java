/*
 * Build helper, run by exec-maven-plugin before compiling: Maven puts no AAR on a class path, so
 * this unpacks each AAR's classes.jar and libs/*.jar into the classes folder, and compiles an R class
 * for each AAR from its R.txt. AAR ids come as 0; each (type, name) gets one application id here,
 * the same in every package, while styleable arrays and indices keep the values R.txt gives.
 * Usage: java UnpackAars.java AAR_FOLDER CLASSES_FOLDER
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;
import javax.tools.ToolProvider;

/**
 * Both maps outlive the AAR loop: ids is keyed by "type/name", and typeNumbers numbers resource
 * types from 1 in the order they are first seen.
 */
public class UnpackAars {
    public static void main(String[] args) throws Exception {
        // The R sources go to an r-sources folder beside the classes folder, so CLASSES_FOLDER
        // target/classes gives target/r-sources.
        Path classes = Paths.get(args[1]), sources = Paths.get(args[1], "..", "r-sources").normalize();
        Map<String, Integer> ids = new HashMap<>(), typeNumbers = new HashMap<>();
        List<String> rFiles = new ArrayList<>();
        File[] aars = new File(args[0]).listFiles((dir, name) -> name.endsWith(".aar"));
        // Sorting fixes the order in which types and names are first seen, so ids come out the
        // same on each run; it also decides which AAR's copy of a duplicate class file is written
        // last.
        Arrays.sort(aars);
        for (File aar : aars) {
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry entry : Collections.list(zip.entries())) {
                    String name = entry.getName();
                    // Only classes.jar and jars directly under libs/ are unpacked, since [^/]+
                    // rejects jars in deeper folders.
                    if (name.equals("classes.jar") || name.matches("libs/[^/]+\\.jar")) unjar(zip.getInputStream(entry), classes);
                }
                ZipEntry rTxt = zip.getEntry("R.txt");
                // An AAR without R.txt adds classes only and gets no R class.
                if (rTxt == null) continue;
                String manifest = new String(zip.getInputStream(zip.getEntry("AndroidManifest.xml")).readAllBytes());
                Matcher pkg = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                // Without a package attribute there is no package for the R class, so this AAR's
                // R.txt is skipped.
                if (!pkg.find()) continue;
                // TreeMap orders the nested classes by type name, so the source text is stable
                // between runs.
                Map<String, StringBuilder> types = new TreeMap<>();
                for (String line : new String(zip.getInputStream(rTxt).readAllBytes()).split("\n")) {
                    // A line reads like "int anim fade 0x0": Java type, resource type, name and
                    // value; the limit of 4 keeps a value with spaces, such as "{ 0x0, 0x0 }",
                    // whole.
                    String[] parts = line.trim().split(" ", 4);
                    if (parts.length < 4) continue;
                    String value = parts[3];
                    // Styleable ints are indices into their arrays rather than resource ids, so
                    // only they keep the value R.txt gives.
                    if (parts[0].equals("int") && !parts[1].equals("styleable")) {
                        // size() + 1 is read before the insert, so the first type seen gets 1 and
                        // the second gets 2.
                        int type = typeNumbers.computeIfAbsent(parts[1], t -> typeNumbers.size() + 1);
                        // The low 16 bits count ids across all types: the first name of type 1
                        // gets 0x7f010000, and a first name of type 2 seen next gets 0x7f020001.
                        value = "0x" + Integer.toHexString(ids.computeIfAbsent(parts[1] + "/" + parts[2],
                                k -> 0x7f000000 | type << 16 | ids.size()));
                    } else if (parts[0].equals("int[]")) {
                        // R.txt writes arrays as "{ ... }", so this prefix turns the value into a
                        // Java array initializer.
                        value = "new int[] " + value;
                    }
                    // Each line becomes a field of its type's nested class, for example "public
                    // static final int fade = 0x7f010000;".
                    types.computeIfAbsent(parts[1], t -> new StringBuilder()).append("    public static final ")
                            .append(parts[0]).append(' ').append(parts[2]).append(" = ").append(value).append(";\n");
                }
                StringBuilder source = new StringBuilder("package " + pkg.group(1) + ";\npublic final class R {\n");
                types.forEach((type, fields) -> source.append("  public static final class ").append(type)
                        .append(" {\n").append(fields).append("  }\n"));
                Path file = sources.resolve(pkg.group(1).replace('.', '/')).resolve("R.java");
                Files.createDirectories(file.getParent());
                Files.writeString(file, source.append("}\n"));
                rFiles.add(file.toString());
            }
        }
        // With -d set to the classes folder, each R class lands beside the unpacked library
        // classes.
        List<String> javac = new ArrayList<>(List.of("-nowarn", "-d", classes.toString()));
        javac.addAll(rFiles);
        // A failed compile ends the process with status 1, which fails the Maven step.
        if (ToolProvider.getSystemJavaCompiler().run(null, null, null, javac.toArray(new String[0])) != 0) System.exit(1);
    }

    private static void unjar(InputStream in, Path into) throws IOException {
        try (ZipInputStream jar = new ZipInputStream(in)) {
            for (ZipEntry entry; (entry = jar.getNextEntry()) != null; ) {
                Path target = into.resolve(entry.getName()).normalize();
                // Directory entries are skipped because the parent folders are created for each
                // file.
                if (entry.isDirectory()) continue;
                Files.createDirectories(target.getParent());
                // Copying from the ZipInputStream reads only the current entry, and an existing
                // file, such as the same class from an earlier AAR, is replaced.
                Files.copy(jar, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
