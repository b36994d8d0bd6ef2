/*
 * Prepares what the app's tests need from its AAR dependencies, all in one run of main. Each .aar
 * is extracted once: jar classes go into target/classes, and manifest, R.txt and res go into a
 * folder per AAR. Resource XML is filtered by sanitize against the framework attribute names that
 * fwAttrs reads through aapt. Library manifests are then merged into the app manifest's DOM and
 * the R packages are collected. Finally aapt package runs, and a properties file is written that
 * points at its outputs. fwAttrs depends on aaptExe and fwFile, which main sets before anything
 * calls it.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;

/**
 * Build-time helper, run by maven-antrun-plugin as a single-file Java program (java AarPrep.java ...).
 * Input: the AARs that maven-dependency-plugin unpacked into aarDir/<artifact>/ (res/, AndroidManifest.xml).
 * Output: R.java for the app, its extra packages and every library package (aapt), a resource apk,
 * a merged text manifest for Robolectric and com/android/tools/test_config.properties.
 * Args: aapt frameworkResApk srcMainDir aarDir targetDir [extraPackages]
 */
public class AarPrep {
  /**
   * Takes the package attribute from the <manifest> start tag. The lazy [^>]*? stays inside that
   * tag and DOTALL lets it span lines, so <manifest followed by a newline and package="a.b"> gives
   * a.b.
   */
  static final Pattern PKG = Pattern.compile("<manifest[^>]*?\\spackage\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL);

  public static void main(String[] a) throws Exception {
    String aapt = a[0], framework = a[1];
    // Copied to statics before the first sanitize call, because fwAttrs runs aapt through them.
    aaptExe = aapt; fwFile = framework;
    Path srcMain = Paths.get(a[2]), aarDir = Paths.get(a[3]), target = Paths.get(a[4]);
    Path appManifest = srcMain.resolve("AndroidManifest.xml");
    String app = Files.readString(appManifest);
    // Null when the app manifest has no package attribute. The same value later replaces
    // ${applicationId} and becomes android_custom_package.
    String appPkg = match(PKG, app);
    // 1. unpack every .aar: classes.jar + libs/*.jar -> target/classes, the rest -> aarDir/<name>/
    Path classes = target.resolve("classes");
    List<Path> libs = new ArrayList<>();
    List<Path> aars;
    try (Stream<Path> s = Files.list(aarDir)) {
      // Sorted by file name, so the extraction order, and with it the -S order given to aapt, is
      // the same on every run.
      aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
    }
    for (Path aar : aars) {
      String name = aar.getFileName().toString();
      // Strips the 4-character .aar suffix, so foo.aar is unpacked into aarDir/foo.
      Path dir = aarDir.resolve(name.substring(0, name.length() - 4));
      libs.add(dir);
      // The marker is written only after every entry is copied, so an interrupted extraction runs
      // again. An AAR already marked still goes into libs, but its classes are not copied again.
      if (Files.exists(dir.resolve(".done"))) continue;
      try (java.util.zip.ZipFile z = new java.util.zip.ZipFile(aar.toFile())) {
        for (java.util.zip.ZipEntry e : Collections.list(z.entries())) {
          if (e.isDirectory()) continue;
          String n = e.getName();
          // Nested jars are read entry by entry and never written out whole. When two jars hold
          // the same class, the one extracted later wins, since REPLACE_EXISTING overwrites.
          if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
            try (java.util.zip.ZipInputStream jar = new java.util.zip.ZipInputStream(z.getInputStream(e))) {
              for (java.util.zip.ZipEntry je; (je = jar.getNextEntry()) != null; ) {
                String jn = je.getName();
                // META-INF entries and module-info.class are left out, so the jar manifests and
                // signatures of different jars do not collide in one classes folder.
                if (je.isDirectory() || jn.startsWith("META-INF/") || jn.endsWith("module-info.class")) continue;
                Path out = classes.resolve(jn);
                Files.createDirectories(out.getParent());
                // Copies only the current entry, because ZipInputStream reports end of stream at
                // the end of each entry.
                Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
              }
            }
          } else if (n.equals("AndroidManifest.xml") || n.startsWith("res/") || n.equals("R.txt")) {
            Path out = dir.resolve(n);
            Files.createDirectories(out.getParent());
            try (InputStream in = z.getInputStream(e)) {
              byte[] b = in.readAllBytes();
              // Only resource XML is decoded, filtered and re-encoded as UTF-8. Images and other
              // res files are copied byte for byte.
              if (n.startsWith("res/") && n.endsWith(".xml")) b = sanitize(new String(b, "UTF-8"), fwAttrs()).getBytes("UTF-8");
              Files.write(out, b);
            }
          }
        }
      }
      // Needed for an AAR that has none of the copied entries, which would otherwise have no
      // folder to hold the marker.
      Files.createDirectories(dir);
      Files.writeString(dir.resolve(".done"), "");
    }
    // extra R packages: the app's own (arg 6, colon-separated) + every library package
    Set<String> extra = new TreeSet<>();
    // The optional sixth argument is split on colons, so a.b:c.d gives a.b and c.d. The TreeSet
    // drops duplicates and keeps the names sorted for --extra-packages.
    if (a.length > 5 && !a[5].isBlank()) extra.addAll(Arrays.asList(a[5].split(":")));
    // merged manifest (text XML) for Robolectric: library <uses-permission> and <application> children
    // are added to the app manifest; a component declared twice (same tag + android:name) is merged.
    javax.xml.parsers.DocumentBuilderFactory f = javax.xml.parsers.DocumentBuilderFactory.newInstance();
    f.setNamespaceAware(true);
    // Namespace awareness is required so that getAttributeNS(ANDROID, "name") in find sees
    // android:name.
    org.w3c.dom.Document doc = f.newDocumentBuilder().parse(appManifest.toFile());
    org.w3c.dom.Element appRoot = doc.getDocumentElement();
    org.w3c.dom.Element application = child(appRoot, "application");
    for (Path lib : libs) {
      // Every library folder must hold an AndroidManifest.xml, or readString throws and the build
      // stops.
      String m = Files.readString(lib.resolve("AndroidManifest.xml"));
      String pkg = match(PKG, m);
      if (pkg != null && !pkg.equals(appPkg)) extra.add(pkg);
      // Replaced as text before parsing, so any attribute using the placeholder carries the app
      // package.
      m = m.replace("${applicationId}", appPkg);
      org.w3c.dom.Element root = f.newDocumentBuilder()
          .parse(new ByteArrayInputStream(m.getBytes("UTF-8"))).getDocumentElement();
      // startsWith also accepts uses-permission-sdk-23. A permission is inserted before the app's
      // <application> unless one with the same tag and name is already there, and a permission
      // without a name is always inserted. With no <application>, insertBefore with a null
      // reference appends at the end.
      for (org.w3c.dom.Element e : children(root))
        if (e.getTagName().startsWith("uses-permission") && find(appRoot, e) == null)
          appRoot.insertBefore(doc.importNode(e, true), application);
      org.w3c.dom.Element libApp = child(root, "application");
      if (libApp == null) continue;
      for (org.w3c.dom.Element e : children(libApp)) {
        org.w3c.dom.Element existing = find(application, e);
        // A component new to the app is copied whole. For a component already declared, only the
        // children missing by tag and android:name are appended, so nameless children are appended
        // again for every library.
        if (existing == null) { application.appendChild(doc.importNode(e, true)); continue; }
        for (org.w3c.dom.Element c : children(e))
          if (find(existing, c) == null) existing.appendChild(doc.importNode(c, true));
      }
    }
    // Removed after the loop, because both the sixth argument and the library manifests may name
    // the app package itself.
    extra.remove(appPkg);
    // packages whose R class the sources hold already (androidx.cardview, androidx.lifecycle.process) keep it
    extra.removeIf(pkg -> Files.exists(srcMain.resolve("java/" + pkg.replace('.', '/') + "/R.java")));
    Path mergedManifest = target.resolve("merged/AndroidManifest.xml");
    Files.createDirectories(mergedManifest.getParent());
    StringWriter sw = new StringWriter();
    // Serialized to a string with the default Transformer first, so that sanitize can drop
    // android: attributes unknown to the framework before the file is written.
    javax.xml.transform.TransformerFactory.newInstance().newTransformer().transform(
        new javax.xml.transform.dom.DOMSource(doc), new javax.xml.transform.stream.StreamResult(sw));
    // the same merged manifest goes into the resource apk (Robolectric reads components from there too)
    Files.writeString(mergedManifest, sanitize(sw.toString(), fwAttrs()));

    // aapt: app res first (wins), then every library res dir
    Path gen = target.resolve("generated-sources/r");
    Files.createDirectories(gen);
    Path apk = target.resolve("merged/resources.ap_");
    // -m creates the package folders under gen. --auto-add-overlay lets a later -S folder add
    // resources that the earlier ones lack.
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
        "-M", mergedManifest.toString(), "-I", framework, "-J", gen.toString(), "-F", apk.toString()));
    if (Files.isDirectory(srcMain.resolve("res"))) { cmd.add("-S"); cmd.add(srcMain.resolve("res").toString()); }
    // Library res folders follow in sorted AAR order.
    for (Path lib : libs) if (Files.isDirectory(lib.resolve("res"))) { cmd.add("-S"); cmd.add(lib.resolve("res").toString()); }
    if (Files.isDirectory(srcMain.resolve("assets"))) { cmd.add("-A"); cmd.add(srcMain.resolve("assets").toString()); }
    // Left out when the set is empty. Otherwise it is joined as, for example, a.b:c.d, so aapt
    // also writes an R class for each named package.
    if (!extra.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", extra)); }
    Process p = new ProcessBuilder(cmd).inheritIO().start();
    // A non-zero exit stops the build and reports the full command. aapt's own output has already
    // gone to this console through inheritIO.
    if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));

    // Placed under test-classes so it is on the test classpath. The paths are absolute, so they
    // resolve from any working directory.
    Path cfg = target.resolve("test-classes/com/android/tools/test_config.properties");
    Files.createDirectories(cfg.getParent());
    Files.writeString(cfg, "android_merged_manifest=" + mergedManifest.toAbsolutePath() + "\n"
        + "android_resource_apk=" + apk.toAbsolutePath() + "\n"
        + "android_custom_package=" + appPkg + "\n");
    // The AAR count includes those skipped because of their marker.
    System.out.println("AarPrep: " + libs.size() + " AARs, " + extra.size() + " extra R packages");
  }

  /**
   * Filled on first use and then reused by every sanitize call.
   */
  static Set<String> fwAttrs;
  static String fwFile, aaptExe;
  /** public attrs of the framework-res given to aapt (Debian's is API 29) */
  static Set<String> fwAttrs() throws Exception {
    // Runs aapt dump resources on the framework apk and keeps each name that follows
    // android:attr/, so a line holding android:attr/foo: adds foo. The output is read fully before
    // waitFor.
    if (fwAttrs == null) {
      fwAttrs = new HashSet<>();
      Process p = new ProcessBuilder(aaptExe, "dump", "resources", fwFile).redirectErrorStream(true).start();
      Matcher m = Pattern.compile("android:attr/(\\w+):").matcher(new String(p.getInputStream().readAllBytes()));
      while (m.find()) fwAttrs.add(m.group(1));
      p.waitFor();
    }
    return fwAttrs;
  }
  /** Make newer library resources digestible for aapt 1 with an older framework-res. */
  static String sanitize(String x, Set<String> fw) {
    // Rewrites a self-closing <id name="x"/> into <item type="id" name="x"/> before the filtering
    // below.
    x = x.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
    StringBuilder out = new StringBuilder();
    // Three alternatives with one group each: a self-closing <attr name="android:x"/>, an <item
    // name="android:x"> up to its first </item>, and an android:x="…" attribute together with its
    // leading whitespace.
    Matcher m = Pattern.compile("(?s)<attr\\s+name=\"android:(\\w+)\"[^>]*/>|<item\\s+name=\"android:(\\w+)\"[^>]*>.*?</item>|\\sandroid:(\\w+)=\"[^\"]*\"").matcher(x);
    while (m.find()) {
      String attr = m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3);
      // A match is kept when its name is in fw and removed otherwise. quoteReplacement keeps $ and
      // backslashes in kept text literal. For example, if fw lacks foo, <View android:foo="1"/>
      // becomes <View/>.
      m.appendReplacement(out, fw.contains(attr) ? Matcher.quoteReplacement(m.group()) : "");
    }
    m.appendTail(out);
    return out.toString();
  }

  static final String ANDROID = "http://schemas.android.com/apk/res/android";
  /**
   * Element children only, in document order; text and comment nodes are skipped.
   */
  static List<org.w3c.dom.Element> children(org.w3c.dom.Element e) {
    List<org.w3c.dom.Element> l = new ArrayList<>();
    for (org.w3c.dom.Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof org.w3c.dom.Element) l.add((org.w3c.dom.Element) n);
    return l;
  }
  static org.w3c.dom.Element child(org.w3c.dom.Element e, String tag) {
    // The first child with this tag, or null.
    for (org.w3c.dom.Element c : children(e)) if (c.getTagName().equals(tag)) return c;
    return null;
  }
  /** same tag and same android:name (elements without a name, e.g. intent-filter, never match) */
  static org.w3c.dom.Element find(org.w3c.dom.Element parent, org.w3c.dom.Element like) {
    String name = like.getAttributeNS(ANDROID, "name");
    if (name.isEmpty()) return null;
    for (org.w3c.dom.Element c : children(parent))
      if (c.getTagName().equals(like.getTagName()) && name.equals(c.getAttributeNS(ANDROID, "name"))) return c;
    return null;
  }

  /**
   * The first capture group of the first match, or null when nothing matches.
   */
  static String match(Pattern p, String s) { Matcher m = p.matcher(s); return m.find() ? m.group(1) : null; }
}
