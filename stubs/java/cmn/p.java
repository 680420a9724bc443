/*
 * Stand-in for the ad library's internal callback type, which can't be had here: it receives what
 * cmn.z loaded.
 */
package cmn;

public interface p {
    void a(Object loaded);
}
