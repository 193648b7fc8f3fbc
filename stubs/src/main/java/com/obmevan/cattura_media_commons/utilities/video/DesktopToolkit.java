// Stand-in for the maker's desktop toolkit: one shared java.awt.Robot, the desktop's bounds and the robot's peer.
package com.obmevan.cattura_media_commons.utilities.video;

import com.google.common.base.Optional;

import java.awt.AWTException;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class DesktopToolkit {
	
	private static java.awt.Robot _robot;
	
	/**
	 * The robot made on first use; absent where none can be made (headless, or AWTException).
	 */
	public static synchronized Optional<java.awt.Robot> getRobot() {
		if (_robot == null && !GraphicsEnvironment.isHeadless()) {
			try {
				_robot = new java.awt.Robot();
			} catch (AWTException e) {return (Optional.absent());}
		}
		return (Optional.fromNullable(_robot));
	}
	
	/**
	 * The requested area limited to the desktop, the union of every screen's bounds.
	 */
	public static Rectangle union(int x, int y, int width, int height) {
		Rectangle desktop = new Rectangle();
		for (GraphicsDevice device : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices())
			desktop = desktop.union(device.getDefaultConfiguration().getBounds());
		return (desktop.intersection(new Rectangle(x, y, width, height)));
	}
	
	/**
	 * The union of every screen's bounds, each less its screen insets.
	 */
	public static Rectangle allMonitorsBoundaryWithinInsets() {
		Rectangle all = null;
		for (GraphicsDevice device : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()) {
			Rectangle bounds = device.getDefaultConfiguration().getBounds();
			Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(device.getDefaultConfiguration());
			bounds = new Rectangle(bounds.x + insets.left, bounds.y + insets.top,
					bounds.width - insets.left - insets.right, bounds.height - insets.top - insets.bottom);
			all = all == null ? bounds : all.union(bounds);
		}
		return (all == null ? new Rectangle() : all);
	}
	
	public static final class Peers {
		
		public static final class Robot {
			
			private static final String PEER_FIELD_NAME = "peer";
			private static final String PEER_CLASS_NAME = "java.awt.peer.RobotPeer";
			
			/**
			 * The robot's private peer; needs java.desktop/java.awt opened to the caller.
			 */
			public static Object getPeer() throws IllegalAccessException {
				try {
					Field peer = java.awt.Robot.class.getDeclaredField(PEER_FIELD_NAME);
					peer.setAccessible(true);
					return (peer.get(getRobot().get()));
				} catch (NoSuchFieldException e) {throw new IllegalAccessException(e.getMessage());}
			}
			
			/**
			 * The peer's method of that name, made accessible; needs java.desktop/java.awt.peer
			 * opened to the caller.
			 */
			public static Method getMethod(String name) throws IllegalAccessException {
				try {
					for (Method method : Class.forName(PEER_CLASS_NAME).getMethods()) {
						if (method.getName().equals(name)) {
							method.setAccessible(true);
							return (method);
						}
					}
				} catch (ClassNotFoundException e) {throw new IllegalAccessException(e.getMessage());}
				throw new IllegalAccessException(name);
			}
		}
	}
}
