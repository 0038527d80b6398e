package calralia.core.layout;

public class Vector2D2 {

   private float x;
   private float y;
   private float length;
   private float lengthSquared;
   /**
    * dirty marks the cached length as stale. Every setter raises it, and length() recomputes only
    * then.
    */
   private boolean dirty = false;

   public Vector2D2() {
   }

   public Vector2D2(float x, float y) {
      this.set(x, y);
   }

   private Vector2D2(double x, double y) {
      this.set((float)x, (float)y);
   }

   public final void set(float x, float y) {
      this.x = x;
      this.y = y;
      this.dirty = true;
   }

   public final void copyFrom(Vector2D2 p) {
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

   private static Vector2D2 randomVector() {
      return new Vector2D2(Math.random() - 0.5D, Math.random() - 0.5D);
   }

   public final Vector2D2 plus(Vector2D2 p) {
      return new Vector2D2(this.x + p.x, this.y + p.y);
   }

   public final Vector2D2 minus(Vector2D2 p) {
      return new Vector2D2(this.x - p.x, this.y - p.y);
   }

   public final Vector2D2 times(float f) {
      return new Vector2D2(this.x * f, this.y * f);
   }

   public final Vector2D2 dividedBy(float f) {
      // Dividing by zero yields a random vector with components in [-0.5, 0.5) instead of
      // infinities or NaN.
      return f == 0.0F ? randomVector() : new Vector2D2(this.x / f, this.y / f);
   }

   public final Vector2D2 normalized() {
      Vector2D2 a;
      // A zero vector is swapped for random ones until one has non-zero length, so the result
      // always has length 1.
      for(a = this; a.length() == 0.0F; a = randomVector()) {
         ;
      }

      return a.dividedBy(a.length());
   }

   public final float length() {
      if(this.dirty) {
         Vector2D2 a = this;
         a.lengthSquared = a.x * a.x + a.y * a.y;
         a.length = (float)Math.sqrt((double)a.lengthSquared);
         this.dirty = false;
      }

      return this.length;
   }

   public String toString() {
      return this.x + "," + this.y;
   }

}
