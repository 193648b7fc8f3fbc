/*
 * Captures a fixed rectangle of the screen on each processor cycle and sends every frame
 * downstream as a video packet on the "OUTPUT" channel. The constructor stores the region, the
 * source ID and the rate, and hands the rate and a throttled cycle mode to the RunnerProcessor
 * base. onStart creates the capture backend, so it must run before any onCycle call. Each cycle
 * takes a snapshot, converts it to a YUV420P picture and stamps it with time measured from the
 * first frame sent. onCycle uses the injected clock and dispatcher, which are only ever assigned
 * through the Processor.Inject annotations.
 */
package com.obmevan.desktop_capture_plugin;

import com.obmevan.cattura_commons.vos.concurrent.Runner;
import com.obmevan.cattura_commons.vos.data_structures.RefCounted;
import com.obmevan.cattura_xuggler_commons.utilities.XugglerImageUtilities;
import com.obmevan.media.desktop_capture_lib.DesktopCapture;
import com.obmevan.processor.managed.RunnerProcessor;
import com.obmevan.share.processor.Processor;
import com.obmevan.share.processor.data_provider.Element;
import com.obmevan.share.processor.data_provider.elements.VideoFrame;
import com.obmevan.share.processor.event.Dispatcher;
import com.obmevan.share.utils.json.parsing.StringMimeType;
import com.obmevan.share.utils.time.Clock;
import com.obmevan.share.utils.time.Time;
import com.obmevan.share.xuggler_commons.Packets;
import com.google.common.collect.ImmutableSet;
import com.xuggle.xuggler.IPixelFormat;
import com.xuggle.xuggler.IVideoPicture;
import com.xuggle.xuggler.video.ConverterFactory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

public class DesktopCaptureLink extends RunnerProcessor {

    public static final String NAME = DesktopCaptureLink.class.getSimpleName();
    public static final Logger LOGGER = Logger.getLogger(DesktopCaptureLink.NAME);

    private final Runner.Default _runner = new Runner.Default(Runner.Listener.Option.INVALID);

    @Processor.Inject.Logger
    private Logger _logger = Logger.getLogger(DesktopCaptureLink.NAME);

    @Processor.Inject.ExceptionHandler
    private Thread.UncaughtExceptionHandler _exceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Processor.Inject.ThreadFactory
    private ThreadFactory _threadFactory = Executors.defaultThreadFactory();

    @Processor.Inject.WorkingDirectory
    private File _workingDir;

    @Processor.Inject.Clock
    private Clock.Pausable _clock;

    @Processor.Inject.Dispatcher
    private Dispatcher _dispatcher;

    @Processor.Inject.ExceptionHandler
    private Thread.UncaughtExceptionHandler _handler;

    @Processor.Inject.ParentProcessors
    private List<Processor> _parents;

    private DesktopCapture _desktopCapture;
    /**
     * A value of -1 means no frame has been sent yet; the first frame that converts sets it to the
     * clock reading at that moment and is stamped 0.
     */
    private long _firstTimeStamp = -1;
    private String _sourceID;
    private int _fps;
    private int _x;
    private int _y;
    private int _width;
    private int _height;

    /**
     * Empty constructor.
     */
    public DesktopCaptureLink() {

    }

    /**
     * Constructs a {@code DesktopCaptureLink} with the specified parameters.
     *
     * @param sourceID
     * @param fps
     * @param x
     * @param y
     * @param width
     * @param height
     */
    public DesktopCaptureLink(String sourceID, int fps, int x, int y, int width, int height) {
        _fps = fps;
        _x = x;
        _y = y;
        _width = width;
        _height = height;
        _sourceID = sourceID;
        // The rate is stored in _fps for getOutput and also given to the RunnerProcessor base,
        // which paces the throttled cycles.
        setFPS(fps);
        setCycleMode(RunnerProcessor.CYCLE_MODE.THROTTLED);
    }

    @Override
    public final String getPluginID() {
        return DesktopCapturePlugin.NAME;
    }

    @Override
    public final Processor.TYPE getType() {
        return Processor.TYPE.READ;
    }

    @Override
    public final String getNodeID() {
        return getPluginID();
    }

    @Override
    public final long getFinishTimeout() {
        // Ten minutes, which is 600,000 ms.
        return Time.VO.Duration.of(10, TimeUnit.MINUTES).toMillis();
    }

    @Override
    public final StringMimeType getOutput(Element.TYPE type) {
        // Only VIDEO_FRAME is described with the configured width, height and rate; every other
        // type, and any exception while building that description, ends at the default VideoFrame
        // below.
        try {
            if (type == Element.TYPE.VIDEO_FRAME) {
                VideoFrame frame = new VideoFrame();
                frame.setWidth(_width);
                frame.setHeight(_height);
                frame.setFPS(_fps);
                return frame.to("");
            }
            if (type == Element.TYPE.listOf()) {
            }
        } catch (Exception e) {
            // fall back to a default frame description
        }
        return new VideoFrame().to("");
    }

    @Override
    public void onStart() {
        // The backend is created at start rather than in the constructor, so a link that is built
        // but never started holds no capture backend.
        _desktopCapture = new DesktopCapture.RobotReflection();
    }

    @Override
    public void onCycle() {
        BufferedImage image = _desktopCapture.takeSnapshot(_x, _y, _width, _height);
        // The snapshot is normalised to 3-byte BGR so the picture conversion below always receives
        // the same pixel layout, whatever layout the backend returned.
        image = ConverterFactory.convertToType(image, BufferedImage.TYPE_3BYTE_BGR);
        IVideoPicture picture = XugglerImageUtilities.getIVideoPictureFromBufferedImage(image, IPixelFormat.Type.YUV420P).orNull();
        // A failed conversion skips the frame without touching _firstTimeStamp, so the next frame
        // that converts is still stamped 0.
        if (picture == null) {
            _logger.warning("IVideoPicture could not be obtained from BufferedImage!");
            return;
        }
        long nanoTime;
        if (_firstTimeStamp == -1) {
            nanoTime = 0;
            _firstTimeStamp = makePtsInNs();
        } else {
            nanoTime = makePtsInNs() - _firstTimeStamp;
        }
        // The picture's pts is in microseconds, while the packet keeps nanoseconds; for example,
        // 66,666,666 ns becomes a pts of 66,666.
        picture.setPts(TimeUnit.MICROSECONDS.convert(nanoTime, TimeUnit.NANOSECONDS));
        // The packet is tagged with a single source ID, the one passed to the constructor.
        RefCounted data = Packets.ImmutableRefCounted.create(new Packets.Immutable(picture, nanoTime, ImmutableSet.of(_sourceID)));
        _dispatcher.send("OUTPUT", data);
        // Once send returns, the reference created above is released.
        data.decrement();
    }

    private long makePtsInNs() {
        // Timestamps come from the injected clock's elapsed time rather than from wall time.
        return _clock.getElapsed(TimeUnit.NANOSECONDS);
    }

}
