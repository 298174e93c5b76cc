// Build helper run with the JDK's single-file launcher from the Maven build (Maven can't unpack AARs).
//   unpack <aar dir> <classes out> <aars out>   classes of each AAR to one folder, its res/, R.txt and manifest kept
//   plugins <jar dir> <out dir>                 Kotlin compiler plugins built for the embeddable compiler, made
//                                               to load in the plain compiler that kotlin-maven-plugin runs
//   aapt <manifest> <app res> <aars dir> <gen dir> <resources.ap_> <symbols dir> <framework-res.apk>
//                                               links the resources and writes R for the app and each AAR package
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AarTool {
    public static void main(String[] args) throws Exception {
        switch (args[0]) {
            case "unpack" -> unpack(Paths.get(args[1]), Paths.get(args[2]), Paths.get(args[3]));
            case "plugins" -> plugins(Paths.get(args[1]), Paths.get(args[2]));
            case "aapt" -> aapt(args);
            default -> throw new IllegalArgumentException(args[0]);
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path q : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(q);
        }
    }

    // ---- unpack

    static void unpack(Path aarDir, Path classesOut, Path aarsOut) throws IOException {
        deleteTree(aarsOut);
        deleteTree(classesOut);
        Files.createDirectories(classesOut);
        List<Path> aars;
        try (Stream<Path> s = Files.list(aarDir)) {
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().toList();
        }
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path out = aarsOut.resolve(name);
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    if (e.isDirectory()) continue;
                    String n = e.getName();
                    byte[] data = zip.getInputStream(e).readAllBytes();
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unjar(data, classesOut);
                    } else if (n.startsWith("res/")) {
                        write(out.resolve(n), n.endsWith(".xml") ? fixRes(n, data) : data);
                    } else if (n.equals("R.txt") || n.equals("AndroidManifest.xml")) {
                        write(out.resolve(n), data);
                    }
                }
            }
        }
    }

    static void unjar(byte[] jar, Path out) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA)")
                        || n.endsWith("module-info.class")) continue;
                write(out.resolve(n), in.readAllBytes());
            }
        }
    }

    /** aapt 1 can't read three forms that newer AARs use. */
    static byte[] fixRes(String name, byte[] data) {
        String s = new String(data, StandardCharsets.UTF_8);
        if (name.startsWith("res/values")) {
            s = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            s = s.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
            s = s.replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"", "<attr name=\"$1\"");
            s = s.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
        } else {
            s = s.replace("=\"@id/", "=\"@+id/");
        }
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static void write(Path p, byte[] data) throws IOException {
        Files.createDirectories(p.getParent());
        Files.write(p, data);
    }

    // ---- plugins: names relocated in the embeddable compiler, back to the plain compiler's

    static final String[][] RELOCATED = {
            {"org/jetbrains/kotlin/com/intellij", "com/intellij"},
            {"org.jetbrains.kotlin.com.intellij", "com.intellij"},
            {"org/jetbrains/kotlin/com/google", "com/google"},
            {"org.jetbrains.kotlin.com.google", "com.google"},
            {"org/jetbrains/kotlin/org/jdom", "org/jdom"},
            {"org/jetbrains/kotlin/it/unimi", "it/unimi"},
            {"org/jetbrains/kotlin/gnu/trove", "gnu/trove"},
    };

    static String unrelocate(String s) {
        for (String[] r : RELOCATED) s = s.replace(r[0], r[1]);
        return s;
    }

    static void plugins(Path in, Path out) throws IOException {
        Files.createDirectories(out);
        List<Path> jars;
        try (Stream<Path> s = Files.list(in)) {
            jars = s.filter(p -> p.toString().endsWith(".jar")).toList();
        }
        for (Path jar : jars) {
            try (ZipFile zip = new ZipFile(jar.toFile());
                 ZipOutputStream zo = new ZipOutputStream(Files.newOutputStream(out.resolve(jar.getFileName())))) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    if (e.isDirectory()) continue;
                    byte[] data = zip.getInputStream(e).readAllBytes();
                    String n = e.getName();
                    if (n.endsWith(".class")) data = rewriteClass(data);
                    else if (n.startsWith("META-INF/services/")) {
                        n = unrelocate(n);
                        data = unrelocate(new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                    }
                    zo.putNextEntry(new ZipEntry(n));
                    zo.write(data);
                    zo.closeEntry();
                }
            }
        }
    }

    /** Rewrites the UTF8 entries of a class file's constant pool; the rest of the file is copied as it is. */
    static byte[] rewriteClass(byte[] b) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bo);
        out.writeInt(in.readInt());
        out.writeShort(in.readUnsignedShort());
        out.writeShort(in.readUnsignedShort());
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1 -> out.writeUTF(unrelocate(in.readUTF()));
                case 3, 4, 9, 10, 11, 12, 17, 18 -> out.writeInt(in.readInt());
                case 5, 6 -> { out.writeLong(in.readLong()); i++; }
                case 7, 8, 16, 19, 20 -> out.writeShort(in.readUnsignedShort());
                case 15 -> { out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); }
                default -> throw new IOException("constant pool tag " + tag);
            }
        }
        in.transferTo(out);
        return bo.toByteArray();
    }

    // ---- aapt

    static void aapt(String[] a) throws Exception {
        Path manifest = Paths.get(a[1]), appRes = Paths.get(a[2]), aars = Paths.get(a[3]), gen = Paths.get(a[4]);
        Path apOut = Paths.get(a[5]), sym = Paths.get(a[6]);
        deleteTree(gen);
        Files.createDirectories(gen);
        Files.createDirectories(sym);
        List<Path> libs;
        try (Stream<Path> s = Files.list(aars)) {
            libs = s.filter(Files::isDirectory).sorted().toList();
        }
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", manifest.toString(), "-I", a[7], "-J", gen.toString(),
                "-F", apOut.toString(), "--output-text-symbols", sym.toString(), "-S", appRes.toString()));
        for (Path lib : libs) {
            if (Files.isDirectory(lib.resolve("res"))) { cmd.add("-S"); cmd.add(lib.resolve("res").toString()); }
        }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Map<String, String> table = new HashMap<>();
        for (String line : Files.readAllLines(sym.resolve("R.txt"))) {
            String[] f = line.split(" ", 4);
            if (f.length == 4) table.put(f[1] + " " + f[2], f[0] + " " + f[3]);
        }
        String appPackage = packageOf(manifest);
        Map<String, Set<String>> byPackage = new TreeMap<>();
        for (Path lib : libs) {
            Path rtxt = lib.resolve("R.txt");
            if (!Files.exists(rtxt) || !Files.exists(lib.resolve("AndroidManifest.xml"))) continue;
            String pkg = packageOf(lib.resolve("AndroidManifest.xml"));
            if (pkg.equals(appPackage)) continue;
            Set<String> keys = byPackage.computeIfAbsent(pkg, k -> new TreeSet<>());
            for (String line : Files.readAllLines(rtxt)) {
                String[] f = line.split(" ", 4);
                if (f.length == 4 && table.containsKey(f[1] + " " + f[2])) keys.add(f[1] + " " + f[2]);
            }
        }
        for (Map.Entry<String, Set<String>> e : byPackage.entrySet()) {
            StringBuilder sb = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
            String type = null;
            for (String key : e.getValue()) {
                String[] k = key.split(" ");
                if (!k[0].equals(type)) {
                    if (type != null) sb.append("    }\n");
                    type = k[0];
                    sb.append("    public static final class ").append(type).append(" {\n");
                }
                String[] v = table.get(key).split(" ", 2);
                sb.append("        public static final ").append(v[0]).append(' ').append(k[1]).append(" = ")
                        .append(v[1]).append(";\n");
            }
            if (type != null) sb.append("    }\n");
            sb.append("}\n");
            write(gen.resolve(e.getKey().replace('.', '/')).resolve("R.java"), sb.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    static String packageOf(Path manifest) throws IOException {
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        if (!m.find()) throw new IOException("no package in " + manifest);
        return m.group(1);
    }
}
