package com.soldebex.pdf;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.Locale;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility class for extracting resources from a JAR file to a temporary directory.
 */
public final class JarResourceExtractor {

  private static final Logger logger = Logger.getLogger(JarResourceExtractor.class.getName());

  /**
   * Extracts non-META-INF resources from the JAR file containing the specified class
   * to a temporary directory and returns the extracted path. Returns null if the JAR cannot be determined.
   *
   * <p>The last segment of the class's package name is used as the temporary directory prefix.
   * The extracted directory is marked for deletion when the JVM exits.</p>
   *
   * @param markerClassName Fully qualified name of a class used to locate the JAR file
   * @return Path to the extracted directory or null if extraction failed
   * @throws NullPointerException   if markerClassName is null
   * @throws IllegalArgumentException if markerClassName is empty
   */
  public static Path extractJarResourcesByClassName(String markerClassName) {
    if (markerClassName == null) {
      throw new NullPointerException("markerClassName must not be null");
    }
    if (markerClassName.isEmpty()) {
      throw new IllegalArgumentException("markerClassName must not be empty");
    }

    try {
      Class<?> markerClass = Class.forName(markerClassName);
      Package markerPackage = markerClass.getPackage();
      // A class in the unnamed package has no segment to build the directory prefix from.
      if (markerPackage == null || markerPackage.getName().isEmpty()) {
        logger.warning("Cannot extract resources: marker class " + markerClassName + " is not in a named package.");
        return null;
      }

      String[] packageParts = markerPackage.getName().split("\\.");
      // split drops trailing empty strings, so a name made only of dots yields zero parts.
      if (packageParts.length == 0) {
        logger.warning("Cannot extract resources: marker class " + markerClassName + " has a malformed package name.");
        return null;
      }

      // The last package segment plus "_"; for example, "com.soldebex.pdf" gives "pdf_".
      String tempDirPrefix = packageParts[packageParts.length - 1] + "_";

      Path jarPath = resolveJarPathFromClass(markerClass);
      if (jarPath == null) {
        return null;
      }

      try {
        Path extractedDir = createTempDirWithPrefix(tempDirPrefix);
        try {
          extractJarResources(jarPath, extractedDir);
        } finally {
          // Must follow the extraction so every extracted file exists and gets registered. The
          // directory is still returned and stays usable until the JVM exits.
          deleteRecursively(extractedDir);
        }
        logger.fine("Successfully extracted resources from JAR: " + jarPath + " to " + extractedDir);
        return extractedDir;
      } catch (IOException ioe) {
        logger.log(Level.WARNING, "Failed to extract resources from JAR", ioe);
        return null;
      }

    } catch (ClassNotFoundException cnfe) {
      logger.log(Level.FINE, "Marker class " + markerClassName + " not found", cnfe);
      return null;
    }
  }

  /**
   * Resolves the JAR file path associated with the given class.
   *
   * @param markerClass A Class object within the JAR
   * @return Path to the JAR file if applicable, null otherwise
   * @throws NullPointerException if markerClass is null
   */
  public static Path resolveJarPathFromClass(Class<?> markerClass) {
    if (markerClass == null) { throw new NullPointerException("markerClass must not be null"); }

    String resourcePath = markerClass.getName().replace('.', '/') + ".class";
    ClassLoader cl = markerClass.getClassLoader();
    // A null loader means the class came from the bootstrap loader, so the system loader is asked
    // instead.
    URL resource = (cl == null)
        ? ClassLoader.getSystemResource(resourcePath)
        : cl.getResource(resourcePath);

    if (resource == null) {
      logger.fine("Resource not found for class: " + markerClass.getName());
      return null;
    }

    // Classes loaded from a directory or another non-JAR source have nothing to extract, so null
    // is returned.
    if (!"jar".equalsIgnoreCase(resource.getProtocol())) {
      logger.fine("Class not loaded from a JAR (protocol=" + resource.getProtocol() + "): " + resource);
      return null;
    }

    try {
      URLConnection conn = resource.openConnection();
      if (!(conn instanceof JarURLConnection)) {
        logger.fine("Unexpected connection type for JAR resource: " + conn.getClass());
        return null;
      }

      JarURLConnection jarConn = (JarURLConnection) conn;
      URL jarUrl = jarConn.getJarFileURL(); // file:/...jar
      // Going through the URI decodes escaped characters, such as spaces, when building the file
      // path.
      Path jarPath = Paths.get(jarUrl.toURI());
      logger.fine("Resolved JAR file path for class " + markerClass.getName() + ": " + jarPath);
      return jarPath;
    } catch (IOException | URISyntaxException | SecurityException ex) {
      logger.log(Level.WARNING, "Failed to resolve JAR file for class: " + markerClass.getName(), ex);
      return null;
    }
  }

  /**
   * Creates a temporary directory with the given prefix under a configurable or system temp directory.
   *
   * @param prefix Prefix for the temporary directory; must be non-null and non-empty
   * @return Path to the created temporary directory
   * @throws IOException              if the directory cannot be created
   * @throws NullPointerException     if prefix is null
   * @throws IllegalArgumentException if prefix is empty
   */
  public static Path createTempDirWithPrefix(String prefix) throws IOException {
    if (prefix == null) { throw new NullPointerException("prefix must not be null"); }
    if (prefix.isEmpty()) { throw new IllegalArgumentException("prefix must not be empty"); }

    // A non-empty com.soldebex.systemloadtmpdir system property replaces java.io.tmpdir as the base
    // directory.
    String customBaseDir = System.getProperty("com.soldebex.systemloadtmpdir");
    Path baseTempDir = Paths.get(System.getProperty("java.io.tmpdir"));

    if (customBaseDir != null && !customBaseDir.isEmpty()) {
      baseTempDir = Paths.get(customBaseDir);
    }

    try {
      // Ensure base exists
      if (!Files.exists(baseTempDir)) {
        Files.createDirectories(baseTempDir);
      } else {
        // Basic sanity checks
        if (!Files.isDirectory(baseTempDir)) {
          throw new IOException("Base path is not a directory: " + baseTempDir);
        }
        if (!Files.isWritable(baseTempDir)) {
          throw new IOException("Base directory is not writable: " + baseTempDir);
        }
      }
      Path tempDir = Files.createTempDirectory(baseTempDir, prefix);
      logger.fine("Temporary directory created: " + tempDir);
      return tempDir;
    } catch (IOException ioe) {
      logger.log(Level.WARNING, "Failed to create temporary directory: " + baseTempDir, ioe);
      // Rethrown after logging so the caller decides what to do; extractJarResourcesByClassName
      // turns it into null.
      throw ioe;
    }
  }

  /**
   * Extracts all non-META-INF entries from a JAR file into a destination directory.
   *
   * <p>Entries that would resolve outside the destination directory ("zip slip") cause an IOException.
   *
   * @param jarPath Path to the input JAR file
   * @param destinationDir Directory to extract resources to
   * @throws IOException if extraction fails
   */
  public static void extractJarResources(Path jarPath, Path destinationDir) throws IOException {
    if (jarPath == null) { throw new NullPointerException("jarPath must not be null"); }
    if (destinationDir == null) {
      throw new NullPointerException("destinationDir must not be null");
    }

    // Only an existing regular file whose name ends in ".jar", in any letter case, is accepted.
    // Anything else throws IllegalArgumentException rather than IOException.
    if (!Files.exists(jarPath) || !Files.isRegularFile(jarPath)
        || !jarPath.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".jar")) {
      throw new IllegalArgumentException("Invalid JAR file: " + jarPath);
    }

    logger.fine("Extracting resources from JAR: " + jarPath + " to directory: " + destinationDir);

    // Ensure destination exists
    Files.createDirectories(destinationDir);
    final Path basePath = destinationDir.toAbsolutePath().normalize();

    // Read jar from the filesystem (no classpath loading)
    try (JarFile jarFile = new JarFile(jarPath.toFile())) {
      Enumeration<JarEntry> entries = jarFile.entries();

      while (entries.hasMoreElements()) {
        JarEntry entry = entries.nextElement();
        // Backslashes become slashes so the META-INF test and path resolution treat Windows-style
        // entry names the same way.
        String entryName = entry.getName().replace('\\', '/');

        // Skip directories and META-INF
        if (entry.isDirectory()) {
          continue;
        }
        // The match ignores case, so "meta-inf/x" is skipped too. Manifest and signature files
        // never reach the destination.
        if (entryName.toUpperCase(Locale.ROOT).startsWith("META-INF/")) {
          continue;
        }

        // Reject entries outside the destination (zip slip)
        Path target = basePath.resolve(entryName).normalize();
        // normalize collapses ".." segments, so an entry like "../x" lands beside the destination
        // and is rejected. One bad entry aborts the whole extraction, and files already written
        // stay in place.
        if (!target.normalize().startsWith(basePath)) {
          logger.warning("Zip-slip attempt detected: " + entryName);
          throw new IOException("Entry is outside the target dir: " + entryName);
        }

        logger.finest("Extracting entry: " + entryName + " to " + target);

        // Ensure parent exists
        Path parent = target.getParent();
        if (parent != null) {
          Files.createDirectories(parent);
        }

        try {
          // Stream copy (no need to read full bytes)
          try (InputStream is = jarFile.getInputStream(entry)) {
            // Overwrites files left by an earlier extraction into the same directory or by a
            // repeated entry name.
            Files.copy(is, target, StandardCopyOption.REPLACE_EXISTING);
          }

        } catch (IOException | SecurityException ex) {
          logger.log(Level.WARNING, "Failed to extract entry: " + entryName, ex);
          // Rethrown so that a single failed entry stops the whole extraction.
          throw ex;
        }
      }
      logger.fine("Extraction completed for JAR: " + jarPath);
    }
  }

  /**
   * Marks a file or directory and all of its contents for deletion when the JVM exits.
   */
  private static void deleteRecursively(Path path) throws IOException {
    File file = path.toFile();
    // Registered before its children, since files are deleted in reverse order of registration
    file.deleteOnExit();
    if (file.isDirectory()) {
      File[] children = file.listFiles();
      if (children != null) {
        for (File child : children) {
          deleteRecursively(child.toPath());
        }
      }
    }
  }
  
}
