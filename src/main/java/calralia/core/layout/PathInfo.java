/*
 * Plain holder whose four fields are read and written directly by code in the package.
 */
package calralia.core.layout;

/**
 * The two longest tree paths leading away from one node, as PathLengthSearch records them.
 */
final class PathInfo {
    Edge firstEdge;
    Edge secondEdge;
    int firstLength;
    int secondLength;
}
