// Stand-in for the Luban image-compression library (top.zibin:Luban, not served): called members only.
package top.zibin.luban;

public interface CompressionPredicate {
    /** Whether the image at this path should be compressed. */
    boolean apply(String path);
}
