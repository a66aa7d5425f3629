/*
 * Tests listing, selecting and composing images by driving ImgFileNameServer, SelectImageGUI and
 * Omatomekun directly with the configuration of a fresh OmatomekunGUI, standing in for the steps
 * the dialogs would take. Images are generated as solid colours in temporary folders, and output
 * pixels are compared with a tolerance so that JPEG loss does not fail them. The static helpers
 * click, find, java and output are also used by CheckNewTest. java starts a child JVM on the built
 * classes, so the command-line entry point and the closing of the window can be tested in a
 * process of their own.
 */
import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.TextArea;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** 画像の一覧、選択、合成（ウィンドウとコマンドライン）のテスト */
public class OmatomekunTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  OmatomekunGUI gui;
  OmatomekunConfig config;

  @Before
  public void openWindow() throws Exception {
    EventQueue.invokeAndWait(() -> gui = new OmatomekunGUI());
    config = gui.config;
  }

  @After
  public void closeWindows() {
    for (Window w : Window.getWindows()) w.dispose();
  }

  /**
   * Writes a solid w by h image; ImageIO.write returns false when no writer exists for the format,
   * which would fail the assertion here.
   */
  static void image(File dir, String name, int w, int h, Color c, String format) throws Exception {
    BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    java.awt.Graphics g = img.getGraphics();
    g.setColor(c);
    g.fillRect(0, 0, w, h);
    assertTrue(ImageIO.write(img, format, new File(dir, name)));
  }

  /** 赤のJPEG、緑のPNG、青の24ビットBMPが入ったフォルダ */
  File threeImages() throws Exception {
    File dir = tmp.newFolder("imgs");
    image(dir, "red.jpg", 40, 30, Color.red, "jpg");
    image(dir, "green.png", 30, 40, Color.green, "png");
    image(dir, "blue.bmp", 50, 50, Color.blue, "bmp");
    return dir;
  }

  static Color colourOf(String file) {
    // Anything not ending in red.jpg or green.png is taken as blue.
    return file.endsWith("red.jpg") ? Color.red : file.endsWith("green.png") ? Color.green : Color.blue;
  }

  static void assertColour(Color expected, int rgb) {
    Color c = new Color(rgb);
    // Each channel may differ by at most 15, which absorbs JPEG compression of the solid colours.
    assertTrue("expected " + expected + " but was " + c,
        Math.abs(c.getRed() - expected.getRed()) < 16 && Math.abs(c.getGreen() - expected.getGreen()) < 16
        && Math.abs(c.getBlue() - expected.getBlue()) < 16);
  }

  /** ディレクトリ選択の後と同じ処理 */
  void chooseFolder(File dir) {
    // The folder is stored with a trailing separator, matching the full paths that
    // getImgSelFileName later returns.
    config.setSrcDir(dir.getPath() + File.separator);
    // Listing first, then setSentaku(0), then resetConfig is the order the folder chooser's
    // follow-up steps are reproduced in.
    ImgFileNameServer.ImgFileNameServer(config);
    config.setSentaku(0);
    ImgFileNameServer.resetConfig(config);
  }

  /** 画像合成開始で保存先が選ばれた後と同じ処理 */
  BufferedImage compose(int yoko, int tate, int lines, int logo, int tateyoko, File out) throws Exception {
    config.setYoko(yoko);
    config.setTate(tate);
    config.setLines(lines);
    config.setLogo(logo);
    config.setName(0);
    config.setTateYoko(tateyoko);
    config.setOutFormat("png");
    config.setOutFile(out.getPath());
    // Omatomekun is set up with the configuration first, and then omatomechu does the composing
    // and reports to the window.
    Omatomekun.Omatomekun(config, OmatomekunGUI.fs);
    Omatomekun.omatomechu(gui);
    // A null result means no output file was written, which the error test relies on.
    return out.exists() ? ImageIO.read(out) : null;
  }

  /** ボタンを押す（登録されたリスナーに、ボタンのアクションコマンドを渡す） */
  static void click(Container c, String label) throws Exception {
    Button b = find(c, label);
    assertNotNull("button " + label, b);
    // Listeners are called directly on the event thread with the button's action command, so no
    // real mouse input is needed.
    EventQueue.invokeAndWait(() -> {
      for (ActionListener l : b.getActionListeners()) {
        l.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
      }
    });
  }

  /**
   * Depth-first search through nested containers; the first button with a matching label wins, and
   * null means none was found.
   */
  static Button find(Container c, String label) {
    for (Component k : c.getComponents()) {
      if (k instanceof Button && ((Button) k).getLabel().equals(label)) return (Button) k;
      Button inside = k instanceof Container ? find((Container) k, label) : null;
      if (inside != null) return inside;
    }
    return null;
  }

  @Test
  public void listsOnlyTheTickedTypes() throws Exception {
    File dir = threeImages();
    Files.write(new File(dir, "notes.txt").toPath(), "x".getBytes());
    chooseFolder(dir);
    // notes.txt is not an image, so only the three generated files count.
    assertEquals(3, ImgFileNameServer.getNumberOfSelImgFiles(0));
    config.setPng(0);
    config.setBmp(0);
    // With png and bmp unticked, listing again keeps only red.jpg.
    assertEquals(1, ImgFileNameServer.ImgFileNameServer(config));
    assertEquals(dir.getPath() + File.separator + "red.jpg", ImgFileNameServer.getImgSelFileName(0));
    // 選択番号1の画像が無ければ空の名前
    config.setSentaku(1);
    // No file carries selection number 1 after this, so the selected-name lookup below returns an
    // empty string.
    ImgFileNameServer.setImgFileSelect(0, 2);
    assertEquals("", ImgFileNameServer.getImgSelFileName(0));
    // 無いフォルダは0個
    config.setSrcDir(new File(dir, "missing").getPath() + File.separator);
    assertEquals(0, ImgFileNameServer.ImgFileNameServer(config));
    assertEquals(0, ImgFileNameServer.resetConfig(config));

    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // System.out is captured as UTF-8 so the Japanese message can be matched, and it is restored
    // in finally.
    System.setOut(new PrintStream(printed, true, "UTF-8"));
    try {
      ImgFileNameServer.main(new String[0]);
    } finally {
      System.setOut(out);
    }
    // The count depends on the folder main reads, so any number of digits is accepted.
    assertTrue(printed.toString("UTF-8").matches("\\d+個のファイルを取得。\\s*"));
  }

  /** 30x20のタイルを2枚ずつ並べた3枚の色 */
  static void assertThreeTiles(BufferedImage img) {
    for (int i = 0; i < 3; i++) {
      // Image i sits at column i % 2 and row i / 2 and is sampled at the tile centre: i 2 gives
      // pixel (15, 30).
      assertColour(colourOf(ImgFileNameServer.getImgSelFileName(i)), img.getRGB(i % 2 * 30 + 15, i / 2 * 20 + 10));
    }
  }

  @Test
  public void composesJpegPngAndBmpIntoTiles() throws Exception {
    File dir = threeImages();
    chooseFolder(dir);
    File out = new File(tmp.getRoot(), "out.png");
    // Three images at two per line need two rows of 30 by 20 tiles, so 60 by 40, and the empty
    // fourth slot at (45, 30) is gray.
    BufferedImage img = compose(30, 20, 2, 0, 0, out);
    assertEquals(60, img.getWidth());
    assertEquals(40, img.getHeight());
    assertThreeTiles(img);
    assertColour(Color.gray, img.getRGB(45, 30));
    assertEquals("画像合成完了。>> 3枚の画像を合成。", gui.lb.getText());

    // 124バイトの拡張ヘッダを持つ24ビットBMPは、画素データが138バイト目から始まる
    File bmp = new File(dir, "blue.bmp");
    // A 124-byte header is 84 bytes longer than the 40-byte one: the first 54 bytes are copied and
    // the pixels moved to 14 + 124 = 138.
    byte[] plain = Files.readAllBytes(bmp.toPath()), v5 = new byte[plain.length + 84];
    System.arraycopy(plain, 0, v5, 0, 54);
    System.arraycopy(plain, 54, v5, 138, plain.length - 54);
    // The file size goes in little-endian bytes 2 and 3; 50 by 50 by 3 pixels plus 54 plus 84
    // gives 7638, which fits in two bytes.
    v5[2] = (byte) v5.length;
    v5[3] = (byte) (v5.length >> 8);
    v5[10] = (byte) 138;
    // Byte 14 holds the info header size, which is what marks this as the longer header.
    v5[14] = 124;
    Files.write(bmp.toPath(), v5);
    assertThreeTiles(compose(30, 20, 2, 0, 0, out));

    // ロゴを入れると、タイルの下に高さ12ピクセルの帯が付く
    img = compose(200, 20, 2, 1, 0, out);
    assertEquals(400, img.getWidth());
    assertEquals(52, img.getHeight());
    boolean white = false, dark = false;
    for (int x = 0; x < 400; x++) {
      for (int y = 40; y < 52; y++) {
        Color c = new Color(img.getRGB(x, y));
        white |= c.equals(Color.white);
        // The strip must hold both white background and dark text pixels.
        dark |= c.getRed() < 100 && c.getGreen() < 100 && c.getBlue() < 100;
      }
    }
    assertTrue(white && dark);
    // 363ピクセル以下の幅ではロゴを付けない
    assertEquals(40, compose(150, 20, 2, 1, 0, out).getHeight());
  }

  @Test
  public void errorsEndInTheErrorDialogWhichOkCloses() throws Exception {
    // An empty folder leaves nothing to compose, so no file is written and the error dialog opens.
    chooseFolder(tmp.newFolder("empty"));
    File out = new File(tmp.getRoot(), "none.png");
    assertNull(compose(30, 20, 2, 0, 0, out));
    assertEquals("エラー発生！", gui.alert.getTitle());
    assertTrue(gui.alert.isVisible());
    click(gui.alert, "OK");
    // Not displayable means OK disposed the dialog rather than only hiding it.
    assertFalse(gui.alert.isDisplayable());

    File dir = tmp.newFolder("broken");
    image(dir, "ok.png", 10, 10, Color.red, "png");
    Files.write(new File(dir, "broken.jpg").toPath(), "not an image".getBytes());
    chooseFolder(dir);
    // A broken file does not stop the others: ok.png is still composed, but the dialog names
    // broken.jpg.
    assertNotNull(compose(30, 20, 2, 0, 0, out));
    assertTrue(gui.alert.isVisible());
    String message = ((TextArea) gui.alert.getComponent(0)).getText();
    assertTrue(message, message.contains("broken.jpg"));
  }

  @Test
  public void pickedFilesAreComposedInPickOrder() throws Exception {
    chooseFolder(threeImages());
    SelectImageGUI sel = new SelectImageGUI(config, OmatomekunGUI.fs, gui);
    // An initial notice has to be dismissed with 了解 before the lists are used.
    click(sel.alert, "了解");
    BufferedImage shot = new BufferedImage(sel.getWidth(), sel.getHeight(), BufferedImage.TYPE_INT_RGB);
    EventQueue.invokeAndWait(() -> sel.paint(shot.getGraphics()));
    java.awt.Point at = javax.swing.SwingUtilities.convertPoint(sel.list, 100, 100, sel);
    // Painting into an offscreen image and reading the list's background at (100, 100) checks that
    // the list itself was drawn.
    assertEquals(sel.list.getBackground().getRGB(), shot.getRGB(at.x, at.y));
    java.util.List<String> names = java.util.Arrays.asList(ImgFileNameServer.getFileNameArray());
    int red = names.indexOf("red.jpg");
    int green = names.indexOf("green.png");
    int blue = names.indexOf("blue.bmp");
    // Blue, green and red are moved across in that order, whatever their place in the folder
    // listing.
    for (int pick : new int[] {blue, green, red}) {
      sel.list.setSelectedIndex(pick);
      click(sel.getContentPane(), "→");
    }
    assertEquals("green.png", sel.list2.getModel().getElementAt(1));
    sel.list2.setSelectedIndex(1);
    // Removing green from index 1 moves red up to index 1, leaving two picks.
    click(sel.getContentPane(), "←");
    assertEquals("red.jpg", sel.list2.getModel().getElementAt(1));
    click(sel.getContentPane(), "ok");
    assertEquals("2個の画像を選択しました。", gui.lb.getText());

    // At three per line with two picks: 90 wide, blue first, red second and the third slot gray,
    // so pick order decides placement.
    BufferedImage img = compose(30, 20, 3, 0, 0, new File(tmp.getRoot(), "picked.png"));
    assertEquals(90, img.getWidth());
    assertColour(Color.blue, img.getRGB(15, 10));
    assertColour(Color.red, img.getRGB(45, 10));
    assertColour(Color.gray, img.getRGB(75, 10));

    SelectImageGUI again = new SelectImageGUI(config, OmatomekunGUI.fs, gui);
    // cancel drops the picks, and composing falls back to all three images in the folder.
    click(again.getContentPane(), "cancel");
    assertEquals("フォルダの全ての画像を合成します。", gui.lb.getText());
    assertEquals(3, Omatomekun.Omatomekun(config, OmatomekunGUI.fs));

    // Pressing ok with nothing moved across selects zero images.
    SelectImageGUI none = new SelectImageGUI(config, OmatomekunGUI.fs, gui);
    click(none.getContentPane(), "ok");
    assertEquals("0個の画像を選択しました。", gui.lb.getText());
  }

  @Test
  public void keepingTheAspectRatioLetterboxesAndCrops() throws Exception {
    File dir = tmp.newFolder("ratio");
    image(dir, "tall.png", 100, 400, Color.red, "png");
    image(dir, "wide.png", 400, 100, Color.blue, "png");
    chooseFolder(dir);
    // The last argument 1 keeps the aspect ratio in 100 by 100 tiles at two per line.
    BufferedImage img = compose(100, 100, 2, 0, 1, new File(tmp.getRoot(), "ratio.png"));
    // 縦長は26ピクセル幅に縮めて詰め、横長は上下に灰色の帯を入れる。使った範囲だけ切り出す
    assertEquals(126, img.getWidth());
    assertEquals(100, img.getHeight());
    boolean tallFirst = ImgFileNameServer.getImgSelFileName(0).endsWith("tall.png");
    // The listing order decides which image comes first, so the sample positions are chosen from
    // it.
    int tallX = tallFirst ? 0 : 100, wideX = tallFirst ? 26 : 0;
    assertColour(Color.red, img.getRGB(tallX + 12, 2));
    assertColour(Color.red, img.getRGB(tallX + 12, 97));
    assertColour(Color.gray, img.getRGB(wideX + 50, 10));
    assertColour(Color.blue, img.getRGB(wideX + 50, 50));
    assertColour(Color.gray, img.getRGB(wideX + 50, 90));

    // 正方形のタイルに正方形の画像は幅いっぱいを使い、1行に1枚。3行とも書き出す
    File square = tmp.newFolder("square");
    image(square, "red.jpg", 50, 50, Color.red, "jpg");
    image(square, "green.png", 50, 50, Color.green, "png");
    image(square, "blue.bmp", 50, 50, Color.blue, "bmp");
    chooseFolder(square);
    // Square images fill a square tile, each takes a row of its own here, and the output is 100 by
    // 300.
    img = compose(100, 100, 2, 0, 1, new File(tmp.getRoot(), "square.png"));
    assertEquals(100, img.getWidth());
    assertEquals(300, img.getHeight());
    for (int i = 0; i < 3; i++) assertColour(colourOf(ImgFileNameServer.getImgSelFileName(i)), img.getRGB(50, i * 100 + 50));
  }

  static Process java(File dir, String... args) throws Exception {
    // The child uses the running JVM's java binary with target/classes and target/test-classes on
    // its classpath, then the given arguments.
    String[] command = new String[args.length + 3];
    command[0] = System.getProperty("java.home") + "/bin/java";
    command[1] = "-cp";
    command[2] = new File("target/classes").getAbsolutePath() + File.pathSeparator
        + new File("target/test-classes").getAbsolutePath();
    System.arraycopy(args, 0, command, 3, args.length);
    // Standard error is merged into the output so failures show up in assertion messages; dir
    // becomes the working folder.
    return new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
  }

  static String output(Process p) throws Exception {
    // A child still running after 60 seconds fails the test instead of hanging it.
    assertTrue("process did not end", p.waitFor(60, TimeUnit.SECONDS));
    return new String(p.getInputStream().readAllBytes(), "UTF-8");
  }

  @Test
  public void commandLineComposesTheCurrentFolder() throws Exception {
    File dir = tmp.newFolder("cli");
    image(dir, "a.jpg", 60, 40, Color.red, "jpg");
    image(dir, "b.png", 40, 60, Color.red, "png");
    image(dir, "c.gif", 50, 50, Color.red, "gif");
    image(dir, "d.jpg", 80, 40, Color.red, "jpg");
    image(dir, "e.png", 20, 20, Color.red, "png");
    // Arguments 100 80 3 compose the working folder: five images at three per line give 300 by 160
    // with two rows of 80.
    Process p = java(dir, "Omatomekun", "100", "80", "3");
    String printed = output(p);
    assertEquals(printed, 0, p.exitValue());
    assertTrue(printed, printed.contains("画像合成完了。>> result1.jpg"));
    BufferedImage img = ImageIO.read(new File(dir, "result1.jpg"));
    assertEquals(300, img.getWidth());
    assertEquals(160, img.getHeight());
    for (int i = 0; i < 5; i++) assertColour(Color.red, img.getRGB(i % 3 * 100 + 50, i / 3 * 80 + 40));
    // The unused sixth slot is black on this path, unlike the gray of the window path.
    assertColour(Color.black, img.getRGB(250, 120));
  }

  /** 別プロセスでウィンドウを開き、閉じる */
  public static void main(String[] args) {
    OmatomekunGUI g = new OmatomekunGUI();
    // Sending WINDOW_CLOSING takes the same route as a user closing the window; the test expects
    // the process to end with status 0.
    g.frm.dispatchEvent(new WindowEvent(g.frm, WindowEvent.WINDOW_CLOSING));
  }

  @Test
  public void closingTheWindowEndsTheProgram() throws Exception {
    Process p = java(tmp.getRoot(), "OmatomekunTest");
    output(p);
    assertEquals(0, p.exitValue());
  }
}
