/*
 * Declares a single test, accept, that answers yes or no for one value.
 */
package calralia.filter;

public interface IFilter<T> {

	boolean accept(T t);

}
