/*
 * Checks that the screen-capture types read exactly the requested desktop area. One borderless
 * window of a known color is shown at (100, 100), 200x150, before all tests and disposed after
 * them, so any capture taken inside it must come back as that color. Other tests check that the
 * stand-by option yields nothing, that the boundary helpers compare correctly, and that adapters
 * hand the same image on. A final test checks that the proportional centered overlay scales a raw
 * image to the limiting side and centers it.
 */
package com.obmevan.media.desktop_capture_lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JWindow;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DesktopCaptureTest {
	
	private static final Color COLOR = new Color(200, 40, 90);
	private static JWindow _window;
	
	@BeforeAll
	static void showColor() throws Exception {
		_window = new JWindow();
		_window.getContentPane().setBackground(COLOR);
		_window.setBounds(100, 100, 200, 150);
		_window.setVisible(true);
		// Waiting for the event queue and then sleeping gives the window time to be painted, so a
		// capture reads its color rather than whatever was under it.
		new java.awt.Robot().waitForIdle();
		Thread.sleep(500);
	}
	
	@AfterAll
	static void hideColor() {_window.dispose();}
	
	/**
	 * Fails unless the image has exactly the given size and every pixel matches COLOR.
	 */
	private static void assertArea(BufferedImage image, int width, int height) {
		assertEquals(width, image.getWidth());
		assertEquals(height, image.getHeight());
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				assertEquals(COLOR.getRGB(), image.getRGB(x, y) | 0xFF000000);
	}
	
	private static void assertCaptures(DesktopCapture capture) {
		// The area (120..170, 110..150) lies inside the window (100..300, 100..250), and a capture
		// by coordinates must also become the capture's boundary.
		assertArea(capture.takeSnapshot(120, 110, 50, 40), 50, 40);
		assertEquals(new Rectangle(120, 110, 50, 40), capture.getBoundary());
		// With no arguments the snapshot reuses the stored boundary of 50x40.
		assertArea(capture.takeSnapshot(), 50, 40);
		// Moving to (150, 130) keeps the 50x40 size, and the new area (150..200, 130..170) is
		// still inside the window.
		assertEquals(new Point(150, 130), capture.setLocation(150, 130));
		capture.setSize(30, 20);
		assertArea(capture.takeSnapshot(), 30, 20);
	}
	
	@Test
	void robotCapturesTheRequestedArea() {assertCaptures(new DesktopCapture.Robot());}
	
	@Test
	void robotReflectionCapturesTheRequestedArea() {assertCaptures(new DesktopCapture.RobotReflection());}
	
	@Test
	void standByAndUtils() {
		// The stand-by option captures nothing and reports an empty boundary.
		assertNull(DesktopCapture.option.takeSnapshot(0, 0, 10, 10));
		assertNull(DesktopCapture.option.takeSnapshot());
		assertTrue(DesktopCapture.option.getBoundary().isEmpty());
		assertTrue(DesktopCapture.Utils.canRun());
		assertTrue(DesktopCapture.Utils.isExpectedBoundary(1, 2, 3, 4, new Rectangle(1, 2, 3, 4)));
		assertFalse(DesktopCapture.Utils.isExpectedBoundary(1, 2, 3, 4, new Rectangle(1, 2, 3, 5)));
		// A null boundary never matches, even an empty expected one.
		assertFalse(DesktopCapture.Utils.isExpectedBoundary(new Rectangle(), null));
	}
	
	@Test
	void adaptersHandTheImageOn() {
		BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		DesktopCapture.Adapter.AdapterOverlay overlay = new DesktopCapture.Adapter.AdapterOverlay();
		// Neither noop nor an overlay with no raw image replaces the image, whichever order they
		// are chained in.
		assertSame(image, DesktopCapture.Adapter.noop.adapt(image).then(overlay).getImage());
		assertSame(image, overlay.then(DesktopCapture.Adapter.noop).getImage());
	}
	
	/**
	 * Gives the bounding box of all pure white pixels, or null if there are none.
	 */
	private static Rectangle white(BufferedImage image) {
		Rectangle white = null;
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++)
				if (image.getRGB(x, y) == Color.WHITE.getRGB())
					white = white == null ? new Rectangle(x, y, 1, 1) : white.union(new Rectangle(x, y, 1, 1));
		return (white);
	}
	
	private static Rectangle drawn(int width, int height, int rawWidth, int rawHeight) {
		BufferedImage raw = new BufferedImage(rawWidth, rawHeight, BufferedImage.TYPE_INT_RGB);
		Graphics graphics = raw.getGraphics();
		graphics.setColor(Color.WHITE);
		graphics.fillRect(0, 0, rawWidth, rawHeight);
		DesktopCapture.Adapter.ProportionalCenteredOverlay overlay = new DesktopCapture.Adapter.ProportionalCenteredOverlay(new Rectangle(0, 0, width, height), raw);
		BufferedImage target = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		// Until doDrawOverlay(true) the overlay draws nothing, so the black target has no white;
		// the second adapt draws onto this same target.
		assertNull(white(overlay.adapt(target).getImage()));
		overlay.doDrawOverlay(true);
		return (white(overlay.adapt(target).getImage()));
	}
	
	@Test
	void proportionalCenteredOverlayFitsTheLimitingSide() {
		// Raw 200x100 into 400x300 gives scales 2 (width) and 3 (height), and the smaller one
		// wins: 400x200, centered at y = (300 - 200) / 2 = 50.
		assertEquals(new Rectangle(0, 50, 400, 200), drawn(400, 300, 200, 100));
		// Raw 380x100 gives scales of about 1.05 and 3, so the image is 400 wide and 100 * 400 /
		// 380 = 105.26, so 105, high, at y = (300 - 105) / 2 = 97.
		assertEquals(new Rectangle(0, 97, 400, 105), drawn(400, 300, 380, 100));
		// Raw 1200x1000 into 1280x720 gives scales of about 1.07 and 0.72, so the image is 720
		// high and 864 wide, at x = (1280 - 864) / 2 = 208.
		assertEquals(new Rectangle(208, 0, 864, 720), drawn(1280, 720, 1200, 1000));
		DesktopCapture.Adapter.ProportionalCenteredOverlay overlay = new DesktopCapture.Adapter.ProportionalCenteredOverlay();
		// setBoundary reports true only when the boundary changes, so setting the same rectangle
		// again returns false.
		assertTrue(overlay.setBoundary(new Rectangle(0, 0, 10, 10)));
		assertFalse(overlay.setBoundary(new Rectangle(0, 0, 10, 10)));
	}
}
