import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.MemoryImageSource;
import java.io.DataInputStream;
import java.io.IOException;

/**
	Paints a visible surface filled by a gradient color degradation.
*/


public class XDegradeVP extends MPainter implements EPainter {

	Image image;
	int imageWidth, imageHeight, imageMode = 0;
	Color cachedFrom, cachedTo;
    protected LoadContext style = new LoadContext();
    protected Frame frame = null;



/**
 * Loads this painter from the stream's current position.
 * @param dis The DataInputStream to read the painter's data from
 */
	public  void loadFrom ( DataInputStream dis) throws IOException {

        try {

            // read in the painters generic informations
            super.loadFrom(dis);

            // Filled after super.loadFrom, so the context holds the objects that were just read.
            this.style.actions = this.actions;
            this.style.painterLoader = this.painterLoader;
            this.style.bindings = this.bindings;

        } catch (IOException e) {
            System.out.println ("ERROR in methode XDegradeVP.loadFrom(): " + e.toString());
            throw e;
        }

	}



/** 
 * Returns the left corner's x coordinate of the painter
 */
    public int getX()       {
        return super.getX();    
    }


/** 
 * Returns the upper corner's y coordinate of the painter
 */
    public int getY()       {
        return super.getY(); 
    }


/** 
 * Returns the painter's width
 */
    public int getWidth()   {
        return super.getWidth();
    }


/** 
 * Returns the painter's height
 */
    public int getHeight()  {
        return super.getHeight();
    }



/**
 * Performs a refresh of the painter's state; on this level the inherited behaviour.
 */
	public void refresh() {
		super.refresh();
	}



/**
 * performs a paint of the painters form at the parameter coordinates.
 * @param g Graphics   The drawing context used
 * @param x int        The  left corner x coordinate of the painter's bounds
 * @param y int        The  upper corner's y coordinate of the painter's bounds
 * @param w int        The form's width
 * @param h int        The form's height
 * @param fg Color     The foreground color
 * @param backg Color  The background color
 * @param bordered boolean true, drawing a border is desired in the current drawing style
 * @param raised boolean true, the form is drawn raised in the current drawing style
 * @param comp Component The component on which the painter draws
 * */

    public void paint ( Graphics g, int x, int y, int w, int h, Color fg, Color backg,
								boolean bordered, boolean raised, Component comp,
								int mode, int style, int borderWidth) {
		try {
			super.paint (g, x, y, w, h, fg, backg, bordered, raised, comp, mode, style,borderWidth);

			x = x + leftOffset;
			y = y + topOffset;
			w = w + rightOffset;
			h = h + bottomOffset;

			if (this.hidden || this.disabled)  return;

			// paint background below
			if (this.hasBackground) {
				g.setColor (this.backgroundColor);
    			g.fillRect(x, y, w, h);
			}

			// Sizes below 2 are skipped. This also keeps the divisions by w and h below from
			// dividing by zero.
			if (w < 2 || h < 2) return;

			// rebuild the cached gradient image when mode, size or colors changed
			if (image == null || (gradientMode != imageMode) || w != imageWidth || h != imageHeight) {
				// The cached image is reused only while the mode, the size and both colors match.
				// Colors are compared by RGB value, not by reference.
				image = null;
			} else
					if (cachedFrom == null || cachedFrom.getRGB() != this.backgroundColor.getRGB() ||
					cachedTo == null || cachedTo.getRGB() != this.foreground.getRGB()) {
				image = null;
			}

			// The gradient runs from backgroundColor to foreground. Both must be non-null; a null
			// one throws, and the error is logged.
			if (image == null) {
				int[] pixels = new int[w*h];
				int ctr = 0;
				int stepRed = 0, stepGreen = 0, stepBlue = 0;
				// Channels are kept in 16.16 fixed point so that small per-pixel steps are not
				// lost. Example: 0 to 255 over 512 pixels gives a step of 32640, about half a
				// level per pixel.
				int red = this.backgroundColor.getRed()<<16;
				int green = this.backgroundColor.getGreen()<<16;
				int blue = this.backgroundColor.getBlue()<<16;

				int endRed = this.foreground.getRed()<<16;
				int endGreen = this.foreground.getGreen()<<16;
				int endBlue = this.foreground.getBlue()<<16;

				// Mode 1 runs left to right: the first row is computed and then copied into each
				// later row. Any other mode runs top to bottom.
				if (gradientMode == 1) {
					stepRed = (endRed - red)/w;
					stepGreen = (endGreen - green)/w;
					stepBlue = (endBlue - blue)/w;

					for ( ctr = 0; ctr < (w); ctr++) {
 							// Alpha is forced to opaque, and the right shift drops the fraction.
 							pixels[ctr] = 0xFF000000|((red>>16)<<16)|((green>>16)<<8)|((blue>>16));
						red+=stepRed;
						green+=stepGreen;
						blue+=stepBlue;
					}
					ctr = w; // ctr becomes line boundary for next copy
					for ( int ctr2 = 1; ctr2< h; ctr2++) {
						System.arraycopy(pixels, 0, pixels, ctr, w);
						ctr+=w;
					}
				} else {
					stepRed = (endRed - red)/h;
					stepGreen = (endGreen - green)/h;
					stepBlue = (endBlue - blue)/h;
					for ( ctr = 0; ctr < h; ctr++) {
						// Only the first pixel of each row is computed here. The loop below fills
						// each row from that pixel.
						pixels[ctr*w] = 0xFF000000|((red>>16)<<16)|((green>>16)<<8)|((blue>>16));
						red+=stepRed;
						green+=stepGreen;
						blue+=stepBlue;
					}
					ctr = 0;
					for ( int ctr2 = 0; ctr2< h; ctr2++) {
						int pixel = pixels[ctr];
						for ( int ctr3 = 1; ctr3< w; ctr3++) {
							pixels[ctr+ctr3] = pixel;
						}
						ctr+=w;
					}
				}
				// The image is built from the pixel array through comp, so comp must be non-null.
				image = comp.createImage(new MemoryImageSource (w,h,pixels,0,w));
				imageWidth = w;
				imageHeight = h;
				cachedFrom = this.backgroundColor;
				cachedTo = this.foreground;
				imageMode = gradientMode;
			}

			g.drawImage(image,x,y,comp);

			if (this.bordered) {
				g.setColor (this.foreground);
				g.drawRect (x, y,w, h);
			}

		} catch (Exception ex) {
			System.out.println ("Exception in XDegradeVP.paint() "+ ex.getMessage());
		}
	}

}
