/*
 * Contract for a positioned, sized element drawn into a given rectangle, updated, and able to
 * report completion; DEFAULT supplies an EmptyDrawable.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Drawable {
   Drawable DEFAULT = new EmptyDrawable();

   void draw(Graphics graphics, int x, int y, int width, int height);

   int getWidth();

   int getHeight();

   int getX();

   int getY();

   boolean isVisible();

   long getId();

   void update();

   boolean isDone();

   void setEnabled(boolean enabled);

   short[] getCoords();
}
