/*
 * Empty interface with no methods, so it imposes no behaviour on implementers.
 */
package ad.request;

public interface AdRenderer {
}
