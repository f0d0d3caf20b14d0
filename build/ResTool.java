// Resource helper for build/resources.sh, run as `java build/ResTool.java MODE ...`.
// aapt 1 needs attr as type 0x01, the committed R files have attr at 0x7f04 and anim at 0x7f01,
// so the apk is built with those two type ids swapped and swapped back here.
//   pub  DUMP OUT.xml R.java...  public.xml pinning the committed ids of the resources in DUMP
//                                (`aapt dump resources` of a first pass), attr/anim swapped; prints conflicts
//   swap IN.ap_ OUT.ap_          swaps type ids 1 and 4 back in resources.arsc and in every compiled XML
//   rgen FULL_R.java OUTDIR PKG[=R.txt]...  writes OUTDIR/<pkg>/R.java with the fields R.txt lists (every
//                                field without one), ids swapped back
import java.io.*;
import java.nio.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class ResTool {
    /**
     * Exchanges the type part of an id between 0x7f01 and 0x7f04 and keeps the entry index:
     * 0x7f010005 becomes 0x7f040005, and the reverse. Other ids pass through unchanged. Applying
     * it twice restores the id, so the same function serves for pinning ids into the swapped build
     * and for swapping them back.
     */
    static int sw(int id) {
        int t = id >>> 16;
        return t == 0x7f01 ? (id & 0xffff) | 0x7f040000 : t == 0x7f04 ? (id & 0xffff) | 0x7f010000 : id;
    }

    public static void main(String[] a) throws Exception {
        switch (a[0]) {
            case "pub" -> pub(a);
            case "swap" -> swap(a[1], a[2]);
            case "rgen" -> rgen(a);
            default -> throw new IllegalArgumentException(a[0]);
        }
    }

    // ---- pub ----
    static void pub(String[] a) throws IOException {
        // fld needs whitespace and a name right after "int", so int[] fields never match.
        // Styleable fields are also skipped below.
        Pattern cls = Pattern.compile("class\\s+(\\w+)"), fld = Pattern.compile("\\bint\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+)\\s*;");
        // ids maps type/name to its id, from maps each key to the first file that defined it, byId
        // is the reverse map, and typeIds maps each type to the high 16 bits of its ids.
        Map<String, Integer> ids = new TreeMap<>();
        Map<String, String> from = new HashMap<>();
        Map<Integer, String> byId = new HashMap<>();
        Map<String, Integer> typeIds = new TreeMap<>();
        for (int i = 3; i < a.length; i++) {
            String type = null;
            for (String l : Files.readAllLines(Path.of(a[i]))) {
                Matcher m = cls.matcher(l);
                if (m.find()) type = m.group(1);
                m = fld.matcher(l);
                if (type == null || type.equals("styleable") || !m.find()) continue;
                String key = type + "/" + m.group(1);
                // Long.decode accepts both the hex and the decimal form that fld captures.
                int id = (int) Long.decode(m.group(2)).longValue();
                // The first file's value wins. Later differing values are only reported, not
                // applied.
                Integer old = ids.putIfAbsent(key, id);
                if (old != null && old != id)
                    System.out.printf("R conflict: %s is 0x%08x in %s but 0x%08x in %s%n", key, old, from.get(key), id, a[i]);
                from.putIfAbsent(key, a[i]);
                String other = byId.putIfAbsent(id, key);
                if (other != null && !other.equals(key))
                    System.out.printf("R conflict: 0x%08x is %s in %s and %s in %s%n", id, other, from.get(other), key, a[i]);
                Integer tid = typeIds.putIfAbsent(type, id >>> 16);
                if (tid != null && tid != id >>> 16) System.out.printf("R conflict: type %s has ids 0x%04x and 0x%04x (%s)%n", type, tid, id >>> 16, a[i]);
            }
        }
        // Captures the type and the name that follow the package prefix in a spec line of the
        // dump.
        Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]{8} [^:]+:(\\w+)/([^:]+):");
        Set<Integer> used = new HashSet<>();
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        int n = 0;
        for (String l : Files.readAllLines(Path.of(a[1]))) {
            Matcher m = spec.matcher(l);
            if (!m.find()) continue;
            String type = m.group(1), name = m.group(2);
            // R field names use '_' where resource names use '.', so "Theme.App" is looked up as
            // "Theme_App".
            Integer id = ids.get(type + "/" + name.replace('.', '_'));
            // Skips resources with no committed id, and any later name that maps to an id already
            // pinned.
            if (id == null || !used.add(id)) continue;
            if (type.equals("id")) sb.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n");
            // The id is written swapped because the apk is built with attr and anim exchanged. For
            // example, a committed attr 0x7f040003 is pinned as 0x7f010003.
            sb.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type, name, sw(id)));
            n++;
        }
        Files.writeString(Path.of(a[2]), sb.append("</resources>\n"));
        // The gap between n and ids.size() shows how many committed ids the dump did not contain.
        System.out.println("public.xml: " + n + " of " + ids.size() + " committed ids pinned");
    }

    // ---- swap ----
    static void swap(String in, String out) throws IOException {
        try (ZipFile zf = new ZipFile(in); ZipOutputStream zo = new ZipOutputStream(new FileOutputStream(out))) {
            for (ZipEntry e : Collections.list(zf.entries())) {
                byte[] b = zf.getInputStream(e).readAllBytes();
                ByteBuffer bb = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
                // Both helpers patch b in place before the entry is written out.
                if (e.getName().equals("resources.arsc")) table(bb);
                else if (b.length > 8 && bb.getShort(0) == 0x0003) xml(bb, 0);
                ZipEntry o = new ZipEntry(e.getName());
                o.setMethod(e.getMethod());
                // ZipOutputStream needs size, compressed size and CRC up front for STORED entries.
                // Deflated entries are recompressed, and their sizes are computed by the stream.
                if (e.getMethod() == ZipEntry.STORED) {
                    CRC32 c = new CRC32();
                    c.update(b);
                    o.setSize(b.length);
                    o.setCompressedSize(b.length);
                    o.setCrc(c.getValue());
                }
                zo.putNextEntry(o);
                zo.write(b);
                zo.closeEntry();
            }
        }
    }

    /**
     * Only data types 1, 2, 7 and 8 have their data passed through sw. Every other value is left
     * as is.
     */
    static void value(ByteBuffer b, int p) { // Res_value at p: size(2) res0(1) dataType(1) data(4)
        int t = b.get(p + 3) & 0xff;
        if (t == 1 || t == 2 || t == 7 || t == 8) b.putInt(p + 4, sw(b.getInt(p + 4)));
    }

    static void xml(ByteBuffer b, int start) {
        // The chunk's total size is at +4 and its header size at +2. Children start after the
        // header, and each step advances by the child's own size.
        int end = start + b.getInt(start + 4);
        for (int p = start + (b.getShort(start + 2) & 0xffff); p < end; p += b.getInt(p + 4)) {
            int type = b.getShort(p) & 0xffff, hs = b.getShort(p + 2) & 0xffff;
            if (type == 0x0180) // resource map
                for (int q = p + hs; q < p + b.getInt(p + 4); q += 4) b.putInt(q, sw(b.getInt(q)));
            else if (type == 0x0102) { // start element: attrExt after header
                // attributeStart, attributeSize and attributeCount are read relative to the
                // attrExt. Each attribute's typed value sits 12 bytes into it. With start 20 and
                // size 20, attribute 2's value is at x+20+40+12.
                int x = p + hs, as = b.getShort(x + 8) & 0xffff, asz = b.getShort(x + 10) & 0xffff, cnt = b.getShort(x + 12) & 0xffff;
                for (int i = 0; i < cnt; i++) value(b, x + as + i * asz + 12);
            } else if (type == 0x0104) value(b, p + hs + 4); // CDATA typedData
        }
    }

    static void table(ByteBuffer b) {
        // Starts after the table header and hands only package chunks (0x0200) to pkg. Other
        // top-level chunks are skipped.
        for (int p = b.getShort(2) & 0xffff; p < b.limit(); p += b.getInt(p + 4))
            if ((b.getShort(p) & 0xffff) == 0x0200) pkg(b, p);
    }

    static void pkg(ByteBuffer b, int pk) {
        // The package header stores the type-string pool's offset at +268, relative to the package
        // start.
        int size = b.getInt(pk + 4), typeStrings = pk + b.getInt(pk + 268);
        // type names: type id N is string N-1, swap the offsets of strings 0 and 3
        int offs = typeStrings + (b.getShort(typeStrings + 2) & 0xffff);
        // Entries 0 and 3 name type ids 1 and 4. Swapping their offsets exchanges the names
        // without moving any string data.
        int o0 = b.getInt(offs), o3 = b.getInt(offs + 12);
        b.putInt(offs, o3);
        b.putInt(offs + 12, o0);
        b.putInt(typeStrings + 16, b.getInt(typeStrings + 16) & ~1); // no longer sorted
        // type/typeSpec chunks: swap ids, fix values, then reorder by type id
        int first = -1;
        List<int[]> chunks = new ArrayList<>(); // {newTypeId, offset, length}
        for (int p = pk + (b.getShort(pk + 2) & 0xffff); p < pk + size; p += b.getInt(p + 4)) {
            int t = b.getShort(p) & 0xffff;
            if (t != 0x0201 && t != 0x0202) continue;
            if (first < 0) first = p;
            // The id byte at +8 is swapped 1↔4 in both typeSpec and type chunks.
            int id = b.get(p + 8) & 0xff, nid = id == 1 ? 4 : id == 4 ? 1 : id;
            b.put(p + 8, (byte) nid);
            if (t == 0x0201) type(b, p);
            // The length is read after type() ran, which rewrites values in place without changing
            // sizes.
            chunks.add(new int[]{nid, p, b.getInt(p + 4)});
        }
        if (first < 0) return;
        chunks.sort(Comparator.comparingInt(c -> c[0])); // stable: typeSpec stays before its types
        // A snapshot is needed because writing chunks in sorted order would overwrite chunks not
        // yet copied. This relies on all type and typeSpec chunks forming one contiguous run
        // starting at first. For example, ids 4,2,3,1 after the swap are laid back out as 1,2,3,4.
        byte[] copy = new byte[b.limit()];
        b.get(0, copy);
        int q = first;
        for (int[] c : chunks) {
            b.put(q, copy, c[1], c[2]);
            q += c[2];
        }
    }

    static void type(ByteBuffer b, int p) {
        // The chunk holds count entries. Entry data starts at the offset stored at +16, and an
        // array of 4-byte entry offsets follows the header.
        int hs = b.getShort(p + 2) & 0xffff, count = b.getInt(p + 12), entries = p + b.getInt(p + 16);
        for (int i = 0; i < count; i++) {
            int off = b.getInt(p + hs + i * 4);
            // An offset of -1 means the entry is absent in this configuration.
            if (off == -1) continue;
            int e = entries + off, esz = b.getShort(e) & 0xffff, flags = b.getShort(e + 2) & 0xffff;
            // When flag bit 1 is clear, the entry holds a single Res_value right after its header.
            if ((flags & 1) == 0) { value(b, e + esz); continue; }
            // A complex entry has its parent reference at +8 and a map count at +12, followed by
            // maps of 12 bytes each: a 4-byte attribute id, which is swapped, and then an 8-byte
            // Res_value.
            b.putInt(e + 8, sw(b.getInt(e + 8))); // parent
            int n = b.getInt(e + 12);
            for (int k = 0, m = e + esz; k < n; k++, m += 12) {
                b.putInt(m, sw(b.getInt(m)));
                value(b, m + 4);
            }
        }
    }

    // ---- rgen ----
    static void rgen(String[] a) throws IOException {
        // full R: type -> ordered field lines, keyed by field name
        Map<String, LinkedHashMap<String, String>> full = new LinkedHashMap<>();
        // hex only matches lowercase literals in types 0x7f01 and 0x7f04, the two that sw changes.
        Pattern cls = Pattern.compile("^\\s*public static final class (\\w+)"), fld = Pattern.compile("^\\s*public static final int(\\[\\])? (\\w+)\\s*="),
                hex = Pattern.compile("0x7f0[14][0-9a-f]{4}");
        String type = null, name = null;
        StringBuilder arr = null;
        for (String l : Files.readAllLines(Path.of(a[1]))) {
            Matcher m = cls.matcher(l);
            if (m.find()) { type = m.group(1); full.put(type, new LinkedHashMap<>()); continue; }
            // Swaps every such literal on every non-class line, array initializers included, so
            // 0x7f040012 becomes 0x7f010012.
            l = hex.matcher(l).replaceAll(r -> String.format("0x%08x", sw((int) Long.parseLong(r.group().substring(2), 16))));
            // While an array is open, lines are appended until one that is exactly "};", and the
            // whole text is stored under the array's name.
            if (arr != null) {
                arr.append("\n").append(l);
                if (l.trim().equals("};")) { full.get(type).put(name, arr.toString()); arr = null; }
                continue;
            }
            m = fld.matcher(l);
            if (!m.find() || type == null) continue;
            name = m.group(2);
            // Only an int[] whose initializer continues onto later lines starts accumulating.
            // Plain ints and one-line arrays are stored directly.
            if (m.group(1) != null && !l.trim().endsWith("};")) arr = new StringBuilder(l);
            else full.get(type).put(name, l);
        }
        for (int i = 3; i < a.length; i++) {
            String pkg = a[i].contains("=") ? a[i].substring(0, a[i].indexOf('=')) : a[i];
            Set<String> want = null;
            if (a[i].contains("=")) {
                want = new HashSet<>();
                for (String l : Files.readAllLines(Path.of(a[i].substring(a[i].indexOf('=') + 1)))) {
                    // Fields 1 and 2 of each R.txt line form the key, so "int attr foo 0x7f040001"
                    // gives "attr/foo". Lines with fewer than three fields are ignored.
                    String[] f = l.trim().split("\\s+");
                    if (f.length >= 3) want.add(f[1] + "/" + f[2]);
                }
            }
            StringBuilder sb = new StringBuilder("/* Generated by build/resources.sh from the app's resources. */\npackage " + pkg + ";\n\npublic final class R {\n");
            for (var t : full.entrySet()) {
                StringBuilder body = new StringBuilder();
                for (var f : t.getValue().entrySet())
                    if (want == null || want.contains(t.getKey() + "/" + f.getKey())) body.append(f.getValue()).append('\n');
                // Types left with no wanted field are omitted entirely.
                if (body.length() > 0) sb.append("    public static final class ").append(t.getKey()).append(" {\n").append(body).append("    }\n");
            }
            // Package dots become directories, so "com.x" is written to OUTDIR/com/x/R.java.
            Path out = Path.of(a[2], pkg.replace('.', '/'), "R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, sb.append("}\n"));
        }
    }
}
