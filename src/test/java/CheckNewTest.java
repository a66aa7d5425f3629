/*
 * Tests the update check and the download against a local HttpServer that serves files under the
 * stubs directory on a free loopback port. startSite gives each test a fresh server and
 * OmatomekunGUI, and stopSite stops the server and disposes every window afterwards. Requested
 * paths are recorded in asked, so a test can show that a file was never fetched. Tests that rely
 * on the fixed update URL steer it to this server through the http.proxyHost and http.proxyPort
 * properties.
 */
import static org.junit.Assert.*;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

/** 新バージョンの確認とダウンロードのテスト。stubs/の更新サイトをループバックで配る。 */
public class CheckNewTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  HttpServer server;
  String site;
  OmatomekunGUI gui;
  /**
   * The handler adds from the server's threads while the test reads, so a concurrent list is used.
   */
  java.util.List<String> asked = new java.util.concurrent.CopyOnWriteArrayList<>();

  @Before
  public void startSite() throws Exception {
    // Port 0 lets the system choose a free port, which is read back below to build site.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      asked.add(exchange.getRequestURI().getPath());
      File f = new File("stubs" + exchange.getRequestURI().getPath());
      // A directory yields its names joined by newlines, a file yields its bytes, and anything
      // else yields null and a 404.
      byte[] body = f.isDirectory() ? String.join("\n", f.list()).getBytes()
          : f.isFile() ? Files.readAllBytes(f.toPath()) : null;
      boolean head = exchange.getRequestMethod().equals("HEAD");
      // For HEAD the length is set by hand and -1 is passed below for no body; getFileSize reads
      // this header.
      if (body != null && head) exchange.getResponseHeaders().set("Content-Length", "" + body.length);
      exchange.sendResponseHeaders(body == null ? 404 : 200, body == null || head ? -1 : body.length);
      if (body != null && !head) exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    site = "http://127.0.0.1:" + server.getAddress().getPort() + "/omatomekun/";
    // The window is built on the AWT event thread, as the other GUI work in these tests is.
    EventQueue.invokeAndWait(() -> gui = new OmatomekunGUI());
  }

  @After
  public void stopSite() {
    server.stop(0);
    for (Window w : Window.getWindows()) w.dispose();
  }

  @Test
  public void newerVersionOpensTheDownloadDialog() throws Exception {
    new CheckNew(2.4).versionCheck(site + "koushin.txt", gui);
    assertEquals("新しいバージョンがあります", gui.alert.getTitle());
    assertEquals("http://updates.example/omatomekun/omatome.zip", gui.downURL);
  }

  @Test
  public void sameVersionOpensTheNewestVersionDialog() throws Exception {
    // The running version is taken from the stub's own first line, so the equal case still holds
    // if the stub file changes.
    String listed = Files.readAllLines(new File("stubs/omatomekun/koushin.txt").toPath()).get(0);
    new CheckNew(Double.parseDouble(listed)).versionCheck(site + "koushin.txt", gui);
    assertEquals("最新のバージョンです", gui.alert.getTitle());
  }

  @Test
  public void unreadableSiteEndsInTheErrorDialog() throws Exception {
    new CheckNew(2.4).versionCheck(site + "missing.txt", gui);
    assertEquals("エラー発生！", gui.alert.getTitle());
  }

  @Test
  public void downLoaderSavesTheServedBytes() throws Exception {
    File zip = new File("stubs/omatomekun/omatome.zip");
    File saved = new File(tmp.getRoot(), "omatome.zip");
    DownLoader dl = new DownLoader(site + "omatome.zip", gui);
    // The HEAD reply must report exactly the stub file's length.
    assertEquals(zip.length(), dl.getFileSize());
    dl.setSavefile(saved.getPath());
    dl.download();
    assertArrayEquals(Files.readAllBytes(zip.toPath()), Files.readAllBytes(saved.toPath()));
    assertEquals("ダウンロード完了。>> " + saved.getPath(), gui.lb.getText());
  }

  @Test
  public void checkNewMainOpensDownloadGUI() throws Exception {
    // Pressing Download opens a FileDialog that blocks; this thread disposes any visible
    // FileDialog every 100 ms so click can return.
    Thread closer = new Thread(() -> {
      while (!Thread.interrupted()) {
        for (Window w : Window.getWindows()) if (w instanceof FileDialog && w.isVisible()) w.dispose();
        try { Thread.sleep(100); } catch (InterruptedException e) { return; }
      }
    });
    // main reads a fixed absolute URL; with these properties the HTTP request goes to this server,
    // whose handler uses only the path, so the stub update file is served.
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
    try {
      EventQueue.invokeAndWait(() -> CheckNew.main(new String[0]));
      Dialog dialog = null;
      boolean url = false;
      for (Window w : Window.getWindows()) {
        if (w instanceof Dialog && w.isVisible()
            && ((Dialog) w).getTitle().equals("新しいバージョンがダウンロード可能です.")) dialog = (Dialog) w;
        // Besides the dialog, the test expects a Frame whose title is the download URL from the
        // stub.
        url |= w instanceof Frame && ((Frame) w).getTitle().equals("http://updates.example/omatomekun/omatome.zip");
      }
      assertTrue(dialog != null && url);

      // Downloadの保存先ダイアログを閉じると、何もダウンロードしない
      closer.start();
      OmatomekunTest.click(dialog, "Download");
    } finally {
      // Clearing the properties in finally keeps later tests from being routed through this
      // server.
      closer.interrupt();
      System.clearProperty("http.proxyHost");
      System.clearProperty("http.proxyPort");
    }
    // The recorded paths serve as the failure message, showing what was fetched instead.
    assertFalse(asked.toString(), asked.contains("/omatomekun/omatome.zip"));
  }

  @Test
  public void httpClientPrintsTheStatus() throws Exception {
    // 読み先のURLはそのままで、プロキシの設定でこのサーバに向ける
    Process process = OmatomekunTest.java(tmp.getRoot(), "-Dhttp.proxyHost=127.0.0.1",
        "-Dhttp.proxyPort=" + server.getAddress().getPort(), "HttpClientHttpURLConnection");
    String printed = OmatomekunTest.output(process);
    assertTrue(printed, printed.contains("[200]"));
    assertTrue(printed, printed.contains("HTTP/1.1 200 OK"));
  }
}
