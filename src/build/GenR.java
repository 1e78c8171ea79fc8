/*
 * Turns aapt2's R.txt into Java source for R classes. main groups the R.txt lines into field
 * declarations per resource type and builds the app's R from them. It then walks the class list
 * plus one R per library package, writing for each entry either a top-level R_type subclass or an
 * R whose nested classes extend the app's. styleableAliases fills the styleable body, and write
 * places each file. The app's R is written last, since entries naming it add nested classes during
 * the walk.
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes the app's R classes from aapt2's R.txt, so that their ids stay those of the resource table.
 * The app package's R holds every field; the other R classes that the code names (r-classes.txt) extend its
 * nested classes, so they share its constants.
 * The libraries' packages (AARs) get such an R too, so that their classes find their resources.
 * Usage: java GenR.java R.txt r-classes.txt OUT_DIR APP_PACKAGE [LIBRARY_PACKAGES, colon-separated]
 */
public class GenR {
    public static void main(String[] args) throws IOException {
        // Keeps the types in the order they first appear in R.txt, which becomes the order of the
        // nested classes in every generated R.
        Map<String, List<String>> types = new LinkedHashMap<>();
        for (String line : Files.readAllLines(Path.of(args[0]))) {
            // The limit of 4 keeps an int[] value such as "{ 1, 2 }" whole in the fourth column
            // despite its spaces.
            String[] columns = line.split(" ", 4);
            if (columns.length < 4) continue;
            String field = columns[0].equals("int[]")
                    ? "public static final int[] " + columns[2] + " = " + columns[3] + ";"
                    : "public static final int " + columns[2] + " = " + columns[3] + ";";
            // Example: "int string title 42" adds "public static final int title = 42;" under
            // string.
            types.computeIfAbsent(columns[1], k -> new ArrayList<>()).add(field);
        }
        String app = args[3];
        StringBuilder main = new StringBuilder("package " + app + ";\n\npublic final class R {\n");
        for (Map.Entry<String, List<String>> entry : types.entrySet()) {
            // These are not final, so the other R classes can extend them and inherit the
            // constants.
            main.append("  public static class ").append(entry.getKey()).append(" {\n");
            for (String field : entry.getValue()) main.append("    ").append(field).append('\n');
            main.append("  }\n");
        }
        StringBuilder mainExtras = new StringBuilder();
        List<String> classes = new ArrayList<>(Files.readAllLines(Path.of(args[1])));
        if (args.length > 4) for (String lib : args[4].split(":")) if (!lib.isBlank()) classes.add(lib.strip() + ".R");
        for (String line : classes) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] spec = line.split("\\s+");
            String cls = spec[0];
            int dot = cls.lastIndexOf('.');
            // A class name needs a dot; without one, substring(0, -1) throws.
            String pkg = cls.substring(0, dot), name = cls.substring(dot + 1);
            StringBuilder extras = new StringBuilder();
            // NAME=type: a nested class NAME with the fields of R.type;
            // styleable+PREFIX=A,B: index aliases PREFIX_x = A_x for each index x of the styleables A, B
            for (int i = 1; i < spec.length; i++) {
                String[] kv = spec[i].split("=", 2);
                if (kv[0].startsWith("styleable+")) continue;
                extras.append("  public static class ").append(kv[0]).append(" extends ").append(app)
                        .append(".R.").append(kv[1]).append(" {}\n");
            }
            StringBuilder out = new StringBuilder();
            // The app's own R gets no separate file here; its extras become nested classes of the
            // main R.
            if (cls.equals(app + ".R")) {
                mainExtras.append(extras);
                continue;
            }
            out.append("package ").append(pkg).append(";\n\n");
            // With app "com.app", "com.lib.R_string" gives "public class R_string extends
            // com.app.R.string {}".
            if (name.startsWith("R_")) {
                out.append("public class ").append(name).append(" extends ").append(app).append(".R.")
                        .append(name.substring(2)).append(" {}\n");
            } else {
                out.append("public final class R {\n");
                for (String type : types.keySet()) {
                    out.append("  public static class ").append(type).append(" extends ").append(app)
                            .append(".R.").append(type).append(" {");
                    if (type.equals("styleable")) out.append(styleableAliases(spec, types.get(type)));
                    out.append("}\n");
                }
                out.append(extras).append("}\n");
            }
            write(Path.of(args[2]), pkg, name, out.toString());
        }
        // mainExtras is complete only after the loop, since any entry may name the app's R.
        main.append(mainExtras).append("}\n");
        write(Path.of(args[2]), app, "R", main.toString());
    }

    /**
     * For "styleable+Toolbar=ActionBar" and the field "public static final int
     * ActionBar_background = 0;" it emits "public static final int Toolbar_background =
     * ActionBar_background;", which resolves through the inherited field. int[] fields never match
     * the prefix, but fields of a styleable named like "ActionBar_x" do.
     */
    static String styleableAliases(String[] spec, List<String> styleable) {
        StringBuilder out = new StringBuilder();
        for (int i = 1; i < spec.length; i++) {
            if (!spec[i].startsWith("styleable+")) continue;
            String[] kv = spec[i].substring("styleable+".length()).split("=", 2);
            for (String from : kv[1].split(",")) {
                for (String field : styleable) {
                    String prefix = "public static final int " + from + "_";
                    if (!field.startsWith(prefix)) continue;
                    String attr = field.substring(prefix.length(), field.indexOf(' ', prefix.length()));
                    out.append("\n    public static final int ").append(kv[0]).append('_').append(attr)
                            .append(" = ").append(from).append('_').append(attr).append(';');
                }
            }
        }
        // An empty result leaves the body as "{}"; otherwise the closing brace gets its own
        // indented line.
        return out.length() == 0 ? "" : out.append("\n  ").toString();
    }

    static void write(Path dir, String pkg, String name, String text) throws IOException {
        // Package com.app and name R give OUT_DIR/com/app/R.java; an existing file is replaced.
        Path packageDir = dir.resolve(pkg.replace('.', '/'));
        Files.createDirectories(packageDir);
        Files.writeString(packageDir.resolve(name + ".java"), text);
    }
}
