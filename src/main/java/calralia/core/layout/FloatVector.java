/*
 * Represents a two-dimensional float vector whose arithmetic returns new vectors and leaves the
 * receiver unchanged, caching its length until x or y change. Division by zero and normalizing a
 * zero vector fall back to random directions rather than producing infinities or NaN.
 */
package calralia.core.layout;

public class FloatVector {

   private float x;
   private float y;
   /**
    * Cached by length() and valid only while dirty is false.
    */
   private float length;
   private float lengthSquared;
   /**
    * dirty marks the cached length as stale. Every setter raises it, and length() recomputes only
    * then.
    */
   private boolean dirty = false;

   /**
    * x, y and the cached length all start at 0, so dirty may start false.
    */
   public FloatVector() {
   }

   public FloatVector(float x, float y) {
      this.set(x, y);
   }

   private FloatVector(double x, double y) {
      this.set((float)x, (float)y);
   }

   public final void set(float x, float y) {
      this.x = x;
      this.y = y;
      this.dirty = true;
   }

   public final void copyFrom(FloatVector p) {
      this.x = p.x;
      this.y = p.y;
      this.dirty = true;
   }

   public final float getX() {
      return this.x;
   }

   public final float getY() {
      return this.y;
   }

   private static FloatVector randomVector() {
      return new FloatVector(Math.random() - 0.5D, Math.random() - 0.5D);
   }

   public final FloatVector plus(FloatVector p) {
      return new FloatVector(this.x + p.x, this.y + p.y);
   }

   public final FloatVector minus(FloatVector p) {
      return new FloatVector(this.x - p.x, this.y - p.y);
   }

   public final FloatVector times(float f) {
      return new FloatVector(this.x * f, this.y * f);
   }

   public final FloatVector dividedBy(float f) {
      // Dividing by zero yields a random vector with components in [-0.5, 0.5) instead of
      // infinities or NaN.
      return f == 0.0F ? randomVector() : new FloatVector(this.x / f, this.y / f);
   }

   public final FloatVector normalized() {
      FloatVector vector;
      // A zero vector is swapped for random ones until one has non-zero length, so the result
      // always has length 1.
      for(vector = this; vector.length() == 0.0F; vector = randomVector()) {
         ;
      }

      // The loop leaves vector non-zero, so this division never takes the random branch.
      return vector.dividedBy(vector.length());
   }

   public final float length() {
      if(this.dirty) {
         this.lengthSquared = this.x * this.x + this.y * this.y;
         // e.g. (3, 4) gives 25 and then 5.
         this.length = (float)Math.sqrt(this.lengthSquared);
         this.dirty = false;
      }

      return this.length;
   }

   public String toString() {
      return this.x + "," + this.y;
   }

}
