/*
 * Shows one source image on the left and a pixel-converted copy on the right, in a browser applet
 * or in a window started by main. The conversion is picked by radio buttons, and a slider (also
 * moved by the mouse wheel over the right panel) gives a threshold or alpha value. Every repaint
 * goes through paint, which paints the child panels and then calls henkan. Painting the left panel
 * computes the shared geometry fields first. henkan grabs the pixels, rewrites them with the
 * selected henkan method, and draws the result straight onto the right panel. Some methods first
 * draw a small input-to-output diagram in the corner.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JApplet;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ImageProc1 extends JApplet implements Runnable {
    static String version = "[Ver 1.2]";
    /**
     * Decides where the start images are read from and whether the file-input button is offered;
     * main sets it to 0 before the constructor runs init.
     */
    static int appletMode = 1;// 1: applet, 0: Window

    Thread th;

    /**
     * Set by the left panel's paint and read by henkan and the diagram code: h4 is the side of the
     * square image area and w4 the side of the diagram square to its left; dx and dy are margins.
     */
    int w, h, h4, w4, dx = 10, dy = 10;
    /**
     * img is the source shown on the left and fed to henkan; imgM holds the last converted image.
     */
    Image img = null, imgM = null;

    // 変換前の画像
    Image imgS = null;// ひまわり
    Image imgC = null;// クロッカス
    Image imgG = null;// ギター
    Image imgB = null;// 広島ビッグアーチ

    // カレントディレクトリ
    String curDir = ".";

    /**
     * Weights for the gray level in henkan5 and henkan6; they sum to 1.0, so a white pixel maps to
     * about 255.
     */
    double rval = 0.299, gval = 0.587, bval = 0.114;
    /**
     * Copy of the slider value, refreshed by setThreshold and used to place the diagram lines; the
     * pixel loops read the slider directly.
     */
    int thVal = 0;// 閾値

    JPanel p0 = new JPanel(), p1 = new JPanel(), p11 = new JPanel(),
        p12 = new JPanel(), p11c = new JPanel11c(), p12c = new JPanel12c();
    JPanel p2 = new JPanel(), p21 = new JPanel(), p22 = new JPanel(),
        p23 = new JPanel();
    JRadioButton rb1 = new JRadioButton("ひまわり", true),
        rb2 = new JRadioButton("クロッカス"), rb3 = new JRadioButton("ギター"),
        rb4 = new JRadioButton("広島ビッグアーチ"), rb5 = new JRadioButton("画像file入力");

    // ラベル
    JLabel lab11 = new JLabel("変換前画像", JLabel.CENTER),
        lab12 = new JLabel("変換後画像", JLabel.CENTER);
    /**
     * Conversion buttons: indexes 0 to 10 map to henkan1 to henkan11, and the last two have empty
     * labels and no conversion.
     */
    JRadioButton rbc[];
    JLabel labTh = new JLabel("しきい値：", JLabel.RIGHT);

    // スライダ
    JSlider slTh = new JSlider(JSlider.HORIZONTAL, 0, 255, 128);

    // static・main()
    public static void main(final String args[]) {
        appletMode = 0;// for windows

        JFrame f = new JFrame("画像変換１：色調の変換 " + version);
        // The String constructor exists so a window can run init itself, since only an applet
        // container calls init automatically.
        f.getContentPane().add(new ImageProc1("Win"));
        f.setSize(600, 400);
        f.setVisible(true);
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

    }

    public ImageProc1() {
    }// 省略OK

    public ImageProc1(final String wfl)// wfl:windowsから引き渡されるString
    {
        init();
    }

    @Override
    public void init() {
        // レイアウトの設定
        Container c = this.getContentPane();
        c.setLayout(new BorderLayout());
        p0.setLayout(new FlowLayout());
        p0.setBorder(BorderFactory.createLineBorder(Color.GREEN, 1));
        ButtonGroup bg = new ButtonGroup();
        bg.add(rb1);
        p0.add(rb1);
        bg.add(rb2);
        p0.add(rb2);
        bg.add(rb3);
        p0.add(rb3);
        bg.add(rb4);
        p0.add(rb4);

        // Loading a file from disk is offered only in window mode.
        if (appletMode == 0)// for windows
        {
            bg.add(rb5);
            p0.add(rb5);
        }// for windows

        c.add(p0, BorderLayout.NORTH);
        p1.setLayout(new GridLayout(1, 2));
        p11.setLayout(new BorderLayout());
        p11.setBorder(BorderFactory.createLineBorder(Color.GREEN, 1));
        lab11.setOpaque(true);
        lab11.setForeground(Color.BLUE);
        lab11.setBackground(new Color(204, 204, 255));
        p11.add(lab11, BorderLayout.NORTH);
        p11.add(p11c);
        p1.add(p11);
        p12.setLayout(new BorderLayout());
        p12.setBorder(BorderFactory.createLineBorder(Color.GREEN, 1));
        lab12.setOpaque(true);
        lab12.setBackground(Color.GRAY);
        p12.add(lab12, BorderLayout.NORTH);
        p12.add(p12c);
        p1.add(p12);
        c.add(p1);
        rbc = new JRadioButton[] { new JRadioButton("１：ネガ反転"),
            new JRadioButton("２：R成分抽出"), new JRadioButton("３：G成分抽出"),
            new JRadioButton("４：B成分抽出"), new JRadioButton("５：モノクロ"),
            new JRadioButton("６：２値化"), new JRadioButton("７：回転(R->G->B)"),
            new JRadioButton("８：回転(R<-G<-B)"),
            new JRadioButton("９：明るく(濃度変換)"),
            new JRadioButton("10：暗く(濃度変換)"), new JRadioButton("11：半透明化"),
            new JRadioButton(""), new JRadioButton("") };
        p2.setLayout(new GridLayout(3, 1));
        p2.setBorder(BorderFactory.createLineBorder(Color.GREEN, 1));
        p21.setLayout(new GridLayout(1, 5));
        ButtonGroup bg1 = new ButtonGroup();
        // All 13 buttons share bg1, so at most one conversion is selected; none is selected at
        // start, and henkan then returns without drawing a result.
        for (int i = 0; i < 5; i++) {
            bg1.add(rbc[i]);
            p21.add(rbc[i]);
        }
        p2.add(p21);
        p22.setBorder(BorderFactory.createLineBorder(Color.GREEN, 1));
        p22.setLayout(new GridLayout(1, 5));
        for (int i = 5; i < 10; i++) {
            bg1.add(rbc[i]);
            p22.add(rbc[i]);
        }
        p2.add(p22);
        p23.setLayout(new GridLayout(1, 4));
        for (int i = 10; i < 13; i++) {
            bg1.add(rbc[i]);
            p23.add(rbc[i]);
        }
        p23.add(labTh);
        p23.add(slTh);
        p2.add(p23);

        c.add(p2, BorderLayout.SOUTH);

        // イベントリスナの設定
        ActionListener myListener1 = new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // Image buttons switch the source. Any other source is a conversion button, whose
                // choice of rbc[10] changes the slider label text. Each branch ends in repaint,
                // which reruns henkan.
                if (e.getSource() == rb1) {
                    img = imgS;
                } else if (e.getSource() == rb2) {
                    img = imgC;
                } else if (e.getSource() == rb3) {
                    img = imgG;
                } else if (e.getSource() == rb4) {
                    img = imgB;
                } else if (e.getSource() == rb5) {
                    imageIN();
                } else {
                    setThreshold();
                }
                repaint();
            }
        };
        rb1.addActionListener(myListener1);
        rb2.addActionListener(myListener1);
        rb3.addActionListener(myListener1);
        rb4.addActionListener(myListener1);
        rb5.addActionListener(myListener1);
        for (int i = 0; i < rbc.length; i++)
            rbc[i].addActionListener(myListener1);

        // The slider triggers setThreshold and a repaint; mouse-wheel changes on the right panel
        // also arrive here through setValue.
        ChangeListener myListener2 = new ChangeListener() {
            @Override
            public void stateChanged(final ChangeEvent e) {
                if (e.getSource() == slTh)
                {
                    setThreshold();
                }
                repaint();

            }
        };

        slTh.addChangeListener(myListener2);
        // A major spacing of 255 gives labels only at 0 and 255.
        slTh.setMajorTickSpacing(255);
        slTh.setMinorTickSpacing(10);
        slTh.setPaintLabels(true);
        slTh.setPaintTicks(true);
        slTh.setBackground(Color.GRAY);
        // 画像読み込み
        try {
            // Applet mode reads relative to the page's document base, window mode relative to the
            // working directory. If one read throws, the reads after it are skipped and those
            // images stay null.
            if (appletMode == 1)// applet
            {
                imgS = ImageIO
                        .read(new URL(getDocumentBase(), "img/sunflower.jpg"));
                imgC = ImageIO
                        .read(new URL(getDocumentBase(), "img/crocus.gif"));
                imgG = ImageIO
                        .read(new URL(getDocumentBase(), "img/guitar.jpg"));
                imgB = ImageIO
                        .read(new URL(getDocumentBase(), "img/bigarch.jpg"));
            } else {
                imgS = ImageIO.read(new File("../../img/sunflower.jpg"));
                imgC = ImageIO.read(new File("../../img/crocus.gif"));
                imgG = ImageIO.read(new File("../../img/guitar.jpg"));
                imgB = ImageIO.read(new File("../../img/bigarch.jpg"));
            }
        } catch (final IOException e1) {
            e1.printStackTrace();
        }

        img = imgS;
        repaint();
        // Both calls need rbc, which exists by now; setThreshold sets the label text before the
        // user touches the slider.
        setToolTip();
        setThreshold();

        // スレッド開始
        th = new Thread(this);
        th.start();
    }// end of initMethod

    /**
     * Left panel; its paint is the only place the shared geometry fields are computed, so henkan
     * relies on it having run earlier in the same paint pass.
     */
    class JPanel11c extends JPanel{
        public JPanel11c(){
        }
        public void paint(final Graphics g)
        {
            super.paint(g);

            w = this.getWidth();
            h = this.getHeight();
            h4 = h - 2 * dy;
            // Example with a 400x300 panel: h4 = 300 - 20 = 280 and w4 = 400 - 280 - 10 - 10 =
            // 100. The image then sits at x = 110, y = 10 with size 280x280, and the diagram fills
            // x 5 to 105, y 190 to 290.
            w4 = w - h4 - dx - 10;

            // The image is stretched to a square of side h4 whatever its aspect ratio.
            g.drawImage(img, w - h4 - dx, dy, h4, h4, this);
        }
    }

    /**
     * Right panel; its own paint only clears it, and the converted image is drawn onto it later by
     * henkan.
     */
    class JPanel12c extends JPanel{
        public JPanel12c(){
        addMouseWheelListener(new MouseWheelListener(){
            @Override
            public void mouseWheelMoved(final MouseWheelEvent e){
                // Each wheel notch moves the slider by 5, clamped to 0..255; for example 128 with
                // two notches down gives 138.
                int v = slTh.getValue() + 5 * e.getWheelRotation();
                if(v < slTh.getMinimum())v = slTh.getMinimum();
                if(v > slTh.getMaximum())v = slTh.getMaximum();
                slTh.setValue(v);
            }
        });

}
        public void paint(final Graphics g)
        {
            super.paint(g);
        }
    }

    /**
     * Called from both listeners to copy the slider into thVal and relabel it as threshold or as
     * alpha when rbc[10] is selected.
     */
    public void setThreshold() {
        thVal = slTh.getValue();
        labTh.setForeground(Color.BLUE);
        if (!rbc[10].isSelected())
            labTh.setText("しきい値：" + thVal + " ");
        else
            labTh.setText("アルファ値(不透明度)：" + thVal + " ");
    }

    public void setToolTip() {
        rbc[0].setToolTipText("画像をネガ反転する(白黒、濃淡を逆にする)");
        rbc[1].setToolTipText("画像のR成分のみを残し、G、B成分を０にする");
        rbc[2].setToolTipText("画像のG成分のみを残し、R、B成分を０にする");
        rbc[3].setToolTipText("画像のB成分のみを残し、R、G成分を０にする");
        rbc[4].setToolTipText("画像をモノクロにする(白～灰～黒)");
        rbc[5].setToolTipText("画像を白黒の２色にする(しきい値以下を黒、それ以外を白に)");
        rbc[6].setToolTipText("画像のR成分をG値に、G成分をB値に、B成分をR値にする");
        rbc[7].setToolTipText("画像のR成分をB値に、G成分をR値に、B成分をG値にする");
        rbc[8].setToolTipText(
            "画像を明るくする(RGB各値について、しきい値以上を２５５にする)");
        rbc[9].setToolTipText("画像を暗くする(RGB各値について、しきい値以下を０にする)");
        rbc[10].setToolTipText("画像を半透明にする(アルファ値＜不透明度＞を設定できる)");
        rbc[11].setToolTipText("");
        rbc[12].setToolTipText("");

    }

    /**
     * Lets the user pick an image file in window mode; a cancelled dialog changes nothing.
     */
    public void imageIN() {
        JFileChooser fc = new JFileChooser(curDir);
        int fcVal = fc.showOpenDialog(this);// ダイアログを開く
        File f = fc.getSelectedFile();// 選択ファイルを取得する。
        if (fcVal != JFileChooser.APPROVE_OPTION || f == null)
            return;

        // Stored so the next dialog opens in the same folder, even if the file then fails to load.
        curDir = f.getParent();// カレントディレクトの保存

        try {
            // ImageIO.read returns null for a format it cannot read; the current image is then
            // kept, as it is when reading fails.
            Image imgF = ImageIO.read(f);
            if (imgF != null)
                img = imgF;
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the current img in place and draws it into the right panel at the same position and
     * size as the left image.
     */
    public void henkan() {
        int pix[] = null;// 画素
        // Grabs the pixels in default ARGB order (alpha, red, green, blue in the high to low
        // bytes), which every henkan method relies on. With no img, as when a start image could not
        // be read, there is nothing to convert; img must be already loaded, or getWidth and
        // getHeight return -1.
        if (img == null)
            return;
        // Passing true asks for pixels in the default RGB color model, one int per pixel;
        // grabPixels waits until they are delivered.
        PixelGrabber pg = new PixelGrabber(img, 0, 0, img.getWidth(this),
            img.getHeight(this), true);// 画素の抽出
        try {
            pg.grabPixels();
        } catch (final InterruptedException e) {
        }
        pix = (int[]) pg.getPixels();

        // 変換
        if (rbc[0].isSelected())
            henkan1(pix);// ネガ反転
        else if (rbc[1].isSelected())
            henkan2(pix);// R成分抽出
        else if (rbc[2].isSelected())
            henkan3(pix);// G成分抽出
        else if (rbc[3].isSelected())
            henkan4(pix);// B成分抽出
        else if (rbc[4].isSelected())
            henkan5(pix);// モノクロ
        else if (rbc[5].isSelected())
            henkan6(pix);// ２値化
        else if (rbc[6].isSelected())
            henkan7(pix);// 色回転
        else if (rbc[7].isSelected())
            henkan8(pix);// 色回転
        else if (rbc[8].isSelected())
            henkan9(pix);// 明るい
        else if (rbc[9].isSelected())
            henkan10(pix);// 暗い
        else if (rbc[10].isSelected())
            henkan11(pix);// 半透明
        else
            return;

        // 変換後画像の作成
        imgM = createImage(new MemoryImageSource(pg.getWidth(), pg.getHeight(),
            pix, 0, pg.getWidth()));
        // Drawing through getGraphics puts the result over whatever the henkan method already
        // drew, such as a diagram or the bar from henkan11.
        Graphics g1 = p12c.getGraphics();
        g1.drawImage(imgM, w - h4 - dx, dy, h4, h4, this);
        g1.dispose();

    }

    /**
     * Negative: each channel becomes 255 minus itself while alpha is kept; for example red 200
     * becomes 55.
     */
    public void henkan1(final int pix[]) {
        int q1, r, g, b;

        for (int i = 0; i < pix.length; i++) {
            r = (pix[i] >> 16) & 0xff;
            g = (pix[i] >> 8) & 0xff;
            b = pix[i] & 0xff;
            q1 = (255 - r) << 16 | (255 - g) << 8 | (255 - b);
            pix[i] = pix[i] & 0xff000000 | q1;
        }

        // Diagram: the blue square and diagonal show the identity mapping, and the red falling
        // diagonal shows the inverted mapping.
        Graphics g1 = p12c.getGraphics();
        g1.setColor(Color.BLUE);
        g1.drawRect(5, h - dy - w4, w4, w4);
        g1.drawLine(5, h - dy, 5 + w4, h - dy - w4);
        g1.setColor(Color.RED);
        g1.drawLine(5, h - dy - w4, 5 + w4, h - dy);
        g1.dispose();
    }

    public void henkan2(final int pix[]) {
        for (int i = 0; i < pix.length; i++) {
            // Keeps alpha and red, zeroes green and blue: the mask equals alpha plus red of the
            // pixel, so ANDing leaves those bits and clears the rest.
            pix[i] &= (pix[i] & 0xff000000) + (pix[i] & 0x00ff0000);
        }
    }

    /**
     * Same masking as henkan2, keeping alpha and green.
     */
    public void henkan3(final int pix[]) {
        for (int i = 0; i < pix.length; i++) {
            pix[i] &= (pix[i] & 0xff000000) + (pix[i] & 0x0000ff00);
        }
    }

    /**
     * Same masking as henkan2, keeping alpha and blue.
     */
    public void henkan4(final int pix[]) {
        for (int i = 0; i < pix.length; i++) {
            pix[i] &= (pix[i] & 0xff000000) + (pix[i] & 0x000000ff);
        }
    }

    /**
     * Gray: the weighted sum is rounded by adding 0.5 and truncating. For example (200,100,50)
     * gives 59.8 + 58.7 + 5.7 + 0.5 = 124.7, so 124 goes into all three channels.
     */
    public void henkan5(final int pix[]) {
        int q1, r, g, b;

        for (int i = 0; i < pix.length; i++) {
            r = (pix[i] >> 16) & 0xff;
            g = (pix[i] >> 8) & 0xff;
            b = pix[i] & 0xff;
            q1 = (int) (r * rval + g * gval + b * bval + 0.5);
            if (q1 > 255)
                q1 = 255;

            q1 = q1 << 16 | q1 << 8 | q1;
            pix[i] = pix[i] & 0xff000000 | q1;
        }
    }

    public void henkan6(final int pix[]) {
        int q, r, g, b;

        for (int i = 0; i < pix.length; i++) {
            r = (pix[i] >> 16) & 0xff;
            g = (pix[i] >> 8) & 0xff;
            b = pix[i] & 0xff;
            q = (int) (r * rval + g * gval + b * bval + 0.5);
            // Guards against the rounded weighted sum passing 255.
            if (q > 255)
                q = 255;

            // A gray level at or below the slider value becomes black, and anything above it
            // white. With the slider at 128, a gray level of 124 turns black.
            q = q <= slTh.getValue() ? 0 : 255;
            // With the slider at 0, every pixel is forced white, so even pure black pixels do not
            // stay black.
            q = slTh.getValue() == 0 ? 255 : q;
            q = q << 16 | q << 8 | q;
            pix[i] = pix[i] & 0xff000000 | q;
        }

        Graphics g1 = p12c.getGraphics();
        g1.setColor(Color.BLUE);
        g1.drawRect(5, h - dy - w4, w4, w4);
        g1.drawLine(5, h - dy, 5 + w4, h - dy - w4);
        g1.setColor(Color.RED);

        // Red step curve: output 0 up to the threshold x = w4*thVal/255, a vertical jump, then 255
        // to the right edge.
        g1.drawLine(5, h - dy, 5 + w4 * thVal / 255, h - dy);
        g1.drawLine(5 + w4 * thVal / 255, h - dy, 5 + w4 * thVal / 255, h - dy - w4);
        g1.drawLine(5 + w4 * thVal / 255, h - dy - w4, 5 + w4, h - dy - w4);
        g1.dispose();
    }

    /**
     * Rotates the channels so the new red is the old blue, the new green the old red and the new
     * blue the old green; (10,20,30) becomes (30,10,20).
     */
    public void henkan7(final int pix[]) {
        int q1, r, g, b;

        for (int i = 0; i < pix.length; i++) {
            r = (pix[i] >> 16) & 0xff;
            g = (pix[i] >> 8) & 0xff;
            b = pix[i] & 0xff;
            q1 = b << 16 | r << 8 | g;
            pix[i] = pix[i] & 0xff000000 | q1;
        }
    }

    /**
     * Rotates the other way; (10,20,30) becomes (20,30,10).
     */
    public void henkan8(final int pix[]) {
        int q1, r, g, b;

        for (int i = 0; i < pix.length; i++) {
            r = (pix[i] >> 16) & 0xff;
            g = (pix[i] >> 8) & 0xff;
            b = pix[i] & 0xff;
            q1 = g << 16 | b << 8 | r;
            pix[i] = pix[i] & 0xff000000 | q1;
        }

    }

    /**
     * Brightens by stretching 0..c1 onto 0..255 and clipping values at or above c1 to 255. With c1
     * = 128, a channel of 64 becomes 255*64/128 = 127 and a channel of 200 becomes 255.
     */
    public void henkan9(final int pix[]) {
        int r, g, b, g1, r1, b1, c1;
        c1 = slTh.getValue();

        for (int i = 0; i < pix.length; i++) {
            r = (pix[i] >> 16) & 0xff;
            g = (pix[i] >> 8) & 0xff;
            b = pix[i] & 0xff;
            // c1 of 0 would divide by zero below, so every channel is set to 255 instead.
            if (c1 == 0) {
                r1 = g1 = b1 = 255;
            } else {
                r1 = r >= c1 ? 255 : 255 * r / c1;
                g1 = g >= c1 ? 255 : 255 * g / c1;
                b1 = b >= c1 ? 255 : 255 * b / c1;
            }
            pix[i] = pix[i] & 0xff000000 | r1 << 16 | g1 << 8 | b1;
        }

        Graphics g1g = p12c.getGraphics();
        g1g.setColor(Color.BLUE);
        g1g.drawRect(5, h - dy - w4, w4, w4);
        g1g.drawLine(5, h - dy, 5 + w4, h - dy - w4);
        g1g.setColor(Color.RED);
        // Red curve: a line from the origin up to 255 at x for thVal, then flat at the top.
        g1g.drawLine(5, h - dy, 5 + w4 * thVal / 255, h - dy - w4);
        g1g.drawLine(5 + w4 * thVal / 255, h - dy - w4, 5 + w4, h - dy - w4);
        g1g.dispose();
    }

    /**
     * Darkens by mapping c1..255 onto 0..255 and values below c1 to 0. With c1 = 128, a channel of
     * 200 becomes 255*72/127 = 144.
     */
    public void henkan10(final int pix[]) {
        int r, g, b, g1, r1, b1, c1;
        c1 = slTh.getValue();

        for (int i = 0; i < pix.length; i++) {
            r = (pix[i] >> 16) & 0xff;
            g = (pix[i] >> 8) & 0xff;
            b = pix[i] & 0xff;
            // c1 of 255 would divide by zero below, so every channel is set to 0.
            if (c1 == 255) {
                r1 = g1 = b1 = 0;
            } else {
                r1 = r < c1 ? 0 : 255 * (r - c1) / (255 - c1);
                g1 = g < c1 ? 0 : 255 * (g - c1) / (255 - c1);
                b1 = b < c1 ? 0 : 255 * (b - c1) / (255 - c1);
            }
            pix[i] = pix[i] & 0xff000000 | r1 << 16 | g1 << 8 | b1;
        }

        Graphics g1g = p12c.getGraphics();
        g1g.setColor(Color.BLUE);
        g1g.drawRect(5, h - dy - w4, w4, w4);
        g1g.drawLine(5, h - dy, 5 + w4, h - dy - w4);
        g1g.setColor(Color.RED);

        // Red curve: flat at 0 up to x for thVal, then rising to 255 at the right edge.
        g1g.drawLine(5, h - dy, 5 + w4 * thVal / 255, h - dy);
        g1g.drawLine(5 + w4 * thVal / 255, h - dy, 5 + w4, h - dy - w4);
        g1g.dispose();
    }

    /**
     * Replaces every pixel's alpha with the slider value (128 gives 0x80) and keeps the color
     * bits.
     */
    public void henkan11(final int pix[]) {
        int c1 = slTh.getValue();

        for (int i = 0; i < pix.length; i++)
            pix[i] = (c1 << 24) | pix[i] & 0x00ffffff;

        Graphics g1g = p12c.getGraphics();
        g1g.setColor(Color.BLUE);
        // This bar is drawn before henkan draws the image over it, so it shows through the partly
        // transparent result.
        g1g.fillRect(dx, h / 2, w - dx, 5 * dy);
        g1g.dispose();
    }

    @Override
    public void run() // スレッド
    {
        try {
            Thread.sleep(100);// 100ms待つ
        } catch (final InterruptedException e) {
        }
        repaint();
    }

    /**
     * super.paint paints the child panels, including the left one that sets the geometry, before
     * henkan draws the converted image over the right one.
     */
    @Override
    public void paint(final Graphics g)
    {
        super.paint(g);

        henkan();
    }
}
