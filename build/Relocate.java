// Rewrites a class-name prefix in the constant pools of the .class files below a directory, in place:
//   java build/Relocate.java DIR FROM TO
// (thoughtbot expandablerecyclerview 1.0 was built against android/support/v7/widget/RecyclerView).
import java.io.*;
import java.nio.file.*;
import java.util.List;
import java.util.stream.*;

public class Relocate {
    public static void main(String[] a) throws IOException {
        List<Path> files;
        try (Stream<Path> s = Files.walk(Path.of(a[0]))) { files = s.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList()); }
        int n = 0;
        for (Path p : files) {
            byte[] in = Files.readAllBytes(p);
            DataInputStream r = new DataInputStream(new ByteArrayInputStream(in));
            ByteArrayOutputStream bo = new ByteArrayOutputStream(in.length + 256);
            DataOutputStream w = new DataOutputStream(bo);
            w.writeLong(r.readLong()); // magic, minor, major
            int count = r.readUnsignedShort();
            w.writeShort(count);
            boolean changed = false;
            // Constant pool indexes run from 1 to count-1, so the loop starts at 1.
            for (int i = 1; i < count; i++) {
                int tag = r.readUnsignedByte();
                w.writeByte(tag);
                switch (tag) {
                    // Only tag 1 entries (the class file's modified-UTF-8 strings) are rewritten,
                    // and replace changes every occurrence, so with FROM "a/b/" and TO "x/y/" the
                    // descriptor "La/b/C;" becomes "Lx/y/C;". Literal string text that contains
                    // FROM is changed as well.
                    case 1 -> { String s = r.readUTF(), t = s.replace(a[1], a[2]); changed |= !s.equals(t); w.writeUTF(t); }
                    case 3, 4, 9, 10, 11, 12, 17, 18 -> w.writeInt(r.readInt());
                    // Long and double constants occupy two pool slots, hence the extra i++.
                    case 5, 6 -> { w.writeLong(r.readLong()); i++; }
                    case 7, 8, 16, 19, 20 -> w.writeShort(r.readUnsignedShort());
                    case 15 -> { w.writeByte(r.readUnsignedByte()); w.writeShort(r.readUnsignedShort()); }
                    // The byte length of an unknown tag is not known, so the rest of the file
                    // cannot be copied and the run aborts.
                    default -> throw new IOException(p + ": constant tag " + tag);
                }
            }
            // Files with no changed string are left on disk untouched and are not counted.
            if (!changed) continue;
            // Everything after the pool is copied byte for byte. This is sound because each entry
            // keeps its index, so references into the pool stay valid.
            r.transferTo(w);
            w.flush();
            Files.write(p, bo.toByteArray());
            n++;
        }
        System.out.println("Relocate: " + n + " classes rewritten in " + a[0]);
    }
}
