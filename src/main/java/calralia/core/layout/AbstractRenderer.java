/*
 * Runs a layout pass by sending a shape model through a chain of geometry stages that ends in the
 * subclass's renderModel. The three stages are built once in the constructor, and runLayout
 * rewires their targets through setTarget on every call before handing the model to the head of
 * the chain. The nested Traverser is the tail of that chain and calls back into the owning
 * renderer. It also carries static helpers that reverse an edge path, or that clear bends and
 * offsets on every edge of a model.
 */
package calralia.core.layout;

import java.util.Vector;

public abstract class AbstractRenderer implements ElementCursor {
    private GeometryDelegate prepStage;
    private GeometryDelegate finalStage;
    private GeometryDelegate mainStage;
    /**
     * Decides whether prepStage is placed in the chain. It starts true and only disable changes
     * it.
     */
    private boolean enabled = true;

    /**
     * Called by the Traverser at the end of the chain, with the same model that runLayout was
     * given.
     */
    protected abstract void renderModel(final ShapeModel shapeModel);

    /**
     * Each stage is created once here and reused by every runLayout call; only their targets are
     * rewired.
     */
    public AbstractRenderer() {
        this.prepStage = new ParallelEdgeRouter();
        this.finalStage = new DefaultGeometryDelegate();
        this.mainStage = new LinkBendRouter();
    }

    /**
     * This class has no way to turn prepStage back on, so every later runLayout skips it.
     */
    public final void disable() {
        this.enabled = false;
    }

    // Builds the chain finalStage -> mainStage -> [prepStage ->] traverser and runs it.
    @Override
    public final void runLayout(final ShapeModel shapeModel) {
        // A fresh Traverser is made on each call and bound to this renderer as its outer instance.
        final Traverser traverser = this.new Traverser();
        ElementCursor target;
        if (this.enabled) {
            this.prepStage.setTarget(traverser);
            target = this.prepStage;
        }
        else {
            target = traverser;
        }
        // When disabled, mainStage points straight at the traverser, so the prep stage is left out
        // of the chain rather than run idle.
        this.mainStage.setTarget(target);
        target = this.mainStage;
        // The stages are shared fields, so the targets set here stay in place until the next
        // runLayout overwrites them.
        this.finalStage.setTarget(target);
        target = this.finalStage;
        // Only finalStage is called here; the later stages run only if each stage hands the model
        // on to its target.
        target.runLayout(shapeModel);
    }

    public final class Traverser implements ElementCursor
    {
        private AbstractRenderer owner;

        Traverser() {
            this.owner = AbstractRenderer.this;
        }

        @Override
        public final void runLayout(final ShapeModel shapeModel) {
            owner.renderModel(shapeModel);
        }

        // Reverses the bend points and swaps the start and end offsets.
        public static void reverse(final ElementCursor geometry) {
            // An empty path skips the copy, but its offsets are still swapped. Bends (1,1),(2,2)
            // become (2,2),(1,1).
            if (geometry.size() > 0) {
                // The points are copied out first because clearPoint empties the geometry before
                // they are added back.
                final Vector points = new Vector<Point2D>(geometry.size());
                for (int i = geometry.size() - 1; i >= 0; --i) {
                    points.add(geometry.getPoint(i));
                }
                geometry.clearPoint();
                for (int j = 0; j < points.size(); ++j) {
                    final Point2D point = (Point2D) points.get(j);
                    geometry.addPoint(point.getX(), point.getY());
                }
            }
            final Point2D startPoint = geometry.startOffset();
            geometry.setStartOffset(geometry.endOffset());
            geometry.setEndOffset(startPoint);
        }

        public static void applyDefaultStyles(final ShapeModel shapeModel) {
            applyStyles(shapeModel, true);
        }

        /**
         * With resetOffsets set to true, each edge gets both offsets set to the zero vector and
         * its bends cleared.
         */
        public static void applyStyles(final ShapeModel shapeModel, final boolean resetOffsets) {
            if (resetOffsets) {
                for (ElementCursor elementCursor = shapeModel.edgeCursor(); elementCursor.hasNext(); elementCursor.next()) {
                    final Edge currentEdge = elementCursor.currentEdge();
                    shapeModel.setStartOffset(currentEdge, GeometryUtil.ZERO_VECTOR);
                    shapeModel.setEndOffset(currentEdge, GeometryUtil.ZERO_VECTOR);
                    shapeModel.setPoints(currentEdge, GeometryUtil.NO_POINTS);
                }
            }
            else {
                // Without a reset only the bends are cleared; the offsets keep their values.
                for (ElementCursor elementCursor = shapeModel.edgeCursor(); elementCursor.hasNext(); elementCursor.next()) {
                    shapeModel.setPoints(elementCursor.currentEdge(), GeometryUtil.NO_POINTS);
                }
            }
        }
    }
}
