// Build step (run with `java build/EncryptBundles.java`, from build/aar.sh): each folder
// src/main/bundles/<name> becomes target/assets/bundles/<name>.zip.enc, a zip holding the folder
// at its top, AES/CBC/PKCS5 encrypted with BuildConfig.BUNDLE_KEY behind a random 16-byte IV, and
// <name>.zip.properties with its lastModified (epoch ms, whole seconds: the newest source file).
// The .enc file gets that time too, so the stand-in update server reports the same Last-Modified.
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Each folder becomes its own encrypted zip and properties file; the key is read once and shared
 * by every bundle.
 */
public class EncryptBundles {
    public static void main(String[] args) throws Exception {
        String config = new String(Files.readAllBytes(new File("src/main/java/com/wellero/android/cprm/BuildConfig.java").toPath()), "UTF-8");
        // The key is taken from the source text of BuildConfig, so the literal must keep this
        // exact form, name, spacing and double quotes, or the build stops at the next line.
        Matcher m = Pattern.compile("BUNDLE_KEY = \"([0-9a-fA-F]+)\"").matcher(config);
        if (!m.find()) throw new IllegalStateException("BUNDLE_KEY not found in BuildConfig.java");
        String hex = m.group(1);
        byte[] key = new byte[hex.length() / 2];
        // Each pair of hex digits becomes one byte, so 32 digits give a 16-byte AES-128 key; "ff"
        // parses to 255 and is stored as byte -1. An odd trailing digit is dropped by the halving.
        for (int i = 0; i < key.length; i++) key[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        File out = new File("target/assets/bundles");
        out.mkdirs();
        File[] bundles = new File("src/main/bundles").listFiles(File::isDirectory);
        // A missing bundles folder makes listFiles return null, so the loop runs zero times and no
        // output is written. Plain files at the top level are skipped by the directory filter.
        for (File bundle : bundles == null ? new File[0] : bundles) {
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            // This is a one-element array, so the recursive add calls can raise one shared
            // newest-time value.
            long[] newest = {0};
            // Closing the zip stream writes the zip's central directory, which has to happen
            // before toByteArray takes the bytes.
            try (ZipOutputStream zos = new ZipOutputStream(zip)) {
                add(zos, bundle, bundle.getName(), newest);
            }
            byte[] iv = new byte[16];
            // A fresh IV is drawn for each bundle and written in clear ahead of the ciphertext, so
            // a reader takes the first 16 bytes as the IV.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            File enc = new File(out, bundle.getName() + ".zip.enc");
            try (OutputStream os = new FileOutputStream(enc)) {
                os.write(iv);
                os.write(cipher.doFinal(zip.toByteArray()));
            }
            // This truncates to whole seconds, for example 12345 ms becomes 12000 ms. A folder
            // holding no files leaves newest at 0.
            long lastModified = newest[0] / 1000 * 1000;
            enc.setLastModified(lastModified);
            Files.write(new File(out, bundle.getName() + ".zip.properties").toPath(),
                    ("lastModified=" + lastModified + "\n").getBytes("UTF-8"));
        }
    }

    /**
     * This adds one zip entry per file or folder, named by its path below the bundle folder. Only
     * files raise newest, not directory times.
     */
    private static void add(ZipOutputStream zos, File file, String name, long[] newest) throws Exception {
        if (file.isDirectory()) {
            // The trailing slash marks the entry as a directory, so empty folders survive in the
            // zip.
            zos.putNextEntry(new ZipEntry(name + "/"));
            zos.closeEntry();
            File[] children = file.listFiles();
            // Sorting gives a stable entry order from run to run, whatever order the file system
            // lists.
            java.util.Arrays.sort(children);
            for (File child : children) add(zos, child, name + "/" + child.getName(), newest);
        } else {
            newest[0] = Math.max(newest[0], file.lastModified());
            zos.putNextEntry(new ZipEntry(name));
            zos.write(Files.readAllBytes(file.toPath()));
            zos.closeEntry();
        }
    }
}
