/*
 * Declares two type parameters, T and R, but no methods to implement.
 */
package ad.request;

public interface Converter<T, R> {
}
