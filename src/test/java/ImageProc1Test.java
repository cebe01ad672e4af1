/*
 * Drives the ImageProc1 image converter end to end on the Swing event thread: each test opens the
 * real window, clicks its buttons, slider and wheel, and checks the images, labels and state
 * fields it exposes. Window tests share `frame` and `p`, which `startWindow` fills before each
 * test and `closeWindow` disposes after it. Applet tests build their own instances through a stub
 * host. Conversion tests feed a fixed six-pixel strip through `convert` and compare exact ARGB
 * results.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Runs with target/classes as the working directory, so ../../img/ is the repository's img/.
public class ImageProc1Test {
    /**
     * Lets test bodies throw checked exceptions and assertion errors, which a plain Runnable
     * cannot.
     */
    interface EdtBlock {
        void run() throws Throwable;
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    JFrame frame;
    ImageProc1 p;

    /**
     * Runs the block synchronously on the event thread, keeps whatever it threw and rethrows it
     * here, so JUnit sees the original assertion error on the test thread.
     */
    static void onEdt(final EdtBlock block) throws Throwable {
        final Throwable[] thrown = new Throwable[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                block.run();
            } catch (final Throwable e) {
                thrown[0] = e;
            }
        });
        if (thrown[0] != null)
            throw thrown[0];
    }

    // Starts the window program as a user does and takes its ImageProc1 from the frame.
    @Before
    public void startWindow() throws Throwable {
        onEdt(() -> {
            ImageProc1.main(new String[0]);
            // Takes the last showing frame, relying on ImageProc1.main having shown a JFrame whose
            // content pane holds the ImageProc1 as its first component.
            for (final Frame f : Frame.getFrames())
                if (f.isShowing())
                    frame = (JFrame) f;
            p = (ImageProc1) frame.getContentPane().getComponent(0);
        });
    }

    @After
    public void closeWindow() throws Throwable {
        // Disposing each window keeps frames from earlier tests from being found as showing by the
        // next startWindow.
        onEdt(() -> frame.dispose());
    }

    @Test
    public void windowStartShowsSunflowerAndFileInput() throws Throwable {
        onEdt(() -> {
            assertEquals("画像変換１：色調の変換 [Ver 1.2]", frame.getTitle());
            assertNotNull(p.imgS);
            assertSame(p.imgS, p.img);
            assertSame(p.p0, p.rb5.getParent());
        });
    }

    // Starts applet mode as a host does, with root as the document base.
    @SuppressWarnings("removal")
    static ImageProc1 startApplet(final URL root) {
        // The mode flag is set before the applet is constructed and before init runs.
        ImageProc1.appletMode = 1;
        final ImageProc1 applet = new ImageProc1();
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return root; }
            public URL getCodeBase() { return root; }
            public String getParameter(final String name) { return null; }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(final int width, final int height) { }
        });
        applet.init();
        return applet;
    }

    @Test
    public void appletStartReadsImagesFromDocumentBase() throws Throwable {
        // Two levels up from target/classes is the repository root, whose img/ holds the sample
        // images.
        final URL root = new File("../..").getCanonicalFile().toURI().toURL();
        // A fresh temporary folder has no img/, so it serves as a document base without images.
        final URL bare = tmp.getRoot().toURI().toURL();
        onEdt(() -> {
            final ImageProc1 applet = startApplet(root);
            for (final Image image : new Image[] { applet.imgS, applet.imgC, applet.imgG, applet.imgB })
                assertNotNull(image);
            assertSame(applet.imgS, applet.img);
            assertNull(applet.rb5.getParent());

            // With no img/ under the document base there is no start image, and painting still
            // works.
            final ImageProc1 empty = startApplet(bare);
            assertNull(empty.img);
            // Choosing a conversion with no image loaded must not fail, and neither must the paint
            // that follows.
            empty.rbc[0].doClick();
            empty.paint(new BufferedImage(600, 400, BufferedImage.TYPE_INT_ARGB).getGraphics());
        });
    }

    @Test
    public void pickingASampleImageSwitchesThePicture() throws Throwable {
        onEdt(() -> {
            // rb1 comes last so that switching back to the sunflower, which is also the start
            // image, is checked after a change.
            final JRadioButton[] choices = { p.rb2, p.rb3, p.rb4, p.rb1 };
            final Image[] images = { p.imgC, p.imgG, p.imgB, p.imgS };
            for (int i = 0; i < choices.length; i++) {
                choices[i].doClick();
                assertNotNull(p.img);
                assertSame(images[i], p.img);
            }
        });
    }

    // Answers the next file chooser: selects file, then approves or cancels; returns the folder
    // it opened in.
    static File[] answerChooser(final File file, final boolean approve) {
        // A one-element array lets the timer listener record the chooser's folder for the caller
        // to read afterwards.
        final File[] openedIn = new File[1];
        // The chooser dialog is modal, so doClick blocks inside it; this Swing timer still fires
        // on the event thread during the dialog's event loop and polls every 100 ms for it.
        final Timer timer = new Timer(100, null);
        timer.addActionListener(e -> {
            for (final Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing()) {
                    // Stopping first means only the first dialog found is answered.
                    timer.stop();
                    final JFileChooser fc = (JFileChooser) ((JDialog) w).getContentPane().getComponent(0);
                    openedIn[0] = fc.getCurrentDirectory();
                    fc.setSelectedFile(file);
                    if (approve)
                        fc.approveSelection();
                    else
                        fc.cancelSelection();
                }
        });
        timer.start();
        return openedIn;
    }

    @Test
    public void fileInputShowsTheChosenFileAndRemembersItsFolder() throws Throwable {
        // A 3×2 image with a single red pixel at (1,1) gives a width and a colour that are easy to
        // check.
        final File png = tmp.newFile("red.png");
        final BufferedImage red = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
        red.setRGB(1, 1, 0xff0000);
        ImageIO.write(red, "png", png);
        onEdt(() -> {
            answerChooser(png, true);
            p.rb5.doClick();
            assertEquals(3, p.img.getWidth(null));
            // Full alpha is expected because the PNG was written from an opaque RGB image.
            assertEquals(0xffff0000, ((BufferedImage) p.img).getRGB(1, 1));
            assertEquals(tmp.getRoot().getPath(), p.curDir);

            final Image chosen = p.img;
            // After a cancel, the chooser must have opened in the remembered folder, and neither
            // the picture nor curDir may change.
            final File[] openedIn = answerChooser(png, false);
            p.rb5.doClick();
            assertEquals(tmp.getRoot().getCanonicalFile(), openedIn[0].getCanonicalFile());
            assertSame(chosen, p.img);
            assertEquals(tmp.getRoot().getPath(), p.curDir);

            // A file that is no image keeps the current picture.
            answerChooser(tmp.newFile("notes.txt"), true);
            p.rb5.doClick();
            assertSame(chosen, p.img);
        });
    }

    /**
     * The first pixel is half transparent, to show whether alpha is kept; 0x80 and 0x81 grays
     * straddle threshold 128; pure green and white test channel and clamping edges.
     */
    static final int[] SOURCE = { 0x80102030, 0xff4080c8, 0xff808080, 0xff818181, 0xff00ff00,
        0xffffffff };

    // Chooses conversion button (0-based), sets the slider, converts SOURCE and returns imgM.
    int[] convert(final int button, final int threshold) throws InterruptedException {
        final BufferedImage src = new BufferedImage(SOURCE.length, 1, BufferedImage.TYPE_INT_ARGB);
        src.setRGB(0, 0, SOURCE.length, 1, SOURCE, 0, SOURCE.length);
        // The source is set directly, bypassing the image radio buttons.
        p.img = src;
        // The slider is set before the button is clicked.
        p.slTh.setValue(threshold);
        p.rbc[button].doClick();
        p.henkan();
        // Width and height of -1 grab the whole image, and forceRGB gives default ARGB ints;
        // grabPixels blocks until the grab finishes.
        final PixelGrabber pg = new PixelGrabber(p.imgM, 0, 0, -1, -1, true);
        pg.grabPixels();
        return (int[]) pg.getPixels();
    }

    @Test
    public void conversionsFollowTheirRules() throws Throwable {
        onEdt(() -> {
            // Button 0 inverts RGB and keeps alpha: 0x10,0x20,0x30 becomes 0xef,0xdf,0xcf.
            assertArrayEquals(new int[] { 0x80efdfcf, 0xffbf7f37, 0xff7f7f7f, 0xff7e7e7e, 0xffff00ff,
                0xff000000 }, convert(0, 128));
            // Buttons 1 to 3 keep a single channel (red, green, blue) and zero the other two.
            assertArrayEquals(new int[] { 0x80100000, 0xff400000, 0xff800000, 0xff810000, 0xff000000,
                0xffff0000 }, convert(1, 128));
            assertArrayEquals(new int[] { 0x80002000, 0xff008000, 0xff008000, 0xff008100, 0xff00ff00,
                0xff00ff00 }, convert(2, 128));
            assertArrayEquals(new int[] { 0x80000030, 0xff0000c8, 0xff000080, 0xff000081, 0xff000000,
                0xff0000ff }, convert(3, 128));
            // 149.685 rounds up to 150; white stays 255.
            assertArrayEquals(new int[] { 0x801d1d1d, 0xff757575, 0xff808080, 0xff818181, 0xff969696,
                0xffffffff }, convert(4, 128));
            // At threshold 128, gray 0x80 goes black and 0x81 goes white, so only values above the
            // threshold turn white.
            assertArrayEquals(new int[] { 0x80000000, 0xff000000, 0xff000000, 0xffffffff, 0xffffffff,
                0xffffffff }, convert(5, 128));
            assertArrayEquals(new int[] { 0x80ffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff,
                0xffffffff }, convert(5, 0));
            // Buttons 6 and 7 rotate the channels in opposite directions: 0x102030 becomes
            // 0x301020 or 0x203010.
            assertArrayEquals(new int[] { 0x80301020, 0xffc84080, 0xff808080, 0xff818181, 0xff0000ff,
                0xffffffff }, convert(6, 128));
            assertArrayEquals(new int[] { 0x80203010, 0xff80c840, 0xff808080, 0xff818181, 0xffff0000,
                0xffffffff }, convert(7, 128));
            // The results fit v*255/threshold, truncated and capped at 255: 0x10 gives 0x1f
            // (16*255/128=31.9), 0x40 gives 0x7f, 0x80 gives 0xff.
            assertArrayEquals(new int[] { 0x801f3f5f, 0xff7fffff, 0xffffffff, 0xffffffff, 0xff00ff00,
                0xffffffff }, convert(8, 128));
            assertArrayEquals(new int[] { 0x80ffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff,
                0xffffffff }, convert(8, 0));
            // The results fit (v-threshold)*255/(255-threshold), with 0 at or below the threshold:
            // 0xc8 gives 0x90 (72*255/127=144.6), 0x81 gives 0x02, 0xff stays 0xff.
            assertArrayEquals(new int[] { 0x80000000, 0xff000090, 0xff000000, 0xff020202, 0xff00ff00,
                0xffffffff }, convert(9, 128));
            assertArrayEquals(new int[] { 0x80000000, 0xff000000, 0xff000000, 0xff000000, 0xff000000,
                0xff000000 }, convert(9, 255));
            // Button 10 replaces every alpha with the slider value, 64 = 0x40, including the
            // half-transparent pixel, and keeps RGB.
            assertArrayEquals(new int[] { 0x40102030, 0x404080c8, 0x40808080, 0x40818181, 0x4000ff00,
                0x40ffffff }, convert(10, 64));

            // A blank button converts nothing.
            final Image before = p.imgM;
            // Button 11 leaves imgM as the same object.
            convert(11, 128);
            assertSame(before, p.imgM);
        });
    }

    static void wheel(final ImageProc1 p, final int notches) {
        // Sends one unit-scroll wheel event at (10,10) on p12c; notches is the wheel rotation,
        // positive for down.
        p.p12c.dispatchEvent(new MouseWheelEvent(p.p12c, MouseWheelEvent.MOUSE_WHEEL,
            System.currentTimeMillis(), 0, 10, 10, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3,
            notches));
    }

    @Test
    public void sliderAndWheelSetTheThreshold() throws Throwable {
        onEdt(() -> {
            p.slTh.setValue(50);
            assertEquals(50, p.thVal);
            assertEquals("しきい値：50 ", p.labTh.getText());
            // One notch adds 5: 50 becomes 55.
            wheel(p, 1);
            assertEquals(55, p.thVal);
            // With the alpha button chosen, the label changes wording but still shows the current
            // value 55.
            p.rbc[10].doClick();
            assertEquals("アルファ値(不透明度)：55 ", p.labTh.getText());

            // The wheel clamps to the slider range: 253 + 5 stops at 255, and 2 - 5 stops at 0.
            p.slTh.setValue(253);
            wheel(p, 1);
            assertEquals(255, p.slTh.getValue());
            p.slTh.setValue(2);
            wheel(p, -1);
            assertEquals(0, p.slTh.getValue());
        });
    }
}
