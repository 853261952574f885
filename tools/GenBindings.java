/*
 * Turns layout XML into generated sources in main: every XML file in the layout folders joins a
 * Layout keyed by file name, so one layout's variants in several configuration folders merge into
 * one entry with a root per file. Default binding class names, BR and the generated files come
 * only after all files are parsed, since include lookups in collect need every layout known. The
 * static layouts map, classDirs and presentCache are shared state; classDirs must be set before
 * parsing, because variable types are resolved while each file is read. The aapt copy is rewritten
 * last.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import javax.xml.XMLConstants;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Generates from res/layout*&#47;*.xml what AGP generates from layouts (the layouts stay as written):
 *  - per data-binding layout (root &lt;layout>): com.obvador.familyphoto.databinding.XBinding (or &lt;data class>),
 *    a ViewDataBinding with a final field per view id, the &lt;variable>s with setters/getters/setVariable, and
 *    inflate()/bind(); plus com.obvador.familyphoto.BR and androidx.databinding.DataBinderMapperImpl;
 *  - per layout: package kotlinx.android.synthetic.main.LAYOUT, the view properties of the retired Kotlin Android
 *    Extensions (Activity.x, Fragment.x, View.x; ids of included layouts too).
 * Usage: java tools/GenBindings.java RES_DIR OUT_SRC_DIR [AAPT_RES_COPY [CLASS_DIR...]]
 *  AAPT_RES_COPY: the copy of RES_DIR that aapt compiles; its &lt;layout> files are rewritten in place as AGP does
 *    (wrapper and &lt;data> removed, @{...} attributes dropped, root tagged "layout/NAME_0"), and layout folders
 *    missing from it (e.g. -v31, dropped by FixAarRes) are ignored.
 *  CLASS_DIR...: where dotted view classes and variable types are looked for (.class, .java or .kt declaring it);
 *    one found nowhere (e.g. a source still on not-compiled-yet) becomes android.view.View / Object, so the
 *    generated code compiles. java.*, javax.*, android.*, kotlin.*, kotlinx.* are taken as present.
 */
public class GenBindings {
    /**
     * Namespace URI for the getAttributeNS calls in idOf and stripCopies, which find android:id
     * and android:tag only because main makes the parser namespace-aware.
     */
    static final String APP = "com.obvador.familyphoto", R = APP + ".R", ANDROID = "http://schemas.android.com/apk/res/android";
    /**
     * Bare tags listed here live in android.view; viewType sends other bare tags but WebView to
     * android.widget, e.g. Button gives android.widget.Button.
     */
    static final Set<String> VIEW_PKG = Set.of("View", "ViewStub", "SurfaceView", "TextureView", "ViewGroup");
    static final Pattern ID = Pattern.compile("@\\+?id/([A-Za-z0-9_.]+)"), TYPE_NAME = Pattern.compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");

    /**
     * binding marks an include typed by the included layout's binding class and filled through its
     * bind().
     */
    record View(String id, String type, boolean binding) {}
    /**
     * One Layout per file name gathers all configuration variants; any variant with a <layout>
     * root makes it a binding layout.
     */
    static class Layout {
        String name, bindingClass; boolean isBinding;
        List<Element> roots = new ArrayList<>();                  // effective roots (inside <layout>), one per config
        Map<String, String> vars = new LinkedHashMap<>();       // variable name -> resolved type
    }
    /**
     * Name order makes BR, mapper and log output the same on every run.
     */
    static final Map<String, Layout> layouts = new TreeMap<>();
    /**
     * Left empty, present() answers true for every name.
     */
    static List<Path> classDirs = List.of();

    public static void main(String[] args) throws Exception {
        // Without a third argument copy is null, which turns off both the folder filter and the
        // aapt rewrite.
        Path res = Path.of(args[0]), out = Path.of(args[1]), copy = args.length > 2 ? Path.of(args[2]) : null;
        classDirs = Arrays.stream(args).skip(3).map(Path::of).collect(Collectors.toList());
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        DocumentBuilder db = f.newDocumentBuilder();
        List<Path> files = new ArrayList<>();
        try (Stream<Path> s = Files.list(res)) {
            // Sorted, so layout comes before layout-land and the like: the default folder's root
            // is first and its <data class> and variables win.
            for (Path d : s.sorted().collect(Collectors.toList())) {
                String dn = d.getFileName().toString();
                // Reads as (not a layout folder) or (copy given and lacking this folder); a folder
                // such as layout-v31 missing from the copy yields no ids or variables.
                if (!dn.equals("layout") && !dn.startsWith("layout-") || copy != null && !Files.isDirectory(copy.resolve(dn))) continue;
                try (Stream<Path> x = Files.list(d)) { x.filter(p -> p.toString().endsWith(".xml")).sorted().forEach(files::add); }
            }
        }
        for (Path p : files) {
            String name = p.getFileName().toString().replaceFirst("\\.xml$", "");
            Layout l = layouts.computeIfAbsent(name, k -> { Layout n = new Layout(); n.name = k; return n; });
            Element root = db.parse(p.toFile()).getDocumentElement();
            // A plain layout's root gets synthetic properties but no binding class.
            if (!root.getTagName().equals("layout")) { l.roots.add(root); continue; }
            l.isBinding = true;
            // Imports are per file and used as variables are met, so an alias before its <import>
            // stays as written.
            Map<String, String> imports = new HashMap<>();
            for (Element c : children(root)) {
                if (!c.getTagName().equals("data")) { l.roots.add(c); continue; }
                String cls = c.getAttribute("class");
                // e.g. ".ui.Main" gives APP.ui.Main, "x.y.Main" stays, "Main" gives
                // APP.databinding.Main; the first class attribute over all variants wins.
                if (!cls.isEmpty() && l.bindingClass == null)
                    l.bindingClass = cls.startsWith(".") ? APP + cls : cls.contains(".") ? cls : APP + ".databinding." + cls;
                for (Element d : children(c)) {
                    String type = d.getAttribute("type");
                    if (d.getTagName().equals("import"))
                        imports.put(d.hasAttribute("alias") ? d.getAttribute("alias") : type.substring(type.lastIndexOf('.') + 1), type);
                    else if (d.getTagName().equals("variable")) l.vars.putIfAbsent(d.getAttribute("name"), resolve(type, imports));
                }
            }
        }
        // e.g. item_photo without <data class> gets APP.databinding.ItemPhotoBinding.
        for (Layout l : layouts.values())
            if (l.isBinding && l.bindingClass == null) l.bindingClass = APP + ".databinding." + pascal(l.name) + "Binding";

        // BR: sorted names numbered from 1, except viewModel = 8 (the app calls setVariable(8, viewModel))
        TreeSet<String> names = new TreeSet<>();
        layouts.values().forEach(l -> names.addAll(l.vars.keySet()));
        // Taken out so viewModel never gets a sequential id.
        names.remove("viewModel");
        StringBuilder br = new StringBuilder("package " + APP + ";\n\npublic class BR {\n  public static final int _all = 0;\n");
        int next = 1;
        // The 8 is skipped once: sorted names a to h give a=1 through g=7, then h=9.
        for (String n : names) { if (next == 8) next++; br.append("  public static final int ").append(n).append(" = ").append(next++).append(";\n"); }
        // viewModel = 8 is written even if no layout declares it.
        write(out, APP + ".BR", br.append("  public static final int viewModel = 8;\n}\n").toString());

        StringBuilder mapper = new StringBuilder("package androidx.databinding;\n\nimport android.view.View;\n\n"
            + "public class DataBinderMapperImpl {\n  public static ViewDataBinding bind(int layoutId, View root) {\n");
        StringBuilder tags = new StringBuilder();
        for (Layout l : layouts.values()) {
            if (l.isBinding) {
                writeBinding(out, l);
                mapper.append("    if (layoutId == ").append(R).append(".layout.").append(l.name).append(") return ")
                      .append(l.bindingClass).append(".bind(root);\n");
                tags.append("      case \"").append(l.name).append("\": return ").append(R).append(".layout.").append(l.name).append(";\n");
            }
            writeSynthetic(out, l);
        }
        // The generated getLayoutId takes the text between the first '/' and last '_':
        // "layout-land/main_0", as stripCopies tags it, gives main; a tag lacking either character
        // gives 0.
        mapper.append("    return null;\n  }\n\n  /** The layout id of a root tagged \"layout/NAME_0\" (the tag the build puts on binding layouts' roots), or 0. */\n"
            + "  public static int getLayoutId(String tag) {\n    if (tag == null || !tag.startsWith(\"layout\") || tag.indexOf('/') < 0 || tag.lastIndexOf('_') < 0) return 0;\n"
            + "    switch (tag.substring(tag.indexOf('/') + 1, tag.lastIndexOf('_'))) {\n").append(tags).append("      default: return 0;\n    }\n  }\n}\n");
        write(out, "androidx.databinding.DataBinderMapperImpl", mapper.toString());
        // Stripped only after generation, which reads RES_DIR, so the rewrite never changes what
        // is generated.
        int stripped = copy == null ? 0 : stripCopies(db, copy);
        System.out.printf("GenBindings: %d layouts, %d data-binding classes, %d BR ids, %d layouts rewritten for aapt%n",
            layouts.size(), layouts.values().stream().filter(l -> l.isBinding).count(), names.size() + 1, stripped);
    }

    static void writeBinding(Path out, Layout l) throws IOException {
        String cls = l.bindingClass.substring(l.bindingClass.lastIndexOf('.') + 1);
        StringBuilder fields = new StringBuilder(), init = new StringBuilder(), methods = new StringBuilder(), dispatch = new StringBuilder();
        // Shared by view and variable fields: ids user_name and userName both become userName and
        // the second is dropped; a clashing mX variable field is dropped too.
        Set<String> used = new HashSet<>();
        // Views come without include flattening, so an included binding layout is one field of its
        // binding type.
        for (View v : views(l, false, new HashSet<>())) {
            String fn = camel(v.id());
            if (!used.add(fn)) continue;
            fields.append("  public final ").append(v.type()).append(' ').append(fn).append(";\n");
            String find = "root.findViewById(" + R + ".id." + v.id() + ")";
            // A binding include is found, then wrapped by bind(), or stays null where this
            // configuration lacks it.
            init.append(v.binding() ? "    View " + fn + "Root = " + find + ";\n    this." + fn + " = " + fn + "Root == null ? null : "
                + v.type() + ".bind(" + fn + "Root);\n" : "    this." + fn + " = " + find + ";\n");
        }
        for (Map.Entry<String, String> e : l.vars.entrySet()) {
            String n = e.getKey(), t = e.getValue(), cap = Character.toUpperCase(n.charAt(0)) + n.substring(1);
            if (!used.add("m" + cap)) continue;
            fields.append("  private ").append(t).append(" m").append(cap).append(";\n");
            methods.append("  public void set").append(cap).append("(").append(t).append(" value) { this.m").append(cap).append(" = value; }\n")
                   .append("  public ").append(t).append(" get").append(cap).append("() { return m").append(cap).append("; }\n");
            // Matches on the BR constant of the same name, which main emits for every variable;
            // other ids return false.
            dispatch.append("    if (variableId == ").append(APP).append(".BR.").append(n).append(") { set").append(cap)
                    .append("((").append(t).append(") value); return true; }\n");
        }
        String lay = R + ".layout." + l.name;
        // The constructor is private, so bind() is the only way in; inflate goes through
        // DataBindingUtil with the layout id.
        write(out, l.bindingClass, "package " + l.bindingClass.substring(0, l.bindingClass.lastIndexOf('.')) + ";\n\n"
            + "import android.view.LayoutInflater;\nimport android.view.View;\nimport android.view.ViewGroup;\n\n"
            + "/** Generated by tools/GenBindings.java from layout/" + l.name + ".xml. */\n"
            + "public class " + cls + " extends androidx.databinding.ViewDataBinding {\n" + fields
            + "\n  private " + cls + "(View root) {\n    super(root);\n" + init + "  }\n\n" + methods
            + "\n  @Override\n  @SuppressWarnings(\"unchecked\")\n  public boolean setVariable(int variableId, Object value) {\n" + dispatch
            + "    return false;\n  }\n\n"
            + "  public static " + cls + " inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {\n"
            + "    return androidx.databinding.DataBindingUtil.inflate(inflater, " + lay + ", parent, attachToParent);\n  }\n\n"
            + "  public static " + cls + " inflate(LayoutInflater inflater) {\n    return inflate(inflater, null, false);\n  }\n\n"
            + "  public static " + cls + " bind(View view) {\n    return new " + cls + "(view);\n  }\n}\n");
    }

    static void writeSynthetic(Path out, Layout l) throws IOException {
        StringBuilder s = new StringBuilder("// Generated by tools/GenBindings.java from layout/" + l.name
            + ".xml: the view properties Kotlin Android Extensions made.\n@file:Suppress(\"unused\")\n\npackage kotlinx.android.synthetic.main." + l.name + "\n\n");
        for (View v : views(l, true, new HashSet<>())) {
            // Backticks let ids that are Kotlin keywords still compile as property names.
            String id = R + ".id." + v.id(), t = v.type(), p = "`" + v.id() + "`: " + t + "\n    get() = ";
            // The Fragment property goes through requireView, so it throws before the fragment has
            // a view.
            s.append("val android.app.Activity.").append(p).append("findViewById<").append(t).append(">(").append(id).append(")\n")
             .append("val androidx.fragment.app.Fragment.").append(p).append("requireView().findViewById<").append(t).append(">(").append(id).append(")\n")
             .append("val android.view.View.").append(p).append("findViewById<").append(t).append(">(").append(id).append(")\n\n");
        }
        Path f = out.resolve("kotlinx/android/synthetic/main/" + l.name + "/" + pascal(l.name) + ".kt");
        Files.createDirectories(f.getParent());
        Files.writeString(f, s.toString());
    }

    /** A layout's views with ids, first per id; synthetic: include's views too, typed by tag (no binding classes). */
    static List<View> views(Layout l, boolean synthetic, Set<String> visiting) {
        Map<String, View> m = new LinkedHashMap<>();
        // Breaks include cycles: a layout met again while it is being expanded adds nothing.
        if (!visiting.add(l.name)) return List.of();
        for (Element root : l.roots) collect(root, synthetic, visiting, m);
        // Removed on return, so a layout included twice side by side is expanded both times.
        visiting.remove(l.name);
        return new ArrayList<>(m.values());
    }

    static void collect(Element e, boolean synthetic, Set<String> visiting, Map<String, View> m) {
        String tag = e.getTagName(), id = idOf(e);
        if (tag.equals("include")) {
            // "@layout/footer" is looked up as footer; a layout not parsed gives null.
            Layout inc = layouts.get(e.getAttribute("layout").replaceFirst("^@layout/", ""));
            // An include's own id gives one view: View for an unknown layout; for synthetic the
            // included roots' type when all variants agree, else View; for bindings the binding
            // class, or View for a plain layout.
            if (id != null) {
                View v = inc == null ? new View(id, "android.view.View", false)
                    : synthetic ? new View(id, inc.roots.stream().map(GenBindings::viewType).distinct().count() == 1 ? viewType(inc.roots.get(0)) : "android.view.View", false)
                    : inc.isBinding ? new View(id, inc.bindingClass, true) : new View(id, "android.view.View", false);
                put(m, v);
            }
            // Synthetic also lists the included views, but with an include id the included root's
            // id is left out, since Android replaces it with the include's id.
            if (synthetic && inc != null)
                for (View v : views(inc, true, visiting))
                    if (id == null || inc.roots.stream().noneMatch(r -> v.id().equals(idOf(r)))) put(m, v);
            return;
        }
        // <tag>, <merge> and <requestFocus> are not views, so their id is skipped, though their
        // children are walked.
        if (id != null && !tag.matches("tag|merge|requestFocus")) put(m, new View(id, viewType(e), false));
        for (Element c : children(e)) collect(c, synthetic, visiting, m);
    }

    static void put(Map<String, View> m, View v) {            // first wins; configurations disagreeing on a type: View
        // e.g. an id that is a TextView in layout and a Button in layout-land becomes View; equal
        // types keep the first.
        m.merge(v.id(), v, (a, b) -> a.type().equals(b.type()) ? a : new View(a.id(), "android.view.View", false));
    }

    static String idOf(Element e) {
        Matcher m = ID.matcher(e.getAttributeNS(ANDROID, "id"));
        // Dots become underscores, e.g. "@+id/btn.save" gives btn_save.
        return m.matches() ? m.group(1).replace('.', '_') : null;
    }

    static String viewType(Element e) {
        String tag = e.getTagName();
        if (tag.equals("view")) tag = e.getAttribute("class");
        if (tag.isEmpty() || tag.equals("fragment") || tag.equals("merge") || tag.equals("include")) return "android.view.View";
        if (!tag.contains(".")) return (VIEW_PKG.contains(tag) ? "android.view." : tag.equals("WebView") ? "android.webkit." : "android.widget.") + tag;
        // A dotted class that present finds has '$' turned to '.', e.g. a.Outer$Inner gives
        // a.Outer.Inner; one not found becomes View so the output compiles.
        return present(tag) ? tag.replace('$', '.') : "android.view.View";
    }

    /** A variable's type with &lt;import> aliases resolved; Object if a class in it is found nowhere. */
    static String resolve(String type, Map<String, String> imports) {
        Matcher m = TYPE_NAME.matcher(type);
        StringBuilder sb = new StringBuilder();
        boolean ok = true;
        // e.g. with Item imported as com.a.Item, "java.util.List<Item>" gives
        // java.util.List<com.a.Item>; only dotted names are checked, and one missing turns the
        // whole type into Object.
        while (m.find()) {
            String n = m.group(), first = n.split("\\.")[0], r = imports.containsKey(first) ? imports.get(first) + n.substring(first.length()) : n;
            if (r.contains(".") && !present(r)) ok = false;
            // quoteReplacement keeps a '$' from being read as a group reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(r));
        }
        m.appendTail(sb);
        return ok ? sb.toString() : "Object";
    }

    /**
     * Caches both answers, so each missing name is searched and reported once.
     */
    static final Map<String, Boolean> presentCache = new HashMap<>();
    static boolean present(String fqn) {
        if (classDirs.isEmpty() || fqn.matches("(java|javax|kotlin|kotlinx)\\..*") || fqn.startsWith("android.") && !fqn.startsWith("android.support.")) return true;
        return presentCache.computeIfAbsent(fqn, k -> {
            String[] seg = k.split("\\.");
            int i = 0;
            while (i < seg.length - 1 && !Character.isUpperCase(seg[i].charAt(0))) i++;     // first segment naming a class
            // e.g. com.a.Outer.Inner and com.a.Outer$Inner both give package path com/a and class
            // Outer.
            String pkg = String.join("/", Arrays.copyOf(seg, i)), cls = seg[i].split("\\$")[0];
            // Matches anywhere in a source file of the package, so a class in an otherwise named
            // Kotlin file, or a data class, is found.
            Pattern decl = Pattern.compile("\\b(class|interface|object|typealias)\\s+" + Pattern.quote(cls) + "\\b");
            for (Path d : classDirs) {
                Path dir = d.resolve(pkg);
                if (Files.exists(dir.resolve(cls + ".class")) || Files.exists(dir.resolve(cls + ".java"))) return true;
                if (!Files.isDirectory(dir)) continue;
                try (Stream<Path> s = Files.list(dir)) {
                    // IOException is rethrown unchecked because the cache lambda may not throw
                    // checked exceptions.
                    for (Path p : s.filter(p -> p.toString().endsWith(".kt") || p.toString().endsWith(".java")).collect(Collectors.toList()))
                        if (decl.matcher(Files.readString(p)).find()) return true;
                } catch (IOException ex) { throw new UncheckedIOException(ex); }
            }
            System.out.println("GenBindings: " + k + " not found (not compiled yet?): typed as View/Object");
            return false;
        });
    }

    /** Rewrites the aapt copy's &lt;layout> files as AGP does: no wrapper, no &lt;data>, no @{...}; root tagged. */
    static int stripCopies(DocumentBuilder db, Path copy) throws Exception {
        int n = 0;
        Transformer tf = TransformerFactory.newInstance().newTransformer();
        try (Stream<Path> s = Files.walk(copy, 2)) {
            for (Path p : s.filter(p -> p.getParent().getFileName().toString().matches("layout(-.*)?") && p.toString().endsWith(".xml"))
                           .collect(Collectors.toList())) {
                Document doc = db.parse(p.toFile());
                Element layout = doc.getDocumentElement();
                // Files without a <layout> wrapper, such as ones rewritten by an earlier run, are
                // left as they are and not counted.
                if (!layout.getTagName().equals("layout")) continue;
                // A wrapper holding only <data> stops the run with an exception.
                Element root = children(layout).stream().filter(c -> !c.getTagName().equals("data")).findFirst()
                    .orElseThrow(() -> new IllegalStateException(p + ": <layout> without a view"));
                NamedNodeMap ns = layout.getAttributes();
                // xmlns declarations move from the wrapper to the root unless it has its own, so
                // prefixes like app: stay bound without the wrapper.
                for (int i = 0; i < ns.getLength(); i++) {
                    Attr a = (Attr) ns.item(i);
                    if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(a.getNamespaceURI()) && !root.hasAttributeNS(a.getNamespaceURI(), a.getLocalName()))
                        root.setAttributeNS(a.getNamespaceURI(), a.getName(), a.getValue());
                }
                dropExpressions(root);
                // An existing android:tag is kept; else layout-land/main.xml gets
                // "layout-land/main_0", which getLayoutId maps back to R.layout.main.
                if (!root.hasAttributeNS(ANDROID, "tag"))
                    root.setAttributeNS(ANDROID, "android:tag", p.getParent().getFileName() + "/" + p.getFileName().toString().replaceFirst("\\.xml$", "") + "_0");
                doc.replaceChild(root, layout);
                tf.transform(new DOMSource(doc), new StreamResult(p.toFile()));
                n++;
            }
        }
        return n;
    }

    static void dropExpressions(Element e) {
        NamedNodeMap as = e.getAttributes();
        // Runs backwards since removing shifts later indexes; "@{vm.title}" and two-way
        // "@={vm.name}" go even over several lines, while "@string/title" stays.
        for (int i = as.getLength() - 1; i >= 0; i--)
            if (((Attr) as.item(i)).getValue().trim().matches("(?s)@=?\\{.*\\}")) e.removeAttributeNode((Attr) as.item(i));
        for (Element c : children(e)) dropExpressions(c);
    }

    static List<Element> children(Element e) {
        List<Element> l = new ArrayList<>();
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof Element) l.add((Element) c);
        return l;
    }

    static String pascal(String s) {
        StringBuilder sb = new StringBuilder();
        // Splits on '_' and '.', skipping empty parts, so "item__photo.v2" gives ItemPhotoV2.
        for (String part : s.split("[_.]")) if (!part.isEmpty()) sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        return sb.toString();
    }

    static String camel(String s) {
        String p = pascal(s);
        return Character.toLowerCase(p.charAt(0)) + p.substring(1);
    }

    static void write(Path out, String fqn, String src) throws IOException {
        Path f = out.resolve(fqn.replace('.', '/') + ".java");
        Files.createDirectories(f.getParent());
        Files.writeString(f, src);
    }
}
