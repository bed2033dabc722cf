/*
 * Rewrites Android resource folders in place so that aapt v1, building against API 29, accepts
 * them. The first argument is a file with one API 29 attribute name per line, and every later
 * argument is a res directory. For each directory, qualifier folders for API 30 and above are
 * deleted before its XML files are gathered. A first pass moves every macro definition out of
 * values files into one map. A second pass inlines the macros, rewrites or strips what v1 or API
 * 29 cannot handle, and writes only the files that changed.
 */
import java.nio.file.*; import java.util.*; import java.util.regex.*; import java.util.stream.*;
/** java tools/AarResFix.java FRAMEWORK_ATTRS RES_DIR... : rewrites AAR res/ in place for aapt v1 + API 29. */
public class AarResFix {
  /**
   * The suffix alternatives cover 30–39, 40–99 and 100 or more, so values-v31 is dropped while
   * values-v29 and values-v3 are kept.
   */
  static final Pattern NEWER_DIR = Pattern.compile("-v(3\\d|[4-9]\\d|\\d{3,})$"); static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);
  static final Pattern DROP = Pattern.compile("<(overlayable|staging-public-group|staging-public-group-final|public-group)\\b.*?</\\1>|<(overlayable|public)\\b[^>]*/>", Pattern.DOTALL);
  static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>"); static final Pattern FRACTION = Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*([-0-9.]+%p?)\\s*</dimen>");
  static final Pattern STYLEABLE_ATTR = Pattern.compile("<attr\\s+([^>]*?)name=\"android:(\\w+)\"([^>]*?)/>");
  static final Pattern STYLE_ITEM = Pattern.compile("<item\\s+name=\"android:(\\w+)\"[^>]*>.*?</item>", Pattern.DOTALL);
  static final Pattern XML_ATTR = Pattern.compile("\\s+android:(\\w+)=\"[^\"]*\""); static final Pattern REF = Pattern.compile("\\?(?:android:attr/|android:)(\\w+)");

  public static void main(String[] a) throws Exception {
    Set<String> fw = new HashSet<>(Files.readAllLines(Paths.get(a[0])));
    List<Path> files = new ArrayList<>(); int dropped = 0, changed = 0;
    for (int i = 1; i < a.length; i++) {
      try (DirectoryStream<Path> ds = Files.newDirectoryStream(Paths.get(a[i]))) { // values-v31, color-v31, ...
        // Deleting before the walk below keeps files in dropped folders out of the list.
        for (Path d : ds) if (NEWER_DIR.matcher(d.getFileName().toString()).find()) { delete(d); dropped++; }
      }
      try (Stream<Path> s = Files.walk(Paths.get(a[i]))) { s.filter(p -> p.toString().endsWith(".xml")).sorted().forEach(files::add); }
    }
    Map<String, String> macros = new LinkedHashMap<>();   // <macro> is aapt2-only: collect, drop, inline
    // All files must be scanned before any inlining, since a reference in one file may name a
    // macro defined in another.
    for (Path f : files) if (values(f)) {
      String s = Files.readString(f); Matcher m = MACRO.matcher(s); boolean any = false;
      while (m.find()) { macros.put(m.group(1), m.group(2).trim()); any = true; }
      if (any) Files.writeString(f, MACRO.matcher(s).replaceAll(""));
    }
    for (Path f : files) {
      String s = Files.readString(f), o = s;
      // Longer names go first, so with foo and foo_bar defined, @macro/foo_bar is not spoiled by
      // replacing @macro/foo; five rounds resolve macros whose values use other macros up to that
      // depth.
      for (int r = 0; r < 5 && s.contains("@macro/"); r++) for (var e : macros.entrySet().stream().sorted(Comparator.comparingInt((Map.Entry<String, String> k) -> -k.getKey().length())).collect(Collectors.toList())) s = s.replace("@macro/" + e.getKey(), e.getValue());
      if (values(f)) {
        s = DROP.matcher(s).replaceAll("");
        s = ID_TAG.matcher(s).replaceAll("<item type=\"id\" name=\"$1\"/>");
        s = FRACTION.matcher(s).replaceAll("<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
        // android: attr in a styleable: no format (v1 reads it as a redefinition); one API 29 lacks
        // becomes local attr android_NAME, which keeps the R.styleable field name
        s = STYLEABLE_ATTR.matcher(s).replaceAll(m -> Matcher.quoteReplacement(fw.contains(m.group(2)) ? "<attr name=\"android:" + m.group(2) + "\"/>"
            : "<attr name=\"android_" + m.group(2) + "\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>"));
        // A style item setting an attribute that API 29 lacks is removed whole.
        s = STYLE_ITEM.matcher(s).replaceAll(m -> fw.contains(m.group(1)) ? Matcher.quoteReplacement(m.group()) : "");
      } else {
        s = s.replace("\"@id/", "\"@+id/");   // aapt2 allows forward references to ids; v1 wants @+id
        // Each unknown android: attribute is removed together with its leading whitespace.
        s = XML_ATTR.matcher(s).replaceAll(m -> fw.contains(m.group(1)) ? Matcher.quoteReplacement(m.group()) : "");
      }
      // Theme references to unknown attributes are only reported and are left in the text.
      Matcher r = REF.matcher(s);
      while (r.find()) if (!fw.contains(r.group(1))) System.err.println("WARNING: " + f + ": ?android:attr/" + r.group(1) + " is not in API 29");
      if (!s.equals(o)) { Files.writeString(f, s); changed++; }
    }
    System.out.println("AarResFix: " + files.size() + " xml, " + changed + " rewritten, " + macros.size() + " macros inlined, " + dropped + " API 30+ folders dropped");
  }
  static boolean values(Path f) { return f.getParent().getFileName().toString().startsWith("values"); }
  /**
   * Reverse order puts children before their parents, so each directory is already empty when it
   * is deleted.
   */
  static void delete(Path d) throws Exception { try (Stream<Path> s = Files.walk(d)) { for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p); } }
}
