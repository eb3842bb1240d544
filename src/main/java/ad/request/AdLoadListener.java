/*
 * Declares an interface with no methods, serving only as a type.
 */
package ad.request;

public interface AdLoadListener {
}
