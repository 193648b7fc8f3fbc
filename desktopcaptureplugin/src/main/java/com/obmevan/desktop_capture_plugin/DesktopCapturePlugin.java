/*
 * Factory that lists the local screens as capture devices and builds a DesktopCaptureLink for the
 * screen a caller picks. getOptions builds one group per screen, holding metadata, a thumbnail
 * asset, a frame description, the screen rectangle, a rate range and the colorspace, and returns
 * them as JSON under the "device" key. make reads a group back from that same key and passes the
 * frame's source ID, the rectangle and the rate to the link. verify decides whether make may
 * proceed. init reports whether desktop capture can run on this machine.
 */
package com.obmevan.desktop_capture_plugin;

import com.obmevan.cattura_commons.utilities.StringUtilities;
import com.obmevan.cattura_media_commons.properties.ImageExtension;
import com.obmevan.cattura_media_commons.vos.image.ImageUtilities;
import com.obmevan.media.desktop_capture_lib.DesktopCapture;
import com.obmevan.share.processor.Processor;
import com.obmevan.share.processor.data_provider.Element;
import com.obmevan.share.processor.data_provider.elements.Asset;
import com.obmevan.share.processor.data_provider.elements.Group;
import com.obmevan.share.processor.data_provider.elements.Metadata;
import com.obmevan.share.processor.data_provider.elements.Range;
import com.obmevan.share.processor.data_provider.elements.Rectangle;
import com.obmevan.share.processor.data_provider.elements.VideoFrame;
import com.obmevan.share.processor.data_provider.forms.ElementList;
import com.obmevan.share.utils.json.parsing.StringMimeType;
import com.obmevan.share.xuggler_commons.Packet;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.xeoh.plugins.base.annotations.PluginImplementation;
import net.xeoh.plugins.base.annotations.events.Init;
import net.xeoh.plugins.base.annotations.events.Shutdown;

@PluginImplementation
public class DesktopCapturePlugin extends Processor.Factory.Default {

    public static final String NAME = DesktopCapturePlugin.class.getName();
    public static final Logger LOGGER = Logger.getLogger(DesktopCapturePlugin.NAME);
    /**
     * The value 30 is both the highest rate offered by getOptions and the fallback when a
     * configured rate is below 1.
     */
    private static final int DEFAULT_FPS = 30;

    public DesktopCapturePlugin() {
        // The factory is registered under the full class name; DesktopCaptureLink.getPluginID
        // returns this same NAME.
        super(DesktopCapturePlugin.NAME, Processor.TYPE.READ);
    }

    @Init
    @Override
    public boolean init() {
        return DesktopCapture.Utils.canRun();
    }

    @Override
    public boolean verify(StringMimeType config) {
        // A null or invalid config is rejected here; the checks on its keys happen later, in make.
        if (config == null || !config.isValid()) {
            return false;
        }
        return true;
    }

    @Override
    public Processor<Packet, Packet> make(StringMimeType config, String... props) {
        if (!verify(config)) {
            // A failed check yields the INVALID processor for the config rather than null or an
            // exception.
            return Processor.Factory.Option.INVALID.make(config);
        }
        StringMimeType.Parser parser = StringMimeType.Parser.using(config);

        if (!parser.has(RESERVED_KEYS.DEVICE)) {
            return Processor.Factory.Option.INVALID.make(config);
        }

        // The "device" map is written back out as JSON and parsed into a Group, which is expected
        // to hold the Range, VideoFrame and Rectangle elements that getOptions puts into each
        // group.
        Group deviceInfo = Element.Factory.from(
                new StringMimeType.Builder().from((Map<String, ?>) parser.get(RESERVED_KEYS.DEVICE, Collections.EMPTY_MAP)).as(StringMimeType.FORMAT_TYPE.JSON), Group.class).get();

        Range rate = deviceInfo.getElementOfType(Range.class).get();
        VideoFrame frame = deviceInfo.getElementOfType(VideoFrame.class).get();
        Rectangle region = deviceInfo.getElementOfType(Rectangle.class).get();
        int fps = rate.getValue();

        // The offered range starts at 0, so choosing 0 arrives here and becomes 30.
        if (fps < 1) {
            LOGGER.log(Level.INFO, "Invalid FPS value specified, so defaulting to {0}", DEFAULT_FPS);
            fps = DEFAULT_FPS;
        }

        return new DesktopCaptureLink(frame.getSourceID(), fps, region.getX(), region.getY(), region.getWidth(), region.getHeight());
    }

    @Override
    public final List<Element.TYPE> getOutputInterests() {
        return Lists.newArrayList(Element.TYPE.VIDEO_FRAME);
    }

    @Override
    public ListenableFuture<StringMimeType> getOptions(StringMimeType... current) {
        // One capture backend takes the snapshot for every screen in the loop.
        DesktopCapture desktopCapture = new DesktopCapture.RobotReflection();

        ElementList devicesList = new ElementList("Device", ElementList.MODE.SINGLE);

        GraphicsDevice[] devices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        for (GraphicsDevice device : devices) {
            // The ID is "screen-" followed by a safe form of the device ID string; it is used as
            // the source ID, as the device path and in the thumbnail file name.
            String id = "screen-" + StringUtilities.createSafeID(device.getIDstring());

            DisplayMode mode = device.getDisplayMode();

            // Each screen's origin is where the desktop places it, side by side or stacked.
            Point position = device.getDefaultConfiguration().getBounds().getLocation();

            Rectangle region = new Rectangle();
            region.setX(position.x);
            region.setY(position.y);
            region.setSize(mode.getWidth(), mode.getHeight());

            Range rate = new Range();
            rate.setMin(0);
            // The offered range is 0 to 30; make replaces 0 with 30.
            rate.setMax(DEFAULT_FPS);

            BufferedImage image = desktopCapture.takeSnapshot(region.getX(), region.getY(), region.getWidth(), region.getHeight());

            ElementList colorspaces = new ElementList("Colorspace", ElementList.MODE.SINGLE);
            // A null snapshot leaves the colorspace list empty and also prevents a thumbnail from
            // being saved.
            if (image != null) {
                colorspaces.add(Metadata.of("", image.getColorModel().getColorSpace().toString()));
            }

            Asset asset = new Asset();
            // A thumbnail is written only when a temporary load directory is present and the
            // snapshot succeeded; otherwise the asset stays empty.
            if (image != null && getLoadedFromTempDir().isPresent()) {
                ImageUtilities.VO.SaveImage params = new ImageUtilities.VO.SaveImage(getLoadedFromTempDir().get().getAbsolutePath(), "thumbnail" + id, ImageExtension.jpg.toString());
                if (params.willSaveImage()) {
                    if (ImageUtilities.saveImage(image, params)) {
                        // The thumbnail is saved as a JPEG and labelled as one.
                        asset.update("image/jpeg", params.asFile());
                    }
                }
            }

            // The FRIENDLY_NAME shows the mode size; for a 1920 by 1080 screen it is "Desktop
            // Screen (1920x1080)".
            Metadata metaData = new Metadata()
                    .put(RESERVED_KEYS.DEVICE_PATH, id)
                    .put(RESERVED_KEYS.DRIVER, "desktop-capture")
                    .put(RESERVED_KEYS.FRIENDLY_NAME, "Desktop Screen (" + mode.getWidth() + "x" + mode.getHeight() + ")")
                    .put(RESERVED_KEYS.VALID, true);

            // make reads this frame's source ID, so the packets it produces carry the same screen
            // ID.
            VideoFrame frame = new VideoFrame()
                    .setSize(mode.getWidth(), mode.getHeight())
                    .setSourceID(id);

            devicesList.add(Group.of(metaData, asset, frame, region, rate, colorspaces));
        }

        // The options are built synchronously, so the future is already completed when it is
        // returned.
        SettableFuture<StringMimeType> result = SettableFuture.create();
        result.set(new StringMimeType.Builder().set(RESERVED_KEYS.DEVICE, devicesList.to("")).as(StringMimeType.FORMAT_TYPE.JSON));
        return result;
    }

    @Shutdown
    public final void onShutdown() {

    }

    /**
     * Key names for the config and the metadata; DEVICE is the key that getOptions writes and make
     * reads.
     */
    private interface RESERVED_KEYS {

        public static final String DEVICE_PATH = "Device Path";
        public static final String FRIENDLY_NAME = "Friendly Name";
        public static final String DRIVER = "Driver";
        public static final String USB_PORT = "USB Port";
        public static final String DEVICE = "device";
        public static final String PATH = "path";
        public static final String FILENAME = "filename";
        public static final String OUTPUT = "output";
        public static final String VIDEO_CODEC = "video_codec";
        public static final String EXTENSION = "extension";
        public static final String NO_SIGNAL_PATH = "no_signal_path";
        public static final String VALID = "valid";
        public static final String ERROR = "error";
    }
}
