/*
 * Fixes the data box element type to Layer, adding no methods.
 */
package calralia.core.model;

import calralia.model.Layer;

public interface ILayerBox extends IDataBox<Layer>{
}
