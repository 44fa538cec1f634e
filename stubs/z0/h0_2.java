// Stand-in for an obfuscated outside interface that can't be had: d(content) turns a response
// body's text into a value.
package z0;

public interface h0_2<T> {
    T d(String content);
}
