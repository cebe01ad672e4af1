// Stands in for the browser that hosts the applet: JDK 17 has no applet plug-in or appletviewer.
// Run from the repository root after the build: java -cp target/classes example/AppletHost.java
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JFrame;

@SuppressWarnings("removal")
public class AppletHost implements AppletStub {
    /**
     * Used as both document base and code base, so the applet resolves relative paths against the
     * working directory.
     */
    URL base;

    public AppletHost() throws MalformedURLException {
        base = new File(".").toURI().toURL();// 作業ディレクトリ
    }

    public static void main(final String args[]) throws MalformedURLException {
        ImageProc1 applet = new ImageProc1();
        // The stub goes in before init so that init can already reach the document base.
        applet.setStub(new AppletHost());

        JFrame f = new JFrame("ImageProc1");
        f.getContentPane().add(applet);
        f.setSize(600, 400);
        applet.init();
        applet.start();
        f.setVisible(true);
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public URL getDocumentBase() {
        return base;
    }

    @Override
    public URL getCodeBase() {
        return base;
    }

    @Override
    public String getParameter(final String name) {
        // No parameters are supplied; every name yields null.
        return null;
    }

    @Override
    public AppletContext getAppletContext() {
        return null;
    }

    @Override
    public void appletResize(final int width, final int height) {
    }
}
