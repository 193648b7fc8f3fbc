/*
 * Drives the plug-in the way a host would. getOptions yields JSON in which each device is a group
 * of elements, each tagged in "kind" with its class name; the element helper looks them up by that
 * tag. make takes one such group back, with the chosen rate written into its Range element, and
 * builds a link whose video-frame output is checked. The run test gives the link a dispatcher and
 * a fake clock through annotation injection, calls onStart and onCycle by hand, and checks the
 * timing, format, source and luma of the YUV packets it sends.
 */
package com.obmevan.desktop_capture_plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obmevan.cattura_commons.vos.data_structures.RefCounted;
import com.obmevan.processor.managed.RunnerProcessor;
import com.obmevan.share.processor.Processor;
import com.obmevan.share.processor.data_provider.Element;
import com.obmevan.share.processor.data_provider.elements.Asset;
import com.obmevan.share.processor.data_provider.elements.Range;
import com.obmevan.share.processor.data_provider.elements.Rectangle;
import com.obmevan.share.processor.data_provider.elements.VideoFrame;
import com.obmevan.share.processor.data_provider.forms.ElementList;
import com.obmevan.share.processor.event.Dispatcher;
import com.obmevan.share.utils.json.parsing.StringMimeType;
import com.obmevan.share.utils.time.Clock;
import com.obmevan.share.xuggler_commons.Packet;
import com.xuggle.xuggler.IPixelFormat;

import java.awt.Color;
import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;
import javax.swing.JWindow;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DesktopCapturePluginTest {

    /**
     * The first screen's display mode, which the first device's rectangle, frame size and
     * thumbnail must match.
     */
    private static final DisplayMode SCREEN = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()[0].getDisplayMode();

    @TempDir
    Path _tempDir;

    private final DesktopCapturePlugin _plugin = new DesktopCapturePlugin();

    /**
     * Returns the first element in the group's "elements" whose "kind" is that class's name, or
     * null when there is none.
     */
    private static JsonObject element(JsonElement group, Class<? extends Element> kind) {
        for (JsonElement element : group.getAsJsonObject().getAsJsonArray("elements")) {
            if (element.getAsJsonObject().get("kind").getAsString().equals(kind.getName())) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The temporary directory is set before each request for options.
     */
    private JsonArray devices() throws Exception {
        _plugin.setLoadedFromTempDir(_tempDir.toFile());
        String options = _plugin.getOptions().get().toString();
        return JsonParser.parseString(options).getAsJsonObject().getAsJsonObject("device").getAsJsonArray("elements");
    }

    /** The first device as the host hands it back, with the rate the user chose. */
    private Processor<?, ?> make(int rate) throws Exception {
        JsonElement device = devices().get(0);
        // The Range element is changed in place, so the device serialized on the next line carries
        // "value": rate.
        element(device, Range.class).addProperty("value", rate);
        return _plugin.make(new StringMimeType("{\"device\": " + device + "}", StringMimeType.FORMAT_TYPE.JSON));
    }

    private static int output(Processor<?, ?> link, String key) {
        // Parses the link's video-frame output as JSON and reads one integer field, such as width
        // or fps.
        return JsonParser.parseString(link.getOutput(Element.TYPE.VIDEO_FRAME).toString()).getAsJsonObject().get(key).getAsInt();
    }

    @Test
    void initSaysCaptureCanRun() {
        assertTrue(_plugin.init());
    }

    @Test
    void getOptionsListsEachScreenWithAJpegThumbnail() throws Exception {
        JsonArray devices = devices();
        GraphicsDevice[] screens = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        assertEquals(screens.length, devices.size());
        for (int i = 0; i < screens.length; i++) {
            // Each screen sits where the desktop places it.
            JsonObject rectangle = element(devices.get(i), Rectangle.class);
            // The devices follow the order of the screen devices, and each rectangle keeps its
            // screen's origin, even for screens placed left of or above the first.
            assertEquals(screens[i].getDefaultConfiguration().getBounds().x, rectangle.get("x").getAsInt());
            assertEquals(screens[i].getDefaultConfiguration().getBounds().y, rectangle.get("y").getAsInt());
        }
        JsonElement device = devices.get(0);
        assertEquals(SCREEN.getHeight(), element(device, Rectangle.class).get("height").getAsInt());
        assertEquals(SCREEN.getWidth(), element(device, VideoFrame.class).get("width").getAsInt());
        assertEquals(SCREEN.getHeight(), element(device, VideoFrame.class).get("height").getAsInt());
        // A rate of 30 is the highest a device offers.
        assertEquals(30, element(device, Range.class).get("max").getAsInt());
        // Each device carries a thumbnail asset, written as a JPEG the full width of the screen.
        assertEquals(1, element(device, ElementList.class).getAsJsonArray("elements").size());
        JsonObject asset = element(device, Asset.class);
        assertEquals("image/jpeg", asset.get("mime").getAsString());
        assertEquals(SCREEN.getWidth(), ImageIO.read(new File(asset.get("path").getAsString())).getWidth());
    }

    @Test
    void makeBuildsALinkFromTheChosenDeviceOrTheInvalidProcessor() throws Exception {
        Processor<?, ?> link = make(12);
        assertEquals(SCREEN.getWidth(), output(link, "width"));
        assertEquals(SCREEN.getHeight(), output(link, "height"));
        assertEquals(12, output(link, "fps"));
        // A rate of 0 falls back to 30, the range maximum.
        assertEquals(30, output(make(0), "fps"));
        // A null config, text that is not JSON and JSON without a "device" key each give the
        // invalid processor rather than an exception.
        assertEquals(Processor.TYPE.INVALID, _plugin.make(null).getType());
        assertEquals(Processor.TYPE.INVALID, _plugin.make(new StringMimeType("not json", StringMimeType.FORMAT_TYPE.JSON)).getType());
        assertEquals(Processor.TYPE.INVALID, _plugin.make(new StringMimeType("{\"rate\": 12}", StringMimeType.FORMAT_TYPE.JSON)).getType());
    }

    @Test
    void linkSendsYuvPicturesOfTheScreen() throws Exception {
        // A window of a known color covering the whole first screen makes every captured pixel
        // predictable.
        JWindow window = new JWindow();
        window.getContentPane().setBackground(new Color(60, 160, 220));
        window.setBounds(0, 0, SCREEN.getWidth(), SCREEN.getHeight());
        window.setVisible(true);
        new java.awt.Robot().waitForIdle();
        Thread.sleep(500);
        // The cast holds because make returns a RunnerProcessor for a valid device.
        RunnerProcessor<?, ?> link = (RunnerProcessor<?, ?>) make(12);
        List<RefCounted<?>> sent = new ArrayList<>();
        List<Packet> packets = new ArrayList<>();
        // Each send must use port "OUTPUT"; the test keeps the reference-counted holders and their
        // packets for later checks.
        Processor.Inject.set(link, Processor.Inject.Dispatcher.class, (Dispatcher) (port, data) -> {
            assertEquals("OUTPUT", port);
            sent.add((RefCounted<?>) data);
            packets.add((Packet) ((RefCounted<?>) data).get());
        });
        // The fake clock starts at 5 ms and adds 33 ms on every reading, so frame times are known
        // exactly.
        Processor.Inject.set(link, Processor.Inject.Clock.class, new Clock.Pausable() {
            private long _elapsed = 5_000_000;

            @Override
            public long getElapsed(TimeUnit unit) {
                _elapsed += 33_000_000;
                return unit.convert(_elapsed, TimeUnit.NANOSECONDS);
            }
        });
        // The cycles are called on the test thread rather than through start(), so exactly two
        // frames are captured.
        link.onStart();
        link.onCycle();
        link.onCycle();
        window.dispose();
        assertEquals(2, packets.size());
        // Stamps are in nanoseconds from the first frame, so the first is 0 and the second
        // 33,000,000, with the 5 ms start nowhere in them.
        assertEquals(0, packets.get(0).getTimeStamp());
        assertEquals(33_000_000, packets.get(1).getTimeStamp());
        String id = element(devices().get(0), VideoFrame.class).get("sourceID").getAsString();
        for (Packet packet : packets) {
            assertEquals(IPixelFormat.Type.YUV420P, packet.getPicture().getPixelType());
            assertEquals(SCREEN.getWidth(), packet.getPicture().getWidth());
            assertEquals(SCREEN.getHeight(), packet.getPicture().getHeight());
            // The picture's pts is in microseconds: 33,000,000 ns gives 33,000.
            assertEquals(packet.getTimeStamp() / 1000, packet.getPicture().getPts());
            // Each packet names as its only source the sourceID of the device's VideoFrame
            // element.
            assertEquals(Set.of(id), packet.getSourceIDs());
            // BT.601: ((66 * 60 + 129 * 160 + 25 * 220 + 128) >> 8) + 16.
            for (byte luma : packet.getPicture().getPlane(0)) {
                // The mask reads the signed byte as unsigned, so 134 is not seen as -122.
                assertEquals(134, luma & 0xFF);
            }
        }
        // The link released its own reference.
        assertNull(sent.get(1).get());
    }
}
