/*
 * A mutable integer rectangle with a half-open hit test and equality by value across all four
 * fields.
 */
package unnamed;

public final class Rect {

   //矩形位置 
   public int x;
    
   public int y;
    
   public int width;
    
   public int height;
   
   public Rect() {
       this.x = 0;
       this.y = 0;
       this.width = 0;
       this.height = 0;
   }
   
   public Rect(final int x, final int y, final int width, final int height) {
       this.x = x;
       this.y = y;
       this.width = width;
       this.height = height;
   }
   
	public final boolean contains(final int px, final int py) {
		
		// Half-open bounds: the left and top edges count as inside, x + width and y + height do
		// not. Example: a Rect(0, 0, 10, 10) contains (9, 9) but not (10, 5). A zero width or
		// height contains nothing.
		if(px >= x && px < x + this.width && py >= y	&& py < y + this.height) 
			return true;
		else  return false;
	   	
   }
	
	public Rect(final Rect other) {
		this.x = other.x;
		this.y = other.y;
		this.width = other.width;
		this.height = other.height;
}
	
   public final void set(final int x, final int y, final int width, final int height){
	       this.x = x;
	       this.y = y;
	       this.width = width;
	       this.height = height;
	   	
	}
	
   public final void set(final Rect other) {
	   	this.set(other.x, other.y, other.width, other.height);
	}
   	 
   /**
    * Compares field by field. Any non-Rect, including null, is not equal.
    */
   public final boolean equals(final Object other) {
	   if (other instanceof Rect) {
	            final  Rect dtmp = (Rect) other;
	            if (dtmp.x == this.x && dtmp.y == this.y && dtmp.width == this.width && dtmp.height == this.height)
	                return true;
	            else
	                return false;
	        }
	        else {
	            return false;
	        }
	    }
	
}
