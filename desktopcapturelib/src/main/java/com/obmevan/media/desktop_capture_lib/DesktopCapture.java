/*
 * Captures rectangles of the desktop as BufferedImages and passes them through chainable adapters
 * that can draw an overlay on each frame. Each capture implementation keeps a mutable capture
 * rectangle. The four-argument takeSnapshot replaces that rectangle with DesktopToolkit.union of
 * its arguments and then captures it. The no-argument form reuses whatever rectangle was last set,
 * so setLocation or setSize followed by takeSnapshot() captures the adjusted area. Utils reports
 * whether capture can run and compares boundaries, and adapters hand an image along through adapt,
 * then and getImage.
 */
package com.obmevan.media.desktop_capture_lib;

import com.obmevan.cattura_media_commons.utilities.video.DesktopToolkit;
import com.obmevan.share.utils.data_structures.ModifyIf;
import com.obmevan.share.utils.data_structures.Tuple;
import com.obmevan.share.utils.validate.Validate;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.lang.reflect.InvocationTargetException;
import java.security.AccessControlException;
import java.security.Permission;
import java.util.logging.Logger;

public interface DesktopCapture {
	
	public static final String NAME = DesktopCapture.class.getName();
	public static final Logger LOGGER = Logger.getLogger(NAME);
	public static final Rectangle EMPTY_RECTANGLE = new Rectangle(0, 0, 0, 0);
	public static final Point DEFAULT_POINT = new Point(0, 0);
	public static final Dimension EMPTY_SIZE = new Dimension(0, 0);
	/**
	 * Null-object implementation that ignores every argument: snapshots are always null, and the
	 * getters return the shared constant rectangle, point and size, which callers must not mutate
	 * because every user sees the same instances.
	 */
	public static final DesktopCapture option = new DesktopCapture() {

		@Override
		public BufferedImage takeSnapshot(int x, int y, int width, int height) {return null;}

		@Override
		public BufferedImage takeSnapshot() {return null;}

		@Override
		public Rectangle getBoundary() {return EMPTY_RECTANGLE;}

		@Override
		public Point setLocation(int x, int y) { return DEFAULT_POINT;}

		@Override
		public Dimension setSize(int width, int height) {return EMPTY_SIZE;}};
	
	public BufferedImage takeSnapshot(int x, int y, int width, int height);
	
	public BufferedImage takeSnapshot();
	
	public Rectangle getBoundary();
	
	public Point setLocation(int x, int y);
	
	public Dimension setSize(int width, int height);

	public static final class Robot implements DesktopCapture {
		
		/**
		 * Starts as an empty 0,0,0,0 rectangle, so takeSnapshot() before any boundary is set asks
		 * for an empty area.
		 */
		private Rectangle _boundary = new Rectangle();
		
		@Override
		public BufferedImage takeSnapshot(int x, int y, int width, int height) {
			// Assigns a new rectangle object, so a Rectangle obtained earlier from getBoundary no
			// longer follows the capture area.
			_boundary = DesktopToolkit.union(x, y, width, height);
			return takeSnapshot();
		}

		@Override
		public BufferedImage takeSnapshot() {
			// Captures through the robot that DesktopToolkit supplies; only the rectangle held at
			// call time is used.
			return (DesktopToolkit.getRobot().get().createScreenCapture(_boundary));
		}

		@Override
		public Rectangle getBoundary() {
			// Returns the live rectangle rather than a copy, so a caller mutating it changes the
			// next capture.
			return (_boundary);
		}

		@Override
		public Point setLocation(int x, int y) {
			_boundary.setLocation(x, y);
			// Rectangle.getLocation builds a new Point, so the returned value does not track later
			// changes.
			return (_boundary.getLocation());
		}

		@Override
		public Dimension setSize(int width, int height) {
			_boundary.setSize(width, height);
			return (_boundary.getSize());
		}
	}
	
	public static final class RobotReflection implements DesktopCapture {
		
		public static final String GET_RGB_PIXELS_METHOD_NAME = "getRGBPixels";
		private Rectangle _boundary = new Rectangle();
		/**
		 * Computed once when the object is built; later monitor changes are not picked up.
		 */
		private Point _gdLoc = DesktopToolkit.allMonitorsBoundaryWithinInsets().getLocation();
		/**
		 * Built lazily on the first capture and then reused for every later frame.
		 */
		private DirectColorModel _screenCapCM = null;

		@Override
		public BufferedImage takeSnapshot(int x, int y, int width, int height) {
			_boundary = DesktopToolkit.union(x, y, width, height);
			return (takeSnapshot());
		}

		@Override
		public BufferedImage takeSnapshot() {
			return (createScreenCapture(_boundary));
		}
		
		private BufferedImage createScreenCapture(Rectangle screenRect) {
		    Rectangle translatedRect = new Rectangle(screenRect);
		    translatedRect.translate(_gdLoc.x, _gdLoc.y);
		    if (_screenCapCM == null) {
		        // A 24-bit model whose masks take red from bits 16-23, green from bits 8-15 and
		        // blue from bits 0-7 of each int; the top byte is ignored, so frames carry no
		        // alpha.
		        _screenCapCM = new DirectColorModel(24,
		                0x00FF0000,     // Red
		                0x0000FF00,     // Green
		                0x000000FF);    // Blue
		    }
		    // Flushes pending drawing so the pixels read next reflect the current screen.
		    Toolkit.getDefaultToolkit().sync();
		    int[] pixels;
		    try {
				// Reads the raw pixels through the robot peer's non-public method
				pixels = (int[]) DesktopToolkit.Peers.Robot.getMethod(GET_RGB_PIXELS_METHOD_NAME).invoke(DesktopToolkit.Peers.Robot.getPeer(), _boundary);
			} catch (IllegalAccessException e) {return (null);
			} catch (IllegalArgumentException e) {return (null);
			} catch (InvocationTargetException e) {return (null);}
		    int[] bandmasks = new int[3];
		    bandmasks[0] = _screenCapCM.getRedMask();
		    bandmasks[1] = _screenCapCM.getGreenMask();
		    bandmasks[2] = _screenCapCM.getBlueMask();
		    // Wraps the pixel array with one int per pixel; the raster below reads width*height
		    // entries from it.
		    DataBufferInt buffer = new DataBufferInt(pixels, pixels.length);
		    // The scanline stride equals the width, so rows are contiguous: a 640x480 area uses
		    // 307200 ints, row r starting at index r*640.
		    WritableRaster raster = Raster.createPackedRaster(buffer,
		            translatedRect.width, translatedRect.height,
		            translatedRect.width,
		            bandmasks, null);
		    // The raster is marked as not premultiplied and the image gets no properties.
		    return new BufferedImage(_screenCapCM, raster, false, null);
		}

		@Override
		public Rectangle getBoundary() {
			return (_boundary);
		}

		@Override
		public Point setLocation(int x, int y) {
			_boundary.setLocation(x, y);
			return (_boundary.getLocation());
		}

		@Override
		public Dimension setSize(int width, int height) {
			_boundary.setSize(width, height);
			return (_boundary.getSize());
		}
	}
	
	public static final class Utils {
		
		private static final String AWT_SECURITY_CONSTANTS = "sun.security.util.SecurityConstants$AWT";
		private static final String READ_DISPLAY_PIXELS_PERMISSION = "READ_DISPLAY_PIXELS_PERMISSION";
		
		/**
		 * Returns false when headless. With a security manager installed, it loads the AWT
		 * read-display-pixels permission by reflection and checks it, and any lookup failure or
		 * denial gives false. Without a security manager, not being headless is enough.
		 */
		public static boolean canRun() {
			if (GraphicsEnvironment.isHeadless()) {return (false);}
			try {
				SecurityManager security = System.getSecurityManager();
				if (security != null) {
					Class securityConstants = Class.forName(AWT_SECURITY_CONSTANTS);
					Permission permission = (Permission) securityConstants.getField(READ_DISPLAY_PIXELS_PERMISSION).get(null);
					security.checkPermission(permission);
				}
			} catch (IllegalAccessException e) {return (false);
			} catch (NoSuchFieldException e) {return (false);
			} catch (ClassNotFoundException e) {return (false);
			} catch (AccessControlException e) {return (false);}
			return (true);
		}
		
		public static boolean isExpectedBoundary(int x, int y, int width, int height, Rectangle next) {
			return (isExpectedBoundary(new Rectangle(x, y, width, height), next));
		}
		
		public static boolean isExpectedBoundary(Rectangle prev, Rectangle next) {
			// Both rectangles must pass Validate.isValid, otherwise false. Rectangle.equals then
			// compares x, y, width and height.
			if (!Validate.isValid(new Rectangle[] {prev, next}))
				return (false);
			return (prev.equals(next));
		}
	}
	
	public static interface Adapter {
		
		/**
		 * A single shared instance, so the stored image is shared by every chain that uses it.
		 */
		public static final Adapter noop = new Adapter() {

			private BufferedImage _image;

			@Override
			public Adapter adapt(BufferedImage input) {
				_image = input;
				return (this);
			}

			@Override
			public BufferedImage getImage() {return (_image);}

			// Hands the stored image to next.adapt and returns next, so a chain reads
			// a.adapt(img).then(b).then(c).getImage().
			@Override
			public Adapter then(Adapter next) {return (next.adapt(_image));}};
		
		public Adapter adapt(BufferedImage input);
		
		public BufferedImage getImage();
		
		public Adapter then(Adapter next);
		
		/**
		 * Base adapter where doAdapt is the hook, applied only while _drawOverlay is true;
		 * otherwise the input passes through unchanged. The default doAdapt returns its input.
		 */
		public static class AdapterOverlay implements Adapter {
			
			protected BufferedImage _image;
			protected boolean _drawOverlay = false;
			
			public BufferedImage doAdapt(BufferedImage input) {return (input);}
			
			@Override
			public Adapter adapt(BufferedImage input) {_image = _drawOverlay ? doAdapt(input) : input; return (this);}
			
			public boolean doDrawOverlay() {return (_drawOverlay);}
			
			public void doDrawOverlay(boolean drawOverlay) {_drawOverlay = drawOverlay;}

			@Override
			public BufferedImage getImage() {return (_image);}

			@Override
			public final Adapter then(Adapter next) {return (next.adapt(_image));}
		}
		
		
		/**
		 * Overrides adapt to draw straight onto the incoming image, so the caller's frame itself
		 * is modified rather than a copy.
		 */
		public static final class ProportionalCenteredOverlay extends AdapterOverlay  {
			
			private final ModifyIf<Image> _rawOverlay;
			private final ModifyIf<Rectangle> _boundary;
			private Tuple.TwoTuple<Image, Point> _resultingOverlay;
			
			public ProportionalCenteredOverlay() {
				// setBoundary and setOverlay recompute the scaled overlay only when ModifyIf.set
				// reports true.
				this._rawOverlay = new ModifyIf<Image>(null, ModifyIf.CONDITION.NOT_NULL, ModifyIf.CONDITION.DIFFERENT);
				this._boundary = new ModifyIf<Rectangle>(new Rectangle(), ModifyIf.CONDITION.NOT_NULL, ModifyIf.CONDITION.DIFFERENT);
				this._resultingOverlay = Tuple.TwoTuple.make(null, new Point());
			}
			
			public ProportionalCenteredOverlay(Rectangle boundary, Image overlay) {
				this();
				// Uses forceSet rather than set, then computes the overlay once for the given
				// values.
				_boundary.forceSet(boundary);
				_rawOverlay.forceSet(overlay);
				updateOverlay();
			}
			
			@Override
			public Adapter adapt(BufferedImage input) {
				if (_drawOverlay && Validate.isValid(new Object[] {input, _resultingOverlay})) {
					// Draws the precomputed scaled image at its precomputed corner; no scaling
					// happens per frame.
					input.getGraphics().drawImage(_resultingOverlay.first(), _resultingOverlay.second().x, _resultingOverlay.second().y, null);
				}
				_image = input;
				return (this);
			}
			
			public Rectangle getBoundary() {return (_boundary.get());}
			
			/**
			 * Keeps the current size and goes through setBoundary, so recomputation follows the
			 * same rule.
			 */
			public void setBoundaryLocation(int x, int y) {setBoundary(new Rectangle(x, y, _boundary.get().width, _boundary.get().height));}
			
			public void setBoundarySize(int width, int height) {setBoundary(new Rectangle(_boundary.get().x, _boundary.get().y, width, height));}
			
			public boolean setBoundary(Rectangle boundary) {
				if (_boundary.set(boundary)) {
					updateOverlay();
					return (true);
				}
				return (false);
			}
			
			/**
			 * Returns the scaled overlay, not the raw image, and stays null until one update
			 * completes.
			 */
			public Image getOverlay() {return (_resultingOverlay.first());}
			
			public boolean setOverlay(Image overlay) {
				if (_rawOverlay.set(overlay)) {
					updateOverlay();
					return (true);
				}
				return (false);
			}

			/**
			 * Every early return below keeps the previous result, so an earlier overlay stays in
			 * use when the new input cannot be laid out.
			 */
			private void updateOverlay() {
				if (!_rawOverlay.isValid() || !_boundary.isValid())
					return;
				if (_boundary.get().isEmpty())
					return;
				// Image.getWidth and getHeight return -1 while the size is not yet known, which
				// the next check rejects.
				int rawW = _rawOverlay.get().getWidth(null);
				int rawH = _rawOverlay.get().getHeight(null);
				if (rawW <= 0 || rawH <= 0)
					return;
				int w = _boundary.get().width;
				int h = _boundary.get().height;
				double rawRatio = ((double) rawW/rawH);
				// Keeps the overlay's aspect ratio by fitting to the side that limits: e.g. boundary
				// 400x300 and raw 200x100 (wider) give h = 400/2 = 200; raw 380x100 gives h =
				// 400/3.8 = 105; boundary 1280x720 and raw 1200x1000 (taller) give w = 720*1.2 = 864.
				if (rawW*h > w*rawH) {
					h = (int) (w/rawRatio);
				} else {
					w = (int) (h*rawRatio);
				} 
				// Premultiplied ARGB keeps any transparency of the raw overlay when it is drawn
				// over a frame.
				BufferedImage scaledOverlay = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB_PRE);
				Graphics2D g2d = scaledOverlay.createGraphics();
				g2d.addRenderingHints(new RenderingHints(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY));
				g2d.drawImage(_rawOverlay.get(), 0, 0, w, h, null);
				// Centers the scaled image in the boundary: boundary x=100, width 400 and w=400
				// give x=100, while y=0, height 300 and h=200 give y=150.
				int x = _boundary.get().x + ((_boundary.get().width - w)/2);
				int y = _boundary.get().y + ((_boundary.get().height - h)/2);
				// Because w and h never exceed the boundary's size, this happens only when the
				// boundary itself starts at a negative coordinate.
				if(x < 0 || y < 0)
					return;
				_resultingOverlay = Tuple.TwoTuple.make(scaledOverlay, new Point(x, y));
			}
		}
	}
}
