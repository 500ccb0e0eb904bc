/*
 * Declares no methods; HttpUtil's redirect loop takes one as an optional parameter.
 */
package unnamed;

public interface RedirectListener {
}
