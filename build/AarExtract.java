// Run by exec-maven-plugin as a JDK single-file program:
//   java build/AarExtract.java <aarDir> <classesDir> <unpackDir> [<aaptPropsFile>]
// For every *.aar under <aarDir> (copied there by dependency:copy-dependencies): unzips the classes of
// classes.jar and libs/*.jar into <classesDir>, and R.txt, AndroidManifest.xml, res/**, assets/**, jni/**
// into <unpackDir>/<aar file name without .aar>/.
// With <aaptPropsFile>: writes aapt.lib.args=--extra-packages p1:p2 -S <lib res> -S ... for every AAR that has
// resources, so aapt links the libraries' resources into the app package and generates their R classes.
import java.io.*;
import java.nio.file.*;
import java.util.stream.*;
import java.util.zip.*;

public class AarExtract {
    public static void main(String[] args) throws IOException {
        Path aarDir = Paths.get(args[0]), classes = Paths.get(args[1]), unpack = Paths.get(args[2]);
        if (!Files.isDirectory(aarDir)) return;
        Files.createDirectories(classes);
        java.util.List<Path> aars;
        try (Stream<Path> s = Files.walk(aarDir)) {
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        StringBuilder pkgs = new StringBuilder(), res = new StringBuilder();
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
            int n = 0;
            try (ZipFile zf = new ZipFile(aar.toFile())) {
                for (ZipEntry e : java.util.Collections.list(zf.entries())) {
                    String en = e.getName();
                    if (e.isDirectory()) continue;
                    if (en.equals("classes.jar") || (en.startsWith("libs/") && en.endsWith(".jar"))) {
                        try (ZipInputStream jar = new ZipInputStream(zf.getInputStream(e))) {
                            for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                                String cn = c.getName();
                                if (c.isDirectory() || cn.startsWith("META-INF/")) continue;
                                n += copy(jar, safe(classes, cn));
                            }
                        }
                    } else if (en.equals("R.txt") || en.equals("AndroidManifest.xml") || en.startsWith("res/")
                            || en.startsWith("assets/") || en.startsWith("jni/")) {
                        try (InputStream in = zf.getInputStream(e)) { copy(in, safe(unpack.resolve(name), en)); }
                    }
                }
            }
            System.out.println("[aar] " + name + ": " + n + " class files -> " + classes);
            Path libRes = unpack.resolve(name).resolve("res"), manifest = unpack.resolve(name).resolve("AndroidManifest.xml");
            if (Files.isDirectory(libRes) && Files.exists(manifest)) {
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("package=\"([^\"]+)\"")
                        .matcher(Files.readString(manifest));
                if (m.find()) {
                    pkgs.append(pkgs.length() == 0 ? "" : ":").append(m.group(1));
                    res.append(" -S ").append(libRes.toAbsolutePath());
                }
            }
        }
        if (args.length > 3) {
            String line = pkgs.length() == 0 ? "" : "--extra-packages " + pkgs + res;
            Files.createDirectories(Paths.get(args[3]).toAbsolutePath().getParent());
            Files.writeString(Paths.get(args[3]), "aapt.lib.args=" + line.replace("\\", "/") + "\n");
        }
    }

    static Path safe(Path root, String entry) throws IOException {
        Path p = root.resolve(entry).normalize();
        if (!p.startsWith(root.normalize())) throw new IOException("bad entry " + entry);
        return p;
    }

    static int copy(InputStream in, Path to) throws IOException {
        Files.createDirectories(to.getParent());
        Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
        return to.toString().endsWith(".class") ? 1 : 0;
    }
}
