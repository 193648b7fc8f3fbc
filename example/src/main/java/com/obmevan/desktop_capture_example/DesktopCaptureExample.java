/*
 * Gives up with exit code 1 when init() fails, and with exit code 2 when make() returns an invalid
 * processor. Otherwise it turns the JSON options into a config of the form {"device": group}, with
 * the rate as the value of the group's Range element. The link from make() gets its dispatcher and
 * a real pausable clock by annotation injection before start(). The main thread sleeps for the
 * given time, then calls stop() and shuts the plug-in down.
 */
package com.obmevan.desktop_capture_example;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obmevan.cattura_commons.vos.data_structures.RefCounted;
import com.obmevan.desktop_capture_plugin.DesktopCapturePlugin;
import com.obmevan.processor.managed.RunnerProcessor;
import com.obmevan.share.processor.Processor;
import com.obmevan.share.processor.data_provider.elements.Metadata;
import com.obmevan.share.processor.data_provider.elements.Range;
import com.obmevan.share.processor.event.Dispatcher;
import com.obmevan.share.utils.json.parsing.StringMimeType;
import com.obmevan.share.utils.time.Clock;
import com.obmevan.share.xuggler_commons.Packet;
import com.xuggle.xuggler.IVideoPicture;

import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Plays the host's part: loads the plug-in, lists the screens, and captures one of them for a few
 * seconds, printing a line for each frame sent on.
 * Arguments: [rate, default 10] [seconds, default 3] [device path, default the first screen's].
 */
public final class DesktopCaptureExample {

    public static void main(String[] args) throws Exception {
        // Arguments that are not numbers make parseInt throw and end the program.
        int rate = args.length > 0 ? Integer.parseInt(args[0]) : 10;
        int seconds = args.length > 1 ? Integer.parseInt(args[1]) : 3;
        DesktopCapturePlugin plugin = new DesktopCapturePlugin();
        if (!plugin.init()) {
            System.err.println("Desktop capture cannot run here: no display, or reading its pixels is not allowed.");
            System.exit(1);
        }
        // The temporary directory is set before getOptions() is called.
        plugin.setLoadedFromTempDir(Files.createTempDirectory("desktop-capture").toFile());
        String options = plugin.getOptions().get().toString();
        System.out.println("Devices: " + options);

        // The host hands back the chosen device with the rate as its range's value.
        JsonObject config = new JsonObject();
        for (JsonElement device : JsonParser.parseString(options).getAsJsonObject().getAsJsonObject("device").getAsJsonArray("elements")) {
            // The device path is read from the "Device Path" entry of each group's Metadata
            // values.
            String path = element(device, Metadata.class).getAsJsonObject("values").get("Device Path").getAsString();
            // The first match wins: with no third argument that is the first device, otherwise the
            // first whose path equals args[2].
            if (!config.has("device") && (args.length < 3 || args[2].equals(path))) {
                // The rate is written into the parsed tree, so the group added next carries it.
                element(device, Range.class).addProperty("value", rate);
                config.add("device", device);
            }
        }
        // If no group matched, the config is just {}, and make gives the invalid type handled
        // below.
        Processor<?, ?> processor = plugin.make(new StringMimeType(config.toString(), StringMimeType.FORMAT_TYPE.JSON));
        if (processor.getType() == Processor.TYPE.INVALID) {
            System.err.println("The plug-in made an invalid processor" + (args.length > 2 ? ": no screen has the device path " + args[2] : "."));
            System.exit(2);
        }

        RunnerProcessor<?, ?> link = (RunnerProcessor<?, ?>) processor;
        AtomicInteger frames = new AtomicInteger();
        // Runs once for each frame sent on; the mean luma is the unsigned sum of plane 0 divided
        // by its length, so a plane of all 134 prints 134.0.
        Processor.Inject.set(link, Processor.Inject.Dispatcher.class, (Dispatcher) (port, data) -> {
            Packet packet = (Packet) ((RefCounted<?>) data).get();
            IVideoPicture picture = packet.getPicture();
            long luma = 0;
            for (byte sample : picture.getPlane(0)) {
                luma += sample & 0xFF;
            }
            System.out.printf("frame %d: pts %d us, %dx%d %s, source %s, mean luma %.1f%n", frames.incrementAndGet(), picture.getPts(),
                    picture.getWidth(), picture.getHeight(), picture.getPixelType(), packet.getSourceIDs(), (double) luma / picture.getPlane(0).length);
        });
        Processor.Inject.set(link, Processor.Inject.Clock.class, new Clock.Pausable());
        // The injections must come first, since the link starts sending as soon as it runs.
        link.start();
        Thread.sleep(TimeUnit.SECONDS.toMillis(seconds));
        // stop() runs before onShutdown(), so no frame is still being captured when the plug-in
        // shuts down.
        link.stop();
        plugin.onShutdown();
    }

    /**
     * Returns the first element in the group whose "kind" is that class's name, or null when there
     * is none.
     */
    private static JsonObject element(JsonElement group, Class<?> kind) {
        for (JsonElement element : group.getAsJsonObject().getAsJsonArray("elements")) {
            if (element.getAsJsonObject().get("kind").getAsString().equals(kind.getName())) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }
}
